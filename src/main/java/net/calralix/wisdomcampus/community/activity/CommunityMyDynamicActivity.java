/*
 * Shows the logged-in user's own society posts in a pull-to-refresh list that also loads further
 * pages on scroll. About 150 ms after the screen opens, a refresh starts on its own: it fetches
 * the first page and replaces the shown posts. Each load-more fetches the next page and appends
 * it. Both requests pass through parseNetResponse, which turns the server's paged JSON into
 * CommunityDynamic items for the adapter. pageNo is the shared paging cursor: refresh resets it,
 * load-more advances it and rolls it back when the request fails.
 */
package net.calralix.wisdomcampus.community.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.community.adapter.CommunityMyDynamicAdapter;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityDynamic;
import net.calralix.wisdomcampus.model.community.SocietyDynamic;
import net.calralix.wisdomcampus.model.community.SocietyDynamicServer;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的动态
 */
public class CommunityMyDynamicActivity extends BaseActivity implements BGANinePhotoLayout.Delegate {

    private CustomTitlebar customTitleBar;
    private PtrClassicFrameLayout refreshViewFrame;
    private ListView listView;
    private Context context;
    private CommunityMyDynamicAdapter adapter;
    /**
     * Zero-based page cursor. Load-more computes startIndex as pageNo times the page size, so with
     * a page size of 10, pageNo 2 requests items from index 20.
     */
    private int pageNo=0;
    /**
     * Current posts. A refresh replaces the whole list; load-more extends it in place.
     */
    private List<CommunityDynamic> mContents= new ArrayList<>();
    private BGANinePhotoLayout mCurrentClickNpl;
    private PromptDialog promptDialog;
    /**
     * Logged-in user whose service id filters the query. It must be non-null by the time the first
     * refresh runs.
     */
    private User host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_my_dynamic);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        listView = (ListView) findViewById(R.id.list_view);
    }

    private void initParams() {
        context=this;
        host = UserManager.getInstance().getHost();
        promptDialog = new PromptDialog(this);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left){
                    finish();
                }
            }
        });
        // The activity itself is passed as the image-grid delegate, so image taps in any row come
        // back to onClickNinePhotoItem.
        adapter=new CommunityMyDynamicAdapter(this,context, mContents, this);
        listView.setAdapter(adapter);

        // autoRefresh fires after 150 ms. By then the handler registered below is in place, so it
        // reaches onRefreshBegin and the first page loads without a pull gesture.
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);

        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //刷新
                pageNo= 0;
                // The path embeds a JSON filter matching posts whose adding user's id equals the
                // host's service id, sorted by addTime descending. PARAM1 is replaced with that
                // id.
                String url= "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_addUser.id\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}".replace("PARAM1",host.getServiceId());
                String timestamp = System.currentTimeMillis() + "";
                // Each request is signed with the MD5 of the millisecond timestamp followed by a
                // fixed suffix, and that same timestamp is sent alongside the sign.
                String sign = timestamp + "SIGN_SALT";
                String md5Sign = Md5Code.createMd5Code(sign);
                Logger.i("我发布的社团动态："+url+"?sign="+md5Sign+"&timestamp="+timestamp+"&startIndex="+ Constant.COMMON_START_INDEX+"&pageSize="+Constant.COMMON_PAGE_SIZE);
                // A refresh always asks from the common start index, whatever pageNo held before.
                OkHttpUtils.get().url(url).addParams("sign",md5Sign)
                        .addParams("timestamp",timestamp)
                        .addParams("startIndex",Constant.COMMON_START_INDEX+"")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE+"")
                        .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        return parseNetResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Both indicators are closed on failure, so the header stops spinning and
                        // load-more stays enabled for another try.
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);//T，是否还有数据
                        Toast.makeText(context,"网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        mContents.clear();
                        // The field now points at the freshly parsed list, which parseNetResponse
                        // never returns as null, so later load-more pages append into it.
                        mContents= (List<CommunityDynamic>) o;
                        if (mContents!=null&&mContents.size()>0){
                            // Visibility is only ever switched on here; an empty result leaves the
                            // list view as it was.
                            listView.setVisibility(View.VISIBLE);
                        }
                        //刷新数据
                        adapter.onDateChange(mContents);
                        refreshViewFrame.refreshComplete();
                        refreshViewFrame.loadMoreComplete(true);//T，是否还有数据
                    }
                });

            }
        });

        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Advanced before the request so that the start index covers the next page, for
                // example pageNo 1 becomes 2.
                pageNo++;
                String url= "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_addUser.id\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}".replace("PARAM1",host.getServiceId());
                String timestamp = System.currentTimeMillis() + "";
                String sign = timestamp + "SIGN_SALT";
                String md5Sign = Md5Code.createMd5Code(sign);
                OkHttpUtils.get().url(url).addParams("sign",md5Sign)
                        .addParams("timestamp",timestamp)
                        .addParams("startIndex",pageNo*Constant.COMMON_PAGE_SIZE+"")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE+"")
                        .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        return parseNetResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Rolls the cursor back so the next load-more asks for the same page
                        // again: 2 falls back to 1, and the retry requests page 2 once more.
                        pageNo--;
                        refreshViewFrame.loadMoreComplete(true);//T，是否还有数据
                        Toast.makeText(context,"网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        List<CommunityDynamic> dynamics= (List<CommunityDynamic>) o;
                        // A non-empty page is appended and keeps load-more open with true. An
                        // empty page passes false, telling the layout there is no more data.
                        if (dynamics!=null&&dynamics.size()>0){
                            mContents.addAll(dynamics);
                            adapter.onDateChange(mContents);
                            refreshViewFrame.loadMoreComplete(true);//T，是否还有数据
                        }else {
                            refreshViewFrame.loadMoreComplete(false);//T，是否还有数据
                        }
                    }
                });

            }
        });
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
    }

    /**
     * Runs in the HTTP callback's parse step and returns a list that is never null. An empty body
     * or empty pageData gives an empty list; otherwise each SocietyDynamic is converted through
     * ConverntUtils, keeping the server's order.
     */
    private Object parseNetResponse(Response response) {
        List<CommunityDynamic> dynamics = new ArrayList<>();
        try {
            String strData = response.body().string();
            if (strData.length()>0){
                Gson gson = new Gson();
                SocietyDynamicServer societyDynamicServer = gson.fromJson(strData, SocietyDynamicServer.class);
                if (societyDynamicServer!=null && societyDynamicServer.getPageData().size()>0) {
                    for(SocietyDynamic societyDynamic:societyDynamicServer.getPageData()){
                        //添加数据到集合
                        dynamics.add(ConverntUtils.converntCommunityDynamic(societyDynamic));
                    }
                }
            }
            Logger.json(strData);
        } catch (Exception e) {
            e.printStackTrace();
            // Read and parse errors are rethrown unchecked, so they leave parseNetworkResponse as
            // failures rather than as an empty list.
            throw new RuntimeException(e);
        }
        return dynamics;
    }

    /**
     * Only the tapped grid is stored, because photoPreviewWrapper reads the clicked item, its
     * position and all images from it.
     */
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }
        // Directory on external storage that is handed to the preview screen as its download
        // location.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One image opens a single-image preview, and several open a pager at the tapped position.
        // An empty grid opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, mCurrentClickNpl.getData(),
                    mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }
}
