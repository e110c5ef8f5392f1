/*
 * Shows a paged list of users for the logged-in host, fetched from one of two server paths chosen
 * by the int argument. Pull-to-refresh clears myFriendList and reloads the first page, while
 * load-more appends the page counted by page. Both send the same signed, encrypted GET request and
 * hand the body to parseResponse, whose User list reaches onResponse. The host activity must
 * implement OnFragmentInteractionListener, and binding in onCreateView must precede initEvents
 * because the handlers use the bound views. The first load starts by itself through a delayed
 * autoRefresh, and tapping a row opens UserProfileActivity for that user.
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
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.adapter.MyAttentionAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.SchoolBaseUserServer;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A simple {@link Fragment} subclass showing the attention or fans list.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface.
 */
public class AttentionFragment extends Fragment {
    public static final String TYPE_ATTENTION = "TYPE_ATTENTION";
    /**
     * Values of mParam1 that choose the request path; any other value makes refresh and load-more
     * stop with an error toast. The value is also passed to MyAttentionAdapter.
     */
    public static final int TYPE_ATTENTION_MY = 1;
    public static final int TYPE_MY_ATTENTION = 2;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @BindView(R.id.list_view)
    ListView listView;

    @BindView(R.id.refresh_view_frame)
    PtrClassicFrameLayout refreshViewFrame;

    private OnFragmentInteractionListener mListener;
    Unbinder unbinder;

    MyAttentionAdapter adapter;
    /**
     * Backing list shared with the adapter; it is only cleared and refilled in place, so the
     * adapter sees changes after notifyDataSetChanged and item clicks can index into it by
     * position.
     */
    List<User> myFriendList = new ArrayList<>();
    Context mContext;
    int mParam1;
    private String mParam2;
    private User host;
    /**
     * Number of load-more pages fetched since the last refresh: refresh resets it to 0, load-more
     * raises it before sending and lowers it again when there is no host or the request fails.
     */
    int page = 0;

