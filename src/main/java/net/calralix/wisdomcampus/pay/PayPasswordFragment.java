/*
 * Collects a six-digit wallet payment password from a custom on-screen keyboard, shows it in a
 * grid view and checks it against the wallet's stored MD5 value. Keyboard callbacks add or remove
 * characters in the `password` field and push it into pswView. The grid's change listener compares
 * the value once it reaches six characters and, on a match, swaps in a PayResultFragment through
 * the activity given to setActivity. A wrong entry sets resetPwd so that a later key press clears
 * it. setActivity must be called before any view event, and the host must implement
 * OnFragmentInteractionListener or onAttach throws.
 */
package net.calralix.wisdomcampus.pay;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jungly.gridpasswordview.GridPasswordView;
import com.orhanobut.logger.Logger;
import com.renvevia.android.RenveViaView;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

/**
 * web钱包付款密码输入页面
 */
public class PayPasswordFragment extends Fragment implements RenveViaView.IOnKeyboardListener{

    /**
     * Holds the typed digits; pswView only mirrors this value and never feeds it.
     */
    String password = "";
    private PayComponentActivity currentActivity;
    private static final String ARG_AMOUNT = "ARG_AMOUNT";
    private static final String ARG_ORDER_KEY = "ARG_ORDER_KEY";
    private static final String ARG_PAY_SCENES = "ARG_PAY_SCENES";
    private static final String ARG_PAY_TYPE = "ARG_PAY_TYPE";
    private static final String ARG_WALLET = "ARG_WALLET";


    private String amount;
    private String orderKey;
    private int payScenes;
    private int payType;
    private Wallet wallet;
    //资金支付密码输入的编辑栏
    GridPasswordView pswView;
    //资金支付键盘
    RenveViaView keyboard;
    //返回支付方式选择
    TextView pre;
    /**
     * Set after a wrong six-character entry and read by onInsertKeyEvent, which then wipes the
     * entry instead of keeping the wrong digits.
     */
    private boolean resetPwd = false;
    public PayPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Values travel in the arguments bundle so they are restored when the system recreates the
     * fragment; the wallet is stored as Serializable.
     */
    public static PayPasswordFragment newInstance(String amount,
                                                  String orderKey,
                                                  int payScenes,
                                                  int payType,
                                                  Wallet wallet) {
        PayPasswordFragment fragment = new PayPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AMOUNT, amount);
        args.putString(ARG_ORDER_KEY, orderKey);
        args.putInt(ARG_PAY_SCENES, payScenes);
        args.putInt(ARG_PAY_TYPE, payType);
        args.putSerializable(ARG_WALLET, wallet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without newInstance the fields stay null or 0, and the wallet check would then fail on a
        // null wallet.
        if (getArguments() != null) {

            amount = getArguments().getString(ARG_AMOUNT);
            orderKey = getArguments().getString(ARG_ORDER_KEY);
            payScenes = getArguments().getInt(ARG_PAY_SCENES);
            payType = getArguments().getInt(ARG_PAY_TYPE);
            wallet = (Wallet) getArguments().getSerializable(ARG_WALLET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pay_password, container, false);
        initViews(view);
        initEvents();
        return view;
    }

    private void initEvents() {

        // Clears the typed password before leaving, then rebuilds the selector from the same
        // amount, order key, scenes and wallet; the chosen payType is not passed back.
        pre.setOnClickListener(v -> {
            password = "";
            pswView.setPassword(password);
            pswView.clearPassword();
            PaySelectorFragment selectorFragment = PaySelectorFragment.newInstance(amount, orderKey, payScenes, wallet);
            selectorFragment.setActivity(currentActivity);
            currentActivity.replaceFragment(selectorFragment);

        });
        keyboard.setIOnKeyboardListener(this);
        //隐藏系统输入键盘是否显示在输入框下面
        pswView.setNeedSoftIm(false);
        //密码输入变化的监听
        pswView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            //如果编辑框的内容进行变化，就实时回调这个方法
            @Override
            public void onTextChanged(String psw) {
                // Reads the `password` field, not the psw argument, so the check follows what the
                // keyboard callbacks stored.
                Logger.i("get pwd length:" + password.length());
                // Only exactly six characters trigger the check. For example, "123456" is hashed
                // and compared with wallet.getPassword(); any shorter length clears resetPwd.
                if(password.length() == 6){
                    if(Md5Code.createMd5Code(password).equals(wallet.getPassword())){
                        PayResultFragment payResultFragment = PayResultFragment.newInstance(amount, orderKey, payScenes, payType);
                        payResultFragment.setActivity(currentActivity);
                        currentActivity.replaceFragment(payResultFragment);
                    }else{
                        Toast.makeText(currentActivity,"密码错误",Toast.LENGTH_SHORT).show();
                        resetPwd = true;
                    }
                }else {
                    resetPwd = false;
                }

            }

            //输入完成后回调的方法
            @Override
            public void onInputFinish(String psw) {
                Logger.i("输入完成");
            }
        });

    }

    private void initViews(View view) {
        pre = (TextView) view.findViewById(R.id.pre);
        pswView = (GridPasswordView) view.findViewById(R.id.pswView);
        keyboard = (RenveViaView) view.findViewById(R.id.keyboard);
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onInsertKeyEvent(String key) {
        // A full six-character entry takes no more digits. If resetPwd is already set when the
        // second check runs, the entry is cleared: after a wrong "123456", the next key is not
        // appended and the field empties.
        if(password.length() < 6){
            password += key;
            pswView.setPassword(password);
        }
        if(resetPwd){
            password = "";
            pswView.clearPassword();
        }
    }

    @Override
    public void onDeleteKeyEvent() {
        // One character becomes empty, more drops the last one ("123" becomes "12"), and an empty
        // entry stays empty.
        if (password.length() == 1){
            password = "";
        }
        if (password.length()>1){
            password = password.substring(0,password.length()-1);
        }
        pswView.setPassword(password);
        Logger.i("delete password, length:"+password.length());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onPause() {
        super.onPause();
        // Wipes the entry on pause so a partly typed password is not shown when the page returns.
        password="";
        pswView.setPassword(password);
    }

    public void setActivity(PayComponentActivity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
