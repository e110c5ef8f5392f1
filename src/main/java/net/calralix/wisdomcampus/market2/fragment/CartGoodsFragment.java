/*
 * Lists the logged-in user's cart items from BuyerCartSkuManager and lets the user toggle
 * selection, change quantities, delete an item after a confirmation dialog, and submit the
 * selected items to CartSettlementActivity. Every change ends in dataChangedListener, which
 * rebuilds selectedModelList and totalPrice from cartModelList and repaints the footer and submit
 * button. onCreateView registers with EventBus, binds the views, then runs initParams before
 * initEvents, because the layout manager and adapter setup need the context set by initParams. A
 * SkuLoadedEvent with status 0 reloads the list from the store. The host activity must implement
 * OnFragmentInteractionListener, otherwise onAttach throws.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.activity.CartSettlementActivity;
import net.calralix.wisdomcampus.market2.adapter.CartGoodsAdapter;
import net.calralix.wisdomcampus.market2.model.CartShopModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.SkuLoadedEvent;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.TextParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CartGoodsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CartGoodsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CartGoodsFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    CartGoodsAdapter cartAdapter;
    Unbinder unbinder;
    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.iv_selector_all)
    ImageView ivSelectorAll;
    @BindView(R.id.tv_select_goods)
    TextView tvSelectGoods;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    /**
     * Positions reported by the adapter callbacks are used as indices into this list, so it has to
     * hold the same items, in the same order, as the adapter displays.
     */
    List<BuyerCartSku> cartModelList = new ArrayList<>();
    /**
     * Cleared and refilled by dataChangedListener; on submit this same list object is placed into
     * the CartShopModel.
     */
    private List<BuyerCartSku> selectedModelList = new ArrayList<>();
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private User user;
    /**
     * Stays null until the first dataChangedListener call, which initEvents makes as its last
     * step.
     */
    private BigDecimal totalPrice;
    private Context context;

    public CartGoodsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CartGoodsFragment.
     */
    public static CartGoodsFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle, so they survive the fragment being
        // recreated; onCreate copies them into mParam1 and mParam2.
        CartGoodsFragment fragment = new CartGoodsFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cart_goods, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        initParams();
        initEvents();
        return view;
    }

    private void RefreshData() {
        // Needs user from initParams to be a logged-in user and cartAdapter from initEvents to
        // exist. The fetched list replaces cartModelList, is given to the adapter, and the totals
        // are then recomputed.
        cartModelList = BuyerCartSkuManager.getInstance().listCartGoods(user.getServiceId());
        cartAdapter.setNewData(cartModelList);
        dataChangedListener();
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        context = getActivity();
        // The logged-in user is fetched once per view creation; RefreshData uses its service id to
        // query the cart.
        user = LoginCheck.getLoginedUser();
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        // Disabling change animations stops notifyItemChanged, used when a selection is toggled,
        // from cross-fading the row.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        cartAdapter = new CartGoodsAdapter(cartModelList);
        cartAdapter.bindToRecyclerView(recyclerView);
        cartAdapter.setEmptyView(R.layout.good_empty_view);
        CartGoodsFragment fragment = this;
        // Only taps on the iv_clear child are handled; every other child view id falls through the
        // switch.
        cartAdapter.setOnItemChildClickListener((adapter, view, i) -> {
            switch (view.getId()) {
                case R.id.iv_clear:
                    new CircleDialog.Builder(fragment.getActivity())
                            .setWidth((float) 0.7)
                            .setText("确定删除此商品？")
                            .setPositive("删除", new OnMultiClickListener() {
                                @Override
                                public void onMultiClick(View view) {
                                    // Deletes from the store first, then removes index i from the
                                    // in-memory list, then redraws all rows and recomputes the
                                    // totals so the footer matches the shorter list.
                                    BuyerCartSkuManager.getInstance().delete(cartModelList.get(i));
                                    cartModelList.remove(i);
                                    cartAdapter.notifyDataSetChanged();
                                    dataChangedListener();
                                }
                            })
                            .configPositive(new ConfigButton() {
                                // Colours the delete button red; the cancel button gets no
                                // listener and just closes the dialog, which cannot be dismissed
                                // by back or an outside touch.
                                @Override
                                public void onConfig(ButtonParams params) {
                                    //positive按钮颜色
                                    params.textColor = Color.RED;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                    break;
            }
        });
        cartAdapter.setOnGoodsSelectedListener((view, i) -> {
            // Inverts the item's selected flag in place, redraws only that row, then recomputes
            // the count and total.
            cartModelList.get(i).setGoodsSelected(!cartModelList.get(i).getGoodsSelected());
            cartAdapter.notifyItemChanged(i);
            dataChangedListener();
        });
        cartAdapter.setOnQuantityChangedListener((view, i, i1) -> {
            // i1 is the new quantity; it is written into the item and the total recomputed, with
            // no row redraw requested.
            cartModelList.get(i).setCount(i1);
            dataChangedListener();
        });

        // Registering a click listener makes the view clickable, so the dataChangedListener call
        // after this setup is what disables the button when nothing is selected.
        tvSubmit.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                CartShopModel model = new CartShopModel();
                model.setSkuList(selectedModelList);
                // The settlement model is sent with a shop id of 1 and a self-take flag of 0,
                // together with the selected items and the current total.
                model.setShopId(1);
                model.setTotal(totalPrice);
                model.setSelfTake(0);
                Intent intent = new Intent(context, CartSettlementActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CartSettlementActivity.SHOP_MODEL", model);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        dataChangedListener();


    }

    /**
     * 当前数据的变化事件
     */
    final void dataChangedListener() {//此方法用于实时改变价格与item事件的监听
        // Walks the whole list each time rather than updating incrementally. For example, selected
        // items priced 12.50 x 2 and 3.00 x 1 give 25.00 + 3.00 = 28.00 and a count of 2.
        int selectedCount = 0;
        BigDecimal price = new BigDecimal(0);
        selectedModelList.clear();
        for (BuyerCartSku bean : cartModelList) {
            if (bean.isGoodsSelected()) {
                selectedCount += 1;
                price = price.add(bean.getPrice().multiply(new BigDecimal(bean.getCount())));
                selectedModelList.add(bean);
            }
        }
        // With nothing selected the total shows 0.0, and the submit button is greyed and made
        // unclickable.
        if (selectedCount == 0) { //一件也没选
            ivSelectorAll.setImageResource(R.mipmap.pay_unselect);
            tvSelectGoods.setText("已选 (0)");
            TextParser textParser = new TextParser();
            textParser.append("0.0", 20, getResources().getColor(R.color.Color_Red));
            textParser.append("￥", 15, getResources().getColor(R.color.Color_Red));
            textParser.parse(tvTotalPrice);
            tvSubmit.setBackgroundColor(getResources().getColor(R.color.font_color_c8c8c8));
            tvSubmit.setClickable(false);
        } else {
            ivSelectorAll.setImageResource(R.mipmap.pay_select);
            tvSelectGoods.setText(String.format(Locale.getDefault(), "已选 (%d)", selectedCount));
            TextParser textParser = new TextParser();
            // doubleValue drops BigDecimal's scale, so 28.00 is displayed as "28.0"; the amount is
            // appended before the currency sign, each with its own text size.
            textParser.append(price.doubleValue() + "", 20, getResources().getColor(R.color.Color_Red));
            textParser.append("￥", 15, getResources().getColor(R.color.Color_Red));
            textParser.parse(tvTotalPrice);
            tvSubmit.setBackgroundColor(getResources().getColor(R.color.Color_Orange));
            tvSubmit.setClickable(true);
        }
        // Assigned in both branches, so after this call totalPrice is never null; with no
        // selection it is zero.
        totalPrice = price;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing once onDetach has cleared the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the callback interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatabaseChanged(SkuLoadedEvent event) {
        // Only status 0 triggers a reload; events with any other status are ignored. Delivery on
        // the main thread lets RefreshData touch the views directly.
        if (event == null) {
            return;
        }

        int status = event.getStatus();
        if (status == 0) {
            RefreshData();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to its former activity.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the views and unregisters from EventBus, undoing the two registrations made in
        // onCreateView.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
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
