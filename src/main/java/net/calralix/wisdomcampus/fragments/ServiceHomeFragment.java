/*
 * Builds a campus services home screen with an image banner and three tile grids for school, life
 * and study services. When the lazy-load base class calls loadData, the banner and all three grids
 * are filled and the progress bar is hidden; later login events refill only the banner and the
 * school grid. The school grid appears only for a logged-in user. It first shows the functions
 * held by AppFunctionManager, then asks the server for the school's list, saves it and reloads the
 * same list object its click handler reads. Both server requests send a timestamp and an MD5 sign
 * built from it.
 */
package net.calralix.wisdomcampus.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ClazzQueryActivity;
import net.calralix.wisdomcampus.activity.LostListActivity;
import net.calralix.wisdomcampus.activity.NotificationListActivity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.activity.SecondClazz2Activity;
import net.calralix.wisdomcampus.adapter.ServiceHomeAdpater;
import net.calralix.wisdomcampus.course.Course2Activity;
import net.calralix.wisdomcampus.daomanager.AppFunctionManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.AppImage;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.note.NoteFolderActivity;
import net.calralix.wisdomcampus.survey.SurveyActivity;
import net.calralix.wisdomcampus.utils.GlideImageLoader;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomGridView;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ServiceHomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ServiceHomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ServiceHomeFragment extends BaseLazyLoadFragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the hosting context and cleared in onDetach, so it is null whenever the
     * fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The hosting activity, captured in onCreate and used for every adapter, intent, toast and
     * login check in this fragment.
     */
    private Context context;

    private CustomGridView customGridViewSchoolService;
    private CustomGridView customGridViewLifeService;
    private CustomGridView customGridViewStudyService;

    /**
     * The logged-in user, or null when nobody is logged in; it decides whether the school section
     * shows and which school id goes into both request URLs.
     */
    private User host;

    /**
     * Created on the first school fill and only updated afterwards; the life and study adapters
     * are rebuilt on every fill instead.
     */
    private ServiceHomeAdpater schoolAdapter;
    private ServiceHomeAdpater lifeAdapter;
    private ServiceHomeAdpater studyAdapter;

    private ProgressBar progressBar;
    private Banner banner;
    /**
     * Container of the school grid, hidden whenever host is null.
     */
    private LinearLayout schoolView;

    public ServiceHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both parameters in the arguments bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static ServiceHomeFragment newInstance(String param1, String param2) {
        ServiceHomeFragment fragment = new ServiceHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        context = getActivity();
        // The user is read once here; afterwards it changes only through onLoginEvent.
        host = LoginCheck.getLoginedUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The guard is needed because the view can be recreated while the fragment stays
        // registered, and EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service_home, container, false);
        initViews(view);
        // Stays visible until initEvents runs from loadData.
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Must run before any fill method, since those dereference these view fields without null
     * checks.
     */
    private void initViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        banner = (Banner) view.findViewById(R.id.banner);
        schoolView = (LinearLayout) view.findViewById(R.id.view_school_service);
        customGridViewSchoolService = (CustomGridView) view.findViewById(R.id.custom_grid_view_school_service);
        customGridViewLifeService = (CustomGridView) view.findViewById(R.id.custom_grid_view_life_service);
        customGridViewStudyService = (CustomGridView) view.findViewById(R.id.custom_grid_view_study_service);
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host context that does not implement the listener interface makes attachment fail
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Called by the lazy-load base class; all grid and banner filling starts here.
     */
    @Override
    protected void loadData() {
        initEvents();
    }

    private void initEvents() {
        // Marks the views as filled so that later status-0 login events are allowed to refresh
        // them.
        isLoaded = true;
        fillBannerData();
        fillSchoolService();
        fillLifeService();
        fillStudyService();
        // Hidden right after the requests are started, not when they finish, because both network
        // calls complete asynchronously in their callbacks.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the view updates below require.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Status 0 reloads the user and refreshes only after the first load; status 1 clears the
        // user and refreshes regardless, which hides the school section and asks for banner images
        // with school id -1.
        if (event.getStatus() == 0 && isLoaded) {
            host = LoginCheck.getLoginedUser();
            fillBannerData();
            fillSchoolService();
        } else if (1 == event.getStatus()) {
            host = null;
            fillBannerData();
            fillSchoolService();
        }
    }

    /**
     * Fixed two-tile grid: position 0 opens Course2Activity and any other position opens
     * NoteFolderActivity, each started only from the login check's callback.
     */
    private void fillStudyService() {
        List<AppFunction> functions = new ArrayList<>();
        AppFunction functionCurrculum = new AppFunction();
        functionCurrculum.setName("课程表");
        functionCurrculum.setIconResource(R.mipmap.curriculum);
        AppFunction functionNote = new AppFunction();
        functionNote.setName("云笔记");
        functionNote.setIconResource(R.mipmap.note);
        functions.add(functionCurrculum);
        functions.add(functionNote);
        studyAdapter = new ServiceHomeAdpater(context, functions);
        customGridViewStudyService.setAdapter(studyAdapter);
        customGridViewStudyService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) {
                    LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                        @Override
                        public void callBack() {
                            startActivity(new Intent(context,Course2Activity.class));
                        }
                    });
                } else {
                    LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                        @Override
                        public void callBack() {
                            startActivity(new Intent(context,NoteFolderActivity.class));
                        }
                    });
                }
            }
        });
    }

    /**
     * Fixed two-tile grid: position 0 opens LostListActivity with no login check, position 1 opens
     * SurveyActivity behind a login check, and position 2 does nothing.
     */
    private void fillLifeService() {
        List<AppFunction> functions = new ArrayList<>();
        AppFunction functionLoss = new AppFunction();
        functionLoss.setName("失物招领");
        functionLoss.setIconResource(R.mipmap.lost);
        AppFunction functionSchoolDika = new AppFunction();
        functionSchoolDika.setName("调查问卷");
        functionSchoolDika.setIconResource(R.mipmap.dcwj);
        functions.add(functionLoss);
        functions.add(functionSchoolDika);
        lifeAdapter = new ServiceHomeAdpater(context, functions);
        customGridViewLifeService.setAdapter(lifeAdapter);
        customGridViewLifeService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 2) {
                } else if (i == 0) {
                    startActivity(new Intent(context, LostListActivity.class));
                } else if (i == 1) {
                    LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                        @Override
                        public void callBack() {
                            startActivity(new Intent(context,SurveyActivity.class));
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows or hides the school section, fills the grid from the local store, then requests the
     * server list and refreshes the grid when it arrives.
     */
    private void fillSchoolService() {
        if(host == null) {
            schoolView.setVisibility(View.GONE);
        } else {
            Logger.i("开始加载school");
            schoolView.setVisibility(View.VISIBLE);
        } if (host == null){
            // Stops before the URL is built, since host.getSchoolId() is needed there.
            return;
        }
        // Locally stored functions are shown at once; the server reply replaces them later in the
        // same list object.
        final List<AppFunction> functions = AppFunctionManager.getInstance().queryShow();
        Logger.i("数据库查到的学校服务："+functions.size());
        // The adapter is reused after the first fill so that repeated login events update it
        // instead of replacing it.
        if (schoolAdapter == null) {
            schoolAdapter = new ServiceHomeAdpater(context, functions);
            customGridViewSchoolService.setAdapter(schoolAdapter);
        } else{
            schoolAdapter.onDataChanged(functions);
        } customGridViewSchoolService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes the final functions list, which the network callback clears and refills
                // in place, so clicks follow the refreshed contents.
                AppFunction function = functions.get(i);
                // Type 141 treats the trigger as a page URL shown in the web view; type 140 treats
                // it as a key for notice, classroom or secondclazz, with a toast for any other
                // key; other types do nothing.
                if (function.getTriggeType() == 141) {
                    Intent intent = new Intent(context, NotificationWebviewActivity.class);
                    intent.putExtra("url", function.getTrigge());
                    intent.putExtra("title", function.getName());
                    startActivity(intent);
                } else if (function.getTriggeType() == 140) {
                    if ("notice".equals(function.getTrigge())) {
                        Intent intent = new Intent();
                        intent.setClass(context, NotificationListActivity.class);
                        startActivity(intent);
                    } else if ("classroom".equals(function.getTrigge())) {
                        Intent intent = new Intent();
                        intent.setClass(context, ClazzQueryActivity.class);
                        startActivity(intent);
                    } else if ("secondclazz".equals(function.getTrigge())) {
                        Intent intent = new Intent();
                        intent.setClass(context, SecondClazz2Activity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "暂未开放，敬请期待！", Toast.LENGTH_SHORT).show();
                    }
                } } });
        //从服务器获取服务类型
        String url = "http://203.0.113.10/campus-app-server/core/AppFunction/list/{\"schoolId\":PARAM1,\"status\":8,\"supportSystem\":371}/"
                .replace("PARAM1", host.getSchoolId());
        // The same timestamp string is used both in the sign and as a query parameter.
        String timestamp = "" + System.currentTimeMillis();
        // The token is encrypted by PasswordEncryptor and each percent sign is replaced by a
        // hyphen before it is sent as a parameter; the sign below uses the raw token instead.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // Sign is the MD5 of the timestamp followed by the raw access token and then the secret,
        // concatenated in that order.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET");
        Logger.i("获取学校服务类型url：" + url);
        Logger.i("获取学校服务类型sign：" + sign);
        Logger.i("获取学校服务类型timestamp：" + timestamp);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback<List<AppFunction>>() {
                                 @Override
                                 public List<AppFunction> parseNetworkResponse(Response response, int id) throws Exception {
                                     // Returns null for an unsuccessful, empty or unparsable
                                     // response, and onResponse ignores null.
                                     if (response != null && response.isSuccessful()) {
                                         try {
                                             String jsonResult = response.body().string();
                                             Logger.i("获取学校服务类型返回值：" + jsonResult);
                                             if (jsonResult != null && jsonResult.length() > 0) {
                                                 Gson gson = new Gson();
                                                 java.lang.reflect.Type type = new TypeToken<List<AppFunction>>() {
                                                 }.getType();
                                                 List<AppFunction> returnedList = gson.fromJson(jsonResult, type);
                                                 return returnedList;
                                             }
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                             return null;
                                         }
                                     }
                                     return null;
                                 }

                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     e.printStackTrace();
                                 }

                                 @Override
                                 public void onResponse(List<AppFunction> appImages, int id) {
                                     if (appImages != null && appImages.size() > 0) {
                                         // The server list is saved first and the grid then shows
                                         // what queryShow returns, so only functions the store
                                         // reports as shown appear, not the raw server list.
                                         AppFunctionManager.getInstance().saveOrUpdate(appImages);
                                         // Clearing and refilling keeps the same list object that
                                         // the click listener indexes.
                                         functions.clear();
                                         List<AppFunction> list = AppFunctionManager.getInstance().queryShow();
                                         functions.addAll(list);
                                         // schoolAdapter is always set by this point because the
                                         // same call created or updated it before starting the
                                         // request.
                                         schoolAdapter.onDataChanged(functions);
                                     }
                                 }
                             });
    }

    /**
     * Requests banner images for the user's school, or for school id -1 when nobody is logged in,
     * and restarts the banner with them.
     */
    private void fillBannerData() {
        Logger.i("开始加载banner");
        String url = "http://203.0.113.10/campus-app-server/core/AppImage/list/SelfDefinedSearch/{\"and_=_schoolId\":PARAM1,\"and_=_modelId\":PARAM2}"
                .replace("PARAM1", host != null ? host.getSchoolId() : "-1")
                .replace("PARAM2", "1");
        String timestamp = "" + System.currentTimeMillis();
        // Unlike the school request, this sign contains no access token: it is the MD5 of the
        // timestamp followed by the secret.
        String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SECRET");
        Logger.i("获取首页图片 url：" + url);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback<List<AppImage>>() {
                    @Override
                    public List<AppImage> parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is trimmed and deserialised without a success check, unlike the
                        // school request.
                        String string = response.body().string().trim();
                        Logger.i("获取首页图片返回值:" + string);
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<List<AppImage>>() {
                        }.getType();
                        List<AppImage> returnedList = gson.fromJson(string, type);
                        return returnedList;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onResponse(final List<AppImage> appImages, int id) {
                        if (appImages != null && appImages.size() > 0) {
                            // Titles and image paths are added in the same order as appImages, so
                            // one banner position indexes all three lists.
                            final List<String> bannerTitles = new ArrayList<String>();
                            List<String> images = new ArrayList<String>();
                            if (appImages != null && appImages.size() > 0) {
                                for (AppImage image : appImages) {
                                    bannerTitles.add(image.getTitle());
                                    images.add(image.getPath());
                                }
                            }
                            // The banner is reconfigured and restarted on every refresh, including
                            // after each login event.
                            banner.setImageLoader(new
                                    GlideImageLoader());
                            banner.setBannerStyle(1);
                            banner.setIndicatorGravity(6);
                            banner.setBannerTitles(bannerTitles);
                            banner.setImages(images);
                            // Slides change every 3500 milliseconds while auto play is on.
                            banner.setDelayTime(3500);
                            banner.isAutoPlay(true);
                            banner.start();
                            banner.setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                    String url = appImages.get(position).getUrl();
                                    // Only http or https URLs open the web view; an empty URL or
                                    // any other scheme makes the click do nothing.
                                    if (StringUtils.isNullOrEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
                                        return;
                                    }
                                    Intent intent = new Intent(context, NotificationWebviewActivity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("title", bannerTitles.get(position));
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
