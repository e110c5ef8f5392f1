/*
 * Builds the campus service screen as one ListView whose rows are ServiceListModel entries in the
 * shared list models, sorted by each entry's order number. When the lazy-loading base calls
 * loadData, the adapter is bound and fillDatas fills the list. Banner images (order 1) and, for a
 * logged-in user, the school's function grid (order 2) arrive by signed HTTP GETs. The life grid
 * (order 3) and study grid (order 4) are built locally. Each loader appends its entry, re-sorts
 * and notifies the adapter, so rows end up in order 1 to 4 whatever order the responses come back
 * in; a successful LoginEvent reloads the banner and school rows for the new user.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.ServiceAdapter;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.AppImage;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.model.service.ServiceListItemGrids;
import net.calralix.wisdomcampus.model.service.ServiceListModel;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ServiceFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ServiceFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ServiceFragment extends BaseLazyLoadFragment {

    //列表数据
    private List<ServiceListModel> models = new ArrayList<>();

    /**
     * User read from LoginCheck in fillDatas and onLoginEvent; while it is null the school row is
     * never requested.
     */
    private User host;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments bundle in onCreate; they stay null when the fragment was built
     * without newInstance.
     */
    private String mParam1;
    private String mParam2;

    /**
     * The host activity, cast in onAttach and cleared in onDetach; onButtonPressed forwards to it
     * only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Set to the activity in onCreate and used for the adapter and the error toast.
     */
    private Context mContext;
    private ListView mListView;

    private ServiceAdapter mAdapter;

    private CustomTitlebar customTitlebar;

    public ServiceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ServiceFragment.
     */
    public static ServiceFragment newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle so they survive the system recreating the
        // fragment, and onCreate reads them back.
        ServiceFragment fragment = new ServiceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the empty constructor is used directly, so the fields keep their
        // null defaults.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (!EventBus.getDefault().isRegistered(this)) {
            // onCreateView can run again on the same instance when its view is rebuilt, and
            // EventBus throws on a second registration of the same subscriber, so registration is
            // guarded.
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        // initView must run before any loading because initEvents sets the adapter on the
        // mListView it finds.
        initView(view);
        initParams();
        return view;
    }

    private void initParams(){

    }

    private void initEvents() {
        // isLoaded is inherited; it is set here and reset in onDetach.
        isLoaded = true;
        mAdapter = new ServiceAdapter(mContext,models);
        mListView.setAdapter(mAdapter);

        // Clearing drops rows from an earlier load, so the study and life loaders, which append
        // without removing, never add second copies.
        models.clear();

        // Handler() posts to the current thread's looper, so fillDatas runs on a later pass of the
        // message queue, after loadData has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                fillDatas();
            }
        });

    }

    private void fillDatas(){
        host = LoginCheck.getLoginedUser();
        if (host != null){
            //收入学校服务
            loadSchoolService();
        }
        // Banner, study and life rows load whether or not anyone is logged in; only the school row
        // needs a user.
        fillBannerDatas();
        //添加学习服务
        loadStudyService();
        //加载生活服务类型模块
        loadLifeService();
    }

    private void fillBannerDatas() {
        //加载Banner图片数据
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/AppImage/list/SelfDefinedSearch/{\"and_=_schoolId\":PARAM1,\"and_=_modelId\":PARAM2}";

        //学校Id
        String schoolId = "-1";
        // Without a login the request asks for school id -1. A user with school id 12 gives the
        // filter {"and_=_schoolId":12,"and_=_modelId":1}.
        if (LoginCheck.isLogin()){
            schoolId = host.getSchoolId();
        }

        url = url.replace("PARAM1",schoolId).replace("PARAM2","1");

        // The timestamp is milliseconds since the epoch as a decimal string, and the sign is the
        // MD5 of that string followed by a fixed suffix; both go out as query parameters.
        String timestamp = new Date().getTime() + "";
        String sign = timestamp + "SIGN_SECRET_PLACEHOLDER";

        sign = Md5Code.createMd5Code(sign);

        Logger.i("获取首页图片 url："+url);

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is trimmed before parsing; Gson returns null for empty input,
                        // which onResponse checks for.
                        String res = response.body().string().trim();

                        Logger.i("获取首页图片返回值:"+res);

                        Gson gson = new Gson();
                        Type type = new TypeToken<List<AppImage>>(){}.getType();
                        List<AppImage> list = gson.fromJson(res,type);
                        return list;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only a toast is shown and the list is left as it was.
                        Toast.makeText(mContext,"网络错误，请稍后重试!",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<AppImage> list = (List<AppImage>) response;
                        if (list != null && list.size() > 0){
                            ServiceListModel model = new ServiceListModel();
                            model.setType(1);
                            model.setBannerImgs(list);
                            model.setOrder(1);
                            // Sorting keeps the single order-1 banner at index 0, so an older
                            // banner can only sit there; removing it stops a reload after login
                            // from showing two banners.
                            if (models.size() > 0){
                                if (models.get(0).getOrder() == 1){
                                    models.remove(0);
                                }
                            }
                            models.add(model);
                            // mAdapter exists only after initEvents; before that the entry is
                            // added but no refresh is attempted.
                            if (mAdapter != null){
                                sortItem(models);
                                mAdapter.onDataChanged(models);
                            }
                        }
                    }
                });
    }

    private void loadStudyService(){
        //添加学习服务控件
        List<AppFunction> appFunctions = new ArrayList<>();
        // Each entry leaves the icon URL empty and uses a bundled mipmap resource instead.
        AppFunction appFunction_1 = new AppFunction();
        appFunction_1.setName("课表管理");
        appFunction_1.setIcon("");
        appFunction_1.setIconResource(R.mipmap.curriculum);
        AppFunction appFunction_3 = new AppFunction();
        appFunction_3.setName("学习云笔记");
        appFunction_3.setIcon("");
        appFunction_3.setIconResource(R.mipmap.note);
        appFunctions.add(appFunction_1);
        appFunctions.add(appFunction_3);

        ServiceListItemGrids serviceListItemGrids = new ServiceListItemGrids();
        String title = "学习服务";
        serviceListItemGrids.setTitle(title);
        serviceListItemGrids.setFunctions(appFunctions);

        ServiceListModel listModel = new ServiceListModel();
        listModel.setType(2);
        listModel.setGrids(serviceListItemGrids);
        // Order 4 is the highest value used, so the study grid sorts to the bottom.
        listModel.setOrder(4);

        // Appended without removing an earlier order-4 row; the clear in initEvents is what keeps
        // it single.
        models.add(listModel);

        if (mAdapter != null){
            sortItem(models);
            mAdapter.notifyDataSetChanged();
        }
    }



    private void loadLifeService(){
        //添加生活服务控件
        List<AppFunction> functions = new ArrayList<>();

        AppFunction appFunction_market = new AppFunction();
        appFunction_market.setName("校园市场");
        appFunction_market.setIcon("");
        appFunction_market.setIconResource(R.mipmap.market);

        AppFunction appFunction_post = new AppFunction();
        appFunction_post.setName("失物招领");
        appFunction_post.setIcon("");
        appFunction_post.setIconResource(R.mipmap.lost);

        functions.add(appFunction_market);
        functions.add(appFunction_post);

        AppFunction appFunction_order = new AppFunction();
        appFunction_order.setName("订单查看");
        appFunction_order.setIcon("");
        // The order entry reuses the market icon.
        appFunction_order.setIconResource(R.mipmap.market);

        functions.add(appFunction_order);

        ServiceListItemGrids itemGrids = new ServiceListItemGrids();
        itemGrids.setTitle("生活服务");
        itemGrids.setFunctions(functions);

        ServiceListModel listModel = new ServiceListModel();
        listModel.setType(2);
        listModel.setGrids(itemGrids);
        // Order 3 places the life grid between the school grid and the study grid.
        listModel.setOrder(3);
        models.add(listModel);

        if (mAdapter != null){
            sortItem(models);
            mAdapter.notifyDataSetChanged();
        }
    }

    //加载学校服务类型
    private void loadSchoolService(){
        // onLoginEvent calls this directly as well, so the null check is repeated here and not
        // left to fillDatas.
        if (host == null){
            return;
        }
        // Only PARAM1 is substituted, with the user's school id; the other filter values are
        // fixed.
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/AppFunction/list/{\"schoolId\":PARAM1,\"status\":8,\"supportSystem\":371}/";

        url = url.replace("PARAM1",host.getSchoolId());

        String timestamp = (new Date().getTime()) + "";

        // The token is sent encrypted with every '%' replaced by '-', while the signature is taken
        // over the raw token as MD5(timestamp + token + fixed suffix).
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");

        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SECRET_PLACEHOLDER");

        Logger.i("获取学校服务类型url："+url);
        Logger.i("获取学校服务类型timestamp："+timestamp);

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign",sign)
                .addParams("accessToken",accessToken)
                .addParams("timestamp",timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Whatever parseResponse returns, including null, is what onResponse
                        // receives.
                        return parseResponse(response);
                    }

                    // Failure is silent: the list keeps whatever school row it already had, or
                    // none.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<AppFunction> functions = (List<AppFunction>) response;
                        if (functions != null && functions.size() > 0){
                            ServiceListItemGrids itemGrids = new ServiceListItemGrids();
                            itemGrids.setTitle("学校服务");
                            itemGrids.setFunctions(functions);

                            ServiceListModel listModel = new ServiceListModel();
                            listModel.setType(2);
                            listModel.setGrids(itemGrids);
                            //服务第二位置
                            listModel.setOrder(2);
                            // Walking backwards lets removals happen without skipping the element
                            // that shifts into a removed slot; every order-2 row goes, so a repeat
                            // login leaves one school grid.
                            for (int i = models.size() - 1; i >= 0; i--) {
                                if (models.get(i).getOrder() == 2) {
                                    models.remove(i);
                                }
                            }
                            models.add(listModel);

                            if (mAdapter != null){
                                sortItem(models);
                                mAdapter.onDataChanged(models);
                            }

                        }

                    }
                });

    }

    //解析数据
    private List<AppFunction> parseResponse(Response response){
        // Null comes back for a missing or non-2xx response, an empty body, or any exception while
        // reading or parsing; onResponse then adds nothing.
        if (response != null && response.isSuccessful()){
            try {
                // body().string() consumes the stream, so the body is read once and reused for
                // both the log and the parse.
                String body = response.body().string();
                Logger.i("获取学校服务类型返回值："+body);
                if (body != null && body.length() > 0){
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<AppFunction>>(){}.getType();

                    return gson.fromJson(body,type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void initView(View view){
        // Both views come from the fragment_service layout just inflated; the title is set from
        // the app_name string.
        mListView = (ListView) view.findViewById(R.id.list_view_service);
        customTitlebar = (CustomTitlebar) view.findViewById(R.id.custom_title_bar_service_fragment);
        customTitlebar.setTilte(getResources().getString(R.string.app_name));
    }

    private void sortItem(List<ServiceListModel> list){
        // Orders are small positive ints (1 to 4), so subtracting them cannot overflow.
        // Collections.sort is stable, so rows with equal orders keep their insertion order.
        Collections.sort(list, new Comparator<ServiceListModel>() {
            @Override
            public int compare(ServiceListModel left, ServiceListModel right) {
                int res = left.getOrder() - right.getOrder();
                return res;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the time in ms from onAttach to onResume.
        endTime = System.currentTimeMillis();
        Logger.i("ServiceFragment start time:"+(endTime-startTime));
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    long startTime;
    long endTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement the listener fails immediately with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Starting point for the time logged in onResume.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Resets the loaded flag set in initEvents along with the listener.
        isLoaded = false;
    }

    @Override
    protected void loadData() {
        // The base class's lazy-load hook; all list building starts here.
        initEvents();
    }

    //监听登录事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event){
        Logger.i("收到登录信息："+event.getStatus());
        // status 0 means the login succeeded
        if (event.getStatus() == 0){
            // The user is refreshed first because both loaders read host. Study and life rows are
            // not re-added, since they do not depend on the user.
            host = LoginCheck.getLoginedUser();
            fillBannerDatas();
            loadSchoolService();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the guarded registration in onCreateView; it runs once per fragment lifetime,
        // even if the view was rebuilt several times.
        EventBus.getDefault().unregister(this);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Invoked from onButtonPressed with the Uri it was given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
