/*
 * Feeds a list view that shows one community activity's detail page. Each entry of mDatas is drawn
 * as a section label, the activity card or a user comment, depending on the entry's type. getView
 * inflates or reuses a row for that type and keeps its views in a holder stored as the row tag. It
 * then binds the data and click handlers on every call, so recycled rows follow their current
 * entry. A comment's more button opens a popup whose single report entry leads to a reason dialog,
 * and the chosen reason is filed as a SafeReport through ReportUtils.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.CommonMembersActivity;
import net.calralix.wisdomcampus.activity.GetQRCodeActivity;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.SafeReport;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.model.community.CommunityActivityComment;
import net.calralix.wisdomcampus.model.community.CommunityActivityDetailCommon;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.ReportUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomGridView;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 活动详情
 */

public class CommunityActivityCommentDetailAdapter extends BaseAdapter {
    /**
     * Used for inflating rows, Glide loads, resources and starting screens.
     */
    private Context mContext;
    private List<CommunityActivityDetailCommon> mDatas;
    /**
     * Handed to the photo grid of every comment row that has pictures.
     */
    private BGANinePhotoLayout.Delegate mDelegate;

    /**
     * Passed to PopCommon and MaterialDialog, whose constructors here take an Activity rather than
     * a plain Context.
     */
    private Activity mActivity;

