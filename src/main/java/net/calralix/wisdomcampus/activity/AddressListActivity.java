/*
 * Shows the logged-in user's delivery addresses in a list. The user can make one the default,
 * edit, delete or add an address, or pick one when the screen is opened from a market order.
 * onCreate registers with EventBus, builds the views, reads the caller's intent extra and wires
 * the handlers, and the last of these steps starts loadData. Every server call is a GET carrying a
 * timestamp, an encrypted access token and an MD5 sign. Results update the shared datas list that
 * the adapter renders, and AddressEvent posts insert or replace entries until onDestroy
 * unregisters.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.AddressListAdapter;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.Address;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.AddressEvent;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressListActivity extends BaseActivity {
    /**
     * Values for the FROM_STR extra; only FROM_MARKET_ORDER makes a row tap return the chosen
     * address.
     */
    public static final int FROM_MARKET_ORDER = 0;
    public static final int FROM_SETTING = 1;
    /**
     * Intent extra key saying where the screen was opened from; it is read once in initParams.
     */
    public static final String FROM_STR = "AddressListActivity.FROM_STR";
    private CustomTitlebar customTitleBar;
    private ListView listView;
    private TextView tvAddAddress;
    AddressListAdapter adapter;
    /**
     * Backing list shared with the adapter; each change below is followed by notifyDataSetChanged
     * so the ListView redraws.
     */
    List<Address> datas =new ArrayList<>();
    Context context;
    PromptDialog promptDialog;
    /**
     * Caller context taken from FROM_STR. It defaults to FROM_SETTING when the extra is absent,
     * and in that case row taps do nothing.
     */
    private int fromStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first so that AddressEvent posts reach onAddressEvent for the whole
        // life of the screen; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_address_list);
        // The order matters, because initEvents uses the views and the dialog and context set up
        // by the two earlier calls.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        this.customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        this.listView = (ListView) findViewById(R.id.list_view);
        this.tvAddAddress = (TextView) findViewById(R.id.tv_add_address);
    }

    private void initParams() {
        this.context=this;
        promptDialog=new PromptDialog(this);
        fromStatus=getIntent().getIntExtra(AddressListActivity.FROM_STR, FROM_SETTING);

    }

    private void initEvents() {
        // This loading dialog stays up until loadData's response dismisses it or its error handler
        // replaces it with a failure message.
        promptDialog.showLoading("加载中...");
        // Only the title bar's left icon is handled, and it closes the screen.
        customTitleBar.setAction(v->{if(v.getId()==R.id.iv_left){finish();}});
        adapter=new AddressListAdapter(datas,context);
        listView.setAdapter(adapter);
        adapter.setClickLinstener(new AddressListAdapter.OnViewClickLinstener() {
            @Override
            public void OnDefaultViewClick(View v, int position) {
             // Tapping the address that is already the default sends no request.
             if(datas.get(position).getDefaultStatus()==1){
                 //选中的按钮正式默认的 不处理
                 return;
             }

                promptDialog.showLoading("正在设置...");

                // Millisecond timestamp as a decimal string; the same string also goes into the
                // sign, so each request's sign depends on its time.
                String timestamp=System.currentTimeMillis()+"";
                // The encrypted token has every % replaced by - before it is sent as a query
                // parameter.
                String accessToken= PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // The sign is the MD5 of the timestamp, the raw unencrypted token and a fixed
                // suffix, concatenated in that order.
                String sign= Md5Code.createMd5Code(timestamp+SessionManager.getInstance().getAccessToken()+ "SIGN_SECRET_PLACEHOLDER");
                // The payload is a JSON object holding only the address id, for example {"id":5},
                // and it is encrypted and %-replaced the same way as the token.
                String params="{\"id\":"+ datas.get(position).getId()+"}";
                Logger.i("设置默认收货地址url：http://203.0.113.10/zhxyomsserver/zhxyoms/address/my/setDefault"+"===>params:"+params);
                String params1= PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                OkHttpUtils
                        .get()
                        .url("http://203.0.113.10/zhxyomsserver/zhxyoms/address/my/setDefault")
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("params", params1)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response ,int id) throws Exception {
                                // A missing body yields null, which onResponse treats as a
                                // failure.
                                String str = response.body()!= null?response.body().string().trim():null;
                                Logger.i("设置默认收货地址返回值" + str);
                                if(str!=null){
                                    ReturnMsg returnMsg=new Gson().fromJson(str,ReturnMsg.class);
                                    return returnMsg;
                                }
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                promptDialog.showError("服务器开小差了，请稍后重试！");
                                e.printStackTrace();
                            }
                            @Override
                            public void onResponse(Object response, int id) {
                                ReturnMsg returnMsg= (ReturnMsg) response;
                                // On success the local list is brought in line: every row with
                                // status 1 is reset to 0 and the tapped row is set to 1, so only
                                // that row then shows as default.
                                if(returnMsg!=null&&returnMsg.success){
                                    promptDialog.showSuccess("设置成功");

                                    for (int i=0;i<datas.size();i++ ) {
                                        Address ad=datas.get(i);
                                        if (ad.getDefaultStatus()==1){
                                            ad.setDefaultStatus(0);
                                        }
                                    }
                                    datas.get(position).setDefaultStatus(1);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    promptDialog.showError("服务器开小差了，请稍后重试！");
                                }
                            }
                        });
            }

            @Override
            public void OnEditViewClick(View v, int position) {
                // The form opens in update mode (status 1) with the chosen Address passed as a
                // Serializable extra. An AddressEvent with status 2 replaces that row by id in
                // onAddressEvent.
                Intent intent =new Intent(context,AddressAddActivity.class);
                intent.putExtra("AddressAddActivity.MODEL_ADDRESS", (Serializable) datas.get(position));
                intent.putExtra("AddressAddActivity.ADD_OR_UPDATE_STATUS",1);
                context.startActivity(intent);
            }

            @Override
            public void OnDeleteViewClick(View v, int position) {

                Address chooseAd=datas.get(position);
                // The default address is refused before the confirmation dialog is ever shown.
                if(chooseAd!=null&&chooseAd.getDefaultStatus()==1){
                    promptDialog.showInfo("默认地址不能删除");
                    return;
                }

                // The delete request is sent only when the red positive button is pressed. Back
                // presses and outside touches cannot dismiss the dialog, so the user must choose
                // delete or cancel.
                new CircleDialog.Builder(AddressListActivity.this)
                        .setWidth(0.7f)
                        .setTitle("提示").setText("确定删除吗？")
                        .setPositive("删除", v1 -> {

                            promptDialog.showLoading("正在删除...");
                            String timestamp=System.currentTimeMillis()+"";
                            String accessToken= PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                            String sign= Md5Code.createMd5Code(timestamp+SessionManager.getInstance().getAccessToken()+ "SIGN_SECRET_PLACEHOLDER");
                            String params="{\"id\":"+ datas.get(position).getId()+"}";
                            Logger.i("删除收货地址url：http://203.0.113.10/zhxyomsserver/zhxyoms/address/my/delete"+"===>params:"+params);
                            String params1= PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                            OkHttpUtils
                                    .get()
                                    .url("http://203.0.113.10/zhxyomsserver/zhxyoms/address/my/delete")
                                    .addParams("sign", sign)
                                    .addParams("accessToken", accessToken)
                                    .addParams("timestamp", timestamp)
                                    .addParams("params", params1)
                                    .build()
                                    .execute(new Callback() {
                                        @Override
                                        public Object parseNetworkResponse(Response response ,int id) throws Exception {
                                            String str = response.body()!= null?response.body().string().trim():null;
                                            Logger.i("删除收货地址返回值" + str);
                                            if(str!=null){
                                                ReturnMsg returnMsg=new Gson().fromJson(str,ReturnMsg.class);
                                                return returnMsg;
                                            }
                                            return null;
                                        }

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            promptDialog.showError("服务器开小差了，请稍后重试！");
                                            e.printStackTrace();
                                        }
                                        @Override
                                        public void onResponse(Object response, int id) {
                                            ReturnMsg returnMsg= (ReturnMsg) response;
                                            if(returnMsg!=null&&returnMsg.success){
                                                promptDialog.showSuccess("删除成功");
                                                // The row at the tapped position is removed locally
                                                // only after the server reports success.
                                                datas.remove(position);
                                                adapter.notifyDataSetChanged();
                                            }else{
                                                promptDialog.showError("服务器开小差了，请稍后重试！");
                                            }
                                        }
                                    });
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = Color.RED;
                            }
                        })
                        .setNegative("取消", null)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show();

            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Only in order-picking mode does a row tap post the address with event status 3 and
            // close the screen; when opened from settings, a tap does nothing.
            if(fromStatus==FROM_MARKET_ORDER){
                EventBus.getDefault().post(new AddressEvent(3,  datas.get(position)));
                finish();
            }
        });

        // Adding is blocked once the list holds 10 entries. With 9 entries the add screen still
        // opens.
        tvAddAddress.setOnClickListener(v -> {if(datas.size()>=10){promptDialog.showInfo("最多保存10个收货地址");return;}startActivity(new Intent(context, AddressAddActivity.class));});
        loadData();
    }
    /**
     * Fetches the user's addresses, filtered by the user's service id and ordered newest first by
     * addTime, and appends them to datas. The filter and the ordering are embedded as JSON in the
     * URL path, and the id is empty when no user is logged in.
     */
    private void loadData(){
        User user = LoginCheck.getLoginedUser();
        String servicesId = user != null ? user.getServiceId() : "";

        String request = "http://203.0.113.10/zhxyomsserver/core/Address/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}";
        // PARAM1 in the template is swapped for the service id, so an id of 42 gives
        // {"and_=_userId":"42"}.
        request = request.replace("PARAM1", servicesId);
        String timestamp = System.currentTimeMillis() + "";
        String  accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SECRET_PLACEHOLDER");

        Logger.i("查询我的收货地址timestamp："+timestamp);
        Logger.i("查询我的收货地址url："+request);

        OkHttpUtils
                .get()
                .url(request)
                .addParams("sign", sign)
                .addParams("accessToken",accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response ,int id) {
                        try {
                            String jsonStr = response.body()!= null?response.body().string().trim():null;
                            Logger.i("查询我的收货地址返回值："+jsonStr);
                            // An empty JSON array is turned into a null result here. Both a
                            // missing body and an empty array therefore reach onResponse as null.
                            List<Address> list = new Gson().fromJson(jsonStr, new TypeToken<List<Address>>() {}.getType());
                            if(list!=null&&list.size()>0){
                                return list;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Read failures are rethrown as unchecked exceptions instead of
                            // returning null, so they are not mistaken for an empty result.
                            throw new RuntimeException(e);
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, java.lang.Exception e, int id) {
                        promptDialog.showError("服务器开小差了，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<Address> list= (List<Address>) response;
                        if(list!=null&&list.size()>0){
                            // New rows are appended, not swapped in, on top of whatever event
                            // inserts already reached datas.
                            datas.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        // The loading dialog closes whether or not any address came back.
                        promptDialog.dismissImmediately();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed screen no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void onAddressEvent(AddressEvent addressEvent){
        // Status 1 means a new address, and it goes to the top to match loadData's newest-first
        // order. Status 3, which this screen posts itself from a row tap, matches neither branch.
        if(addressEvent!=null&&addressEvent.getStatus()==1){
            datas.add(0,addressEvent.getAddress());
            adapter.notifyDataSetChanged();
        }
        // Status 2 replaces the entry with the same id in place and keeps its position; if no id
        // matches, the list is left unchanged.
        if(addressEvent!=null&&addressEvent.getStatus()==2){
           int i=0;
            for(;i<datas.size();i++){
                if(datas.get(i).getId()==addressEvent.getAddress().getId()){
                    break;
                }
            }
            // not found
            if(i>=datas.size()){
                // -1 marks the no-match case so the replacement below is skipped.
                i=-1;
            }
            if(i>=0){
                datas.remove(i);
                datas.add(i,addressEvent.getAddress());
                adapter.notifyDataSetChanged();
            }
        }
    }
}
