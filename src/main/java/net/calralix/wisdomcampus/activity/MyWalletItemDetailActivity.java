/*
 * Shows the details of one wallet transaction handed over as a Serializable intent extra, and
 * finishes straight away if the extra is missing. The numeric type code picks a label and a color
 * for the amount, and the remaining fields are written into their text views as text.
 */
package net.calralix.wisdomcampus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.wallet.WalletTransaction;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * @description 钱包明细详情
 */
public class MyWalletItemDetailActivity extends BaseActivity {

    private CustomTitlebar customTitleBar;
    private WalletTransaction transaction;
    private TextView tvAmount;
    private TextView tvType;
    private TextView tvTime;
    private TextView tvNo;
    private TextView tvBalance;
    /**
     * Intent extra key for the WalletTransaction to display.
     */
    public static final String WALLET_TRASACTION = "MyWalletItemDetailActivity.WALLET_TRASACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_item_detail);
        initViews();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvNo = (TextView) findViewById(R.id.tv_no);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
        // With no transaction the page finishes before any view is filled; the title-bar listener
        // is already attached by then.
        transaction = (WalletTransaction) getIntent().getSerializableExtra(WALLET_TRASACTION);
        if (transaction == null) {
            finish();
            return;
        }
        //0:收入,1:支出,2:冻结,3:解冻
        if (transaction.getType() == 0) {
            tvType.setText("收入");
            tvAmount.setTextColor(getResources().getColor(R.color.red));
        } else if (transaction.getType() == 1) {
            tvType.setText("支出");
            tvAmount.setTextColor(getResources().getColor(R.color.Color_Green));
        } else if (transaction.getType() == 2) {
            tvType.setText("冻结");
            tvAmount.setTextColor(getResources().getColor(R.color.normal_font_color));
        } else if (transaction.getType() == 3) {
            tvType.setText("解冻");
            tvAmount.setTextColor(getResources().getColor(R.color.normal_font_color));
        } else {
            tvType.setText("未知");
            tvAmount.setTextColor(getResources().getColor(R.color.normal_font_color));
        }
        // Values are turned into strings before setText, so a numeric value is not taken as a
        // string resource id.
        tvAmount.setText(transaction.getAmount() + "");
        // The add time is shown exactly as the model returns it, with no formatting.
        tvTime.setText(transaction.getAddTime());
        tvNo.setText(transaction.getSourceOrderKey() + "");
        tvBalance.setText(transaction.getAccountAmount() + "");

    }
}
