/*
 * Binds a list of strings to rows inflated from item_home2 through BaseQuickAdapter; convert does
 * nothing, so each row shows only what the layout itself contains.
 */
package net.calralix.wisdomcampus.home.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;

public class Home2Adapter extends BaseQuickAdapter<String, BaseViewHolder>{


    public Home2Adapter(@Nullable List<String> data) {
        super(R.layout.item_home2, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
    }
}
