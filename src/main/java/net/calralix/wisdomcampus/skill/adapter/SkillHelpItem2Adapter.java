/*
 * A ListView adapter that renders each OmsSku help request as a card: its first picture or a
 * placeholder, name, description, a styled reward line, expiry text, and the publisher's alias,
 * school and sex icon. Rows are recycled through a ViewHolder kept in the view tag. Every field is
 * set on each bind, including blanking the user fields when there is no user, so a reused row
 * never shows a previous item's data. onDataChanged swaps in a new list and redraws.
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
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.ViewUtils;

/**
 * 技能场求助 二级列表：图片、主题、内容、赏金、截止时间和发布人
 */
public class SkillHelpItem2Adapter extends BaseAdapter {
    private Context context;
    /**
     * This list must be non-null, because getCount and getView read it directly.
     */
    private List<OmsSku> omsSkus;

    public SkillHelpItem2Adapter(Context context, List<OmsSku> omsSkus) {
        this.context = context;
        this.omsSkus = omsSkus;
    }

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
        // The row position doubles as the id, so ids do not stay tied to an item across
        // onDataChanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle; otherwise the holder stored in
        // the tag is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_skill_help2, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        OmsSku sku = omsSkus.get(i);

        PictureUtil.buildAnimator(holder.imgDesc);
        // The first picture is loaded, with the placeholder also shown on error. When there are no
        // pictures, the placeholder itself is loaded, so a recycled row drops its old image.
        if (sku.getPicList().size() > 0) {
            Glide.with(context)
                    .load(sku.getPicList().get(0))
                    .placeholder(R.mipmap.bga_pp_ic_holder_light)
                    .error(R.mipmap.bga_pp_ic_holder_light)
                    .into(holder.imgDesc);
        } else {
            Glide.with(context)
                    .load(R.mipmap.bga_pp_ic_holder_light)
                    .placeholder(R.mipmap.bga_pp_ic_holder_light)
                    .into(holder.imgDesc);
        }
        holder.title.setText(sku.getName());
        holder.description.setText(sku.getDescription());
        // Builds one line from three runs: a small grey label, then the price in larger red, then
        // the currency sign after the price, giving "赏金 " + price + "￥".
        TextParser textParser = new TextParser();
        textParser.append("赏金 ", 10, context.getResources().getColor(R.color.font_color_light));
        textParser.append(sku.getSaleUnitPrice() + "", 14, context.getResources().getColor(R.color.Color_Red));
        textParser.append("￥", 10, context.getResources().getColor(R.color.font_color_light));
        textParser.parse(holder.price);
        holder.expired.setText(sku.getExpireDate() == null ? "" : "截止 " + sku.getExpireDate());
        User user = sku.getUser();
        if (user != null) {
            // An alias longer than five characters is cut to its first five; for example, a
            // seven-character alias keeps only its first five.
            holder.name.setText(user.getAlias().length() > 5 ? user.getAlias().substring(0, 5) : user.getAlias());
            holder.school.setText(user.getSchoolName());
            ViewUtils.loadSexIcon(user, holder.sex);
        } else {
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
        TextView expired;
        TextView name;
        ImageView sex;
        TextView school;

        public ViewHolder(View view) {
            imgDesc = (ImageView) view.findViewById(R.id.img_desc);
            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
            price = (TextView) view.findViewById(R.id.price);
            expired = (TextView) view.findViewById(R.id.expired);
            name = (TextView) view.findViewById(R.id.name);
            sex = (ImageView) view.findViewById(R.id.sex);
            school = (TextView) view.findViewById(R.id.school);
        }
    }
}