    public AttentionFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the list type in param1 and a string in param2 in the arguments bundle, so they
     * survive recreation and are read back in onCreate.
     */
    public static AttentionFragment newInstance(int param1, String param2) {
        AttentionFragment fragment = new AttentionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_attention, container, false);
        // Binding has to come before initEvents, since it sets refreshViewFrame and listView,
        // which initEvents uses at once.
        unbinder = ButterKnife.bind(this, view);
        initParams();
        initEvents();
        return view;
    }

    private void initParams() {
        mContext = getActivity();
        // The host is read once per view creation; if it is null, every refresh or load-more stops
        // with a login toast.
        host = UserManager.getInstance().getHost();
    }

    private void initEvents() {
        this.refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Old rows are dropped before the request so the list shows empty while loading;
                // onResponse clears again before filling.
                myFriendList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                page = 0;
                String URL_GetFriends;
                if (mParam1 == TYPE_MY_ATTENTION) {
                    URL_GetFriends = "http://203.0.113.10/campus-appServer/zhxyapp/Attention/page/myAttention";
                } else if (mParam1 == TYPE_ATTENTION_MY) {
                    URL_GetFriends = "http://203.0.113.10/campus-appServer/zhxyapp/Attention/page/myFans";
                } else {
                    Toast.makeText(mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    frame.refreshComplete();
                    return;
                }
                if (host == null) {
                    Toast.makeText(mContext, "请先登陆", Toast.LENGTH_SHORT).show();
                    frame.refreshComplete();
                    return;
                }
                // The sign is the MD5 of the timestamp, the raw access token and a fixed suffix,
                // while the token sent is encrypted with every % replaced by -.
                String timestamp = "" + System.currentTimeMillis();
                String token = PasswordEncryptor.encrypt(
                        SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp
                        + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                // The params value is a JSON object holding the host's service id, encrypted the
                // same way as the token.
                String params = "{\"userId\":\"" + host.getServiceId()
                        + "\"}";
                String paramsEncrypy = PasswordEncryptor.encrypt(params)
                        .replaceAll("%", "-");
                Logger.i("获取关注列表url：" + URL_GetFriends);

                // A refresh always asks for the first page, starting at
                // Constant.COMMON_START_INDEX with Constant.COMMON_PAGE_SIZE rows.
                OkHttpUtils.get().url(URL_GetFriends)
                        .addParams("sign", sign)
                        .addParams("accessToken", token)
                        .addParams("timestamp", timestamp)
                        .addParams("params", paramsEncrypy)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // The List<User> returned here arrives as the response argument of
                                // onResponse.
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                // refreshViewFrame is null once onDestroyView has unbound the
                                // views, so a late failure stops after the toast.
                                if (refreshViewFrame == null) {
                                    return;
                                }
                                refreshViewFrame.refreshComplete();
                                // Passing true keeps load-more usable after the refresh ends,
                                // whether it failed or succeeded.
                                refreshViewFrame.loadMoreComplete(true);
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                if (refreshViewFrame == null) {
                                    return;
                                }
                                List<User> objects = (List<User>) response;
                                myFriendList.clear();
                                myFriendList.addAll(objects);
                                // An empty reply shows a no-data toast and refreshes the adapter
                                // so the cleared rows disappear; the adapter is created on the
                                // first non-empty reply and then reused.
                                if (myFriendList == null || myFriendList.size() <= 0) {

                                    Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (adapter == null) {
                                        adapter = new MyAttentionAdapter(mContext, myFriendList, mParam1);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });
        // page is raised first so the request below targets the next page.
        this.refreshViewFrame.setOnLoadMoreListener(() -> {
            page++;
            String URL_GetFriends;
            if (mParam1 == TYPE_MY_ATTENTION) {
                URL_GetFriends = "http://203.0.113.10/campus-appServer/zhxyapp/Attention/page/myAttention";
            } else if (mParam1 == TYPE_ATTENTION_MY) {
                URL_GetFriends = "http://203.0.113.10/campus-appServer/zhxyapp/Attention/page/myFans";
            } else {
                Toast.makeText(mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            if (host == null) {
                Toast.makeText(mContext, "请先登陆", Toast.LENGTH_SHORT).show();
                // Undoing the increment keeps page in step with the rows actually loaded.
                page--;
                refreshViewFrame.loadMoreComplete(true);
                return;
            }
            String timestamp = "" + System.currentTimeMillis();
            String token = PasswordEncryptor.encrypt(
                    SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
            String sign = Md5Code.createMd5Code(timestamp
                    + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
            String params = "{\"userId\":\"" + host.getServiceId()
                    + "\"}";
            String paramsEncrypy = PasswordEncryptor.encrypt(params)
                    .replaceAll("%", "-");
            Logger.i("关注列表 加载更多  url：" + URL_GetFriends);

            // The start index is page times Constant.COMMON_PAGE_SIZE, so with a page size of 20
            // the first load-more (page 1) starts at 20 and the second at 40.
            OkHttpUtils.get().url(URL_GetFriends)
                    .addParams("sign", sign)
                    .addParams("accessToken", token)
                    .addParams("timestamp", timestamp)
                    .addParams("params", paramsEncrypy)
                    .addParams("startIndex", Constant.COMMON_PAGE_SIZE * page + "")
                    .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            return parseResponse(response);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            // The failed page is undone so the next load-more asks for the same
                            // start index again.
                            page--;
                            if (refreshViewFrame == null) {
                                return;
                            }
                            refreshViewFrame.loadMoreComplete(true);
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            if (refreshViewFrame == null) {
                                return;
                            }
                            List<User> objects = (List<User>) response;
                            if (objects == null || objects.size() <= 0) {
                                // Passing false tells the layout there is no more data to load.
                                refreshViewFrame.loadMoreComplete(false);
                            } else {
                                myFriendList.addAll(objects);
                                if (adapter == null) {
                                    adapter = new MyAttentionAdapter(mContext, myFriendList, mParam1);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        }
                    });
        });
        // Load-more starts enabled; the callbacks keep it enabled with loadMoreComplete(true)
        // after each error or non-empty page.
        this.refreshViewFrame.setLoadMoreEnable(true);

        // The clicked position indexes myFriendList directly, and that User is passed as a
        // Serializable extra under "user_class".
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Logger.i("click list item ---> " + position);
            Intent it = new Intent(mContext, UserProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user_class", myFriendList.get(position));
            it.putExtras(bundle);
            startActivity(it);
        });
        // The first load goes through autoRefresh, which runs onRefreshBegin above, 150 ms after
        // the handlers are set.
        this.refreshViewFrame.postDelayed(() -> refreshViewFrame.autoRefresh(), 150);
    }

    /**
     * Reads the response body, parses it with Gson into SchoolBaseUserServer and converts each
     * pageData entry with ConverntUtils.converntUser; it returns an empty list when the parsed
     * object is null or has no entries.
     */
    final Object parseResponse(Response response) {
        List<User> objects = new ArrayList<>();
        try {
            // requireNonNull throws when the body is null; the text is trimmed before parsing.
            String result = Objects.requireNonNull(response.body()).string().trim();
            Logger.i("关注列表返回值" + result);

            Gson gson = new Gson();
            SchoolBaseUserServer server = gson.fromJson(result, SchoolBaseUserServer.class);
            // Gson returns null for empty input, so an empty body yields an empty list.
            if (server != null) {
                if (server.getPageData().size() > 0) {
                    for (SchoolBaseUser b : server.getPageData()) {
                        User u = ConverntUtils.converntUser(b, 4);
                        objects.add(u);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A body read failure is rethrown unchecked instead of returning a partial list.
            throw new RuntimeException(e);
        }
        return objects;
    }

    /**
     * Forwards a Uri to the host activity only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Attaching to a context that does not implement OnFragmentInteractionListener throws, so any
     * host activity must implement it.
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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Unbinding sets listView and refreshViewFrame to null, which is what the null checks in the
     * request callbacks test for.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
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
