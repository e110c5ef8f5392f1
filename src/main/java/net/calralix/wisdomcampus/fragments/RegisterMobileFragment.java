/*
 * Runs the phone step of sign-up: the user enters a mobile number, asks for an SMS code, types the
 * code and a password, then submits an account that has not been verified by real name. A code
 * request first looks the number up on the server, and only when no user comes back is a 60-second
 * resend timer started and the SMS endpoint called; the reply's data is kept in the code field.
 * The next step compares the typed code with that kept value, writes mobile, code and hashed
 * password to the REGISTER.FILE preferences, and registerServer reads them back to build the
 * encrypted registration body. Every request is signed with an MD5 of the current timestamp plus a
 * fixed suffix, and that timestamp is sent alongside the hash. On success the hosting
 * RegisterActivity is given a RegisterConfirmFragment, and the back button removes this fragment
 * from it.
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
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.RegisterActivity;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 注册-绑定手机号
 */
public class RegisterMobileFragment extends Fragment {
    /**
     * Bundle keys that newInstance uses to store the two string arguments and onCreate uses to
     * read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host activity set through setActivity. Toasts, removing this fragment and adding the confirm
     * fragment all go through it, so it has to be set before any button is used.
     */
    RegisterActivity mainActivity;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private Context context;

    private TextView mBtnMobileGetVerifyCode;//获取验证码
    private TextView mBtnMobileNext;//注册-下一步
    private TextView mBtnMobilePre;//注册-上一步

    private EditText mVerifyCode;//验证码
    private ShowHidePasswordEditText mPasswordValue;//密码

    /**
     * Loading dialog shown while registration runs; onCreate builds it from the host activity.
     */
    private PromptDialog promptDialog;//dialog

    /**
     * Shared Gson used for the lookup list, the SMS request body and the SMS reply; registerServer
     * creates its own instances instead.
     */
    Gson gson = new Gson();

