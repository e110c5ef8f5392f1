/*
 * Shows a paged feed of recommended topic content in a pull-to-refresh RecyclerView and keeps it
 * in step with app-wide events. loadData resolves the school, wires the adapter, and installs two
 * request paths. Refresh asks for page 0 and replaces the list, while load-more asks for the next
 * page and appends to it. Both build a JSON params string, encrypt it and send it with a timestamp
 * and an MD5 sign, sharing the beans list and pageNo. EventBus subscribers, registered in
 * onCreateView and unregistered in onDestroy, reload on login, patch or drop single items on topic
 * edits, and refresh when the school changes.
 */
package net.calralix.wisdomcampus.discover.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.discover.adapter.DiscoverRecommendAdapter;
import net.calralix.wisdomcampus.discover.model.TopicContentBean;
import net.calralix.wisdomcampus.market.widget.HeaderViewPagerFragment;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.event.MarketLocationEvent;
import net.calralix.wisdomcampus.model.event.TopicContentEvent;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发现：首页
 */
public class DiscoverRecommendFragment extends HeaderViewPagerFragment implements BGANinePhotoLayout.Delegate{
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards to it only
     * while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Read in onCreate and again on a login event. Its service id fills userId in every request,
     * with an empty string sent when no user is logged in, and a null user also forces
     * currentSchool to null in loadData.
     */
    private User user;
    /**
     * Set from the saved preference JSON or from a school-change event. The requests themselves
     * take schoolId from LoginCheck.getDiscoverSelectedSchoolId, not from this field.
     */
    private School currentSchool;

    /**
     * List the adapter displays. Refresh swaps in the server's list, load-more appends to it, and
     * topic events replace or remove entries in place.
     */
    List<TopicContentBean> beans = new ArrayList<TopicContentBean>();

    private View rootView;
    Context context;
    DiscoverRecommendAdapter adapter;
    private RecyclerView recyclerView;
    PtrClassicFrameLayout refreshViewFrame;
    /**
     * Wraps adapter so the refresh frame can add its header and load-more footer around the items.
     */
    private RecyclerAdapterWithHF mAdapter;

    /**
     * Zero-based page index: startIndex is pageNo * COMMON_PAGE_SIZE, so with a page size of 10,
     * pageNo 2 asks from item 20. Refresh resets it to 0, load-more raises it before sending and
     * lowers it again on a network error.
     */
    private int pageNo;

    public DiscoverRecommendFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DiscoverRecommendFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static DiscoverRecommendFragment newInstance(String param1, String param2) {
        // Parameters travel in the argument bundle, so they are still there when the system
        // recreates the fragment with the empty constructor.
        DiscoverRecommendFragment fragment = new DiscoverRecommendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Cached for toasts, preference reads and the layout manager used later.
        context = getActivity();
        user = LoginCheck.getLoginedUser();
    }

