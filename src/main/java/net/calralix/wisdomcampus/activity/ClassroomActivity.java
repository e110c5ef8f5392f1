/*
 * Builds a three-column grid of free-classroom entries with a floating header that shows the title
 * of the first visible item and slides up as the next section boundary comes into view. onCreate
 * binds the views and then initEvents sets up the grid, the adapter and the scroll listener. The
 * listener keeps lastFirstVisibleItem between callbacks to tell when the first visible position
 * changes, and reads titles from mDatas at that position. Section boundaries come from the fixed
 * positions returned by getLastIndex, not from the data.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.ClassroomAdapter;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.SchoolBuilding;
import net.calralix.wisdomcampus.model.SchoolBuildingModel;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * @desc 空闲教室页面
 */
public class ClassroomActivity extends BaseActivity {
    private Context mContext;
    private CustomTitlebar mCustomTitleBar;
    private PtrClassicFrameLayout mRefreshViewFrame;
    private RecyclerView mRecyPinned;
    private ClassroomAdapter mAdatper;
    private GridLayoutManager gManager;
    /**
     * Starts at -1 so the first scroll callback that reports a visible item counts as a change and
     * fills the header.
     */
    private int lastFirstVisibleItem = -1;
    /**
     * Indexed by adapter position in the scroll listener, so it must line up one-to-one with the
     * items the adapter shows.
     */
    private List<SchoolBuildingModel> mDatas;
    private LinearLayout titleLayout;//一级分类悬浮layout
    private TextView txt_Title;//一级分类的中间显示的title
    private SchoolBuilding building;
    private School school;
    private List<SchoolBuildingModel> models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom);

        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mRefreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mRecyPinned = (RecyclerView) findViewById(R.id.recy_pinned);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        txt_Title = (TextView)findViewById(R.id.txt_Title);

    }

    private void initParams() {
    }

    private void initEvents() {
        //1、设置GridLayout管理器
        gManager = new GridLayoutManager(this, 3);
        //2、设置item所占比重
        gManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //位置0、7及13之后的项占满整行，其余占一格
                if (position != 0 && position != 7 && position <= 13) {
                    return 1;
                }
                return 3;
            }
        });
        mRecyPinned.setLayoutManager(gManager);
        mAdatper = new ClassroomAdapter(mDatas, this);
        mRecyPinned.setAdapter(mAdatper);

        mRecyPinned.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //第一个可见位置
                int firstPosition = gManager.findFirstVisibleItemPosition();
                // Starts at getLastIndex(0), which is 0, then walks types 3 down to 1 and
                // overwrites whenever a boundary lies past firstPosition, so it ends with the
                // nearest boundary ahead. For firstPosition 6: 25, then 12, and 5 is not past 6,
                // so 12. For firstPosition 30, none of 25, 12 or 5 is past it, so it stays 0.
                int BearIdx = getLastIndex(0);
                for (int type = 3; type >= 1; type--) {
                    if (getLastIndex(type) > firstPosition) {
                        BearIdx = getLastIndex(type);
                    }
                }
                // When a new item becomes first, the header is reset to its resting place before
                // the push check below, so a new section never starts shifted.
                if (firstPosition != lastFirstVisibleItem) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    //获取一级分类名称
                    txt_Title.setText(mDatas.get(firstPosition).getTitle());
                }
                //下一项是一级分类的时候
                if(BearIdx == firstPosition + 1) {
                    View view = recyclerView.getChildAt(0);
                    if (view != null) {
                        // getChildAt(0) is the first attached child, which is the view of the
                        // first visible item, so its bottom edge is where the boundary item
                        // begins.
                        int titleHeight = titleLayout.getHeight();
                        int bottom = view.getBottom();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        //超过高度
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            layoutParams.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(layoutParams);
                        } else {
                            // Resets only when the margin is not already 0, so the layout params
                            // are not set again on every scroll frame.
                            if (layoutParams.topMargin != 0) {
                                layoutParams.topMargin = 0;
                                titleLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
                // Saved for the next callback, which compares against it to detect a change of
                // first item.
                lastFirstVisibleItem = firstPosition;

            }
        });
    }

    /**
     * Maps types 1, 2 and 3 to the fixed boundary positions 5, 12 and 25. Any other type gives 0,
     * which the scroll listener uses as its starting value.
     */
    private int getLastIndex(int type) {
        switch (type) {
            case 1:
                return 5;
            case 2:
                return 12;
            case 3:
                return 25;
            default:
                return 0;
        }
    }
}
