package net.calralix.wisdomcampus.course;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This is the parent of recyclerView adapters; it extends {@link RecyclerView.Adapter} with
 * {@link BaseViewHolder} as its holder and uses the layout id as the view type.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

  /**
   * This method create ViewHolder
   *
   * @return ViewHolder
   */
  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {

    // layoutId is the view type returned by getItemViewType, so it is inflated directly.
    // attachToRoot is false because RecyclerView attaches the view itself.
    return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
  }

  /**
   * This method bind view into holder
   *
   * @param holder {@link BaseViewHolder}
   * @param position item's position
   */

  @Override
  public void onBindViewHolder(BaseViewHolder holder, final int position) {
    // The listener is only set when clickable() is true.
    if (clickable()) {
      holder.getConvertView().setClickable(true);
      holder.getConvertView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reports the position from the latest bind of this holder, not a value looked up at
          // click time.
          onItemClick(v, position);
        }
      });
    }
    onBindView(holder, holder.getLayoutPosition());
  }

  /**
   * Bind view into holder
   *
   * @param holder {@link BaseViewHolder}
   * @param position item's position
   */
  public abstract void onBindView(BaseViewHolder holder, int position);

  /**
   * Getting the layout id by this method
   *
   * @param position item's position
   * @return layout id
   */
  public abstract int getLayoutID(int position);

  /**
   * Defining whether the item can be clicked or not
   *
   * @return true if the item can be clicked
   */
  public abstract boolean clickable();

  /**
   * Called when an item of a clickable list is clicked; does nothing by default
   */
  public void onItemClick(View view, int position) {
  }

  /**
   * Returning the layout id as the view type gives each layout its own recycled pool, and lets
   * onCreateViewHolder inflate it with no mapping.
   */
  @Override
  public int getItemViewType(int position) {
    return getLayoutID(position);
  }
}
