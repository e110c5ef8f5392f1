/*
 * Drives a ListView of lost-and-found posts, each drawn from item_lost_list with its child views
 * cached in a ViewHolder tag and refilled on every getView call. Binding sets the poster's avatar,
 * name, sex icon, time and school. It also sets a type label and watermark chosen from the post's
 * type and find status, the text, and an optional photo grid whose taps go to the given delegate.
 * Tapping the avatar opens the poster's profile through LoginCheck. Tapping the more icon opens a
 * one-entry popup that leads to a dialog of report reasons, and picking a reason sends a report
 * for that post.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.model.SafeReport;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.LostFind;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.ReportUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class LostListAdapter extends BaseAdapter {

    private Context mContext;
    private List<LostFind> lostFindList;

    private BGANinePhotoLayout.Delegate mDelegate;

    private Activity mActivity;


    /**
     * The Activity hosts the popup and the report dialog, while the Context inflates rows, loads
     * images and starts the profile screen.
     */
    public LostListAdapter(Activity activity, Context context, List<LostFind> datas, BGANinePhotoLayout.Delegate delegate) {
        mContext = context;
        lostFindList = datas;
        mDelegate = delegate;
        mActivity = activity;
    }

    /**
     * Swaps in the new list by reference and redraws. Later binds read from it; a report dialog
     * that is already open keeps the post it was opened for.
     */
    public void onDataChanged(List<LostFind> datas) {
        lostFindList = datas;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return lostFindList.size();
    }

    @Override
    public Object getItem(int position) {
        return lostFindList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lost_list, null, false);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.username = (TextView) convertView.findViewById(R.id.username);
            viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.type = (TextView) convertView.findViewById(R.id.type);
            viewHolder.school = (TextView) convertView.findViewById(R.id.school);
            viewHolder.more = (ImageView) convertView.findViewById(R.id.more);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.watermark = ((ImageView) convertView.findViewById(R.id.watermark));
            viewHolder.photoLayout = (BGANinePhotoLayout) convertView.findViewById(R.id.photo_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The post is looked up by position on each bind, so after onDataChanged a recycled view
        // shows the new list's entry.
        LostFind lostFind = lostFindList.get(position);

        final User user = lostFind.getUser();
        Glide.with(mContext).load(user.getPortrait()).transform(new GlideRoundTransform(mContext,8)).crossFade().into(viewHolder.avatar);
        viewHolder.username.setText(user.getAlias());
        if (user.getSex() == 112) {
            viewHolder.sex.setImageResource(R.mipmap.male);
        } else {
            viewHolder.sex.setImageResource(R.mipmap.female);
        }

        // The shown time comes from the edit time, parsed with the pattern yyyy-MM-dd HH:mm:ss
        // before friendlyDate2 formats it.
        viewHolder.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(lostFind.getEditTime(), "yyyy-MM-dd HH:mm:ss")));
        viewHolder.school.setText(user.getSchoolName());


        // White text is set on every bind, and each of the four branches below sets the label
        // text, the background and the watermark visibility, so no state carries over from a
        // recycled row.
        viewHolder.type.setTextColor(ContextUtil.getResources().getColor(R.color.white));
        // Example: type 招领 with find status 0 shows #招领# on lost_type_1 with no watermark, and
        // with any non-zero status shows #已认领# on lost_type_3 with the yrl watermark. Any other
        // type string takes the second branch: lost_type_2 while status is 0, otherwise #已找回# on
        // lost_type_3 with the yzh watermark.
        if ("招领".equals(lostFind.getType())) {
            if (lostFind.getFindStatus() == 0) {
                viewHolder.type.setText("#" + lostFind.getType() + "#");
                viewHolder.type.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_1));
                viewHolder.watermark.setVisibility(View.GONE);
            } else {
                viewHolder.type.setText("#已认领#");
                viewHolder.type.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_3));
                viewHolder.watermark.setImageResource(R.mipmap.yrl);
                viewHolder.watermark.setVisibility(View.VISIBLE);
            }
        } else {
            if (lostFind.getFindStatus() == 0) {
                viewHolder.type.setText("#" + lostFind.getType() + "#");
                viewHolder.type.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_2));
                viewHolder.watermark.setVisibility(View.GONE);
            } else {
                viewHolder.type.setText("#已找回#");
                viewHolder.watermark.setImageResource(R.mipmap.yzh);
                viewHolder.watermark.setVisibility(View.VISIBLE);
                viewHolder.type.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_3));
            }
        }

        // The content goes through StringUtils.replaceLine before display, which the comment
        // adapter does not do.
        viewHolder.content.setText(StringUtils.replaceLine(lostFind.getContent()));

        // Null and empty picture lists both hide the grid. The delegate is set again on each bind
        // that shows pictures.
        if (lostFind.getPics() != null && lostFind.getPics().size() > 0) {
            viewHolder.photoLayout.setVisibility(View.VISIBLE);
            viewHolder.photoLayout.setDelegate(mDelegate);
            viewHolder.photoLayout.setData(lostFind.getPics());
        } else {
            viewHolder.photoLayout.setVisibility(View.GONE);
        }

        // The position is captured at bind time and the listener is replaced on each bind, so
        // showItemPop looks up the row this view currently shows.
        viewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemPop(v, position);
            }
        });

        // The user is captured per bind. The profile screen is started from the callback handed to
        // LoginCheck.checkLogin, with the User serialized into the intent under "user_class".
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(mContext, UserProfileActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user_class", user);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Builds and shows the more-icon popup for the post at this position, reading the post from
     * the list once so the report dialog below works on that object.
     */
    private void showItemPop(View view, final int position) {
        final LostFind reportedItem = lostFindList.get(position);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // w is 15dp turned into pixels, and h is the screen y of the anchor's bottom edge. For
        // example, an anchor at y 400 with height 48 gives h 448. Both are passed to
        // PopCommon.showPop together with the anchor.
        int w = CustomTitlebar.dp2px(ContextUtil.getApplicationContext(), 15.0F);
        int h = location[1] + view.getHeight();

        PopModel popModel = new PopModel();
        popModel.setItemDesc("举报");
        List<PopModel> popModels = new ArrayList<>();
        popModels.add(popModel);
        // The popup holds one entry, so index 0 is the only case handled; any other index passes
        // through the switch with no effect.
        PopCommon popCommon = new PopCommon(mActivity, popModels, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                switch (position1) {
                    case 0: {
                        // Row text is recoloured on each getView. The cast to TextView relies on
                        // android.R.layout.simple_list_item_1 having a TextView as its root.
                        final ArrayAdapter select = new ArrayAdapter(mContext, android.R.layout.simple_list_item_1) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView text = (TextView) view;
                                text.setTextColor(mContext.getResources().getColor(R.color.normal_font_color));
                                return view;
                            }

                        };
                        // These six labels are the report reasons. The chosen label is passed
                        // verbatim to ReportUtils.report, so editing a label changes the reason
                        // that is sent.
                        select.add("泄露隐私");
                        select.add("人身攻击");
                        select.add("淫秽色情");
                        select.add("垃圾广告");
                        select.add("敏感信息");
                        select.add("其他");

                        ListView listView = new ListView(mContext);
                        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Converts 8dp to pixels with rounding: density 2.75 gives 22.5, truncated
                        // to 22, and density 3 gives 24.5, truncated to 24. This padding is
                        // applied to the list's top and bottom.
                        int z = (int) (mContext.getResources().getDisplayMetrics().density * 8 + 0.5f);
                        listView.setPadding(0, z, 0, z);
                        listView.setDividerHeight(0);
                        listView.setAdapter(select);

                        // Tapping outside closes the dialog without a report. The item listener is
                        // attached after show(), and the final alert reference lets it dismiss the
                        // dialog once a reason is sent.
                        final MaterialDialog alert = new MaterialDialog(mActivity).setTitle("选择举报原因")
                                .setContentView(listView)
                                .setCanceledOnTouchOutside(true);
                        alert.show();

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                                // The reason sent is the chosen label text itself. The row is
                                // the post captured when the menu was opened, and its id is sent
                                // as a string with "tb_lost_find" as the resource name.
                                SafeReport safeReport = new SafeReport();
                                safeReport.setAddTime(new Date());
                                String s = ((String) select.getItem(index)).intern();
                                safeReport.setReason(s);
                                safeReport.setResourceId(reportedItem.getId() + "");
                                safeReport.setResourceName("tb_lost_find");
                                ReportUtils.report(mContext, safeReport);
                                alert.dismiss();
                            }
                        });
                    }
                    break;
                }
            }

            @Override
            public void onDismiss() {

            }
        });
        popCommon.showPop(view, w, h);
    }

    /**
     * Caches the row's child views, including the type label and watermark that the comment
     * adapter's post holder lacks.
     */
    class ViewHolder {
        ImageView avatar;
        TextView username;
        ImageView sex;
        TextView time;

        TextView school;
        ImageView more;
        TextView content;
        BGANinePhotoLayout photoLayout;
        TextView type;

        ImageView watermark;
    }
}
