/*
 * Lists groups with a rounded icon, name, description and an action button. The button, labelled
 * "响应", appears only for groups in status 154 whose apply-user list does not already contain the
 * current host user's service id. Tapping it sends a signed GET request with the user's service id
 * and the group id, and reports the result with a toast. The host user is read once in the
 * constructor for that visibility check, while the click handler reads it again at the time of the
 * tap.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

public class GroupAllAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 数据源
     */
    private List<Group> groups;

    /**
     * 用户信息
     */
    User host;

    public GroupAllAdapter(Context mContext, List<Group> groups) {
        this.mContext = mContext;
        this.groups = groups;
        // Snapshot of the logged-in user, used by getView to hide the button for groups this user
        // already applied to.
        host = UserManager.getInstance().getHost();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;

        // Inflate once and cache the child views in the tag; recycled rows reuse them.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_all_layout, null, false);
            holder.icon = (ImageView) view.findViewById(R.id.image_view_item_group_all_layout);
            holder.name = (TextView) view.findViewById(R.id.text_view_item_name_group_all_layout);
            holder.desc = (TextView) view.findViewById(R.id.text_view_item_desc_group_all_layout);
            holder.function = (Button) view.findViewById(R.id.btn_function);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Group group = groups.get(i);
        Logger.i(group.getIcon());
        // Icon corners are rounded by GlideRoundTransform with argument 8; the loading image
        // covers both the wait and a failed load.
        Glide.with(mContext)
                .load(group.getIcon())
                .transform(new GlideRoundTransform(mContext, 8))
                .placeholder(R.mipmap.loading)
                .crossFade()
                .error(R.mipmap.loading)
                .crossFade()
                .into(holder.icon);
        holder.name.setText(group.getName());
        holder.desc.setText(group.getDesc());
        // 154 为待响应状态
        if (group.getStatus() == 154) {
            // Set to visible explicitly because a recycled row may have been hidden by an earlier
            // binding.
            holder.function.setVisibility(View.VISIBLE);
            holder.function.setText("响应");
            // The listener is replaced on every binding, so it always refers to this row's group.
            holder.function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the host again at click time, not the snapshot held in the field.
                    User user = UserManager.getInstance().getHost();
                    long t = new Date().getTime();
                    final String timestamp = t + "";
                    // Same signing scheme as other requests: '%' becomes '-' in the encrypted
                    // token, and the sign is the MD5 of timestamp, raw token and a constant
                    // string.
                    String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                    String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                    // For example service id "u1" and group 7 give {"userId":"u1","domainId":7},
                    // with the id left unquoted.
                    String params = "{\"userId\":\"" + user.getServiceId() + "\",\"domainId\":" + group.getId() + "}";
                    Logger.i("未加密params：" + params);
                    params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                    Logger.i("响应圈子url：" + "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/Circle/responseCircleApply");
                    OkHttpUtils.get().url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/Circle/responseCircleApply")
                            .addParams("sign", sign)
                            .addParams("accessToken", accessToken)
                            .addParams("timestamp", timestamp)
                            .addParams("params", params)
                            .build().execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int i) throws Exception {
                            String resp = response.body().string().trim();
                            // The parsed object is what onResponse receives.
                            Result result = new Gson().fromJson(resp, Result.class);
                            return result;
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // A failed request shows a toast and prints the stack trace; the row
                            // is not changed.
                            Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Object response, int i) {
                            Result result = (Result) response;
                            // Either way the outcome is reported by a toast only; the button stays
                            // as it is.
                            if (result.success) {
                                Toast.makeText(mContext, "已经响应！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            // Checked after the button has been made visible, so a user who already applied sees
            // no button even on a recycled row.
            if (StringUtils.containsId(group.getApplyUser(), host.getServiceId())) {
                holder.function.setVisibility(View.GONE);
            }
        } else {
            // Groups in any other status show no button.
            holder.function.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {

        ImageView icon;

        TextView name;

        TextView desc;

        Button function;
    }

    class Result {
        boolean success;
        String data;
    }
}