    /**
     * The list reference is stored as given, so the caller's later edits show up after a notify.
     */
    public CommunityActivityCommentDetailAdapter(Activity mActivity,Context mContext, List<CommunityActivityDetailCommon> mDatas, BGANinePhotoLayout.Delegate mDelegate) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.mDelegate = mDelegate;
        this.mActivity = mActivity;
    }

    /**
     * Replaces the whole list rather than merging it with the old entries, then redraws every row.
     */
    public void onDataChanged(List<CommunityActivityDetailCommon> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows.
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is only the position, so ids shift for every entry behind an insert made by
        // addFirstItem.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 1 (label), 2 (activity) and 3 (comment) map to the same view type, and any other
        // value falls to 0.
        switch (mDatas.get(position).getType()) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Covers every value getItemViewType returns, 0 to 3, so ListView only hands back a
        // recycled row built for the same type.
        return 4;
    }

    /**
     * These two adapters are shared by the whole list. Each is created on the first bind of an
     * activity row. Later binds push new data into it and attach it to any grid that does not
     * hold it yet.
     */
    CommonPortraitAdapter membersAdapter;

    CommonPortraitAdapter signersAdapter;

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Only the holder that matches this row's type gets set; the other two stay null.
        ViewHolderActivity viewHolderActivity = null;
        ViewHolderComment viewHolderComment = null;
        ViewHolderLabel viewHolderLabel = null;

        // A new row inflates the layout for its type and caches its views in a holder set as the
        // tag, so later binds skip findViewById.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 2:
                    viewHolderActivity = new ViewHolderActivity();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_community_activity_detail_activity, null, false);
                    viewHolderActivity.textViewTitle = (TextView) convertView.findViewById(R.id.text_view_title);
                    viewHolderActivity.imageViewIcon = (ImageView) convertView.findViewById(R.id.image_view_icon);
                    viewHolderActivity.textViewTime = (TextView) convertView.findViewById(R.id.text_view_time);
                    viewHolderActivity.textViewAddress = (TextView) convertView.findViewById(R.id.text_view_address);
                    viewHolderActivity.textViewFee = (TextView) convertView.findViewById(R.id.text_view_fee);
                    viewHolderActivity.textViewUser = (TextView) convertView.findViewById(R.id.text_view_user);
                    viewHolderActivity.textViewDescValue = (TextView) convertView.findViewById(R.id.text_view_desc_value);
                    viewHolderActivity.customGridViewMembers = (CustomGridView) convertView.findViewById(R.id.custom_grid_view_members);
                    viewHolderActivity.goToAllMembers = (TextView) convertView.findViewById(R.id.go_to_all_members);
                    viewHolderActivity.getSignCode = (TextView) convertView.findViewById(R.id.tv_get_sign_code);
                    viewHolderActivity.textViewType = (TextView) convertView.findViewById(R.id.text_view_type);
                    viewHolderActivity.customGridViewSign = (CustomGridView) convertView.findViewById(R.id.custom_grid_view_sign);
                    viewHolderActivity.goToAllSign = (TextView) convertView.findViewById(R.id.go_to_all_sign);
                    convertView.setTag(viewHolderActivity);
                    break;
                case 3:
                    viewHolderComment = new ViewHolderComment();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_community_activity_detail_comment, null, false);
                    viewHolderComment.portrait = (ImageView) convertView.findViewById(R.id.portrait);
                    viewHolderComment.username = (TextView) convertView.findViewById(R.id.username);
                    viewHolderComment.sex = (ImageView) convertView.findViewById(R.id.sex);
                    viewHolderComment.time = (TextView) convertView.findViewById(R.id.time);
                    viewHolderComment.school = (TextView) convertView.findViewById(R.id.school);
                    viewHolderComment.more = (ImageView) convertView.findViewById(R.id.more);
                    viewHolderComment.content = (TextView) convertView.findViewById(R.id.content);
                    viewHolderComment.pics = (BGANinePhotoLayout) convertView.findViewById(R.id.pics);
                    convertView.setTag(viewHolderComment);
                    break;
                case 1:
                    viewHolderLabel = new ViewHolderLabel();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_community_comment_title, null, false);
                    viewHolderLabel.title = (TextView) convertView.findViewById(R.id.title_label);
                    convertView.setTag(viewHolderLabel);
                    break;
            }
        } else {
            // A recycled row is always one built for the same view type, so the tag cast matches.
            switch (getItemViewType(position)) {
                case 2:
                    viewHolderActivity = (ViewHolderActivity) convertView.getTag();
                    break;
                case 3:
                    viewHolderComment = (ViewHolderComment) convertView.getTag();

                    break;
                case 1:
                    viewHolderLabel = (ViewHolderLabel) convertView.getTag();
                    break;
            }
        }
        // Held final so the click handlers below read this row's entry rather than whatever the
        // row shows later.
        final CommunityActivityDetailCommon data = mDatas.get(position);

        switch (getItemViewType(position)) {
            case 2:
                final CommunityActivity activity = data.getActivity();

                viewHolderActivity.textViewTitle.setText(activity.getTitle());
                // The activity's first image is the card icon, with a placeholder shown while
                // loading and on error.
                Glide.with(mContext)
                        .load(activity.getImgs().get(0))
                        .placeholder(R.mipmap.bga_pp_ic_holder_light)
                        .error(R.mipmap.bga_pp_ic_holder_light)
                        .crossFade()
                        .into(viewHolderActivity.imageViewIcon);

                // Strips the substring ":00.0", so a start time ending in 14:30:00.0 shows as
                // 14:30.
                viewHolderActivity.textViewTime.setText("时间：" + activity.getStart_time().replace(":00" +
                        ".0",""));
                viewHolderActivity.textViewAddress.setText("地点：" + activity.getAddress());
                viewHolderActivity.textViewFee.setText("费用：" + activity.getFee());
                viewHolderActivity.textViewUser.setText("组织单位：" + activity.getCommunity().getName());
                // The activity type is an id looked up in the dictionary table, and the label text
                // comes from the matching item's description.
                DictItem dictItem = DictItemManager.getInstance().queryById(activity.getType());

                if(dictItem != null && !StringUtils.isNullOrEmpty(dictItem.getDescription())) {
                    viewHolderActivity.textViewType.setText("活动类型："+ dictItem.getDescription());
                    viewHolderActivity.textViewType.setVisibility(View.VISIBLE);
                } else {
                    // Hiding the view here also clears a type label left on a recycled row.
                    viewHolderActivity.textViewType.setVisibility(View.GONE);
                }


                viewHolderActivity.textViewDescValue.setText(StringUtils.replaceLine(activity.getContent()));

                // Each grid shows at most the first five portraits: with 8 members, subList(0,5)
                // shows entries 0 to 4, and with 3 members all three show.
                if(membersAdapter == null) {
                    membersAdapter = new CommonPortraitAdapter(mContext,activity.getMembers().size() > 5 ?
                            activity.getMembers().subList(0,5) : activity.getMembers());
                    viewHolderActivity.customGridViewMembers.setAdapter(membersAdapter);
                } else {
                    membersAdapter.onDataChanged(activity.getMembers().size() > 5 ?
                            activity.getMembers().subList(0,5) : activity.getMembers() );
                    if (viewHolderActivity.customGridViewMembers.getAdapter() != membersAdapter) {
                        viewHolderActivity.customGridViewMembers.setAdapter(membersAdapter);
                    }
                }

                // The see-all screen gets the full member list, not the five-entry slice, under
                // COMMON_MEMBERS_CLASS; the Serializable cast throws ClassCastException if the
                // list's class does not implement it.
                viewHolderActivity.goToAllMembers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CommonMembersActivity.class);
                        intent.putExtra("COMMON_MEMBERS_CLASS",(Serializable)data.getActivity().getMembers());
                        ContextUtil.startActivity(intent);
                    }
                });


                // Sign-ins follow the same five-entry limit and shared-adapter rule as members.
                if(signersAdapter == null) {
                    signersAdapter = new CommonPortraitAdapter(mContext,activity.getSigners().size() > 5 ?
                            activity.getSigners().subList(0,5) : activity.getSigners());
                    viewHolderActivity.customGridViewSign.setAdapter(signersAdapter);
                } else {
                    signersAdapter.onDataChanged(activity.getSigners().size() > 5 ?
                            activity.getSigners().subList(0,5) : activity.getSigners() );
                    if (viewHolderActivity.customGridViewSign.getAdapter() != signersAdapter) {
                        viewHolderActivity.customGridViewSign.setAdapter(signersAdapter);
                    }
                }

                // Opens the same members screen as the member link, but with the full sign-in
                // list.
                viewHolderActivity.goToAllSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CommonMembersActivity.class);
                        intent.putExtra("COMMON_MEMBERS_CLASS",(Serializable)data.getActivity().getSigners());
                        ContextUtil.startActivity(intent);
                    }
                });

                // The QR screen receives the whole activity object under its key.
                viewHolderActivity.getSignCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, GetQRCodeActivity.class);
                        intent.putExtra("GetQRCodeActivity.COMMUNITY_ACTIVITY_NAME", activity);

                        ContextUtil.startActivity(intent);
                    }
                });

                break;
            case 3:
                final CommunityActivityComment comment = data.getComment();
                viewHolderComment = (ViewHolderComment) convertView.getTag();
                // The poster's portrait is drawn through GlideRoundTransform, with the loading
                // image kept on failure.
                Glide.with(mContext)
                        .load(comment.getUser().getPortrait())
                        .transform(new GlideRoundTransform(mContext, 8))
                        .placeholder(R.mipmap.loading)
                        .error(R.mipmap.loading)
                        .crossFade()
                        .into(viewHolderComment.portrait);

                viewHolderComment.username.setText(comment.getUser().getAlias());

                // A sex code of 112 shows the male icon, and every other value shows the female
                // icon.
                if (comment.getUser().getSex() == 112) {
                    viewHolderComment.sex.setImageResource(R.mipmap.male);
                } else {
                    viewHolderComment.sex.setImageResource(R.mipmap.female);
                }

                // The comment time must match the pattern yyyy-MM-dd HH:mm:ss to parse before
                // DateUtils.friendlyDate2 formats it.
                viewHolderComment.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(comment.getTime(), "yyyy-MM-dd HH:mm:ss")));
                viewHolderComment.school.setText(comment.getUser().getSchoolName());

                // Passes this row's position so the popup and any report it files refer to this
                // comment.
                viewHolderComment.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showItemPop(v, position);
                    }
                });

                viewHolderComment.content.setText(comment.getContent());
                // The photo grid is shown only for a non-empty picture list, and hidden otherwise.
                if (comment != null && comment.getPicPaths().size() > 0) {
                    viewHolderComment.pics.setVisibility(View.VISIBLE);
                    viewHolderComment.pics.setDelegate(mDelegate);
                    viewHolderComment.pics.setData(comment.getPicPaths());
                } else {
                    viewHolderComment.pics.setVisibility(View.GONE);
                }

                // The profile screen opens only from the callback handed to LoginCheck.checkLogin,
                // with the comment's user serialized under user_class.
                viewHolderComment.portrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                Intent intent = new Intent(mContext, UserProfileActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("user_class", comment.getUser());
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                });

                break;
            case 1:
                // Label rows only show the label text.
                viewHolderLabel.title.setText(data.getLabel());
                break;
        }

        return convertView;
    }

    /**
     * Inserts at index 2, so with entries A, B, C the list becomes A, B, new, C. The list must
     * already hold at least two entries, or add throws IndexOutOfBoundsException.
     */
    public void addFirstItem(CommunityActivityDetailCommon communityActivityDetailCommon) {
        this.mDatas.add(2, communityActivityDetailCommon);

        notifyDataSetChanged();
    }

    /**
     * Places a one-entry popup below the tapped button. x is a fixed 15dp converted to pixels, y
     * is the screen position of the button's bottom edge, and both go to showPop.
     */
    private void showItemPop(View view, final int item) {
        // Captured when the popup opens, and its id is what the report carries.
        final CommunityActivityDetailCommon reportedItem = mDatas.get(item);
        // 获取按钮的坐标
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = CustomTitlebar.dp2px(ContextUtil.getApplicationContext(), 15);
        int y = location[1] + view.getHeight();

        PopModel model = new PopModel();
        model.setItemDesc("举报");
        List<PopModel> models = new ArrayList<>();
        models.add(model);

        // Only one model is supplied, so position 0, the report entry, is the only item that acts.
        PopCommon popCommon = new PopCommon(mActivity, models, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 当前的条目
                CommunityActivityDetailCommon item1 = mDatas.get(item);

                if (position == 0) {
                    // This subclass only recolors each reason row's text to the normal font color.
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView textView = (TextView) view;
                            textView.setTextColor(mContext.getResources().getColor(R.color.normal_font_color));
                            return textView;
                        }
                    };

                    // These six strings are both the rows shown and the reason text stored in the
                    // report.
                    arrayAdapter.add("泄露隐私");
                    arrayAdapter.add("人身攻击");
                    arrayAdapter.add("淫秽色情");
                    arrayAdapter.add("垃圾广告");
                    arrayAdapter.add("敏感信息");
                    arrayAdapter.add("其他");

                    final ListView listView = new ListView(mContext);
                    listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Converts 8dp to pixels with rounding: density 2.0 gives 16.5, truncated to
                    // 16; density 1.5 gives 12.5, truncated to 12.
                    int a = (int) (mContext.getResources().getDisplayMetrics().density * 8 + 0.5f);
                    listView.setPadding(0, a, 0, a);
                    listView.setDividerHeight(0);
                    listView.setAdapter(arrayAdapter);

                    final MaterialDialog alert = new MaterialDialog(mActivity)
                            .setTitle("选择举报原因")
                            .setContentView(listView)
                            .setCanceledOnTouchOutside(true);

                    alert.show();

                    // The listener is attached after show, which still works because it only fires
                    // when a reason is tapped.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The report holds the current time, the tapped reason's text, the
                            // captured entry's id as a string and a fixed resource name. The
                            // dialog closes after the report is handed to ReportUtils.
                            SafeReport safeReport = new SafeReport();
                            safeReport.setAddTime(new Date());
                            safeReport.setReason(arrayAdapter.getItem(position).intern());
                            safeReport.setResourceId(reportedItem.getId()+"");
                            safeReport.setResourceName("tb_society_activity_comment");
                            ReportUtils.report(mContext, safeReport);

                            alert.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onDismiss() {

            }
        });

        popCommon.showPop(view, x, y);
    }

    /**
     * Holds the single text view of a section label row.
     */
    class ViewHolderLabel {
        private TextView title;
    }

    /**
     * Holds the views of the activity card, looked up once when the row is inflated.
     */
    class ViewHolderActivity {
        private TextView textViewTitle;
        private ImageView imageViewIcon;
        private TextView textViewTime;
        private TextView textViewAddress;
        private TextView textViewFee;
        private TextView textViewUser;
        private TextView textViewDescValue;
        private CustomGridView customGridViewMembers;
        private TextView goToAllMembers;
        private TextView getSignCode;
        private TextView textViewType;
        private CustomGridView customGridViewSign;
        private TextView goToAllSign;
    }

    /**
     * Holds the views of a comment row, including the more button and the photo grid.
     */
    class ViewHolderComment {
        ImageView portrait;
        TextView username;
        ImageView sex;
        TextView time;
        TextView school;
        ImageView more;
        TextView content;
        BGANinePhotoLayout pics;
    }
}
