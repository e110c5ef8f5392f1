/*
 * Shows a community's pending join applicants, one row each with avatar, name, school, a sex icon
 * and agree/reject buttons. Tapping a button sends a signed GET request carrying a timestamp, the
 * encrypted access token, an MD5 sign and encrypted JSON params naming the applicant and the
 * community. On a successful reply the row hides its buttons, shows the outcome text and posts a
 * CommunityMembersEvent on the default EventBus, with true for agree and false for reject. The
 * shared isAgree flag, set through onAgree, switches every row to the agreed state at once.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.Community;
import net.calralix.wisdomcampus.model.event.CommunityMembersEvent;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CommunityPendingAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 数据源
     */
    private List<User> users;

    /**
     * 社团信息
     */
    private Community community;

    /**
     * 是否同意
     */
    private boolean isAgree = false;

    /**
     * Keeps the list reference as given, so getCount and getView read whatever the list holds when
     * they run.
     */
    public CommunityPendingAdapter(Context context, List<User> users, Community community) {
        this.mContext = context;
        this.users = users;
        this.community = community;
    }

    @Override
    public int getCount() {
        // One row per applicant; an empty list shows no rows.
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated once and its child views are cached in a ViewHolder stored as the
        // tag, so a recycled row skips the findViewById lookups.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_community_pending, null, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.sex = (ImageView) convertView.findViewById(R.id.sex);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.school = (TextView) convertView.findViewById(R.id.school);
            holder.agree = (Button) convertView.findViewById(R.id.agree);
            holder.reject = (Button) convertView.findViewById(R.id.reject);
            holder.viewBtn = (LinearLayout) convertView.findViewById(R.id.view_button);
            holder.viewResult = (TextView) convertView.findViewById(R.id.process_result);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listeners and network callbacks below act on this position's
        // applicant.
        final User user = users.get(position);
        // The loading image serves both while the portrait downloads and when it fails.
        Glide.with(mContext)
                .load(user.getPortrait())
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.loading)
                .crossFade()
                .into(holder.avatar);
        holder.name.setText(user.getAlias());
        holder.school.setText(user.getSchoolName());
        // 112 表示男性
        if (user.getSex().intValue() == 112) {
            holder.sex.setImageResource(R.mipmap.male);
        } else {
            holder.sex.setImageResource(R.mipmap.female);
        }
        // Once onAgree has set the flag, each row shows the agreed text and gets no click
        // listeners.
        if (isAgree) {
            holder.viewBtn.setVisibility(View.GONE);
            holder.viewResult.setText("已同意");
            holder.viewResult.setVisibility(View.VISIBLE);
        } else {
            // The listeners and callbacks capture this final copy so they update the row they were
            // created for.
            final ViewHolder viewHolder = holder;
            holder.agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Millisecond time as a decimal string, used both inside the sign and as the
                    // timestamp parameter.
                    long t = new Date().getTime();
                    final String timestamp = t + "";
                    // Each '%' in the encrypted token is replaced by '-' before it goes into the
                    // query.
                    String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                    // The sign is the MD5 of the timestamp, then the raw unencrypted token, then a
                    // constant string, joined in that order.
                    String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                    // JSON built by concatenation with domainId left unquoted, e.g. service id
                    // "u1", community 5 "Chess", school "s9" gives
                    // {"userId":"u1","domainId":5,"domainName":"Chess","schoolId":"s9"}.
                    String params = "{\"userId\":\"" + user.getServiceId() + "\",\"domainId\":" + community.getId() + ",\"domainName\":\"" + community.getName() + "\",\"schoolId\":\"" + community.getSchool().getId() + "\"}";
                    params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                    Logger.i("同意入团申请url：" + "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyUser/joinCheck/success" + " ==>" + "sign：" + sign + "==>timestamp" + timestamp + "==>params" + params);
                    OkHttpUtils.get().url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyUser/joinCheck/success")
                            .addParams("sign", sign)
                            .addParams("accessToken", accessToken)
                            .addParams("timestamp", timestamp)
                            .addParams("params", params)
                            .build().execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int i) throws Exception {
                            // The body is read and parsed by Gson here, and the object returned is
                            // what onResponse receives.
                            String resp = response.body().string().trim();
                            ReturnMsg returnMsg = new Gson().fromJson(resp, ReturnMsg.class);
                            Logger.i(resp);
                            return returnMsg;
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // A failed request only shows a toast, so the buttons stay and the
                            // user can tap again.
                            Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Object response, int i) {
                            ReturnMsg returnMsg = (ReturnMsg) response;
                            // Gson gives null for an empty body, so the null check sends that case
                            // to the error toast as well.
                            if (returnMsg != null && returnMsg.success) {
                                viewHolder.viewBtn.setVisibility(View.GONE);
                                viewHolder.viewResult.setText("已同意");
                                viewHolder.viewResult.setVisibility(View.VISIBLE);
                                // The event carries true and the applicant, so subscribers learn
                                // who was accepted.
                                EventBus.getDefault().post(new CommunityMembersEvent(true, user));
                            } else {
                                Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            // Mirrors the agree handler, differing only in endpoint, result text and the false
            // flag in the event.
            holder.reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long t = new Date().getTime();
                    final String timestamp = t + "";
                    String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                    String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                    String params = "{\"userId\":\"" + user.getServiceId() + "\",\"domainId\":" + community.getId() + ",\"domainName\":\"" + community.getName() + "\",\"schoolId\":\"" + community.getSchool().getId() + "\"}";
                    params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                    Logger.i("拒绝入团申请url：" + "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyUser/joinCheck/reject" + " ==>" + "sign：" + sign + "==>timestamp" + timestamp + "==>params" + params);
                    OkHttpUtils.get().url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyUser/joinCheck/reject")
                            .addParams("sign", sign)
                            .addParams("accessToken", accessToken)
                            .addParams("timestamp", timestamp)
                            .addParams("params", params)
                            .build().execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int i) throws Exception {
                            String resp = response.body().string().trim();
                            ReturnMsg returnMsg = new Gson().fromJson(resp, ReturnMsg.class);
                            Logger.i(resp);
                            return returnMsg;
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Object response, int i) {
                            ReturnMsg returnMsg = (ReturnMsg) response;
                            if (returnMsg != null && returnMsg.success) {
                                viewHolder.viewBtn.setVisibility(View.GONE);
                                viewHolder.viewResult.setText("已拒绝");
                                viewHolder.viewResult.setVisibility(View.VISIBLE);
                                EventBus.getDefault().post(new CommunityMembersEvent(false, user));
                            } else {
                                Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
        return convertView;
    }

    /**
     * Sets the shared flag and calls notifyDataSetChanged, so getView redraws every row in the
     * agreed state; nothing shown here resets the flag.
     */
    public void onAgree() {
        isAgree = true;
        notifyDataSetChanged();
    }

    /**
     * Child views of one row, cached in the row's tag.
     */
    class ViewHolder {
        ImageView avatar;
        ImageView sex;
        TextView name;
        TextView school;
        Button agree;
        Button reject;
        LinearLayout viewBtn;
        TextView viewResult;
    }

    /**
     * Gson fills these fields from the reply; only success is read.
     */
    class ReturnMsg {
        boolean success;
        String data;
    }
}
