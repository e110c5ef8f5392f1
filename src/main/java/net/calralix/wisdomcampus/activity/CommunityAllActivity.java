/*
 * Shows a paged, searchable list of the communities for the school saved in shared preferences,
 * and opens a detail screen when a row is tapped. Every load goes through the pull-to-refresh
 * frame: each auto-refresh or manual refresh clears the list and fetches the first page from the
 * current url. Load-more appends further pages from the same url. Submitting a search rewrites url
 * with a name filter and triggers a refresh, and clearing the search text restores the school-only
 * url. Both request paths share parseNetResponse, mContents, pageNo and a single lazily created
 * adapter.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.CommunityAllAdapter;
import net.calralix.wisdomcampus.application.App;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.enumerate.FontSize;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.Community;
import net.calralix.wisdomcampus.model.community.Society;
import net.calralix.wisdomcampus.model.community.SocietyServer;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class CommunityAllActivity extends BaseActivity{
    private Context mContext;
    private School school;
    /**
     * Tracks whether the title bar's right action has made the search view visible; it is toggled
     * only in the iv_right branch.
     */
    private boolean showSearchView = false;
    /**
     * Set once any search is submitted; after that, hiding the search view through the title bar
     * triggers a refresh.
     */
    private boolean needReload = false;
    private SearchView mSearchView;
    private ProgressBar mProgressBar;
    private TextView mResultLabel;
    private ListView mListView;
    private CustomTitlebar customTitlebar;
    /**
     * Backing list handed to the adapter; refresh clears and refills it, load-more appends to it,
     * and item clicks index into it by position.
     */
    private List<Community> mContents = new ArrayList<>();
    private User host;
    /**
     * Request url shared by refresh and load-more, so later pages always follow whichever filter
     * was set last.
     */
    private String url;
    /**
     * Zero-based page counter; load-more turns it into startIndex, and refresh resets it to 0.
     */
    private int pageNo = 0;
    private CommunityAllAdapter mAdapter;
    PtrClassicFrameLayout ptrClassicFrameLayout;
    private RelativeLayout rlSearch;
    private TextView tvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initParams because configSearchView dereferences mSearchView,
        // and initEvents needs every view already bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_all);
        initViews();
        initParams();
        initCustomTitlebar();
        initEvents();
    }

    private void initViews() {
        mSearchView = (SearchView) findViewById(R.id.search_view_community_all_activity);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_community_all_activity);
        mResultLabel = (TextView) findViewById(R.id.text_view_search_result_community_all_activity);
        mListView = (ListView) findViewById(R.id.rlv_community_all_activity);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame_community_all_activity);
        rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
        tvSearch = (TextView) findViewById(R.id.tv_search);
    }

    private void initParams() {
        // The application context, not the activity, is used for toasts, the adapter and the
        // detail Intent.
        mContext = App.getContext();
        configSearchView();
        host = UserManager.getInstance().getHost();
        school = new School();
        // The school id falls back to -1 when no community school has been saved, and that value
        // is placed into the filter as is.
        int id = SharedPreferenceUtils.getInt(mContext, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_ID", -1);
        String name = SharedPreferenceUtils.getString(mContext, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_NAME");
        school.setId(id);
        school.setName(name);
        // The path embeds a JSON filter on school id, with results ordered newest first by
        // addTime; PARAM1 is replaced textually with the id, so an id of 7 gives
        // {"and_=_schoolId.id":7}.
        url = "http://203.0.113.1/wds-zhxy-appServer/core/Society/page/SelfDefinedSearch/{\"and_=_schoolId.id\":PARAM1}/orderBy/{\"addTime\":\"desc\"}"
                .replace("PARAM1", "" + school.getId());
    }

    private void initEvents() {
        // The first load is not fetched directly: a delayed autoRefresh makes the frame call
        // onRefreshBegin, which performs the request.
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        }, 150);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //刷新时重制一些参数
                mContents.clear();
                if (mAdapter != null) {
                    mAdapter.onDateChange(mContents);
                }
                pageNo = 0;
                String timeStamp = new Date().getTime() + "";
                // The signature is an MD5 of the current millisecond timestamp followed by a fixed
                // suffix; the same timestamp is sent alongside it, so the two must come from one
                // value.
                String sign = Md5Code.createMd5Code(new StringBuilder().append(timeStamp).append("SIGN_SALT_PLACEHOLDER").toString());
                //获取社团
                Logger.i("获取社团url：" + url);
                // Refresh always asks for the first page, starting at Constant.COMMON_START_INDEX
                // with COMMON_PAGE_SIZE rows.
                OkHttpUtils.get().url(url).addParams("sign", sign).addParams("timestamp", timeStamp).addParams("startIndex", (Constant.COMMON_START_INDEX + "")).addParams("pageSize", Constant.COMMON_PAGE_SIZE + "").build().execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return parseNetResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure both indicators are stopped and the list is shown again, so
                        // the spinner set by a search does not stay up.
                        ptrClassicFrameLayout.refreshComplete();
                        // Passing true keeps load-more enabled after a failed refresh.
                        ptrClassicFrameLayout.loadMoreComplete(true);
                        mProgressBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<Community> list = (List<Community>) response;
                        // An empty result leaves mContents as cleared in onRefreshBegin, so the
                        // adapter below shows an empty list.
                        if (list != null && list.size() > 0) {
                            mContents.clear();
                            mContents.addAll(list);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        // The adapter is created on the first successful response and only updated
                        // after that, so every later load reuses the same instance bound to
                        // mContents.
                        if (mAdapter == null) {
                            mAdapter = new CommunityAllAdapter(mContext, mContents);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.onDateChange(mContents);
                        }
                        mProgressBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        ptrClassicFrameLayout.refreshComplete();
                        ptrClassicFrameLayout.loadMoreComplete(true);
                    }
                });
            }
        });
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page is advanced before the request so startIndex is COMMON_PAGE_SIZE *
                // pageNo; with a page size of 10, the second load-more sends pageNo 2 and
                // startIndex 20.
                pageNo++;
                String timeStamp = new Date().getTime() + "";
                String sign = Md5Code.createMd5Code(new StringBuilder().append(timeStamp).append("SIGN_SALT_PLACEHOLDER").toString());
                //获取社团
                Logger.i("获取社团url：" + url);
                OkHttpUtils.get().url(url).addParams("sign", sign).addParams("timestamp", timeStamp).addParams("startIndex", (Constant.COMMON_PAGE_SIZE * pageNo + "")).addParams("pageSize", Constant.COMMON_PAGE_SIZE + "").build().execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return parseNetResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Rolling back the counter makes the next load-more ask for the same page
                        // again.
                        pageNo--;
                        ptrClassicFrameLayout.loadMoreComplete(true);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<Community> list = (List<Community>) response;
                        // An empty page calls loadMoreComplete(false), which tells the frame there
                        // is nothing more to load. A later refresh re-enables it through
                        // loadMoreComplete(true).
                        if (list.size() > 0) {
                            mContents.addAll(list);
                            ptrClassicFrameLayout.loadMoreComplete(true);
                        }else {
                            ptrClassicFrameLayout.loadMoreComplete(false);
                        }
                        if (mAdapter == null) {
                            mAdapter = new CommunityAllAdapter(mContext, mContents);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.onDateChange(mContents);
                        }
                    }
                });
            }
        });
        ptrClassicFrameLayout.setLoadMoreEnable(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CommunityDetailActivity.class);
                Bundle data = new Bundle();
                // The Community is passed as a Serializable extra under this literal key, so the
                // cast depends on Community being Serializable and the detail screen must read the
                // same key.
                data.putSerializable("Community.class.name", (Serializable) mContents.get(position));
                intent.putExtras(data);
                startActivity(intent);
            }
        });
        tvSearch.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                String query = mSearchView.getQuery().toString();
                // A blank query is ignored here. Clearing the text is handled by onQueryTextChange
                // instead.
                if (StringUtils.isNullOrEmpty(query)){
                    return;
                }
                needReload = true;
                // The keyboard is hidden and focus cleared so the results are not covered once the
                // refresh starts.
                if (mSearchView != null) {
                    InputMethodManager imm = (InputMethodManager) CommunityAllActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    }
                    mSearchView.clearFocus();
                }
                mResultLabel.setVisibility(View.GONE);
                // The progress bar replaces the list until the refresh callback hides it again,
                // whether the request succeeds or fails.
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                // escape the query so it stays a single JSON string value
                String escaped = Uri.encode(StringUtils.escapeJson(query));
                // This search url keeps the school filter and adds a like-match on name. The
                // refresh it triggers resets pageNo, so load-more then pages through search
                // results.
                url = "http://203.0.113.1/wds-zhxy-appServer/core/Society/page/SelfDefinedSearch/{\"and_like_name\":\"PARAM1\",\"and_=_schoolId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                        .replace("PARAM1", escaped).replace("PARAM2", school.getId() + "");
                ptrClassicFrameLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ptrClassicFrameLayout.autoRefresh();
                    }
                });
            }
        });
    }

    private void initCustomTitlebar() {
        customTitlebar = (CustomTitlebar) this.findViewById(R.id.custom_title_bar_community_all_activity);
        customTitlebar.setTilte("所有团体");
        // With the right button hidden, the iv_right branch below only runs if something shows
        // that button again.
        customTitlebar.setShow_right_button(false);
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left: {
                        finish();
                        break;
                    }
                    case R.id.iv_right: {
                        if (showSearchView) {
                            mSearchView.setVisibility(View.GONE);
                            showSearchView = false;
                            // Hiding the search view after a search refreshes with whatever url
                            // currently holds; url is not reset here.
                            if (needReload) {
                                ptrClassicFrameLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ptrClassicFrameLayout.autoRefresh();
                                    }
                                });
                            }
                        } else {
                            mSearchView.setVisibility(View.VISIBLE);
                            showSearchView = true;
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * 设置SearchView
     */
    private void configSearchView() {
        // Keeping the view expanded shows the text field at once, without a collapsed icon state.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.onActionViewExpanded();
        // Focus is cleared in a posted runnable, after the view has been laid out, so the expanded
        // field does not keep focus on entry.
        mSearchView.post(new Runnable() {
            @Override
            public void run() {
                //去掉焦点
                mSearchView.clearFocus();
            }
        });
        // The text field is looked up by the search_src_text id to restyle its size, hint colour
        // and text colour.
        TextView textView = (TextView) mSearchView.findViewById(R.id.search_src_text);
        textView.setTextSize(FontSize.THIRTEEN.getLevel());
        textView.setHintTextColor(Color.GRAY);
        textView.setTextColor(Color.BLACK);
        mSearchView.setQueryHint("输入社团名称搜索");
        mSearchView.setBackgroundColor(getResources().getColor(R.color.white));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                Logger.d("onQueryTextSubmit = " + query);
                needReload = true;
                if (mSearchView != null) {
                    InputMethodManager imm = (InputMethodManager) CommunityAllActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    }
                    mSearchView.clearFocus();
                }
                mResultLabel.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                // escape the query so it stays a single JSON string value
                String escaped = query == null ? null : Uri.encode(StringUtils.escapeJson(query));
                url = "http://203.0.113.1/wds-zhxy-appServer/core/Society/page/SelfDefinedSearch/{\"and_like_name\":\"PARAM1\",\"and_=_schoolId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                        .replace("PARAM1", escaped).replace("PARAM2", school.getId() + "");
                ptrClassicFrameLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ptrClassicFrameLayout.autoRefresh();
                    }
                });
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.d("onQueryTextChange = " + newText);
                // Typing does not search; only when the text is cleared does the url revert to the
                // school-only filter and the full list reload.
                if (StringUtils.isNullOrEmpty(newText)) {
                    url = "http://203.0.113.1/wds-zhxy-appServer/core/Society/page/SelfDefinedSearch/{\"and_=_schoolId.id\":PARAM1}/orderBy/{\"addTime\":\"desc\"}"
                            .replace("PARAM1", school.getId() + "");
                    ptrClassicFrameLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            ptrClassicFrameLayout.autoRefresh();
                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * Always returns a list and never null. Any failure, such as bad JSON or a null page list, is
     * logged and thrown on so the request ends in its error callback.
     */
    protected Object parseNetResponse(Response response) {
        // The list starts empty, so a response with no page data returns an empty list rather than
        // null.
        List<Community> list = new ArrayList<>();
        try {
            // The response body can be read only once, so the raw JSON is kept in result for both
            // parsing and logging.
            String result = response.body().string();
            Gson gson = new Gson();
            SocietyServer societyServer = gson.fromJson(result, SocietyServer.class);//将json转化为对象。
            // Each Society from the server's page data is converted into the Community model the
            // adapter displays. A null page list makes size() throw, and that exception goes
            // through the rethrow below.
            if (societyServer != null && societyServer.getPageData().size() > 0) {
                for (Society society : societyServer.getPageData()) {
                    list.add(ConverntUtils.converntCommunity(society));
                }
            }
            // The raw JSON is logged only after conversion has succeeded.
            Logger.json(result);
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping and rethrowing makes the HTTP library route the failure to the caller's
            // onError instead of onResponse.
            throw new RuntimeException(e);
        }
        return list;
    }
}
