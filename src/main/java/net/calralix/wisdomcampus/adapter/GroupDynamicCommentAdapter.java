/*
 * Feeds a ListView that shows one group post, a title row with its comment count, and the post's
 * comments, each wrapped in GroupDynamicCommentCommon and told apart by its type field. getView
 * picks or reuses a view holder by type and then binds the item's data. The like button changes
 * the post's count and liker list on screen first, then reports the change to the server on a
 * background thread through notifyServerLike. The "more" icons of the post and of each comment
 * open showItemPop, which leads to a dialog of report reasons and sends a SafeReport. addFirstItem
 * and updateCommentCount assume that index 1 holds the title row and that comments start at index
 * 2.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.thefinestartist.utils.content.ContextUtil;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.GroupDisplayPageActivity;
import net.calralix.wisdomcampus.activity.GroupDynamicCommentActivity;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.enumerate.GroupDynamicCommentType;
import net.calralix.wisdomcampus.model.SafeReport;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.model.group.GroupDynamicComment;
import net.calralix.wisdomcampus.model.group.GroupDynamicCommentCommon;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.PermissionUtils;
import net.calralix.wisdomcampus.utils.ReportUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class GroupDynamicCommentAdapter extends BaseAdapter{

	/**
	 * Backing list, used directly rather than copied, so changes made by addFirstItem and
	 * updateCommentCount also show in the caller's list.
	 */
	private List<GroupDynamicCommentCommon> datas;
	private Context mContext;
	private BGANinePhotoLayout.Delegate mDelegate;
	private Activity mActivity;
	/**
	 * True when PermissionUtils.currentPermission() is below 2. It is read once in the
	 * constructor, so a later login or logout is not seen until a new adapter is built.
	 */
	private boolean isLogout;

	/**
	 * Mutable box for the liked flag, so the final reference captured by the like listener can
	 * still be flipped on each click.
	 */
	class Like{
		boolean like;
	}

	public GroupDynamicCommentAdapter(Context context, List<GroupDynamicCommentCommon> datas, BGANinePhotoLayout.Delegate delegate, Activity activity) {
		this.mContext = context;
		this.datas = datas;
		mDelegate = delegate;
		mActivity = activity;
		isLogout = PermissionUtils.currentPermission() < 2;
	}

	/**
	 * Inserts at index 2, just below the post (0) and the title row (1), so a newly posted comment
	 * appears at the top of the comments. The list needs at least two items, or add throws
	 * IndexOutOfBoundsException.
	 */
	public void addFirstItem(GroupDynamicCommentCommon common){
		datas.add(2, common);
		notifyDataSetChanged();
	}
	/**
	 * Only rewrites the title when index 1 really is a title row (type 3). For example, count 5
	 * gives "评论 5 条". The list is refreshed either way.
	 */
	public void updateCommentCount(int count){
		if(datas.get(1).getType() == 3){
			datas.get(1).setTitle("评论 " + count + " 条");
		}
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
		return position;
	}

	/**
	 * Types 1, 2 and 3 map to themselves and any other value falls back to 2, so unknown items are
	 * drawn with the comment layout.
	 */
	@Override
	public int getItemViewType(int position) {
		final int type = datas.get(position).getType();
		switch (type){
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			default: return 2;
		}
	}

	/**
	 * ListView sizes its recycle pools from this count, so it has to stay in step with the types
	 * that getItemViewType returns.
	 */
	@Override
	public int getViewTypeCount() {
		return GroupDynamicCommentType.values().length + 1;
	}

	class ViewHolderDynamic{
		ImageView more;
		ImageView userIcon;
		ImageView sex;
		ImageView likeIcon;
		ImageView commentIcon;
		ImageView shareIcon;
		BGANinePhotoLayout ninePhotoLayout;
		TextView userName;
		TextView userSchool;
		TextView time;
		TextView content;
		TextView likeCount;
		TextView commentCount;
		ImageView groupIcon;
		TextView groupName;
		RelativeLayout mGroupLayout;
	}

	class ViewHolderComment{
		ImageView more;
		ImageView userIcon;
		ImageView sex;
		BGANinePhotoLayout ninePhotoLayout;
		TextView userName;
		TextView userSchool;
		TextView time;
		TextView content;
	}

	class ViewHolderTitle{
		TextView commentTitle;
	}

	/**
	 * Works in three steps: inflate a layout and cache its views in a holder, or reuse the holder
	 * stored in the recycled view's tag, then bind the item. Each holder is only read in the
	 * branch of its own type.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolderDynamic holderDynamic;
		final ViewHolderComment holderComment;
		ViewHolderTitle holderTitle;

		// Inflating with a null root and attachToRoot false leaves the layout params to the
		// ListView, which sets them when it adds the row.
		if (convertView == null) {
			switch (getItemViewType(position)){
				case 1:
					holderDynamic = new ViewHolderDynamic();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_content_layout, null, false);
					holderDynamic.userName = (TextView) convertView.findViewById(R.id.name_item_group);
					holderDynamic.userSchool = (TextView) convertView.findViewById(R.id.school_item_group);
					holderDynamic.time = (TextView) convertView.findViewById(R.id.time_item_group);
					holderDynamic.content = (TextView) convertView.findViewById(R.id.content_item_group);
					holderDynamic.likeCount = (TextView) convertView.findViewById(R.id.text_view_like_item_group);
					holderDynamic.commentCount = (TextView) convertView.findViewById(R.id.text_view_comment_item_group);
					holderDynamic.groupName = (TextView) convertView.findViewById(R.id.text_view_group_name_group);
					holderDynamic.userIcon = (ImageView) convertView.findViewById(R.id.portrait_item_group);
					holderDynamic.groupIcon = (ImageView) convertView.findViewById(R.id.image_view_group_portrait_group);
					holderDynamic.likeIcon = (ImageView) convertView.findViewById(R.id.image_view_like_item_group);
					holderDynamic.commentIcon = (ImageView) convertView.findViewById(R.id.image_view_comment_item_group);
					holderDynamic.shareIcon = (ImageView) convertView.findViewById(R.id.image_view_share_item_group);
					holderDynamic.sex = (ImageView) convertView.findViewById(R.id.sex_item_group);
					holderDynamic.more = (ImageView) convertView.findViewById(R.id.image_view_more_item_group);
					holderDynamic.ninePhotoLayout = (BGANinePhotoLayout) convertView.findViewById(R.id.grid_view_item_group);
					holderDynamic.mGroupLayout = (RelativeLayout) convertView.findViewById(R.id.item_view_to_all_group);
					convertView.setTag(holderDynamic);
					holderComment = null;
					holderTitle = null;
					break;
				case 2:
					holderComment = new ViewHolderComment();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_dynamic_comment, null, false);
					holderComment.userIcon = (ImageView) convertView.findViewById(R.id.portrait_item_group_dynamic_comment);
					holderComment.userName = (TextView) convertView.findViewById(R.id.name_item_group_dynamic_comment);
					holderComment.sex = (ImageView) convertView.findViewById(R.id.sex_item_group_dynamic_comment);
					holderComment.time = (TextView) convertView.findViewById(R.id.time_item_group_dynamic_comment);
					holderComment.userSchool = (TextView) convertView.findViewById(R.id.school_item_group_dynamic_comment);
					holderComment.more = (ImageView) convertView.findViewById(R.id.image_view_more_item_group_dynamic_comment);
					holderComment.content = (TextView) convertView.findViewById(R.id.text_view_content_group_dynamic_comment);
					holderComment.ninePhotoLayout = (BGANinePhotoLayout) convertView.findViewById(R.id.grid_view_item_group_dynamic_comment);
					convertView.setTag(holderComment);
					holderDynamic = null;
					holderTitle = null;
					break;
				case 3:
					holderTitle = new ViewHolderTitle();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_dynamic_comment_title, null, false);
					holderTitle.commentTitle = (TextView) convertView.findViewById(R.id.text_view_comment_title_group_dynamic);
					convertView.setTag(holderTitle);
					holderDynamic = null;
					holderComment = null;
					break;
				// The null assignments in the default branches give every holder a definite value,
				// which Java requires because they are final locals. getItemViewType only yields
				// 1, 2 or 3.
				default: holderDynamic = null; holderComment = null; holderTitle = null;
			}
		} else {
			// A recycled view always comes from the same view-type pool, so the tag cast matches
			// the holder built for that type.
			switch (getItemViewType(position)){
				case 1:
					holderDynamic = (ViewHolderDynamic) convertView.getTag();
					holderComment = null;
					holderTitle = null;
					break;
				case 2:
					holderComment = (ViewHolderComment) convertView.getTag();
					holderDynamic = null;
					holderTitle = null;
					break;
				case 3:
					holderTitle = (ViewHolderTitle) convertView.getTag();
					holderDynamic = null;
					holderComment = null;
					break;
				default: holderDynamic = null; holderComment = null; holderTitle = null;
			}
		}

		switch (getItemViewType(position)){
			case 1:
				final GroupDynamic dynamic = datas.get(position).getDynamic();
				holderDynamic.userName.setText(dynamic.getUser().getAlias());
				holderDynamic.userSchool.setText(dynamic.getUser().getSchoolName());
				holderDynamic.time.setText(DateUtils.friendlyDate2(DateUtils.longToDate(dynamic.getTime())));
				holderDynamic.content.setText(dynamic.getContent());
				holderDynamic.likeCount.setText(dynamic.getLikeCount() + "");
				holderDynamic.commentCount.setText(dynamic.getCommentCount() + "");
				Glide.with(mContext).load(
						dynamic.getUser().getPortrait()
				)
						.transform(new GlideRoundTransform(mContext, 8))
						.placeholder(R.mipmap.loading)
						.crossFade()
						.error(R.mipmap.loading)
						.crossFade()
						.into(holderDynamic.userIcon);
				// A sex value of 112 shows the male icon, and any other value shows the female
				// icon.
				if(dynamic.getUser().getSex() == 112){
					holderDynamic.sex.setImageResource(R.mipmap.male);
				}else {
					holderDynamic.sex.setImageResource(R.mipmap.female);
				}
				holderDynamic.more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showItemPop(0, v, position);
					}
				});
				// The picture grid is hidden when the post has no images. Because rows are
				// recycled, a row reused from a post with images must be set back to GONE.
				if(dynamic.getImgs() != null && dynamic.getImgs().size()>0){
					holderDynamic.ninePhotoLayout.setVisibility(View.VISIBLE);
					holderDynamic.ninePhotoLayout.setDelegate(mDelegate);
					holderDynamic.ninePhotoLayout.setData(dynamic.getImgs());
				}else {
					holderDynamic.ninePhotoLayout.setVisibility(View.GONE);
				}
				holderDynamic.userIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				final User user = UserManager.getInstance().getHost();
				final Like like = new Like();
				final ImageView finalLike = holderDynamic.likeIcon;
				final TextView finalLikeCount = holderDynamic.likeCount;
				// Likes are stored as a string of user ids, and StringUtils.containsId checks it
				// for the host's id. A logged-out user always sees the post as not liked, and
				// getHost is only used for this check when logged in.
				if(!isLogout) like.like = StringUtils.containsId(dynamic.getLikeUser(), user.getServiceId());
				else like.like = false;
				holderDynamic.likeIcon.setImageResource(like.like?R.mipmap.like_red:R.mipmap.like);
				holderDynamic.likeCount.setTextColor(like.like? ContextUtil.getResources().getColor(R.color.Color_Red):ContextUtil.getResources().getColor(R.color.font_color_light));

				// Updates the screen first: the icon, the count text and its colour. It then
				// changes the GroupDynamic held in the list, so a rebind shows the same state, and
				// reports the change to the server. Finally it gives the changed post to the
				// hosting activity, so mActivity must be a GroupDynamicCommentActivity or the cast
				// throws.
				holderDynamic.likeIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.i("click like:"+like.like);
						if(like.like){
							finalLike.setImageResource(R.mipmap.like);
							finalLikeCount.setText((dynamic.getLikeCount() - 1) + "");
							dynamic.setLikeCount(dynamic.getLikeCount() - 1);
							dynamic.setLikeUser(StringUtils.removeId(dynamic.getLikeUser(), user.getServiceId()));
							finalLikeCount.setTextColor(ContextUtil.getResources().getColor(R.color.font_color_light));
							like.like = false;
							notifyServerLike(dynamic, "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/CircleDynamic/cancelLike");
						}else {
							finalLikeCount.setText((dynamic.getLikeCount() + 1) + "");
							dynamic.setLikeCount(dynamic.getLikeCount() + 1);
							// The id is appended with a ";" separator. For example, "12;34" liked
							// by user 56 becomes "12;34;56", and StringUtils.removeId reverses
							// this on unlike.
							dynamic.setLikeUser(dynamic.getLikeUser() + ";" +user.getServiceId());
							finalLike.setImageResource(R.mipmap.like_red);
							finalLikeCount.setTextColor(ContextUtil.getResources().getColor(R.color.Color_Red));
							like.like = true;
							notifyServerLike(dynamic, "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/CircleDynamic/like");
						}
						((GroupDynamicCommentActivity)mActivity).setGroupDynamic(dynamic);
					}
				});

				// The comment icon and count are hidden because this screen already lists the
				// comments below the post.
				holderDynamic.commentIcon.setVisibility(View.GONE);
				holderDynamic.commentCount.setVisibility(View.GONE);

				// Shares the app's download text through ShareActivity with share type 1, not the
				// post itself.
				holderDynamic.shareIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String data = mContext.getString(R.string.download_text);
						Intent shareToIntent = new Intent(mContext, ShareActivity.class);
						shareToIntent.putExtra("ShareActivity.SHARE_TYPE",1);
						shareToIntent.putExtra("ShareActivity.SHARE_CONTENT",data);
						mContext.startActivity(shareToIntent);
					}
				});

				// The group strip is shown only for posts flagged isShowGroup. Tapping it opens
				// that group's page, with the group passed as a Serializable under
				// "GROUP.CLASS.NAME".
				if(dynamic.isShowGroup()){
					holderDynamic.groupName.setText(dynamic.getGroup().getName());
					Glide.with(mContext).load(
							dynamic.getGroup().getIcon()
					)
							.transform(new GlideRoundTransform(mContext, 3))
							.placeholder(R.mipmap.loading)
							.crossFade()
							.error(R.mipmap.loading)
							.crossFade()
							.into(holderDynamic.groupIcon);
					holderDynamic.mGroupLayout.setVisibility(View.VISIBLE);
					holderDynamic.mGroupLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, GroupDisplayPageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("GROUP.CLASS.NAME", dynamic.getGroup());
							intent.putExtras(bundle);
							mActivity.startActivity(intent);
						}
					});
				}else {
					holderDynamic.mGroupLayout.setVisibility(View.GONE);
				}

				break;
			case 2:
				GroupDynamicComment comment = datas.get(position).getComment();
				holderComment.userName.setText(comment.getUser().getAlias());
				holderComment.time.setText(DateUtils.friendlyDate2(DateUtils.longToDate(comment.getTime())));
				holderComment.userSchool.setText(comment.getUser().getSchoolName());
				holderComment.content.setText(comment.getContent());
				Glide.with(mContext).load(
						comment.getUser().getPortrait()
				)
						.transform(new GlideRoundTransform(mContext, 8))
						.placeholder(R.mipmap.loading)
						.crossFade()
						.error(R.mipmap.loading)
						.crossFade()
						.into(holderComment.userIcon);
				if(comment.getUser().getSex() == 112){
					holderComment.sex.setImageResource(R.mipmap.male);
				}else {
					holderComment.sex.setImageResource(R.mipmap.female);
				}
				holderComment.more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showItemPop(1, v, position);
					}
				});
				// Unlike the post row, the comment grid is never hidden. It is always given the
				// comment's image list, even when that list is empty.
				holderComment.ninePhotoLayout.setDelegate(mDelegate);
				holderComment.ninePhotoLayout.setData(comment.getImgs());
				break;
			case 3:
				holderTitle.commentTitle.setText(datas.get(position).getTitle());
				break;
		}
		return convertView;
	}

	/**
	 * 群信息点赞服务器通知
	 * @param dynamic
	 */
	private void notifyServerLike(GroupDynamic dynamic, String url){
		// The timestamp is the current time in milliseconds as a string. It is sent as a parameter
		// and also goes into the signature, so both sides hash the same value.
		final String timestamp = new Date().getTime()+"";
		// The parameter carries the encrypted access token with each '%' replaced by '-'.
		final String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
		// The signature is the MD5 of timestamp, then the raw (not encrypted) access token, then a
		// fixed suffix, joined in that order.
		final String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
		Map<String, String> map = new HashMap<>();
		map.put("userId", UserManager.getInstance().getHost().getServiceId());
		map.put("domainId", dynamic.getId()+"");
		// The ids go into a JSON object with keys userId and domainId, which is then encrypted and
		// has '%' swapped for '-', the same way as the token.
		final String params = PasswordEncryptor.encrypt(new Gson().toJson(map)).replaceAll("%", "-");
		// execute() is a blocking call, and Android refuses network access on the main thread, so
		// the request runs on its own thread. The response is never read, only its body closed to
		// release the connection, and an IOException is only printed, so the screen keeps its new
		// like state even if the call fails.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OkHttpUtils.get()
							.url(url)
							.addParams("sign", sign)
							.addParams("accessToken", accessToken)
							.addParams("timestamp", timestamp)
							.addParams("params", params)
							.build()
							.execute()
							.body()
							.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/**
	 * flag is 0 for the post and 1 for a comment, and item is the list position of the row whose
	 * "more" icon was tapped.
	 */
	private void showItemPop(final int flag, View v, final int item){
		// The item is read when the popup opens, so the report refers to that row even if the list
		// changes before a reason is picked.
		final GroupDynamicCommentCommon reportedItem = datas.get(item);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// The popup sits 15 dp from the left edge and just below the anchor. For example, an
		// anchor whose top is at 400 px and whose height is 48 px gives y = 448.
		int x = CustomTitlebar.dp2px(ContextUtil.getApplicationContext(), 15);
		int y = location[1] + v.getHeight();
		PopModel popModel = new PopModel();
		popModel.setItemDesc("举报");
		List<PopModel> models = new ArrayList<>();
		models.add(popModel);
		PopCommon popCommon = new PopCommon(mActivity, models,new PopCommon.OnPopCommonListener() {
			@Override
			public void onDismiss() {

			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup holds only the single "举报" entry, so position 0 is the only choice
				// that opens the reason dialog.
				if(position == 0){
					// getView is overridden only to recolour each reason's text with
					// normal_font_color.
					final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1){
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							TextView textView = (TextView) super.getView(position, convertView, parent);
							textView.setTextColor(mContext.getResources().getColor(R.color.normal_font_color));
							return textView;
						}
					};
					arrayAdapter.add("泄露隐私");
					arrayAdapter.add("人身攻击");
					arrayAdapter.add("淫秽色情");
					arrayAdapter.add("垃圾广告");
					arrayAdapter.add("敏感信息");
					arrayAdapter.add("其他");
					ListView listView = new ListView(mContext);
					listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// Converts 8 dp to pixels, rounded. For example, density 2.75 gives 8 × 2.75 +
					// 0.5 = 22.5, which becomes 22 px.
					int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density + 0.5f);
					listView.setPadding(0,padding,0,padding);
					listView.setDividerHeight(0);
					listView.setAdapter(arrayAdapter);
					// Tapping outside the dialog cancels it without sending a report.
					final MaterialDialog alert = new MaterialDialog(mActivity).setTitle("选择举报原因").setContentView(listView).setCanceledOnTouchOutside(true);
					alert.show();
					// The listener is set after show(), which still works because no tap can
					// arrive before the dialog is visible.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							SafeReport report = new SafeReport();
							report.setAddTime(new Date());
							report.setReason(arrayAdapter.getItem(position).intern());
							// The resource name tells the server which table the reported id
							// belongs to: posts when flag is 0, comments otherwise.
							if(flag == 0){
								report.setResourceName("tb_circle_dynamic");
								report.setResourceId(reportedItem.getDynamic().getId() + "");
							}else {
								report.setResourceName("tb_circle_dynamic_comment");
								report.setResourceId(reportedItem.getComment().getId() + "");
							}
							// The chosen reason text and the current time travel with the report.
							// The dialog is dismissed right after, whatever the report call does.
							ReportUtils.report(mContext, report);
							alert.dismiss();
						}
					});
				}
			}
		});
		popCommon.showPop(v, x, y);
	}

}
