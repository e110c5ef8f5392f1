/*
 * Shows a refreshable list of comment entries, each with a name, date, text, avatar and image
 * URLs, all built from fixed values in code. setDatas fills the list when the screen is created.
 * Pull-down refresh clears the list and rebuilds it, while load-more appends another batch without
 * clearing. The floating button opens PublishActivity with FLAG_VALUE 4, and the title bar's left
 * icon closes the screen.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.CommonContentAdapter;
import net.calralix.wisdomcampus.application.App;
import net.calralix.wisdomcampus.model.CommonContent;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.RefreshListView;

public class GroupCommentActivity extends BaseActivity implements RefreshListView.OnRefreshListener {

    private RefreshListView mListView;
    /**
     * This one list is shared with the adapter and filled in place by simulateData. Refresh clears
     * it, and load-more only adds to it.
     */
    private List<CommonContent> mContents = new ArrayList<>();
    private CommonContentAdapter mAdapter;
    private FloatingActionButton mFab;

    private Context mContext;

    private CustomTitlebar customTitlebar;
    private CommonContent commonContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_comment);

        // Views are looked up before initEvents, which attaches listeners and loads the first
        // batch into them.
        initViews();
        initParams();
        initCustomTitlebar();
        initEvents();
    }
    private void initParams() {
        // The application context is used for the adapter and for building the publish Intent. The
        // activity itself still calls startActivity.
        mContext = App.getContext();
        commonContent = (CommonContent) getIntent().getSerializableExtra("COMMONCONTENT.CLASS.NAME");
    }

    private void initViews() {
        mListView = (RefreshListView) findViewById(R.id.rlv_group_comment_activity);
        mFab = (FloatingActionButton) findViewById(R.id.fab_group_comment_activity);
    }

    private void initEvents() {
        mListView.setOnRefreshListener(this);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("click publish");
                Intent intent = new Intent(mContext,PublishActivity.class);
                // The value 4 tells PublishActivity which kind of entry to publish.
                intent.putExtra("FLAG_VALUE",4);
                startActivity(intent);
            }
        });
        setDatas();
    }

    private void setDatas(){
        simulateData();
        if(mContents.size() > 0) {
            // The adapter is created once, on the first non-empty data. Later loads pass the same
            // list through onChanged instead of replacing the adapter.
            if (mAdapter == null) {
                mAdapter = new CommonContentAdapter(mContext,mContents,false);
                mListView.setAdapter(mAdapter);
            }else {
                mAdapter.onChanged(mContents);
            }
        }
    }
    /**
     * Each call appends exactly three entries, and nothing is removed. Callers decide whether to
     * clear the list first.
     */
    private void simulateData() {

        ArrayList<String> imgs = new ArrayList<String>();
        imgs.add("http://7xk9dj.com1.z0.glb.clouddn.com/refreshlayout/images/staggered1.png");
        imgs.add("http://7xk9dj.com1.z0.glb.clouddn.com/refreshlayout/images/staggered2.png");
        imgs.add("http://7xk9dj.com1.z0.glb.clouddn.com/refreshlayout/images/staggered4.png");

        CommonContent content = new CommonContent();
        content.setName("测试1");
        content.setTime("2017-04-18");
        content.setContent("这是一个测试内容1");
        content.setAvatar("http://momo8.com/qqtx/294343099_d.jpg");
        content.setImgs(imgs);

        CommonContent content2 = new CommonContent();
        content2.setName("测试2");
        content2.setTime("2017-04-18");
        content2.setContent("这是一个测试内容2");
        content2.setAvatar("http://momo8.com/qqtx/294343099_d.jpg");
        content2.setImgs(imgs);

        CommonContent content3 = new CommonContent();
        // The image list is copied before two more URLs are added. As a result, the first two
        // entries keep three images each and the third gets five.
        imgs = new ArrayList<String>(imgs);
        imgs.add("http://7xk9dj.com1.z0.glb.clouddn.com/refreshlayout/images/staggered11.png");
        imgs.add("http://7xk9dj.com1.z0.glb.clouddn.com/refreshlayout/images/staggered7.png");
        content3.setName("测试3");
        content3.setTime("2017-04-18");
        content3.setContent("这是一个测试内容3");
        content3.setAvatar("http://momo8.com/qqtx/294343099_d.jpg");
        content3.setImgs(imgs);

        mContents.add(content);
        mContents.add(content2);
        mContents.add(content3);
    }

    private void initCustomTitlebar() {
        customTitlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar_group_comment_activity);
        customTitlebar.setTilte("评论");
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public void onDownPullRefresh() {
        // Clearing first makes a refresh replace the data rather than grow it, so the list is back
        // to three entries after every pull-down.
        mContents.clear();
        simulateData();
        if(mContents.size() > 0) {
            if (mAdapter == null) {
                mAdapter = new CommonContentAdapter(mContext,mContents,false);
                mListView.setAdapter(mAdapter);
            }else {
                mAdapter.onChanged(mContents);
            }
        }

        // The refresh header shows the current time in the friendly format from DateUtils.
        mListView.refreshComplete(DateUtils.friendlyDate2(new Date()));
    }

    @Override
    public void onLoadingMore() {
        // No clearing happens here, so each load-more adds three entries: 3, then 6, then 9.
        // mAdapter is used directly and relies on setDatas having created it when the screen
        // opened.
        simulateData();
        mAdapter.onChanged(mContents);
        mListView.loadMoreComplete();
    }
}
