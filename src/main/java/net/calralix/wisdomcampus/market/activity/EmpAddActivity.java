/*
 * Lists carriage users who can be added to a shop, and adds a chosen one to that shop on the
 * server. The shop comes from the starting Intent. Rows load page by page through pull-to-refresh
 * and auto load-more, and the keyboard's search action looks users up by phone number. Every
 * request is signed the same way: a millisecond timestamp, the access token encrypted with '%'
 * turned into '-', and an MD5 sign over the timestamp, the raw token and a fixed suffix. One
 * shared users list backs the adapter: refresh and search replace its contents, load-more appends
 * to it, and row clicks and add buttons read from it by position.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.market.adapter.EmpAddAdapter;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.event.EmpEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.market.v2.CarriageUser;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class EmpAddActivity extends BaseActivity {
    /**
     * Intent extra key read in initParams; the caller must put a ShopModel here, because
     * clickBtnAdd reads shop.getId() when building its request.
     */
    public final static String SHOP = "EmpAddActivity.SHOP";

    private Context context;
    private CustomTitlebar customTitleBar;
    private EditText etSearch;
    private ListView listView;
    private TextView tvEmpty;
    private EmpAddAdapter adapter;

    private PtrClassicFrameLayout refreshViewFrame;

    /**
     * Zero-based page counter used only by paging: refresh sets it to 0, load-more raises it
     * before requesting and lowers it again if the request fails.
     */
    private int pageNo = 0;//当前页数
    /**
     * The adapter is given this same instance, so every callback changes the rows by mutating it
     * in place rather than replacing it.
     */
    private List<CarriageUser> users = new ArrayList<>();
    private ShopModel shop;
    /**
     * initViews must run before initEvents, which uses the views, and initParams must set context
     * before initEvents hands it to the keyboard helper and the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_add);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        etSearch = (EditText)findViewById(R.id.et_search);
        listView = (ListView)findViewById(R.id.list_view);

        tvEmpty = (TextView)findViewById(R.id.tv_empty);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);//下拉刷新
    }

    private void initParams() {
        context = this;
        // Stays null if the extra is missing; only clickBtnAdd and the detail Intent use it.
        shop = (ShopModel) getIntent().getSerializableExtra(EmpAddActivity.SHOP);
    }

    private void initEvents() {
        //点击取消按钮返回
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon reacts; clicks on any other title bar view are ignored.
                if (view.getId() == R.id.iv_left) {
                    finishThisPage();
                }
            }
        });

        //弹出键盘
        KeyBoardUtils.openKeybord(etSearch, context);
        //软键盘回车监听
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a search and is consumed with true; other editor
                // actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //处理事件
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        //填充成员列表ListView
        adapter = new EmpAddAdapter(context, users, listView);
        // The adapter reads users directly. Refresh tells it about changes with
        // notifyDataSetChanged, while load-more and search call onDataChanged(users) with the same
        // list.
        listView.setAdapter(adapter);
        //刷新获取数据
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The PtrHandler is set later in this same method, synchronously, so it is in
                // place when this delayed autoRefresh calls its onRefreshBegin.
                refreshViewFrame.autoRefresh();
            }
        }, 150);
        //下拉刷新
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets paging so the next load-more asks for the second page.
                pageNo = 0;
                // The filter and the sort order (finishTotal, then addTime, both descending) are
                // JSON literals in the path; the startIndex and pageSize query parameters handle
                // paging.
                String url = "http://203.0.113.10/zhxyomsserver/core/CarriageUser/page/SelfDefinedSearch/{\"and_=_applyStatus\":\"339\"}/orderBy/{\"finishTotal\":\"desc\",\"addTime\":\"desc\"}";
                String timeStamp = "" + new Date().getTime();
                // The encrypted token is what gets sent, but the sign on the next line is computed
                // over the raw token, not this value.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                Logger.i("查询推荐小骑手:" + url + "&sign=" + sign + "&timestamp=" + timeStamp + "&startIndex=" + Constant.COMMON_START_INDEX + "&pageSize=" + Constant.COMMON_PAGE_SIZE);
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timeStamp)
                        .addParams("accessToken", accessToken)
                        .addParams("startIndex", "" + Constant.COMMON_START_INDEX)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // Reads the whole body. An empty body returns null, which
                                // onResponse treats the same as an empty page.
                                String str = response.body().string().trim();
                                Logger.json(str);
                                if (!StringUtils.isNullOrEmpty(str)) {
                                    ReturnPageModel model = new Gson().fromJson(str, new TypeToken<ReturnPageModel<CarriageUser>>() {}.getType());
                                    return model;
                                }
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both spinners are stopped so the frame does not stay stuck in a
                                // loading state; true keeps load-more enabled for another try.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                ReturnPageModel model = (ReturnPageModel)response;
                                // Cleared before the check so that a null or empty reply ends with
                                // no rows and the empty-text view shown.
                                users.clear();
                                if (model != null && model.getPageData().size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    tvEmpty.setVisibility(View.GONE);
                                    users.addAll(model.getPageData());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    tvEmpty.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                                refreshViewFrame.refreshComplete();
                                // true re-enables auto load-more, including after a search or an
                                // empty page turned it off with false.
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        //自动上拉加载
        refreshViewFrame.setLoadMoreEnable(true);
        // With auto mode on, reaching the end of the list calls loadMore without the user pulling
        // up.
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                //获取更多数据
                pageNo++;
                // pageNo has already been raised, so startIndex below is page size times pageNo.
                // With a page size of 10, the first load-more after a refresh asks for startIndex
                // 10 and the second asks for 20.
                String url = "http://203.0.113.10/zhxyomsserver/core/CarriageUser/page/SelfDefinedSearch/{\"and_=_applyStatus\":\"339\"}/orderBy/{\"finishTotal\":\"desc\",\"addTime\":\"desc\"}";
                String timeStamp = "" + new Date().getTime();
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                Logger.i("查询推荐小骑手:" + url + "&sign=" + sign + "&timestamp=" + timeStamp + "&startIndex=" + Constant.COMMON_START_INDEX + "&pageSize=" + Constant.COMMON_PAGE_SIZE);
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timeStamp)
                        .addParams("accessToken", accessToken)
                        .addParams("startIndex", "" + (Constant.COMMON_PAGE_SIZE * pageNo))
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                String str = response.body().string().trim();
                                Logger.json(str);
                                if (!StringUtils.isNullOrEmpty(str)) {
                                    ReturnPageModel model = new Gson().fromJson(str, new TypeToken<ReturnPageModel<CarriageUser>>() {}.getType());
                                    return model;
                                }
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                // Undoes the increment so the next load-more asks for the same
                                // page again instead of skipping it.
                                pageNo--;
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                ReturnPageModel model = (ReturnPageModel)response;
                                if (model != null) {
                                    // A non-empty page is appended and keeps load-more on (true).
                                    // An empty page or a null model passes false, which stops auto
                                    // load-more until a refresh re-enables it.
                                    if (model.getPageData().size() > 0) {
                                        users.addAll(model.getPageData());
                                        adapter.onDataChanged(users);
                                        refreshViewFrame.loadMoreComplete(true);
                                    } else {
                                        refreshViewFrame.loadMoreComplete(false);
                                    }
                                } else {
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });

        //点击某个员工查看详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets the tapped user and the shop under the literal keys
                // "EmpActivity.USER" and "EmpActivity.SHOP", which it has to read back under the
                // same names.
                Intent intent = new Intent(context, EmpAddDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("EmpActivity.USER", (Serializable) users.get(position));
                bundle.putSerializable("EmpActivity.SHOP", shop);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //添加员工到本店
        adapter.setListener(new EmpAddAdapter.ListItemClickListener() {
            @Override
            public void onBtnAddClick(View v, int position) {
                // Passes the row's button view along so that clickBtnAdd can hide it once the add
                // succeeds.
                clickBtnAdd(v, position);
            }
        });
    }

    /**
     * 添加员工到本店
     */
    private void clickBtnAdd(final View v, final int pos) {
        // Sends one signed request that adds users[pos] to the shop. The payload is a JSON string
        // built by concatenation, then encrypted, with '%' turned into '-' just like the token.
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/add/shopUser";
        String timeStamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // shopId is inserted unquoted and userId in quotes, both wrapped in {"id":...}; position
        // is the fixed literal 345, and addUser is the logged-in user's service id, so a logged-in
        // user and a non-null shop are required.
        String params = PasswordEncryptor.encrypt("{\"shopId\":{\"id\":" + shop.getId() + "}, \"userId\":{\"id\":\"" + users.get(pos).getUser().getServiceId() + "\"}, \"position\":345, \"addUser\":\"" + LoginCheck.getLoginedUser().getServiceId() + "\"}").replaceAll("%", "-");
        Logger.i("添加店员:" + url + "&sign=" + sign + "&timestamp=" + timeStamp + "&params=" + params);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timeStamp)
                .addParams("accessToken", accessToken)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String str = response.body().string().trim();
                        Logger.json(str);
                        if (!StringUtils.isNullOrEmpty(str)) {
                            // Parsed as a plain ReturnModel; onResponse reads only success and the
                            // message from it.
                            ReturnModel model = new Gson().fromJson(str, new TypeToken<ReturnModel>() {}.getType());
                            return model;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel model = (ReturnModel)response;
                        // The EmpEvent (code 1 with the added user) goes out on EventBus only on
                        // success, and hiding the button keeps the same row from being added
                        // twice.
                        if (model != null && model.success) {
                            EventBus.getDefault().post(new EmpEvent(1, users.get(pos).getUser()));
                            v.setVisibility(View.GONE);
                        }
                        // The server's message is shown for both success and failure; a null
                        // model, meaning an empty body, shows no toast.
                        if (model != null) {
                            Toast.makeText(context, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * carriageUser/list/SelfDefinedSearch/{"and_=_applyTel":"PARAM1","and_=_applyStatus":"339"}
     * 查询员工
     * parameterName=PARAM1  parameterValue=手机号
     */
    private void performSearch() {
        // Blank or whitespace-only input stops here with a prompt, and no request is sent.
        if (StringUtils.isNullOrEmpty(etSearch.getText().toString().trim())) {
            Toast.makeText(context, "请输入查询条件", Toast.LENGTH_SHORT).show();
            return;
        } else {
            //关闭键盘
            KeyBoardUtils.closeKeybord(etSearch, context);
            // escape the input so it stays inside the JSON string value
            String keyword = Uri.encode(StringUtils.escapeJson(etSearch.getText().toString()));
            // Every "PARAM1" in the template is replaced with the escaped, URL-encoded keyword.
            // For input 12345 the filter becomes
            // {"and_=_applyTel":"12345","and_=_applyStatus":"339"}.
            String url = "http://203.0.113.10/zhxyomsserver/core/CarriageUser/list/SelfDefinedSearch/{\"and_=_applyTel\":\"PARAM1\",\"and_=_applyStatus\":\"339\"}".replace("PARAM1", keyword);
            String timeStamp = "" + new Date().getTime();
            String accessToken = PasswordEncryptor.encrypt((SessionManager.getInstance().getAccessToken())).replaceAll("%", "-");
            String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
            // Only url, sign and timestamp are logged; the encrypted token is not.
            Logger.i("查询店员:" + url + "&sign=" + sign + "&timestamp=" + timeStamp);
            OkHttpUtils
                    .get()
                    .url(url)
                    .addParams("sign", sign)
                    .addParams("timestamp", timeStamp)
                    .addParams("accessToken", accessToken)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            // Gives back a non-empty List<CarriageUser> or null; an empty body or
                            // empty array both come back as null.
                            return parseResponse(response);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On failure both the list and the empty-text view are hidden, so the
                            // screen shows neither old rows nor the empty message.
                            listView.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.GONE);
                            Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            List<CarriageUser> carriageSummaryModelList = (List<CarriageUser>)response;
                            if(carriageSummaryModelList != null && carriageSummaryModelList.size()>0){
                                listView.setVisibility(View.VISIBLE);
                                tvEmpty.setVisibility(View.GONE);
                                // Search results replace whatever refresh or load-more put in
                                // users; pageNo is left unchanged.
                                users.clear();
                                users.addAll(carriageSummaryModelList);
                                adapter.onDataChanged(users);
                            }else{
                                tvEmpty.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                            // false turns off auto load-more so that scrolling through search
                            // results does not append paged rows; the next refresh turns it back
                            // on.
                            refreshViewFrame.loadMoreComplete(false);
                        }
                    });
        }
    }

    //将返回的数据解析成List<CarriageUser>对象
    private Object parseResponse(Response response) throws IOException {
        // Converts the body into a List<CarriageUser> for the search callback. An IOException from
        // reading the body is logged and rethrown out of parseNetworkResponse instead of being
        // turned into null.
        try {
            String str = response.body().string().trim();
            Logger.json(str);
            if (!StringUtils.isNullOrEmpty(str)) {
                List<CarriageUser> carriageSummaryModelList = new Gson().fromJson(str, new TypeToken<List<CarriageUser>>() {}.getType());
                if(carriageSummaryModelList != null && carriageSummaryModelList.size()>0)
                    return carriageSummaryModelList;
                else
                    return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // Reached only when the trimmed body is empty.
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the screen directly and returns false; any other key goes to the default
        // handling. This path skips finishThisPage, which also closes the keyboard.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭此界面
     */
    private void finishThisPage(){
        // Closes the soft keyboard that initEvents opened on etSearch before the screen is
        // finished.
        KeyBoardUtils.closeKeybord(etSearch, context);
        this.finish();
    }
}
