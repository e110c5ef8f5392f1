/*
 * Collects the registration password twice, checks it and, if it passes, stores a hash of it in
 * the "REGISTER.FILE" preferences before adding the next registration step to the hosting
 * RegisterActivity. The activity reference comes in through setActivity and must be set before the
 * buttons are clicked, because both click handlers go through it. Separately, onAttach requires
 * the host context to implement OnFragmentInteractionListener. The two newInstance arguments are
 * read back in onCreate, but nothing in this class uses them.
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
import net.calralix.wisdomcampus.activity.RegisterActivity;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RegisterPwdFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegisterPwdFragment extends Fragment {

    /**
     * Bundle keys that link newInstance to onCreate, so the arguments survive when the fragment is
     * recreated through its empty constructor.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Used for toasts, for preference writes and for moving between registration steps, so a null
     * value fails on the first click.
     */
    private RegisterActivity mainActivity;

    private EditText mPasswordValue,mConfirmValue;
    private Button mBtnPasswordPre,mBtnPasswordNext;

    private OnFragmentInteractionListener mListener;

    public RegisterPwdFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegisterPwdFragment.
     */
    public static RegisterPwdFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields, because the framework restores the Bundle
        // when it recreates the fragment.
        RegisterPwdFragment fragment = new RegisterPwdFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before any button is clicked; this plain field is not part of the arguments
     * Bundle.
     */
    public void setActivity(RegisterActivity activity){
        mainActivity=activity;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View resultView=inflater.inflate(R.layout.fragment_register_pwd,container,false);

        // initViews must run first, because initEvents attaches listeners to the buttons it looks
        // up.
        initViews(resultView);
        initEvents();

        return resultView;
    }

    private void initViews(View resultView){
        mPasswordValue=(EditText) resultView.findViewById(R.id.password_value);
        mConfirmValue=(EditText) resultView.findViewById(R.id.confirm_value);

        mBtnPasswordPre=(Button)resultView.findViewById(R.id.btn_password_pre);
        mBtnPasswordNext=(Button)resultView.findViewById(R.id.btn_password_next);
    }

    private void initEvents(){
        // Going back removes this fragment from the activity and drops whatever was typed.
        mBtnPasswordPre.setOnClickListener(v->{
            mainActivity.removeFragment(this);
        });

        // For example, "abc12" (5 characters) fails here, while "abc123" in both fields goes on to
        // the equality check; the empty checks are also covered by the minimum length.
        mBtnPasswordNext.setOnClickListener(v->{
            // both entries must be 6 to 14 characters long
            if(StringUtils.isNullOrEmpty(mPasswordValue.getText().toString())||
                    StringUtils.isNullOrEmpty(mConfirmValue.getText().toString())||
                    mPasswordValue.getText().toString().length()<6||
                    mPasswordValue.getText().toString().length()>14||
                    mConfirmValue.getText().toString().length()<6||
                    mConfirmValue.getText().toString().length()>14){
                // On any failure both fields are cleared and focus returns to the first one, so
                // the user always enters the pair again.
                mPasswordValue.setText(null);
                mConfirmValue.setText(null);
                mPasswordValue.requestFocus();

                Toast.makeText(mainActivity,"密码格式不对",Toast.LENGTH_SHORT).show();
            }else {
                // The comparison is exact and case-sensitive, so "Abc123" and "abc123" count as
                // different.
                if(!mPasswordValue.getText().toString().equals(mConfirmValue.getText().toString())){
                    mPasswordValue.setText(null);
                    mConfirmValue.setText(null);
                    mPasswordValue.requestFocus();

                    Toast.makeText(mainActivity,"两次密码不一致",Toast.LENGTH_SHORT).show();
                }else{
                    // The keyboard is hidden before the next fragment is added over this one.
                    KeyBoardUtils.closeKeybord(mConfirmValue,mainActivity);
                    // Only the MD5 hash of the trimmed password is kept, under the key "PWD".
                    SharedPreferenceUtils.putString(mainActivity,"REGISTER.FILE","PWD",
                            Md5Code.createMd5Code(mPasswordValue.getText().toString().trim()));

                    // The next step gets empty arguments and the same activity reference before it
                    // is added, because its handlers also need the activity.
                    RegisterVerifiedFragment registerVerifiedFragment=RegisterVerifiedFragment.newInstance("","");

                    registerVerifiedFragment.setActivity(mainActivity);
                    mainActivity.addFragment(registerVerifiedFragment);
                }
            }
        });
    }

    /**
     * Does nothing while no listener is attached, that is, before onAttach or after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once instead of at the
        // first callback.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
