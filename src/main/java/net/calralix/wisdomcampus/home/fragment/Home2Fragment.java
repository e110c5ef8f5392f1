/*
 * Shows a campus home screen whose list content is a single header holding an image banner, a
 * scrolling notice line and grids of school and life services. loadData builds the list and the
 * header, then initHeader starts three independent GET requests for banner images, service
 * functions and notices, each signed with an MD5 of the current timestamp plus a fixed suffix.
 * Their callbacks write into views through the shared viewHolder. Service functions returned by
 * the server replace the AppFunctionManager cache, and the grids and the notice row are then
 * rebuilt from it. host and schoolId come from LoginCheck, and both pull-to-refresh and a
 * LoginEvent re-run the header loading.
 */
package net.calralix.wisdomcampus.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.example.library.banner.BannerLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ClazzQueryActivity;
import net.calralix.wisdomcampus.activity.LostListActivity;
import net.calralix.wisdomcampus.activity.NotificationListActivity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.activity.SecondClazz2Activity;
import net.calralix.wisdomcampus.community.activity.CommunityActivity;
import net.calralix.wisdomcampus.course.Course2Activity;
import net.calralix.wisdomcampus.daomanager.AppFunctionManager;
import net.calralix.wisdomcampus.fragments.BaseLazyLoadFragment;
import net.calralix.wisdomcampus.home.adapter.Home2Adapter;
import net.calralix.wisdomcampus.home.adapter.HomeGridViewAdapter;
import net.calralix.wisdomcampus.home.adapter.WebBannerAdapter;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.AppImage;
import net.calralix.wisdomcampus.model.AppNotice;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.note.NoteFolderActivity;
import net.calralix.wisdomcampus.supermarket.view.CustomLoadMoreView;
import net.calralix.wisdomcampus.survey.SurveyActivity;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.AutoScrollTextView;
import net.calralix.wisdomcampus.views.CustomGridView;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link Home2Fragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link Home2Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Home2Fragment extends BaseLazyLoadFragment {
    /**
     * Bundle keys. newInstance writes its two strings under them, and onCreate reads them back
     * into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * The host activity, set in onAttach and cleared in onDetach. onButtonPressed forwards only
     * while it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which nulls
     * recyclerView and refreshLayout.
     */
    Unbinder unbinder;
    /**
     * Inflated on the first loadData and reused afterwards. viewHolder is bound to this exact view
     * only once, so a new view would leave the holder pointing at views no longer in the list.
     */
    private View headerView;
    /**
     * Created lazily by initHeader and null until its first call. Every network callback,
     * onVisible and onInvisible reach the header views through it.
     */
    HeaderViewHolder viewHolder;
    @BindView(R.id.refresh_layout)
    EasyRefreshLayout refreshLayout;
    private Home2Adapter adapter;
    /**
     * The logged-in user from LoginCheck, or null when there is none. It is re-read in onCreate,
     * loadNotice and onLoginEvent.
     */
    private User host;
    /**
     * Kept as a string because it is spliced into URLs and JSON, and parsed with Integer.valueOf
     * for cache queries, so it must stay numeric text. "-1" stands for no school and is the value
     * initSchoolService checks.
     */
    private String schoolId = "-1";
    /**
     * Each grid adapter is made on the first fill and later updated with onDataChanged, so each
     * grid keeps one adapter across refreshes.
     */
    private HomeGridViewAdapter studyAdapter;
    private HomeGridViewAdapter lifeAdapter;
    HomeGridViewAdapter schoolAdapter;
    /**
     * The activity, captured in onCreate and used for inflation, intents, toasts and adapters.
     */
    Context context;

    public Home2Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Home2Fragment.
     */
    public static Home2Fragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields so they are restored when the system
        // recreates the fragment.
        Home2Fragment fragment = new Home2Fragment();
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
        // context is taken here, so it is null for any method that runs before onCreate.
        context = getActivity();
        // Without a logged-in user, schoolId keeps its initial "-1".
        host = LoginCheck.getLoginedUser();
        if (host != null) {
            schoolId = host.getSchoolId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home2, container, false);
        // The view can be recreated several times, but registration is undone only in onDestroy.
        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Fills recyclerView and refreshLayout. loadData dereferences both, so this binding must
        // already have happened when it runs.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void loadData() {
        // Set first so that a LoginEvent arriving later refreshes the list instead of building it
        // again.
        isLoaded = true;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts empty, so the list shows only the header, with the empty view below it because
        // setHeaderAndEmpty is on.
        adapter = new Home2Adapter(new ArrayList<>());
        if (headerView == null) {
            headerView = View.inflate(context, R.layout.home_header, null);
        }
        // Runs before addHeaderView, so the holder exists and the three requests have started
        // before the header joins the list.
        initHeader();
        adapter.addHeaderView(headerView);
        adapter.setHeaderAndEmpty(true);
        // Must come before setEmptyView, whose layout-id form inflates the empty view against the
        // RecyclerView bound here.
        adapter.bindToRecyclerView(recyclerView);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener((adapter, view, i) -> {
        });
        // Pull-up loading in the refresh layout is set to NONE, and paging is left to the adapter
        // listener set at the end.
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefreshing() {
                // The spinner closes before the reload starts. The requests below finish in the
                // background, and their callbacks update the header whenever they arrive.
                refreshLayout.refreshComplete();
                // Re-issues the banner, service and notice requests with the current schoolId.
                initHeader();
                initBody();
            }
        });
        adapter.setEmptyView(R.layout.good_empty_view);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // Calls loadMoreEnd straight away, so any load-more trigger just shows the end-of-list
        // footer.
        adapter.setOnLoadMoreListener(() -> adapter.loadMoreEnd(), recyclerView);
    }

    private void initBody() {
    }

    /**
     * Builds the holder on first use and sets the title. It then starts three requests whose
     * callbacks may return in any order, each touching only its own views.
     */
    private void initHeader() {
        if (viewHolder == null) {
            viewHolder = new HeaderViewHolder(headerView);
        }
        if (host != null) {
            // The title shows the school name when a user is logged in, otherwise a not-logged-in
            // label.
            viewHolder.tvHeaderTitle.setText(host.getSchoolName());
        } else {
            viewHolder.tvHeaderTitle.setText("未登录");
        }
        loadBanner();
        //获取校园服务 校园服务有缓存
        loadService();
        //获取校园公告
        loadNotice();
    }


    /**
     * Shows the notice row only when the cache holds a matching function and the server returns at
     * least one notice. Otherwise the row is hidden or left as it was.
     */
    private void loadNotice() {
        // Re-reads the user so that a school change after login is used in the query and URL
        // below.
        host = LoginCheck.getLoginedUser();
        if (host != null) {
            schoolId = host.getSchoolId();
        }
        // Queries the cache with this school and the values 475 and 8. The first match supplies
        // the target and title of the "more" link. Integer.valueOf throws if schoolId is not
        // numeric.
        List<AppFunction> mAppFUNCTIONS = AppFunctionManager.getInstance().query(Integer.valueOf(schoolId), 475, 8);
        // An empty cache, for example before any service response has been saved, hides the row
        // without sending a request.
        if (mAppFUNCTIONS != null && mAppFUNCTIONS.size() > 0) {
            AppFunction appFunction = mAppFUNCTIONS.get(0);
            String get_notice_url = "http://203.0.113.10/campus-appServer/core/AppNotice/page/SelfDefinedSearch/{\"and_=_type\":PARAM1,\"and_=_schoolId\":PARAM2,\"and_=_receiveClient\":1,\"and_=_status\":8}/orderBy/{\"addTime\":\"desc\"}";
            // The filter is part of the path. For schoolId "12", PARAM1 becomes 470 and PARAM2
            // becomes 12, giving a filter on type 470 and schoolId 12.
            String get_notice_url1 = get_notice_url.replace("PARAM1", "470").replace("PARAM2", schoolId);
            String timestamp = System.currentTimeMillis() + "";
            // The signature is the MD5 of the timestamp text followed by a fixed suffix. The same
            // timestamp is sent beside it, as in the other three requests.
            String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
            Logger.i("获取首页公告类型：" + get_notice_url1 + "?sign=" + sign + "&timestamp=" + timestamp + "&startIndex=0&pageSize=5");
            OkHttpUtils.get()
                    .url(get_notice_url1)
                    .addParams("sign", sign)
                    .addParams("timestamp", timestamp)
                    .addParams("startIndex", String.format(Locale.getDefault(), "%d", 0))
                    .addParams("pageSize", String.format(Locale.getDefault(), "%d", 5))
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) {
                            // Returns null for a missing or empty body and for any read or JSON
                            // error, so onResponse must handle null.
                            try {
                                if (response.body() != null) {
                                    String string = response.body().string();
                                    Logger.i("获取首页公告返回值：" + string);
                                    if (string != null && string.length() > 0) {
                                        // The TypeToken subclass keeps the generic type
                                        // ReturnPageModel<AppNotice>, which Gson needs to build
                                        // AppNotice items instead of maps.
                                        return new Gson().fromJson(string, new TypeToken<ReturnPageModel<AppNotice>>() {
                                        }.getType());
                                    }
                                }
                                return null;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Only logs the error, so the notice row keeps its previous state.
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            ReturnPageModel<AppNotice> pageModel = (ReturnPageModel<AppNotice>) response;
                            // If there is no page or no notices, the row is left as it was.
                            if (pageModel == null || pageModel.getPageData() == null || pageModel.getPageData().size() <= 0) {
                                return;
                            }
                            // Titles are kept in server order, so the scrolling text follows the
                            // addTime sort.
                            ArrayList<String> noticeArrayList = new ArrayList<>();
                            for (AppNotice appNotice : pageModel.getPageData()) {
                                noticeArrayList.add(appNotice.getTitle());
                            }
                            viewHolder.atvHeaderNotify.setTextList(noticeArrayList);
                            viewHolder.atvHeaderNotify.setOnItemClickListener(position -> {
                            });
                            viewHolder.atvHeaderNotify.startAutoScroll();
                            // Reattached on every response, capturing the appFunction found by
                            // this call.
                            viewHolder.tvNotifyMore.setOnClickListener(new OnMultiClickListener() {
                                @Override
                                public void onMultiClick(View v) {
                                    LoginCheck.checkLogin(context,() -> {
                                        Intent intent = new Intent(context, NotificationWebviewActivity.class);
                                        // The link's address comes from the cached function's
                                        // trigge and its title from the function's name, not from
                                        // any notice.
                                        intent.putExtra("url", appFunction.getTrigge());
                                        intent.putExtra("title", appFunction.getName());
                                        context.startActivity(intent);
                                    });
                                }
                            });
                            // Shown only after at least one title is in place.
                            viewHolder.rlNotice.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            viewHolder.rlNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches every service function for the current school. When the list is non-empty it
     * replaces the local cache, then the grids and the notice row are rebuilt from the cache.
     */
    private void loadService() {
        String url_get_function = "http://203.0.113.10/campus-appServer/zhxyapp/appfunction/getAllFunction";
        String timestamp_get_function = System.currentTimeMillis() + "";
        String sign_get_function = Md5Code.createMd5Code(timestamp_get_function + "YOUR_SIGN_SALT");
        User loginedUser = LoginCheck.getLoginedUser();
        // userType 134 is sent when there is no logged-in user.
        int userType = 134;
        if (loginedUser != null) {
            userType = loginedUser.getUserType();
        }
        // For schoolId "12" and userType 5 this yields
        // {"schoolId":12,"supportSystem":371,"userType":5}. schoolId is inserted without quotes,
        // so it must be numeric text.
        String params_get_function = "{\"schoolId\":" + schoolId + ",\"supportSystem\":371,\"userType\":" + userType + "}";
        Logger.i("未加密params：" + params_get_function);
        params_get_function = PasswordEncryptor.encrypt(params_get_function);
        // replaceAll takes a regex, but "%" has no special meaning there, so every percent sign
        // becomes a hyphen.
        params_get_function = params_get_function.replaceAll("%", "-");
        Logger.i("获取服务类型：" + url_get_function + "?sign=" + sign_get_function + "&timestamp=" + timestamp_get_function + "&params=" + params_get_function);
        OkHttpUtils
                .get()
                .url(url_get_function)
                .addParams("sign", sign_get_function)
                .addParams("params", params_get_function)
                .addParams("timestamp", timestamp_get_function)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) {
                        try {
                            // Unsuccessful statuses produce null, the same as an empty body or a
                            // parse error.
                            if (response != null && response.isSuccessful()) {
                                String respStr = response.body().string();
                                Logger.i("获取学校服务类型返回值：" + respStr);
                                if (respStr != null && respStr.length() > 0) {
                                    return new Gson().fromJson(respStr, new TypeToken<List<AppFunction>>() {
                                    }.getType());
                                }
                            }
                            return null;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception exception, int id) {
                        // On failure the grids are not rebuilt, and the notice row depends on the
                        // loadNotice call that initHeader makes directly.
                        exception.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The cache is replaced only by a non-empty list. A null or empty result
                        // keeps the old rows, and the grids then show the functions cached
                        // earlier.
                        List<AppFunction> appFunctions = (List<AppFunction>) response;
                        if (appFunctions != null && appFunctions.size() > 0) {
                            //保存到数据库
                            AppFunctionManager.getInstance().deleteAll();
                            AppFunctionManager.getInstance().saveOrUpdate(appFunctions);
                        }
                        //显示特用学校服务数据
                        initGridView();
                        //刷新公告
                        loadNotice();
                    }
                });
    }

    /**
     * Fills the three sections in a fixed order. Each reads AppFunctionManager on its own, so all
     * must run after the cache has been updated.
     */
    private void initGridView() {
        //先展示特用学校服务
        initSchoolService();
        //再刷新完成学习服务
        initStudyService();
        //最后刷新完成生活服务
        initLifeService();
    }

    /**
     * Only the study title is hidden here; the study grid is not touched.
     */
    private void initStudyService() {
        viewHolder.tvHeaderStudy.setVisibility(View.GONE);
    }

    /**
     * Life services come from the cache query with 369 and 8. The title shows only when rows
     * exist, while the grid always gets the list, which may be empty or null.
     */
    private void initLifeService() {
        //生活服务
        List<AppFunction> mAppFunctions = AppFunctionManager.getInstance().query(Integer.valueOf(schoolId), 369, 8);
        if (mAppFunctions != null && mAppFunctions.size() > 0) {
            viewHolder.tvHeaderLife.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvHeaderLife.setVisibility(View.GONE);
        }
        // The adapter is created once and later fed through onDataChanged.
        if (lifeAdapter == null) {
            lifeAdapter = new HomeGridViewAdapter(context, mAppFunctions);
            viewHolder.cgvHeaderLife.setAdapter(lifeAdapter);
        } else {
            lifeAdapter.onDataChanged(mAppFunctions);
        }
        // The listener is replaced each time and captures this call's list, so a position maps to
        // the same row the adapter shows.
        viewHolder.cgvHeaderLife.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            AppFunction appFunction = mAppFunctions.get(position);
            gridClick(appFunction);
        });
    }

    private void initSchoolService() {
        // With no school, both the title and the grid are hidden, and no cache query or request
        // happens.
        if ("-1".equals(schoolId)) {
            viewHolder.tvHeaderSchool.setVisibility(View.GONE);
            viewHolder.cgvHeaderSchool.setVisibility(View.GONE);
        } else {
            viewHolder.tvHeaderSchool.setVisibility(View.VISIBLE);
            //特用学校服务
            List<AppFunction> mAppFunctions = AppFunctionManager.getInstance().query(Integer.valueOf(schoolId), 368, 8);
            // The adapter must exist before the fallback request below starts, because that
            // request's callback calls schoolAdapter.onDataChanged directly.
            if (schoolAdapter == null) {
                schoolAdapter = new HomeGridViewAdapter(context, mAppFunctions);
                viewHolder.cgvHeaderSchool.setAdapter(schoolAdapter);
            } else {
                schoolAdapter.onDataChanged(mAppFunctions);
            }
            // The school's own services show at full opacity and open through gridClick.
            if (mAppFunctions != null && mAppFunctions.size() > 0) {
                viewHolder.cgvHeaderSchool.setAlpha(1);
                viewHolder.tvHeaderSchool.setText("校园服务");
                viewHolder.cgvHeaderSchool.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                    AppFunction appFunction = mAppFunctions.get(position);
                    gridClick(appFunction);
                });
            } else {
                // With no services of its own, the title is marked as under construction, and
                // shared functions are fetched to show greyed out.
                viewHolder.tvHeaderSchool.setText("校园服务（建设中）");
                //学校没有服务时，获取通用（schoolId为-1）的服务类型
                String url_get_function = "http://203.0.113.10/campus-appServer/zhxyapp/appfunction/getAllFunction";
                String timestamp_get_function = System.currentTimeMillis() + "";
                String sign_get_function = Md5Code.createMd5Code(timestamp_get_function + "YOUR_SIGN_SALT");
                int userType = 134;
                User loginedUser = LoginCheck.getLoginedUser();
                if (loginedUser != null) {
                    userType = loginedUser.getUserType();
                }
                // The same request as in loadService, but with schoolId fixed at -1. The result is
                // filtered and shown, not cached.
                String params_get_function = "{\"schoolId\":-1,\"supportSystem\":371,\"userType\":" + userType + "}";
                Logger.i("未加密params：" + params_get_function);
                params_get_function = PasswordEncryptor.encrypt(params_get_function);
                params_get_function = params_get_function.replaceAll("%", "-");
                Logger.i("获取服务类型：" + url_get_function + "?sign=" + sign_get_function + "&timestamp=" + timestamp_get_function + "&params=" + params_get_function);
                OkHttpUtils
                        .get()
                        .url(url_get_function)
                        .addParams("sign", sign_get_function)
                        .addParams("params", params_get_function)
                        .addParams("timestamp", timestamp_get_function)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) {
                                try {
                                    if (response != null && response.isSuccessful()) {
                                        String respStr = response.body().string();
                                        Logger.i("获取学校服务类型返回值：" + respStr);
                                        if (respStr != null && respStr.length() > 0) {
                                            return new Gson().fromJson(respStr, new TypeToken<List<AppFunction>>() {
                                            }.getType());
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception exception, int id) {
                                exception.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<AppFunction> appFunctions = (List<AppFunction>) response;
                                List<AppFunction> schoolAppFunction = new ArrayList<>();
                                if (appFunctions != null && appFunctions.size() > 0) {
                                    for (AppFunction appFunction : appFunctions) {
                                        // Keeps only entries with status 8, schoolId -1 and type
                                        // 368, the same values the school's own query uses. If ten
                                        // entries come back and three match, the grid shows three
                                        // cells.
                                        if (appFunction.getStatus() == 8 && appFunction.getSchoolId() == -1 && appFunction.getType() == 368) {
                                            schoolAppFunction.add(appFunction);
                                        }
                                    }
                                    // An empty or failed response skips this, leaving the grid
                                    // with the school's own empty list.
                                    schoolAdapter.onDataChanged(schoolAppFunction);
                                    // Half opacity and a click that only shows a toast keep these
                                    // shared entries visible but not usable.
                                    viewHolder.cgvHeaderSchool.setAlpha(0.5f);
                                    viewHolder.cgvHeaderSchool.setOnItemClickListener((AdapterView<?> parent, View view, int position, long itemId) -> {
                                        ToastUtils.makeToast(context, "校园服务正在建设中，敬请期待~~");
                                    });
                                }
                            }
                        });
            }
            // The grid is made visible in both branches, even while the fallback request is still
            // pending.
            viewHolder.cgvHeaderSchool.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the screen for a grid entry. triggeType 141 opens the trigge address in
     * NotificationWebviewActivity, 140 matches keywords in trigge, and any other value does
     * nothing.
     */
    private void gridClick(AppFunction appFunction) {
        if (appFunction.getTriggeType() == 141) {
            Intent intent = new Intent(context, NotificationWebviewActivity.class);
            intent.putExtra("url", appFunction.getTrigge());
            intent.putExtra("title", appFunction.getName());
            startActivity(intent);
        } else if (appFunction.getTriggeType() == 140) {
            // Keywords are tested in this order and the first match wins. A trigge containing both
            // "survey" and "notice" opens SurveyActivity.
            if (appFunction.getTrigge().contains("lessontable")) {
                // Some targets are wrapped in LoginCheck.checkLogin, while others start directly.
                LoginCheck.checkLogin(context,() -> startActivity(new Intent(context, Course2Activity.class)));
            } else if (appFunction.getTrigge().contains("cloudnote")) {
                LoginCheck.checkLogin(context,() -> startActivity(new Intent(context, NoteFolderActivity.class)));
            } else if (appFunction.getTrigge().contains("lostfind")) {
                Intent intent = new Intent(context, LostListActivity.class);
                startActivity(intent);
            } else if (appFunction.getTrigge().contains("survey")) {
                LoginCheck.checkLogin(context,() -> startActivity(new Intent(context, SurveyActivity.class)));
            } else if (appFunction.getTrigge().contains("society")) {
                LoginCheck.checkLogin(context,() -> startActivity(new Intent(context, CommunityActivity.class)));
            } else if (appFunction.getTrigge().contains("notice")) {
                Intent intent = new Intent();
                intent.setClass(context, NotificationListActivity.class);
                startActivity(intent);
            } else if (appFunction.getTrigge().contains("classroom")) {
                Intent intent = new Intent();
                intent.setClass(context, ClazzQueryActivity.class);
                startActivity(intent);
            } else if (appFunction.getTrigge().contains("secondclazz")) {
                Intent intent = new Intent();
                intent.setClass(context, SecondClazz2Activity.class);
                startActivity(intent);
            } else {
                // An entry with triggeType 140 and no known keyword gets a "not yet open" toast.
                Toast.makeText(context, "暂未开放，敬请期待！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads banner images for the current school and replaces the banner adapter when at least one
     * image comes back.
     */
    private void loadBanner() {
        String get_left_menu_url = "http://203.0.113.10/campus-appServer/core/AppImage/list/SelfDefinedSearch/{\"and_=_schoolId\":PARAM1,\"and_=_modelId\":PARAM2}";
        // PARAM1 becomes schoolId and PARAM2 becomes 1. With schoolId "-1", the request is still
        // made with that value.
        String get_left_menu_url2 = get_left_menu_url.replace("PARAM1", schoolId).replace("PARAM2", "1");
        String timestamp = System.currentTimeMillis() + "";
        String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
        Logger.i("获取首页banner url：" + get_left_menu_url2);
        //获取banner图片
        OkHttpUtils.get()
                .url(get_left_menu_url2)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        // Unlike the other parsers, this one has no null checks or catch and is
                        // declared to throw. A missing body or bad JSON therefore surfaces as an
                        // exception to the library rather than as null.
                        String s = response.body().string().trim();
                        Logger.i("获取首页图片返回值:" + s);
                        return new Gson().fromJson(s, new TypeToken<List<AppImage>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int i) {
                        List<AppImage> appImageList = (List<AppImage>) response;
                        if (appImageList != null && appImageList.size() > 0) {
                            // Titles and paths are gathered in server order, and the adapter
                            // receives the paths.
                            List<String> listTitle = new ArrayList<>();
                            List<String> listUrl = new ArrayList<>();
                            if (appImageList.size() > 0) {
                                for (AppImage appImage : appImageList) {
                                    listTitle.add(appImage.getTitle());
                                    listUrl.add(appImage.getPath());
                                }
                            }
                            // A new banner adapter is made on every successful response. This
                            // local name hides the fragment's list adapter field.
                            WebBannerAdapter adapter = new WebBannerAdapter(context, listUrl);
                            adapter.setOnBannerItemClickListener(position -> {

                            });
                            // Installing the adapter replaces whatever images the banner showed
                            // before.
                            viewHolder.bannerHeader.setAdapter(adapter);
                        }
                    }
                });
    }

    /**
     * Forwards a Uri to the host activity when one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here, at attach time, with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Resumes notice scrolling and banner autoplay. The null check covers visibility changes that
     * happen before initHeader creates the holder.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (viewHolder != null) {
            viewHolder.atvHeaderNotify.startAutoScroll();
            viewHolder.bannerHeader.setAutoPlaying(true);
        }
    }

    /**
     * Pauses both while the fragment is hidden, with the same null check as onVisible.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (viewHolder != null) {
            viewHolder.atvHeaderNotify.stopAutoScroll();
            viewHolder.bannerHeader.setAutoPlaying(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference, so onButtonPressed does nothing after detach.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the fields bound in onCreateView. Calling it a second time throws, because the
        // generated binding checks for that.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Resets schoolId from the current user, or to "-1" when there
     * is none, then reloads: a list that is already built is refreshed, otherwise loadData builds
     * it, which needs the view to be bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        Logger.i("首页收到登录信息：" + event.getStatus());
        host = LoginCheck.getLoginedUser();
        if (host != null) {
            schoolId = host.getSchoolId();
        } else {
            schoolId = "-1";
        }
        //已加载过则刷新，否则直接加载数据
        if (isLoaded) {
            // Posted to the next turn of the main loop. autoRefresh starts the layout's refresh,
            // which runs the onRefreshing handler registered in loadData.
            new Handler().post(() -> refreshLayout.autoRefresh(100));
        } else {
            loadData();
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Holds the header views. ButterKnife.bind fills the annotated fields through the generated
     * Home2Fragment$HeaderViewHolder_ViewBinding, which throws if any id is missing from the view.
     */
    class HeaderViewHolder {
        @BindView(R.id.tv_header_title)
        TextView tvHeaderTitle;
        @BindView(R.id.banner_header)
        BannerLayout bannerHeader;
        @BindView(R.id.tv_notify_more)
        TextView tvNotifyMore;
        @BindView(R.id.atv_header_notify)
        AutoScrollTextView atvHeaderNotify;
        @BindView(R.id.tv_header_school)
        TextView tvHeaderSchool;
        @BindView(R.id.cgv_header_school)
        CustomGridView cgvHeaderSchool;
        @BindView(R.id.tv_header_study)
        TextView tvHeaderStudy;
        @BindView(R.id.cgv_header_study)
        CustomGridView cgvHeaderStudy;
        @BindView(R.id.tv_header_life)
        TextView tvHeaderLife;
        @BindView(R.id.cgv_header_life)
        CustomGridView cgvHeaderLife;
        @BindView(R.id.rl_notice)
        RelativeLayout rlNotice;

        HeaderViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
