/*
 * Shows the shops recommended for one school and opens a shop's page when its entry is tapped.
 * onCreateView inflates the layout, registers with EventBus, binds the views and calls loadData.
 * loadData marks the fragment loaded, reads the host activity and the logged-in user, sets up the
 * adapter and calls loadShopList. loadShopList sends a signed, encrypted GET with a fixed
 * province, city and county plus a school id, and puts the returned schoolShop list into the
 * adapter. Login and school-selection events change the user or the school and send the request
 * again.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.util.ArrayList;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market.widget.HeaderViewPagerFragment;
import net.calralix.wisdomcampus.market2.adapter.MarketRecommendAdapter;
import net.calralix.wisdomcampus.market2.model.RecommendShop;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.event.MarketLocationEvent;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.supermarket.view.CustomLoadMoreView;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//TODO 固定死 甘肃省 兰州市 安宁区 的数据
public class MarketRecommendSchoolFragment extends HeaderViewPagerFragment {

    /**
     * Bound in onCreateView; the binding is released again in onDestroyView through unbinder.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    Unbinder unbinder;

    /**
     * Set from the host activity in initParams and used to start SupermarketActivity when an item
     * is clicked.
     */
    private Context context;
    private User user;
    /**
     * Set by school-selection events and cleared on login; when not null it takes priority over
     * the user's school in getRequestSchoolId.
     */
    private School currentSchool;
    private MarketRecommendAdapter adapter;
    private View rootView;

    /**
     * The region sent in every request; nothing in this class changes these three values.
     */
    private String selectProvince = "甘肃省";
    private String selectCity = "兰州市";
    private String selectCounty = "安宁区";

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever no host is attached.
     */
    private OnFragmentInteractionListener mListener;

    public MarketRecommendSchoolFragment() {
    }

    public static MarketRecommendSchoolFragment newInstance() {
        MarketRecommendSchoolFragment fragment = new MarketRecommendSchoolFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The isRegistered check matters because onCreateView runs again when the view is rebuilt,
        // while the registration lasts until onDestroy, and EventBus throws if the same subscriber
        // registers twice.
        rootView = inflater.inflate(R.layout.fragment_market_recommend_school, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must come before loadData, because initRecyclerView uses the bound recyclerView.
        unbinder = ButterKnife.bind(this, rootView);
        loadData();
        return rootView;
    }

    @Override
    protected void loadData() {
        // The flag is set first, so the event handlers may send the request again from here on.
        isLoaded = true;
        // The order matters: the user is read before loadShopList picks the school id, and the
        // adapter exists before a response calls setNewData on it.
        initParams();
        initRecyclerView();
        loadShopList();
    }

    private void initParams() {
        context = this.getActivity();
        user = LoginCheck.getLoginedUser();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MarketRecommendAdapter(new ArrayList<>());
        adapter.bindToRecyclerView(recyclerView);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setEmptyView(R.layout.good_empty_view);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // There is no paging: every shop arrives in one response, so each load-more request is
        // ended at once.
        adapter.setOnLoadMoreListener(() ->
                adapter.loadMoreEnd(), recyclerView);
        // A tap on the rcr_view child passes the shop at that position to SupermarketActivity as a
        // Serializable extra; the cast needs each list item to be Serializable.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.rcr_view:
                    Intent intent = new Intent(context, SupermarketActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("SupermarketActivity.SHOP_MODEL", (Serializable) adapter.getData().get(position));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
            }
        });

    }

    /**
     * Picks the school id in this order: the selected school, then the user's schoolId parsed as
     * an int, then 1. Example: no school selected and a user with schoolId "12" gives 12. A
     * non-numeric schoolId makes Integer.valueOf throw NumberFormatException.
     */
    private int getRequestSchoolId() {
        int schoolId = 1;// default SCHOOL
        if (currentSchool != null) {
            schoolId = currentSchool.getId();
        } else if (user != null) {
            schoolId = Integer.valueOf(user.getSchoolId());
        }
        return schoolId;
    }

    private void loadShopList() {
        final int schoolId = getRequestSchoolId();
        // The timestamp is the time in milliseconds as text. The sign is the MD5 of that timestamp
        // followed by a fixed suffix, and both are sent with the request.
        String timestamp = System.currentTimeMillis() + "";
        String sign = Md5Code.createMd5Code(timestamp + "<sign-salt>");
        //{"province":"甘肃省"， "city":"兰州市"， "county":"安宁区"}
        String params = "{\"province\":\"" + selectProvince + "\", \"city\":\"" + selectCity + "\", \"county\":\"" + selectCounty + "\",\"schoolId\":" + schoolId + "}";
        Logger.i("为加密[31]params：" + params);
        // Each "%" in the encrypted text becomes "-" before it goes into the query string.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("精选店铺[31]url：http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShop/V32?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);

        OkHttpUtils.get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShop/V32")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public RecommendShop parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String result = null;
                        if (response.body() != null) {
                            result = response.body().string().trim();
                        }
                        if (!StringUtils.isNullOrEmpty(result)) {
                            Logger.i("精选店铺[31]" + result);
                            return gson.fromJson(result, new TypeToken<RecommendShop>() {
                            }.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        RecommendShop responseModel = (RecommendShop) response;
                        if (responseModel != null) {
                            adapter.setNewData(responseModel.getSchoolShop());
                        }
                    }
                });

    }


    /**
     * Passes the uri on to the host, and only while one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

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

    @Override
    public View getScrollableView() {
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only the view bindings are released here; the EventBus registration stays until
        // onDestroy.
        super.onDestroyView();
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        if (event.getStatus() == 0 && isLoaded) {
            user = LoginCheck.getLoginedUser();
            currentSchool = null;
            if (isLoaded) {
                loadShopList();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSchoolSelected(MarketLocationEvent event) {
        if (event != null) {
            currentSchool = event.getSelectedSchool();
            if (isLoaded) {
                loadShopList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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
