/*
 * Shows one skill-help entry, passed in through the intent as an OmsSku, with its name, price,
 * description and first picture. onCreate registers with the default EventBus, binds the views and
 * reads the entry, finishing with a toast if the entry is absent. It then wires the back arrow and
 * fills the views. While the page lives, a MySkillUpdateEvent of type 1 replaces the held entry
 * and refills the same views; the edit page posts such an event when the user publishes. onDestroy
 * unregisters from the bus.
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
import net.calralix.wisdomcampus.model.event.MySkillUpdateEvent;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 指定用户的技能帮助详情页面
 *
 */

public class MySkillHelpDetailActivity extends BaseActivity {
    public static final String OMS_SKU_NAME = "MySkillHelpDetailActivity.OMS_SKU_NAME";
    private Context context;
    private OmsSku omsSku;
    private CustomTitlebar customTitleBar;
    private TextView title;
    private TextView price;
    private TextView content;
    private ImageView map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_skill_help_detail);
        initViews();
        // This call must come after initViews and before initEvents, because initEvents reads the
        // omsSku set here and loadData writes into the views that initViews bound.
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        content = (TextView) findViewById(R.id.content);
        map = (ImageView) findViewById(R.id.map);
    }

    private void initParams() {
        context = this;
        Intent paramIntent = getIntent();
        omsSku = (OmsSku) paramIntent.getSerializableExtra(OMS_SKU_NAME);
        if (omsSku == null) {
            Toast.makeText(context, "网络错误，请稍后重试。", Toast.LENGTH_SHORT).show();
            // finish() does not stop onCreate, so initEvents still runs and has to check omsSku
            // itself before touching it.
            this.finish();
        }
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        // 参数缺失时页面已关闭，不再加载数据
        if (omsSku == null) {
            return;
        }

        loadData();
    }

    private void loadData() {
        title.setText("主题：" + omsSku.getName());
        // Fixed labels are joined around the raw values, so a sale unit price of 20 shows as
        // 赏金：￥20元.
        price.setText("赏金：￥" + omsSku.getSaleUnitPrice() + "元");
        content.setText(StringUtils.replaceLine(omsSku.getDescription()));

        // Only the first picture is loaded, and the same holder image covers both loading and
        // failure. A null or empty list hides the image view entirely. Visibility is set both
        // ways, so a reload from an event can show or hide it again.
        if (omsSku.getPicList() != null && omsSku.getPicList().size() > 0) {
            map.setVisibility(View.VISIBLE);
            Glide.with(context).load(omsSku.getPicList().get(0)).placeholder(R.mipmap.bga_pp_ic_holder_light).error(R
                    .mipmap.bga_pp_ic_holder_light).into(map);
        } else {
            map.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMySkillUpdateEvent(MySkillUpdateEvent omsSkuUpdateEvent) {
        // Any other event type is ignored. For type 1 the carried entry replaces the current one
        // and every view is refilled.
        if (omsSkuUpdateEvent.getType() == 1) {
            this.omsSku = omsSkuUpdateEvent.getOmsSku();
            loadData();
        }
    }
}
