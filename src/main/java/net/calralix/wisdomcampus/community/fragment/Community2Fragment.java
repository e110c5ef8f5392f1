/*
 * Builds the community screen: a two-tab pager of dynamic-post and activity pages, a school label
 * that opens a school picker, a publish popup and a floating button that opens the full community
 * list. onCreate takes the current school from the logged-in user, or id -1 with a prompt name
 * when nobody is logged in, and stores its id and name in shared preferences. onCreateView
 * registers with EventBus and binds the views, and loadData later wires the tabs, popup, label and
 * button. School and login events update the label, store the school again and repost it as a
 * type-1 SchoolEvent.
 */
package net.calralix.wisdomcampus.community.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jiang.android.indicatordialog.IndicatorBuilder;
import com.jiang.android.indicatordialog.IndicatorDialog;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.CommunityActivitiesPublishActivity;
import net.calralix.wisdomcampus.activity.CommunityAllActivity;
import net.calralix.wisdomcampus.activity.CommunityDynamicPublishActivity;
import net.calralix.wisdomcampus.community.activity.SchoolSelectActivity;
import net.calralix.wisdomcampus.course.BaseAdapter;
import net.calralix.wisdomcampus.course.BaseViewHolder;
import net.calralix.wisdomcampus.fragments.BaseLazyLoadFragment;
import net.calralix.wisdomcampus.fragments.CommunityActivityFragment;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.SocietyUser;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.model.event.SchoolEvent;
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
 * Needs a host that implements OnFragmentInteractionListener, because onAttach throws otherwise.
 */
public class Community2Fragment extends BaseLazyLoadFragment {

  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  private String mParam1;
  private String mParam2;
  private OnFragmentInteractionListener mListener;


  private TabLayout tabLayout;
  private TabAdapter mAdapter;

  /**
   * 创建tab List
   */
  private List<Fragment> fragments;
  /**
   * 创建 Title List
   */
  private String[] tabTitles = new String[]{"动态", "活动"};
  private ViewPager viewPager;

  private School school;
  private User user;
  private Context context;
  private ImageView ivPublish;
  /**
   * Scratch holder, rebuilt from a tab's custom view each time a tab is styled; it keeps no state
   * between calls.
   */
  private ViewHolder holder = null;
  private PromptDialog promptDialog;
  private LinearLayout viewSelect;
  private TextView tvName;
  private ProgressBar progressBar;
  private FloatingActionButton fabCommunity;
  /**
   * Built anew on each clickMore call and dismissed from the popup's own item click handler.
   */
  IndicatorDialog dialog;
  //item name
  private List<String> mNames = new ArrayList<>();
  private List<Integer> mICons = new ArrayList<>();

  public Community2Fragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment Community2Fragment.
   */
  public static Community2Fragment newInstance(String param1, String param2) {
    Community2Fragment fragment = new Community2Fragment();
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
    user = LoginCheck.getLoginedUser();
    // The school is derived here before any view exists, so loadSchool can show its name once the
    // views are bound.
    school = new School();
    if (user != null) {
      school.setId(Integer.valueOf(user.getSchoolId()));
      school.setName(user.getSchoolName());
    } else {
      // With no logged-in user, id -1 is paired with the prompt text to mean no school has been
      // chosen.
      school.setId(-1);
      school.setName("请选择");
    }
    // Each path that changes the school (here, onSchoolEvent and onLoginEvent) writes these same
    // two keys, so the stored pair follows the label.
    SharedPreferenceUtils.putInt(context, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_ID", school.getId());
    SharedPreferenceUtils.putString(context, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_NAME", school.getName());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The guard matters because the view can be created again for the same instance while
    // unregistering happens only in onDestroy, and EventBus rejects a second registration of one
    // subscriber.
    if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_community2, container, false);
    initView(rootView);
    promptDialog = new PromptDialog(getActivity());
    // Stays visible until loadTabLayout has built the pager and hides it.
    progressBar.setVisibility(View.VISIBLE);
    return rootView;
  }

  private void initView(View rootView) {
    tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
    ivPublish = (ImageView) rootView.findViewById(R.id.iv_publish);
    viewSelect = (LinearLayout) rootView.findViewById(R.id.view_select);
    tvName = (TextView) rootView.findViewById(R.id.tv_name);
    viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
    progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
    fabCommunity = (FloatingActionButton) rootView.findViewById(R.id.fab_community);
  }


  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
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
    // Sets the base class's isLoaded flag before wiring, so all listeners and tabs are attached in
    // this one call.
    isLoaded = true;
    initEvents();
  }

