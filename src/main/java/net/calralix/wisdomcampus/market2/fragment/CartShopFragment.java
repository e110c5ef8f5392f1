/*
 * Shows the logged-in user's shopping cart grouped by shop. When a SkuLoadedEvent with status 0
 * arrives, RefreshData reads the cart rows from BuyerCartSkuManager and groups them by shop id
 * into CartShopModel entries, each with a summed total. It then refreshes the adapter, which
 * shares cartShopModelList. onCreateView registers with EventBus, binds the views, and runs
 * initParams before initEvents, because the listeners and RefreshData need the context, user and
 * adapter set there. Row clicks either delete all of a shop's SKUs after confirmation, or open
 * CartSettlementActivity for a shop that is open and whose total reaches its limit price.
 */
package net.calralix.wisdomcampus.market2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.activity.CartSettlementActivity;
import net.calralix.wisdomcampus.market2.adapter.CartShopAdapter;
import net.calralix.wisdomcampus.market2.adapter.CartShopItemAdapter;
import net.calralix.wisdomcampus.market2.model.CartShopModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.SkuLoadedEvent;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.utils.LoginCheck;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CartShopFragment extends Fragment {

    Unbinder unbinder;

    private OnFragmentInteractionListener mListener;

    private Context context;

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public CartShopFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CartShopFragment.
     */
    public static CartShopFragment newInstance(String param1, String param2) {
        // The values travel in the arguments Bundle rather than a constructor, so they survive the
        // framework recreating the fragment through the empty public constructor.
        CartShopFragment fragment = new CartShopFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the plain constructor has no arguments, and both parameter fields
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private User user;

    /**
     * The adapter receives this same list instance in initEvents. RefreshData and the click
     * handlers therefore change it in place and only notify the adapter. Assigning a new list here
     * would leave the adapter showing the old one.
     */
    private List<CartShopModel> cartShopModelList = new ArrayList<>();

    private CartShopAdapter cartShopAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View rootView = inflater.inflate(R.layout.fragment_cart_shop, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // initParams must come first: initEvents passes context to the layout manager, and the
        // listeners read user.
        initParams();
        initEvents();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initParams() {
        context = getActivity();
        // The user is read once per view creation. RefreshData and the delete action both use its
        // service id.
        user = LoginCheck.getLoginedUser();
    }
    /**
     * 目前数据有一个问题，一个商品可以分为《商品》《sku》两部分，而购物车中的只能从一对一个sku
     * 由于没有对sku再次进行聚合，因此目前只能是以《sku》为基础来展示、加减、删除
     * 目前一个《商品》二个《sku》在购物车显示为二个不同的item，数量则是独立分开
     * */
    private void RefreshData() {
        // Holds every cart SKU row stored for this user, across all shops.
        List<BuyerCartSku> dataList = BuyerCartSkuManager.getInstance().listCart(user.getServiceId());
        cartShopModelList.clear();
        // The map starts with one empty list per distinct shop id, since duplicate ids collapse
        // onto one key. HashMap key order sets the order of the shops, not the order of the rows.
        Map<Integer, List<BuyerCartSku>> skuListGroupByShopId = new HashMap<>();
        for (int i = 0; i < dataList.size(); ++i) {
            skuListGroupByShopId.put(dataList.get(i).getShopId(), new ArrayList<>());
        }

        // For each shop the whole row list is scanned again, collecting that shop's rows and
        // accumulating its figures.
        for (Integer shopId : skuListGroupByShopId.keySet()) {
            String shopName = "";
            String icon = "";
            String limitPrice = "";
            BigDecimal shopTotalPrice = new BigDecimal(0);
            int oneselfTake = 0;

            for (BuyerCartSku item : dataList) {
                if (shopId == item.getShopId()) {
                    // The total adds price × count for each row. For example, rows at 2.50 × 2 and
                    // 1.00 × 3 give 5.00 + 3.00 = 8.00. The name, logo, limit price and self-take
                    // flag end up taken from the last matching row.
                    skuListGroupByShopId.get(shopId).add(item);
                    shopName = item.getShopName();
                    icon = item.getShopLogo();

                    //  如果是多规格商品，也直接相加即可
                    shopTotalPrice = shopTotalPrice.add(item.getPrice().multiply(new BigDecimal(item.getCount())));
                    limitPrice = item.getCarriageLowestPrice();
                    oneselfTake = item.getShopOneselfTake();
                }
            }

            // Only shops that collected at least one row become list entries.
            if (skuListGroupByShopId.get(shopId) != null && skuListGroupByShopId.get(shopId).size() > 0) {
                CartShopModel shop = new CartShopModel();
                shop.setShopName(shopName);
                shop.setShopIcon(icon);
                shop.setTotal(shopTotalPrice);
                shop.setShopId(shopId);
                shop.setSkuList(skuListGroupByShopId.get(shopId));
                // The limit price text goes through Long.valueOf, so it must hold a whole number
                // for the model to be built.
                shop.setLimitPrice(new BigDecimal(Long.valueOf(limitPrice)));
                shop.setSelfTake(oneselfTake);

                cartShopModelList.add(shop);
            }
            shopTotalPrice = new BigDecimal(0);
        }
        // The list was rebuilt from scratch, so the whole adapter is refreshed rather than single
        // rows.
        cartShopAdapter.notifyDataSetChanged();
    }

    private void initEvents() {
        // Change animations are turned off so that notifyItemChanged after a quantity change
        // redraws the shop row without the cross-fade.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        cartShopAdapter  = new CartShopAdapter(cartShopModelList);
        cartShopAdapter.bindToRecyclerView(recyclerView);
        // This layout is shown whenever cartShopModelList has no entries, for example after the
        // last shop is deleted.
        cartShopAdapter.setEmptyView(R.layout.good_empty_view);

        cartShopAdapter.setOnQuantityChangedListener(new CartShopItemAdapter.OnQuantityChangedListener() {
            @Override
            public void OnQuantityChanged(View view, int groupPosition, int position, int qty) {
                Logger.i("click itemAdapter" + groupPosition + position + qty);
                cartShopModelList.get(groupPosition).getSkuList().get(position).setCount(qty);
                cartShopAdapter.notifyItemChanged(groupPosition);
            }
        });

        cartShopAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position is the index of the shop row whose child view was clicked.
                switch (view.getId()) {
                    case R.id.iv_clear:
                        Logger.i("click clear");
                        // Confirmation dialog that neither the back key nor an outside touch can
                        // dismiss. The negative button only closes it.
                        new CircleDialog.Builder(getActivity())
                                .setWidth(0.7f)
                                .setText("是否删除此商家的所有商品？")
                                .setPositive("删除", new OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View v) {
                                        // The shop's SKUs are deleted from the cart store first,
                                        // then its entry is removed from the shared list and the
                                        // adapter is refreshed.
                                        BuyerCartSkuManager.getInstance().deleteList(user.getServiceId(),cartShopModelList.get(position).getSkuList());
                                        cartShopModelList.remove(position);
                                        cartShopAdapter.notifyDataSetChanged();
                                    }
                                })
                                .configPositive(new ConfigButton() {
                                    @Override
                                    public void onConfig(ButtonParams params) {
                                        params.textColor = Color.RED;
                                    }
                                })
                                .setNegative("取消", null)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .show();
                        break;

                    case R.id.tv_settlement:
                        Logger.i("click settlement");
                        // Settlement requires total ≥ limit price. With a total of 8.00 and a
                        // limit of 10, compareTo gives -1 and the click does nothing. A total of
                        // 10.00 gives 0 and continues.
                        if( cartShopModelList.get(position).getTotal().compareTo(cartShopModelList.get(position).getLimitPrice()) >= 0){
                            // The first SKU's business switch stands for the whole shop. A value
                            // of 0 shows a paused-business notice and stops there.
                            if(cartShopModelList.get(position).getSkuList().get(0).getBusinessSwitch() ==0){
                                new CircleDialog.Builder(getActivity())
                                        .setWidth(0.7f)
                                        .setText("店铺已暂停营业")
                                        .setPositive("知道了", null)
                                        .configPositive(new ConfigButton() {
                                            @Override
                                            public void onConfig(ButtonParams params) {
                                                params.textColor = 0xff42abfe;
                                            }
                                        })
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .show();
                                return;
                            }else {
                                // 跳转至结算页面
                                Intent intent = new Intent(context, CartSettlementActivity.class);
                                Bundle bundle = new Bundle();
                                // The shop model is cast to Serializable for the Bundle, so
                                // CartShopModel must implement it or this cast throws.
                                bundle.putSerializable("CartSettlementActivity.SHOP_MODEL", (Serializable) cartShopModelList.get(position));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Forwards to the host only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, otherwise attaching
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
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife-bound views. A later onCreateView binds them again.
        unbinder.unbind();
    }

    /**
     * 购物车数据库发生变化 观察者：本身
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatabaseChanged(SkuLoadedEvent event) {
        if (event == null) {
            return;
        }
        // Only status 0 rebuilds the cart. Every other status is ignored.
        switch (event.getStatus()){
            case 0:
                RefreshData();
                break;
            default:
                break;

        }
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
