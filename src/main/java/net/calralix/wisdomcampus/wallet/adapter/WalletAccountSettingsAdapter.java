/*
 * Binds each withdrawal account to a row: type label, number, holder name, and a default marker
 * whose text and tick icon both follow defaultStatus. The default and delete areas are registered
 * as child click targets, so the hosting screen handles those taps through the adapter's
 * child-click callback.
 */
package net.calralix.wisdomcampus.wallet.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.wallet.model.WalletAccountModel;

/**
 * 提现账号列表：账号类型、账号、姓名，设为默认、删除
 */
public class WalletAccountSettingsAdapter extends BaseQuickAdapter<WalletAccountModel, BaseViewHolder> {

    public WalletAccountSettingsAdapter(List<WalletAccountModel> data) {
        super(R.layout.item_wallet_account_settings, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WalletAccountModel item) {
        // Only type 245 reads 微信钱包; any other value, 244 included, shows 支付宝.
        helper.setText(R.id.tv_account_type, item.getAccountType() == 245 ? "微信钱包" : "支付宝")
                .setText(R.id.tv_account_no, item.getAccountNo())
                .setText(R.id.tv_account_name, item.getAccountName())
                .setText(R.id.tv_default, item.getDefaultStatus() == 1 ? "默认账号" : "设为默认")
                .addOnClickListener(R.id.view_default)
                .addOnClickListener(R.id.view_delete);
        ImageView ivDefault = helper.getView(R.id.iv_default);
        ivDefault.setImageResource(item.getDefaultStatus() == 1 ? R.mipmap.ic_selected_32 : R.mipmap.ic_unselected_32);
    }
}
