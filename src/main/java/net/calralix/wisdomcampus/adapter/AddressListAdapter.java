/*
 * Backs a ListView of saved addresses. Each row shows the name with a gender label, a masked
 * contact number, the full address and a default mark, and passes taps on its default, edit and
 * delete areas to an OnViewClickLinstener along with the row position. Rows reuse inflated views
 * through a ViewHolder stored as the view's tag. notifyDataSetChanged(ListView, int) re-binds one
 * visible row instead of the whole list. The constructor's list is held by reference, so later
 * changes to it show on the next bind.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.Address;
import net.calralix.wisdomcampus.utils.StringUtils;

/**
 * 地址列表适配器
 */
public class AddressListAdapter extends BaseAdapter {

    private List<Address> datas;
    private Context context;
    /**
     * Optional; while it is null, bound rows get no click handlers.
     */
    private OnViewClickLinstener viewClickLinstener;

    public AddressListAdapter(List<Address> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Takes effect only for rows bound after this call; rows already on screen get handlers the
     * next time getView runs for them.
     */
    public void setClickLinstener(OnViewClickLinstener viewClickLinstener) {
        this.viewClickLinstener = viewClickLinstener;
    }

    /**
     * 更新指定位置的view
     */
    public void notifyDataSetChanged(ListView listView, int position) {
        // A position maps to a child index by subtracting the first visible position: with rows
        // 10–17 on screen, position 12 re-binds child 2. Off-screen positions are skipped because
        // they are bound when scrolled in.
        int firstVisibleIndex = listView.getFirstVisiblePosition();
        int lastVisibleIndex = listView.getLastVisiblePosition();
        if (position >= firstVisibleIndex && position <= lastVisibleIndex) {  //该item显示在界面中，才更新
            View view = listView.getChildAt(position - firstVisibleIndex);
            getView(position, view, listView);
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when entries are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        //第一步：复用ConvertView和ViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address_list, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Address item = datas.get(position);
        // A null entry skips all binding, so a reused row keeps whatever the previous bind wrote
        // into it.
        if (item != null) {
            String sex;
            // Sex code 113 is labelled 女生, and every other value is labelled 男生.
            if(item.getSex()==113){
                sex="女生";
            }else{
                sex="男生";
            }
            holder.name.setText(item.getName()+"("+sex+")");
            holder.mobile.setText(StringUtils.phoneHide(item.getContact()));
            // Province, city, county and street are joined with no separator, and a single space
            // comes before the detail address.
            holder.address.setText(item.getProvince() + item.getCity() + item.getCounty()
                    + item.getStreet() + " " + item.getAddress());
            // Only defaultStatus 1 gets the selected icon; any other value gets the unselected
            // one.
            if (item.getDefaultStatus() == 1) {      //如设置默认地址
                holder.ivDefault.setImageResource(R.mipmap.ic_selected_32);
            } else {
                holder.ivDefault.setImageResource(R.mipmap.ic_unselected_32);
            }
            //第三步：设置监听事件
            if (viewClickLinstener != null) {
                // New listeners are set on every bind so each captures this row's position. A
                // recycled view therefore never reports the position it had before.
                holder.viewDefault.setOnClickListener(new View.OnClickListener() { //默认点击事件
                    @Override
                    public void onClick(View v) {
                        viewClickLinstener.OnDefaultViewClick(v, position);
                    }
                });
                holder.viewEdit.setOnClickListener(new View.OnClickListener() {    //编辑点击事件
                    @Override
                    public void onClick(View v) {
                        viewClickLinstener.OnEditViewClick(v, position);
                    }
                });

                holder.viewDelete.setOnClickListener(new View.OnClickListener() { //删除点击事件
                    @Override
                    public void onClick(View v) {
                        viewClickLinstener.OnDeleteViewClick(v, position);
                    }
                });

            }
        }
        return convertView;
    }

    //第二步：定义ViewHolder
    class ViewHolder {
        TextView name, mobile, address;
        LinearLayout viewDefault, viewEdit, viewDelete;
        ImageView ivDefault;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            mobile = (TextView) view.findViewById(R.id.mobile);
            address = (TextView) view.findViewById(R.id.address);
            viewDefault = (LinearLayout) view.findViewById(R.id.view_default);
            ivDefault = (ImageView) view.findViewById(R.id.iv_default);
            viewEdit = (LinearLayout) view.findViewById(R.id.view_edit);
            viewDelete = (LinearLayout) view.findViewById(R.id.view_delete);
        }
    }

    //定义 viewClickLinstener 的接口
    public interface OnViewClickLinstener {
        void OnDefaultViewClick(View view, int position);

        void OnEditViewClick(View view, int position);

        void OnDeleteViewClick(View view, int position);
    }
}
