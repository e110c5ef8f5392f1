/*
 * Lists campus circles by type: a list of circle types read from the local dictionary, a list of
 * circles fetched from the server for the chosen type, and a search box whose keyword drives a
 * separate server query shown in its own panel. onCreate binds views, stores the context, loads
 * the types and the initial status-154 circles ("申请中"), and then wires the click handlers. Each
 * server call is signed with a timestamp, an MD5 sign and an encrypted token, and
 * parseGroupResponse turns every reply into Circle objects that ConverntUtils maps to Group. The
 * groups and groupss lists back their adapters, so they are cleared and refilled in place, and
 * request counters drop stale replies.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.GroupAllAdapter;
import net.calralix.wisdomcampus.adapter.GroupTypeAdatpter;
import net.calralix.wisdomcampus.application.App;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.enumerate.FontSize;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.group.Circle;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 所有圈子
 * <p>
 * 列出所有圈子，可根据_type字段分类
 */

public class GroupAllActivity extends BaseActivity {

    private ProgressBar mProgressBar;
    private SearchView mSearchView;
    private TextView mResultLabel;
    private ListView mGroupTypeListView;
    private GroupTypeAdatpter mTypeAdapter;
    private ListView mSearchListView;
    private GroupAllAdapter mSearchGroupAdapter;
    /**
     * Shown instead of the type panel when the local dictionary has no circle types.
     */
    private TextView noTypeView;

    private Context mContext;

    private CustomTitlebar customTitlebar;

    /**
     * Mirrors whether the title bar's right icon has made mSearchView visible, so the next tap
     * hides it.
     */
    private boolean showSearchView = false;

    /**
     * When the dictionary has types, index 0 is the hand-made "申请中" entry with id 154, followed by
     * the dictionary items.
     */
    private List<DictItem> types = new ArrayList<>();
    private ListView mGroupListView;
    private GroupAllAdapter mGroupAdapter;
    private TextView noGroupView;

    /**
     * Data for mGroupAdapter; cleared and refilled in place, then notifyDataSetChanged, and
     * indexed directly by click position.
     */
    private List<Group> groups = new ArrayList<>();
    /**
     * Bound to the same view id as viewOrigin, so hiding one hides the other.
     */
    private RelativeLayout typeView;

    List<Group> groupss = new ArrayList<>();// 根据关键字搜索的圈子

    /**
     * Bumped on each type click and captured by that request. A reply whose captured value differs
     * returns early. Example: click A (seq 1), then B (seq 2); when A's reply arrives, 1 != 2, so
     * it is ignored.
     */
    private int mTypeRequestSeq;
    /**
     * Same stale-reply guard as mTypeRequestSeq, bumped on each keyword search.
     */
    private int mSearchRequestSeq;

