/*
 * Shows OmsSku help items with their picture, name, edit time and action buttons chosen by sale
 * status. getView binds a row, lets loadButtons pick which buttons are visible, and attaches list,
 * delist and delete handlers. Each handler sends a signed GET query built from a millisecond
 * timestamp, the session access token and the encrypted SKU string. On success, listing and
 * delisting change the item's sale status and re-bind just that row through the stored ListView,
 * while deletion removes the item and re-binds the whole list. The FragmentActivity hosts the
 * delete confirmation dialog.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的帮忙商品列表适配器
 */
public class MySkillHelpAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference. Deletion removes items from this same list, so a list passed to the
     * constructor or to onDataChanged is changed as well.
     */
    private List<OmsSku> omsSkus;
    /**
     * Used only to find the on-screen child for a single-row refresh, so it must be the list this
     * adapter is attached to.
     */
    private ListView listView;
    /**
     * Owner of the delete confirmation dialog.
     */
    private FragmentActivity fragmentActivity;

    public MySkillHelpAdapter(Context context, ListView listView, List<OmsSku> omsSkus, FragmentActivity fragmentActivity) {
        this.context = context;
        this.omsSkus = omsSkus;
        this.listView = listView;
        this.fragmentActivity = fragmentActivity;
    }

    /**
     * Replaces the list reference and re-binds all visible rows.
     */
    public void onDataChanged(List<OmsSku> omsSkus) {
        this.omsSkus = omsSkus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return omsSkus.size();
    }

    @Override
    public Object getItem(int position) {
        return omsSkus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an item is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_skill_help, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The item and position are captured as final, so the click handlers below act on the item
        // bound at this moment. Listeners are set again on every bind, so a recycled row never
        // keeps the handlers of its previous item.
        final OmsSku omsSku = omsSkus.get(position);

        // 加载图片
        viewHolder.picture.setVisibility(View.VISIBLE);
        // Only the first picture is loaded. With no pictures the placeholder drawable is loaded
        // directly, so a recycled row does not keep the previous item's image.
        if (omsSku.getPicList() != null && omsSku.getPicList().size() > 0) {
            Glide.with(context).load(omsSku.getPicList().get(0))
                    .placeholder(R.mipmap.bga_pp_ic_holder_light)
                    .error(R.mipmap.bga_pp_ic_holder_light)
                    .into(viewHolder.picture);
        } else {
            Glide.with(context).load(R.mipmap.bga_pp_ic_holder_light)
                    .placeholder(R.mipmap.bga_pp_ic_holder_light)
                    .error(R.mipmap.bga_pp_ic_holder_light)
                    .into(viewHolder.picture);
        }
        viewHolder.title.setText(omsSku.getName());
        // The stored edit time is expected in the pattern "yyyy-MM-dd HH:mm:ss"; the parsed date
        // is then formatted for display by DateUtils.friendlyDate2.
        viewHolder.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(omsSku.getEditTime(),
                "yyyy-MM-dd HH:mm:ss")));
        // Button visibility is set on every bind because a recycled row may come from an item in
        // another state.
        loadButtons(omsSku, viewHolder);

        // 上架
        viewHolder.sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listing is refused locally unless the unit price is strictly positive: a price
                // of 0.00 or -1 shows a toast and sends nothing.
                Logger.i("click:上架");
                // 上架商品
                if (omsSku.getSaleUnitPrice().compareTo(BigDecimal.ZERO) <= 0) {
                    Toast.makeText(context, "商品价格需大于0元", Toast.LENGTH_SHORT).show();
                    return;
                }
                // All three actions sign the same way. The sign is the MD5 of the millisecond
                // timestamp, the raw access token and a fixed suffix. The token and the SKU params
                // travel encrypted with every '%' turned into '-', because this query string is
                // concatenated by hand and a '%' in it would start a percent-escape.
                String timestamp = (new Date()).getTime() + "";
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance()
                        .getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken()
                        + "YOUR_SIGN_SALT");
                String params = omsSku.getSku();
                Logger.i("未加密params：" + params);

                String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/soldSku" +
                        "?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp +
                        "&params=" + PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                // Only the path before '?' is logged, which keeps sign, token and params out of
                // the log.
                Logger.i("上架服务url：" + url.substring(0, url.indexOf("?")));
                OkHttpUtils.get().url(url).build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is trimmed before Gson parses it into a ReturnMsg, and that
                        // object is what onResponse receives.
                        String returnStr = response.body().string().trim();
                        return new Gson().fromJson(returnStr, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows a toast. The item and its row stay
                        // unchanged, so the user can tap again.
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The response is the ReturnMsg built in parseNetworkResponse. A false
                        // success flag only shows the failure toast.
                        ReturnMsg retMsg = (ReturnMsg) response;
                        if (retMsg.success) {
                            Logger.i(retMsg.success + ":" + retMsg.data);
                            Toast.makeText(context, "上架成功！", Toast.LENGTH_SHORT).show();
                            // Status 0 makes loadButtons show the in-help state with only the
                            // delist button. The single-row refresh redraws the row if it is still
                            // on screen.
                            omsSku.setSaleStatus(0);
                            MySkillHelpAdapter.this.notifyDataSetChanged(position);
                        } else {
                            Toast.makeText(context, "上架失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // 下架
        viewHolder.soldOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing and sending work as for listing, but there is no price check, so an item
                // can be delisted whatever its price.
                Logger.i("click:下架");
                // 下架商品
                String timestamp = (new Date()).getTime() + "";
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance()
                        .getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken()
                        + "YOUR_SIGN_SALT");
                String params = omsSku.getSku();
                Logger.i("未加密params：" + params);

                String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/soldOutSku" +
                        "?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp +
                        "&params=" + PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                Logger.i("上架服务url：" + url.substring(0, url.indexOf("?")));
                OkHttpUtils.get().url(url).build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String returnStr = response.body().string().trim();
                        return new Gson().fromJson(returnStr, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg retMsg = (ReturnMsg) response;
                        if (retMsg.success) {
                            Logger.i(retMsg.success + ":" + retMsg.data);
                            Toast.makeText(context, "下架成功！", Toast.LENGTH_SHORT).show();
                            // Status 1 switches the row to the delisted state, which offers list
                            // and delete again.
                            omsSku.setSaleStatus(1);
                            MySkillHelpAdapter.this.notifyDataSetChanged(position);
                        } else {
                            Toast.makeText(context, "下架失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // 删除功能
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the positive button is pressed. The dialog cannot be
                // dismissed by back or by touching outside it, so only Delete or Cancel closes it.
                Logger.i("click:删除");
                // 删除帮忙消息
                new CircleDialog.Builder(fragmentActivity)
                        .setWidth(0.7f)  // 宽度设置为屏幕的0.7
                        .setTitle("提示")
                        .setText("删除后不可恢复，确定删除吗？")
                        .setPositive("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String timestamp = (new Date()).getTime() + "";
                                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance()
                                        .getAccessToken()).replaceAll("%", "-");
                                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken()
                                        + "YOUR_SIGN_SALT");
                                String params = omsSku.getSku();
                                Logger.i("未加密params：" + params);

                                String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/deleteSku" +
                                        "?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp +
                                        "&params=" + PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                                Logger.i("上架服务url：" + url.substring(0, url.indexOf("?")));
                                OkHttpUtils.get().url(url).build().execute(new Callback() {
                                    @Override
                                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                                        String returnStr = response.body().string().trim();
                                        return new Gson().fromJson(returnStr, ReturnMsg.class);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(Object response, int id) {
                                        ReturnMsg retMsg = (ReturnMsg) response;
                                        if (retMsg.success) {
                                            Logger.i(retMsg.success + ":" + retMsg.data);
                                            Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
                                            // Removal is by object, not by the captured position.
                                            // The full refresh is needed because every later row
                                            // shifts up one place.
                                            omsSkus.remove(omsSku);
                                            notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = Color.RED;               // 文本颜色
                            }
                        })
                        .setNegative("取消", null)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show();
            }
        });
        // 修改功能
        viewHolder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("click:修改");
            }
        });
        return convertView;
    }

    /**
     * 加载显示按钮
     */
    private void loadButtons(OmsSku omsSku, ViewHolder viewHolder) {
        // Status 0 (in help) shows only delist, status 1 (delisted) shows list and delete, and any
        // other value is labelled deleted with every button hidden. The update button is hidden in
        // all three cases.
        if (omsSku.getSaleStatus() == 0) {
            // 求助中
            viewHolder.oversell.setText("求助中");
            viewHolder.sell.setVisibility(View.GONE);
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.update.setVisibility(View.GONE);
            viewHolder.soldOut.setVisibility(View.VISIBLE);
        } else if (omsSku.getSaleStatus() == 1) {
            // 已下架
            viewHolder.oversell.setText("已下架");
            viewHolder.sell.setVisibility(View.VISIBLE);
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.update.setVisibility(View.GONE);
            viewHolder.soldOut.setVisibility(View.GONE);
        } else {
            // 已删除
            viewHolder.oversell.setText("已删除");
            viewHolder.sell.setVisibility(View.GONE);
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.update.setVisibility(View.GONE);
            viewHolder.soldOut.setVisibility(View.GONE);
        }
    }

    /**
     * Re-binds one row in place; a position outside the visible window returns at once, since it
     * will be bound when scrolled in. With first visible 4, last 9 and position 6, child index 2
     * is passed as the recycled view, so getView rewrites its picture, texts, buttons and
     * listeners.
     */
    public void notifyDataSetChanged(int position) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (position < start || position > end) {
            return;
        }
        View view = listView.getChildAt(position - start);
        getView(position, view, listView);
    }

    /**
     * Caches the row's image, three text fields and four action buttons, looked up once per
     * inflated view.
     */
    private class ViewHolder {
        ImageView picture;
        TextView title;
        TextView oversell;
        TextView time;

        TextView delete;
        TextView update;
        TextView sell;
        TextView soldOut;

        public ViewHolder(View itemView) {
            picture = (ImageView) itemView.findViewById(R.id.picture);
            title = (TextView) itemView.findViewById(R.id.title);
            oversell = (TextView) itemView.findViewById(R.id.oversell);
            time = (TextView) itemView.findViewById(R.id.time);

            sell = (TextView) itemView.findViewById(R.id.sell);
            soldOut = (TextView) itemView.findViewById(R.id.sold_out);
            delete = (TextView) itemView.findViewById(R.id.delete);
            update = (TextView) itemView.findViewById(R.id.update);
        }
    }
}
