/*
 * Shows the free classrooms for a date, a building and a period range passed in the launching
 * Intent, grouped by floor in a pinned-section list. onCreate binds the views, reads the logged-in
 * user and the four query extras, then wires the title bar and a pull-to-refresh handler. A
 * delayed autoRefresh starts the first load. Each refresh sends a signed GET through OkHttpUtils
 * and parses the reply with Gson, first into ReturnMsg and then from its data into EmptyRoom
 * entries. Those entries are flattened into the shared models list. The adapter is created on the
 * first non-empty result and updated in place afterwards; both onError and onResponse end the
 * refresh spinner.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.ClazzAdapter;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.SchoolBuildingModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.classroom.EmptyRoom;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @desc 空闲教室界面
 */
public class ClazzActivity extends BaseActivity {
    /**
     * Intent extra keys that initParams reads. Callers put the date, building ID, start period and
     * end period under them as strings.
     */
    public static final String QUREY_DATE = "ClazzActivity.QUREY_DATE";
    public static final String QUREY_BUILDING_ID = "ClazzActivity.QUREY_BUILDING_ID";
    public static final String QUREY_START = "ClazzActivity.QUREY_START";
    public static final String QUREY_END = "ClazzActivity.QUREY_END";
    private Context mContext;
    private CustomTitlebar customTitleBar;
    private PtrClassicFrameLayout refreshViewFrame;
    private PinnedSectionListView pinnedView;
    //查询数值
    private String queryDate;//查询的日期
    private String queryBuildingId;//查询的教学楼ID
    private String queryStart;//查询的开始节次
    private String queryEnd;//查询的结束节次
    private User user;

    private ClazzAdapter mAdapter;
    /**
     * One list instance is reused for every refresh. It is cleared and refilled, then handed to
     * the adapter.
     */
    private List<SchoolBuildingModel> models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clazz);

        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        pinnedView = (PinnedSectionListView) findViewById(R.id.pinned_view);
    }

    /**
     * The user returned by LoginCheck supplies the schoolId for each request, so this screen
     * expects a logged-in user. A missing extra leaves its field null, and string concatenation
     * later writes the text null into the request JSON.
     */
    private void initParams() {
        mContext = this;
        user = LoginCheck.getLoginedUser();
        Intent intent = getIntent();
        queryDate = intent.getStringExtra(QUREY_DATE);
        queryBuildingId = intent.getStringExtra(QUREY_BUILDING_ID);
        queryStart = intent.getStringExtra(QUREY_START);
        queryEnd = intent.getStringExtra(QUREY_END);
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
        //进入自动刷新
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);
        //设置下拉刷新处理
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Milliseconds since the epoch as a decimal string. The same string is both part
                // of the signed text and the timestamp query parameter, so the two match.
                String timestamp = "" + new Date().getTime();
                //授权码
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // The signature is the MD5 of timestamp, then the raw (unencrypted) access token,
                // then a fixed suffix, joined in that order.
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "<sign-secret>");
                //params参数
                String param = "{\"schoolId\":" + user.getSchoolId() + ",\"date\":\"" + queryDate + "\",\"start\":\"" + queryStart +
                        "\",\"end\":\"" + queryEnd + "\",\"buildId\":\"" + queryBuildingId + "\"}";
                Logger.i("未加密参数：" + param);
                String params = PasswordEncryptor.encrypt(param).replaceAll("%", "-");
                String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/lessonTable/classroom/get/empty";
                Logger.i("请求路径：" + url + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);
                // Sends a GET request with four query parameters: sign, accessToken, timestamp and
                // the encrypted params.
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("params", params)
                        .build()
                        .execute(new Callback<ReturnMsg>() {
                            @Override
                            public ReturnMsg parseNetworkResponse(Response response, int id) throws Exception {
                                // The body is read and trimmed. An empty body returns null, which
                                // onResponse treats like a failed reply. A parse error is logged
                                // and rethrown rather than turned into null.
                                try {
                                    String res = response.body().string().trim();
                                    Logger.i("返回值：" + res);
                                    if (!StringUtils.isNullOrEmpty(res)) {
                                        Gson gson = new Gson();
                                        return gson.fromJson(res, ReturnMsg.class);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw e;
                                }
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                refreshViewFrame.refreshComplete();
                                Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(ReturnMsg response, int id) {
                                // data is itself a JSON string and is parsed a second time into
                                // the list of floors.
                                if (response != null && response.success) {
                                    Logger.i(response.data);
                                    Gson gson = new Gson();
                                    List<EmptyRoom> emptyRooms = gson.fromJson(response.data, new TypeToken<List<EmptyRoom>>() {
                                    }.getType());
                                    if (emptyRooms != null && emptyRooms.size() > 0) {
                                        //数据处理
                                        models.clear();
                                        for (int i = 0; i < emptyRooms.size(); i++) {
                                            EmptyRoom emptyRoom = emptyRooms.get(i);
                                            // Floors with no classrooms are skipped. Each kept
                                            // floor adds two entries: a type 1 header titled with
                                            // the floor number, such as layer 3 giving "3 楼", and
                                            // a type 2 entry holding that floor's rooms. Three
                                            // floors with one empty give four models.
                                            if (emptyRoom != null && emptyRoom.getCr().size() > 0) {
                                                SchoolBuildingModel t = new SchoolBuildingModel();
                                                t.setType(1);
                                                t.setTitle(emptyRoom.getLayer() + " 楼");
                                                models.add(t);
                                                SchoolBuildingModel c2 = new SchoolBuildingModel();
                                                c2.setType(2);
                                                c2.setClassroom(emptyRoom.getCr());
                                                models.add(c2);
                                            }
                                        }
                                        // The adapter is built once. Later refreshes pass the same
                                        // models list to onDataChanged.
                                        if (mAdapter == null) {
                                            mAdapter = new ClazzAdapter(models, mContext);
                                            pinnedView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.onDataChanged(models);
                                        }
                                    } else {
                                        // An empty result still clears the list and notifies an
                                        // existing adapter, so rooms from an earlier query do not
                                        // stay on screen.
                                        models.clear();
                                        if (mAdapter != null) {
                                            mAdapter.onDataChanged(models);
                                        }
                                        Toast.makeText(mContext, "没有查询到空闲教室哟~~", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A null or unsuccessful reply only shows the message, and
                                    // whatever list was shown before is left in place.
                                    Toast.makeText(mContext, "没有查询到空闲教室哟~~", Toast.LENGTH_SHORT).show();
                                }
                                refreshViewFrame.refreshComplete();
                            }
                        });
            }
        });
        // Only pull-down refresh is active on this screen.
        refreshViewFrame.setLoadMoreEnable(false);
    }
}
