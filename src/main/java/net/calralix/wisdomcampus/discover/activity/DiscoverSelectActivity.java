/*
 * Shows a page for picking a discover topic. It requests the topic list from the server, groups
 * the topics into one tab per dictionary entry of code "topicType", and shows one
 * DiscoverSelectItemFragment per tab in a vertical tab layout. The dictionary entries are read
 * when the activity is constructed, and the network reply fills the parallel titles and fragments
 * lists. The page closes when back is pressed, when the back text is tapped, or when a
 * DiscoverSelectedEvent with status 1 arrives over EventBus.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.discover.fragment.DiscoverSelectItemFragment;
import net.calralix.wisdomcampus.discover.model.TopicBean;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.event.DiscoverSelectedEvent;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.verticaltablayout.VerticalTabLayout;
import q.rorbin.verticaltablayout.adapter.TabAdapter;
import q.rorbin.verticaltablayout.widget.ITabView;

/**
 * 选择板块页面
 */

public class DiscoverSelectActivity extends BaseActivity implements DiscoverSelectItemFragment.OnFragmentInteractionListener {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tab_layout)
    VerticalTabLayout tabLayout;
    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;

    /**
     * Parallel to titles: the fragment at index n belongs to the tab whose title is at index n.
     * Both lists are only appended to, inside onResponse.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();


    private Context context;
    /**
     * Dictionary entries that define the tabs. This is null or empty when the dictionary has no
     * "topicType" items, and then a single catch-all tab is built.
     */
    private List<DictItem> types;
    /**
     * Replaced by the parsed server reply in onResponse, and never null after that.
     */
    private ArrayList<TopicBean> beanList = new ArrayList<>();

    /**
     * Queries the local dictionary while the object is constructed, before onCreate, so the tab
     * groups are known before the network reply arrives.
     */
    public DiscoverSelectActivity() {
        types = DictItemManager.getInstance().queryByCode("topicType");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so onDiscoverSelected can fire for the whole life of the
        // page. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_discover_select);
        ButterKnife.bind(this);
        // initParams must run before initEvents, because context is read later by the tab titles
        // and by finishThisPage.
        initParams();
        initEvents();

    }


    private void initParams() {
        context = this;

    }

    private void initEvents() {
        loadGallery();

        tvBack.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finishThisPage();
            }
        });

    }

    /**
     * Issues one signed GET for the topic list, then builds the tabs from the reply. On failure it
     * only logs, so no tabs are created.
     */
    private void loadGallery() {

        StringBuilder sb = new StringBuilder();
        // Milliseconds since the epoch as a decimal string, for example 1500000000000. The same
        // string is both hashed into the sign and sent as the timestamp parameter.
        sb.append(System.currentTimeMillis());
        String timestamp = sb.toString();
        // request signature: md5 of timestamp plus the app secret
        String sign = Md5Code.createMd5Code(timestamp + "YOUR_APP_SECRET");
        String getTopicListUrl = "http://203.0.113.10/app-server/core/Topic/list/all/orderBy/{\"sequence\":\"asc\"}";

        Logger.i("获取发现板块列表" + getTopicListUrl + "?timestamp=" + timestamp + "&sign=" + sign);

        // Sign and timestamp travel as query parameters next to the sort order, which is embedded
        // in the path.
        OkHttpUtils.get().url(getTopicListUrl)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        // The body is read once here. An empty body yields null, which onResponse
                        // turns into an empty list.
                        String json = response.body().string();
                        if (!StringUtils.isNullOrEmpty(json)) {
                            Gson gson = new Gson();
                            List<TopicBean> list = gson.fromJson(json, new TypeToken<List<TopicBean>>() {
                            }.getType());
                            return list;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                        // No tabs are built on failure, so the layout stays empty.
                        Logger.e("加载发现板块失败" + e);
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        beanList = o != null ? (ArrayList<TopicBean>) o : new ArrayList<TopicBean>();
                        // Groups the topics by type. Example: entries with ids 1 and 2 and topics
                        // of types 1, 2, 1 give tab one two topics and tab two one topic. Topics
                        // whose type matches no entry appear in no tab, and an entry with no
                        // topics still gets an empty tab.
                        if (types != null && types.size() > 0) {
                            for (int j = 0; j < types.size(); j++) {
                                titles.add(types.get(j).getDescription());
                                ArrayList<TopicBean> subList = new ArrayList<>();
                                for (int k = 0; k < beanList.size(); k++) {
                                    if (types.get(j).getId() == beanList.get(k).getType()) {
                                        subList.add(beanList.get(k));
                                    }
                                }
                                DiscoverSelectItemFragment fragment = DiscoverSelectItemFragment.newInstance(subList);
                                fragments.add(fragment);
                            }
                        } else {
                            titles.add("全部");
                            DiscoverSelectItemFragment fragment = DiscoverSelectItemFragment.newInstance(beanList);
                            fragments.add(fragment);
                        }
                        // Both branches add at least one fragment, so getCount is never zero and
                        // titles.get(position) stays within range.
                        tabLayout.setupWithFragment(getSupportFragmentManager(), R.id.fragment_container, fragments, new TabAdapter() {
                            @Override
                            public int getCount() {
                                return fragments.size();
                            }

                            @Override
                            public ITabView.TabTitle getTitle(int position) {
                                return new ITabView.TabTitle.Builder()
                                        .setContent(titles.get(position))
                                        .setTextSize(12)
                                        .setTextColor(context.getResources().getColor(R.color.normal_font_color), context.getResources().getColor(R.color.font_color_light))
                                        .build();
                            }

                            @Override
                            public int getBackground(int position) {
                                return 0;
                            }

                            @Override
                            public ITabView.TabIcon getIcon(int position) {
                                return null;
                            }

                            @Override
                            public ITabView.TabBadge getBadge(int position) {
                                return null;
                            }
                        });
                        // Index 0 always exists, because at least one fragment was added above.
                        tabLayout.setTabSelected(0);
                    }
                });


    }

    /**
     * Hides the soft keyboard tied to the search box before finishing, so it does not stay on
     * screen after the page closes.
     */
    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(etSearch, context);
        finish();
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Runs on the main thread. Only status 1 closes the page, and a null event or any other status
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiscoverSelected(DiscoverSelectedEvent event) {
        if (event != null) {
            if (event.getStatus() == 1) {
                finishThisPage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finishThisPage so the keyboard is closed first.
        finishThisPage();

    }
}
