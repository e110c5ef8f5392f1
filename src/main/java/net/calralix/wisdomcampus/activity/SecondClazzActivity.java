package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.SecondClazzAdapter;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.model.community.SecondClazzModel;
import net.calralix.wisdomcampus.model.community.SecondClazzServer;
import net.calralix.wisdomcampus.model.community.SocietyActivity;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 第二课堂类
 */
public class SecondClazzActivity extends AppCompatActivity {

    /**
     * Found in initViews; its left icon closes the screen.
     */
    private CustomTitlebar customTitleBar;
    private ListView listView;
    private PtrClassicFrameLayout refreshViewFrame;
    /**
     * Set to this activity in initParams, which must run before initEvents builds the adapter and
     * the click intents.
     */
    private Context context;
    /**
     * Rows for the list: loadData clears and refills this same list, then notifies the adapter.
     */
    private List<SecondClazzModel> models = new ArrayList<>();
    private SecondClazzAdapter adapter;

    /**
     * Created in initParams; loadData uses it to report network errors.
     */
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_clazz);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        listView = (ListView) findViewById(R.id.list_view);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
    }

    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        // The adapter is given the models list and the context set in initParams.
        adapter = new SecondClazzAdapter(models, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only type-2 rows, the activities added in onResponse, open a detail screen; the
                // type-1 header at position 0 ignores taps.
                if (models.get(position).getType() == 2) {
                    Intent intent = new Intent(context, CommunityActivityCommentDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The row's converted CommunityActivity is passed as a Serializable under this
                    // key.
                    bundle.putSerializable("CommunityActivityCommentDetailActivity_KEY",
                            models.get(position).getActivities());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // The delay means the refresh handler registered just below is already in place when
        // autoRefresh fires and reaches loadData.
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);
        // Both the automatic refresh and every pull-down gesture go through this handler to
        // loadData.
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });
    }


    private void loadData() {
        User loginedUser = LoginCheck.getLoginedUser();
        String s = "" + new Date().getTime();
        // The encrypted access token with every '%' replaced by '-', as in the other signed
        // requests.
        String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // MD5 of the timestamp s, the raw access token and a constant suffix; s is also sent as
        // the timestamp parameter.
        String sign = Md5Code.createMd5Code(s + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String params = "{\"userId\":{\"id\":\"" + loginedUser.getServiceId() + "\"}}";
        Logger.i("签到" + params);
        String enc = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        OkHttpUtils
                .get().url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyActivity/checkIn/my")
                .addParams("sign", sign)
                .addParams("accessToken", token)
                .addParams("timestamp", s)
                .addParams("params", enc)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        Gson gson = new Gson();
                        String json = response.body().string().trim();
                        // An empty body returns null, which onResponse handles with its early
                        // return.
                        if (!StringUtils.isNullOrEmpty(json)) {
                            Logger.i(json);
                            SecondClazzServer secondClazzServer = gson.fromJson(json, SecondClazzServer.class);
                            if (secondClazzServer != null) {
                                return secondClazzServer;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                        // Ends the refresh spinner and marks loading as complete, then shows the
                        // error prompt.
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);
                        promptDialog.showError("网络错误");
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        // Clearing first means that an empty response leaves an empty list instead
                        // of stale rows.
                        models.clear();
                        SecondClazzServer secondClazzServer = (SecondClazzServer) o;
                        // 响应体为空时没有数据可显示
                        if (secondClazzServer == null) {
                            adapter.notifyDataSetChanged();
                            refreshViewFrame.refreshComplete();
                            return;
                        }
                        // The header row is type 1 with total and score turned into strings; for
                        // example, total 5 and score 20 become "5" and "20".
                        SecondClazzModel headerModel = new SecondClazzModel(1, secondClazzServer.getTotal() + "", secondClazzServer.getScore() + "");
                        models.add(headerModel);
                        // When the data list is empty, only the header row is shown.
                        if (secondClazzServer.getData().size() > 0) {
                            for (SocietyActivity activity : secondClazzServer.getData()) {
                                // Each SocietyActivity is converted to the CommunityActivity that
                                // the row, and later the detail screen, receives.
                                CommunityActivity mactivity = ConverntUtils.converntCommunityActivity(activity);
                                SecondClazzModel model = new SecondClazzModel(2, mactivity);
                                models.add(model);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Stops the refresh spinner once the rows are in place.
                        refreshViewFrame.refreshComplete();
                    }
                });
    }
}
