/*
 * Hosts the payment flow in one container and swaps steps through replaceFragment. onCreate checks
 * the Intent extras. It then either reattaches a restored fragment or starts with a selector built
 * from the amount, order key, scene and wallet. Each fragment is given this activity through
 * setActivity so it can call replaceFragment for the next step.
 */
package net.calralix.wisdomcampus.pay;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.model.wallet.Wallet;

/**
 * 支付页面：先选择支付方式（PaySelectorFragment），钱包支付输入密码（PayPasswordFragment），
 * 最后在 PayResultFragment 中支付并显示结果
 */
public class PayComponentActivity extends BaseActivity implements PayPasswordFragment.OnFragmentInteractionListener,
        PayResultFragment.OnFragmentInteractionListener {

    public static final String PAY_AMOUNT = "PayComponentActivity.PAY_AMOUNT";
    public static final String PAY_ORDER_KEY = "PayComponentActivity.PAY_ORDER_KEY";
    public static final String PAY_SCENES = "PayComponentActivity.PAY_SCENES";
    public static final String WALLET = "PayComponentActivity.WALLET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_component);

        String amount = getIntent().getStringExtra(PAY_AMOUNT);
        String orderKey = getIntent().getStringExtra(PAY_ORDER_KEY);
        // A missing scene defaults to 0. The wallet may be null, which the selector treats as a
        // zero balance.
        int payScenes = getIntent().getIntExtra(PAY_SCENES, 0);
        Wallet wallet = (Wallet) getIntent().getSerializableExtra(WALLET);
        // Amount and order key are both required; if either is missing, the page closes before any
        // fragment is added.
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(orderKey)) {
            Toast.makeText(this, "支付错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // After recreation the fragment manager restores the last step, but the activity reference
        // set through setActivity is not in its arguments, so it is set again here.
        if (savedInstanceState != null) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fl_pay_content);
            if (current instanceof PaySelectorFragment) {
                ((PaySelectorFragment) current).setActivity(this);
            } else if (current instanceof PayPasswordFragment) {
                ((PayPasswordFragment) current).setActivity(this);
            } else if (current instanceof PayResultFragment) {
                ((PayResultFragment) current).setActivity(this);
            }
            // Returning keeps the restored step; adding a new selector would replace it and
            // restart the flow.
            if (current != null) {
                return;
            }
        }
        PaySelectorFragment selectorFragment = PaySelectorFragment.newInstance(amount, orderKey, payScenes, wallet);
        selectorFragment.setActivity(this);
        replaceFragment(selectorFragment);
    }

    /**
     * 切换支付流程中的页面
     */
    public void replaceFragment(Fragment fragment) {
        // No back-stack entry is kept, so the fragment manager cannot step Back to the previous
        // fragment. commitAllowingStateLoss lets a step change after state is saved, but that
        // change is lost if the activity is then recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_pay_content, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
