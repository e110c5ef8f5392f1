/*
 * Shows a pull-to-refresh list of posts for one group, titled with the group's name, which arrives
 * as a Serializable intent extra. onCreate wires the views, reads the extra, sets the title bar,
 * fills and binds the list, and then attaches the refresh and load-more handlers. The list's data
 * comes only from fillGroupActivityData, which appends four fixed entries each time it is called.
 * Tapping a row opens GroupDynamicCommentActivity with that entry, and tapping a photo in a row's
 * nine-photo grid comes back through the BGANinePhotoLayout.Delegate callback to open the photo
 * preview.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.GroupShowDynamicAdapter;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 显示小组活动界面
 */

public class GroupDynamicActivity extends BaseActivity implements BGANinePhotoLayout.Delegate {
    private Context mContext;
    private ListView mListView;
    PtrClassicFrameLayout ptrClassicFrameLayout;
    private GroupShowDynamicAdapter mAdapter;

    /**
     * Read from the "GROUP.CLASS.NAME" extra in initParams; only its name is used here, as the
     * title.
     */
    private Group mGroup;

    private CustomTitlebar customTitlebar;//自定义标题

    /**
     * The backing list shared by the adapter, the row-click handler and the refresh callbacks; row
     * positions index straight into it.
     */
    private List<net.calralix.wisdomcampus.model.group.GroupDynamic> groupActivities = new ArrayList<>();

    /**
     * Remembers the grid whose photo was last tapped, so photoPreviewWrapper can read its items
     * and the clicked position.
     */
    private BGANinePhotoLayout mCurrentClickNpl;

