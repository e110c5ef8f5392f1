/*
 * Shows the members of a group in a grid, with a pull-to-refresh frame and a search box that can
 * be shown or hidden. The group arrives as a serializable Intent extra. onCreate sets things up in
 * a fixed order: it looks up the views, reads the group, configures the refresh frame and
 * listeners, and finally binds the adapter to the group's member list. The title bar's right icon
 * toggles the search box, and the showSearchView flag records its state. Submitting a query hides
 * the keyboard and the result label and shows the progress bar.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.orhanobut.logger.Logger;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.GroupMembersGridViewAdapter;
import net.calralix.wisdomcampus.application.App;
import net.calralix.wisdomcampus.enumerate.FontSize;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 查看圈子成员
 */
public class GroupMembersActivity extends BaseActivity {

    /**
     * 自定义标题栏
     */
    private CustomTitlebar customTitlebar;
    /**
     * 是否显示搜索框
     */
    private boolean showSearchView = false;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 圈子实体类
     */
    private Group mGroup;
    /**
     * gridView
     */
    private GridViewWithHeaderAndFooter mGridView;
    /**
     * 成员gridView的适配器
     */
    private GroupMembersGridViewAdapter mAdapter;
    /**
     * 下拉刷新的Frame
     */
    PtrClassicFrameLayout mRefreshGridView;
    /**
     * 搜索框
     */
    private SearchView mSearchView;
    private ProgressBar mProgressBar;
    private TextView mResultLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. initViews must run before initEvents because configSearchView
        // uses mSearchView. initParams must run before setDatas, which reads mGroup.getMembers().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);
        initViews();
        initParams();
        initRefreshGridView();
        initEvents();
        setDatas();
    }

    /**
     * 下拉刷新gridView
     */
    private void initRefreshGridView() {
        mRefreshGridView = (PtrClassicFrameLayout) findViewById(R.id.refresh_grid_view_frame_members_group_activity);
        mRefreshGridView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // The refresh is marked complete at once, so a pull only shows and then dismisses
                // the refresh header without loading anything.
                mRefreshGridView.refreshComplete();
            }
        });
        // Load-more is turned off, so scrolling to the end never starts a load-more.
        mRefreshGridView.setLoadMoreEnable(false);
    }

    /**
     * On the first call this builds the adapter over the group's member list and attaches it.
     * Later calls only notify, so the adapter keeps the list it was built with. mGroup must be
     * non-null here.
     */
    private void setDatas() {
        if (mAdapter == null) {
            mAdapter = new GroupMembersGridViewAdapter(mContext, mGroup.getMembers());
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initEvents() {
        configSearchView();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the clicked position and row id joined by a comma.
                Toast.makeText(mContext, position+","+id, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initParams() {
        mContext = App.getContext();
        // getSerializableExtra returns null when the extra is missing, so the launching Intent
        // must put the Group under this exact key.
        mGroup = (Group) getIntent().getSerializableExtra("GROUP.CLASS.NAME");
    }

    private void initViews() {
        mSearchView = (SearchView) findViewById(R.id.search_view_group_members_activity);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_group_members_activity);
        mResultLabel = (TextView) findViewById(R.id.text_view_search_result_group_members_activity);
        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.cgv_group_members_activity);
        initCustomTitlebar();
    }

    private void initCustomTitlebar() {
        customTitlebar =(CustomTitlebar) findViewById(R.id.custom_title_bar_group_members_activity);
        customTitlebar.setTilte("成员");
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        // 结束当前Activity
                        finish();
                        break;
                    case R.id.iv_right:
                        // showSearchView starts false, so the first tap makes the box VISIBLE and
                        // the next tap sets it back to GONE. The flag always mirrors the last
                        // visibility set here.
                        if (showSearchView) {
                            mSearchView.setVisibility(View.GONE);
                            showSearchView = false;
                        } else {
                            mSearchView.setVisibility(View.VISIBLE);
                            showSearchView = true;
                        }
                        break;
                }
            }
        });
    }

    /**
     * 配置searchView
     */
    private void configSearchView(){
        mSearchView.setIconifiedByDefault(false);
        // Expanding the action view makes the field open rather than iconified, and the field
        // takes focus when it expands.
        mSearchView.onActionViewExpanded();
        // clearFocus is posted so it runs after the expansion above has taken effect. This drops
        // the focus the expansion gave the field.
        mSearchView.post(new Runnable() {
            @Override
            public void run() {
                mSearchView.clearFocus();
            }
        });
        // This is the SearchView's inner text field, styled directly because SearchView has no
        // setter for text size or colours.
        TextView tx = (TextView) mSearchView.findViewById(R.id.search_src_text);
        tx.setTextSize(FontSize.THIRTEEN.getLevel());
        tx.setHintTextColor(Color.GRAY);
        tx.setTextColor(Color.BLACK);
        mSearchView.setQueryHint("请输入想要查看的内容...");
        mSearchView.setBackgroundColor(getResources().getColor(R.color.white));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.d("onQueryTextChange = "+newText);
                // Returning true marks the change as handled. Typed text is only logged and does
                // not filter the grid.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Logger.d("onQueryTextSubmit = " + query);
                if (mSearchView != null) {
                    // 得到输入管理对象
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // 这将让键盘在所有的情况下都被隐藏，但是一般我们在点击搜索按钮后，输入法都会乖乖的自动隐藏的。
                        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0); // 输入法如果是显示状态，那么就隐藏输入法
                    }
                    mSearchView.clearFocus(); // 不获取焦点
                }

                // The result label is swapped for the progress bar as soon as a query is
                // submitted.
                mResultLabel.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);


                return true;
            }
        });
    }
}
