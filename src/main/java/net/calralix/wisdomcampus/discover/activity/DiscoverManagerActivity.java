/*
 * Lists the logged-in user's own discover topic posts in a paged RecyclerView. The user can delete
 * a post after confirming in a dialog, and tapping a post's image opens a photo preview. onCreate
 * registers with EventBus, binds views and reads the user. initEvents then wires up the adapter
 * and calls initData for the first page, and the load-more listener fetches later pages by
 * advancing pageNo. All three requests sign a millisecond timestamp together with the access token
 * using MD5, and send the token and the parameters encrypted. contentList is shared by the
 * adapter, the network callbacks and the event handler.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.discover.adapter.DiscoverManagerAdapter;
import net.calralix.wisdomcampus.discover.model.TopicContentBean;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.TopicContentEvent;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onClickNinePhotoItem is the BGANinePhotoLayout.Delegate callback through which an image tap
 * inside a post reaches this activity.
 */
public class DiscoverManagerActivity extends BaseActivity implements BGANinePhotoLayout.Delegate {

    @BindView(R.id.title_bar)
    CustomTitlebar titleBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private Context context;

    private DiscoverManagerAdapter adapter;

    /**
     * The photo grid tapped most recently; photoPreviewWrapper reads its items and the clicked
     * position from it.
     */
    private BGANinePhotoLayout mCurrentClickNpl;
    private User user;
    /**
     * The list shown by the adapter. It starts empty, initData replaces it with the first page,
     * and load-more pages are appended to it.
     */
    private List<TopicContentBean> contentList = new ArrayList<>();

    /**
     * Zero-based page index. Load-more increments it before requesting and decrements it on
     * failure, so the next attempt asks for the same page again.
     */
    private int pageNo = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister in onDestroy; without this call onTopicContentEvent never
        // runs.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_discover_manager);
        // Binding must happen before initEvents, which uses titleBar and recyclerView right away.
        ButterKnife.bind(this);

