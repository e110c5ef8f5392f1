/*
 * Lets the user pick a school, either from server search results or from the location row, which
 * starts out holding the logged-in user's school. A choice is posted on the default EventBus as a
 * SchoolEvent, and then the screen closes. On creation a Baidu location client is set up with its
 * listener and location permissions are requested. MPermissions then calls requestLocationSuccess,
 * which starts the client, or requestLocationFailed, which turns the location row into a
 * permission retry. The first location fix only relabels the row and then stops the client.
 */
package net.calralix.wisdomcampus.community.activity;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.SchoolEvent;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 切换学校
 */

public class SchoolSelectActivity extends BaseActivity {
    private CustomTitlebar customTitleBar;
    private ListAdapter adapter;
    private Context context;
    private PromptDialog promptDialog;
    private User user;
    private ImageView ivDw;
    private TextView tvLocation;
    private TextView tvEmpty;
    private ListView listView;
    private EditText etSearch;
    /**
     * Backing list shared by the adapter and the item click handler. Searches refill this same
     * object, so positions stay in step.
     */
    private List<School> schools= new ArrayList<>();

    /**
     * Created in initBDListener before the permission request, because the grant callback starts
     * it.
     */
    public LocationClient mLocationClient = null;
    private LocationClientOption mOption;
    // 地址信息
    private BDLocation mLocation = null;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 1;// 定位权限请求
    private MyBDLocationListener locationListener = new MyBDLocationListener();
    /**
     * School that the location row selects. It stays null when no user is logged in, and then
     * tapping the row does nothing.
     */
    private School school;
    private RelativeLayout viewLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_select);
        // The location client must exist before the permission request below, because a grant
        // calls mLocationClient.start().
        initBDListener();
        initViews();
        // initViews runs before initParams because initParams writes the default school name into
        // tvLocation.
        initParams();
        initEvents();
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    //初始化百度定位
    private void initBDListener() {
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(locationListener);// 注册监听函数
        mLocationClient.setLocOption(getDefaultLocationClientOption());
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        viewLocation = (RelativeLayout) findViewById(R.id.view_location);
        ivDw = (ImageView) findViewById(R.id.iv_dw);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        listView = (ListView) findViewById(R.id.list_view);
        etSearch = (EditText) findViewById(R.id.et_search);
    }

    private void initParams() {
        context=this;
        promptDialog = new PromptDialog(this);
        user = LoginCheck.getLoginedUser();
        if (user!=null){
            school = new School();
            // The user's school id must be a numeric string; otherwise Integer.valueOf throws.
            school.setId(Integer.valueOf(user.getSchoolId()));
            school.setName(user.getSchoolName());
            //设置默认选中项
            tvLocation.setText(school.getName());
        }
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left){
                    finish();
                }
            }
        });

        adapter = new ListAdapter(context,schools);
        listView.setAdapter(adapter);

        //搜索学校
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Only the done or search key starts a query, and a blank trimmed entry is ignored.
            // Returning false leaves the key to the editor's default handling.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断是否是“完成”或“搜索”键
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchContent = etSearch.getText().toString().trim();
                    if (!StringUtils.isNullOrEmpty(searchContent)) {
                        doSearch(searchContent);
                    }
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i matches what the adapter shows, because the adapter renders this same
                // list.
                school = schools.get(i);
                //数据传递返回上一界面
                selectSchool();
            }
        });

        viewLocation.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Posts whatever school holds. The location fix changes only the label, so this is
                // the logged-in user's school.
                if (school==null) return;
                //数据传递返回上一界面
                selectSchool();
            }
        });
    }

    /**
     * 模糊查询
     */
    private void doSearch(String schoolName) {
        promptDialog.showLoading("查询中...");
        // The name goes through StringUtils.escapeJson and then Uri.encode, because it is placed
        // inside a JSON string literal in the URL path. Uri.encode percent-encodes quotes, braces,
        // spaces and non-ASCII characters.
        String escapedName = Uri.encode(StringUtils.escapeJson(schoolName));
        String url= "http://203.0.113.10/wds-zhxy-appServer/core/School/list/SelfDefinedSearch/{\"and_like_name\":\"PARAM1\"}".replace("PARAM1",escapedName);
        String timestamp = new Date().getTime()+"";
        // Uses the same signing as CommunityMyDynamicActivity: the MD5 of the millisecond
        // timestamp plus a fixed suffix, with the timestamp sent alongside.
        String md5Sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT");
        Logger.i("学校模糊查询url："+url+",timestamp"+timestamp+",sign"+md5Sign);
        OkHttpUtils.get().url(url)
                .addParams("sign", md5Sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        try {
                            String result = response.body().string().trim();
                            Gson gson = new Gson();
                            Logger.i("得到学校信息:" + result);
                            // The TypeToken keeps the element type, so Gson builds School objects
                            // rather than maps. An empty body makes Gson return null, which
                            // onResponse treats as no results.
                            return (List) gson.fromJson(result, new TypeToken<ArrayList<School>>(){}.getType());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Read failures are rethrown; Gson's parse errors are unchecked and
                            // pass out the same way.
                            throw e;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        promptDialog.dismiss();
                        Toast.makeText(context,"查询失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<School> schools1 = (List<School>) response;
                        // A non-empty result is copied into the existing list with clear and
                        // addAll, so the adapter and the click handler keep the same reference. An
                        // empty or null result only swaps the list for the empty message and
                        // leaves the old entries in the list.
                        if (schools1!=null&&schools1.size()>0){
                            listView.setVisibility(View.VISIBLE);
                            tvEmpty.setVisibility(View.GONE);
                            schools.clear();
                            schools.addAll(schools1);
                            adapter.onDataChanged(schools);
                        }else {
                            listView.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                        // The loading dialog is dismissed in both branches here and also in
                        // onError.
                        promptDialog.dismiss();
                    }
                });
    }

    /**
     * 百度定位返回结果后,显示当前地址的学校信息
     */
    private void querySchool(BDLocation mLocation) {
        // 暂定为固定的学校
        tvLocation.setText("示例大学");
    }

    /**
     * 默认定位配置
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and cached in mOption, so every call returns the same configured object.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
            mOption.setCoorType("bd09ll");// 设置返回的定位结果坐标系
            // Requests a fix every 3000 ms, but the listener stops the client after its first
            // result, so only one fix is handled per start.
            mOption.setScanSpan(3000);// 设置发起定位请求的间隔(ms)
            mOption.setIsNeedAddress(true); // 设置需要地址信息
            mOption.setIsNeedLocationDescribe(true);// 设置需要地址描述
            mOption.setNeedDeviceDirect(false);// 设置不需要设备方向结果
            mOption.setLocationNotify(false);// 设置GPS有效时不按固定频率输出GPS结果
            mOption.setIgnoreKillProcess(true);// 设置在stop的时候不杀死定位进程
            mOption.setIsNeedLocationDescribe(true);// 设置需要位置语义化结果
            mOption.setIsNeedLocationPoiList(true);// 设置需要POI结果
            mOption.SetIgnoreCacheException(false);// 设置不忽略缓存异常
            mOption.setOpenGps(true);// 设置开启Gps定位
            mOption.setIsNeedAltitude(false);// 设置定位时不需要海拔信息

        }
        return mOption;
    }

    /**
     * 百度SDK监听类
     */
    class MyBDLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
            mLocation = location;
            Logger.i("获取到定位信息："+mLocation.getLatitude()+","+mLocation.getLongitude());
            //获取到定位结果，查询当前定位的学校信息
            querySchool(mLocation);
            // Stopping right after the first fix keeps the repeating scan from relabelling the row
            // again.
            mLocationClient.stop();
        }
    }

    /**
     * 选择该学校,退出本页面
     */
    private void selectSchool() {
        //数据传递返回上一界面
        EventBus.getDefault().post(new SchoolEvent(0,school));
        // The event carries type 0 and the current school; the search keyboard is closed before
        // the activity finishes.
        finishThisPage();
    }

    /**
     * 退出本页面，隐藏键盘
     */
    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(etSearch, context);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The listener is unregistered and the client stopped, so no further fix reaches this
        // activity once it is gone.
        mLocationClient.unRegisterLocationListener(locationListener);
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions dispatches the result by request code to
        // SchoolSelectActivity$$PermissionProxy, which calls requestLocationSuccess or
        // requestLocationFailed.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_LOCATION)
    public void requestLocationSuccess() {
        mLocationClient.start();// 启动定位
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_LOCATION)
    public void requestLocationFailed() {
        Toast.makeText(this, "无法访问定位信息", Toast.LENGTH_SHORT).show();
        // After a denial the row's click listener is replaced, so a tap asks for permission again
        // instead of selecting a school. The replacement stays for the rest of this screen's life.
        tvLocation.setText("定位失败");
        //再次点击可获取定位权限
        viewLocation.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                MPermissions.requestPermissions(SchoolSelectActivity.this, REQUEST_CODE_PERMISSION_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        });
    }

    /**
     * 适配器
     */
    class ListAdapter extends BaseAdapter{

        private Context context;
        private List<School> datas;

        public ListAdapter(Context context, List<School> datas) {
            this.context = context;
            this.datas = datas;
        }

        /**
         * Swaps the adapter's list reference and redraws. doSearch passes the same list the
         * adapter already holds.
         */
        public void onDataChanged(List<School> fdPhones1) {
            this.datas= fdPhones1;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Position doubles as the id, so ids are not stable across searches.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; a recycled row reuses the
            // ViewHolder stored in its tag.
            if(convertView==null){
                // Inflated without a parent, so the row root's layout parameters from XML are not
                // applied.
                convertView= LayoutInflater.from(context).inflate(R.layout.item_school_select,null,false);
                holder=new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }

            School school = datas.get(i);
            holder.name.setText(school.getName());

            return convertView;
        }

        class ViewHolder{

            TextView name;

            public ViewHolder(View convertView) {
                name= (TextView) convertView.findViewById(R.id.tv_name);
            }
        }
    }

}
