/*
 * Shows a community activity's QR code and lets the user copy its address or switch check-in on
 * and off. The host passes the CommunityActivity through newInstance arguments and must call
 * setActivity before the view is created, because Glide and the copy handler use that reference.
 * Confirming the toggle calls resetSign, which sends a signed, encrypted GET request. On a
 * successful reply the fragment flips the local check-in flag and button label, then posts the
 * updated activity on EventBus. The host context must implement OnFragmentInteractionListener or
 * attaching fails.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.GetQRCodeActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.model.event.CommunityActivityEvent;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class QRCodeShowFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The activity being managed. Its check-in flag (1 means active) picks the label, dialog text
     * and endpoint, and it is updated in place after a successful toggle.
     */
    private CommunityActivity mParam1;
    private String mParam2;
    private TextView copyCode;
    private ImageView qrcode;
    private OnFragmentInteractionListener mListener;
    /**
     * Set only through setActivity and null until then, so that call must come before onCreateView
     * runs initEvents.
     */
    private GetQRCodeActivity mainActivity;
    private Button btnSign;
    private PromptDialog promptDialog;

    public QRCodeShowFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment QRCodeShowFragment.
     */
    public static QRCodeShowFragment newInstance(CommunityActivity param1, String param2) {
        QRCodeShowFragment fragment = new QRCodeShowFragment();
        Bundle args = new Bundle();
        // Stored as Serializable so the fragment can read it back in onCreate after being
        // re-created.
        args.putSerializable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivity(GetQRCodeActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing only when the plain constructor was used; mParam1 then stays null
        // and initEvents fails on getQrCode.
        if (getArguments() != null) {
            mParam1 = (CommunityActivity) getArguments().getSerializable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_qrcode_show, container, false);
        // Order matters: the views must be found before initEvents binds to them, and promptDialog
        // must exist before any button handler shows loading.
        initViews(view);
        initParams();
        initEvents();
        return view;
    }

    private void initEvents() {
        // The same QR address serves as the image source and as the copied text; the loading image
        // is used both as placeholder and on error.
        Glide.with(mainActivity)
                .load(mParam1.getQrCode())
                .crossFade()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.loading)
                .into(qrcode);

        copyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.copy(mParam1.getQrCode(), mainActivity);
                Toast.makeText(mainActivity, "二维码地址已复制到剪切板", Toast.LENGTH_SHORT).show();
            }
        });

        // Any value other than 1 counts as inactive, so the button offers to start.
        if (mParam1.getCheckInActive() == 1) {
            btnSign.setText("结束签到");
        } else {
            btnSign.setText("开始签到");
        }

        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s;
                if (mParam1.getCheckInActive() == 1) {
                    s = "结束签到？";
                } else {
                    s = "开始签到？";
                }
                // The width is a fraction of the screen. The dialog can't be dismissed by back or
                // an outside touch, so only its two buttons close it.
                new CircleDialog.Builder(getActivity())
                        .setWidth(0.7f)
                        .setTitle("提示")
                        .setText(s)
                        .setPositive("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The loading prompt stays up until onError or onResponse replaces
                                // it with an error or success prompt.
                                promptDialog.showLoading("加载中...");
                                resetSign();
                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = -12407810;
                            }
                        })
                        .setNegative("取消", null)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show();
            }
        });
    }

    private void resetSign() {
        String url;
        // Holds the verb chosen below so the anonymous callback can use it in its messages.
        final String[] action = new String[1];
        if (mParam1.getCheckInActive() == 1) {
            url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyActivity/checkIn/end";
            action[0] = "结束";
        } else {
            url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyActivity/checkIn/start";
            action[0] = "开始";
        }
        // Milliseconds since the epoch as a decimal string. The same value is hashed into sign and
        // sent as timestamp.
        String time = new Date().getTime() + "";
        // The token is encrypted, and any '%' in the result is replaced by '-' before it goes into
        // the query.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // MD5 of timestamp, raw token and a fixed salt joined in that order; with time "1000" and
        // token "abc" the hashed text is "1000abc" followed by the salt.
        String sign = Md5Code.createMd5Code(time + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // Built by hand with the id unquoted, so id 7 gives {"id":7} before encryption.
        String params = "{\"id\":" + mParam1.getId() + "}";
        Logger.i(action[0] + "签到" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", time)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        // The body is read once and trimmed. An empty body, or JSON that Gson
                        // parses to null, returns null, which onResponse treats as failure.
                        String json = response.body().string().trim();
                        if (!StringUtils.isNullOrEmpty(json)) {
                            Logger.i(json);
                            ReturnMsg returnMsg = gson.fromJson(json, ReturnMsg.class);
                            if (returnMsg != null) {
                                return returnMsg;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        promptDialog.showError("网络错误");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg ret = (ReturnMsg) response;
                        // The flag changes only after the server reports success. On failure the
                        // label and flag stay as they were, so the next tap repeats the same
                        // request.
                        if (ret != null && ret.success) {
                            if (mParam1.getCheckInActive() == 1) {
                                btnSign.setText("开始签到");
                                mParam1.setCheckInActive(0);
                            } else {
                                btnSign.setText("结束签到");
                                mParam1.setCheckInActive(1);
                            }
                            promptDialog.showSuccess(action[0] + "签到成功");
                            // Posts event code 1 with the updated activity so subscribers
                            // elsewhere can refresh it.
                            EventBus.getDefault().post(new CommunityActivityEvent(1, mParam1));
                        } else {
                            promptDialog.showError(action[0] + "签到失败");
                        }
                    }
                });
    }

    private void initParams() {
        // Tied to the hosting activity and recreated on each onCreateView.
        promptDialog = new PromptDialog(getActivity());
    }

    private void initViews(View view) {
        copyCode = (TextView) view.findViewById(R.id.copy_code);
        qrcode = (ImageView) view.findViewById(R.id.qr_code);
        btnSign = (Button) view.findViewById(R.id.btn_sign);
    }

    /**
     * Forwards the uri to the host listener only while attached; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without the listener interface throws, so every host must
        // implement it.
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
        // Cleared so no callbacks reach a detached host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
