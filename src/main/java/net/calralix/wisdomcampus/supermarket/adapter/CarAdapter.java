/*
 * Renders each cart entry (OmsSku) as an item_car row with its name and line total. It passes the
 * entry and a shared click callback to the row's AddWidget, so quantity taps go back to whoever
 * supplied that callback.
 */
package net.calralix.wisdomcampus.supermarket.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.supermarket.view.AddWidget;

public class CarAdapter extends BaseQuickAdapter<OmsSku, BaseViewHolder> {

    /**
     * Set once in the constructor and handed unchanged to every row's AddWidget.
     */
    private AddWidget.OnAddClick onAddClick;

    public CarAdapter(@Nullable List<OmsSku> datas, AddWidget.OnAddClick onAddClick) {
        super(R.layout.item_car, datas);
        this.onAddClick = onAddClick;
    }

    @Override
    protected void convert(BaseViewHolder helper, OmsSku item) {

        // The shown price is the line total, sale unit price times selected count, printed without
        // a currency sign: 2.50 with a count of 3 gives the BigDecimal 7.50, shown as "7.50".
        helper.setText(R.id.car_name, item.getName())
                .setText(R.id.car_price, String.valueOf(item.getSaleUnitPrice().multiply(
                        BigDecimal.valueOf(item.getSelectCount()))));

        AddWidget addWidget = helper.getView(R.id.car_addwidget);
        addWidget.setData(onAddClick, item);
    }
}
