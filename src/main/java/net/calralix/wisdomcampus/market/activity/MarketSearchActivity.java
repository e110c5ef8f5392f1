/*
 * Runs the market search screen: a search box, a panel of past queries stored per user in shared
 * preferences and shown as tags, and a two-tab pager holding the combined and shop result
 * fragments under a collapsing header. Setup runs in a fixed order: views are looked up, then the
 * context and preference file key are set, then listeners are wired, and the tag adapter must
 * exist before the search box takes focus. Every search, whether typed, entered or picked from a
 * tag, goes through doSearch, which hides the panel, records the query and hands it to both
 * fragments. The back arrow and the back key share finishThisPage, which closes the panel after a
 * search before it leaves the screen.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wangjie.androidbucket.log.Logger;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market.adapter.ViewPagerAdapter;
import net.calralix.wisdomcampus.market.fragment.SearchResult1Fragment;
import net.calralix.wisdomcampus.market.fragment.SearchResult2Fragment;
import net.calralix.wisdomcampus.market.widget.HeaderViewPager;
import net.calralix.wisdomcampus.market.widget.HeaderViewPagerFragment;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;

public class MarketSearchActivity extends AppCompatActivity implements SearchResult1Fragment.OnFragmentInteractionListener, SearchResult2Fragment.OnFragmentInteractionListener {
    private LinearLayout viewHistory;
    private Context context;
    private HeaderViewPager scrollableLayout;
    private EditText cetSearch;
    private ImageView ivBack,ivSearch;
    private View fixStatusBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index 0 holds SearchResult1Fragment and index 1 holds SearchResult2Fragment, and doSearch
     * casts by index, so this order must match the adapter and tab order.
     */
    private List<HeaderViewPagerFragment> fragments=new ArrayList<>();
    private String[] tabTitles = new String[]{"综合", "店铺"};
    private TagFlowLayout flowLayout;
    private TagAdapter<String> tagAdapter;
    /**
     * Backs tagAdapter and is changed in place before notifyDataChanged, so this same list
     * instance must be kept.
     */
    private List<String> histories=new ArrayList<>();
    /**
     * Becomes true after the first search that is run; together with showHistoryView it decides
     * whether back hides the panel or finishes.
     */
    private boolean searched=false;
    private boolean showHistoryView=true;
    private int searchType=0;//搜索方式（0综合、1店铺）
    private String key;
    private User user;
    /**
     * Names the preference file that holds the history set under the key HISTORY_LIST.
     */
    private String fileKey;
    private TextView tvClearHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_search);
        // On API 21 and later the layout draws behind a transparent status bar, and fixStatusBar
        // fills that strip once the header is collapsed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        initViews();
        // Must run before initEvents, because loadHistoryView inflates tags with context and reads
        // preferences with fileKey.
        initParams();
        initEvents();

    }

    private void initViews() {
        scrollableLayout = (HeaderViewPager) findViewById(R.id.scrollableLayout);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        cetSearch = (EditText) findViewById(R.id.cet_search);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        fixStatusBar = findViewById(R.id.fix_status_bar);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewHistory = (LinearLayout) findViewById(R.id.view_history);
        flowLayout = (TagFlowLayout) findViewById(R.id.flow_layout);
        tvClearHistory = (TextView) findViewById(R.id.tv_clear_history);
    }

    private void initParams() {
        context=this;
        user = LoginCheck.getLoginedUser();
        if (user!=null){
            // Gives each signed-in user their own history, e.g. service id 42 gives
            // FILE_SERARCH_HISTORY_42; without a user the shared file is used.
            fileKey="FILE_SERARCH_HISTORY_"+user.getServiceId();
        }else{
            fileKey="FILE_SERARCH_HISTORY";
        }
    }

    private void initEvents() {
        // Creates tagAdapter first, because requestFocus below fires the focus listener, which
        // calls showHistoryView and uses the adapter.
        loadHistoryView();
        fragments.add(SearchResult1Fragment.newInstance("",""));
        fragments.add(SearchResult2Fragment.newInstance("",""));
        ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(fragments.get(0),"综合");
        adapter.addFragment(fragments.get(1),"店铺");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // With only two pages, this keeps both result fragments attached whichever tab is showing.
        viewPager.setOffscreenPageLimit(2);
        scrollableLayout.setCurrentScrollableContainer(fragments.get(0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Hands the header's scroll coupling to the visible fragment's list; page 0 maps
                // to searchType 0 and any other page to 1.
                scrollableLayout.setCurrentScrollableContainer(fragments.get(position));
                if (position==0){
                    searchType=0;
                }else {
                    searchType=1;
                }
                viewPager.setCurrentItem(searchType);
            }
        });

        scrollableLayout.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // E.g. with maxY 300, currentY 300 shows the strip and 250 hides it.
                if (currentY >= maxY){
                    fixStatusBar.setVisibility(View.VISIBLE);

                }else {
                    fixStatusBar.setVisibility(View.GONE);
                }
            }
        });

        // 重新设置tabLayout的CustomView
        tabLayout.getTabAt(0).setCustomView(getTabView(0));
        tabLayout.getTabAt(1).setCustomView(getTabView(1));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finishThisPage();
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means surrounding spaces are neither searched nor stored in
                // history.
                String key=cetSearch.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(key)){
                    Toast.makeText(MarketSearchActivity.this,"请输入要搜索的内容",Toast.LENGTH_SHORT).show();
                }else {
                    doSearch(key);
                    searched =true;
                }
            }
        });
        cetSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers Enter from keyboards that send no action id; returning true
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String key=cetSearch.getText().toString().trim();
                    if (StringUtils.isNullOrEmpty(key)){
                        Toast.makeText(MarketSearchActivity.this,"请输入要搜索的内容",Toast.LENGTH_SHORT).show();
                    }else {
                        doSearch(key);
                        searched =true;
                    }
                    return true;
                }
                return false;
            }
        });
        cetSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // doSearch clears focus from this box, so this path also hides the panel and
                // resets showHistoryView after each search.
                if (b){
                   showHistoryView();
                }else {
                   hideHistoryView();
                }
            }
        });
        cetSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Emptying the box brings the panel back; typing leaves its visibility unchanged.
                if (StringUtils.isNullOrEmpty(charSequence.toString())){
                    showHistoryView();
                }else {
                    return;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cetSearch.requestFocus();

        tvClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores an empty set instead of removing the key, and clears the in-memory list
                // here because showHistoryView leaves histories untouched when the stored set is
                // empty.
                Set<String> set=new HashSet<String>();
                SharedPreferenceUtils.putSet(context,fileKey,"HISTORY_LIST",set);
                histories.clear();
                tagAdapter.notifyDataChanged();
            }
        });


    }

    private void finishThisPage(){
        KeyBoardUtils.closeKeybord(cetSearch,context);
        // After a search with the panel open, the first back hides the panel and sets
        // showHistoryView false, so the next back finishes; before any search, back always
        // finishes.
        if (searched &&showHistoryView){
            hideHistoryView();
        }else {
            finish();
        }
    }

    private void showHistoryView() {
        // Rereads preferences each time so queries saved by doSearch appear; tags follow HashSet
        // iteration order, not recency.
        Set<String> set=SharedPreferenceUtils.getSet(context,fileKey,"HISTORY_LIST");
        if (set!=null && set.size()>0){
            histories.clear();
            Iterator<String> it=set.iterator();
            while (it.hasNext()){
                String s=it.next();
                histories.add(s);
            }
        }
        tagAdapter.notifyDataChanged();
        viewHistory.setVisibility(View.VISIBLE);
        showHistoryView=true;
    }
    private void hideHistoryView(){
        showHistoryView=false;
        viewHistory.setVisibility(View.GONE);
    }
    private void doSearch(String str) {
        Logger.i("test","搜索类型："+ searchType+"  搜索内容："+str);
        // Clearing focus fires the focus listener, which hides the panel; focus moves to the
        // search icon so the box does not take it back.
        cetSearch.clearFocus();
        ivSearch.requestFocus();
        KeyBoardUtils.closeKeybord(cetSearch,context);
        viewHistory.setVisibility(View.GONE);
        //保存搜索历史到本地
        Set<String> set=SharedPreferenceUtils.getSet(context,fileKey,"HISTORY_LIST");
        // No set is stored before the first search for this file key.
        if (set==null){
            set=new HashSet<>();
        }
        // A repeated query is stored once; histories is not updated here and picks up the new
        // entry at the next showHistoryView. Both fragments then get the key, whichever tab is
        // showing.
        set.add(str);
        SharedPreferenceUtils.putSet(context,fileKey,"HISTORY_LIST",set);
        //分享关键字到各个fragment进行搜索
        ((SearchResult1Fragment)fragments.get(0)).setSearchKey(str);
        ((SearchResult2Fragment)fragments.get(1)).setSearchKey(str);
    }

    private void loadHistoryView() {
        Set<String> set=SharedPreferenceUtils.getSet(context,fileKey,"HISTORY_LIST");
        if (set!=null && set.size()>0){
            Iterator<String> it=set.iterator();
            while (it.hasNext()){
                String s=it.next();
                histories.add(s);
            }
        }
        // The adapter reads the shared histories list, and each tag is a TextView inflated from
        // the tag item layout.
        tagAdapter=new TagAdapter<String>(histories) {
            @Override
            public View getView(FlowLayout parent, int position, String item) {
                TextView textView=(TextView) LayoutInflater.from(context).inflate(
                        R.layout.item_market_history_tag,parent,false);
                textView.setText(item);
                return textView;
            }
        };
        flowLayout.setAdapter(tagAdapter);
        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Position indexes histories, the adapter's own list; the tag text fills the box
                // and runs the same search path as a typed query, with searchType set to 0.
                Logger.i("test","click:"+histories.get(position));
                searchType=0;
                cetSearch.setText(histories.get(position));
                doSearch(histories.get(position));
                searched=true;
                return true;
            }
        });

    }

    public View getTabView(int position) {
        // Inflated with no parent, so the layout root gets no parent layout params; position must
        // be 0 or 1 to index tabTitles.
        View v = LayoutInflater.from(context).inflate(R.layout.item_market_search_tab, null);
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(tabTitles[position]);
        return v;
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // The back key goes through finishThisPage, and super is not called for it.
        if (KeyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        } else {
            return super.onKeyDown(KeyCode, event);
        }
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
