/*
 * Asks for an activity's extraction code. When the code matches the one stored on the
 * CommunityActivity passed in, it replaces itself with a QRCodeShowFragment through the host
 * GetQRCodeActivity. The activity model comes from the arguments bundle in onCreate. The host
 * reference must be supplied through setActivity before the button is used, because toasts,
 * closing the keyboard and the swap all go through it. Attaching to a context that does not
 * implement OnFragmentInteractionListener throws.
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
import android.widget.EditText;
import android.widget.Toast;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.GetQRCodeActivity;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.StringUtils;

/**
 * 输入活动提取码，正确后显示活动的签到二维码（QRCodeShowFragment）
 */
public class QRCodePasswordFragment extends Fragment {

    /**
     * Bundle key for the CommunityActivity, read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private CommunityActivity mParam1;
    private EditText etPassword;
    private Button btnConfirm;
    private OnFragmentInteractionListener mListener;
    private GetQRCodeActivity mainActivity;

    public QRCodePasswordFragment() {
        // Required empty public constructor
    }

    /**
     * The activity model is stored as a Serializable argument, so it is restored with the
     * arguments when the fragment is re-created.
     */
    public static QRCodePasswordFragment newInstance(CommunityActivity param1, String param2) {
        QRCodePasswordFragment fragment = new QRCodePasswordFragment();
        Bundle args = new Bundle();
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
        if (getArguments() != null) {
            mParam1 = (CommunityActivity) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_password, container, false);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so spaces around the code do not cause a mismatch.
                String password = etPassword.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(password)) {
                    Toast.makeText(mainActivity, "请输入活动提取码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Exact, case-sensitive comparison with the model's stored code.
                if (!password.equals(mParam1.getQrCodePass())) {
                    Toast.makeText(mainActivity, "提取码错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Closes the keyboard from the input field before the fragment swap.
                KeyBoardUtils.closeKeybord(etPassword, mainActivity);
                QRCodeShowFragment fragment = QRCodeShowFragment.newInstance(mParam1, "");
                // The host reference is passed on in the same way this fragment received it.
                fragment.setActivity(mainActivity);
                mainActivity.replaceFragment(fragment);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; otherwise attaching fails with a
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
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
