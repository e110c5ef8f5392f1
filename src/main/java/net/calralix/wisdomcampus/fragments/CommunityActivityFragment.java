/*
 * Shows a paged, pull-to-refresh list of society activities for the school stored in shared
 * preferences, fetching each page with a signed GET request and converting the JSON reply into
 * CommunityActivity items. Setup is split across three steps: onCreate reads the school,
 * onCreateView inflates the views and registers with EventBus, and loadData wires the listeners
 * and schedules the first refresh 150 ms later. A refresh resets pageNo and replaces the shared
 * activities list, while load-more advances pageNo and appends to that list. Both hand the list to
 * one adapter, created by whichever callback succeeds first. EventBus events patch the check-in
 * state of a listed item in place.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.CommunityActivityCommentDetailActivity;
import net.calralix.wisdomcampus.adapter.CommunityActivityAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.model.community.SocietyActivity;
import net.calralix.wisdomcampus.model.community.SocietyActivityServer;
import net.calralix.wisdomcampus.model.event.CommunityActivityEvent;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 社团活动列表界面
 */
public class CommunityActivityFragment extends BaseLazyLoadFragment {

    ListView listView;
    PtrClassicFrameLayout refreshViewFrame;
    private OnFragmentInteractionListener mListener;
    /**
     * Zero-based page counter. Refresh sets it to 0, load-more increments it before requesting,
     * and a failed load-more decrements it again so a retry asks for the same page.
     */
    private int pageNo = 0;
    private School school;
    /**
     * Backing data for the list and for item clicks. Refresh swaps in a new list object, load-more
     * appends to the current one, and the event handler edits it in place.
     */
    List<CommunityActivity> activities = new ArrayList<>();
    CommunityActivityAdapter mAdapter;
    Context mContext;

