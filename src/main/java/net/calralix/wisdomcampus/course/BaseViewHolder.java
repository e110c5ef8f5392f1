package net.calralix.wisdomcampus.course;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Holder of {@link BaseAdapter}: finds the item's child views by id and keeps them.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

  private final SparseArray<View> views = new SparseArray<>();
  private final View convertView;

  public BaseViewHolder(View itemView) {
    super(itemView);
    convertView = itemView;
  }

  public View getConvertView() {
    return convertView;
  }

  /**
   * The child view with this id, looked up once.
   */
  public View getView(int viewId) {
    View view = views.get(viewId);
    if (view == null) {
      view = convertView.findViewById(viewId);
      views.put(viewId, view);
    }
    return view;
  }

  public void setVisibility(int viewId, int visibility) {
    getView(viewId).setVisibility(visibility);
  }
}
