// Stand-in for IndicatorDialog (com.jiang.android.indicatordialog): the dialog's list rows; each row
// inflates getLayoutID(position), is filled by onBindView and, when clickable, reports onItemClick.
package com.jiang.android.indicatordialog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public abstract void onBindView(BaseViewHolder holder, int position);

    public abstract int getLayoutID(int position);

    public abstract boolean clickable();

    public void onItemClick(View v, int position) {
    }

    /** The row's layout id serves as its view type. */
    @Override
    public int getItemViewType(int position) {
        return getLayoutID(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        onBindView(holder, position);
        if (clickable()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, holder.getAdapterPosition());
                }
            });
        }
    }
}
