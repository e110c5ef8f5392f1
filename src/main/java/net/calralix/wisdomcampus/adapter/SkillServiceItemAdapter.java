/*
 * Binds a list of skill services, where each row shows a cover image, title, description, price
 * with unit, sold count and a short provider summary. Rows are recycled through a holder kept in
 * the view tag. Every field is written again on each bind, and missing values are cleared, so
 * nothing from a previously shown item stays on screen.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.ViewUtils;

public class SkillServiceItemAdapter extends BaseAdapter{

    private Context context;
    private List<OmsSku> omsSkus;


    public SkillServiceItemAdapter(Context context, List<OmsSku> omsSkus) {
        this.context = context;
        this.omsSkus = omsSkus;
    }

    /**
     * Swaps in the given list reference and notifies so the list rebinds its visible rows.
     */
    public void onDataChanged(List<OmsSku> omsSkus){
        this.omsSkus = omsSkus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return omsSkus.size();
    }

    @Override
    public Object getItem(int position) {
        return omsSkus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_skill_service, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OmsSku omsSku = omsSkus.get(position);
        // PictureUtil.buildAnimator is applied to the image view on every bind, before Glide loads
        // into it.
        PictureUtil.buildAnimator(viewHolder.imgDesc);
        // The first picture becomes the cover, with the light holder image shown while loading and
        // on error; with no pictures the holder image itself is loaded with a cross-fade.
        if (omsSku.getPicList() != null && omsSku.getPicList().size() > 0) {
            Glide.with(context).load(omsSku.getPicList().get(0)).placeholder(R.mipmap.bga_pp_ic_holder_light)
                    .error(R.mipmap.bga_pp_ic_holder_light).into(viewHolder.imgDesc);
        }else {
            Glide.with(context).load(R.mipmap.bga_pp_ic_holder_light).placeholder(R.mipmap.bga_pp_ic_holder_light)
                    .crossFade().into(viewHolder.imgDesc);
        }
        viewHolder.title.setText(omsSku.getName());
        viewHolder.description.setText(omsSku.getDescription());
        // The price is shown after a ￥ sign with no formatting of its own.
        viewHolder.price.setText("￥" + omsSku.getSaleUnitPrice());
        // The unit text comes from the dictionary entry for the uom and is cleared when there is none.
        DictItem dictItem = DictItemManager.getInstance().queryById(omsSku.getUom());
        if (dictItem != null) {
            viewHolder.danwei.setText(dictItem.getDescription());
        } else {
            viewHolder.danwei.setText("");
        }
        // The sold count is wrapped in fixed text, so 12 shows as 已售 12 件.
        viewHolder.sellQty.setText("已售 " + omsSku.getSellQty() + " 件");
        User user = omsSku.getUser();
        // Without a user, the name, school and sex views are cleared.
        if (user != null) {
            // Aliases longer than five characters are cut to their first five, so abcdefg shows as
            // abcde while abc stays whole.
            viewHolder.name.setText(user.getAlias().length() > 5 ? user.getAlias().substring(0, 5) : user.getAlias());
            viewHolder.school.setText(user.getSchoolName());
            ViewUtils.loadSexIcon(user, viewHolder.sex);
        } else {
            viewHolder.name.setText("");
            viewHolder.school.setText("");
            viewHolder.sex.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Holds the row's views, looked up once at inflation; danwei shows the unit text.
     */
    class ViewHolder{
        ImageView imgDesc, sex;
        TextView title, description, price, danwei, name, school, sellQty;

        public ViewHolder(View itemView) {
            imgDesc = (ImageView) itemView.findViewById(R.id.img_desc);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            price = (TextView) itemView.findViewById(R.id.price);
            danwei = (TextView) itemView.findViewById(R.id.danwei);
            name = (TextView) itemView.findViewById(R.id.name);
            sex = (ImageView) itemView.findViewById(R.id.sex);
            school = (TextView) itemView.findViewById(R.id.school);
            sellQty = (TextView) itemView.findViewById(R.id.sell_qty);
        }
    }
}