    /**
     * The call order matters: initView must find mListView and the refresh frame before initDatas
     * and initEvent use them, and initParams must set mContext and mGroup before
     * initCustomTitlebar reads the group name and initDatas builds the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_activities);

        initView();
        initParams();
        initCustomTitlebar();
        initDatas();
        initEvent();
    }

    private void initParams() {
        mContext = this;
        mGroup = (Group) getIntent().getSerializableExtra("GROUP.CLASS.NAME");
    }

    /**
     * 设置组件数据
     */
    private void initDatas() {
        // On first load the list goes from empty to four entries, so the adapter is created here
        // and set on the list view.
        fillGroupActivityData();
        if (groupActivities != null && groupActivities.size() > 0) {
            if (mAdapter == null) {
                mAdapter = new GroupShowDynamicAdapter(GroupDynamicActivity.this, mContext, groupActivities, GroupDynamicActivity.this);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }

        //item 点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.i("click item" + position);
                // The position indexes groupActivities directly, so the tapped entry is the one at
                // that index, for example position 2 is the third fixed entry.
                Intent intent = new Intent(mContext, GroupDynamicCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("GROUP_DYNAMIC_CLASS_NAME", (Serializable) groupActivities.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list_view_group_activities_activity);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame_group_activities_activity);
    }

    /**
     * 设置事件
     */
    private void initEvent() {
        //下拉刷新
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clearing before refilling brings a refresh back to exactly four entries, however
                // many load-more calls came before.
                groupActivities.clear();
                fillGroupActivityData();
                if (groupActivities != null && groupActivities.size() > 0) {
                    if (mAdapter == null) {
                        mAdapter = new GroupShowDynamicAdapter(GroupDynamicActivity.this, mContext, groupActivities, GroupDynamicActivity.this);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Both the refresh header and the load-more footer are reset; passing true tells
                // the footer that more items may be loaded again after a refresh.
                ptrClassicFrameLayout.refreshComplete();
                ptrClassicFrameLayout.loadMoreComplete(true);
            }
        });

        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Entries are appended without clearing, so the list grows by four on each
                // load-more: 4 after the first load, then 8, then 12.
                fillGroupActivityData();
                if (groupActivities != null && groupActivities.size() > 0) {
                    if (mAdapter == null) {
                        mAdapter = new GroupShowDynamicAdapter(GroupDynamicActivity.this, mContext, groupActivities, GroupDynamicActivity.this);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    ptrClassicFrameLayout.loadMoreComplete(true);
                } else {
                    ptrClassicFrameLayout.loadMoreComplete(false);
                }
            }
        });
        // Load-more stays off unless enabled here, so this call must come after the listener is
        // set.
        ptrClassicFrameLayout.setLoadMoreEnable(true);
    }

    /**
     * 初始化自定义标题
     */
    private void initCustomTitlebar() {
        customTitlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar_group_activities_activity);
        // mGroup comes from the intent extra, so the activity needs that extra to be present
        // before it can set the title.
        customTitlebar.setTilte(mGroup.getName());
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled, and it closes the screen; taps on any other
                // title-bar view do nothing.
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
    }

    /**
     * The clicked position and URLs passed in are not used; the preview reads them back from the
     * stored layout instead.
     */
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    /**
     * 预览图片
     */
    private void photoPreviewWrapper() {
        // Without a tapped grid there is nothing to preview, so the method returns early.
        if (mCurrentClickNpl == null) {
            return;
        }

        // The preview screen is given a "WisdomCampus/Download" folder under the external storage
        // root as the place to save images.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One photo opens a single-image preview of the clicked item; several photos open the
        // whole list at the clicked position, so tapping the third of four opens at index 2. A
        // count of zero starts nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    /**
     * Each call builds four new entries and appends them to groupActivities. All are type 2,
     * stamped with the current time, with 10 likes and 4 comments. They carry 4, 2, 1 and 0 image
     * URLs, so one call gives the grid every case: many images, a single image and none.
     */
    private void fillGroupActivityData() {
        net.calralix.wisdomcampus.model.group.GroupDynamic groupActivity1 = new net.calralix.wisdomcampus.model.group.GroupDynamic();
        groupActivity1.setType(2);
        groupActivity1.setUser(new User("测试用户1", "http://momo8.com/qqtx/294343099_d.jpg", 1, "示例学院"));
        groupActivity1.setContent("这是测试内容1");
        groupActivity1.setTime(new Date().getTime());
        groupActivity1.setGroup(new Group("科技", "http://momo8.com/qqtx/294343099_d.jpg"));
        ArrayList<String> imageUrl1 = new ArrayList<String>();
        imageUrl1.add("http://7xk9dj.com1.z0.glb.clouddn.com/refreshlayout/images/staggered1.png");
        imageUrl1.add("http://7xk9dj.com1.z0.glb.clouddn.com/refreshlayout/images/staggered2.png");
        imageUrl1.add("http://7xk9dj.com1.z0.glb.clouddn.com/refreshlayout/images/staggered4.png");
        imageUrl1.add("http://7xk9dj.com1.z0.glb.clouddn.com/refreshlayout/images/staggered2.png");
        groupActivity1.setImgs(imageUrl1);
        groupActivity1.setLikeCount(10);
        groupActivity1.setCommentCount(4);

        net.calralix.wisdomcampus.model.group.GroupDynamic groupActivity2 = new net.calralix.wisdomcampus.model.group.GroupDynamic();
        groupActivity2.setType(2);
        groupActivity2.setUser(new User("测试用户12", "http://momo8.com/qqtx/294343099_d.jpg", 0, "示例学院"));
        groupActivity2.setContent("这是测试内容2");
        groupActivity2.setTime(new Date().getTime());
        groupActivity2.setGroup(new Group("数码", "http://momo8.com/qqtx/294343099_d.jpg"));
        ArrayList<String> imageUrl2 = new ArrayList<>();
        imageUrl2.add("http://7xk9dj.com1.z0.glb.clouddn.com/refreshlayout/images/staggered11.png");
        imageUrl2.add("http://7xk9dj.com1.z0.glb.clouddn.com/refreshlayout/images/staggered7.png");
        groupActivity2.setImgs(imageUrl2);
        groupActivity2.setLikeCount(10);
        groupActivity2.setCommentCount(4);

        net.calralix.wisdomcampus.model.group.GroupDynamic groupActivity3 = new net.calralix.wisdomcampus.model.group.GroupDynamic();
        groupActivity3.setUser(new User("测试用户13", "http://momo8.com/qqtx/294343099_d.jpg", 0, "示例学院"));
        groupActivity3.setContent("这是测试内容3");
        groupActivity3.setTime(new Date().getTime());
        groupActivity3.setGroup(new Group("人文历史", "http://momo8.com/qqtx/294343099_d.jpg"));
        ArrayList<String> imageUrl3 = new ArrayList<>();
        imageUrl3.add("http://7xk9dj.com1.z0.glb.clouddn.com/refreshlayout/images/staggered2.png");
        groupActivity3.setImgs(imageUrl3);
        groupActivity3.setLikeCount(10);
        groupActivity3.setCommentCount(4);
        groupActivity3.setType(2);

        // No image list is set on this fourth entry, so its row has no photos to show.
        net.calralix.wisdomcampus.model.group.GroupDynamic groupActivity4 = new net.calralix.wisdomcampus.model.group.GroupDynamic();
        groupActivity4.setUser(new User("测试用户14", "http://momo8.com/qqtx/294343099_d.jpg", 0, "示例学院"));
        groupActivity4.setContent("这是测试内容4");
        groupActivity4.setTime(new Date().getTime());
        groupActivity4.setGroup(new Group("人文历史", "http://momo8.com/qqtx/294343099_d.jpg"));
        groupActivity4.setLikeCount(10);
        groupActivity4.setCommentCount(4);
        groupActivity4.setType(2);

        // Entries are appended in order, so after one call positions 0 to 3 match entries 1 to 4.
        groupActivities.add(groupActivity1);
        groupActivities.add(groupActivity2);
        groupActivities.add(groupActivity3);
        groupActivities.add(groupActivity4);
    }
}
