// Stand-in for BGAAdapter (cn.bingoogolapple.androidcommon.adapter): a RecyclerView adapter that
// inflates one item layout per row and lets the subclass fill it through a BGAViewHolderHelper.
package cn.bingoogolapple.androidcommon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BGARecyclerViewAdapter<M> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final RecyclerView mRecyclerView;
    protected int mItemLayoutId;
    protected List<M> mData = new ArrayList<>();

    /** Without an item layout, subclasses return the layout id as the item view type. */
    public BGARecyclerViewAdapter(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public BGARecyclerViewAdapter(RecyclerView recyclerView, int itemLayoutId) {
        mRecyclerView = recyclerView;
        mItemLayoutId = itemLayoutId;
    }

    protected abstract void fillData(BGAViewHolderHelper helper, int position, M model);

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mItemLayoutId != 0 ? mItemLayoutId : viewType;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillData(((Holder) holder).helper, position, mData.get(position));
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final BGAViewHolderHelper helper;

        Holder(View itemView) {
            super(itemView);
            helper = new BGAViewHolderHelper(itemView);
        }
    }
}
