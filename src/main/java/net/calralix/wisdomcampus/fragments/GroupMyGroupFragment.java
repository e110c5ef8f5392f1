/*
 * Shows the circles the signed-in user belongs to in a pull-to-refresh list, and opens a circle's
 * page when a row is tapped. onCreateView finds the views, takes the application context and wires
 * the events. A delayed autoRefresh then fires the refresh handler, which signs a GET request with
 * the session token and a timestamp. parseResponse turns the returned CircleUser array into Group
 * objects, and onResponse copies them into mGroups, the list that the adapter and the click
 * handler both read. Load-more is disabled, so each refresh replaces the whole list.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.GroupDisplayPageActivity;
import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.adapter.GroupMyGroupAdapter;
import net.calralix.wisdomcampus.application.App;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.group.CircleUser;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的圈子
 */
public class GroupMyGroupFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host context and cleared in onDetach; onButtonPressed forwards to
     * it only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private ListView mListView;
    private GroupMyGroupAdapter mAdapter;
    private Context mContext;

    /**
     * Backing list for the adapter and the item click handler. Refreshes clear and refill it in
     * place rather than replacing it, so a ListView position indexes straight into it.
     */
    private List<Group> mGroups = new ArrayList<>();

    public GroupMyGroupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GroupMyGroupFragment.
     */
    public static GroupMyGroupFragment newInstance(String param1, String param2) {
        // Values stored through setArguments stay in the fragment's arguments, so onCreate can
        // read them back even when the system recreates the fragment.
        GroupMyGroupFragment fragment = new GroupMyGroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_group_my_group, container, false);
        // Order matters here: initView must find the views before initEvents attaches handlers to
        // them, and initParams must set mContext, which those handlers later use for intents and
        // the adapter.
        initView(view);
        initParams();
        initEvents();
        return view;
    }

    /**
     * Registers the refresh handler and the item clicks. The 150 ms postDelayed autoRefresh runs
     * on a later UI-thread pass, after setPtrHandler below has already been called in this method,
     * so the automatic refresh reaches onRefreshBegin.
     */
    private void initEvents() {

        //自动刷新
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        }, 150);

        // Each pull or automatic refresh rebuilds the request from scratch. The URL embeds the
        // host user's service id in the JSON filter; for example, service id "42" yields
        // {"and_=_userId":"42"}.
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // circles the current user belongs to
                String url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleUser/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}"
                        .replace("PARAM1", UserManager.getInstance().getHost().getServiceId());
                // The timestamp is the current time in milliseconds as a decimal string. It is
                // sent as a query parameter and also placed before the token and the fixed suffix
                // to form the sign, so both uses must take the same value.
                String timestamp = "" + new Date().getTime();
                String token = SessionManager.getInstance().getAccessToken();
                String sign = Md5Code.createMd5Code(timestamp + token + "SIGN_SALT");

                String accessToken1 = null;
                // With no token, no request is sent. A dialog offers to open LoginActivity or to
                // dismiss, and refreshComplete runs before returning so the header leaves its
                // refreshing state.
                if (token == null) {
                    final MaterialDialog alert = new MaterialDialog(getActivity());
                    alert.setTitle("提示")
                            .setMessage("登录信息过期，请重新登录")
                            .setCanceledOnTouchOutside(true)
                            .setPositiveButton("去登陆", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // mContext is the application context and only names the
                                    // target class; the fragment's own startActivity launches it
                                    // through the host activity.
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                    alert.dismiss();
                                }
                            }).setNegativeButton("暂不登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }).show();
                    ptrClassicFrameLayout.refreshComplete();
                    return;
                } else {
                    // The token that is sent is the PasswordEncryptor result with every '%'
                    // changed to '-', while the sign above uses the raw token.
                    accessToken1 = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                }
                final String accessToken = accessToken1;

                Logger.i("我的圈子 url：" + url);

                // On this GET builder, addParams appends sign, accessToken and timestamp to the
                // query string.
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // Whatever parseResponse returns, a List<Group> or null, is what
                                // onResponse receives as its Object argument; an exception thrown
                                // during parsing goes to onError instead.
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both the refresh header and the load-more footer are reset on
                                // failure, and the current mGroups content stays on screen.
                                ptrClassicFrameLayout.refreshComplete();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<Group> groups = (List<Group>) response;
                                // A null result from a failed parse clears the list and leaves it
                                // empty.
                                mGroups.clear();
                                if (groups != null) {
                                    mGroups.addAll(groups);
                                }
                                // The adapter is created only once at least one group has arrived.
                                // For example, a first refresh returning [] leaves mListView
                                // without an adapter, and a later refresh with two groups creates
                                // it then. After that, OnDataChanged is handed the same mGroups
                                // list.
                                if (mAdapter != null) {
                                    mAdapter.OnDataChanged(mGroups);
                                } else if (mGroups.size() > 0) {
                                    mAdapter = new GroupMyGroupAdapter(mContext, mGroups);
                                    mListView.setAdapter(mAdapter);
                                }
                                ptrClassicFrameLayout.refreshComplete();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }
                        });
            }
        });
        ptrClassicFrameLayout.setLoadMoreEnable(false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped Group is passed whole as a Serializable extra under
                // "GROUP.CLASS.NAME", so the cast requires Group to implement Serializable.
                Intent intent = new Intent(mContext, GroupDisplayPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("GROUP.CLASS.NAME", (Serializable) mGroups.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    /**
     * Reads the body once and parses it as a JSON array of CircleUser. Each entry's circleId is
     * converted into a Group through ConverntUtils.converntGroup, keeping the server's order. Any
     * exception is printed and the method returns null; this covers an unreadable body, malformed
     * JSON, a null array from an empty body, or a conversion failure.
     */
    private Object parseResponse(Response response) {
        List<Group> groups = new ArrayList<>();
        try {
            String mString = response.body().string().trim();
            Logger.i("我的圈子返回值：" + mString);
            Gson gson = new Gson();
            List<CircleUser> mCirCleUser = gson.fromJson(mString, new TypeToken<ArrayList<CircleUser>>() {
            }.getType());
            for (CircleUser circleUser : mCirCleUser) {
                groups.add(ConverntUtils.converntGroup(circleUser.getCircleId()));
            }
            return groups;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initParams() {
        // Uses the application context, not the host activity; it outlives the fragment and serves
        // for intents and the adapter.
        mContext = App.getContext();
    }

    private void initView(View view) {
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view_frame_group_my_group_fragment);
        mListView = (ListView) view.findViewById(R.id.list_view_group_my_group_fragment);
    }


    /**
     * Forwards a Uri to the host listener; does nothing while detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; attaching to any other host
        // throws a RuntimeException.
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
        // Dropped so the fragment keeps no reference to a host it has left.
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