    /**
     * Passes an empty argument bundle; nothing in this fragment reads its arguments.
     */
    public static CommunityActivityFragment newInstance() {
        CommunityActivityFragment fragment = new CommunityActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        school = new School();
        // The school id falls back to -1 when none is stored, and that value is later substituted
        // into the request URL as-is.
        int communitySchoolId = SharedPreferenceUtils.getInt(mContext, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_ID", -1);
        String schoolName = SharedPreferenceUtils.getString(mContext, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_NAME");
        school.setId(communitySchoolId);
        school.setName(schoolName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_activity, container, false);
        // The check stops a recreated view from registering the same instance twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        return view;
    }

    private void initView(View rootView) {
        refreshViewFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_view_frame);
        listView = (ListView) rootView.findViewById(R.id.list_view);
    }

    /**
     * Called from loadData once the views are bound by initView. It sets isLoaded so the event
     * handler starts acting, installs the click, refresh and load-more listeners, and schedules an
     * automatic first refresh.
     */
    private void initEvents() {
        isLoaded=true;
        CommunityActivityFragment fragment = this;
        // Opening the detail screen first goes through LoginCheck. The clicked item is passed as a
        // Serializable extra, which requires CommunityActivity to be serializable.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            LoginCheck.checkLogin(fragment.mContext, ()->{
                Intent intent=new Intent(fragment.mContext, CommunityActivityCommentDetailActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("CommunityActivityCommentDetailActivity_KEY",fragment.activities.get(position));
                intent.putExtras(bundle);
                fragment.startActivity(intent);
            });
        });

        //首次自动刷新
        refreshViewFrame.postDelayed(()-> fragment.refreshViewFrame.autoRefresh(),150);
        //刷新
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            // Runs for a manual pull and for the scheduled autoRefresh. It always requests the
            // first page and replaces the whole list.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNo = 0;
                // The path embeds a JSON filter: status equal to 8, safeRank below PARAM1, and the
                // society's school id equal to PARAM2. Results are ordered by addTime, newest
                // first.
                String baseUrl = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.schoolId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                // PARAM1 comes from shared preferences and defaults to 1.0. PARAM2 is the school
                // id read in onCreate, so an id of 5 yields "and_=_societyId.schoolId.id":5 in the
                // path.
                String newBaseURL = baseUrl.replace("PARAM1",SharedPreferenceUtils.getString(mContext,  "FILE_SAFE_RANK_DEGREE", "SocietyActivity", "1.0"));
                newBaseURL = newBaseURL.replace("PARAM2",""+school.getId());
                /**
                 *  将构建的url和参数写入日志
                 */
                String timestamp = "" + new Date().getTime();
                // The signature is the MD5 of the millisecond timestamp followed by a fixed
                // suffix. Both the sign and the timestamp go out as query parameters.
                String signNoEncrytption = timestamp + "MD5_SALT_PLACEHOLDER";
                String sign = Md5Code.createMd5Code(signNoEncrytption);
                Logger.i("构建社团活动sign：" + sign);
                Logger.i("构建社团活动timestamp：" + timestamp);
                Logger.i("构建社团活动url：" + newBaseURL);

                // The first page starts at COMMON_START_INDEX rather than at an offset computed
                // from pageNo.
                OkHttpUtils.get()
                        .url(newBaseURL)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + Constant.COMMON_START_INDEX)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) {
                                // Parsing happens in the library's response step. The resulting
                                // list arrives in onResponse typed as Object.
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both completion calls are made so that neither the refresh
                                // header nor a pending load-more stays in progress; passing true
                                // leaves load-more available.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // The old list is emptied before the reference is replaced with
                                // the freshly parsed one.
                                activities.clear();
                                activities = (List<CommunityActivity>) response;
                                if (activities != null && activities.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    // The empty-data toast shows only while isVisible is set, so a
                                    // refresh in the background stays silent.
                                    if(isVisible) {
                                        Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // A null adapter means no earlier callback has built one. After
                                // that, onDateChange receives the new list object.
                                if (mAdapter == null) {
                                    mAdapter = new CommunityActivityAdapter(mContext, activities);
                                    listView.setAdapter(mAdapter);
                                } else {
                                    mAdapter.onDateChange(activities);
                                }

                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });

            }
        });

        //加载更多
        refreshViewFrame.setOnLoadMoreListener(()->{
            // The offset is the page size times pageNo. With a page size of 10, the second
            // load-more (pageNo 2) sends startIndex 20.
            pageNo++;
            String baseUrl= "http://203.0.113.10/wds-zhxy-appServer/core/SocietyActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.schoolId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
            String newBaseURL = baseUrl.replace("PARAM1",SharedPreferenceUtils.getString(fragment.mContext,  "FILE_SAFE_RANK_DEGREE", "SocietyActivity", "1.0"));
            newBaseURL = newBaseURL.replace("PARAM2",""+fragment.school.getId());
        /*
        将构建的url和参数写入日志
         */
            String timestamp=""+new Date().getTime();
            String signNoEncrytption=timestamp+"MD5_SALT_PLACEHOLDER";
            String sign= Md5Code.createMd5Code(signNoEncrytption);
            Logger.i("构建社团动态sign："+sign);
            Logger.i("构建社团动态timestamp："+timestamp);
            Logger.i("构建社团动态url："+newBaseURL);

            OkHttpUtils
                    .get()
                    .url(newBaseURL)
                    .addParams("sign", sign)
                    .addParams("timestamp", timestamp)
                    .addParams("startIndex", ""+ Constant.COMMON_PAGE_SIZE*pageNo)
                    .addParams("pageSize", ""+Constant.COMMON_PAGE_SIZE)
                    .build()
                    .execute(new Callback(){
                        @Override
                        public Object parseNetworkResponse(Response response, int id) {
                            return fragment.parseNetResponse(response);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Undoes the increment so the next load-more requests the same page
                            // again.
                            pageNo--;
                            fragment.refreshViewFrame.loadMoreComplete(true);
                            Toast.makeText(fragment.mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            List<CommunityActivity> tempList=(List<CommunityActivity>)response;
                            // A non-empty page is appended and keeps load-more open. An empty page
                            // calls loadMoreComplete(false) to report that there is nothing
                            // further.
                            if(tempList!=null && tempList.size()>0)
                            {
                                activities.addAll(tempList);
                                fragment.refreshViewFrame.loadMoreComplete(true);
                            }else {
                                //没有新的内容
                                fragment.refreshViewFrame.loadMoreComplete(false);
                            }

                            // Reaching here with no adapter means no refresh has succeeded yet, so
                            // this callback builds the adapter itself.
                            if(mAdapter!=null)
                            {
                                mAdapter.onDateChange(activities);
                            }else {
                                //未经过初次刷新或者刷新出现异常
                                mAdapter=new CommunityActivityAdapter(fragment.mContext,activities);
                                listView.setAdapter(mAdapter);
                            }
                        }

                    });
        });
        // Enables load-more together with its automatic triggering, which calls the listener
        // registered above.
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
    }

    /**
     * 解析网络返回值response
     */
    final Object parseNetResponse(Response response) {
        // Returns an empty list rather than null when the body is missing, when Gson yields null
        // for a null string, or when pageData is empty. Otherwise each SocietyActivity is
        // converted by ConverntUtils in server order.
        List<CommunityActivity> tempList=new ArrayList<>();
        try {
            String tempResponse=null;
            if(response.body()!=null)
            {
                tempResponse= response.body().string().trim();
            }
            Logger.i("获取社团活动返回值："+tempResponse);
            Gson gson = new Gson();
            SocietyActivityServer activityServer = gson.fromJson(tempResponse, SocietyActivityServer.class);
            if (activityServer != null) {
                List<SocietyActivity> societyActivities = activityServer.getPageData();
                if (societyActivities.size() > 0) {
                    for (SocietyActivity activity : societyActivities) {
                        CommunityActivity comunityActivity=ConverntUtils.converntCommunityActivity(activity);
                        tempList.add(comunityActivity);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A read failure is rethrown unchecked because this method declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
        return tempList;
    }

    /**
     * Forwards the uri to the host only while attached, since mListener is cleared in onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other context fails
        // immediately at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected void loadData() {
        // Listener setup and the first refresh happen here rather than in onCreateView.
        initEvents();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView so EventBus holds no reference to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 更新列表中对应活动的签到状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityActivityEvent(CommunityActivityEvent event) {
        // Events are ignored until initEvents has run. Only status 1 is acted on: the first item
        // whose id matches the event's activity receives that activity's checkInActive value.
        if(isLoaded&&event!=null)
        {
            int status=event.getStatus();
            if(status== 1) {
                boolean isExist = false;
                int index= -1;
                CommunityActivity temp=null;
                for (int i=0;i<activities.size();i++)
                {
                    temp = activities.get(i);
                    if(temp.getId()==event.getCommunityActivity().getId())
                    {
                        temp.setCheckInActive(event.getCommunityActivity().getCheckInActive());
                        isExist=true;
                        index=i;
                        break;
                    }
                }
                if(isExist)
                {
                    // Removing the same object and reinserting it at its index leaves the order
                    // unchanged. The list is then handed back to the adapter so the changed row
                    // redraws.
                    activities.remove(index);
                    activities.add(index,temp);
                    mAdapter.onDateChange(activities);
                }
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri forwarded by onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
