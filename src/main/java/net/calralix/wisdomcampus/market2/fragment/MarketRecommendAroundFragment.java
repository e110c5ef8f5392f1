/*
 * Lists recommended nearby shops on a header view pager page and opens a shop's ordering screen
 * when one is tapped. onCreateView only inflates, registers with EventBus and binds views.
 * loadData, overridden from HeaderViewPagerFragment, sets isLoaded, reads the user, builds the
 * adapter and fetches the list. loadShopList sends a signed GET whose params carry an encrypted
 * JSON of region and school, parses the reply as RecommendShop, and replaces the adapter's data
 * with its around shops. Login and school events reload only after loadData has run, since the
 * adapter exists only from then.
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

public class MarketRecommendAroundFragment extends HeaderViewPagerFragment {

    private View rootView;
    Unbinder unbinder;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private Context context;

    private User user;
    /**
     * Set by school-selection events and cleared on login. While set, its id takes precedence over
     * the user's school.
     */
    private School currentSchool;
    /**
     * Region values sent with every request. Nothing in this class assigns them anywhere else.
     */
    private String selectProvince = "甘肃省";
    private String selectCity = "兰州市";
    private String selectCounty = "安宁区";

    private MarketRecommendAdapter adapter;

    private OnFragmentInteractionListener mListener;

    public MarketRecommendAroundFragment() {
        // Required empty public constructor
    }

    public static MarketRecommendAroundFragment newInstance() {
        MarketRecommendAroundFragment fragment = new MarketRecommendAroundFragment();
        // No arguments are put in the Bundle, so this fragment carries no construction parameters.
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
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_market_recommend_around, container, false);

        // onCreateView may run again for the same fragment, and EventBus throws on a second
        // registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;

    }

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
    protected void loadData() {
        // isLoaded is set before anything else, so login and school events that arrive from now on
        // trigger reloads.
        isLoaded = true;

        // Order matters: loadShopList reads the user set by initParams, and its response writes
        // into the adapter created by initRecyclerView.
        initParams();
        initRecyclerView();
        loadShopList();
    }

    private void initParams(){
        context = getActivity();
        user = LoginCheck.getLoginedUser();
    }

    private void initRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts empty. Data arrives only through setNewData in the network callback.
        adapter = new MarketRecommendAdapter(new ArrayList<>());

        // 2.设置适配器给recyclerView
        adapter.bindToRecyclerView(recyclerView);
        ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setEmptyView(R.layout.good_empty_view);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // Any load-more trigger is answered at once with loadMoreEnd, so no further pages are ever
        // requested.
        adapter.setOnLoadMoreListener(() -> adapter.loadMoreEnd(), recyclerView);
        // The lambda's adapter parameter shadows the field. position indexes its current data
        // list.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.rcr_view:
                    //跳转到对应的下单页面
                    Intent intent = new Intent(context, SupermarketActivity.class);
                    Bundle bundle = new Bundle();
                    // The tapped shop element is cast to Serializable for the Bundle, so its type
                    // must implement that interface.
                    bundle.putSerializable("SupermarketActivity.SHOP_MODEL", (Serializable) adapter.getData().get(position));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
            }
        });
    }

    /**
     * The school id is chosen as follows. With a selected school of id 12 the result is 12. With
     * no selected school and a user schoolId of "7" it is 7. With no user at all it is 1. The
     * user's schoolId must be numeric text, or Integer.valueOf throws.
     */
    private int getRequestSchoolId() {
        int schoolId;
        if (currentSchool != null) {
            schoolId = currentSchool.getId();
        } else {
            schoolId = user != null ? Integer.valueOf(user.getSchoolId()) : 1;
        }
        return schoolId;
    }

    private void loadShopList(){
        Gson gson = new Gson();

        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShop/V32";

        // The timestamp is taken in milliseconds. It feeds the sign and is also sent on its own,
        // so both must come from the same value.
        String timestamp = System.currentTimeMillis() + "";
        // sign is the MD5 of the timestamp followed by a fixed suffix.
        String params_content = Md5Code.createMd5Code( timestamp + "SIGN_SALT_PLACEHOLDER");

        int schoolId = getRequestSchoolId();

        // The plain JSON looks like {"province":"…","city":"…","county":"…","schoolId":7}.
        // schoolId is left unquoted, as a number.
        String params = "{\"province\":\"" + selectProvince + "\", \"city\":\"" + selectCity + "\", \"county\":\"" + selectCounty + "\",\"schoolId\":" + schoolId + "}";
        Logger.i("为加密[31]params：" + params);
        params = PasswordEncryptor.encrypt(params);
        // After encryption, every '%' becomes '-'. For example, "ab%2F" is sent as "ab-2F".
        params = params.replaceAll("%", "-");
        Logger.i("精选店铺[31]url：" + url + "?sign=" + params_content + "&timestamp=" + timestamp + "&params=" + params);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", params_content)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // A missing body, or text that trims to empty, yields null here, and
                        // onResponse then skips the update.
                        String resp = null;
                        if(response.body() != null){
                            resp = response.body().string().trim();}
                        if (!StringUtils.isNullOrEmpty(resp)) {
                            Logger.i("精选店铺[31]" + resp);
                            // The TypeToken wraps a non-generic class, so this parses exactly as
                            // RecommendShop.class would.
                            return gson.fromJson(resp, new TypeToken<RecommendShop>() {
                            }.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the stack trace is printed and the list keeps whatever it
                        // showed before.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        RecommendShop recommendShop = (RecommendShop) response;
                        if (recommendShop != null) {
                            // setNewData replaces the whole list with the around shops, so
                            // repeated reloads never duplicate rows.
                            adapter.setNewData(recommendShop.getAroundShop());
                        }
                    }
                });
    }

    @Override
    public View getScrollableView() {
        // The whole root view is reported to the header pager as this page's scrollable view.
        return rootView;
    }

    /**
     * 监听登录改变 观察者：本身
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Status 0 re-reads the logged-in user and drops the selected school, so the next request
        // falls back to the user's school or to 1.
        switch (event.getStatus()) {
            case 0: {
                if (isLoaded) {
                    user = LoginCheck.getLoginedUser();
                    currentSchool = null;
                    if (isLoaded) {
                        loadShopList();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 监听切换学校 观察者：本身
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSchoolSelected(MarketLocationEvent event) {
        if (event == null) {
            return;
        } else {
            // The school is stored even before loadData runs, so the first request already uses
            // it. The list reloads at once only when already loaded.
            currentSchool = event.getSelectedSchool();
            if (isLoaded) {
                loadShopList();
            }
        }
    }

    /**
     * 销毁时取消订阅广播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. Events keep arriving until this point, even
        // after the view is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound recyclerView. The adapter field still refers to the old adapter until
        // loadData runs again.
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
