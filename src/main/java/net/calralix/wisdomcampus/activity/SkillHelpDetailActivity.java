/*
 * Shows the full detail of a skill or task from the intent's OmsSku and lets the user chat with
 * its owner, take it on through SkillHelpConfirmActivity, or open the owner's profile. onCreate
 * calls initViews, which also sets context, then initParams, then initEvents, which fills the
 * views and wires the listeners. Each action first passes through LoginCheck.checkLogin. Chat and
 * help are refused with a toast when the owner's serviceId equals the logged-in user's.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ViewUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

//任务、技能详情
public class SkillHelpDetailActivity extends BaseActivity {
    /**
     * This key differs from SkillHelpConfirmActivity.OMS_SKU_NAME, so callers opening this screen
     * must use this constant.
     */
    public static final String OMS_SKU_NAME = "OMS_SKU_NAME";
    private TextView name;
    private ImageView avatar;
    private ImageView sex;
    private TextView school;
    private TextView title;
    private TextView price;
    private TextView content;
    private ImageView map;
    private ImageView comment;
    private TextView helpNow;
    private CustomTitlebar customTitleBar;
    private OmsSku omsSku;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_help_detail);

        initViews();
        initParams();
        initEvents();

    }

    private void initParams() {
        Intent intent = getIntent();
        omsSku =  (OmsSku) intent.getSerializableExtra(OMS_SKU_NAME);

    }

    private void initViews() {
        // Set before anything else because initEvents hands it to Glide and to every listener.
        context = this;
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        avatar = (ImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        sex = (ImageView) findViewById(R.id.sex);
        school = (TextView) findViewById(R.id.school);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        content = (TextView) findViewById(R.id.content);
        map = (ImageView) findViewById(R.id.map);
        comment = (ImageView) findViewById(R.id.comment);
        helpNow = (TextView) findViewById(R.id.help_now);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    SkillHelpDetailActivity.this.finish();
                }
            }
        });

        // The owner's user object is dereferenced without a check here, so the OmsSku passed in
        // must carry one.
        if(omsSku != null){
            Glide.with(context)
                    .load(omsSku.getUser().getAvatarFilePath()).transform(new GlideCircleTransform(context)).placeholder(R.mipmap.loading).into(avatar);
            name.setText(omsSku.getUser().getAlias());
            school.setText(omsSku.getUser().getSchoolName());
            ViewUtils.loadSexIcon(omsSku.getUser(), sex);

            title.setText(omsSku.getName() + "");
            price.setText("赏金：￥" + omsSku.getSaleUnitPrice() + "元");
            // The description goes through StringUtils.replaceLine before display rather than
            // being shown raw.
            content.setText(StringUtils.replaceLine(omsSku.getDescription()));

            // Only the first picture is shown; with a null or empty list the image view is set to
            // GONE, so it takes no space in the layout.
            if(omsSku.getPicList() != null && omsSku.getPicList().size() > 0) {
                Glide.with(context)
                        .load(omsSku.getPicList().get(0)).placeholder(R.mipmap.loading).into(map);
            } else{
                map.setVisibility(View.GONE);
            }
        }

        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // equals is called on the owner's serviceId, so that id must be non-null;
                        // matching ids block messaging yourself.
                        if(!omsSku.getUser().getServiceId().equals(LoginCheck.getLoginedUser().getServiceId())) {
                            Intent intent = new Intent(context, ChatActivity.class);
                            Bundle bundle = new Bundle();
                            // The chat screen receives the owner three ways: the whole user under
                            // "user_class", plus separate targetId and targetName extras.
                            bundle.putSerializable("user_class", omsSku.getUser());
                            intent.putExtra("targetId", omsSku.getUser().getServiceId());
                            intent.putExtra("targetName", omsSku.getUser().getAlias());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "不能给自己发送私信！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        helpNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // The same self-check as chat stops users from taking their own task;
                        // otherwise the same OmsSku is forwarded under the confirm screen's own
                        // key.
                        if(!omsSku.getUser().getServiceId().equals(LoginCheck.getLoginedUser().getServiceId())) {
                            Intent intent = new Intent(context, SkillHelpConfirmActivity.class);
                            intent.putExtra(SkillHelpConfirmActivity.OMS_SKU_NAME , omsSku );
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "不能帮助自己！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Opening the profile applies no self-check, so users may open their own
                        // profile from here.
                        Intent intent = new Intent(context, UserProfileActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user_class", omsSku.getUser());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }
}
