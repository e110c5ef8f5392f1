/*
 * Lists the user's own skill-service SKUs in a ListView, and lets each row put its item on sale,
 * take it off sale, delete it or open it for editing. getView binds a row through a cached
 * ViewHolder, and loadButtons then shows only the actions that fit the item's sale status. The
 * sell, off-sale and delete actions each build a signed GET request from the session access token
 * and the encrypted SKU code. Each parses the JSON reply into ReturnMsg and, on success, changes
 * the item's status or the shared omsSkus list, then refreshes one row or the whole list.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import net.calralix.wisdomcampus.activity.MySkillServiceEditActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

public class MySkillServiceAdapter extends BaseAdapter {

    /**
     * Kept so that notifyDataSetChanged(int) can find the child view of a visible row.
     */
    private ListView listView;
    private Context context;
    /**
     * Held by reference, not copied, so a successful delete removes the item from the caller's own
     * list.
     */
    private List<OmsSku> omsSkus;
    /**
     * Hosts the delete confirmation dialog, while context handles inflation, toasts, Glide and
     * starting the edit screen.
     */
    private FragmentActivity activity;

    public MySkillServiceAdapter(Context context, ListView listView, List<OmsSku> omsSkus, FragmentActivity activity) {
        this.context = context;
        this.omsSkus = omsSkus;
        this.listView = listView;
        this.activity = activity;
    }

    /**
     * Replaces the backing list and redraws every row; later deletes act on this new list.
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
    public Object getItem(int i) {
        return omsSkus.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so an id does not stay with an item once a delete shifts the
        // list.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ViewHolder holder;
        // Inflating against the parent with attachToRoot false keeps the parent's layout params
        // while ListView attaches the row, and the holder goes into the tag so a recycled row
        // skips findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_my_skill_service, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final OmsSku omsSku = omsSkus.get(position);
        // The first entry of picList is shown, and a null or empty list loads the placeholder
        // itself, which also clears any image left in a recycled row.
        if (omsSku.getPicList() != null && omsSku.getPicList().size() > 0) {
            Glide.with(context)
                    .load(omsSku.getPicList().get(0))
                    .placeholder(R.mipmap.bga_pp_ic_holder_light)
                    .error(R.mipmap.bga_pp_ic_holder_light)
                    .into(holder.picture);
        } else {
            Glide.with(context)
                    .load(R.mipmap.bga_pp_ic_holder_light)
                    .placeholder(R.mipmap.bga_pp_ic_holder_light)
                    .error(R.mipmap.bga_pp_ic_holder_light)
                    .into(holder.picture);
        }

        holder.title.setText(omsSku.getName());

        // editTime has to be in "yyyy-MM-dd HH:mm:ss" form to parse before friendlyDate2 formats
        // it.
        holder.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(omsSku.getEditTime(), "yyyy-MM-dd HH:mm:ss")));
        // Listeners are rebuilt on every bind so that they capture this row's omsSku and position.
        loadButtons(omsSku, holder);
        // Final copy so that the async callbacks below can update this row's buttons when the
        // reply arrives.
        final ViewHolder viewHolder = holder;
        holder.sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("click:上架");
                // Listing is refused locally when the price is zero or less, and no request is
                // sent; for example 0.00 compares as 0 and only the toast appears.
                if(omsSku.getSaleUnitPrice().compareTo(BigDecimal.ZERO) <= 0){
                    Toast.makeText(context, "商品价格需大于0元", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The timestamp is milliseconds since the epoch as text and is signed with the raw
                // access token and a fixed salt; the token sent in the URL is the encrypted form
                // with each '%' changed to '-'.
                String timestamp = new Date().getTime() + "" ;
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "<SIGN_SALT>");
                String params = omsSku.getSku();

                Logger.i("未加密params：" + params);
                // The SKU code is encrypted the same way, and each '%' becomes '-' before it goes
                // into the query string.
                params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                final String sellUrl = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/soldSku?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp + "&params=" + params;
                // Only the part before '?' is logged, so the sign, token and params are kept out
                // of the log.
                Logger.i("上架服务url：" + sellUrl.substring(0, sellUrl.indexOf('?')));

                // parseNetworkResponse trims the body and maps it with Gson to ReturnMsg, and that
                // object reaches onResponse typed as Object, which is why it is cast there.
                OkHttpUtils.get().url(sellUrl).build().execute(new Callback() {
                    @Override
                    public ReturnMsg parseNetworkResponse(Response response, int i) throws Exception {
                        String str = response.body().string();
                        str = str.trim();
                        return new Gson().fromJson(str, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ReturnMsg returnMsg = (ReturnMsg) o;
                        if (returnMsg.success) {
                            Logger.i(returnMsg.success + ":" + returnMsg.data);
                            Toast.makeText(context, "上架成功！", Toast.LENGTH_SHORT).show();

                            // Status 0 means on sale, so loadButtons now shows only the off-sale
                            // button, and the row is re-bound in place if it is still visible.
                            omsSku.setSaleStatus(0);
                            loadButtons(omsSku, viewHolder);
                            notifyDataSetChanged(position);
                        } else {
                            Toast.makeText(context, "上架失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Follows the same flow as sell against the soldOutSku endpoint, without the price check;
        // success sets status 1.
        holder.soldOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("click:下架");
                String timestamp = new Date().getTime() + "" ;
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "<SIGN_SALT>");
                String params = omsSku.getSku();

                Logger.i("未加密params：" + params);
                params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                final String soldOutUrl = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/soldOutSku?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp + "&params=" + params;
                Logger.i("上架服务url：" + soldOutUrl.substring(0, soldOutUrl.indexOf('?')));

                OkHttpUtils.get().url(soldOutUrl).build().execute(new Callback() {
                    @Override
                    public ReturnMsg parseNetworkResponse(Response response, int i) throws Exception {
                        String str = response.body().string();
                        str = str.trim();
                        return new Gson().fromJson(str, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ReturnMsg returnMsg = (ReturnMsg) o;
                        if (returnMsg.success) {
                            Logger.i(returnMsg.success + ":" + returnMsg.data);
                            Toast.makeText(context, "下架成功！", Toast.LENGTH_SHORT).show();

                            // Status 1 shows the sell, delete and update buttons and hides
                            // soldOut.
                            omsSku.setSaleStatus(1);
                            loadButtons(omsSku, viewHolder);
                            notifyDataSetChanged(position);
                        } else {
                            Toast.makeText(context, "下架失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // The delete runs only after confirmation; with cancel and outside-touch both off, only
        // the two buttons close the dialog.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("click:删除");
                new CircleDialog.Builder(activity)
                        .setWidth(0.7f)
                        .setTitle("提示")
                        .setText("删除后不可恢复，确定删除吗？")
                        .setPositive("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Signing and encryption are the same as for sell and soldOut; the
                                // request goes to deleteSku.
                                String timestamp = new Date().getTime() + "" ;
                                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "<SIGN_SALT>");
                                String params = omsSku.getSku();
                                Logger.i("未加密params：" + params);
                                params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                                final String tiemoverUrl = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/deleteSku?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp + "&params=" + params;
                                Logger.i("上架服务url：" + tiemoverUrl.substring(0, tiemoverUrl.indexOf('?')));

                                OkHttpUtils.get().url(tiemoverUrl).build().execute(new Callback() {
                                    @Override
                                    public ReturnMsg parseNetworkResponse(Response response, int i) throws Exception {
                                        String str = response.body().string();
                                        str = str.trim();
                                        return new Gson().fromJson(str, ReturnMsg.class);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int i) {
                                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(Object o, int i) {
                                        ReturnMsg returnMsg = (ReturnMsg) o;
                                        if (returnMsg.success) {
                                            Logger.i(returnMsg.success + ":" + returnMsg.data);
                                            Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
                                            // Removes the item by object from the shared list,
                                            // then redraws everything, since every later row's
                                            // position shifts down by one.
                                            omsSkus.remove(omsSku);
                                            MySkillServiceAdapter.this.notifyDataSetChanged();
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
                                // Red text marks the destructive confirm button.
                                params.textColor = Color.RED;
                            }
                        })
                        .setNegative("取消", null)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show();

            }
        });

        holder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("click:修改");
                // The whole OmsSku goes to the edit activity as a Serializable extra under this
                // key, which the edit screen must read back.
                Intent intent = new Intent(context, MySkillServiceEditActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("MySkillServiceEditActivity.OMS_SKU_NAME", omsSku);
                intent.putExtras(data);
                context.startActivity(intent);
            }
        });

        return view;
    }

    private void loadButtons(OmsSku omsSku, ViewHolder holder) {
        // Status 0 shows only soldOut and status 1 shows sell, delete and update; any other value
        // is labelled deleted with all four buttons hidden.
        if (omsSku.getSaleStatus() == 0) {
            holder.oversell.setText("在售中");
            holder.sell.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            holder.update.setVisibility(View.GONE);
            holder.soldOut.setVisibility(View.VISIBLE);
        } else if (omsSku.getSaleStatus() == 1) {
            holder.oversell.setText("已下架");
            holder.sell.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
            holder.update.setVisibility(View.VISIBLE);
            holder.soldOut.setVisibility(View.GONE);
        } else {
            holder.oversell.setText("已删除");
            holder.sell.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            holder.update.setVisibility(View.GONE);
            holder.soldOut.setVisibility(View.GONE);
        }
    }

    // Re-binds only the row at the given position, if it is currently visible.
    public void notifyDataSetChanged(int position) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        // Rows outside the visible range are skipped and bind normally when scrolled in. With
        // first 5, last 12 and position 8, child index 3 is passed to getView as convertView, so
        // its holder is reused.
        if ((position >= first) && (position <= last)) {
            int visiblePosition = position - first;
            View view = listView.getChildAt(visiblePosition);
            getView(position, view, listView);
        }
    }

    /**
     * Holds one row's child views, looked up once per inflated row and kept in that row's tag.
     */
    private class ViewHolder {
        ImageView picture;
        TextView title;
        TextView oversell;
        TextView time;
        TextView sell;
        TextView soldOut;
        TextView delete;
        TextView update;

        public ViewHolder(View view) {
            picture = view.findViewById(R.id.picture);
            title = view.findViewById(R.id.title);
            oversell = view.findViewById(R.id.oversell);
            time = view.findViewById(R.id.time);
            sell = view.findViewById(R.id.sell);
            soldOut = view.findViewById(R.id.sold_out);
            delete = view.findViewById(R.id.delete);
            update = view.findViewById(R.id.update);
        }
    }
}
