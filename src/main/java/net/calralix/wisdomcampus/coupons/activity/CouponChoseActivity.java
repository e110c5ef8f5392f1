/*
 * Shows the user's coupons, passed in through the intent, and lets one be picked for use. The
 * choice is posted on the default EventBus as a CouponEvent, and then the screen closes. onCreate
 * binds the views, then initParams reads the list and builds the layout manager, then initEvents
 * wires the title bar, the adapter and the do-not-use button; initParams must run first because
 * initEvents uses what it sets. Tapping a usable coupon posts that coupon, while the do-not-use
 * text posts a null coupon instead. onStop empties the list and onRestart refills it from a copy,
 * and the adapter is handed the same list instance each time.
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.coupons.adapter.CouponChoseAdapter;
import net.calralix.wisdomcampus.coupons.model.Coupon;
import net.calralix.wisdomcampus.coupons.model.CouponUser;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.event.CouponEvent;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;

public class CouponChoseActivity extends BaseActivity {

    public static final String TAG_USER = "CouponsManagerActivity.TAG_USER";

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_do_not_use)
    TextView tvDoNotUse;

    private Context context;
    private CouponChoseAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Backing list for the adapter. initParams replaces it with the list from the "couponUserList"
     * extra, and the adapter then works on that same instance.
     */
    private List<CouponUser> couponUserList = new ArrayList<>();
    /**
     * Copy taken in onStop so that onRestart can put the entries back.
     */
    private List<CouponUser> stoppedCouponUserList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_chose);
        ButterKnife.bind(this);

        initParams();
        initEvents();
    }

    private void initEvents() {

        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CouponChoseAdapter(couponUserList, context);
        adapter.bindToRecyclerView(recyclerView);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // A tap on the row and a tap on a registered child view both go through postCoupon, so
        // either one selects the coupon.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                postCoupon(position);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                postCoupon(position);
            }
        });
        // Shown whenever the list is empty, including after onStop clears it.
        adapter.setEmptyView(R.layout.good_empty_view);

        tvDoNotUse.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A null coupon marks the choice of no coupon, as distinct from the event
                // postCoupon sends with a real coupon.
                EventBus.getDefault().post(new CouponEvent(1,null));
                finish();
            }
        });
    }

    /**
     * Posts the coupon at the tapped position and closes, unless the entry is unusable. A usable
     * value of 0, no Coupon attached, or a coupon status of 1 each make the tap do nothing and
     * leave the screen open. For example, a row with usable 1 and status 0 is posted, while the
     * same row with status 1 is ignored.
     */
    private void postCoupon(int position) {
        CouponUser couponUser = adapter.getData().get(position);
        Coupon coupon = couponUser.getCouponId();
        if (couponUser.getUsable() == 0
                || coupon == null
                || coupon.getStatus() == 1) {
            return;
        }
        EventBus.getDefault().post(new CouponEvent(1,coupon));
        finish();
    }

    private void initParams() {
        context = this;
        linearLayoutManager = new LinearLayoutManager(context);
        // The extra must hold an ArrayList, since it is cast to one. It replaces the empty list
        // set at the field, so it must be read before initEvents hands the list to the adapter.
        couponUserList = (ArrayList<CouponUser>) getIntent().getSerializableExtra("couponUserList");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The copy comes first because the clear on the next line empties the very list that the
        // field and the adapter share.
        stoppedCouponUserList = new ArrayList<>(couponUserList);
        couponUserList.clear();
        adapter.setNewData(couponUserList);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Puts the entries saved in onStop back into the same list instance before handing it to
        // the adapter again.
        couponUserList.addAll(stoppedCouponUserList);
        adapter.setNewData(couponUserList);
    }
}