  private void initEvents() {
    // loadTabLayout runs first: it builds the pages and hides the progress bar before the other
    // listeners are attached.
    loadTabLayout();
    loadPublish();
    loadSchool();
    fabCommunity.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        Intent intent = new Intent(context, CommunityAllActivity.class);
        startActivity(intent);
      }
    });
  }

  private void loadSchool() {
    if (school != null) {
      tvName.setText(school.getName());
    }
    viewSelect.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        // The school picker opens only through the login check's callback, so a user who is not
        // logged in never reaches it from here.
        LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
          @Override
          public void callBack() {
            Intent intent = new Intent(context, SchoolSelectActivity.class);
            startActivity(intent);
          }
        });

      }
    });
  }

  private void loadPublish() {
    ivPublish.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(final View v) {
        LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
          @Override
          public void callBack() {
            clickMore(v);
          }
        });

      }
    });
  }


  private void clickMore(View v) {
    // Both lists are cleared first, so repeated taps rebuild the same two rows instead of
    // appending duplicates.
    mNames.clear();
    mICons.clear();
    mNames.add("发布动态");
    mICons.add(R.mipmap.icon_community2_dynamic_publish);
    mNames.add("发布活动");
    mICons.add(R.mipmap.icon_community2_activity_publish);
    dialog = new IndicatorBuilder(getActivity()).width(400). //popupwindow width
        height(WindowManager.LayoutParams.MATCH_PARENT).//popupwindow height
        ArrowDirection(12).
            bgColor(Color.WHITE).
            gravity(689).
            ArrowRectage(0.9f).
            radius(18).
            //list layout manager
                    layoutManager(new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false)).
            adapter(new BaseAdapter() {
              @Override
              public int getLayoutID(int index) {
                return R.layout.item_course_more;
              }

              @Override
              public void onBindView(BaseViewHolder holder, int position) {
                TextView tvName = (TextView) holder.getView(R.id.item_name);
                tvName.setText(mNames.get(position));
                tvName.setCompoundDrawablesWithIntrinsicBounds(mICons.get(position), 0, 0, 0);
                // Hides the divider under the last row only. With two rows, position 0 keeps its
                // line and position 1 hides it.
                if (position == mNames.size() - 1) {
                  holder.setVisibility(R.id.item_line, View.GONE);
                } else {
                  holder.setVisibility(R.id.item_line, View.VISIBLE);
                }
              }

              @Override
              public int getItemCount() {
                return mNames.size();
              }

              @Override
              public boolean clickable() {
                return true;
              }

              @Override
              public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                // Position 0 opens the dynamic publish screen, and position 1 starts the
                // asynchronous permission check. The dialog is dismissed in both cases.
                if (position == 0) {
                  Intent intent = new Intent(context, CommunityDynamicPublishActivity.class);
                  startActivity(intent);
                }
                if (position == 1) {
                  checkActivitiesPermission();//检查是否有发布社团活动的权限
                }
                dialog.dismiss();
              }
            }).
        create();
    //点击外部是否消失
    dialog.setCanceledOnTouchOutside(true);
    dialog.show(v);
  }
  //------- check permission ------
  private void checkActivitiesPermission() {
    // The loading prompt is closed in both onError and onResponse, so each outcome of the request
    // clears it.
    promptDialog.showLoading("检查权限...");
    String httpurl = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyUser/list/SelfDefinedSearch/{\"and_=_userId.id\":\"PARAM1\",\"and_=_post\":158}/";
    // The PARAM1 token inside the JSON filter in the path is replaced with the logged-in user's
    // service id.
    httpurl = httpurl.replace("PARAM1", LoginCheck.getLoginedUser().getServiceId());
    String timestamp = System.currentTimeMillis() + "";
    // The sign is the MD5 of the timestamp joined with a fixed suffix, and both values go out as
    // query parameters.
    String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
    Logger.i("检查我发布社团活动的权限：" + httpurl + "?sign=" + sign + "&timestamp=" + timestamp);
    OkHttpUtils.get().url(httpurl)
        .addParams("sign", sign)
        .addParams("timestamp", timestamp)
        .build().execute(new Callback() {

      @Override
      public Object parseNetworkResponse(Response response, int id) throws Exception {
        List<Object> communities = new ArrayList<>();
        try {
          String json = response.body().string();
          Logger.i("我的社团返回值：" + json);
          Type listType = new TypeToken<List<SocietyUser>>() {
          }.getType();
          List<SocietyUser> societyUsers = new Gson().fromJson(json, listType);
          // A null or empty result leaves the list empty, which onResponse reports with the
          // admin-only message.
          if (societyUsers != null && societyUsers.size() > 0) {
            for (SocietyUser su : societyUsers) {
              communities.add(ConverntUtils.converntCommunity(su.getSocietyId()));
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          // Rethrown rather than returning the empty list, so a bad body is not mistaken for
          // having no memberships.
          throw e;
        }
        return communities;
      }

      @Override
      public void onError(Call call, Exception e, int id) {
        promptDialog.dismissImmediately();
        Toast.makeText(context, "服务器开小差了，请稍后重试", Toast.LENGTH_SHORT).show();
        e.printStackTrace();
      }

      @Override
      public void onResponse(Object response, int id) {
        promptDialog.dismissImmediately();
        // The callback is untyped, so the list is cast back here. It is the ArrayList built in
        // parseNetworkResponse, which lets it travel as a Serializable extra.
        List<?> communities = (List<?>) response;
        if (communities != null && communities.size() > 0) {
          Intent intent = new Intent(context, CommunityActivitiesPublishActivity.class);
          intent.putExtra("CommunityActivitiesPublishActivity_COMMUNITYS", (Serializable) communities);
          startActivity(intent);
        } else {
          Toast.makeText(context, "只有社团管理员才能发布活动", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  private void loadTabLayout() {
    fragments = new ArrayList<>();

    fragments.add(CommunityDynamic2Fragment.newInstance());
    fragments.add(CommunityActivityFragment.newInstance());
    // Uses the child manager because the pages are nested inside this fragment.
    mAdapter = new TabAdapter(getChildFragmentManager());
    viewPager.setAdapter(mAdapter);
    // setupWithViewPager creates the tabs from getPageTitle, so setTabView must run after it to
    // give those tabs custom views.
    tabLayout.setupWithViewPager(viewPager);
    setTabView();
    // Selected tabs get size 16 text and unselected tabs get size 12, matching setTabView's
    // starting state where tab 0 is selected.
    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // getCustomView returns the layout set in setTabView, so the title view is found again
        // from each tab.
        holder = new ViewHolder(tab.getCustomView());
        holder.tvTabName.setSelected(true);
        holder.tvTabName.setTextSize(16);
        viewPager.setCurrentItem(tab.getPosition());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        holder = new ViewHolder(tab.getCustomView());
        holder.tvTabName.setSelected(false);
        holder.tvTabName.setTextSize(12);
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
    progressBar.setVisibility(View.GONE);
  }

  /**
   * Serves pages from fragments and titles from tabTitles by the same index, so both must stay the
   * same length (two here).
   */
  class TabAdapter extends FragmentPagerAdapter {

    public TabAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // The adapter returns instances built in loadTabLayout instead of creating pages on demand.
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return tabTitles[position];
    }
  }

  class ViewHolder {

    TextView tvTabName;

    public ViewHolder(View v) {
      // Looks up the title view inside the item_community_tab layout.
      tvTabName = (TextView) v.findViewById(R.id.title);
    }
  }

  private void setTabView() {
    for (int i = 0; i < tabTitles.length; i++) {
      // getTabAt only finds a tab after setupWithViewPager has created one for each page title.
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      tab.setCustomView(R.layout.item_community_tab);
      holder = new ViewHolder(tab.getCustomView());
      holder.tvTabName.setText(tabTitles[i]);
      // Only the first tab starts selected, matching the pager's initial page.
      if (i == 0) {
        holder.tvTabName.setSelected(true);
        holder.tvTabName.setTextSize(16);
      } else {
        holder.tvTabName.setTextSize(12);
      }

    }
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity.
   */
  public interface OnFragmentInteractionListener {

    void onFragmentInteraction(Uri uri);
  }

  /**
   * 学校选择事件
   *
   * @param schoolEvent
   */

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSchoolEvent(SchoolEvent schoolEvent) {
    // Only type 0 is handled, and the school is reposted as type 1. Because of that, this handler
    // ignores its own repost, which would otherwise loop.
    if (schoolEvent != null) {
      if (schoolEvent.getType() == 0) {
        if (schoolEvent.getSchool() != null) {
          school = schoolEvent.getSchool();
          if (school != null) {
            // The label, the stored keys and the reposted event all take the same new school
            // object.
            tvName.setText(school.getName());
            SharedPreferenceUtils.putInt(context, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_ID", school.getId());
            SharedPreferenceUtils.putString(context, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_NAME", school.getName());
            EventBus.getDefault().post(new SchoolEvent(1, school));
          }
        }
      }

    }
  }

  /**
   * in => 0:登陆
   *
   * @param loginEvent 用户事件
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoginEvent(LoginEvent loginEvent) {
    // Status 0 means a login. The school is then derived again exactly as in onCreate, and the
    // label and stored keys are refreshed.
    if (loginEvent.getStatus() == 0) {
      user = LoginCheck.getLoginedUser();
      school = new School();
      if (user != null) {
        school.setId(Integer.valueOf(user.getSchoolId()));
        school.setName(user.getSchoolName());
      } else {
        school.setId(-1);
        school.setName("请选择");
      }
      tvName.setText(school.getName());
      SharedPreferenceUtils.putInt(context, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_ID", school.getId());
      SharedPreferenceUtils.putString(context, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_NAME", school.getName());
      // Reposts the school as type 1 so that subscribers learn of it. onSchoolEvent here acts only
      // on type 0.
      EventBus.getDefault().post(new SchoolEvent(1, school));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreateView. Unregistering here rather than when the view is
    // destroyed keeps events arriving while only the view is gone.
    EventBus.getDefault().unregister(this);
  }
}
