/*
 * Shows a shop's on-sale goods as two linked lists: categories on the left, goods on the right,
 * and a header pinned over the goods that names the category at the top. loadGoods fetches the
 * goods, and showGoods rebuilds foods, types and typeStarts from them in one pass. Those three
 * lists drive both adapters: a category tap scrolls the goods to that category's start, and each
 * goods scroll re-runs updateStickHeader, which checks the matching category. The adapters are
 * built in onAttach and bound in onCreateView, so onAttach must run first.
 */
package net.calralix.wisdomcampus.supermarket.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.event.MarketOmsSkuListEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketDetailActivity;
import net.calralix.wisdomcampus.supermarket.adapter.FoodAdapter;
import net.calralix.wisdomcampus.supermarket.adapter.TypeAdapter;
import net.calralix.wisdomcampus.supermarket.bean.TypeBean;
import net.calralix.wisdomcampus.supermarket.view.AddWidget;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 店铺页“商品”页：左侧分类，右侧按分类排列的在售商品（顶部吸附当前分类名）。
 * 商品加载完成后发出 MarketOmsSkuListEvent，由店铺页恢复购物车中的数量。
 */
public class FirstFragment extends Fragment {
    private static final String ARG_SHOP = "FirstFragment.SHOP";

    /**
     * Read from the arguments in onAttach. loadGoods needs it non-null, so the fragment must be
     * created through newInstance.
     */
    private ShopModel shopModel;
    private FoodAdapter foodAdapter;
    private TypeAdapter typeAdapter;
    /**
     * foods and types are handed to the adapters once and afterwards only cleared and refilled, so
     * the adapters keep seeing the same list objects.
     */
    private final List<OmsSku> foods = new ArrayList<>();
    private final List<TypeBean> types = new ArrayList<>();
    // 每个分类第一件商品在列表中的位置
    private final List<Integer> typeStarts = new ArrayList<>();

    private RecyclerView rvFood;
    private LinearLayoutManager foodManager;
    private TextView tvStickHeader;

    public FirstFragment() {
    }

