/*
 * Adapts a list of ServiceListModel rows for a list view, where each row is either an image
 * carousel (type 1) or a titled grid of function tiles (type 2). getItemViewType maps the row type
 * to a view type, so a recycled view comes back with the matching holder in its tag. getView then
 * inflates or reuses the view and fills it through fillBannerData or fillGridData. Each grid row
 * gets a new inner CustomGridViewAdapter over its AppFunction list, whose tiles pick a bundled
 * icon by keyword or load one with Glide. Taps on carousel images and grid tiles start activities
 * through ContextUtil, some only from inside a LoginCheck.checkLogin callback.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.thefinestartist.utils.content.ContextUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ClazzActivity;
import net.calralix.wisdomcampus.activity.LostListActivity;
import net.calralix.wisdomcampus.activity.MarketList2Activity;
import net.calralix.wisdomcampus.activity.NotificationListActivity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.activity.OrderPayActivity;
import net.calralix.wisdomcampus.course.CourseActivity;
import net.calralix.wisdomcampus.model.AppImage;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.model.service.ServiceListItemGrids;
import net.calralix.wisdomcampus.model.service.ServiceListModel;
import net.calralix.wisdomcampus.note.NoteFolderActivity;
import net.calralix.wisdomcampus.utils.GlideImageLoader;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomGridView;

/**
 * 应用界面适配器
 */
public class ServiceAdapter extends BaseAdapter {

    /**
     * Rows shown by the list, held by reference and swapped out whole by onDataChanged; it must
     * not be null, since getCount calls size on it.
     */
    private List<ServiceListModel> datas;
    private List<String> titles=new ArrayList<>();
    private Context mContext;

    public ServiceAdapter(Context context, List<ServiceListModel> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    /**
     * Replaces the row list and asks the attached list view to rebind every visible row.
     */
    public void onDataChanged(List<ServiceListModel> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Five view types give the list view separate recycling pools, so getItemViewType must
        // only return values from 0 to 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Row types 1 to 4 keep their own number as view type, and any other value falls to 0; for
        // example, a row of type 7 gets view type 0.
        switch (datas.get(position).getType()) {
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder that matches this row's view type gets assigned; the other stays null.
        View v = null;
        ViewHolderBanner holderBanner = null;
        ViewHolderGrid holderGrid = null;

        // A new view is inflated with no parent, and its holder is stored as the tag so later
        // rebinds can skip findViewById.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 1: {
                    holderBanner = new ViewHolderBanner();
                    v = LayoutInflater.from(mContext).inflate(R.layout.item_service_banner, null, false);
                    holderBanner.banner = (Banner) v.findViewById(R.id.banner_service);
                    v.setTag(holderBanner);
                    break;
                }
                case 2: {
                    holderGrid = new ViewHolderGrid();
                    v = LayoutInflater.from(mContext).inflate(R.layout.item_service_grid, null, false);
                    holderGrid.title = (TextView) v.findViewById(R.id.title_service_grid);

                    holderGrid.customGridView = (CustomGridView) v.findViewById(R.id.custom_grid_view_service);
                    v.setTag(holderGrid);
                    break;
                }
            }
        } else {
            // The list view only passes back a convertView made for the same view type, so the tag
            // cast matches this row's holder class.
            v = convertView;

            switch (getItemViewType(position)) {
                case 1: {
                    holderBanner = (ViewHolderBanner) v.getTag();
                    break;
                }
                case 2: {
                    holderGrid = (ViewHolderGrid) v.getTag();
                    break;
                }
            }
        }

