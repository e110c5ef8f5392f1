package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.RegisterActivity;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 实名认证的Fragment
 */
public class RegisterVerifiedFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back, so
     * both sides must use the same constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Created in onCreate and shared by both registration buttons, so only one loading or error
     * state is shown at a time.
     */
    private PromptDialog promptDialog;
    private OnFragmentInteractionListener mListener;
    /**
     * Set from the server's ids field when either registration call reports success; nothing shown
     * here reads it afterwards.
     */
    private String userId;

    private EditText mVerifyRealNameValue;
    private EditText mVerifyIdNoValue;
    private Button mBtnVerifiedPre;
    private Button mBtnVerifiedNext;
    private TextView mTextViewIgnore;

    /**
     * Must be supplied through setActivity before any click handler runs, because the back button,
     * the toasts and every SharedPreferences read go through this reference.
     */
    private RegisterActivity mainActivity;

    public RegisterVerifiedFragment() {
        // Required empty public constructor
    }

    public void setActivity(RegisterActivity activity) {
        this.mainActivity = activity;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegisterVerifiedFragment.
     */
    public static RegisterVerifiedFragment newInstance(String param1, String param2) {
        // Arguments are stored in a Bundle rather than passed to a constructor, so the fragment
        // can be rebuilt with the same values through the required empty constructor.
        RegisterVerifiedFragment fragment = new RegisterVerifiedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment was not created by newInstance, the arguments are null and both params
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Built here, not in onCreateView, because the dialog needs the host activity, which is
        // attached by the time onCreate runs.
        promptDialog = new PromptDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The attachToRoot argument is false because the fragment manager adds the returned view
        // to the container itself.
        View v = inflater.inflate(R.layout.fragment_register_verified, container, false);

        // Views must be looked up before initEvents, since initEvents attaches listeners to the
        // fields that initViews fills.
        initViews(v);
        initEvents();

        return v;
    }

    private void initViews(View v) {
        mVerifyRealNameValue = (EditText) v.findViewById(R.id.verify_real_name_value);
        mVerifyIdNoValue = (EditText) v.findViewById(R.id.verify_id_no_value);
        mBtnVerifiedPre = (Button) v.findViewById(R.id.btn_verified_pre);
        mTextViewIgnore = (TextView) v.findViewById(R.id.text_view_ignore);
        mBtnVerifiedNext = (Button) v.findViewById(R.id.btn_verified_next);
    }

    private void initEvents() {
        //点击"上一步"，退出到上一个Fragment
        mBtnVerifiedPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back removes only this fragment from the activity; nothing has been sent
                // or cached yet at this point.
                mainActivity.removeFragment(RegisterVerifiedFragment.this);
            }
        });

        //点击"完成"按钮，执行实名注册
        mBtnVerifiedNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The real name must not be empty, and the ID number must be 15 to 18 characters
                // long: for example, 15 or 18 characters pass, and 14 or 19 fail. The check counts
                // characters only, so 16 or 17 also pass.
                if (StringUtils.isNullOrEmpty(mVerifyRealNameValue.getText().toString())
                        || StringUtils.isNullOrEmpty(mVerifyIdNoValue.getText().toString())
                        || mVerifyIdNoValue.getText().toString().length() < 15
                        || mVerifyIdNoValue.getText().toString().length() > 18) {
                    // Any failed check clears both fields, not just the wrong one, before the
                    // toast asks the user to enter them again.
                    mVerifyRealNameValue.setText(null);
                    mVerifyIdNoValue.setText(null);
                    mVerifyRealNameValue.setFocusable(true);
                    Toast.makeText(mainActivity, "请输入正确的身份信息", Toast.LENGTH_SHORT).show();
                } else {
                    //关闭键盘
                    KeyBoardUtils.closeKeybord(mVerifyIdNoValue, mainActivity);
                    //"注册中..."加载框显示
                    promptDialog.showLoading("注册中...");
                    //缓存身份信息
                    SharedPreferenceUtils.putString(mainActivity, "REGISTER.FILE", "REAL_NAME", mVerifyRealNameValue.getText().toString().trim());
                    SharedPreferenceUtils.putString(mainActivity, "REGISTER.FILE", "ID_NO", mVerifyIdNoValue.getText().toString().trim());
                    // Mobile and password are read from the REGISTER.FILE preferences, which
                    // earlier steps of the registration flow are expected to have written; the
                    // name and ID number were just stored in the same file.
                    String mobile = SharedPreferenceUtils.getString(mainActivity, "REGISTER.FILE", "MOBILE");
                    String pwd = SharedPreferenceUtils.getString(mainActivity, "REGISTER.FILE", "PWD");

                    //构送请求参数
                    Map<String, String> paramMaps = new ArrayMap<String, String>();
                    // The map starts with the same fixed fields as the skip-verification request:
                    // blank name and number, the fixed type, sex and status codes, the cached
                    // password and phone, and school id and name in udf4 and udf5.
                    paramMaps.put("name", " ");
                    paramMaps.put("no", " ");
                    paramMaps.put("type", "134");
                    paramMaps.put("sex", "112");
                    paramMaps.put("status", "136");
                    paramMaps.put("pass", pwd);
                    paramMaps.put("registerTel", mobile);
                    paramMaps.put("udf4", SharedPreferenceUtils.getString(mainActivity, "REGISTER.FILE", "SCHOOL_ID"));
                    paramMaps.put("udf5", SharedPreferenceUtils.getString(mainActivity, "REGISTER.FILE", "SCHOOL"));

                    // Putting name again replaces the blank placeholder, because a map keeps one
                    // value per key, so the JSON carries the trimmed real name; IDNo is a field
                    // that only the verified request adds.
                    paramMaps.put("name", mVerifyRealNameValue.getText().toString().trim());
                    paramMaps.put("IDNo", mVerifyIdNoValue.getText().toString().trim());

                    // The whole map is turned into JSON, encrypted as one string, and every
                    // percent sign is then replaced by a hyphen; for example a%2Bb becomes a-2Bb.
                    // The server must reverse this the same way.
                    String params = new Gson().toJson(paramMaps);
                    String pwdEncrypted = PasswordEncryptor.encrypt(params);

                    String body = pwdEncrypted.replaceAll("%", "-");
                    // The same millisecond timestamp goes into the MD5 sign and into the query
                    // string, so the server can rebuild the sign from the timestamp plus the fixed
                    // suffix.
                    String timestamp = "" + System.currentTimeMillis();
                    String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
                    //注册验证接口
                    String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/register/realNameRegister?timestamp="
                            + timestamp + "&sign=" + sign;
                    Logger.i("注册(实名认证)url：" + url + ",timestamp：" + timestamp + ",sign：" + sign);

                    // The encrypted text is sent as the raw POST body; the result comes back in
                    // the callbacks below, and parseResponse turns it into a ReturnMsg.
                    OkHttpUtils.postString().url(url)
                            .content(body)
                            .build()
                            .execute(new Callback() {
                                @Override
                                public Object parseNetworkResponse(Response response, int i) throws Exception {
                                    return parseResponse(response);
                                }

                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    // A network or parse failure swaps the loading dialog for an
                                    // error message; the cached identity data stays in
                                    // preferences.
                                    promptDialog.showError("注册失败");
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(Object response, int i) {
                                    ReturnMsg msg = (ReturnMsg) response;
                                    // On success the host activity is finished before the dialog
                                    // is closed and the toast is shown; the toast uses
                                    // mainActivity, so it is still shown while that activity
                                    // closes.
                                    if (msg != null && msg.success) {
                                        userId = msg.ids;
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                    promptDialog.dismissImmediately();
                                    // When a ReturnMsg is parsed, the server's data text is shown
                                    // whether or not the call succeeded; only a null result, such
                                    // as an IOException in parseResponse, shows the dialog error.
                                    if (msg != null) {
                                        Toast.makeText(mainActivity, msg.data, Toast.LENGTH_SHORT).show();
                                    } else {
                                        promptDialog.showError("注册失败");
                                    }
                                }
                            });
                }
            }
        });

        //设置"忽略"文本是可点击的
        mTextViewIgnore.setClickable(true);
        //添加点击非实名认证的事件监听
        mTextViewIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭键盘
                KeyBoardUtils.closeKeybord(mVerifyIdNoValue, mainActivity);
                //"注册中..."加载框显示
                promptDialog.showLoading("注册中...");
                //构送请求参数
                Map<String, String> paramMaps = new ArrayMap<String, String>();

                // The skip path builds the request without IDNo and keeps the blank name
                // placeholder, and sends it to unRealNameRegister; the name and ID fields are
                // neither checked nor cached here.
                paramMaps.put("name", " ");
                paramMaps.put("no", " ");
                paramMaps.put("type", "134");
                paramMaps.put("sex", "112");
                paramMaps.put("status", "136");
                paramMaps.put("pass", SharedPreferenceUtils.getString(mainActivity, "REGISTER.FILE", "PWD"));
                paramMaps.put("registerTel", SharedPreferenceUtils.getString(mainActivity, "REGISTER.FILE", "MOBILE"));
                paramMaps.put("udf4", SharedPreferenceUtils.getString(mainActivity, "REGISTER.FILE", "SCHOOL_ID"));
                paramMaps.put("udf5", SharedPreferenceUtils.getString(mainActivity, "REGISTER.FILE", "SCHOOL"));

                String params = new Gson().toJson(paramMaps);

                String pwdEncrypted = PasswordEncryptor.encrypt(params);
                String body = pwdEncrypted.replaceAll("%", "-");
                String timestamp = "" + System.currentTimeMillis();
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");

                //注册验证接口
                String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/SchoolBaseUser/register/unRealNameRegister?timestamp="
                        + timestamp + "&sign=" + sign;
                Logger.i("注册(未实名认证)url：" + url + ",timestamp：" + timestamp + ",sign：" + sign);

                OkHttpUtils.postString().url(url)
                        .content(body)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int i) throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                promptDialog.showError("注册失败");
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int i) {
                                // Unlike the verified path, the dialog is closed first and the
                                // toast text is fixed locally instead of coming from the server's
                                // data field.
                                promptDialog.dismissImmediately();
                                ReturnMsg msg = (ReturnMsg) response;

                                if (msg != null) {
                                    if (msg.success) {
                                        userId = msg.ids;
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                        Toast.makeText(mainActivity, "注册成功，请及时实名认证", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mainActivity, "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    promptDialog.showError("注册失败");
                                }
                            }
                        });
            }
        });
    }

    /**
     * Shared by both requests; it reads the body once, logs it, and maps its JSON onto ReturnMsg.
     * It returns null only when reading the body throws an IOException.
     */
    private Object parseResponse(Response response) {
        try {
            String result = response.body().string().trim();
            Logger.i("注册接口---->实名认证返回值：" + result);

            // Gson fills success, data and ids by matching JSON keys to the field names, so
            // renaming those fields changes what gets parsed.
            return new Gson().fromJson(result, ReturnMsg.class);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Registers the given user name and password with the JMessage service and only logs the
     * response code and message it returns.
     */
    private void registerJMessage(String username, String password) {
        JMessageClient.register(username, password, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                Logger.i("注册JMessage：" + responseCode + "," + responseMessage);
            }
        });
    }

    /**
     * Forwards a Uri to the host activity only while it is attached; after onDetach the listener
     * is null and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentInteractionListener; any other host makes
        // attach fail at once with a RuntimeException instead of failing later.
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
        // Dropping the listener here keeps the fragment from holding on to an activity that has
        // gone away.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The activity receives whatever Uri the fragment passes to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }

    /**
     * 服务器返回所保存的对象类型
     */
    class ReturnMsg {
        /**
         * 执行成功or失败
         */
        Boolean success;
        /**
         * 要返回的数据
         */
        String data;
        /**
         * 注册生成的用户userid
         */
        String ids;
    }
}
