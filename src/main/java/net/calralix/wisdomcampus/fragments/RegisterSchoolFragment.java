/*
 * Handles the school step of registration: it offers school-name suggestions, checks the typed
 * name against the server and records the matching school. When the view is created, it requests
 * the full school list and feeds the names to the KMPAutoComplTextView as suggestions. The next
 * button changes its look and clickability as the field gains or loses text. A click sends the
 * trimmed name to the server; if at least one school comes back, the first match's id, name and
 * host go into the "REGISTER.FILE" preferences and RegisterMobileFragment is added through the
 * RegisterActivity. Both requests are signed with an MD5 of a millisecond timestamp plus a fixed
 * secret, and both bodies are parsed by parseResponse into a list of School.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.RegisterActivity;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.kmp.KMPAutoComplTextView;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RegisterSchoolFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegisterSchoolFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Gets its suggestion data from the school-list request started in initEvents.
     */
    KMPAutoComplTextView mSchoolNameValue;
    private TextView mBtnSchoolNext;
    /**
     * Set through setActivity; the second request's callbacks use it for toasts, preference writes
     * and navigation.
     */
    RegisterActivity mainActivity;
    /**
     * Shows the loading state during the school check, then either the error message or nothing.
     */
    PromptDialog promptDialog;


    private OnFragmentInteractionListener mListener;

    public RegisterSchoolFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegisterSchoolFragment.
     */
    public static RegisterSchoolFragment newInstance(String param1, String param2) {
        RegisterSchoolFragment fragment = new RegisterSchoolFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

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
        View resultView=inflater.inflate(R.layout.fragment_register_school,container,false);

        // initViews must come first, because initEvents uses both views and the dialog.
        initViews(resultView);
        initEvents();

        return resultView;
    }

    private void initViews(View resultView){
        // The dialog is bound to the host activity and is rebuilt each time the view is created.
        promptDialog=new PromptDialog(getActivity());

        mSchoolNameValue=(KMPAutoComplTextView)resultView.findViewById(R.id.school_name_value);
        mBtnSchoolNext=(TextView) resultView.findViewById(R.id.btn_school_next);
    }

    /**
     * Runs on every onCreateView, so the full list is requested again each time the view is
     * rebuilt.
     */
    private void initEvents(){
        // request is signed with md5(timestamp + shared secret)
        String timestamp1=new Date().getTime()+"";
        String sign1= Md5Code.createMd5Code(timestamp1+ "YOUR_SIGN_SECRET");
        String url1="http://203.0.113.1/wds-zhxy-appServer/core/School/list/all";
        // Logs the URL, timestamp and signature, which makes the signing inputs visible in the
        // log.
        Logger.i("学校模糊查询url："+url1+",timestamp"+timestamp1+",sign"+sign1);
        // The signature and its timestamp travel as query parameters, so the server can recompute
        // the hash from the timestamp.
        OkHttpUtils.get().url(url1)
                .addParams("sign",sign1)
                .addParams("timestamp",timestamp1)
                .build()
                .execute(new Callback(){

                    @Override
                    public Object parseNetworkResponse(Response response, int s) {
                        // Whatever this returns is what onResponse receives as its Object
                        // argument.
                        return parseResponse(response);
                    }


                    @Override
                    public void onError(Call call, Exception e, int s) {
                        Logger.i("获取学校OnError：" );
                        // On failure the field still gets a list, holding one empty name, and a
                        // click handler, so the widget stays usable without real suggestions.
                        List<String> schoolNames=new ArrayList<>();
                        schoolNames.add("");
                        mSchoolNameValue.setDatas(schoolNames);
                        mSchoolNameValue.setOnPopupItemClickListener(text->{
                            mSchoolNameValue.setText(text.toString());
                            // Places the caret after the chosen text so that typing continues at
                            // its end.
                            mSchoolNameValue.setSelection(text.length());
                        });
                    }

                    @Override
                    public void onResponse(Object o, int s) {
                        List<School> schools= (List<School>) o;
                        // A null or empty result leaves the field without suggestion data.
                        if(schools!=null&&schools.size()>0){
                            List<String> schoolNames=new ArrayList<>();
                            for(School school:schools){
                                // Names keep the order the server returned them in.
                                schoolNames.add(school.getName());
                            }
                            mSchoolNameValue.setDatas(schoolNames);
                            mSchoolNameValue.setOnPopupItemClickListener(text->{
                                mSchoolNameValue.setText(text.toString());
                                mSchoolNameValue.setSelection(text.length());
                            });
                        }
                    }
                });

        mSchoolNameValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Any non-empty text makes the button clickable and gives it the active
                // background; clearing the text reverses both.
                if(s.length()>0){
                    mBtnSchoolNext.setClickable(true);
                    mBtnSchoolNext.setFocusable(true);
                    mBtnSchoolNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_clickable_bg));
                }else{
                    mBtnSchoolNext.setClickable(false);
                    mBtnSchoolNext.setFocusable(false);
                    mBtnSchoolNext.setBackground(getActivity().getResources().getDrawable(R.drawable.register_btn_unclickable_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // setOnClickListener makes the view clickable even before any text is typed, so the
        // handler checks for emptiness again itself.
        mBtnSchoolNext.setOnClickListener(v-> {
            if(StringUtils.isNullOrEmpty(mSchoolNameValue.getText().toString())){
                Toast.makeText(mainActivity,"学校不能为空",Toast.LENGTH_SHORT).show();
            }else {
                KeyBoardUtils.closeKeybord(mSchoolNameValue,mainActivity);
                promptDialog.showLoading("正在加载");

                // The name ends up inside a JSON object literal in the URL path, in place of
                // PARAM1.
                String url="http://203.0.113.1/wds-zhxy-appServer/core/School/list/{\"name\":\"PARAM1\"}";
                String name=new Gson().toJson(mSchoolNameValue.getText().toString().trim());
                url=url.replace("PARAM1",Uri.encode(name.substring(1,name.length()-1)));
                // Each click takes a fresh timestamp and signature; the ones from the list request
                // are not reused.
                String timestamp=new Date().getTime()+"";
                String sign=Md5Code.createMd5Code(timestamp+"YOUR_SIGN_SECRET");

                Logger.i("学校验证url："+url+",timestamp"+timestamp+",sign"+sign);

                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign",sign)
                        .addParams("timestamp",timestamp)
                        .build()
                        .execute(new Callback(){
                            @Override
                            public Object parseNetworkResponse(Response response, int i) {
                                return parseResponse(response);
                            }


                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // On a network error the user stays on this step.
                                promptDialog.showError("网络错误，请稍后重试！");
                            }

                            @Override
                            public void onResponse(Object o, int i) {
                                // The loading dialog is dismissed before the result is checked, so
                                // it closes for matches and non-matches alike.
                                promptDialog.dismiss();
                                List<School> schools= (List<School>) o;
                                if(schools!=null&&schools.size()>0){
                                    // Only the first match is used, even if the server returns
                                    // several; the id is stored as its string form.
                                    SharedPreferenceUtils.putString(mainActivity,"REGISTER.FILE","SCHOOL_ID",schools.get(0).getId()+"");
                                    SharedPreferenceUtils.putString(mainActivity,"REGISTER.FILE","SCHOOL",schools.get(0).getName());
                                    SharedPreferenceUtils.putString(mainActivity,"REGISTER.FILE","SCHOOL_HOST",schools.get(0).getHost());

                                    RegisterMobileFragment registerMobileFragment = RegisterMobileFragment.newInstance("", "");

                                    registerMobileFragment.setActivity(mainActivity);
                                    mainActivity.addFragment(registerMobileFragment);
                                }else{
                                    // No match leaves the user on this step with a message that
                                    // the school name is wrong.
                                    Toast.makeText(mainActivity,"学校名称不正确",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });



            }
        });
    }

    /**
     * Reads the whole body as a string, trims it and deserializes it as ArrayList<School>; the
     * TypeToken keeps the element type that erasure would otherwise lose. It returns null when
     * there is no body, and an IOException while reading is rethrown unchecked.
     */
    final Object parseResponse(Response response)  {
        try {

            ResponseBody body = response.body();

            if (body != null) {
                // string() consumes the body, so it can be read only once here.
                String str = body.string().trim();
                Gson gson = new Gson();
                Logger.i("得到学校信息:" + str);

                Type type = new TypeToken<ArrayList<School>>(){}.getType();

                return gson.fromJson(str, type);
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while no listener is attached, that is, before onAttach or after onDetach.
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