    public static FirstFragment newInstance(ShopModel shopModel) {
        FirstFragment fragment = new FirstFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SHOP, shopModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            shopModel = (ShopModel) getArguments().getSerializable(ARG_SHOP);
        }
        // Adapters are created only on the first attach and kept across later attaches. The host
        // activity becomes the add/subtract listener only if it implements AddWidget.OnAddClick;
        // otherwise the adapter gets null.
        if (foodAdapter == null) {
            AddWidget.OnAddClick onAddClick = context instanceof AddWidget.OnAddClick ? (AddWidget.OnAddClick) context : null;
            foodAdapter = new FoodAdapter(foods, onAddClick);
            typeAdapter = new TypeAdapter(types);
        }
    }

    public FoodAdapter getFoodAdapter() {
        return foodAdapter;
    }

    public TypeAdapter getTypeAdapter() {
        return typeAdapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first, container, false);
        RecyclerView rvType = (RecyclerView) view.findViewById(R.id.rv_type);
        rvFood = (RecyclerView) view.findViewById(R.id.rv_food);
        tvStickHeader = (TextView) view.findViewById(R.id.tv_stick_header);

        rvType.setLayoutManager(new LinearLayoutManager(getActivity()));
        typeAdapter.bindToRecyclerView(rvType);
        typeAdapter.setOnItemClickListener((adapter, v, position) -> {
            typeAdapter.setChecked(position);
            // Guards against a click arriving before typeStarts holds an entry for that position.
            // The first goods item of the category is placed at the very top.
            if (position < typeStarts.size()) {
                foodManager.scrollToPositionWithOffset(typeStarts.get(position), 0);
            }
        });

        foodManager = new LinearLayoutManager(getActivity());
        rvFood.setLayoutManager(foodManager);
        foodAdapter.bindToRecyclerView(rvFood);
        foodAdapter.setEmptyView(R.layout.good_empty_view);
        // Opens the detail page with the tapped SKU and its index in foods.
        foodAdapter.setOnItemChildClickListener((adapter, v, position) -> {
            if (v.getId() == R.id.food_main) {
                Intent intent = new Intent(getActivity(), SupermarketDetailActivity.class);
                intent.putExtra("food", foods.get(position));
                intent.putExtra("position", position);
                intent.putExtra(SupermarketDetailActivity.FROM_STATUS, true);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        rvFood.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateStickHeader();
            }
        });

        loadGoods();
        return view;
    }

    /**
     * 吸顶分类名：显示最上面一项的分类；下一分类的第一项顶上来时把它推上去
     */
    private void updateStickHeader() {
        if (foods.isEmpty()) {
            tvStickHeader.setVisibility(View.GONE);
            return;
        }
        // The category name is read from the content description of the item view at the top-left
        // corner. If there is no view or no description, the header keeps its last state.
        View top = rvFood.findChildViewUnder(0, 0);
        if (top == null || top.getContentDescription() == null) {
            return;
        }
        String type = top.getContentDescription().toString();
        tvStickHeader.setVisibility(View.VISIBLE);
        tvStickHeader.setText(type);

        // Matches by name, taking the first category with that name, and re-checks the list only
        // when the index has changed.
        int index = types.indexOf(findType(type));
        if (index >= 0 && index != typeAdapter.getChecked()) {
            typeAdapter.setChecked(index);
        }

        // This is the item just below the header's bottom edge. If it starts another category, the
        // header moves up by the overlap. Example: with the header 40 px high and the next item's
        // top at 25, the translation is -15; at 40 or more it stays 0.
        View next = rvFood.findChildViewUnder(0, tvStickHeader.getHeight() + 1);
        if (next != null && next != top && next.getContentDescription() != null
                && !TextUtils.equals(next.getContentDescription(), type)) {
            tvStickHeader.setTranslationY(Math.min(0, next.getTop() - tvStickHeader.getHeight()));
        } else {
            tvStickHeader.setTranslationY(0);
        }
    }

    private TypeBean findType(String name) {
        for (TypeBean bean : types) {
            if (TextUtils.equals(bean.getName(), name)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 店铺的在售商品，按分类顺序排列
     */
    private void loadGoods() {
        // The query is filtered by the saved safe-rank value ("1.0" when none is stored) and this
        // shop's id. It is sorted by category sequence, then top flag, then sales, which gives
        // showGoods its category grouping.
        String url = "http://203.0.113.10/zhxyomsserver/core/OmsSku/list/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_moduleId\":231,\"and_=_shopId.id\":PARAM2,\"and_=_saleStatus\":0}/orderBy/{\"categorySecond.sequence\":\"asc\",\"top\":\"desc\",\"sellQty\":\"desc\"}"
                .replace("PARAM1", SharedPreferenceUtils.getString(getActivity(), "FILE_SAFE_RANK_DEGREE", "SmallMarket", "1.0"))
                .replace("PARAM2", shopModel.getId() + "");
        // Each request is signed with the MD5 of the current millisecond timestamp plus a fixed
        // suffix; the signature and timestamp are both sent as query params.
        String timestamp = new Date().getTime() + "";
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        Logger.i("查询店铺商品:" + url);
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Runs off the main thread. An empty body maps to null, which onResponse
                        // treats as nothing to show.
                        String result = response.body().string().trim();
                        if (StringUtils.isNullOrEmpty(result)) {
                            return null;
                        }
                        return new Gson().fromJson(result, new TypeToken<List<OmsSku>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        Activity activity = getActivity();
                        if (activity != null) {
                            Toast.makeText(activity, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<OmsSku> list = (List<OmsSku>) response;
                        // A null activity means the fragment was detached while the request ran,
                        // so the views are not touched.
                        if (list == null || getActivity() == null) {
                            return;
                        }
                        showGoods(list);
                    }
                });
    }

    private void showGoods(List<OmsSku> list) {
        foods.clear();
        types.clear();
        typeStarts.clear();
        // A new category starts whenever the type differs from the previous SKU's, so only
        // consecutive runs are grouped. Example: types A, A, B, C give categories A, B, C with
        // codes 0, 1, 2 and typeStarts 0, 2, 3.
        for (OmsSku sku : list) {
            if (types.isEmpty() || !TextUtils.equals(types.get(types.size() - 1).getName(), sku.getType())) {
                TypeBean bean = new TypeBean();
                bean.setCode(types.size());
                bean.setName(sku.getType());
                types.add(bean);
                typeStarts.add(foods.size());
            }
            foods.add(sku);
        }
        typeAdapter.setChecked(0);
        typeAdapter.notifyDataSetChanged();
        foodAdapter.notifyDataSetChanged();
        // 由店铺页按购物车恢复各商品的数量
        EventBus.getDefault().post(new MarketOmsSkuListEvent(MarketOmsSkuListEvent.STATUS_SUCCESS, foods));
        foodAdapter.notifyDataSetChanged();
        // Posted so the header is measured against the newly laid-out rows rather than the old
        // ones.
        rvFood.post(this::updateStickHeader);
    }
}
