/*
 * Final step of a password reset: the user types a new password twice, the fragment checks it and
 * posts it to the server. The host ResetPwdActivity must be passed in through setActivity, because
 * the back button, keyboard closing and preference writes all go through mainActivity. The phone
 * number comes in as the first argument of newInstance and is sent with the request. On a valid
 * click, the password is MD5-hashed, put into JSON with the phone number, encrypted, and posted
 * with a timestamp and a signature. parseResponse turns the reply into a ReturnMsg, which
 * onResponse checks before finishing the activity.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.api.BasicCallback;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ResetPwdActivity;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ResetPwdConfirmFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ResetPwdConfirmFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ResetPwdConfirmFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the values survive the
     * fragment being recreated.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Phone number, sent as "registerTel" in the reset request and passed as the user name to
     * updateJPust.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Password fields and buttons, looked up in initViews; initEvents and the callbacks use them
     * afterwards.
     */
    private ShowHidePasswordEditText mPasswordValue;
    private ShowHidePasswordEditText mConfirmValue;
    private TextView mBtnPasswordPre;
    private TextView mBtnPasswordNext;
    /**
     * Set only through setActivity; the click listeners and callbacks use it without a null check,
     * so it has to be set before the user can click.
     */
    ResetPwdActivity mainActivity;
    /**
     * Created in initViews and shared by the click handler and the network and JMessage callbacks
     * to show loading, success and error states.
     */
    PromptDialog promptDialog;
    /**
     * Host activity as a listener; set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public ResetPwdConfirmFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ResetPwdConfirmFragment.
     */
    public static ResetPwdConfirmFragment newInstance(String param1, String param2) {
        ResetPwdConfirmFragment fragment = new ResetPwdConfirmFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Storing the values as arguments, not in fields, lets onCreate restore them after the
        // system recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivity(ResetPwdActivity mainActivity){
        this.mainActivity = mainActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the empty constructor is used without newInstance; mParam1 then
        // stays null and is sent as a null phone number.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reset_pwd_confirm, container, false);
        // initViews has to run first, because initEvents attaches listeners to the views it looks
        // up.
        initViews(view);
        initEvents();
        return view;
    }

    private void initViews(View view) {
        promptDialog = new PromptDialog(getActivity());
        mPasswordValue = view.findViewById(R.id.password_value);
        mConfirmValue = view.findViewById(R.id.confirm_value);
        mBtnPasswordPre = view.findViewById(R.id.btn_password_pre);
        mBtnPasswordNext = view.findViewById(R.id.btn_password_next);
    }

    private void initEvents() {
        // "Previous" does not navigate itself; it asks the host activity to remove this fragment.
        mBtnPasswordPre.setOnClickListener(v -> mainActivity.removeFragment(ResetPwdConfirmFragment.this));
        // Both fields must be non-empty and 6 to 14 characters long. The text watchers only
        // enforce the lower bound, so a 15-character entry reaches this check and is rejected
        // here, for example "abc12" (5) or "abcdefghijklmno" (15).
        mBtnPasswordNext.setOnClickListener(v -> {
            // 重置密码
            if (!StringUtils.isNullOrEmpty(mPasswordValue.getText().toString()) &&
                    !StringUtils.isNullOrEmpty(mConfirmValue.getText().toString()) &&
                    mPasswordValue.getText().toString().length() >= 6 &&
                    mPasswordValue.getText().toString().length() <= 14 &&
                    mConfirmValue.getText().toString().length() >= 6 &&
                    mConfirmValue.getText().toString().length() <= 14) {
                // 密码全部正确，开始验证是否2次输入的密码相等
                if (mPasswordValue.getText().toString().equals(mConfirmValue.getText().toString())) {
                    // 相等，发送修改密码请求
                    promptDialog.showLoading("正在重置");
                    // Hides the soft keyboard so the loading dialog is not covered while the
                    // request runs.
                    KeyBoardUtils.closeKeybord(mConfirmValue, mainActivity);
                    // Length is checked on the raw text but the hash is taken of the trimmed text,
                    // so " abc123 " passes as 8 characters and is hashed as "abc123".
                    String newPwdMd5 = Md5Code.createMd5Code(mPasswordValue.getText().toString().trim());
                    Map<String, String> params = new ArrayMap<>();
                    params.put("registerTel", mParam1);
                    params.put("pass", newPwdMd5);
                    // The map is serialized to JSON and then encrypted; every "%" in the encrypted
                    // output becomes "-" before it is sent as the "params" form field.
                    String tjson = new Gson().toJson(params);
                    String enParams = PasswordEncryptor.encrypt(tjson).replaceAll("%","-");
                    // Millisecond timestamp as a string; the sign is the MD5 of this timestamp
                    // followed by a fixed suffix, so each request carries a fresh signature.
                    String timestamp= System.currentTimeMillis()+"";
                    String sign= Md5Code.createMd5Code(timestamp+"SIGN_SALT_PLACEHOLDER");

                    Logger.i("重置密码url：http://203.0.113.10/campus-appServer/zhxyapp/SchoolBaseUser/register/resetPass"+
                            ",timestamp"+timestamp+",sign"+sign);
                    // Form POST with three fields: sign, timestamp and the encrypted params.
                    OkHttpUtils.post() .url("http://203.0.113.10/campus-appServer/zhxyapp/SchoolBaseUser/register/resetPass").addParams("sign",sign).addParams("timestamp",timestamp).addParams("params", enParams).build()
                            .execute(new Callback(){
                                @Override
                                public Object parseNetworkResponse(Response response, int id) throws Exception {
                                    // Runs before onResponse; whatever parseResponse returns (a
                                    // ReturnMsg or null) is the object onResponse receives.
                                    return parseResponse(response);
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // Clears the loading state before showing the error.
                                    promptDialog.dismiss();
                                    promptDialog.showError("网络错误，请稍后重试");
                                }

                                @Override
                                public void onResponse(Object response, int id) {
                                    promptDialog.dismiss();
                                    // Cast is valid because parseNetworkResponse returns only a
                                    // ReturnMsg or null; null means the body could not be read.
                                    ResetPwdConfirmFragment.ReturnMsg returnMsg = (ResetPwdConfirmFragment.ReturnMsg) response;
                                    if(returnMsg!=null && returnMsg.success){
                                        // Counts as success only if data splits on "-" into
                                        // exactly two parts: "x-y" succeeds, while "xyz" or
                                        // "x-y-z" shows the error.
                                        String[]result_arr=returnMsg.data.split("-");
                                        if(result_arr.length==2){
                                            promptDialog.showSuccess("密码修改成功，请重新登录");
                                            // Writes 1 to PERMISSION_STATUS in PERMISSION.FILE
                                            // once the reset succeeds.
                                            SharedPreferenceUtils.putInt(mainActivity, "PERMISSION.FILE", "PERMISSION_STATUS", 1);
                                            // The response can arrive after the fragment has left
                                            // its activity; then getActivity is null and nothing
                                            // is finished.
                                            if (getActivity() != null) {
                                                ToastUtils.makeToast(getContext(), "密码修改成功，请重新登录");
                                                getActivity().finish();
                                            }
                                        }else{
                                            promptDialog.showError("网络错误，请稍后重试");
                                        }
                                    }else{
                                        promptDialog.showError("网络错误，请稍后重试");
                                    }

                                }

                            });


                } else {
                    // 不相等，清空2次密码，提示用户并定位到第一个输入框
                    mPasswordValue.setText(null);
                    // On a mismatch both fields are cleared and focus returns to the first, so the
                    // user re-enters both.
                    mConfirmValue.setText(null);
                    mPasswordValue.requestFocus();
                    Toast.makeText(mainActivity, "2次输入的密码不一致", Toast.LENGTH_SHORT).show();
                }
            } else {
                // 密码格式不正确
                mPasswordValue.setText(null);
                // Same reset as on a mismatch, but with a format message.
                mConfirmValue.setText(null);
                mPasswordValue.requestFocus();
                Toast.makeText(mainActivity, "请填写正确的密码格式", Toast.LENGTH_SHORT).show();
            }
        });
        mPasswordValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Fires on each edit of the first field and checks both lengths, so the next button's
            // state always reflects the two current values.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 两个输入框长度都>=6时，按钮才可点击
                if (mConfirmValue.getText().toString().length() >= 6 && s.length() >= 6) {
                    mBtnPasswordNext.setClickable(true);
                    mBtnPasswordNext.setFocusable(true);
                    // Swaps the background so the enabled or disabled state is also visible.
                    mBtnPasswordNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_clickable_bg));
                } else {
                    mBtnPasswordNext.setClickable(false);
                    mBtnPasswordNext.setFocusable(false);
                    mBtnPasswordNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_unclickable_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mConfirmValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Mirror of the first watcher; whichever field changes, both lengths are checked
            // again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 两个输入框长度都>=6时，按钮才可点击
                if (mPasswordValue.getText().toString().length() >= 6 && s.length() >= 6) {
                    mBtnPasswordNext.setClickable(true);
                    mBtnPasswordNext.setFocusable(true);
                    mBtnPasswordNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_clickable_bg));
                } else {
                    mBtnPasswordNext.setClickable(false);
                    mBtnPasswordNext.setFocusable(false);
                    mBtnPasswordNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_unclickable_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Logs into JMessage with the phone number and old hash first; only after a successful login
     * (result code 0) is the password changed from the old hash to the new one.
     */
    private void updateJPust(String mParam1, final String old_md5_pass, final String new_md5_pass) {
        cn.jpush.im.android.api.JMessageClient.login(mParam1, old_md5_pass, new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                Logger.i("更新密码登陆JMessage："+i+","+s);
                // A non-zero code means the login failed, and the update is not attempted.
                if (i == 0) {
                    cn.jpush.im.android.api.JMessageClient.updateUserPassword(old_md5_pass, new_md5_pass, new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {
                            Logger.i("更新jmessage密码状态：" + i + ",结果:" + s);
                            if (i == 0) {
                                // Shows success, records the permission status and finishes the
                                // activity, as the HTTP path does.
                                promptDialog.showSuccess("密码修改成功，请重新登录");
                                SharedPreferenceUtils.putInt(mainActivity, "PERMISSION.FILE", "PERMISSION_STATUS", 1);
                                getActivity().finish();
                            } else {
                                promptDialog.showError("网络错误，请稍后重试");
                            }


                        }

                    });
                } else {
                    promptDialog.showError("网络错误，请稍后重试");
                }
            }
        });
    }

    /**
     * Reads the whole body as a string, trims it, logs it and maps it with Gson. Returns null only
     * when reading the body throws IOException.
     */
    public Object parseResponse(Response response) {
        String code = null;
        try {
            code = response.body().string().trim();
            Logger.i("重置密码返回值：" + code);
            ReturnMsg entity =new Gson().fromJson(code, ReturnMsg.class);
            return entity;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gson fills these fields by their names, "data" and "success", from the JSON reply.
     */
    class ReturnMsg {
        String data;
        Boolean success;
    }

    /**
     * Forwards a URI to the host activity only while it is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener fails at once with a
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
        // Dropping the reference stops onButtonPressed from calling into an activity the fragment
        // no longer belongs to.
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
}