        initParams();
        initEvents();
    }

    private void initParams() {
        // initData and the load-more listener both read this user's service id, so it must not be
        // null once loading starts.
        user = LoginCheck.getLoginedUser();
        context = this;
    }

    private void initEvents() {
        final DiscoverManagerActivity activity = this;
        titleBar.setAction(new CustomTitlebar.Action() {
            @Override
            public void onAction(View view) {
                // Only the left title-bar icon is handled, and it closes the screen.
                if (view.getId() == R.id.iv_left) {
                    activity.finish();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built on contentList, so every later change to that list must be followed
        // by an adapter notify call to show on screen.
        adapter = new DiscoverManagerAdapter(contentList, this,this);
        adapter.bindToRecyclerView(recyclerView);
        // Shown whenever the adapter holds no items, for example before the first page arrives or
        // when it comes back empty.
        adapter.setEmptyView(R.layout.good_empty_view);

        // The first page is requested before load-more is switched on; its result replaces the
        // adapter data through setNewData.
        initData();
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Only the delete icon opens the dialog. The position captured here is the one
                // that deleteContent removes if the user confirms.
                if (view.getId() == R.id.iv_delete) {
                    new CircleDialog.Builder(activity)
                            .setWidth(0.7f)
                            .setText("删除无法撤销？")
                            .setPositive("删除", new OnMultiClickListener() {
                                @Override
                                public void onMultiClick(View v) {
                                    activity.deleteContent(position);
                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = Color.RED;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                }
            }
        });
    }

    /**
     * 删除
     *
     * @param position 数据位置
     */
    final void deleteContent(final int position) {
        // Milliseconds as decimal text. The same string is both signed and sent, so the two always
        // agree.
        String timestamp = "" + new Date().getTime();
        // The token is encrypted, then every '%' in the result is replaced with '-'. The same
        // transform is applied to the params value.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The signature is the MD5 of the timestamp, the raw (unencrypted) token and a fixed salt,
        // concatenated in that order.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // The whole bean at position is serialized to JSON and then encrypted to form the params
        // value.
        String strParams = new Gson().toJson(contentList.get(position));
        strParams = PasswordEncryptor.encrypt(strParams).replaceAll("%", "-");

        OkHttpUtils.post().url("http://203.0.113.1/wds-zhxy-appServer/zhxyapp/topic/content/delete")
                .addParams("params", strParams)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // requireNonNull throws on a missing body instead of letting Gson parse null.
                String jd = Objects.requireNonNull(response.body()).string();

                Logger.i(jd);
                // Parsed as a plain ReturnModel, because only status and success are checked for a
                // delete.
                return new Gson().fromJson(jd, new TypeToken<ReturnModel>() {
                }.getType());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {

                ReturnModel model = ((ReturnModel) response);
                // A delete counts only when status is 200 and success is true. Any other answer
                // shows the error toast and leaves the item in the list.
                if (model.getStatus() == 200 && model.isSuccess()) {
                    ToastUtils.makeToast(context, "删除成功");
                    // Removes the item at the position captured when the dialog opened, then
                    // redraws the whole list.
                    contentList.remove(position);
                    //通知适配器数据发送改变
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                }
            }//onResponse end!
        });
    }

    /**
     * Called by the adapter when the list is scrolled to its end while load-more is enabled. It
     * fetches the next page and reports the outcome back to the adapter's footer.
     */
    private BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            //加载更多
            pageNo++;
            // pageNo has already been advanced by this point. For example, with pageNo 1 and a
            // page size of 10, startIndex is 10: the first item after page one.
            GetBuilder builder = OkHttpUtils
                    .get().url("http://203.0.113.1/wds-zhxy-appServer/zhxyapp/topic/content/list/user");
            String timestamp = "" + new Date().getTime();
            String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
            String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
            // For listing, params is just the user's service id, encrypted with the same
            // '%'-to-'-' transform as the token.
            String strParams = PasswordEncryptor.encrypt(user.getServiceId()).replaceAll("%", "-");
            builder.addParams("params", strParams);
            builder.addParams("sign", sign)
                    .addParams("timestamp", timestamp)
                    .addParams("accessToken", accessToken)
                    .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
                    .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            String jd = Objects.requireNonNull(response.body()).string();

                            Logger.i(jd);
                            return new Gson().fromJson(jd, new TypeToken<ReturnModel<List<TopicContentBean>>>() {
                            }.getType());
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                            // Undoing the increment makes the next load-more request the same
                            // startIndex again.
                            pageNo--;
                            adapter.loadMoreFail();
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Object response, int id) {

                            ReturnModel<List<TopicContentBean>> model = ((ReturnModel) response);
                            if (model.getStatus() == 200) {
                                // A null or empty page ends paging through loadMoreEnd, so the
                                // footer stops asking for more.
                                if (model.getData() != null && model.getData().size() > 0) {
                                    // contentList is the adapter's own data list
                                    contentList.addAll(model.getData());
                                    adapter.notifyDataSetChanged();
                                    // loadMoreComplete lets the footer fire again for the next
                                    // page.
                                    adapter.loadMoreComplete();
                                } else {
                                    adapter.loadMoreEnd();
                                }
                            } else {
                                ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                // A non-200 status is handled like a network error: the page is
                                // rolled back and the footer shows failure.
                                pageNo--;
                                adapter.loadMoreFail();
                            }
                        }//onResponse end!
                    });
        }//onLoadMoreRequested end!
    };

    /**
     * 加载第一页数据
     */
    private void initData() {
        // Resets paging, so the first load-more afterwards requests startIndex equal to one page
        // size.
        pageNo = 0;
        GetBuilder builder = OkHttpUtils
                .get().url("http://203.0.113.1/wds-zhxy-appServer/zhxyapp/topic/content/list/user");
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String oldParams = user.getServiceId();
        // Logs the unencrypted service id and the full signed query before encryption is applied.
        Logger.i("未加密参数：" + oldParams);
        String newParams = PasswordEncryptor.encrypt(oldParams).replaceAll("%", "-");
        Logger.i("加载我的发现：http://203.0.113.1/wds-zhxy-appServer/zhxyapp/topic/content/list/user?" +
                "timestamp=" + timestamp + "&sign=" + sign + "&params=" + newParams);
        builder.addParams("params", newParams);
        builder.addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
                .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String jd = Objects.requireNonNull(response.body()).string();

                        Logger.i(jd);
                        return new Gson().fromJson(jd, new TypeToken<ReturnModel<List<TopicContentBean>>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                        ReturnModel<List<TopicContentBean>> model = ((ReturnModel) response);
                        // Any response other than status 200 leaves the current list untouched and
                        // shows the error toast.
                        if (model != null && model.getStatus() == 200) {
                            if (contentList != null) {
                                // Empties the current list before the field is reassigned.
                                contentList.clear();
                            }
                            // The field now holds the response's list, and setNewData hands that
                            // same list to the adapter, so later additions and removals go to it.
                            contentList = model.getData();
                            adapter.setNewData(contentList);
                        } else {
                            ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                        }
                    }//onResponse end!
                });
    }

    /**
     * 点击图片时回调
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Stores the tapped grid so photoPreviewWrapper can read its items; the other parameters
        // are not used here.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    private void photoPreviewWrapper() {
        // There is nothing to preview until a grid has been tapped.
        if (mCurrentClickNpl == null) {
            return;
        }

        // The preview screen is given the WisdomCampus/Download folder on external storage as its
        // download directory.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");

        // One image opens the single-photo preview. More than one passes the full list and the
        // tapped index. Zero items opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    /**
     * 根据事件更新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicContentEvent(TopicContentEvent event) {
        // Acts only when status is 0 and update is 3. The first item whose id equals the event
        // bean's id is replaced by that bean at the same index and redrawn; if no id matches,
        // nothing changes.
        if (event != null) {
            if (event.getStatus() == 0 && event.getUpdate() == 3) {
                for (int i = 0; i < contentList.size(); i++) {
                    if (contentList.get(i).getId() == event.getContentBean().getId()) {
                        contentList.remove(i);
                        contentList.add(i, event.getContentBean());
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the destroyed activity stops receiving list update
        // events.
        EventBus.getDefault().unregister(this);
    }
}
