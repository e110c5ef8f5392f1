/*
 * Final registration step. Its only action is a finish button that asks the host RegisterActivity
 * to close the registration page. Views are bound with ButterKnife in onCreateView and unbound in
 * onDestroyView. The host must be supplied through setActivity before the button is clicked,
 * because the click handler calls it directly.
 */
package net.calralix.wisdomcampus.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.RegisterActivity;

/**
 * 注册-完成：注册成功后点击"完成"关闭注册页，回到登录页
 */
public class RegisterConfirmFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @BindView(R.id.btn_finish)
    TextView btnFinish;

    private RegisterActivity mainActivity;
    private Unbinder unbinder;

    public RegisterConfirmFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments bundle; this class never reads them back.
     */
    public static RegisterConfirmFragment newInstance(String param1, String param2) {
        RegisterConfirmFragment fragment = new RegisterConfirmFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivity(RegisterActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_confirm, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views. As a result,
        // btnFinish and the click binding exist only while the view does.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.btn_finish)
    void onViewClicked() {
        mainActivity.finishThisPage();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
