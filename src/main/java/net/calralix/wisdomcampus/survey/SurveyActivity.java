/*
 * Lists surveys in a pull-to-refresh ListView and loads them page by page with signed GET
 * requests. A refresh resets pageNo and replaces the contents of the surveys list. Load-more
 * advances pageNo, appends results and rolls the page back if the request fails. The surveys list
 * is shared by the adapter, both network callbacks and the item click handler, which opens the
 * chosen survey's HTML page with its name as the title. onCreate must run initViews and initParams
 * before initEvents, because that method uses both the views and the context.
 */
package net.calralix.wisdomcampus.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SurveyActivity extends BaseActivity {
    private Context context;
    private CustomTitlebar mCustomTitleBar;
    private PtrClassicFrameLayout mRefreshViewFrame;
    private ListView mListView;//listview
    private SurveyAdapter mAdapter;//适配器
    /**
     * Zero after a refresh and incremented before each load-more request; startIndex for load-more
     * is COMMON_PAGE_SIZE * pageNo.
     */
    private int pageNo = 0;

    /**
     * The same instance is handed to the adapter, so the callbacks change its contents instead of
     * replacing it.
     */
    private List<Survey> surveys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mRefreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mListView = (ListView) findViewById(R.id.list_view);
    }

    private void initParams() {
        context = this;
    }

    private void initEvents() {
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View v) {
                switch (v.getId()) {
                    case R.id.iv_left:
                        SurveyActivity.this.finish();
                        break;
                }
            }
        });

        mAdapter = new SurveyAdapter(context, surveys);
        mListView.setAdapter(mAdapter);

        //自动刷新
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshViewFrame.autoRefresh();
            }
        }, 150);

        //下拉刷新、上拉加载更多
        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                //刷新时，更改pageNo
                pageNo = 0;

                //下拉刷新新数据
                String timestamp = "" + System.currentTimeMillis();
                // The session token is sent encrypted with every '%' replaced by '-'. The sign is
                // an MD5 of the same timestamp plus the plain token plus a fixed string, so the
                // receiver can recompute it from the timestamp parameter.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

                // The path carries the filter and order as JSON: entries with visibility 1, newest
                // addTime first.
                String url = "http://203.0.113.10/wds-zhxy-appServer/core/Survey/page/SelfDefinedSearch/{\"and_=_visibility\":1}/orderBy/{\"addTime\":\"desc\"}?";
                Logger.i("获取调查问卷列表url：" +url);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + Constant.COMMON_START_INDEX)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // Returns the parsed page list, or null for an empty page;
                                // exceptions thrown here escape parseNetworkResponse.
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Ends both indicators; passing true keeps load-more available
                                // after a failed refresh.
                                mRefreshViewFrame.refreshComplete();
                                mRefreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "服务器开小差了，请稍后重试", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<Survey> responsesurveys = (List<Survey>) response;

                                // Clearing the list rather than assigning a new one keeps the
                                // adapter and the click handler on the same instance.
                                if (surveys != null ) {
                                    surveys.clear();
                                } else {//如果存储调查问卷的列表为空，则新创建列表
                                    surveys = new ArrayList<Survey>();
                                }

                                // A null result, which parseNetResponse gives for an empty page,
                                // leaves the list empty and shows a "no data" toast.
                                if (responsesurveys != null && responsesurveys.size() > 0) {
                                    surveys.addAll(responsesurveys);
                                } else {
                                    Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                                }

                                mAdapter.onDataChanged(surveys);

                                mRefreshViewFrame.refreshComplete();
                                mRefreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });

        /**
         * 上拉加载更多
         */
        mRefreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                //上拉加载更多

                //加载更多时，更改pageNo
                pageNo++;

                // Builds the same signature as the refresh request, but for the next page.
                String timestamp = "" + System.currentTimeMillis();
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

                String url = "http://203.0.113.10/wds-zhxy-appServer/core/Survey/page/SelfDefinedSearch/{\"and_=_visibility\":1}/orderBy/{\"addTime\":\"desc\"}?";
                Logger.i("获取调查问卷列表url：" +url);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + (Constant.COMMON_PAGE_SIZE * pageNo))
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Undoes the increment so the next load-more asks for the same
                                // page again.
                                pageNo--;
                                mRefreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "服务器开小差了，请稍后重试", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<Survey> responsesurveys = (List<Survey>) response;

                                if (responsesurveys != null && responsesurveys.size() > 0) {
                                    surveys.addAll(responsesurveys);
                                    mAdapter.onDataChanged(surveys);
                                    mRefreshViewFrame.loadMoreComplete(true);
                                } else {
                                    // An empty or null page tells the frame there is no more data;
                                    // pageNo stays at the value that came back empty.
                                    mRefreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });

        mRefreshViewFrame.setLoadMoreEnable(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, NotificationWebviewActivity.class);
                intent.putExtra("url",surveys.get(position).getHtmlPath() );
                intent.putExtra("title", surveys.get(position).getSurveyName());
                startActivity(intent);
            }
        });

    }

    /**
     * 解析调查问卷列表返回的json数据
     * @param response
     * @return
     */
    private Object parseNetResponse(Response response) {
        // Returns pageData only when the body is non-empty and the parsed result has at least one
        // entry; otherwise it returns null. Any read or JSON error is rethrown as a
        // RuntimeException.
        ResponseBody body = response.body();
        try {
            // The body is read once here in full and trimmed before the empty check.
            String json = body.string().trim();
            Logger.i("获取调查问卷返回值：" + json);

            if (!StringUtils.isNullOrEmpty(json)) {
                SurveyResult result = new Gson().fromJson(json, SurveyResult.class);
                if (result != null && result.getPageData() != null && result.getPageData().size() > 0) {
                    return result.getPageData() ;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        return null ;
    }
}
