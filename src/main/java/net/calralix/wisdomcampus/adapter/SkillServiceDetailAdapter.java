/*
 * Backs a skill-service detail list that mixes rows showing the service itself with rows showing
 * its comments, picking layout and view holder from each item's type. getItemViewType and
 * getViewTypeCount keep recycled rows matched to their type, so getView can cast a reused view's
 * tag to the holder for that type. Content rows fill a picture banner, the provider's profile,
 * price, unit, description and notice. Comment rows fill the commenter's details, relative time
 * and photos. Tapping a comment's more icon opens a one-entry popup that leads to a reason dialog,
 * and the chosen reason is sent through ReportUtils as a report on that comment.
 */
package net.calralix.wisdomcampus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.thefinestartist.utils.content.ContextUtil;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.model.SafeReport;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.OmsSkuComment;
import net.calralix.wisdomcampus.model.skill.SkillServiceItemModel;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.GlideImageLoader;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.ReportUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ViewUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class SkillServiceDetailAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, to load images with Glide and to start the profile activity from
     * avatar clicks.
     */
    private Context context;
    private List<SkillServiceItemModel> datas;
    /**
     * Handed to every comment row's nine-photo layout, so photo taps in any comment reach this
     * same delegate.
     */
    private BGANinePhotoLayout.Delegate mDelegate;
    /**
     * Hosts the report popup and the reason dialog, and supplies the resources for the dialog's
     * text colour and padding.
     */
    private Activity mActivity;

    public SkillServiceDetailAdapter(Context context, List<SkillServiceItemModel> datas, BGANinePhotoLayout.Delegate mDelegate, Activity mActivity) {
        this.context = context;
        this.datas = datas;
        this.mDelegate = mDelegate;
        this.mActivity = mActivity;
    }

    /**
     * Swaps in the given list reference and notifies so visible rows rebind; every later index
     * lookup, including a report picked afterwards, uses this list.
     */
    public void onDataChanged(List<SkillServiceItemModel> datas){
        this.datas = datas;
        notifyDataSetChanged();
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
        // The row position doubles as the id, so ids shift when the list is replaced.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 1 and 2 map to themselves and any other value maps to 0, keeping every result
        // below the count of 3 from getViewTypeCount; the list only hands back a recycled row of
        // the same type, which is what lets the tag casts in getView hold.
        switch (datas.get(position).getType()){
            case 1:
                return 1;
            case 2:
                return 2;
            default:return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder that matches the item's type gets set here; the other one stays null.
        ViewHolderContent holder1 = null;
        ViewHolderComment holder2 = null;
        SkillServiceItemModel itemModel = datas.get(position);
        // A fresh row inflates the layout for its type and stores the new holder as its tag; a
        // recycled row reuses the holder already in its tag.
        if (convertView == null){
            switch (itemModel.getType()){
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_skill_service_detail_content, parent, false);
                    holder1 = new ViewHolderContent(convertView);
                    convertView.setTag(holder1);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_skill_service_detail_comment, parent, false);
                    holder2 = new ViewHolderComment(convertView);
                    convertView.setTag(holder2);
                    break;
            }
        }else {
            switch (itemModel.getType()){
                case 1:
                    holder1 = (ViewHolderContent) convertView.getTag();
                    break;
                case 2:
                    holder2 = (ViewHolderComment) convertView.getTag();
                    break;
            }
        }
        switch (itemModel.getType()){
            case 1:
                final OmsSku omsSku = itemModel.getOmsSku();
                // The banner is set up again on every bind, with images from the sku's picture
                // list, 3500 ms between slides and autoplay on.
                holder1.banner.setImageLoader(new GlideImageLoader());
                //设置banner样式
                holder1.banner.setBannerStyle(1);
                //设置指示器位置（当banner模式中有指示器时）
                holder1.banner.setIndicatorGravity(6);
                //设置图片集合
                holder1.banner.setImages(omsSku.getPicList());
                //设置轮播时间
                holder1.banner.setDelayTime(3500);
                //设置自动轮播
                holder1.banner.isAutoPlay(true);
                //banner设置方法全部调用完毕时最后调用
                holder1.banner.start();
                // The provider's avatar is loaded as a circle through GlideCircleTransform, and
                // the loading image shows until it arrives.
                Glide.with(context)
                        .load(omsSku.getUser().getAvatarFilePath())
                        .transform(new GlideCircleTransform(context))
                        .placeholder(R.mipmap.loading)
                        .into(holder1.avatar);
                holder1.name.setText(omsSku.getUser().getAlias());
                holder1.school.setText(omsSku.getUser().getSchoolName());
                ViewUtils.loadSexIcon(omsSku.getUser(), holder1.sex);
                // Concatenating with an empty string turns the name into text, so a null name
                // would read as "null".
                holder1.title.setText(""+ omsSku.getName());
                holder1.price.setText("￥" + omsSku.getSaleUnitPrice());
                // The unit is looked up in DictItemManager by the sku's uom id and shown after a
                // slash, so a description D renders as " /D" next to the price.
                holder1.oum.setText(" /"+ DictItemManager.getInstance()
                        .queryById(omsSku.getUom()).getDescription());
                // Both long texts pass through StringUtils.replaceLine before display.
                holder1.content.setText(StringUtils.replaceLine(omsSku.getDescription()));
                holder1.notice.setText(StringUtils.replaceLine(omsSku.getNoticeItems()));
                // Opening the provider's profile is passed to LoginCheck.checkLogin as its
                // callback, and the user object travels to UserProfileActivity as a serializable
                // extra under the user_class key.
                holder1.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                Intent intent = new Intent(context, UserProfileActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("user_class", omsSku.getUser());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });
                    }
                });
                break;
            case 2:
                // Comment rows take every shown value from the comment and its user.
                final OmsSkuComment comment = itemModel.getComment();
                Glide.with(context)
                        .load(comment.getUser().getAvatarFilePath())
                        .transform(new GlideCircleTransform(context))
                        .placeholder(R.mipmap.loading)
                        .into(holder2.avatar);
                // Same profile launch as the content row, but it carries the commenter instead of
                // the provider.
                holder2.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                Intent intent = new Intent(context, UserProfileActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("user_class", comment.getUser());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });
                    }
                });
                holder2.name.setText(comment.getUser().getAlias());
                // Unlike the content row, which uses ViewUtils.loadSexIcon, this row picks the
                // icon from the raw sex code: 112 gives the male icon and every other value gives
                // the female one.
                if (comment.getUser().getSex() == 112){
                    holder2.sex.setImageResource(R.mipmap.male);
                }else {
                    holder2.sex.setImageResource(R.mipmap.female);
                }
                holder2.content.setText(comment.getContent());
                holder2.school.setText(comment.getUser().getSchoolName());
                // The add time string is parsed with the pattern yyyy-MM-dd HH:mm:ss and then
                // shown as relative text by DateUtils.friendlyDate2.
                holder2.time.setText(DateUtils.friendlyDate2(
                        DateUtils.stringtoDate(comment.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
                // The listener captures this row's position, so the report targets the comment at
                // that index.
                holder2.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showItemPop(v, position);
                    }
                });
                // The photo grid is hidden when there are no pictures, because a recycled row
                // could otherwise keep showing the previous comment's photos.
                if (comment.getPicList() != null && comment.getPicList().size() > 0) {
                    holder2.ninePhotoLayout.setVisibility(View.VISIBLE);
                    holder2.ninePhotoLayout.setDelegate(mDelegate);
                    holder2.ninePhotoLayout.setData(comment.getPicList());
                }else {
                    holder2.ninePhotoLayout.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Shows a one-entry popup below the tapped view; choosing the entry opens a dialog of report
     * reasons, and picking a reason builds a SafeReport for the comment at index item and sends
     * it.
     */
    private void showItemPop(View v, final int item) {

        int[] location = new int[2];
        // 获取在屏幕上的位置
        v.getLocationOnScreen(location);
        // The horizontal value handed to showPop is 15dp converted to pixels through
        // CustomTitlebar.dp2px.
        int width = CustomTitlebar.dp2px(
                ContextUtil.getApplicationContext(), 15);
        // The popup's y is the anchor's bottom edge on screen: an icon whose top is at 400 px and
        // whose height is 48 px gives 448.
        int popupY = location[1] + v.getHeight();

        PopModel programme = new PopModel();
        programme.setItemDesc("举报");
        List<PopModel> models = new ArrayList<>();
        models.add(programme);
        PopCommon popCommon = new PopCommon(mActivity, models, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the only entry added to models, the report item.
                if (position == 0) {
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity,
                            android.R.layout.simple_list_item_1) {
                        // getView is overridden only to recolour the stock simple_list_item_1 text
                        // with normal_font_color.
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            TextView view = (TextView) super.getView(position, convertView, parent);
                            view.setTextColor(mActivity.getResources().getColor(R.color.normal_font_color));
                            return view;
                        }
                    };
                    // These strings become the report's reason as they stand, so editing them
                    // changes what is sent.
                    arrayAdapter.add("泄露隐私");
                    arrayAdapter.add("人身攻击");
                    arrayAdapter.add("淫秽色情");
                    arrayAdapter.add("垃圾广告");
                    arrayAdapter.add("敏感信息");
                    arrayAdapter.add("其他");

                    ListView listView = new ListView(mActivity);
                    listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    final float scale = mActivity.getResources().getDisplayMetrics().density;
                    // 8dp is converted to pixels with rounding: at density 3.0, 8 × 3 + 0.5 =
                    // 24.5, which truncates to 24.
                    int padding = (int) (8 * scale + 0.5f);
                    listView.setPadding(0, padding, 0, padding);
                    listView.setDividerHeight(0);
                    listView.setAdapter(arrayAdapter);

                    final MaterialDialog alert = new MaterialDialog(mActivity)
                            .setTitle("选择举报原因")
                            .setContentView(listView)
                            .setCanceledOnTouchOutside(true);
                    alert.show();

                    // Picking a reason stamps the current time, stores the reason text, and names
                    // the comment by table name and id, then dismisses the dialog.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SafeReport safeReport = new SafeReport();
                            safeReport.setAddTime(new Date());
                            safeReport.setReason(arrayAdapter.getItem(position).intern());
                            safeReport.setResourceName("tb_omssku_comment");
                            // datas is read at tap time, so item is resolved against whichever
                            // list onDataChanged set last.
                            safeReport.setResourceId("" + datas.get(item).getComment().getId());
                            ReportUtils.report(mActivity, safeReport);
                            alert.dismiss();
                        }
                    });
                }
            }

            // Nothing needs undoing when the popup closes.
            @Override
            public void onDismiss() {

            }
        });
        popCommon.showPop(v, width, popupY);
    }

    /**
     * Caches the comment layout's views, including the nine-photo grid found under comment_photos.
     */
    private class ViewHolderComment{
        ImageView avatar, sex, more;
        TextView name, time, school, content;
        BGANinePhotoLayout ninePhotoLayout;

        public ViewHolderComment(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            sex = (ImageView) view.findViewById(R.id.sex);
            time = (TextView) view.findViewById(R.id.time);
            school = (TextView) view.findViewById(R.id.school);
            content = (TextView) view.findViewById(R.id.content);
            more = (ImageView) view.findViewById(R.id.more);
            ninePhotoLayout = (BGANinePhotoLayout) view.findViewById(R.id.comment_photos);
        }
    }

    /**
     * Caches the content layout's views; banner_skill is the picture carousel.
     */
    private class ViewHolderContent{
        private Banner banner;
        private ImageView avatar, sex;
        private TextView name, school;
        private TextView title, price, oum, content, notice;

        public ViewHolderContent(View view){
            banner = (Banner) view.findViewById(R.id.banner_skill);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            sex = (ImageView) view.findViewById(R.id.sex);
            school = (TextView) view.findViewById(R.id.school);
            title = (TextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            oum = (TextView) view.findViewById(R.id.oum);
            content = (TextView) view.findViewById(R.id.content);
            notice = (TextView) view.findViewById(R.id.notice);
        }
    }
}
