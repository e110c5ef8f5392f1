/*
 * Lets the user pick wallet, WeChat or Alipay and moves the payment flow on. Amount, order key,
 * scene and wallet travel in the fragment arguments so they survive recreation, while the host
 * activity is handed in separately through setActivity. The chosen method lives in type, which
 * select updates together with the three check icons and the button text. Pressing pay either
 * checks the wallet balance and opens the password step, or goes straight to the result step with
 * the chosen type.
 */
package net.calralix.wisdomcampus.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.wallet.Wallet;

/**
 * 支付方式选择页面：钱包支付进入密码输入，微信、支付宝直接进入支付结果页面
 */
public class PaySelectorFragment extends Fragment {

    private static final String ARG_AMOUNT = "ARG_AMOUNT";
    private static final String ARG_ORDER_KEY = "ARG_ORDER_KEY";
    private static final String ARG_PAY_SCENES = "ARG_PAY_SCENES";
    private static final String ARG_WALLET = "ARG_WALLET";

    // 245: 微信, 244: 支付宝, 246: web钱包账号
    private static final int PAY_ALIPAY = 244;
    private static final int PAY_WX = 245;
    private static final int PAY_WALLET = 246;

    private String amount;
    private String orderKey;
    private int payScenes;
    private Wallet wallet;
    /**
     * Wallet is the initial choice for a freshly created fragment.
     */
    private int type = PAY_WALLET;
    /**
     * Not kept in arguments, so it must be set after newInstance and again after recreation, as
     * PayComponentActivity does; the pay button uses it for toasts and fragment swaps.
     */
    private PayComponentActivity currentActivity;

    private RelativeLayout payViewWallet;
    private RelativeLayout payViewWx;
    private RelativeLayout payViewAlipay;
    private ImageView selectImageWallet;
    private ImageView selectImageWx;
    private ImageView selectImageAlipay;
    private TextView walletDesc;
    private Button btnPay;

    public PaySelectorFragment() {
        // Required empty public constructor
    }

    /**
     * Stores every value as an argument, the wallet as Serializable; wallet may be null.
     */
    public static PaySelectorFragment newInstance(String amount, String orderKey, int payScenes, Wallet wallet) {
        PaySelectorFragment fragment = new PaySelectorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AMOUNT, amount);
        args.putString(ARG_ORDER_KEY, orderKey);
        args.putInt(ARG_PAY_SCENES, payScenes);
        args.putSerializable(ARG_WALLET, wallet);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivity(PayComponentActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist whenever the fragment came from newInstance; without them, the fields
        // keep their defaults.
        if (getArguments() != null) {
            amount = getArguments().getString(ARG_AMOUNT);
            orderKey = getArguments().getString(ARG_ORDER_KEY);
            payScenes = getArguments().getInt(ARG_PAY_SCENES);
            wallet = (Wallet) getArguments().getSerializable(ARG_WALLET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_selector, container, false);
        // Views must be bound before initEvents, because select touches the icons and the button.
        initViews(view);
        initEvents();
        return view;
    }

    private void initViews(View view) {
        payViewWallet = (RelativeLayout) view.findViewById(R.id.pay_view_wallet);
        walletDesc = (TextView) view.findViewById(R.id.wallet_desc);
        selectImageWallet = (ImageView) view.findViewById(R.id.select_image_wallet);
        payViewWx = (RelativeLayout) view.findViewById(R.id.pay_view_wx);
        selectImageWx = (ImageView) view.findViewById(R.id.select_image_wx);
        payViewAlipay = (RelativeLayout) view.findViewById(R.id.pay_view_alipay);
        selectImageAlipay = (ImageView) view.findViewById(R.id.select_image_alipay);
        btnPay = (Button) view.findViewById(R.id.btn_pay);
    }

    private void initEvents() {
        // The balance text is set only when a wallet with a known amount was passed; otherwise the
        // layout's own text stays.
        if (wallet != null && wallet.getAmount() != null) {
            walletDesc.setText("钱包余额：￥" + wallet.getAmount());
        }
        // Applies the current type so the icons and button text match before any click.
        select(type);
        payViewWallet.setOnClickListener(v -> select(PAY_WALLET));
        payViewWx.setOnClickListener(v -> select(PAY_WX));
        payViewAlipay.setOnClickListener(v -> select(PAY_ALIPAY));
        btnPay.setOnClickListener(v -> {
            if (type == PAY_WALLET) {
                // 钱包支付：余额足够时输入支付密码
                double balance = wallet == null || wallet.getAmount() == null ? 0 : wallet.getAmount().doubleValue();
                // A missing wallet or amount counts as a zero balance, so any positive amount is
                // refused. Comparison is done in double: an amount of 12.50 against a balance of
                // 10 shows the insufficient-balance toast, while against 20 it opens the password
                // step.
                if (Double.valueOf(amount) > balance) {
                    Toast.makeText(currentActivity, "余额不足", Toast.LENGTH_SHORT).show();
                    return;
                }
                PayPasswordFragment passwordFragment = PayPasswordFragment.newInstance(amount, orderKey, payScenes, type, wallet);
                passwordFragment.setActivity(currentActivity);
                currentActivity.replaceFragment(passwordFragment);
            } else {
                // WeChat and Alipay skip the password step; the result page receives the type code
                // and no wallet.
                PayResultFragment payResultFragment = PayResultFragment.newInstance(amount, orderKey, payScenes, type);
                payResultFragment.setActivity(currentActivity);
                currentActivity.replaceFragment(payResultFragment);
            }
        });
    }

    private void select(int payType) {
        type = payType;
        // Only the icon matching payType shows as selected.
        selectImageWallet.setImageResource(payType == PAY_WALLET ? R.mipmap.pay_select : R.mipmap.pay_unselect);
        selectImageWx.setImageResource(payType == PAY_WX ? R.mipmap.pay_select : R.mipmap.pay_unselect);
        selectImageAlipay.setImageResource(payType == PAY_ALIPAY ? R.mipmap.pay_select : R.mipmap.pay_unselect);
        // Any type other than wallet or WeChat, including Alipay, gets the Alipay button label.
        if (payType == PAY_WALLET) {
            btnPay.setText("确认使用钱包支付￥" + amount + "元");
        } else if (payType == PAY_WX) {
            btnPay.setText("确认使用微信支付￥" + amount + "元");
        } else {
            btnPay.setText("确认使用支付宝支付￥" + amount + "元");
        }
    }
}
