/*
 * Binds product SKUs to item_food rows in a grouped list where a row may show a sticky header
 * carrying its type. Each row compares its type with the previous entry in the list the adapter
 * holds. It then tags its food_main view with one of three constants, so scrolling code can tell a
 * group's start from rows that continue a group. Taps on the add widget and row body reach the
 * host through child click listeners, and the AddWidget also receives the shared OnAddClick
 * callback.
 */
package net.calralix.wisdomcampus.supermarket.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.supermarket.view.AddWidget;

public class FoodAdapter extends BaseQuickAdapter<OmsSku, BaseViewHolder> {

    /**
     * 带吸顶布局功能的第一项数据
     */
    public static final int FIRST_STICKY_VIEW = 1;
    /**
     * 带吸顶布局功能的非第一项数据
     */
    public static final int HAS_STICKY_VIEW = 2;
    /**
     * 不带吸顶布局功能的数据
     */
    public static final int NONE_STICKY_VIEW = 3;

    /**
     * This is the same list reference passed to super, kept so convert can read the previous item.
     * It must remain the adapter's data list, or header comparisons will use stale neighbours.
     */
    private List<OmsSku> omsSkuList;

    private AddWidget.OnAddClick onAddClick;

    public FoodAdapter(@Nullable List<OmsSku> data, AddWidget.OnAddClick onAddClick) {
        super(R.layout.item_food, data);

        this.omsSkuList = data;

        this.onAddClick = onAddClick;
    }

    @Override
    protected void convert(BaseViewHolder helper, OmsSku item) {

        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_price, "￥" + item.getSaleUnitPrice())
                .setText(R.id.tv_sale, String.format("已售 %s", item.getSellQty()))
                .setText(R.id.tv_summary, item.getDescription())
                .addOnClickListener(R.id.addwidget)
                .addOnClickListener(R.id.food_main);

        // The sales count is visible only when the shop's sell status is non-null and equals 1.
        // The null check comes first so the comparison never unboxes null. INVISIBLE keeps the
        // text's layout space, so the row does not shift.
        TextView tvSale = helper.getView(R.id.tv_sale);
        if (item.getShopId().getSellStatus() != null && item.getShopId().getSellStatus() == 1){
            tvSale.setText(String.format("已售 %s", item.getSellQty()));
            tvSale.setVisibility(View.VISIBLE);
        } else {
            tvSale.setVisibility(View.INVISIBLE);
        }

        AddWidget addWidget = helper.getView(R.id.addwidget);
        addWidget.setData(onAddClick, item);

        // Only the first picture is loaded, so the picture list must hold at least one entry or
        // get(0) throws.
        Glide.with(mContext).load(item.getPicList().get(0)).into((ImageView) helper.getView(R.id.iv_food));

        // 吸顶控件处理
        if (helper.getAdapterPosition() == 0) {
            // 吸顶第一项，设置文字显示与标志位
            helper.setVisible(R.id.stick_header, true)
                    .setText(R.id.tv_header, item.getType())
                    .setTag(R.id.food_main, FIRST_STICKY_VIEW);
        } else {
            // For example, types A, A, B at positions 0, 1, 2 give FIRST_STICKY_VIEW with header
            // "A", then NONE_STICKY_VIEW with the header gone, then HAS_STICKY_VIEW with header
            // "B".
            if (!TextUtils.equals(item.getType(), omsSkuList.get(helper.getAdapterPosition() - 1).getType())) {
                // 与上一项的吸顶布局内容不同
                helper.setVisible(R.id.stick_header, true)
                        .setText(R.id.tv_header, item.getType())
                        .setTag(R.id.food_main, HAS_STICKY_VIEW);
            } else {
                // 吸顶布局相同，将吸顶布局隐藏即可，同时标记不需要使用吸顶功能
                FrameLayout frameLayout = helper.getView(R.id.stick_header);
                // Every branch sets both the header visibility and the tag, because a recycled row
                // may still carry the header state of another item.
                frameLayout.setVisibility(View.GONE);
                helper.setTag(R.id.food_main, NONE_STICKY_VIEW);
            }
        }

        // The row view carries its type as its content description, so the group can be read from
        // the view itself without the adapter.
        helper.itemView.setContentDescription(item.getType());
    }
}