    private RelativeLayout viewOrigin;
    private RelativeLayout viewSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_all);

        initView();
        initParams();
        initDatas();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        types.clear();
        groupss.clear();
        groups.clear();
    }

    /**
     * Must run before initDatas, whose adapters, Toast and MaterialDialog all take mContext.
     */
    private void initParams() {
        mContext = this;
    }

    private void initDatas() {
        initTypeDatas();
        initGroupDatas();
    }

    /**
     * Loads the status-154 circles shown on entry, matching the "申请中" type that initTypeDatas puts
     * at index 0.
     */
    private void initGroupDatas() {
        long timestamp = new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        final String aesAccessToken = "SIGN_SALT_PLACEHOLDER";

        // The sign is the MD5 of timestamp, raw token and the constant above, joined as text:
        // timestamp 1000 and token "abc" hash "1000abc" followed by that constant. The server
        // receives the same timestamp as a separate parameter.
        String md5 = Md5Code.createMd5Code(timestamp + accessToken + aesAccessToken);

        // With no token, the user is asked to log in and the request is skipped, so the sign
        // computed above goes unused.
        if (accessToken == null) {
            final MaterialDialog alert = new MaterialDialog(mContext);
            alert.setTitle("提示")
                    .setMessage("登录信息过期，请重新登录")
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton("去登陆", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(mContext, LoginActivity.class));
                            alert.dismiss();
                        }
                    })
                    .setNegativeButton("暂不登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    })
                    .show();
            return;
        }
        // The token sent as a parameter is the encrypted token with every '%' replaced by '-', not
        // the raw token used in the sign.
        String encrypt = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        final String newAccessToken = encrypt.replaceAll("%", "-");

        String url;
        // 查询申请中的圈子
        url = "http://203.0.113.10/campus-appServer/core/Circle/list/SelfDefinedSearch/{\"and_=_status\":154}";

        Logger.i("申请中的圈子 url：" + url);

        OkHttpUtils.get()
                .url(url)
                .addParams("sign", md5)
                .addParams("accessToken", newAccessToken)
                .addParams("timestamp", timestamp + "")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return parseGroupResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // A null here means parseGroupResponse failed; like an empty list, it
                        // falls to the empty-view branch.
                        List<Circle> allCircles = (List<Circle>) response;
                        if (allCircles != null && allCircles.size() > 0) {
                            for (Circle c : allCircles) {
                                groups.add(ConverntUtils.converntGroup(c));
                            }
                            if (null != groups && groups.size() > 0) {
                                // The adapter is created on the first non-empty result and reused
                                // afterwards, since it wraps the same groups list.
                                if (null == mGroupAdapter) {
                                    mGroupAdapter = new GroupAllAdapter(mContext, groups);
                                    mGroupListView.setAdapter(mGroupAdapter);
                                } else {
                                    mGroupAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            noGroupView.setVisibility(View.VISIBLE);
                            mGroupListView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Called from parseNetworkResponse before onResponse runs. It reads the body as a JSON array
     * of Circle. Any failure (bad JSON, unreadable body) is logged and turned into null, which
     * every caller treats as "no circles".
     */
    private Object parseGroupResponse(Response response) {
        try {
            String json = response.body().string().trim();
            Logger.i("分类圈子返回值：" + json);
            Type type = new TypeToken<ArrayList<Circle>>() {
            }.getType();
            List<Circle> pushes = new Gson().fromJson(json, type);
            return pushes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads types from the local DictItemManager without a network call. The "申请中" entry is added
     * first so its id, 154, can be matched in the type click handler.
     */
    private void initTypeDatas() {

        List<DictItem> circleTypes = DictItemManager.getInstance().queryCircleType();

        if (circleTypes != null && circleTypes.size() > 0) {
            typeView.setVisibility(View.VISIBLE);
            DictItem dictItemInner = new DictItem();// 手动添加一个值加入列表
            dictItemInner.setDescription("申请中");
            // 154 is the status value used by the first request URL; the type click handler
            // compares ids against it to choose that URL.
            dictItemInner.setId(154);
            types.add(dictItemInner);

            types.addAll(circleTypes);
            if (null == mTypeAdapter) {
                mTypeAdapter = new GroupTypeAdatpter(mContext, types);
                mGroupTypeListView.setAdapter(mTypeAdapter);
            } else {
                mTypeAdapter.notifyDataSetChanged();
            }

        } else {
            // An empty dictionary hides the whole type panel, which is also viewOrigin, and shows
            // a network error toast.
            noTypeView.setVisibility(View.VISIBLE);
            typeView.setVisibility(View.GONE);
            Toast.makeText(mContext, "网络出错，请稍后重试!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Binds all views. configSearchView needs mSearchView bound first, and viewOrigin and typeView
     * end up as the same layout.
     */
    private void initView() {
        mSearchView = (SearchView) findViewById(R.id.search_view_group_all_activity);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_group_all_activity);
        mResultLabel = (TextView) findViewById(R.id.text_view_search_result_group_all_activity);
        mGroupListView = (ListView) findViewById(R.id.list_view_group_all_activity);
        mGroupTypeListView = (ListView) findViewById(R.id.list_view_type_group_all_activity);
        noTypeView = (TextView) findViewById(R.id.text_view_no_type);
        typeView = (RelativeLayout) findViewById(R.id.relative_layout_origin);
        noGroupView = (TextView) findViewById(R.id.text_view_no_group);

        viewOrigin = (RelativeLayout) findViewById(R.id.relative_layout_origin);
        viewSearch = (RelativeLayout) findViewById(R.id.relative_layout_search);
        mSearchListView = (ListView) findViewById(R.id.list_view_search);
        configSearchView();

        initCustomTitlebar();
    }


    /**
     * Sets the three list click handlers. Group clicks read groups, search clicks read groupss,
     * and type clicks reload groups for the chosen type.
     */
    private void initEvent() {
        mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.i("go to group detail");

                // position maps straight into groups, which works because mGroupAdapter shows that
                // same list.
                Group group = groups.get(position);
                // Circles with status 154 do not open the detail page. Any other status passes the
                // Group as a Serializable extra under "GROUP.CLASS.NAME".
                if (group.getStatus() != 154) {
                    Intent it = new Intent(mContext, GroupDisplayPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("GROUP.CLASS.NAME", groups.get(position));
                    it.putExtras(bundle);
                    startActivity(it);
                }

            }
        });

        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(mContext, GroupDisplayPageActivity.class);
                Bundle bundle = new Bundle();
                // Search results open the detail page whatever their status.
                bundle.putSerializable("GROUP.CLASS.NAME", groupss.get(position));
                it.putExtras(bundle);
                startActivity(it);
            }
        });

        mGroupTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Marks the tapped type as selected and redraws the type list to show it.
                mTypeAdapter.setSelectedPosition(position);
                mTypeAdapter.notifyDataSetChanged();

                // The old type's circles disappear before the request, so a failed or empty reply
                // never leaves another type's data on screen.
                groups.clear();
                if (null != mGroupAdapter) {
                    mGroupAdapter.notifyDataSetChanged();
                }
                final int seq = ++mTypeRequestSeq;

                String url;

                // Index 0 (id 154) fetches by status 154 only. Other types filter by their id and
                // status 155.
                if (types.get(position).getId() == 154L) {
                    url = "http://203.0.113.10/campus-appServer/core/Circle/list/SelfDefinedSearch/{\"and_=_status\":154}";
                } else {
                    String business = "http://203.0.113.10/campus-appServer/core/Circle/list/SelfDefinedSearch/{\"and_=_type\":PARAM1,\"and_=_status\":155}";
                    // For a type with id 7, the filter becomes
                    // {"and_=_type":7,"and_=_status":155}.
                    url = business.replace("PARAM1", "" + types.get(position).getId());
                }


                long timestamp = new Date().getTime();
                String accessToken = SessionManager.getInstance().getAccessToken();
                final String aesAccessToken = "SIGN_SALT_PLACEHOLDER";
                // Signed the same way as initGroupDatas: MD5 of timestamp, raw token and the
                // constant.
                String md5 = Md5Code.createMd5Code(timestamp + accessToken + aesAccessToken);

                // Without a token, the list stays cleared and a login prompt appears instead of a
                // request.
                if (accessToken == null) {
                    final MaterialDialog alert = new MaterialDialog(mContext);
                    alert.setTitle("提示")
                            .setMessage("登录信息过期，请重新登录")
                            .setCanceledOnTouchOutside(true)
                            .setPositiveButton("去登陆", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                    alert.dismiss();
                                }
                            })
                            .setNegativeButton("暂不登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            })
                            .show();
                    return;
                }
                String encrypt = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
                final String newAccessToken = encrypt.replaceAll("%", "-");

                Logger.i("分类圈子(" + types.get(position).getDescription() + ") url：" + url);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", md5)
                        .addParams("accessToken", newAccessToken)
                        .addParams("timestamp", timestamp + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseGroupResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Errors from a superseded click are ignored, so only the latest
                                // type can raise the toast.
                                if (seq != mTypeRequestSeq) {
                                    return;
                                }
                                Toast.makeText(mContext, "网络出错，请稍后重试!", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // Stale replies are dropped, otherwise an earlier type's circles
                                // would be appended to the newer type's list.
                                if (seq != mTypeRequestSeq) {
                                    return;
                                }
                                List<Circle> allCircles = (List<Circle>) response;
                                if (allCircles != null && allCircles.size() > 0) {
                                    for (Circle c : allCircles) {
                                        groups.add(ConverntUtils.converntGroup(c));
                                    }
                                    if (null != groups && groups.size() > 0) {
                                        // Shows the list again in case an earlier empty type had
                                        // hidden it.
                                        mGroupListView.setVisibility(View.VISIBLE);
                                        noGroupView.setVisibility(View.GONE);
                                        if (null == mGroupAdapter) {
                                            mGroupAdapter = new GroupAllAdapter(mContext, groups);
                                            mGroupListView.setAdapter(mGroupAdapter);
                                        } else {
                                            mGroupAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    noGroupView.setVisibility(View.VISIBLE);
                                    mGroupListView.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        });
    }

    /**
     * The left icon closes the screen. The right icon toggles the search box using showSearchView.
     */
    private void initCustomTitlebar() {
        customTitlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar_group_all_activity);
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left: {
                        finish();
                    }
                    break;
                    case R.id.iv_right: {
                        // 显示搜索框
                        if (showSearchView) {
                            mSearchView.setVisibility(View.GONE);
                            showSearchView = false;
                        } else {
                            mSearchView.setVisibility(View.VISIBLE);
                            showSearchView = true;
                        }
                    }
                    break;
                }
            }
        });
    }


    /**
     * Keeps the search box expanded with its text field always shown, styles the inner text field,
     * and sends each keyword change or submit to searchGroup.
     */
    private void configSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.onActionViewExpanded();
        // Posting clearFocus lets it run after the expansion above, which takes focus, so the box
        // does not start out focused.
        mSearchView.post(new Runnable() {
            @Override
            public void run() {
                mSearchView.clearFocus();
            }
        });

        // 查询输入框文字size
        TextView textView = (TextView) mSearchView.findViewById(R.id.search_src_text);
        // The text field is the support SearchView's internal search_src_text view, found by id to
        // set its size and colours.
        textView.setTextSize(FontSize.THIRTEEN.getLevel());
        textView.setHintTextColor(Color.GRAY);
        textView.setTextColor(Color.BLACK);

        mSearchView.setQueryHint("请输入圈子名称...");
        mSearchView.setBackground(this.getResources().getDrawable(R.drawable.search_edit_text_bg));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.d("onQueryTextChange = " + newText);
                groupss.clear();
                if (newText.length() == 0) {
                    // 显示原来的
                    viewOrigin.setVisibility(View.VISIBLE);
                    viewSearch.setVisibility(View.GONE);
                } else {
                    searchGroup(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Logger.d("onQueryTextSubmit = " + query);
                if (mSearchView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    }
                    mSearchView.clearFocus();
                }

                groupss.clear();
                searchGroup(query);
                return true;
            }
        });
    }

    /**
     * Runs a name search filtered to status 155 and shows matches in viewSearch. On no match, or a
     * failed parse, it switches back to viewOrigin.
     */
    private void searchGroup(String query) {
        String businessis = "http://203.0.113.10/campus-appServer/core/Circle/list/SelfDefinedSearch/{\"and_like_name\":\"PARAM1\",\"and_=_status\":155}";
        // Captured by the callback so only the newest keyword's reply updates groupss.
        final int seq = ++mSearchRequestSeq;
        // 模糊查询半成品；关键字转义后放入JSON字符串
        String escapedQuery = StringUtils.escapeJson(query);
        // The keyword sits inside a quoted JSON string in the URL path. It is JSON-escaped first,
        // then Uri.encode percent-encodes spaces, quotes and other reserved characters so they
        // cannot break the URL.
        String url = businessis.replace("PARAM1", Uri.encode(escapedQuery));

        long timestamp = new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        // Here the token check comes before the sign is computed. A missing token shows the login
        // prompt and sends nothing.
        if (accessToken == null) {
            final MaterialDialog alert = new MaterialDialog(mContext);
            alert.setTitle("提示")
                    .setMessage("登录信息过期，请重新登录")
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton("去登陆", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(mContext, LoginActivity.class));
                            alert.dismiss();
                        }
                    })
                    .setNegativeButton("暂不登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    })
                    .show();
            return;
        }
        String encrypt = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        final String newAccessToken = encrypt.replaceAll("%", "-");
        final String aesAccessToken = "SIGN_SALT_PLACEHOLDER";
        // Same sign scheme as the other requests: MD5 of timestamp, raw token and the constant.
        String md5 = Md5Code.createMd5Code(timestamp + accessToken + aesAccessToken);

        Logger.i("圈子模糊查询url：" + url);

        OkHttpUtils.get()
                .url(url)
                .addParams("sign", md5)
                .addParams("accessToken", newAccessToken)
                .addParams("timestamp", timestamp + "")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return parseGroupResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Drops replies for superseded keywords, so fast typing never shows
                        // results for an older query.
                        if (seq != mSearchRequestSeq) {
                            return;
                        }
                        // Cleared again so each reply replaces the results rather than adding to
                        // those of an earlier reply.
                        groupss.clear();
                        List<Circle> allCircles = (List<Circle>) response;
                        if (allCircles != null && allCircles.size() > 0) {
                            viewOrigin.setVisibility(View.GONE);
                            viewSearch.setVisibility(View.VISIBLE);
                            for (Circle c : allCircles) {
                                groupss.add(ConverntUtils.converntGroup(c));
                            }
                            if (null != groupss && groupss.size() > 0) {
                                if (null == mSearchGroupAdapter) {
                                    mSearchGroupAdapter = new GroupAllAdapter(mContext, groupss);
                                    mSearchListView.setAdapter(mSearchGroupAdapter);
                                } else {
                                    mSearchGroupAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // 显示原来的
                            viewOrigin.setVisibility(View.VISIBLE);
                            // No match or a failed parse restores the original panel rather than
                            // showing an empty result list.
                            viewSearch.setVisibility(View.GONE);
                        }
                    }
                });
    }

}