    public RegisterMobileFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the host that every listener uses; nothing in the fragment lifecycle fills this
     * field.
     */
    public void setActivity(RegisterActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegisterMobileFragment.
     */
    public static RegisterMobileFragment newInstance(String param1, String param2) {
        // Packs both strings into the arguments bundle, so they are kept when the fragment is
        // recreated and can be read back in onCreate.
        RegisterMobileFragment fragment = new RegisterMobileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mobile number input; its text must be exactly 11 characters before a code request or the
     * next step.
     */
    EditText mMobileValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // context is the host activity and is used to open and close the soft keyboard.
        context = getActivity();
        promptDialog = new PromptDialog(getActivity());
    }

    /**
     * initViews has to run before initEvents, because every listener and the timer read the fields
     * that initViews fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register_mobile, container, false);

        //初始化控件
        initViews(view);

        initEvents();

        return view;
    }

    /**
     * Binds the six widgets by id; each cast assumes the layout declares a matching widget type.
     */
    private void initViews(View view) {
        mMobileValue = (EditText) view.findViewById(R.id.mobile_value);
        mVerifyCode = (EditText) view.findViewById(R.id.verify_code);
        mPasswordValue = (ShowHidePasswordEditText) view.findViewById(R.id.password_value);
        mBtnMobileGetVerifyCode = (TextView) view.findViewById(R.id.btn_mobile_get_verify_code);
        mBtnMobilePre = (TextView) view.findViewById(R.id.btn_mobile_pre);
        mBtnMobileNext = (TextView) view.findViewById(R.id.btn_mobile_next);
    }

    /**
     * Verification code from the last successful SMS reply. It stays null until such a reply
     * arrives, and each later successful reply overwrites it, so only the newest code passes the
     * next step.
     */
    String code;//验证码匹配

    /**
     * Wires up the keyboard, the countdown timer, the three buttons and the three text watchers,
     * once per created view.
     */
    private void initEvents() {
        // Opens the soft keyboard on the mobile field as soon as the view is set up.
        KeyBoardUtils.openKeybord(mMobileValue, context);

        //计时器
        final CountDownTimer timer = new CountDownTimer(60000, 1000) {//第一个参数：总的计时，单位毫秒，第二个参数：每次的间隔事件，单位毫秒
            // l is the remaining time in milliseconds, and integer division drops the fraction.
            // For example, 59400 becomes 59 and the label reads (59S)后可重新发送. Disabling the button
            // on every tick keeps it locked for the whole countdown.
            @Override
            public void onTick(long l) {
                mBtnMobileGetVerifyCode.setEnabled(false);
                String x = l / 1000 + "S)后可重新发送";
                mBtnMobileGetVerifyCode.setText("(" + x);
            }

            @Override
            public void onFinish() {
                // After the 60 seconds run out, the button is enabled again with a resend label.
                mBtnMobileGetVerifyCode.setEnabled(true);
                mBtnMobileGetVerifyCode.setText("重新获取验证码");
            }
        };

        // Kept for the back listener, which hands this fragment to the activity for removal.
        final RegisterMobileFragment fragment = this;

        /**
         * 获取短信验证码.
         */
        mBtnMobileGetVerifyCode.setOnClickListener(v -> {
            // Rejects an empty entry, or any length other than 11 characters, before any request
            // is made.
            if (StringUtils.isNullOrEmpty(mMobileValue.getText().toString()) || mMobileValue.getText().toString().length() != 11) {
                Toast.makeText(mainActivity, "手机号为空或格式不对", Toast.LENGTH_SHORT).show();
                return;
            }

            // The lookup filter is a JSON object placed directly in the URL path, with the trimmed
            // number substituted for the PARAM1 token.
            String url = "http://203.0.113.10/campus-appServer/core/SchoolBaseUser/list/{\"registerTel\":\"PARAM1\"}"
                    .replace("PARAM1", mMobileValue.getText().toString().trim());
            // Signing: the millisecond timestamp is hashed together with a fixed suffix, and both
            // the timestamp and the hash go out as query parameters.
            String timestamp = new Date().getTime() + "";
            String token = Md5Code.createMd5Code(timestamp + "<SIGN_SALT>");
            Logger.i("手机号码验证url:" + url + ",timestamp" + timestamp + ",sign" + token);

            OkHttpUtils
                    .get()
                    .url(url)
                    .addParams("sign", token)
                    .addParams("timestamp", timestamp)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) {
                            // Whatever this returns, a user list or null, is the object that
                            // onResponse receives and casts.
                            return parseUserResponse(response);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed lookup is only logged: no toast is shown and the timer does
                            // not start.
                            Logger.i("得到用户信息（error）:" + e);
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            // A non-empty list means the number is already taken. A null or empty
                            // list, for example from a reply of [], lets the SMS request go ahead.
                            List<SchoolBaseUser> users = (List<SchoolBaseUser>) response;
                            if (users != null && users.size() > 0) {
                                Toast.makeText(mainActivity, "手机号已注册。", Toast.LENGTH_SHORT).show();
                            } else {

                                //计时器开始
                                timer.start();

                                // The timer is already running at this point, so the button stays
                                // locked even if the SMS request below fails. The body is the JSON
                                // object with registerTel, encrypted with PasswordEncryptor.
                                Map<String, String> params = new ArrayMap<>();
                                params.put("registerTel", mMobileValue.getText().toString().trim());
                                String body = PasswordEncryptor.encrypt(gson.toJson(params));
                                // Every % in the encrypted text is replaced by - before the text
                                // is sent as the params query value.
                                body = body.replaceAll("%", "-");

                                // A fresh timestamp and sign are made for this second request
                                // instead of reusing the lookup's pair.
                                String timestamp = new Date().getTime() + "";
                                String token = Md5Code.createMd5Code(timestamp + "<SIGN_SALT>");
                                Logger.i("发送验证码url：http://203.0.113.10/campus-appServer/zhxyapp/SchoolBaseUser/register/sendSMS,timestamp"
                                        + timestamp + ",sign" + token);
                                OkHttpUtils
                                        .get()
                                        .url("http://203.0.113.10/campus-appServer/zhxyapp/SchoolBaseUser/register/sendSMS")
                                        .addParams("sign", token)
                                        .addParams("timestamp", timestamp)
                                        .addParams("params", body)
                                        .build()
                                        .execute(new Callback() {
                                            @Override
                                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                                // Parses the reply into the model ReturnMsg class
                                                // and logs only its success flag. A missing body
                                                // gives null, which onResponse treats as a failure.
                                                ResponseBody body = response.body();
                                                if (body != null) {
                                                    String result = body.string().trim();
                                                    net.calralix.wisdomcampus.model.ReturnMsg msg =
                                                            gson.fromJson(result, net.calralix.wisdomcampus.model.ReturnMsg.class);
                                                    // the response carries the verification code, so only the status is logged
                                                    Logger.i("发送验证码：" + (msg != null && msg.success));
                                                    return msg;
                                                }
                                                return null;
                                            }

                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                Toast.makeText(mainActivity, "下发失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                                                e.printStackTrace();
                                            }

                                            @Override
                                            public void onResponse(Object response, int id) {
                                                net.calralix.wisdomcampus.model.ReturnMsg msg = (net.calralix.wisdomcampus.model.ReturnMsg) response;
                                                if (msg != null && msg.success) {
                                                    // The data of a successful reply becomes the
                                                    // expected code that the next step checks against.
                                                    code = msg.data;
                                                    Toast.makeText(mainActivity, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(mainActivity, "下发失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        }
                    });
        });

        /**
         * 上一步
         */
        mBtnMobilePre.setOnClickListener(view -> {
            // Closes the keyboard before asking the activity to remove this fragment.
            KeyBoardUtils.closeKeybord(mMobileValue, context);
            mainActivity.removeFragment(fragment);
        });

        /**
         * 下一步
         */
        mBtnMobileNext.setOnClickListener(view -> {
            // The same 11-character check as the code request, run again because the next button
            // is pressed on its own.
            if (StringUtils.isNullOrEmpty(mMobileValue.getText().toString()) || mMobileValue.getText().toString().length() != 11) {
                Toast.makeText(mainActivity, "手机号为空或格式不对", Toast.LENGTH_SHORT).show();
                return;
            }

            KeyBoardUtils.closeKeybord(mVerifyCode, mainActivity);
            // A null or empty code means no SMS reply has succeeded yet, so this step fails.
            // Otherwise the typed text must equal the code exactly, without trimming.
            if (TextUtils.isEmpty(code) || !code.equals(mVerifyCode.getText().toString())) {
                Toast.makeText(mainActivity, "验证码不对", Toast.LENGTH_SHORT).show();
                return;
            }

            // These saved values are the hand-off to registerServer, which reads them back from
            // the REGISTER.FILE preferences.
            SharedPreferenceUtils.putString(mainActivity, "REGISTER.FILE", "MOBILE",
                    mMobileValue.getText().toString().trim());
            SharedPreferenceUtils.putString(mainActivity, "REGISTER.FILE", "VERIFY_CODE",
                    mVerifyCode.getText().toString().trim());
            // Only the MD5 of the trimmed password is stored, and that hash is what registerServer
            // sends as pass.
            SharedPreferenceUtils
                    .putString(mainActivity, "REGISTER.FILE", "PWD",
                            Md5Code.createMd5Code(mPasswordValue.getText().toString().trim()));

            registerServer();
        });


        /**
         * 输入手机号码后监听（账号规则限制）
         */
        mMobileValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each of the three watchers applies the same rule, with its own field taken from
                // s: an 11-character mobile, a 4-character code and at least 6 password characters
                // make the next button clickable and switch its background. Anything else makes it
                // unclickable with the other background.
                if (mVerifyCode.getText().toString().trim().length() == 4 && mPasswordValue.getText().toString().trim().length() >= 6
                        && s.length() == 11) {
                    mBtnMobileNext.setClickable(true);
                    mBtnMobileNext.setFocusable(true);
                    mBtnMobileNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_clickable_bg));
                } else {
                    mBtnMobileNext.setClickable(false);
                    mBtnMobileNext.setFocusable(false);
                    mBtnMobileNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_unclickable_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });
        /**
         * 输入验证码后监听（验证码位数规则限制）
         */
        mVerifyCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Here s is the code field. The mobile and password are read trimmed, while s is
                // measured as typed.
                if (mMobileValue.getText().toString().trim().length() == 11 && mPasswordValue.getText().toString().trim().length() >= 6
                        && s.length() == 4) {
                    mBtnMobileNext.setClickable(true);
                    mBtnMobileNext.setFocusable(true);
                    mBtnMobileNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_clickable_bg));
                } else {
                    mBtnMobileNext.setClickable(false);
                    mBtnMobileNext.setFocusable(false);
                    mBtnMobileNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_unclickable_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });
        /**
         * 输入密码后监听（密码位数规则限法）
         */
        mPasswordValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Here s is the untrimmed password text, so leading or trailing spaces count
                // toward its six characters. The other two fields are trimmed before their lengths
                // are checked.
                if (mMobileValue.getText().toString().trim().length() == 11 && mVerifyCode.getText().toString().trim().length() == 4
                        && s.length() >= 6) {
                    mBtnMobileNext.setClickable(true);
                    mBtnMobileNext.setFocusable(true);
                    mBtnMobileNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_clickable_bg));
                } else {
                    mBtnMobileNext.setClickable(false);
                    mBtnMobileNext.setFocusable(false);
                    mBtnMobileNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_unclickable_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });
    }


    /**
     * 执行注册
     * 1、步骤一：保存手机可用信息.
     * 2、步骤二：获取sign，发送注册请求.
     */
    private void registerServer() {
        // The loading dialog stays up until onResponse dismisses it or onError replaces it with an
        // error message.
        KeyBoardUtils.closeKeybord(mMobileValue, mainActivity);
        promptDialog.showLoading("注册中...");

        // 步骤一：保存手机可用信息.

        Map<String, String> params = new ArrayMap<>();
        // Profile fields start as placeholders: a single space for name and number, plus a default
        // nickname and signature.
        params.put("name", " ");//真实姓名；未经认证
        params.put("no", " ");//证件号码
        params.put("nameAlias", "匿名用户");//昵称
        params.put("udf1", "这家伙很懒，什么都没有留下");//个性签名
        // type, sex and status are fixed codes, sent as strings.
        params.put("type", "134");
        params.put("sex", "112");
        params.put("status", "136");
        // pass is the stored MD5 hash, not the raw password. This class reads SCHOOL_ID and SCHOOL
        // from the same file but never writes them.
        params.put("pass", SharedPreferenceUtils.getString(mainActivity, "REGISTER.FILE", "PWD"));
        params.put("registerTel", SharedPreferenceUtils.getString(mainActivity, "REGISTER.FILE",
                "MOBILE"));
        params.put("udf4", SharedPreferenceUtils.getString(mainActivity, "REGISTER.FILE", "SCHOOL_ID"));
        params.put("udf5", SharedPreferenceUtils.getString(mainActivity, "REGISTER.FILE", "SCHOOL"));
        // addTime is the device's current time, formatted as yyyy-MM-dd HH:mm:ss.
        params.put("addTime", DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

        // The body is encrypted with the same %-to-- replacement as the SMS request, but here it
        // is the POST content, while the timestamp and sign travel in the URL query.
        String body = PasswordEncryptor.encrypt(new Gson().toJson(params));
        body = body.replaceAll("%", "-");
        String timestamp = System.currentTimeMillis() + "";
        String token = Md5Code.createMd5Code(timestamp + "<SIGN_SALT>");
        String url = "http://203.0.113.10/campus-appServer/zhxyapp/SchoolBaseUser/register/unRealNameRegister?timestamp=" + timestamp
                + "&sign=" + token;
        Logger.i("注册(未实名认证)url：" + url + ",timestamp：" + timestamp + ",sign：" + token);
        OkHttpUtils.postString()
                .url(url)
                .content(body)
                .build()
                .execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // An IOException from reading the body is passed on to the HTTP library
                        // rather than swallowed; a missing body yields null.
                        try {
                            ResponseBody body = response.body();
                            if (body != null) {
                                String result = body.string().trim();
                                Logger.i("注册接口---->实名认证返回值：" + result);
                                // Uses the inner ReturnMsg class, not the model class that the SMS
                                // step parses into.
                                ReturnMsg msg = new Gson().fromJson(result, ReturnMsg.class);
                                return msg;
                            }
                        } catch (IOException e) {
                            throw e;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The loading dialog is replaced by an error message.
                        promptDialog.showError("注册失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The dialog is dismissed first, so it closes on every outcome; a null
                        // message leaves nothing else shown.
                        promptDialog.dismissImmediately();
                        ReturnMsg msg = (ReturnMsg) response;
                        if (msg != null) {
                            if (msg.success) {
                                Toast.makeText(mainActivity, "注册成功", Toast.LENGTH_SHORT).show();


                                // On success the confirm step is created, given the same host and
                                // added to the activity.
                                RegisterConfirmFragment fragment = RegisterConfirmFragment.newInstance("", "");
                                fragment.setActivity(mainActivity);
                                mainActivity.addFragment(fragment);

                                return;
                            } else {
                                Toast.makeText(mainActivity, "注册失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
    }

    /**
     * 解析网络数据.
     */
    final Object parseUserResponse(Response response) {
        // Reads the body, trims it and maps a JSON array to SchoolBaseUser objects. The TypeToken
        // subclass keeps the ArrayList element type that generic erasure would otherwise drop. A
        // read failure becomes an unchecked exception, and a missing body returns null.
        try {
            ResponseBody body = response.body();
            if (body != null) {
                String result = body.string().trim();
                Logger.i("得到手机号信息:" + result);
                Type listType = new TypeToken<ArrayList<SchoolBaseUser>>() {
                }.getType();
                List<SchoolBaseUser> list = gson.fromJson(result, listType);
                return list;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Forwards the Uri to the host only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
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
        // Cleared so the fragment holds no host reference after detaching; from then on,
        // onButtonPressed does nothing.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Gson fills these fields by name from the registration reply; only success is read, by the
     * registration onResponse.
     */
    class ReturnMsg {
        String data;
        Boolean success;
        String ids;
    }
}
