/*
 * Runs the mobile step of a password reset: the user types an 11-digit number, asks for an SMS
 * code, enters the 4-digit code and moves on to the confirm screen. Tapping the code button first
 * looks the number up on the server. Only if that lookup returns a non-empty user list does it
 * start a 60-second countdown and request the SMS. The code in that reply is kept in code, and the
 * number it went to in codeMobile. The next button checks the typed code and number against those
 * two fields before passing the number to ResetPwdConfirmFragment.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ResetPwdActivity;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResetPwdMobileFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private EditText mMobileValue;
    private EditText mVerifyCode;
    private TextView mBtnMobileGetVerifyCode;
    private TextView mBtnMobileNext;
    /**
     * Set only through setActivity, so it must be called before the user interacts. Every toast
     * uses it as the Context, and navigation calls addFragment on it.
     */
    ResetPwdActivity mainActivity;
    /**
     * Filled only by a successful SMS reply and null until then, so the next button rejects every
     * entry before a code has been sent.
     */
    String code;
    /**
     * The trimmed number the current code was sent to. If the user edits the number afterwards,
     * the next-step check fails even when the typed code is right.
     */
    String codeMobile;
    /**
     * The same timer the click listener captures as a local, kept here so onDestroyView can cancel
     * it and stop ticks writing to a destroyed view.
     */
    private CountDownTimer mTimer;

    /**
     * Puts both strings in the arguments bundle, so they survive recreation and are read back in
     * onCreate.
     */
    public static ResetPwdMobileFragment newInstance(String param1, String param2) {
        ResetPwdMobileFragment fragment = new ResetPwdMobileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivity(ResetPwdActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public ResetPwdMobileFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are null when the fragment is built with the bare constructor; both params then
     * stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * initViews must run before initEvents, because the listeners are attached to the views it
     * looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reset_pwd_mobile, container, false);
        initViews(rootView);

        initEvents();
        return rootView;
    }

    private void initEvents() {
        final ResetPwdMobileFragment fragment = this;
        // The timer runs 60000 ms in 1000 ms steps. A tick with 58734 ms left shows 58734 / 1000 =
        // 58 by integer division, so the label counts down in whole seconds.
        final CountDownTimer timer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                mBtnMobileGetVerifyCode.setEnabled(false);
                String content = millisUntilFinished / 1000 + "秒后可重新发送";
                mBtnMobileGetVerifyCode.setText(content);
            }

            @Override
            public void onFinish() {
                // Only the end of the countdown re-enables the button and swaps the label to the
                // retry text.
                mBtnMobileGetVerifyCode.setEnabled(true);
                mBtnMobileGetVerifyCode.setText("重新获取验证码");
            }
        };
        mTimer = timer;
        //获取验证码
        mBtnMobileGetVerifyCode.setOnClickListener(view -> {
            String mobile = mMobileValue.getText().toString().trim();
            //验证手机号码是否有
            if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
                // The filter JSON goes into the URL path, not a query string. For 12345678901 the
                // path ends in /list/{"registerTel":"12345678901"}.
                String content = "{\"registerTel\":\"PARAM1\"}";
                String url = "http://203.0.113.1/wds-zhxy-appServer/core/SchoolBaseUser/list";
                url = url + "/" + content.replace("PARAM1", mobile);
                String timestamp = "" + new Date().getTime();
                // The sign is the MD5 of the millisecond timestamp joined to a fixed key string.
                // The same timestamp must be sent alongside the sign it was built from.
                String sign = Md5Code.createMd5Code(timestamp + "APP_KEY_PLACEHOLDER");
                Logger.i("手机号码验证url:" + url + ",timestamp" + timestamp + ",sign" + sign);
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .build()
                        .execute(new Callback<List<SchoolBaseUser>>() {

                            @Override
                            public List<SchoolBaseUser> parseNetworkResponse(Response response, int id) {
                                // A read failure is rethrown as a RuntimeException. A null body
                                // returns null, which onResponse treats the same as an
                                // unregistered number.
                                try {
                                    ResponseBody responseBody = response.body();
                                    if (responseBody != null) {
                                        String result = responseBody.string().trim();
                                        Logger.i("得到手机号信息:" + result);
                                        return new Gson().fromJson(result, new TypeToken<ArrayList<SchoolBaseUser>>() {
                                        }.getType());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    throw new RuntimeException(e);
                                }
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Logger.i("得到用户信息（error）:" + e);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(List<SchoolBaseUser> response, int id) {
                                // The countdown starts before the SMS request goes out, so the
                                // button stays disabled for the full minute whether or not sending
                                // succeeds.
                                if (response != null && response.size() > 0) {
                                    timer.start();
                                    //验证码获取
                                    Map<String, String> mapParams = new ArrayMap<>();
                                    mapParams.put("registerTel", mobile);
                                    Gson gson = new Gson();
                                    String params = gson.toJson(mapParams);
                                    params = PasswordEncryptor.encrypt(params);
                                    params = params.replaceAll("%", "-");
                                    // The SMS request gets its own fresh timestamp and a sign
                                    // computed from it.
                                    String timestamp = "" + new Date().getTime();
                                    String sign = Md5Code.createMd5Code(timestamp + "APP_KEY_PLACEHOLDER");

                                    Logger.i("发送验证码url：http://203.0.113.1/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/register/sendSMS,timestamp" + timestamp + ",sign" + sign);
                                    OkHttpUtils
                                            .get()
                                            .url("http://203.0.113.1/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/register/sendSMS")
                                            .addParams("sign", sign)
                                            .addParams("timestamp", timestamp)
                                            .addParams("params", params)
                                            .build()
                                            .execute(new Callback<net.calralix.wisdomcampus.model.ReturnMsg>() {
                                                @Override
                                                public net.calralix.wisdomcampus.model.ReturnMsg parseNetworkResponse(Response response, int id) throws Exception {
                                                    ResponseBody responseBody = response.body();
                                                    if (responseBody != null) {
                                                        String result = responseBody.string().trim();
                                                        Logger.i("发送验证码：" + result);
                                                        return new Gson().fromJson(result, net.calralix.wisdomcampus.model.ReturnMsg.class);
                                                    }
                                                    return null;
                                                }

                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    // Covers transport or parse failures. The countdown
                                                    // started earlier keeps running.
                                                    Toast.makeText(fragment.mainActivity, "下发失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onResponse(net.calralix.wisdomcampus.model.ReturnMsg returnMsg, int id) {
                                                    // Only a non-null reply with success set stores data
                                                    // as the expected code and ties it to this number. A
                                                    // later successful send overwrites both.
                                                    if (returnMsg != null && returnMsg.success) {
                                                        fragment.code = returnMsg.data;
                                                        fragment.codeMobile = mobile;
                                                        Toast.makeText(fragment.mainActivity, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(fragment.mainActivity, "下发失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });

                                } else {
                                    Toast.makeText(fragment.mainActivity, "手机号未注册。", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } else {
                Toast.makeText(fragment.mainActivity, "手机号码格式不对", Toast.LENGTH_SHORT).show();
            }
        });
        //下一步提交
        mBtnMobileNext.setOnClickListener(view -> {
            // Checks the raw, untrimmed text for emptiness and an 11-character length before any
            // comparison.
            if (StringUtils.isNullOrEmpty(fragment.mMobileValue.getText().toString()) || fragment.mMobileValue.getText().toString().length() != 11) {
                Toast.makeText(fragment.mainActivity, "手机号为空或格式不对", Toast.LENGTH_SHORT).show();
            } else {
                KeyBoardUtils.closeKeybord(fragment.mVerifyCode, fragment.mainActivity);
                // Rejects when no code has arrived yet, when the typed code does not match exactly
                // (untrimmed, case-sensitive), or when the trimmed number differs from the one the
                // code went to.
                if (TextUtils.isEmpty(fragment.code) || !fragment.code.equals(fragment.mVerifyCode.getText().toString())
                        || !fragment.mMobileValue.getText().toString().trim().equals(fragment.codeMobile)) {
                    Toast.makeText(fragment.mainActivity, "验证码不对", Toast.LENGTH_SHORT).show();
                } else {
                    // The trimmed number becomes the first argument of the confirm fragment, and
                    // the second is an empty string. That fragment also needs setActivity before
                    // it is added.
                    ResetPwdConfirmFragment resetPwdConfirmFragment = ResetPwdConfirmFragment.newInstance(fragment.mMobileValue.getText().toString().trim(), "");
                    resetPwdConfirmFragment.setActivity(fragment.mainActivity);
                    fragment.mainActivity.addFragment(resetPwdConfirmFragment);
                }
            }
        });
        // Each change to the number re-evaluates the next button. It is made clickable only when
        // the number is 11 characters and the code field holds exactly 4. Until either field
        // changes, the button keeps the clickable state setOnClickListener gave it, so the click
        // handler's own checks still apply.
        mMobileValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the number field's new text; the code field is read directly.
                if (fragment.mVerifyCode.getText().toString().length() == 4 && s.length() == 11) {
                    fragment.mBtnMobileNext.setClickable(true);
                    fragment.mBtnMobileNext.setFocusable(true);
                    fragment.mBtnMobileNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_clickable_bg));
                } else {
                    fragment.mBtnMobileNext.setClickable(false);
                    fragment.mBtnMobileNext.setFocusable(false);
                    fragment.mBtnMobileNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_unclickable_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirrors the number watcher: here s is the code field's new text and the number is read
        // from its view, so both fields apply the same 11 and 4 rule.
        mVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fragment.mMobileValue.getText().toString().length() == 11 && s.length() == 4) {
                    fragment.mBtnMobileNext.setClickable(true);
                    fragment.mBtnMobileNext.setFocusable(true);
                    fragment.mBtnMobileNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_clickable_bg));
                } else {
                    fragment.mBtnMobileNext.setClickable(false);
                    fragment.mBtnMobileNext.setFocusable(false);
                    fragment.mBtnMobileNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_unclickable_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Looks up the two inputs and two buttons from the inflated layout. The fields stay null until
     * onCreateView calls this.
     */
    private void initViews(View view) {
        mMobileValue = view.findViewById(R.id.mobile_value);
        mVerifyCode = view.findViewById(R.id.verify_code);
        mBtnMobileGetVerifyCode = view.findViewById(R.id.btn_mobile_get_verify_code);
        mBtnMobileNext = view.findViewById(R.id.btn_mobile_next);
    }

    @Override
    public void onDestroyView() {
        // The timer is null only if the view was never created. Cancelling before super stops
        // further ticks from touching the button.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Forwards the URI to the host only while attached; after onDetach this does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener. Any other host makes attachment throw
     * a RuntimeException naming the context.
     */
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

    /**
     * Clearing the listener here keeps the detached fragment from calling back into its old host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback the host activity implements to receive URIs from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    class ReturnMsg {
        String data;
        Boolean success;
    }
}
