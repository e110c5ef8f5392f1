/*
 * Lists OmsSku items, inflating item_skill_service2 rows and reusing them through a ViewHolder
 * kept in each view's tag. Each row shows the first picture or a placeholder, the name, the
 * description, a two-part price whose unit comes from the dictionary, the sold count, and the
 * seller's alias, school and sex icon. onDataChanged swaps the list and refreshes the view.
 */
package net.calralix.wisdomcampus.skill.adapter;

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
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.ViewUtils;

public class SkillServiceItem2Adapter extends BaseAdapter {
    private Context context;
    /**
     * Must not be null, because getCount calls size on it.
     */
    private List<OmsSku> omsSkus;

    public SkillServiceItem2Adapter(Context context, List<OmsSku> omsSkus) {
        this.context = context;
        this.omsSkus = omsSkus;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list appear on
     * the next refresh.
     */
    public void onDataChanged(List<OmsSku> omsSkus) {
        this.omsSkus = omsSkus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return omsSkus.size();
    }

    @Override
    public Object getItem(int i) {
        return omsSkus.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids change when the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in; otherwise its holder is
        // taken back from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_skill_service2, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        OmsSku sku = omsSkus.get(i);

        PictureUtil.buildAnimator(holder.imgDesc);

        // Only the first picture is shown; a null or empty list loads the placeholder image
        // itself.
        if (sku.getPicList() != null && sku.getPicList().size() > 0) {
            Glide.with(context)
                    .load(sku.getPicList().get(0))
                    .placeholder(R.mipmap.bga_pp_ic_holder_light)
                    .error(R.mipmap.bga_pp_ic_holder_light)
                    .into(holder.imgDesc);
        } else {
            Glide.with(context)
                    .load(R.mipmap.bga_pp_ic_holder_light)
                    .placeholder(R.mipmap.bga_pp_ic_holder_light)
                    .crossFade()
                    .into(holder.imgDesc);
        }
        holder.title.setText(sku.getName());
        holder.description.setText(sku.getDescription());
        // If the dictionary has no entry for the unit, the unit is empty; a price of 25 then shows
        // as "25" followed by "￥/".
        DictItem uomDi = DictItemManager.getInstance().queryById(sku.getUom());
        String strUom = uomDi != null ? uomDi.getDescription() : "";
        TextParser textParser = new TextParser();
        // getSaleUnitPrice must be non-null; the number is drawn at size 14 in red and the unit
        // suffix at size 10 in a lighter color.
        textParser.append(sku.getSaleUnitPrice().toString(), 14, context.getResources().getColor(R.color.Color_Red));
        textParser.append("￥/" + strUom, 10, context.getResources().getColor(R.color.font_color_light));
        textParser.parse(holder.price);
        holder.sellQty.setText(String.format("%s", "已售 " + sku.getSellQty() + " 件"));
        User user = sku.getUser();
        if (user != null) {
            // Aliases longer than five characters are cut: "abcdefgh" shows as "abcde". getAlias
            // must be non-null.
            holder.name.setText(user.getAlias().length() > 5 ? user.getAlias().substring(0, 5) : user.getAlias());
            holder.school.setText(user.getSchoolName());
            ViewUtils.loadSexIcon(user, holder.sex);
        } else {
            // Clears every seller field, so a recycled row does not keep the previous seller's
            // data.
            holder.name.setText("");
            holder.school.setText("");
            holder.sex.setImageDrawable(null);
        }

        return view;
    }

    class ViewHolder {
        ImageView imgDesc;
        TextView title;
        TextView description;
        TextView price;
        TextView name;
        ImageView sex;
        TextView school;
        TextView sellQty;

        public ViewHolder(View view) {
            imgDesc = (ImageView) view.findViewById(R.id.img_desc);
            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
            price = (TextView) view.findViewById(R.id.price);
            name = (TextView) view.findViewById(R.id.name);
            sex = (ImageView) view.findViewById(R.id.sex);
            school = (TextView) view.findViewById(R.id.school);
            sellQty = (TextView) view.findViewById(R.id.sell_qty);
        }

    }
}