              /* 填充view中数据*/
        switch (getItemViewType(position)) {
            case 1: {
                // Filling runs on every call, including for recycled views, so the values bound to
                // the new position replace the old ones.
                fillBannerData(holderBanner, position);
                break;
            }
            case 2: {
                fillGridData(holderGrid, position);
                break;
            }
        }
        return v;
    }

    private void fillBannerData(ViewHolderBanner holder, int position) {
        // Titles and paths are built in the same order as appImages, so index i in the click
        // listener refers to the same image in all three lists. A null or empty list leaves the
        // carousel with no images.
        final List<AppImage> appImages = datas.get(position).getBannerImgs();
        final List<String> titles=new ArrayList<>();
        List<String> imagePaths = new ArrayList<>();

        if (appImages!=null&&appImages.size()>0){
            for (AppImage appImage:appImages){
                titles.add(appImage.getTitle());
                imagePaths.add(appImage.getPath());
            }
        }
        //设置图片加载器
        holder.banner.setImageLoader(new GlideImageLoader());
        //设置轮播样式
        holder.banner.setBannerStyle(1);
        //指示器位置
        holder.banner.setIndicatorGravity(6);
        //轮播标题
        holder.banner.setBannerTitles(titles);
        //设置图片集合
        holder.banner.setImages(imagePaths);
        //设置轮播时间
        holder.banner.setDelayTime(3500);
        holder.banner.isAutoPlay(true);

        //banner设置方法全部调用完毕时最后调用
        holder.banner.start();

        // The listener is set again each time the row is bound, so it captures the current row's
        // appImages and titles.
        holder.banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {

                String url=appImages.get(i).getUrl();

                // Only absolute http or https links open the in-app web view, with the image title
                // as the page title; for example, a url of "/news/1" or an empty url ignores the
                // tap.
                if (!StringUtils.isNullOrEmpty(url)&&(url.startsWith("http://")||url.startsWith("https://"))){
                    Intent intent=new Intent(mContext, NotificationWebviewActivity.class);
                    intent.putExtra("url",url);
                    intent.putExtra("title",titles.get(i));
                    ContextUtil.startActivity(intent);
                }

            }
        });

    }


    /**
     * Scales dp by the display density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 10dp at density 2.75 gives (int)(27.5 + 0.5) = 28.
     */
    public int dip2Px(float dp) {
        final float scale = ContextUtil.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Grid adapter for one grid row's AppFunction list; fillGridData creates a new instance every
     * time that row is bound.
     */
    class CustomGridViewAdapter extends BaseAdapter {

        private List<AppFunction> notiTypes;
        private Context mContext;

        public CustomGridViewAdapter(Context context, List<AppFunction> notiTypes) {
            this.mContext = context;
            this.notiTypes = notiTypes;
        }

        @Override
        public int getCount() {
            return notiTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return notiTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View v = null;
            if (convertView == null) {
                holder = new ViewHolder();

                v = LayoutInflater.from(mContext).inflate(R.layout.item_custom_gridview, null, false);

                holder.icon = (ImageView) v.findViewById(R.id.iv_item_custom_gridview);
                holder.title = (TextView) v.findViewById(R.id.tv_item_custom_gridview);
                v.setTag(holder);
            } else {
                // A recycled tile already carries its holder in its tag, so its child views are
                // not looked up again.
                holder = (ViewHolder) convertView.getTag();
                v = convertView;
            }

            AppFunction appFunction = notiTypes.get(position);
            holder.title.setText(appFunction.getName());


            // Icon strings are matched by substring in a fixed order, and the first keyword found
            // wins; for example, "guide_more.png" contains "guide" and gets the guide image. Any
            // other non-empty string is loaded as a URL through Glide, with the loading image as
            // both placeholder and error image. An empty or null icon falls back to
            // getIconResource when that is non-zero.
            if (appFunction.getIcon() != null && appFunction.getIcon().length() > 0) {

                if (appFunction.getIcon().indexOf("notice") > -1) {
                    holder.icon.setImageResource(R.mipmap.service_notice);
                } else if (appFunction.getIcon().indexOf("guide") > -1) {
                    holder.icon.setImageResource(R.mipmap.service_guide);
                } else if (appFunction.getIcon().indexOf("department") > -1) {
                    holder.icon.setImageResource(R.mipmap.service_department);
                } else if (appFunction.getIcon().indexOf("signup") > -1) {
                    holder.icon.setImageResource(R.mipmap.service_signup);
                } else if (appFunction.getIcon().indexOf("scoresearch") > -1) {
                    holder.icon.setImageResource(R.mipmap.service_scoresearch);
                } else if (appFunction.getIcon().indexOf("booksearch") > -1) {
                    holder.icon.setImageResource(R.mipmap.service_booksearch);
                } else if (appFunction.getIcon().indexOf("classroom") > -1) {
                    holder.icon.setImageResource(R.mipmap.service_classroom);
                } else if (appFunction.getIcon().indexOf("more") > -1) {
                    holder.icon.setImageResource(R.mipmap.service_more);
                } else {
                    Glide.with(mContext).load(appFunction.getIcon()).fitCenter()
                            .placeholder(R.mipmap.loading)
                            .error(R.mipmap.loading)
                            .crossFade().into(holder.icon);
                }


            } else if (appFunction.getIconResource() != 0) {
                holder.icon.setImageResource(appFunction.getIconResource());
            }

            return v;
        }
    }

    /**
     * Binds a grid row's title and, when the row has at least one function, a new inner adapter
     * plus a tap listener; rows whose type is not 2 are left untouched.
     */
    private void fillGridData(ViewHolderGrid viewHolderGrid, int position) {
        ServiceListModel serviceListModel = datas.get(position);
        if (serviceListModel.getType() != 2)
            return;

        final ServiceListItemGrids grids = serviceListModel.getGrids();
        if (grids != null)
            viewHolderGrid.title.setText(grids.getTitle());

        // When grids is non-null, getFunctions must also be non-null, because size is called on
        // it. An empty list sets neither an adapter nor a listener.
        if (grids != null && grids.getFunctions().size() > 0) {
            CustomGridViewAdapter customGridViewAdapter = new CustomGridViewAdapter(mContext, grids.getFunctions());

            viewHolderGrid.customGridView.setAdapter(customGridViewAdapter);

            viewHolderGrid.customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The inner position parameter shadows the row position, so it indexes the
                    // tile inside this grid.
                    Logger.i("click item:" + grids.getFunctions().get(position).getName());

                    //处理点击按钮事件
                    AppFunction appFunction = grids.getFunctions().get(position);
                    // Trigger type 141 opens the trigge value as a web page titled with the
                    // function name. Type 140 maps "notice" and "classroom" to native screens, and
                    // any other key shows a not-yet-available toast and returns before the name
                    // checks below. Every other trigger type goes straight on to the name checks.
                    if (appFunction.getTriggeType() == 141) {
                        Intent intent = new Intent(mContext, NotificationWebviewActivity.class);
                        intent.putExtra("url", appFunction.getTrigge());
                        intent.putExtra("title", appFunction.getName());
                        ContextUtil.startActivity(intent);
                    } else if (appFunction.getTriggeType() == 140) {
                        if ("notice".equals(appFunction.getTrigge())) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, NotificationListActivity.class);
                            ContextUtil.startActivity(intent);
                        } else if ("classroom".equals(appFunction.getTrigge())) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ClazzActivity.class);
                            ContextUtil.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "此功能暂未开放，敬请期待！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // After trigger handling, the function name is also compared to fixed labels,
                    // so one tap can start two activities if both its trigger and its name match.
                    // CourseActivity, MarketList2Activity and LostListActivity open only from
                    // LoginCheck's callback, while NoteFolderActivity and OrderPayActivity open
                    // directly.
                    if ("课表管理".equalsIgnoreCase(grids.getFunctions().get(position).getName())) {//课表管理
                        LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                ContextUtil.startActivity(new Intent(mContext, CourseActivity.class));
                            }
                        });
                    } else if ("学习云笔记".equalsIgnoreCase(grids.getFunctions().get(position).getName())) {//学习云笔记
                        ContextUtil.startActivity(new Intent(mContext, NoteFolderActivity.class));

                    } else if ("校园市场".equalsIgnoreCase(grids.getFunctions().get(position).getName())) {
                        //校园市场
                        LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                ContextUtil.startActivity(new Intent(mContext, MarketList2Activity.class));
                            }
                        });
                    }else if ("失物招领".equalsIgnoreCase(grids.getFunctions().get(position).getName())) {
                        //失物招领
                        LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                ContextUtil.startActivity(new Intent(mContext, LostListActivity.class));
                            }
                        });
                    }else if ("订单查看".equalsIgnoreCase(grids.getFunctions().get(position).getName())) {
                        Toast.makeText(mContext, "订单查看", Toast.LENGTH_SHORT).show();
                        ContextUtil.startActivity(new Intent(mContext, OrderPayActivity.class));
                    }
                }
            });
        }
    }

    /**
     * Holder kept as the tag of a carousel row's view.
     */
    static class ViewHolderBanner {
        Banner banner;
    }

    /**
     * Holder kept as the tag of a grid row's view: the section title plus the grid that gets a new
     * inner adapter on each bind.
     */
    static class ViewHolderGrid {
        TextView title;
        CustomGridView customGridView;
    }

    /**
     * Holder kept as the tag of each tile view built by CustomGridViewAdapter.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
    }

    static class ViewHolderAD {

    }

    static class ViewHolderGroup {

    }
}