    /**
     * Registration is guarded because onCreateView can run again for the same instance while it
     * stays registered until onDestroy, and EventBus throws if an object is registered twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //注册eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView = inflater.inflate(R.layout.fragment_discover_recommend, container, false);
        initViews(rootView);
        loadData();
        return rootView;
    }

    private void initViews(View rootView) {
        refreshViewFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_view_frame);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    }

    @Override
    protected void loadData() {
        // Inherited flag that onLoginEvent checks, so a login only reloads after this method has
        // already run once.
        isLoaded = true;
        if (user == null) {
            currentSchool = null;
        } else {
            //读取本地保存的上一次选择的学校
            String schoolStr = SharedPreferenceUtils.getString(context, "FILE_SCHOOL_DISCOVER", "SCHOOL");
            // A missing or empty saved value, or JSON that fails to parse below, leaves
            // currentSchool null.
            if (StringUtils.isNullOrEmpty(schoolStr)) {
                currentSchool = null;
            } else {
                try {
                    Gson gson = new Gson();
                    currentSchool = gson.fromJson(schoolStr, School.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    currentSchool = null;
                }
            }
        }

        // Passing this as the delegate routes nine-photo clicks inside list items to
        // onClickNinePhotoItem.
        adapter = new DiscoverRecommendAdapter(getActivity(), context, beans, this);
        mAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);

        // The delayed call runs 150 ms later on the main thread, after this method has returned,
        // so the PtrHandler set just below is already in place when autoRefresh fires
        // onRefreshBegin.
        refreshViewFrame.postDelayed(() -> refreshViewFrame.autoRefresh(), 150);

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Read fresh on each refresh, so a school chosen since the last request is used.
                int schoolId = LoginCheck.getDiscoverSelectedSchoolId(context);

                pageNo = 0;
                GetBuilder builder = OkHttpUtils.get()
                        .url("http://203.0.113.10/app-server/zhxyapp/topic/content/list/recommend/V4");
                // Timestamp in milliseconds; the sign is the MD5 of that timestamp followed by a
                // fixed suffix, so the two values must be sent together.
                String timestamp = "" + new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT");

                //请求参数 userId schoolId startIndex pageSize
                String params = "{\"userId\":\"" + (user != null ? user.getServiceId() : "")
                        + "\",\"schoolId\":" + schoolId
                        + ",\"startIndex\":" + pageNo * (Constant.COMMON_PAGE_SIZE)
                        + ",\"pageSize\":" + Constant.COMMON_PAGE_SIZE + "}";
                Logger.i("发现推荐参数：" + params);
                // The params JSON is encrypted, and every '%' in the result is turned into '-'
                // before it becomes a query value.
                String encryptParams = PasswordEncryptor.encrypt(params);
                encryptParams = encryptParams.replaceAll("%", "-");
                Logger.i("发现推荐url：http://203.0.113.10/app-server/zhxyapp/topic/content/list/recommend/V4?sign=" + sign + "&timestamp=" + timestamp + "&params=" + encryptParams);

                builder.addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("params", encryptParams)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // The parsed ReturnModel returned here is the object onResponse
                                // receives and casts back.
                                String string = response.body().string();
                                Logger.i(string);
                                Gson gson = new Gson();
                                ReturnModel<List<TopicContentBean>> returnModel = gson.fromJson(string, new TypeToken<ReturnModel<List<TopicContentBean>>>() {
                                }.getType());
                                return returnModel;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both completion calls stop the header and footer indicators so
                                // the list is not left spinning.
                                ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                e.printStackTrace();
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                ReturnModel<List<TopicContentBean>> returnModel = (ReturnModel<List<TopicContentBean>>) response;
                                // Status is the value inside the response body, not the HTTP code.
                                if (returnModel.getStatus() == 200) {
                                    if (beans != null) {
                                        beans.clear();
                                    }
                                    // A null data field becomes an empty list, and the new
                                    // reference is handed to the adapter through onDataChanged.
                                    beans = returnModel.getData() != null ? returnModel.getData() : new ArrayList<TopicContentBean>();
                                    adapter.onDataChanged(beans);
                                } else {
                                    ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                }
                                refreshViewFrame.refreshComplete();
                                // Passing true tells the frame more pages may follow, which
                                // re-arms load-more after a refresh.
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });
        refreshViewFrame.setLoadMoreEnable(true);
        // Load-more fires automatically when the list is scrolled to its end.
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(() -> {
            int schoolId = LoginCheck.getDiscoverSelectedSchoolId(context);
            // Raised before the params are built so startIndex points at the next page; right
            // after a refresh, pageNo goes from 0 to 1 and startIndex becomes COMMON_PAGE_SIZE.
            pageNo++;
            GetBuilder builder = OkHttpUtils.get()
                    .url("http://203.0.113.10/app-server/zhxyapp/topic/content/list/recommend/V4");
            String timestamp = "" + new Date().getTime();
            String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT");

            //请求参数 userId schoolId startIndex pageSize
            String params = "{\"userId\":\"" + (user != null ? user.getServiceId() : "")
                    + "\",\"schoolId\":" + schoolId
                    + ",\"startIndex\":" + pageNo * (Constant.COMMON_PAGE_SIZE)
                    + ",\"pageSize\":" + Constant.COMMON_PAGE_SIZE + "}";
            Logger.i("发现推荐参数：" + params);
            String encryptParams = PasswordEncryptor.encrypt(params);
            encryptParams = encryptParams.replaceAll("%", "-");
            Logger.i("发现推荐更多url：http://203.0.113.10/app-server/zhxyapp/topic/content/list/recommend/V4?sign=" + sign + "&timestamp=" + timestamp + "&params=" + encryptParams);

            builder.addParams("sign", sign)
                    .addParams("timestamp", timestamp)
                    .addParams("params", encryptParams)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            String string = response.body().string();
                            Logger.i(string);
                            Gson gson = new Gson();
                            ReturnModel<List<TopicContentBean>> returnModel = gson.fromJson(string, new TypeToken<ReturnModel<List<TopicContentBean>>>() {
                            }.getType());
                            return returnModel;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                            e.printStackTrace();
                            // Rolled back so the next load-more asks for the same page again.
                            pageNo--;
                            refreshViewFrame.loadMoreComplete(true);
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            ReturnModel<List<TopicContentBean>> returnModel = (ReturnModel<List<TopicContentBean>>) response;
                            if (returnModel.getStatus() == 200) {
                                // An empty or missing page passes false, which tells the frame
                                // there is nothing more to load.
                                if (returnModel.getData() != null && returnModel.getData().size() > 0) {
                                    beans.addAll(returnModel.getData());
                                    adapter.onDataChanged(beans);
                                    refreshViewFrame.loadMoreComplete(true);
                                } else {
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            } else {
                                ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                refreshViewFrame.loadMoreComplete(false);
                            }
                        }
                    });
        });
    }

    /**
     * Layout last clicked, kept so photoPreviewWrapper can read its items and click position.
     */
    private BGANinePhotoLayout mCurrentClickNpl;
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }
    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }
        // Folder on external storage handed to the preview activity for saving images.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One photo opens a single-image preview, several open a gallery at the clicked position,
        // and zero items opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }



    /**
     * 处理登录注销事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Only status 0 is handled. The feed reloads only if loadData has already run, since
        // before that the views and adapter are not set up.
        if (event.getStatus() == 0) {
            user = LoginCheck.getLoginedUser();
            if(isLoaded) loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicContentEvent(TopicContentEvent event) {
        if (event != null) {
            if(event.getStatus() == 0){
                // Status 0 with a non-zero update replaces the item with the matching id at the
                // same index. Status 1 does nothing. Status 2 with update 1 removes the matching
                // item. Each path stops at the first match.
                if(event.getUpdate() == 0) return;
                for(int i = 0; i < beans.size(); i++){
                    if(beans.get(i).getId() == event.getContentBean().getId()){
                        beans.remove(i);
                        beans.add(i, event.getContentBean());
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }else if (event.getStatus() == 1) {
            } else if (event.getStatus() == 2){
                if(event.getUpdate() == 1){
                    for(int i = 0; i < beans.size(); i++){
                        if(beans.get(i).getId() == event.getContentBean().getId()){
                            beans.remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理校区变动事件 只处理校区变动
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSchoolSelected(MarketLocationEvent event) {
        // The null check covers events that arrive before onCreateView has built the views.
        if(event != null && refreshViewFrame != null){
            // Only type 2 events are treated as a school change; other types are ignored.
            if (event.getType() == 2) {
                currentSchool = event.getSelectedSchool();
                refreshViewFrame.postDelayed(() -> refreshViewFrame.autoRefresh(), 150);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException.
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
        mListener = null;
    }

    @Override
    public View getScrollableView() {
        // Returns the inflated layout root rather than the RecyclerView, and it stays null until
        // onCreateView has run.
        return rootView;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
