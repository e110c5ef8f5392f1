/*
 * Binds wallet transactions to RecyclerView rows showing a type label, an amount with sign and
 * colour, and the add time. Tapping a row opens MyWalletItemDetailActivity with that transaction.
 * The transaction's type code alone picks the label, the sign prefix and the colour, and one
 * inflater built in the constructor serves every row.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.MyWalletItemDetailActivity;
import net.calralix.wisdomcampus.model.wallet.WalletTransaction;

/**
 * 钱包明细适配器，点击条目查看明细详情
 */
public class MyWalletDetailAdapter extends RecyclerView.Adapter<MyWalletDetailAdapter.ViewHolder> {

    /**
     * Held by reference with no setter, so any change has to be made to this same list and
     * announced to the adapter by the caller.
     */
    private List<WalletTransaction> datas;
    private Context context;
    private LayoutInflater inflater;

    public MyWalletDetailAdapter(List<WalletTransaction> datas, Context context) {
        this.datas = datas;
        this.context = context;
        // The inflater is created once from the context here rather than on every
        // onCreateViewHolder call.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_my_wallet_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final WalletTransaction transaction = datas.get(position);
        //0:收入,1:支出,2:冻结,3:解冻
        switch (transaction.getType()) {
            case 0:
                holder.type.setText("收入");
                holder.amount.setText("+" + transaction.getAmount());
                holder.amount.setTextColor(context.getResources().getColor(R.color.red));
                break;
            case 1:
                holder.type.setText("支出");
                holder.amount.setText("-" + transaction.getAmount());
                holder.amount.setTextColor(context.getResources().getColor(R.color.Color_Green));
                break;
            case 2:
                holder.type.setText("冻结");
                holder.amount.setText("" + transaction.getAmount());
                holder.amount.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                break;
            case 3:
                holder.type.setText("解冻");
                holder.amount.setText("" + transaction.getAmount());
                holder.amount.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                break;
            // Codes outside 0 to 3 still render, labelled 未知 with the bare amount, instead of
            // leaving stale text from a recycled row.
            default:
                holder.type.setText("未知");
                holder.amount.setText("" + transaction.getAmount());
                holder.amount.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                break;
        }
        holder.time.setText(transaction.getAddTime());
        // A new listener is set on every bind, so a click always refers to the transaction now
        // bound to this recycled row. transaction is final so the anonymous class can capture it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyWalletItemDetailActivity.class);
                // The whole transaction goes into the intent as an extra, which compiles only
                // because WalletTransaction is a type putExtra accepts, such as Serializable or
                // Parcelable.
                intent.putExtra(MyWalletItemDetailActivity.WALLET_TRASACTION, transaction);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Looks up the three text views once per inflated row, so binding only sets their values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView type;
        TextView time;
        TextView amount;

        ViewHolder(View view) {
            super(view);
            type = (TextView) view.findViewById(R.id.tv_type);
            time = (TextView) view.findViewById(R.id.tv_time);
            amount = (TextView) view.findViewById(R.id.tv_amount);
        }
    }
}
