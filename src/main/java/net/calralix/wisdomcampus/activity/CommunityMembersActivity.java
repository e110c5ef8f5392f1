/*
 * Shows the members of one community in a pull-to-refresh grid, using the community passed in the
 * intent for the title. onCreate must find the views first, then read the extra, then set up
 * listeners, because the listeners use both. The refresh handler and the load-more listener share
 * the users list with the grid adapter. Refresh clears the list and fills it with ten generated
 * users, and load-more appends ten more. The adapter is created once on that same list, so later
 * passes only tell it to redraw. A first refresh starts by itself shortly after the screen is set
 * up.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.ArrayList;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.GroupMembersGridViewAdapter;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.Community;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 社团详情成员
 */

public class CommunityMembersActivity extends BaseActivity{

    /**
     * Created on the first refresh and then kept; it holds the users list itself, so later changes
     * need only notifyDataSetChanged rather than a new adapter.
     */
    private GroupMembersGridViewAdapter mAdapter;
    private Context mContext;
    private Community mCommunity;

    private CustomTitlebar customTitlebar;
    private GridViewWithHeaderAndFooter mGridView;
    ArrayList<User> users = new ArrayList<>();
    PtrClassicFrameLayout ptrClassicFrameLayout;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_members);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.custom_community_members);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
    }

    private void initParams() {
        mContext = this;
        // The key must match the one the caller used when putting the Community in the intent;
        // initEvents reads its name for the title bar.
        mCommunity = (Community) getIntent().getSerializableExtra("Community.class.name");
    }

    private void initEvents() {
        customTitlebar.setTilte(mCommunity.getName());
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if(view.getId() == R.id.iv_left){
                    finish();
                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only shows the tapped position and row id in a toast; no screen is opened.
                Toast.makeText(mContext, position+","+id, Toast.LENGTH_SHORT).show();
            }
        });

        // 刷新监听。
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh runs the handler set below, so the first load goes through the same
                // path as a manual pull, about 150 ms after setup.
                ptrClassicFrameLayout.autoRefresh();
            }
        }, 150);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clearing first makes a refresh replace the list rather than grow it; after two
                // load-mores (30 users) a refresh brings it back to 10.
                users.clear();
                for(int i=0; i<10; i++){
                    User user = new User();
                    user.setAlias("测试-" + i);
                    user.setPortrait("http://momo8.com/qqtx/294343099_d.jpg");
                    users.add(user);
                }
                if(users.size()>0){
                    if(mAdapter == null){
                        mAdapter = new GroupMembersGridViewAdapter(mContext, users);
                        mGridView.setAdapter(mAdapter);
                    }else{
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Ends the refresh spinner and re-arms load-more, with true meaning more items may
                // follow.
                ptrClassicFrameLayout.refreshComplete();
                ptrClassicFrameLayout.loadMoreComplete(true);
            }
        });
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Each load-more appends ten more generated users to the same list, so the grid
                // grows 10, 20, 30 as the user keeps scrolling.
                for(int i=0; i<10; i++){
                    User user = new User();
                    user.setAlias("测试-" + i);
                    user.setPortrait("http://momo8.com/qqtx/294343099_d.jpg");
                    users.add(user);
                }
                if(users.size()>0){
                    if(mAdapter == null){
                        mAdapter = new GroupMembersGridViewAdapter(mContext, users);
                        mGridView.setAdapter(mAdapter);
                    }else{
                        mAdapter.notifyDataSetChanged();
                    }
                    ptrClassicFrameLayout.loadMoreComplete(true);
                }else{
                    ptrClassicFrameLayout.loadMoreComplete(false);
                }

            }
        });
        // Turns on load-more so the listener above is used when the end of the grid is reached.
        ptrClassicFrameLayout.setLoadMoreEnable(true);

    }


}
