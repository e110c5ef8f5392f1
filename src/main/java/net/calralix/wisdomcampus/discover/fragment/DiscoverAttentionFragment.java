/*
 * Shows the signed-in user's followed-topic feed in a pull-to-refresh list and opens a photo
 * preview when a nine-photo grid is tapped. Once loadData runs, the list is wired up and a refresh
 * fires 150 ms later. Pull-to-refresh fetches page 0 and replaces the contents of beans, while
 * load-more advances pageNo and appends to it. beans is handed to the adapter when it is built and
 * is changed in place, and each change is followed by an adapter notification. EventBus
 * subscribers reload on login, patch or drop single items on topic events, and refresh again when
 * a school is chosen.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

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
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.discover.adapter.DiscoverAttentionAdapter;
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
 * Use the {@link DiscoverAttentionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiscoverAttentionFragment extends HeaderViewPagerFragment implements BGANinePhotoLayout.Delegate {

    /**
     * Set to the hosting activity in onCreate and used for toasts, preferences and the layout
     * manager.
     */
    Context context;
    /**
     * Read once in onCreate; loadData only checks it for null to decide whether to look up a saved
     * school.
     */
    private User user;
    private School currentSchool;
    private RecyclerAdapterWithHF mAdapter;


    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Unbinder unbinder;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Remembers the grid that was last tapped so photoPreviewWrapper knows which images to
     * preview.
     */
    private BGANinePhotoLayout mCurrentClickNpl;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_view_frame)
    PtrClassicFrameLayout refreshViewFrame;

    /**
     * The same list instance is given to the adapter, so refreshes clear and refill it rather than
     * replacing it.
     */
    List<TopicContentBean> beans = new ArrayList<>();
    DiscoverAttentionAdapter adapter;


    private View rootView;
    /**
     * Zero-based page index; startIndex is COMMON_PAGE_SIZE * pageNo, so with a page size of 10,
     * page 2 asks for items from index 20.
     */
    private int pageNo;

    @Override
    public View getScrollableView() {
        // The inflated root is what the header view pager scrolls.
        return rootView;
    }

    public DiscoverAttentionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DiscoverAttentionFragment.
     */
    public static DiscoverAttentionFragment newInstance(String param1, String param2) {
        DiscoverAttentionFragment fragment = new DiscoverAttentionFragment();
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

        // Captured here, so it stays null if the fragment is not yet attached.
        context = getActivity();
        user = LoginCheck.getLoginedUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // the view can be recreated while the fragment stays registered
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView = inflater.inflate(R.layout.fragment_discover_attention, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void loadData() {
        // Marks the fragment as loaded, so onLoginEvent knows it may call loadData again.
        isLoaded = true;
        // get current school
        if (user == null) {
            currentSchool = null;
        } else {
            // An empty value or one that Gson cannot parse leaves currentSchool null instead of
            // failing the load.
            String schoolJson = SharedPreferenceUtils.getString(context, "FILE_SCHOOL_DISCOVER", "SCHOOL");
            if (StringUtils.isNullOrEmpty(schoolJson)) {
                currentSchool = null;
            } else {
                try {
                    currentSchool = new Gson().fromJson(schoolJson, School.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    currentSchool = null;
                }
            }
        }
        initEvents();
    }

    private void initEvents() {
        // Each call builds a new adapter over the same beans list, so a reload triggered by login
        // rebinds the RecyclerView.
        adapter = new DiscoverAttentionAdapter(getActivity(), context, beans, this);

        mAdapter = new RecyclerAdapterWithHF(adapter);


        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerView.setAdapter(mAdapter);

        // With no item animator, in-place replacements from notifyItemChanged redraw without the
        // change animation.
        recyclerView.setItemAnimator(null);

        // The delay gives the layout time to be measured before the refresh header is shown and
        // onRefreshBegin runs.
        refreshViewFrame.postDelayed(() -> refreshViewFrame.autoRefresh(), 150);
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts from the first page, so startIndex is 0.
                pageNo = 0;
                String timestamp = "" + new Date().getTime();
                // The signature is an MD5 of the same timestamp sent below plus a fixed suffix, so
                // both values must come from one reading of the clock.
                String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
                User loginedUser = LoginCheck.getLoginedUser();
                // With no logged-in user, the encrypted empty string is sent; every '%' in the
                // encrypted text is turned into '-' before it is added as a query value.
                OkHttpUtils
                        .get()
                        .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/list/attention")
                        .addParams("params", PasswordEncryptor.encrypt(loginedUser != null ? loginedUser.getServiceId() : "").replaceAll("%", "-"))
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", (Constant.COMMON_PAGE_SIZE * pageNo) + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback<ReturnModel<List<TopicContentBean>>>() {
                            @Override
                            public ReturnModel<List<TopicContentBean>> parseNetworkResponse(Response response, int id) throws Exception {
                                // requireNonNull makes an empty body fail here, which routes the
                                // call to onError.
                                String string = Objects.requireNonNull(response.body()).string();
                                return new Gson().fromJson(string, new TypeToken<ReturnModel<List<TopicContentBean>>>() {
                                }.getType());
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                e.printStackTrace();
                                // The bound views are nulled by unbind in onDestroyView, so a
                                // reply that arrives after that must not touch them.
                                if (refreshViewFrame == null) {
                                    return;
                                }
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                            }

                            @Override
                            public void onResponse(ReturnModel<List<TopicContentBean>> response, int id) {
                                if (refreshViewFrame == null) {
                                    return;
                                }
                                if (response.getStatus() == 200) {
                                    if (beans != null) {
                                        // Only a 200 status clears the old items; any other status
                                        // keeps the current list and just shows the error toast.
                                        beans.clear();
                                    }
                                    if (response.getData() != null) {
                                        beans.addAll(response.getData());
                                    }
                                    // A null data field leaves the list empty after the clear.
                                    adapter.onDataChanged(beans);
                                } else {
                                    ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                }
                                // Re-enables load-more after every reply, so the next scroll to
                                // the bottom can fetch page 1.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(() -> {
            // The page is advanced before the request is sent, and both failure paths below step
            // it back so the same page is asked for again.
            pageNo++;
            String timestamp = "" + new Date().getTime();
            String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
            User loginedUser = LoginCheck.getLoginedUser();
            OkHttpUtils
                    .get()
                    .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/list/attention")
                    .addParams("params", PasswordEncryptor.encrypt(loginedUser != null ? loginedUser.getServiceId() : "").replaceAll("%", "-"))
                    .addParams("sign", sign)
                    .addParams("timestamp", timestamp)
                    .addParams("startIndex", (Constant.COMMON_PAGE_SIZE * pageNo) + "")
                    .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                    .build()
                    .execute(new Callback<ReturnModel<List<TopicContentBean>>>() {
                        @Override
                        public ReturnModel<List<TopicContentBean>> parseNetworkResponse(Response response, int id) throws Exception {
                            String string = Objects.requireNonNull(response.body()).string();
                            Logger.i(string);
                            return new Gson().fromJson(string, new TypeToken<ReturnModel<List<TopicContentBean>>>() {
                            }.getType());
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                            e.printStackTrace();
                            // Decremented before the view check, so pageNo stays correct even if
                            // the view is already gone.
                            pageNo--;
                            if (refreshViewFrame == null) {
                                return;
                            }
                            refreshViewFrame.loadMoreComplete(true);
                        }

                        @Override
                        public void onResponse(ReturnModel<List<TopicContentBean>> response, int id) {
                            // A non-200 status also undoes the increment. Example: with pageNo at
                            // 1 before the scroll, the request uses 2 and a failure returns it to
                            // 1.
                            if (response.getStatus() != 200) {
                                pageNo--;
                            }
                            if (refreshViewFrame == null) {
                                return;
                            }
                            if (response.getStatus() == 200) {
                                // An empty or null page at status 200 keeps pageNo advanced and
                                // passes false, which the frame takes as the end of the data.
                                if (response.getData() != null && response.getData().size() > 0) {
                                    beans.addAll(response.getData());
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


    // 处理九宫格的点击事件
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Only the layout is kept; photoPreviewWrapper reads the tapped item and its position back
        // from it.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One image previews just the clicked item, several open a pager at the clicked position,
        // and zero items open nothing; saved images go to WisdomCampus/Download on external
        // storage.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(getActivity(), downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        // Status 0 reloads only after a first load, so a login before the fragment has loaded does
        // not bind an adapter early.
        if (loginEvent.getStatus() == 0 && isLoaded) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicContentEvent(TopicContentEvent event) {
        if (event != null) {
            // Status 0 with any update value other than 1 replaces only the first item whose id
            // matches and redraws that row; if no id matches, nothing changes.
            if (event.getStatus() == 0 && event.getUpdate() != 1) {
                // replace the matching item
                for (int i = 0; i < beans.size(); i++) {
                    // The new bean is put at the same index, so the list order and the scroll
                    // position stay as they were.
                    if (beans.get(i).getId() == event.getContentBean().getId()) {
                        beans.remove(i);
                        beans.add(i, event.getContentBean());
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            } else if (event.getStatus() == 1) {
                // status 1: nothing to do
            } else if (event.getStatus() == 2 && event.getUpdate() == 0) {
                // remove the matching item
                for (int i = 0; i < beans.size(); i++) {
                    // Removing shifts every later index, so the whole list is redrawn rather than
                    // a single row.
                    if (beans.get(i).getId() == event.getContentBean().getId()) {
                        beans.remove(i);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSchoolSelected(MarketLocationEvent event) {
        if ((event != null) && (refreshViewFrame != null)) {
            // Only type 2 events apply here; the new school is stored and the list refreshes after
            // the same 150 ms delay used on first load.
            if (event.getType() == 2) {
                currentSchool = event.getSelectedSchool();
                refreshViewFrame.postDelayed(() -> refreshViewFrame.autoRefresh(), 150);
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails as soon as the fragment is attached.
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
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the guarded register in onCreateView, so a recreated view
        // never leads to a second registration.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound views are null, which is why the network callbacks check
        // refreshViewFrame.
        unbinder.unbind();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
