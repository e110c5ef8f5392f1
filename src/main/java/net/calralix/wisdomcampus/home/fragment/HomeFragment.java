/*
 * Builds the home tab: it binds the banner and three service sections, then fills them with data
 * it fetches from the app server and caches through AppFunctionManager. Loading starts in
 * loadData, called by the lazy-load base class and again on every login event. loadData runs two
 * independent requests. The function request writes the local store, then has each fill method
 * query it for its section. The banner request feeds the Banner view directly. schoolId is shared
 * by both requests and all three queries, and "-1" marks that no logged-in user's school is known.
 * initParams must have bound the views before any fill method or banner callback runs.
 */
package net.calralix.wisdomcampus.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ClazzQueryActivity;
import net.calralix.wisdomcampus.activity.LostListActivity;
import net.calralix.wisdomcampus.activity.NotificationListActivity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.activity.SecondClazz2Activity;
import net.calralix.wisdomcampus.course.Course2Activity;
import net.calralix.wisdomcampus.daomanager.AppFunctionManager;
import net.calralix.wisdomcampus.fragments.BaseLazyLoadFragment;
import net.calralix.wisdomcampus.home.adapter.HomeGridViewAdapter;
import net.calralix.wisdomcampus.home.adapter.HomeListViewAdapter;
import net.calralix.wisdomcampus.model.AppImage;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.note.NoteFolderActivity;
import net.calralix.wisdomcampus.survey.SurveyActivity;
import net.calralix.wisdomcampus.utils.GlideImageLoader;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomGridView;
import net.calralix.wisdomcampus.views.DisabledScrollListView;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activities that contain this fragment must implement the
 * {@link HomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends BaseLazyLoadFragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * The hosting activity, captured in onCreate and used for every adapter, Intent and Toast
     * built here.
     */
    private Context context;
    /**
     * Set from LoginCheck in onCreate and on login events, and cleared on logout, so schoolId can
     * follow it.
     */
    private User host;  //登录用户
    /**
     * Stays "-1" until a logged-in user supplies a school id. The value goes into both request
     * bodies and is parsed with Integer.valueOf for every local query.
     */
    private String schoolId = "-1";  //学校id  首页应用服务

    //学校功能、生活服务、教学服务
    private List<AppFunction> allFunctions = new ArrayList<>();
    /**
     * Each section's list is replaced by its fill method on every load. The item click listeners
     * read these fields at click time, so a position always indexes the latest list.
     */
    private List<AppFunction> schoolFunctions = new ArrayList<>();
    private List<AppFunction> lifeFunctions = new ArrayList<>();
    private List<AppFunction> studyFunctions = new ArrayList<>();

    //banner
    private Banner banner;

    //校园服务
    private CustomGridView customGridViewSchoolService;
    /**
     * Created on the first fill and then refreshed through onDataChanged, so the grid keeps one
     * adapter instance. The three list adapters below follow the same pattern.
     */
    private HomeGridViewAdapter gridViewAdapter;

    //校园服务容器
    private RelativeLayout rlSchool;
    // listview及其adapter 和title
    private TextView tvSchoolName;
    private DisabledScrollListView dslvSchool;
    private HomeListViewAdapter schoolAdapter;

    //教学服务容器
    private RelativeLayout rlStudy;
    // listview及其adapter 和title
    private TextView tvStudyName;
    private DisabledScrollListView dslvStudy;
    private HomeListViewAdapter studyAdapter;

    //生活服务容器
    private RelativeLayout rlLife;
    // listview及其adapter 和title
    private TextView tvLifeName;
    private DisabledScrollListView dslvLife;
    private HomeListViewAdapter lifeAdapter;


    /**
     * The framework re-creates fragments through this no-argument constructor, so arguments travel
     * in the Bundle set by newInstance rather than in constructor parameters.
     */
    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // Puts both strings into the arguments Bundle, which setArguments keeps across
        // re-creation, and onCreate copies them out again.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Stored once here, before any view exists, because every later callback needs a Context
        // for adapters and Intents.
        context = getActivity();
        // With no logged-in user, host is null and schoolId keeps its "-1" default, which later
        // hides the school section.
        host = LoginCheck.getLoginedUser();
        if(null != host){
            schoolId = host.getSchoolId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onCreateView can run again for the same fragment instance, so the isRegistered check
        // stops a second registration. onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binds all section views here so that loadData, which may run later, finds them set.
        initParams(view);
        return view;
    }

    /**
     * Only looks up and stores the views. No adapters or listeners are attached until data
     * arrives.
     */
    private void initParams(View view){
        //轮播图
        banner = (Banner) view.findViewById(R.id.banner);

        //校园服务容器
        rlSchool = (RelativeLayout) view.findViewById(R.id.rl_school);
        tvSchoolName = (TextView) view.findViewById(R.id.tv_school_name);
        dslvSchool = (DisabledScrollListView) view.findViewById(R.id.dslv_school);

        //生活服务容器
        rlLife = (RelativeLayout) view.findViewById(R.id.rl_life);
        tvLifeName = (TextView) view.findViewById(R.id.tv_life_name);
        dslvLife = (DisabledScrollListView) view.findViewById(R.id.dslv_life);

        //教学服务容器
        rlStudy = (RelativeLayout) view.findViewById(R.id.rl_study);
        tvStudyName = (TextView) view.findViewById(R.id.tv_study_name);
        dslvStudy = (DisabledScrollListView) view.findViewById(R.id.dslv_study);

        customGridViewSchoolService = (CustomGridView) view.findViewById(R.id.custom_grid_view_school_service);
    }

    /**
     * 加载应用服务布局
     */
    @Override
    protected void loadData() {
        // Sets the base class flag to mark this fragment as loaded, then starts both network
        // loads. Neither load waits for the other.
        isLoaded = true;
        syncAppFunction();
        fillBannerData();
    }

    /**
     * 网络方式同步应用服务类型
     */
    private void syncAppFunction(){
        // The same timestamp string is both hashed into sign and sent as its own parameter, so the
        // two values in one request always match.
        String timestamp = "" + System.currentTimeMillis();
        // MD5 of the timestamp followed by a fixed suffix. A new timestamp each call gives a new
        // sign.
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        // Built by string concatenation, with schoolId placed unquoted as a number. For example, a
        // logged-out user gives {"schoolId":-1,"supportSystem":371}.
        String param = "{\"schoolId\":" + schoolId + ",\"supportSystem\":" + 371 + "}";
        Logger.i("未加密params：" + param);
        // Encrypts the JSON and then turns every '%' in the result into '-'. For example, "a%2Bb"
        // would be sent as "a-2Bb".
        param = PasswordEncryptor.encrypt(param).replaceAll("%", "-");
        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/appfunction/getAllFunction";
        Logger.i("获取服务类型：" + url + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + param);
        // Sends a GET with the sign, encrypted params and timestamp as query parameters. The
        // callback parses the reply, then fills the sections on success or on error.
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("params", param)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback<List<AppFunction>>() {
                    @Override
                    public List<AppFunction> parseNetworkResponse(Response response, int id) throws Exception {
                        // A failed status, an empty body or a parse exception all make this return
                        // null, which onResponse treats like an empty list.
                        if(null != response && response.isSuccessful() ){
                            try {
                                String str = response.body().string();
                                Logger.i("获取学校服务类型返回值：" + str);
                                // Expects the whole body to be a JSON array of AppFunction
                                // objects, which Gson maps through the TypeToken.
                                if(null != str && str.length() > 0){
                                    Gson gson = new Gson();
                                    List<AppFunction>  list = gson.fromJson(str,
                                            new TypeToken<List<AppFunction>>() {
                                            }.getType());
                                    return list;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // On network failure the sections are still filled, from whatever rows the
                        // local store already holds.
                        fillSchoolService();
                        fillLifeService();
                        fillStudyService();
                    }

                    @Override
                    public void onResponse(List<AppFunction> response, int id) {
                        List<AppFunction> list = response;
                        // The store is replaced only when the server returns at least one
                        // function, so an empty or failed parse keeps the previously cached rows.
                        if(null != list && list.size() > 0){
                            // Deletes everything before saving, so functions the server no longer
                            // lists do not linger in the store.
                            AppFunctionManager.getInstance().deleteAll();
                            AppFunctionManager.getInstance().saveOrUpdate(list);
                            allFunctions.clear();
                            allFunctions.addAll(AppFunctionManager.getInstance().queryShow());
                        }
                        // Runs whether or not new data arrived. Each fill method reads the
                        // section's rows from the store, not from the response.
                        fillSchoolService();
                        fillLifeService();
                        fillStudyService();
                    }
                });
    }

    /**
     * 加载教学功能
     */
    private void fillStudyService() {
        // Reads this school's teaching rows from the local store, using the codes passed.
        // Integer.valueOf parses schoolId, so "-1" becomes -1.
        studyFunctions = AppFunctionManager.getInstance().query(Integer.valueOf(schoolId), 370, 8);
        // The first fill creates and attaches the adapter. Later fills hand the new list to the
        // existing adapter instead.
        if (null == studyAdapter) {
            studyAdapter = new HomeListViewAdapter(context, studyFunctions);
            dslvStudy.setAdapter(studyAdapter);
        } else {
            studyAdapter.onDataChanged(studyFunctions);
        }

        // Re-set on every fill. It reads studyFunctions when clicked, so it always matches the
        // list last given to the adapter.
        dslvStudy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppFunction function = studyFunctions.get(position);
                // Type 141 opens the trigger as a URL in the web view, with the function name as
                // title. Type 140 picks a screen by substring of the trigger. Any other type
                // ignores the click.
                if (function.getTriggeType() == 141) {
                    Intent intent = new Intent(context, NotificationWebviewActivity.class);
                    intent.putExtra("url", function.getTrigge());
                    intent.putExtra("title", function.getName());
                    startActivity(intent);
                } else if (function.getTriggeType() == 140) {
                    // Both known screens go through LoginCheck.checkLogin, which receives a
                    // callback that opens the screen. When that callback runs is decided by
                    // LoginCheck.
                    if (function.getTrigge().contains("lessontable")) {
                        LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                startActivity(new Intent(context, Course2Activity.class));
                            }
                        });
                    } else if (function.getTrigge().contains("cloudnote")) {
                        LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                startActivity(new Intent(context, NoteFolderActivity.class));
                            }
                        });
                    } else {
                        Toast.makeText(context, "暂未开放，敬请期待！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 加载生活功能
     */
    private void fillLifeService() {
        // Same query as the teaching section, with this section's codes, so the life list also
        // follows schoolId.
        lifeFunctions = AppFunctionManager.getInstance().query(Integer.valueOf(schoolId), 369, 8);

        if (null == lifeAdapter) {
            lifeAdapter = new HomeListViewAdapter(context, lifeFunctions);
            dslvLife.setAdapter(lifeAdapter);
        } else {
            lifeAdapter.onDataChanged(lifeFunctions);
        }

        // Same dispatch as the teaching list, but the lost-and-found screen opens without a login
        // check, while the survey still requires one.
        dslvLife.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppFunction function = lifeFunctions.get(position);
                if (function.getTriggeType() == 141) {
                    Intent intent = new Intent(context, NotificationWebviewActivity.class);
                    intent.putExtra("url", function.getTrigge());
                    intent.putExtra("title", function.getName());
                    startActivity(intent);
                } else if (function.getTriggeType() == 140) {
                    // Matched with contains, so any trigger that includes "lostfind" anywhere
                    // opens the lost-items list.
                    if (function.getTrigge().contains("lostfind")) {
                        startActivity(new Intent(context, LostListActivity.class));
                    } else if (function.getTrigge().contains("survey")) {
                        LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                startActivity(new Intent(context, SurveyActivity.class));
                            }
                        });
                    } else {
                        Toast.makeText(context, "暂未开放，敬请期待！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 加载校园功能
     */
    private void fillSchoolService() {
        // Without a school id the whole school container is hidden and the method returns before
        // querying, so the grid adapter and listener are not touched.
        if ("-1".equals(schoolId)) {
            //未登录状态不显示校园服务
            rlSchool.setVisibility(View.GONE);
            return;
        } else {
            rlSchool.setVisibility(View.VISIBLE);
        }
        // Only reached with a real school id. It fetches the school section's rows, which the grid
        // shows through its own adapter.
        schoolFunctions = AppFunctionManager.getInstance().query(Integer.valueOf(schoolId), 368, 8);
        if (null == gridViewAdapter) {
            gridViewAdapter = new HomeGridViewAdapter(context, schoolFunctions);
            customGridViewSchoolService.setAdapter(gridViewAdapter);
        } else {
            gridViewAdapter.onDataChanged(schoolFunctions);
        }

        // Clicks resolve against schoolFunctions at click time, with the same 141 and 140 trigger
        // types as the list sections.
        customGridViewSchoolService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppFunction function = schoolFunctions.get(position);
                if (function.getTriggeType() == 141) {
                    Intent intent = new Intent(context, NotificationWebviewActivity.class);
                    intent.putExtra("url", function.getTrigge());
                    intent.putExtra("title", function.getName());
                    startActivity(intent);
                } else if (function.getTriggeType() == 140) {
                    // notice, classroom and secondclazz must equal the trigger exactly, while
                    // survey only has to occur somewhere in it. Anything else shows a "not yet
                    // open" toast.
                    if ("notice".equals(function.getTrigge())) {
                        Intent it = new Intent();
                        it.setClass(context, NotificationListActivity.class);
                        startActivity(it);
                    } else if ("classroom".equals(function.getTrigge())) {
                        Intent it = new Intent();
                        it.setClass(context, ClazzQueryActivity.class);
                        startActivity(it);
                    } else if ("secondclazz".equals(function.getTrigge())) {
                        Intent it = new Intent();
                        it.setClass(context, SecondClazz2Activity.class);
                        startActivity(it);
                    } else if (function.getTrigge().contains("survey")) {
                        LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                startActivity(new Intent(context, SurveyActivity.class));
                            }
                        });
                    } else {
                        Toast.makeText(context, "暂未开放，敬请期待！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    //轮播图数据
    private void fillBannerData() {
        Logger.i("开始加载banner");
        // The filter JSON sits inside the URL path. schoolId replaces PARAM1 and "1" replaces
        // PARAM2. For example, school 12 gives {"and_=_schoolId":12,"and_=_modelId":1}.
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/AppImage/list/SelfDefinedSearch/{\"and_=_schoolId\":PARAM1,\"and_=_modelId\":PARAM2}"
                .replace("PARAM1", schoolId)
                .replace("PARAM2", "1");
        String timestamp = "" + System.currentTimeMillis();
        // Signed the same way as the function request: MD5 over this timestamp plus the same fixed
        // suffix.
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        Logger.i("获取首页图片 url：" + url);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build().execute(new Callback<List<AppImage>>() {
            @Override
            public List<AppImage> parseNetworkResponse(Response response, int id) throws Exception {

                // Trims the body and parses it as a JSON array of AppImage. An exception thrown
                // here is passed on by the callback rather than caught.
                String str = response.body().string().trim();
                Logger.i("获取首页图片返回值:" + str);
                Gson gson = new Gson();
                List<AppImage> list1 = gson.fromJson(str,
                        new TypeToken<List<AppImage>>() {
                        }.getType());
                return list1;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(List<AppImage> response, int id) {
                final List<AppImage> list = response;
                // An empty result returns before touching the banner, so any images from an
                // earlier load stay on screen.
                if (null == list || 0 == list.size()) {
                    return;
                }
                // titles and paths are filled in the same loop from the same AppImage, so index i
                // of each, and of list, describes one slide.
                final List<String> titles = new ArrayList<>();
                final List<String> paths = new ArrayList<>();
                if (null != list && list.size() > 0) {
                    for (AppImage appImage : list) {
                        titles.add(appImage.getTitle());
                        paths.add(appImage.getPath());
                    }
                }


                // Configures the loader, style, indicator, titles, images, 3.5-second delay and
                // autoplay, then calls start to show them.
                banner.setImageLoader(new GlideImageLoader());
                // 圆形指示器样式及指示器位置
                banner.setBannerStyle(1);
                banner.setIndicatorGravity(6);
                banner.setBannerTitles(titles);
                banner.setImages(paths);
                banner.setDelayTime(3500);
                banner.isAutoPlay(true);
                banner.start();

                // The click handler keeps the final list and titles, so a position maps back to
                // the AppImage it was built from.
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        String url = list.get(position).getUrl();
                        if (StringUtils.isNullOrEmpty(url)) {
                            return;
                        }
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            Intent intent = new Intent(context, NotificationWebviewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", titles.get(position));
                            startActivity(intent);
                        } else {
                            return;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so login events stop arriving once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event){
        Logger.i("HomeFragment收到登录信息：" + event.getStatus());
        // Status 0 reloads the user and takes their school, falling back to "-1" if none is found.
        // Status 1 clears both. Any other status keeps the current values but still reloads.
        if(0 == event.getStatus()){
            host = LoginCheck.getLoginedUser();
            if(null != host){
                schoolId = host.getSchoolId();
            }else {
                schoolId = "-1";
            }
        }else if(1 == event.getStatus()){
            host = null;
            schoolId = "-1";
        }
        // Reloads both requests and all sections for the new schoolId. For example, logging out
        // hides the school grid through fillSchoolService.
        loadData();
    }

    public void onButtonPressed(Uri uri) {
        // Forwards the URI only while attached, since onDetach clears mListener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener interface fails at once
        // with a RuntimeException naming that context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to an activity it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
