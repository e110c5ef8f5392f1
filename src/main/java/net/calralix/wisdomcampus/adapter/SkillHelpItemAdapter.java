/*
 * Shows help requests from the skill section, one per row. Each row shows the publisher's round
 * avatar, alias, school and sex icon, followed by the request's name, description, reward price
 * and deadline. Rows reuse views through a ViewHolder kept in the tag, and onDataChanged swaps the
 * whole list and refreshes it.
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
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ViewUtils;

/**
 * 技能场求助列表：一行一条求助（发布人、主题、内容、赏金、截止时间）
 */
public class SkillHelpItemAdapter extends BaseAdapter {

    private Context context;
    private List<OmsSku> omsSkus;

    public SkillHelpItemAdapter(Context context, List<OmsSku> omsSkus) {
        this.context = context;
        this.omsSkus = omsSkus;
    }

    /**
     * Replaces the list reference and redraws. The list must be non-null for getCount.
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
    public Object getItem(int position) {
        return omsSkus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_skill_help, parent, false);
            // The holder constructor looks up all eight views once for this inflated row.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OmsSku omsSku = omsSkus.get(position);
        // A request may come without a publisher, so both branches below set every publisher
        // field. Without that, a recycled row would keep the previous row's avatar, name, school
        // and sex icon.
        User user = omsSku.getUser();
        if (user != null) {
            // The avatar is cropped round with a loading placeholder. No error image is set, so a
            // failed load leaves the placeholder state to Glide.
            Glide.with(context).load(user.getAvatarFilePath()).transform(new GlideCircleTransform(context))
                    .placeholder(R.mipmap.loading).into(holder.avatar);
            holder.name.setText(user.getAlias());
            holder.school.setText(user.getSchoolName());
            ViewUtils.loadSexIcon(user, holder.sex);
        } else {
            // Loading a null model clears whatever this recycled ImageView held and shows the
            // loading placeholder. The cast picks Glide's String overload for the null.
            Glide.with(context).load((String) null).placeholder(R.mipmap.loading).into(holder.avatar);
            holder.name.setText("");
            holder.school.setText("");
            holder.sex.setImageDrawable(null);
        }
        holder.title.setText(omsSku.getName());
        // The description passes through StringUtils.replaceLine before display.
        holder.content.setText(StringUtils.replaceLine(omsSku.getDescription()));
        // The price is wrapped in a fixed format, so a unit price of 20 shows 赏金：￥20元.
        holder.price.setText("赏金：￥" + omsSku.getSaleUnitPrice() + "元");
        // A missing expiry date shows an empty label instead of the text 截止：null, which plain
        // string concatenation would produce.
        holder.expired.setText(omsSku.getExpireDate() == null ? "" : "截止：" + omsSku.getExpireDate());
        return convertView;
    }

    class ViewHolder {
        ImageView avatar, sex;
        TextView name, school, title, content, price, expired;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            sex = (ImageView) view.findViewById(R.id.sex);
            name = (TextView) view.findViewById(R.id.name);
            school = (TextView) view.findViewById(R.id.school);
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            price = (TextView) view.findViewById(R.id.price);
            expired = (TextView) view.findViewById(R.id.expired);
        }
    }
}
