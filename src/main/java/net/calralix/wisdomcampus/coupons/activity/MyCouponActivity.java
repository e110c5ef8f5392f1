/*
 * Lists the logged-in user's coupons page by page, and opens the owning shop when a row's
 * tv_receive child is tapped. initParams must run first, because createParams reads the user's
 * serviceId and the adapter needs the layout manager. The first page is requested directly at the
 * end of initEvents and each later page through the adapter's load-more listener, both through
 * loadUserCoupons. That method posts an encrypted JSON body and appends the coupon ids found in
 * the reply. pageNo counts up from 1 and nothing resets it, so within this screen the list only
 * grows.
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.coupons.adapter.CouponAdapter;
import net.calralix.wisdomcampus.coupons.model.Coupon;
import net.calralix.wisdomcampus.coupons.model.CouponUser;
import net.calralix.wisdomcampus.coupons.model.TempCouponUsableModel;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.supermarket.view.CustomLoadMoreView;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity {
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private LinearLayoutManager linearLayoutManager;
    private Context context;
    private CouponAdapter adapter;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        user = LoginCheck.getLoginedUser();
        linearLayoutManager = new LinearLayoutManager(context);
    }

    private void initEvents() {
        customTitleBar.setAction(v -> {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
            }
        });

        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CouponAdapter(new ArrayList<>(), context, 5);
        adapter.bindToRecyclerView(recyclerView);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.tv_receive://到优惠券所属商家
                    Intent intent = new Intent(context, SupermarketActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the tapped coupon's getShopId() value to SupermarketActivity under
                    // that screen's key; the value has to be Serializable for putSerializable.
                    bundle.putSerializable("SupermarketActivity.SHOP_MODEL", ((Coupon) adapter.getData().get(position)).getShopId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
            }
        });

        adapter.setEmptyView(R.layout.good_empty_view);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(() -> {
            loadUserCoupons();
        }, recyclerView);
        loadUserCoupons();
    }

    /**
     * Next page to request, starting at 1; each call sends the current value and then increments
     * it, so successive calls ask for pages 1, 2, 3 and so on.
     */
    int pageNo = 1;
    private void loadUserCoupons() {
        final String timeStamp = "" + System.currentTimeMillis();
        String accessToken = SessionManager.getInstance().getAccessToken();
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/coupon/list/user/all";//查询用户的优惠券
        // The sign is taken over the raw token before the token is encrypted below; swapping these
        // steps would sign the encrypted token instead.
        String sign = Md5Code.createMd5Code(timeStamp + accessToken + "YOUR_SIGN_SALT");

        accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        // Sign, timestamp and encrypted token travel in the URL, while the paging request goes in
        // the POST body.
        url += "?sign=" + sign + "&timestamp=" + timeStamp + "&accessToken=" + accessToken;

        // Post-increment sends the current page and moves pageNo on at once, whether or not this
        // request succeeds.
        String body = createParams(pageNo++);
        Logger.i("查询我的优惠券列表body:" + body);
        // The whole JSON body gets the same treatment as the token: encrypted, with each '%'
        // turned into '-'.
        body = PasswordEncryptor.encrypt(body).replaceAll("%", "-");
        Logger.i("查询我的优惠券body:" + body);
        // Logs the URL with the encrypted token masked out.
        Logger.i("查询我的优惠券:" + url.replace(accessToken, "***"));
        OkHttpUtils.postString().url(url).content(body).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String result = null;
                // A missing body leaves result null, which Gson turns into a null model;
                // onResponse treats that like no data.
                if (response.body() != null) {
                    result = response.body().string();
                    Logger.i(result);
                }
                Gson gson = new Gson();
                return gson.fromJson(result, new TypeToken<ReturnModel<List<CouponUser>>>() {
                }.getType());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                // On a network failure the footer is set to the end state, so scrolling no longer
                // triggers further loads.
                adapter.loadMoreEnd();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnModel<List<CouponUser>> listReturnModel = (ReturnModel<List<CouponUser>>) response;
                if (listReturnModel != null) {
                    if (listReturnModel.success) {
                        if (listReturnModel.getData() != null && listReturnModel.getData().size() > 0) {
                            // Each CouponUser is reduced to its getCouponId() value, and those
                            // values become the adapter's rows; the raw List lets them be added
                            // without a generic type check.
                            List couponIds = new ArrayList<>();
                            for (CouponUser couponUser : listReturnModel.getData()
                                 ) {
                                couponIds.add(couponUser.getCouponId());
                            }
                            adapter.addData(couponIds);
                            adapter.loadMoreComplete();
                        } else {
                            // Empty data, a false success flag and a null reply all end paging the
                            // same way, through loadMoreEnd.
                            adapter.loadMoreEnd();
                        }
                    } else {
                        adapter.loadMoreEnd();
                    }
                } else {
                    adapter.loadMoreEnd();
                }
            }
        });
    }

    /**
     * Builds the JSON request body from the given page number, a fixed page size of 20 and the
     * logged-in user's serviceId, so user must be non-null by the time this runs.
     */
    private String createParams (int pageNo){
        Gson gson = new Gson();
        TempCouponUsableModel model = new TempCouponUsableModel();
        model.setPageNo(pageNo);
        model.setPageSize(20);
        model.setUserNo(user.getServiceId());
        return gson.toJson(model);
    }
}
