/*
 * Binds home sections, each a title plus a grid of AppFunction entries that HomeGridViewAdapter
 * renders, and draws a random accent colour under each title. A grid tap goes to gridClick, which
 * first rejects switched-off functions. It then opens a web page for trigger type 141, or for type
 * 140 picks a native screen by substring of the trigger text. Most destinations are wrapped in
 * LoginCheck so they open only after its callback runs.
 */
package net.calralix.wisdomcampus.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Random;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ClazzQueryActivity;
import net.calralix.wisdomcampus.activity.LostListActivity;
import net.calralix.wisdomcampus.activity.NotificationListActivity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.activity.SecondClazz2Activity;
import net.calralix.wisdomcampus.community.activity.CommunityActivity;
import net.calralix.wisdomcampus.course.Course2Activity;
import net.calralix.wisdomcampus.home.model.HomeFunctionParam;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.note.NoteFolderActivity;
import net.calralix.wisdomcampus.survey.SurveyActivity;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.views.CustomGridView;

public class Home3Adapter extends BaseQuickAdapter<HomeFunctionParam, BaseViewHolder>{

    private Context context;

    /**
     * The five colour resources the title line picks from; the index range in convert is tied to
     * this length.
     */
    private int[] colorList;

    public Home3Adapter(Context context, @Nullable List<HomeFunctionParam> data) {
        super(R.layout.item_home3, data);
        this.context = context;
        colorList = new int[]{
                R.color.blue_normal,
                R.color.red_light,
                R.color.pink,
                R.color.seagreen,
                R.color.shop_label_1
        };


    }

    @Override
    protected void convert(BaseViewHolder helper, HomeFunctionParam item) {
        // Each bind builds a fresh grid adapter from the section's function list.
        helper.setText(R.id.tv_title, item.getTitle());
        CustomGridView gridView = helper.getView(R.id.cgv_function);

        HomeGridViewAdapter adapter = new HomeGridViewAdapter(context, item.getFunctionList());
        gridView.setAdapter(adapter);
        // The click reads the same list the grid adapter shows, so a grid position maps directly
        // to its AppFunction.
        gridView.setOnItemClickListener((parent, view, position, id) -> gridClick(item.getFunctionList().get(position)));

        // nextInt(5) gives an index from 0 to 4 into the five colours, and a new pick is made
        // every time the row is bound, so a rebound row can change colour; adding colours needs
        // this bound changed too.
        helper.setBackgroundColor(R.id.view_title_line,context.getResources().getColor(colorList[new Random().nextInt(5)]));
    }

    private void gridClick(AppFunction function){
        // A switch status of 0 shows a not-yet-open toast and stops before any trigger handling.
        if (function.getSwitchStatus() == 0) {
            ToastUtils.makeToast(context, "暂未开放，敬请期待~");
            return;
        }

        // 网页功能，打开对应URL
        if(function.getTriggeType()==141){
            // The trigger string is passed as the page URL and the function name as the title,
            // both to NotificationWebviewActivity.
            LoginCheck.checkLogin(context, () -> {
                Intent intent = new Intent(context, NotificationWebviewActivity.class);
                intent.putExtra("url", function.getTrigge());
                intent.putExtra("title",function.getName());
                context.startActivity(intent);
            });

        } else if (function.getTriggeType() == 140) {
            // 原生功能，按触发内容跳转对应页面
            if (function.getTrigge().contains("lessontable")){
                // 课程表
                LoginCheck.checkLogin(context, () -> context.startActivity(new Intent(context, Course2Activity.class)));
            } else if (function.getTrigge().contains("cloudnote")) {
                LoginCheck.checkLogin(context, () -> context.startActivity(new Intent(context, NoteFolderActivity.class)));
            } else if (function.getTrigge().contains("lostfind")) {
                // 失物招领
                context.startActivity(new Intent(context, LostListActivity.class));
            } else if (function.getTrigge().contains("survey")) {
                LoginCheck.checkLogin(context, () -> context.startActivity(new Intent(context, SurveyActivity.class)));
            } else if (function.getTrigge().contains("society")) {
                LoginCheck.checkLogin(context, () -> context.startActivity(new Intent(context, CommunityActivity.class)));
            } else if (function.getTrigge().contains("notice")) {
                LoginCheck.checkLogin(context, () -> {
                    Intent intent = new Intent();
                    intent.setClass(context, NotificationListActivity.class);
                    context.startActivity(intent);
                });
            } else if (function.getTrigge().contains("classroom")) {
                LoginCheck.checkLogin(context, () -> {
                    Intent intent = new Intent();
                    intent.setClass(context, ClazzQueryActivity.class);
                    context.startActivity(intent);
                });
            } else if (function.getTrigge().contains("secondclazz")) {

                LoginCheck.checkLogin(context, () -> {
                    Intent intent = new Intent();
                    intent.setClass(context, SecondClazz2Activity.class);
                    context.startActivity(intent);
                });

            } else {
                // A type-140 trigger that matches none of the substrings gets the same
                // not-yet-open message; trigger types other than 140 and 141 do nothing.
                Toast.makeText(context, "暂未开放，敬请期待~", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
