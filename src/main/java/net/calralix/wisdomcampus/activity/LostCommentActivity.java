/*
 * Shows one lost-and-found post, passed in the intent as a serialized LostFind under KEY, and lets
 * a logged-in viewer message the poster or open their profile. onCreate binds the views, then
 * initParams reads the post and the stored host user. If the post is missing, a toast is shown,
 * finish is called and initEvents is skipped. initEvents fills in the poster header, the status
 * tag, the text and an image banner. It then attaches click handlers whose work runs only through
 * LoginCheck.checkLogin.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.LostFind;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideImageLoader;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class LostCommentActivity extends BaseActivity {
    public static final String KEY = "LostCommentActivity_KEY";

    private CustomTitlebar mCustomTitleBar;
    private ImageView mAvatar;
    private TextView mUsername;
    private ImageView mSex;
    private TextView mTime;
    private TextView mSchool;
    private TextView mType;
    private TextView mContent;
    private Banner mBannerPic;
    private Context mContext;
    private RelativeLayout mLayoutSendMessage;
    private User user;
    private LostFind lostFind;
    private TextView address;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_comment);

        initViews();
        initParams();
        // finish in initParams does not stop onCreate, so this return is what keeps initEvents
        // from dereferencing a null post.
        if (lostFind == null) {
            return;
        }
        initEvents();

    }

    private void initViews() {

        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mUsername = (TextView) findViewById(R.id.username);
        mSex = (ImageView) findViewById(R.id.sex);
        mTime = (TextView) findViewById(R.id.time);
        mSchool = (TextView) findViewById(R.id.school);
        mType = (TextView) findViewById(R.id.type);
        mContent = (TextView) findViewById(R.id.content);
        mBannerPic = (Banner) findViewById(R.id.banner_pic);
        mLayoutSendMessage = (RelativeLayout) findViewById(R.id.layout_send_message);
        address = (TextView) findViewById(R.id.address);

    }

    private void initParams() {

        mContext = LostCommentActivity.this;

        // This host user is replaced in the send-message callback by the user from LoginCheck.
        user = UserManager.getInstance().getHost();


        lostFind = (LostFind) getIntent().getSerializableExtra(LostCommentActivity.KEY);
        if (lostFind == null) {
            Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    private void initEvents() {
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled; any other title bar view is ignored.
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        // The avatar is drawn with a rounded transform of radius 8, with a loading placeholder
        // shown until the image arrives.
        Glide.with(mContext).load(lostFind.getUser().getPortrait())
                .transform(new BitmapTransformation[]{new GlideRoundTransform(mContext, 8)})
                .placeholder(R.mipmap.loading)
                .crossFade()
                .into(mAvatar);
        mUsername.setText(lostFind.getUser().getAlias());

        // A sex value of 112 shows the male icon, and every other value shows the female one.
        if (lostFind.getUser().getSex() == 112) {
            mSex.setImageResource(R.mipmap.male);
        } else {
            mSex.setImageResource(R.mipmap.female);
        }


        // editTime must match yyyy-MM-dd HH:mm:ss to be parsed before it is shown as a friendly
        // date.
        mTime.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(lostFind.getEditTime(), "yyyy-MM-dd HH:mm:ss")));
        mSchool.setText(lostFind.getUser().getSchoolName());
        // Posts of type 招领 show the pickup address and use lost_type_1, or "#已认领#" on lost_type_3
        // once findStatus is not 0. Every other type hides the address and uses lost_type_2, or
        // "#已找回#" on lost_type_3.
        if ("招领".equals(lostFind.getType())) {
            if (lostFind.getFindStatus() == 0) {
                mType.setText("#" + lostFind.getType() + "#");
                mType.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_1));
            } else {
                mType.setText("#已认领#");
                mType.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_3));
            }
            address.setText("领取地点：" + lostFind.getAddress());

        } else {
            address.setVisibility(View.GONE);
            if (lostFind.getFindStatus() == 0) {
                mType.setText("#" + lostFind.getType() + "#");
                mType.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_2));
            } else {
                mType.setText("#已找回#");
                mType.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_3));
            }

        }


        mContent.setText(StringUtils.replaceLine(lostFind.getContent()));
        mBannerPic.setImageLoader(new GlideImageLoader());
        // The banner cycles through the post's pictures every 2500 ms with a centered indicator.
        // start is called only after all the settings are applied.
        mBannerPic.setImages(lostFind.getPics());
        mBannerPic.setDelayTime(2500);
        mBannerPic.setIndicatorGravity(BannerConfig.CENTER);
        mBannerPic.start();

        mLayoutSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat launch is handed to LoginCheck.checkLogin as a callback, so that call
                // decides when it runs.
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        user = LoginCheck.getLoginedUser();
                        // Service ids are compared so that the poster cannot message themselves.
                        // Otherwise, ChatActivity receives the poster under user_class along with
                        // their targetId and targetName.
                        if (!user.getServiceId().equals(lostFind.getUser().getServiceId())) {
                            Intent intent = new Intent(mContext, ChatActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("user_class", lostFind.getUser());


                            intent.putExtra("targetId", lostFind.getUser().getServiceId());
                            intent.putExtra("targetName", lostFind.getUser().getAlias());

                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "不能给自己发送私信！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }
        });
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // The profile opens with the poster under the same user_class key that the
                        // chat intent uses.
                        Intent intent = new Intent(mContext, UserProfileActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user_class", lostFind.getUser());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
            }
        });

    }

}
