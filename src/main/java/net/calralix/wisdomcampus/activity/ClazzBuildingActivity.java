/*
 * Lists the teaching buildings of the logged-in user's school with pull-to-refresh. onCreate binds
 * the views, takes the host user from UserManager, titles the bar with the school name and
 * installs a refresh handler that a delayed autoRefresh starts. Each refresh calls initBuildings
 * and, when the buildings field holds entries, creates the adapter once or passes the list to the
 * existing one. It then closes the refresh and load-more states. initSchool fetches the school
 * record with a signed GET; on success it stores the record in mSchool and calls initBuildings,
 * while an error or an empty reply closes the screen.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.ClazzBuildingAdapter;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.SchoolBuilding;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @desc 教学楼列表
 */
public class ClazzBuildingActivity extends BaseActivity {
    private Context mContext;
    private CustomTitlebar customTitleBar;
    private PtrClassicFrameLayout refreshViewFrame;
    private ListView listView;

    private User host;
    private School mSchool;
    /**
     * Shared between initBuildings and the refresh handler, which reads it right after calling
     * initBuildings.
     */
    private List<SchoolBuilding> buildings;
    private ClazzBuildingAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clazz_building);

        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        listView = (ListView) findViewById(R.id.list_view);
    }

    private void initParams() {
        mContext = this;
        // host must be non-null. initEvents reads its school name, and initSchool reads its school
        // ID.
        host = UserManager.getInstance().getHost();
    }

    private void initSchool() {
        // The loading dialog can be dismissed by a touch outside it. The request callbacks also
        // dismiss it.
        MaterialDialog loadingDlg = new MaterialDialog(mContext).setContentView(R.layout.loading_layout).setCanceledOnTouchOutside(true);
        loadingDlg.show();

        String timestamp = "" + new Date().getTime();
        //这里不需要授权信息
        String sign = Md5Code.createMd5Code(timestamp + "<sign-secret>");
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/School/list/SelfDefinedSearch/{\"and_=_id\":PARAM1}";
        // The school ID replaces PARAM1 in the search expression embedded in the path, so schoolId
        // 7 gives {"and_=_id":7}.
        url = url.replace("PARAM1", "" + host.getSchoolId());
        Logger.i("获取学校信息url：" + url);
        Logger.i("获取学校信息sign：" + sign);
        Logger.i("获取学校信息timestamp：" + timestamp);
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback<School>() {
                    @Override
                    public School parseNetworkResponse(Response response, int id) throws Exception {
                        String res = response.body().string().trim();
                        Logger.i("返回值:" + res);
                        Gson gson = new Gson();
                        // The reply is a JSON array of schools, and only the first element is
                        // used. An empty or null array returns null, which onResponse handles by
                        // closing the screen.
                        List<School> schools = gson.fromJson(res, new TypeToken<List<School>>() {
                        }.getType());
                        if (schools != null && schools.size() > 0) {
                            return schools.get(0);
                        }
                        return null;
                    }

                    // On a network or parse error, the screen is closed and a message is shown.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingDlg.dismiss();
                        finish();
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(School response, int id) {
                        if (response == null) {
                            Toast.makeText(mContext, "服务器开小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        // The school is stored before initBuildings is called so that any building
                        // load can use it. The dialog is dismissed after that call returns.
                        mSchool = response;
                        initBuildings();
                        loadingDlg.dismiss();
                    }
                });
    }

    private void initBuildings() {

    }

    private void initEvents() {
        // The title comes from the host user's school name, not from a fetched School.
        customTitleBar.setTilte(host.getSchoolName());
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
                initBuildings();
                if (buildings != null && buildings.size() > 0) {
                    if (mAdapter == null) {
                        mAdapter = new ClazzBuildingAdapter(buildings, mContext);
                        listView.setAdapter(mAdapter);
                    } else {
                        mAdapter.onDataChanged(buildings);
                    }
                }
                refreshViewFrame.refreshComplete();
                refreshViewFrame.loadMoreComplete(true);
            }
        });
        // Only pull-down refresh is active on this screen.
        refreshViewFrame.setLoadMoreEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
}
