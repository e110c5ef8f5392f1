/*
 * Drives a campus home screen: it shows the school name and banner images, fetches the school's
 * app functions from the server, and lists them in sections grouped by dictionary category, with
 * one tab per section. When the function request finishes, whether it succeeds or fails, the
 * locally cached functions are regrouped into sections and tabs, and then the notice strip is
 * loaded from the same cache. Tabs and list stay linked both ways: selecting a tab scrolls the
 * list to the section with the same index, and a user-started scroll moves the tab indicator to
 * the first visible item. A login event reloads the banner, the functions and the notices for the
 * new user.
 */
package net.calralix.wisdomcampus.home.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.library.banner.BannerLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.daomanager.AppFunctionManager;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.home.adapter.Home3Adapter;
import net.calralix.wisdomcampus.home.adapter.WebBannerAdapter;
import net.calralix.wisdomcampus.home.model.HomeFunctionParam;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.AppImage;
import net.calralix.wisdomcampus.model.AppNotice;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.supermarket.view.CustomLoadMoreView;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.AutoScrollTextView;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 第四版首页
 */

public class Home4Fragment extends Fragment {
    @BindView(R.id.tv_school_name)
    TextView tvSchoolName;
    @BindView(R.id.banner)
    BannerLayout banner;
    @BindView(R.id.tv_notify_more)
    TextView tvNotifyMore;
    @BindView(R.id.atv_notify)
    AutoScrollTextView atvNotify;
    @BindView(R.id.rl_notice)
    RelativeLayout rlNotice;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.notify_line)
    View notifyLine;

    /**
     * Returned by ButterKnife.bind and used in onDestroyView to null the bound views, which is why
     * the network callbacks check views for null.
     */
    Unbinder unbinder;
    /**
     * Target of a two-step scroll: set when the target lies below the visible range, and consumed
     * on the next scroll-state change.
     */
    private int scrollToPosition;
    private boolean canScroll;
    /**
     * 上次记录的第一个可见条目位置
     */
    private int lastPos;
    Context context;
    private User host;
    /**
     * Stays "-1" when nobody is logged in and is inserted unquoted into the function request's
     * JSON params.
     */
    private String schoolId = "-1";
    private LinearLayoutManager manager;
    /**
     * True only after a finger touches the list; a tab selection clears it so that scrolling
     * driven by a tab does not move the tab indicator back.
     */
    private boolean isRecyclerScroll;
    private Home3Adapter adapter;

    public static Home4Fragment newInstance() {
        return new Home4Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home4, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once; EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);

        // initParams must come first because the requests read host and the adapter is built with
        // context.
        initParams();
        initEvents();
        return view;
    }

    private void initParams() {
        context = getActivity();

        host = LoginCheck.getLoginedUser();
        if (host != null)
            schoolId = host.getSchoolId();
    }

    private void initEvents() {
        // Sets up manager and adapter before any request starts, because loadServiceData and the
        // tab listener use both.
        initRecyclerView();

        refreshBanner();

        refreshService();
    }

    //RecyclerView移动到指定位置
    public void moveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        // Three cases, for example with items 3 to 7 visible: n=2 scrolls up to it; n=5 is on
        // screen, so the list scrolls by that child's top offset and item 5 lands at the top; n=10
        // scrolls until it appears and then aligns it in a second pass.
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            mRecyclerView.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            // Child views are indexed from the first visible item, so item n is child n -
            // firstItem.
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.smoothScrollBy(0, top);
        } else {
            mRecyclerView.smoothScrollToPosition(n);
            // smoothScrollToPosition only brings the item into view, usually at the bottom, so the
            // target is saved for the scroll listener to align it to the top.
            scrollToPosition = n;
            canScroll = true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        // Starts empty; sections arrive later through setNewData in loadServiceData.
        adapter = new Home3Adapter(context, new ArrayList<>());
        adapter.setHeaderAndEmpty(true);
        adapter.bindToRecyclerView(recyclerView);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter.setEmptyView(R.layout.good_empty_view);

        adapter.setLoadMoreView(new CustomLoadMoreView());

        // Every load-more request is answered at once with loadMoreEnd, so the list never pages.
        adapter.setOnLoadMoreListener(adapter::loadMoreEnd, recyclerView);

        // Returning false leaves the touch to the RecyclerView; the listener only records that the
        // user started the scroll.
        recyclerView.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                isRecyclerScroll = true;
            }
            return false;
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //在这里进行第二次滚动（最后的100米）
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Clearing the flag before calling moveToPosition stops a loop; by now the target
                // is visible, so the middle case aligns it.
                if (canScroll) {
                    canScroll = false;
                    moveToPosition(manager, recyclerView, scrollToPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {//1.当recyclerView滚动时调用
                super.onScrolled(recyclerView, dx, dy);
                // Only user scrolls update the tab; a scroll started by a tab would otherwise
                // fight the tab selection.
                if (isRecyclerScroll) {
                    int pos = manager.findFirstVisibleItemPosition();
                    // Skips redundant indicator updates while the same item stays first.
                    if (lastPos != pos) {
                        tabLayout.setScrollPosition(pos, 0f, true);
                    }
                    lastPos = pos;
                }
            }
        });
    }

    /**
     * 获取首页服务
     */
    private void refreshService() {
        // The sign is the MD5 of the millisecond timestamp concatenated with a fixed string; the
        // server receives both values.
        String timestamp = System.currentTimeMillis() + "";
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        User user = LoginCheck.getLoginedUser();
        //获取全部功能，未登录时使用默认用户类型
        int userType = 134;
        if (user != null)
            userType = user.getUserType();
        // For example, a logged-out user gives {"schoolId":-1,"supportSystem":371,"userType":134}
        // before encryption.
        String params = "{\"schoolId\":" + schoolId + ",\"supportSystem\":371,\"userType\":" + userType + "}";
        Logger.i("未加密params：" + params);
        // Every '%' in the encrypted text becomes '-' before the value is added as a query
        // parameter.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("获取服务类型：" + "http://203.0.113.1/wds-zhxy-appServer/zhxyapp/appfunction/getAllFunction" + "?sign=" + sign +
                "&timestamp=" + timestamp + "&params=" + params);

        OkHttpUtils.get().url("http://203.0.113.1/wds-zhxy-appServer/zhxyapp/appfunction/getAllFunction")
                .addParams("sign", sign)
                .addParams("params", params)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback<List<AppFunction>>() {
                    @Override
                    public List<AppFunction> parseNetworkResponse(Response response, int id) {
                        // Yields null for a failed status, an empty body or a parse exception;
                        // onResponse then keeps the old cache.
                        if (response != null && response.isSuccessful()) {
                            try {
                                String mResult = Objects.requireNonNull(response.body()).string();

                                Logger.i("获取学校服务类型返回值：" + mResult);
                                if (mResult != null && mResult.length() > 0) {
                                    final Gson gson = new Gson();
                                    Type type = new TypeToken<List<AppFunction>>() {
                                    }.getType();
                                    return gson.fromJson(mResult, type);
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
                        // On failure the screen is still rebuilt from whatever functions were
                        // cached earlier.
                        loadServiceData();

                        loadNotice();
                    }

                    @Override
                    public void onResponse(List<AppFunction> functionList, int id) {
                        if (functionList != null && functionList.size() > 0) {
                            // The cache is replaced only by a non-empty list, so an empty or
                            // unparsable reply leaves the previous functions in place.
                            AppFunctionManager.getInstance().deleteAll();
                            AppFunctionManager.getInstance().saveOrUpdate(functionList);
                        }
                        // Notices are loaded after the cache is updated because loadNotice reads
                        // its notice function from that cache.
                        loadServiceData();

                        loadNotice();
                    }
                });
    }

    private void loadServiceData() {
        // A reply that arrives after onDestroyView finds the views unbound, and the method
        // returns.
        if (tabLayout == null)
            return;
        List<DictItem> dictItems = DictItemManager.getInstance().queryByCode("wdIndexFunctionType");
        List<DictItem> dictItemList = new ArrayList<>();

        List<HomeFunctionParam> agentServiceData = new ArrayList<>();
        // Sections are numbered from 1 in the order they are added; categories without functions
        // use no number.
        int pos = 1;
        if (dictItems != null && dictItems.size() > 0) {
            for (DictItem dictItem : dictItems) {
                // Categories with these two descriptions are notice types and get neither a
                // section nor a tab.
                if (dictItem == null || "生活公告".equals(dictItem.getDescription()) || "首页公告".equals(dictItem.getDescription()))
                    continue;

                // Filters by LoginCheck's school id rather than the schoolId field.
                List<AppFunction> functionList = AppFunctionManager.getInstance().queryByType(
                        LoginCheck.getUserSchoolId(), (int) dictItem.getId());

                if (functionList != null && functionList.size() > 0) {
                    // Example: categories A with 3 functions, B with none and C with 2 give
                    // sections (1, A) and (2, C), and tabs A and C.
                    agentServiceData.add(new HomeFunctionParam(pos++, dictItem.getDescription(), functionList));
                    dictItemList.add(dictItem);
                }
            }
        }
        // Built from the same filtered list in the same order as the sections, so tab index i
        // matches section position i.
        refreshTabLayout(dictItemList);

        if (agentServiceData.size() > 0)
            adapter.setNewData(agentServiceData);
        else
            adapter.setNewData(new ArrayList<>());
    }

    private void refreshTabLayout(List<DictItem> functionList) {
        // Removing the old listener first means that re-adding tabs after a login refresh neither
        // stacks listeners nor scrolls the list.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        for (int i = 0; i < functionList.size(); i++) {
            if (functionList.get(i) == null || "生活公告".equals(functionList.get(i).getDescription()) ||
                    "首页公告".equals(functionList.get(i).getDescription()))
                continue;

            tabLayout.addTab(tabLayout.newTab().setText(functionList.get(i).getDescription()));
        }
        // Attached only after all tabs exist, so the automatic selection of the first added tab
        // does not call moveToPosition.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {//2.点击Tap的时候调用
                int pos = tab.getPosition();
                // Marks the coming scroll as tab-driven so that onScrolled does not reposition the
                // indicator.
                isRecyclerScroll = false;
                // The tab index is used directly as the adapter position, which relies on the
                // matching order described above.
                moveToPosition(manager, recyclerView, pos);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 获取首页公告
     */
    private void loadNotice() {
        // Returns if the view has been unbound.
        if (rlNotice == null)
            return;
        // The first cached function matching these arguments supplies the title and link used by
        // the "more" button.
        List<AppFunction> mFunction = AppFunctionManager.getInstance()
                .query(LoginCheck.getUserSchoolId(), 475, 8);

        if (mFunction != null && mFunction.size() > 0) {
            AppFunction homeNotice = mFunction.get(0);

            int mType = 470;
            String NOTIFY_URL = "http://203.0.113.1/wds-zhxy-appServer/core/AppNotice/page/SelfDefinedSearch/" +
                    "{\"and_=_type\":PARAM1,\"and_=_schoolId\":PARAM2,\"and_=_receiveClient\":1," +
                    "\"and_=_status\":8}/orderBy/{\"addTime\":\"desc\"}";

            // With school id 12 the filter reads {"and_=_type":470,"and_=_schoolId":12,...},
            // ordered by addTime descending.
            String url = NOTIFY_URL.replace("PARAM1", "" + mType).replace("PARAM2", "" + LoginCheck.getUserSchoolId());
            String timestamp = System.currentTimeMillis() + "";
            String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");

            Logger.i("获取首页公告类型：" + url + "?sign=" + sign + "&timestamp=" + timestamp + "&startIndex=" + 0 + "&pageSize=" + 5);

            // Requests the first page, starting at index 0 with a page size of 5.
            OkHttpUtils.get().url(url)
                    .addParams("sign", sign)
                    .addParams("timestamp", timestamp)
                    .addParams("startIndex", String.format(Locale.getDefault(), "%d", 0))
                    .addParams("pageSize", String.format(Locale.getDefault(), "%d", 5))
                    .build()
                    .execute(new Callback<ReturnPageModel<AppNotice>>() {
                        @Override
                        public ReturnPageModel<AppNotice> parseNetworkResponse(Response response, int id) {
                            try {
                                if (response.body() != null) {
                                    String mResult = response.body().string();
                                    Logger.i("获取首页公告返回值：" + mResult);

                                    if (mResult != null && mResult.length() > 0) {
                                        final Gson gson = new Gson();
                                        Type type = new TypeToken<ReturnPageModel<AppNotice>>() {
                                        }.getType();
                                        return gson.fromJson(mResult, type);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(ReturnPageModel<AppNotice> response, int id) {
                            // The view may have been unbound while the request was in flight.
                            if (rlNotice == null)
                                return;
                            if (response != null && response.getPageData() != null && response.getPageData().size() > 0) {
                                ArrayList<String> notifyList = new ArrayList<>();
                                // Titles keep the server's order, newest first per the orderBy
                                // clause.
                                for (AppNotice notice : response.getPageData()) {
                                    notifyList.add(notice.getTitle());
                                }
                                atvNotify.setTextList(notifyList);
                                atvNotify.setOnItemClickListener(i -> {

                                });
                                atvNotify.startAutoScroll();

                                tvNotifyMore.setOnClickListener(new OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View v) {
                                        // Opens the page only through LoginCheck.checkLogin,
                                        // passing the notice function's trigge link and name.
                                        LoginCheck.checkLogin(context, () -> {
                                            Intent intent = new Intent(context, NotificationWebviewActivity.class);
                                            intent.putExtra("url", homeNotice.getTrigge());
                                            intent.putExtra("title", homeNotice.getName());
                                            context.startActivity(intent);
                                        });
                                    }
                                });

                                // The notice row and its divider line are always shown or hidden
                                // together.
                                rlNotice.setVisibility(View.VISIBLE);
                                notifyLine.setVisibility(View.VISIBLE);
                            } else {
                                notifyLine.setVisibility(View.GONE);
                                rlNotice.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            // No notice function is cached for this school, so no request is made and the strip is
            // hidden.
            rlNotice.setVisibility(View.GONE);
            notifyLine.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新Banner
     */
    private void refreshBanner() {
        // Logged-out users see a prompt to log in and choose a school instead of a school name.
        if (host != null) {
            tvSchoolName.setText(host.getSchoolName());
        } else {
            tvSchoolName.setText("登录选择学校");
        }

        loadBanner();
    }

    private void loadBanner() {
        String bannerUrl = "http://203.0.113.1/wds-zhxy-appServer/core/AppImage/list/SelfDefinedSearch/" +
                "{\"and_=_schoolId\":PARAM1,\"and_=_modelId\":PARAM2}";
        // Fills in the current school id and model id 1.
        bannerUrl = bannerUrl.replace("PARAM1", "" + LoginCheck.getUserSchoolId()).replace("PARAM2", "1");
        String timestamp = System.currentTimeMillis() + "";
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        Logger.i("获取首页banner url：" + bannerUrl);
        OkHttpUtils.get().url(bannerUrl)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback<List<AppImage>>() {
                    @Override
                    public List<AppImage> parseNetworkResponse(Response response, int id) throws Exception {
                        // Exceptions here are not caught, unlike the other two parsers, so a
                        // missing or malformed body escapes this method.
                        String mString = Objects.requireNonNull(response.body()).string();
                        mString = mString.trim();
                        Logger.i("获取首页图片返回值:" + mString);
                        final Gson gson = new Gson();
                        Type type = new TypeToken<List<AppImage>>() {
                        }.getType();
                        return gson.fromJson(mString, type);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(List<AppImage> chartParams, int id) {
                        // Returns if the view has been unbound.
                        if (banner == null)
                            return;
                        if (chartParams != null && chartParams.size() > 0) {
                            List<String> ximgs = new ArrayList<>();

                            if (chartParams.size() > 0) {
                                for (AppImage appImage : chartParams) {
                                    // One image path per item, in server order.
                                    ximgs.add(appImage.getPath());
                                }
                            }

                            WebBannerAdapter bannerAdapter = new WebBannerAdapter(context, ximgs);
                            bannerAdapter.setOnBannerItemClickListener(i -> {

                            });

                            banner.setAdapter(bannerAdapter);
                            banner.setVisibility(View.VISIBLE);
                        } else {
                            // An empty or null list hides the banner instead of showing an empty
                            // carousel.
                            banner.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent) {
        Logger.i("首页3收到登录信息：" + loginEvent.getStatus());

        host = LoginCheck.getLoginedUser();
        if (host != null) {
            schoolId = host.getSchoolId();
        } else {
            // Reset on logout so that later requests do not reuse the previous user's school.
            schoolId = "-1";
        }
        // The banner and the function list are both reloaded; the notices follow when the function
        // request completes.
        refreshBanner();

        refreshService();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the register in onCreateView, so a destroyed view no longer receives login
        // events.
        EventBus.getDefault().unregister(this);
        // Nulls the bound views; every callback's null check depends on this.
        unbinder.unbind();
    }
}
