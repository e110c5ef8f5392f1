/*
 * Lets the user pick a school, posts the choice as a MarketLocationEvent and closes. onCreate
 * inflates the list header, binds its holder and reads two intent extras. initEvents then builds
 * the header, which holds the current-school row and a grid of hot schools, and builds the main
 * list before calling initBody. initBody fetches every school in one request and fills the main
 * list, the hot-school grid and the search box's suggestions. Tapping a name in either list, or
 * picking a suggestion, sets currentSchool and calls notifyPre.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.market2.adapter.MarketLocationAdapter;
import net.calralix.wisdomcampus.market2.adapter.MarketLocationHeaderAdapter;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.MarketLocationEvent;
import net.calralix.wisdomcampus.supermarket.view.CustomLoadMoreView;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.kmp.KMPAutoComplTextView;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class MarketLocationActivity extends BaseActivity {
    /**
     * Intent extra read into showSchool: 1, also the default, shows the current-school row, and
     * any other value hides it.
     */
    public static final String SHOW_SCHOOL = "MarketLocationActivity.SHOW_SCHOOL";
    /**
     * Intent extra read into type: 2 reads the saved school from the discover preferences, 1 (the
     * default) from the market ones; the value also travels in the posted event.
     */
    public static final String TYPE_AGENCY = "MarketLocationActivity.TYPE_AGENCY";

    @BindView(R.id.title_bar)
    CustomTitlebar titleBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private View headerView;
    MarketLocationAdapter adapter;
    MarketLocationHeaderAdapter headerAdapter;
    @BindView(R.id.actv_search)
    KMPAutoComplTextView actvSearch;
    Context context;
    HeaderViewHolder headerViewHolder;
    School currentSchool;
    /**
     * This label stays unless initHeader finds a saved or login school name; initBody compares it
     * case-insensitively with each school name to preset currentSchool.
     */
    String currentSchoolName = "未选择";
    //是否显示当前学校
    private int showSchool = 1;
    private int type ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_location);
        ButterKnife.bind(this);
        // initParams must run first, because initHeader, called from initEvents, reads
        // headerViewHolder, showSchool and type, which are set here.
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        if (headerView == null) {
            headerView = View.inflate(context, R.layout.market_location_header, null);
        }
        if (headerViewHolder == null) {
            headerViewHolder = new HeaderViewHolder(headerView);
        }
        showSchool = getIntent().getIntExtra(SHOW_SCHOOL, 1);
        type = getIntent().getIntExtra(TYPE_AGENCY, 1);
    }

    private void initEvents() {
        final MarketLocationActivity activity = this;
        // Only the left title-bar icon reacts, and it closes the screen without posting an event.
        this.titleBar.setAction(v -> {
            if (v.getId() == R.id.iv_left) {
                activity.finish();
            }
        });
        initHeader();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with no data; initBody fills it when the response arrives.
        adapter = new MarketLocationAdapter(null);
        // The header is added before binding, so it scrolls with the list as its first row.
        adapter.addHeaderView(headerView);
        adapter.bindToRecyclerView(recyclerView);
        // The cast expects the default item animator; turning off change animations makes updated
        // rows redraw in place instead of cross-fading.
        DefaultItemAnimator animator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        adapter.setEmptyView(R.layout.good_empty_view);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // All schools arrive in one response, so any load-more request ends at once.
        adapter.setOnLoadMoreListener(() -> {
            adapter.loadMoreEnd();
        }, recyclerView);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if(view.getId() ==R.id.tv_name){
                currentSchool = (School) adapter.getData().get(position);
                notifyPre();
            }
        });

        // The request starts only after both adapters exist, because onResponse writes into them.
        initBody();
    }

    private void initBody() {
        // Millisecond time as a decimal string; the same value is hashed into sign and sent as its
        // own parameter.
        String timestamp = new Date().getTime()+"";
        // request signature: MD5 of the timestamp followed by the app key
        String sign = Md5Code.createMd5Code(timestamp + "APP_KEY_PLACEHOLDER");
        Logger.i("学校List url：http://203.0.113.10/wds-zhxy-appServer/core/School/list/all,timestamp"+timestamp+",sign"+sign);
        OkHttpUtils.get()
                .url("http://203.0.113.10/wds-zhxy-appServer/core/School/list/all")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String responseString = Objects.requireNonNull(response.body()).string().trim();
                Gson gson = new Gson();
                Logger.i("得到学校信息:"+responseString);
                // TypeToken keeps the element type, so Gson builds an ArrayList of School objects
                // from a JSON array.
                return gson.fromJson(responseString, new TypeToken<ArrayList<School>>() {
                }.getType());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                // On failure only a toast appears, and both lists keep their empty views.
                ToastUtils.makeToast(context, "加载学校失败，请退出重试！");
            }

            @Override
            public void onResponse(Object o, int id) {
                List<School> schools = (List<School>) o;
                // A null or empty result clears the main list, which then shows its empty view.
                if (schools != null && schools.size() > 0) {
                    adapter.setNewData(schools);
                    List<School> topSchools = new ArrayList<>();
                    List<String> strasSchools = new ArrayList<>();
                    for (School school : schools) {
                        // If several schools share the label's name, the last one in the list
                        // wins.
                        if(currentSchoolName.equalsIgnoreCase(school.getName())){
                            currentSchool =school;
                        }
                        // A school counts as hot only when getLifeModelTop is positive; a value of
                        // 0 leaves it out of the grid.
                        if (school.getLifeModelTop()>0) {
                            topSchools.add(school);
                        }
                        strasSchools.add(school.getName());
                    }
                    // With no hot schools the whole hot-school section is hidden, not just left
                    // empty.
                    if(topSchools.size()>0){
                        headerViewHolder.hotSchool.setVisibility(View.VISIBLE);
                        headerAdapter.setNewData(topSchools);
                    }else {
                        headerViewHolder.hotSchool.setVisibility(View.GONE);
                    }

                    // The suggestions are the school names in server order, so a picked suggestion
                    // can be matched back to its school below.
                    actvSearch.setDatas(strasSchools);
                    actvSearch.setOnPopupItemClickListener(charSequence -> {

                        KeyBoardUtils.closeKeybord(actvSearch, context);
                        actvSearch.setText(charSequence.toString());
                        actvSearch.setSelection(charSequence.length());
                        // The first case-insensitive match wins; if none matches, currentSchool
                        // keeps its earlier value, possibly null, and the event is still posted.
                        for (School school : schools) {
                            if(charSequence.toString().equalsIgnoreCase(school.getName())){
                                currentSchool =school;
                                break;
                            }
                        }
                        notifyPre();
                    });
                } else {
                    adapter.setNewData(null);
                }
            }
        });
    }

    private void initHeader() {
        if(showSchool ==1){
            headerViewHolder.currentSchool.setVisibility(View.VISIBLE);
            String schoolJson = "";
            // A type other than 1 or 2 leaves schoolJson empty, so the logged-in user's school
            // name is used.
            if(type == 2){
                schoolJson = SharedPreferenceUtils.getString(context, "FILE_SCHOOL_DISCOVER", "SCHOOL");
            }else if(type ==1){
                schoolJson = SharedPreferenceUtils.getString(context, "FILE_SCHOOL_MARKET", "SCHOOL");
            }

            if(!StringUtils.isNullOrEmpty(schoolJson)){
                Gson gson = new Gson();
                School  school= gson.fromJson(schoolJson,School.class);
                currentSchoolName = school.getName();
            }else {
                // With no saved school and no logged-in user, the default label stays.
                User user = LoginCheck.getLoginedUser();
                if (user != null) {
                    currentSchoolName = user.getSchoolName();
                }
            }
            headerViewHolder.tvCurrentSchool.setText(currentSchoolName);
        }else {
            headerViewHolder.currentSchool.setVisibility(View.GONE);
        }


        // Hot schools are laid out in two columns.
        headerViewHolder.recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        headerAdapter = new MarketLocationHeaderAdapter(null);
        headerAdapter.bindToRecyclerView(headerViewHolder.recyclerView);
        DefaultItemAnimator animator = (DefaultItemAnimator) headerViewHolder.recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        headerAdapter.setEmptyView(R.layout.good_empty_view);
        // The hot list comes complete in the same response, so it never loads more.
        headerAdapter.setEnableLoadMore(false);
        headerAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if(view.getId() ==R.id.tv_name){
                currentSchool = (School) adapter.getData().get(position);
                notifyPre();
            }
        });

    }

    final void notifyPre(){
        // The event pairs the caller's type with the chosen school, which can be null when nothing
        // was matched.
        MarketLocationEvent event = new MarketLocationEvent(type,currentSchool);
        EventBus.getDefault().post(event);
        // The screen closes right after posting, so each choice is sent once.
        finish();
    }

    /**
     * Holds the views inside the inflated header layout; its constructor binds them from that
     * view, so the fields are set as soon as the holder exists.
     */
    class HeaderViewHolder {
        @BindView(R.id.tv_current_school)
        TextView tvCurrentSchool;
        @BindView(R.id.recycler_view)
        RecyclerView recyclerView;
        @BindView(R.id.rl_current_school)
        RelativeLayout currentSchool;
        @BindView(R.id.ll_hot_school)
        LinearLayout hotSchool;
        HeaderViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
