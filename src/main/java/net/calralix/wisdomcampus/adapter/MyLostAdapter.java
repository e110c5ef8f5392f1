/*
 * Lists lost-and-found posts and lets the switch on each row mark a post as resolved or open.
 * getView binds a recycled row from its LostFind: poster details, a type badge whose text and
 * background depend on the type and findStatus, a nine-photo grid, and a status label and switch
 * set from findStatus. When the user toggles the switch, the LostFind is changed in place, the
 * badge and label are repainted, and updateLostStatus sends a signed, encrypted GET request. On a
 * network error, an empty reply or an unsuccessful reply, findStatus is flipped back and
 * notifyDataSetChanged makes getView redraw the row from the model.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.suke.widget.SwitchButton;
import com.thefinestartist.utils.content.ContextUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.LostFind;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Rows are bound straight from lostFindList, which holds the caller's list by reference, so a
 * switch toggle writes findStatus into the caller's LostFind objects.
 */
public class MyLostAdapter extends BaseAdapter {

    private Context mContext;
    private List<LostFind> lostFindList;
    /**
     * Handed to the photo grid of each row that has pictures.
     */
    private BGANinePhotoLayout.Delegate mDelegate;

    public MyLostAdapter(Context context, List<LostFind> lostFinds, BGANinePhotoLayout.Delegate delegate) {
        this.mContext = context;
        this.lostFindList = lostFinds;
        this.mDelegate = delegate;
    }

    /**
     * Swaps the list reference and asks the list view to rebind; the list must not be null,
     * because getCount calls size() on it.
     */
    public void onDataChanged(List<LostFind> lostFinds) {
        this.lostFindList = lostFinds;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lostFindList.size();
    }

    @Override
    public Object getItem(int position) {
        return lostFindList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is not tied to a post once the list changes.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // A null view means there is no recycled row, so item_my_lost_list is inflated and its
        // children are cached in a ViewHolder stored as the tag; otherwise the cached holder is
        // reused, so every field below must be reset for this position.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_my_lost_list, null, false);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.username = (TextView) view.findViewById(R.id.username);
            viewHolder.sex = (ImageView) view.findViewById(R.id.sex);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.type = (TextView) view.findViewById(R.id.type);
            viewHolder.school = (TextView) view.findViewById(R.id.school);
            viewHolder.status = (TextView) view.findViewById(R.id.status_text);
            viewHolder.content = (TextView) view.findViewById(R.id.content);
            viewHolder.photoLayout = (BGANinePhotoLayout) view.findViewById(R.id.photo_layout);
            viewHolder.switchButton = (SwitchButton) view.findViewById(R.id.switch_lost);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final LostFind lostFind = lostFindList.get(i);
        // getUser must not return null, since its portrait, alias, sex and school fill the row
        // header.
        User user = lostFind.getUser();

        Glide.with(mContext).load(user.getPortrait()).transform(new GlideRoundTransform(mContext, 8)).crossFade().into(viewHolder.avatar);
        viewHolder.username.setText(user.getAlias());

        // 112 marks a male user
        if (user.getSex() == 112) {
            viewHolder.sex.setImageResource(R.mipmap.male);
        } else {
            viewHolder.sex.setImageResource(R.mipmap.female);
        }
        // editTime must match yyyy-MM-dd HH:mm:ss to be parsed, and is then shown through
        // DateUtils.friendlyDate2.
        viewHolder.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(lostFind.getEditTime(), "yyyy-MM-dd HH:mm:ss")));
        viewHolder.school.setText(user.getSchoolName());

        viewHolder.type.setTextColor(ContextUtil.getResources().getColor(R.color.white));
        // A 招领 post shows #招领# on lost_type_1 while findStatus is 0 and #已认领# otherwise; any other
        // type shows #type# on lost_type_2 or #已找回#; both resolved cases use lost_type_3. Any
        // findStatus other than 0 counts as resolved.
        if ("招领".equals(lostFind.getType())) {
            if (lostFind.getFindStatus() == 0) {
                viewHolder.type.setText("#" + lostFind.getType() + "#");
                viewHolder.type.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_1));
            } else {
                viewHolder.type.setText("#已认领#");
                viewHolder.type.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_3));
            }
        } else {
            if (lostFind.getFindStatus() == 0) {
                viewHolder.type.setText("#" + lostFind.getType() + "#");
                viewHolder.type.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_2));
            } else {
                viewHolder.type.setText("#已找回#");
                viewHolder.type.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_3));
            }
        }
        viewHolder.content.setText(StringUtils.replaceLine(lostFind.getContent()));
        // The grid is hidden when pics is null or empty; the delegate and data are set on every
        // bind because the row may have shown another post.
        if (lostFind.getPics() != null && lostFind.getPics().size() > 0) {
            viewHolder.photoLayout.setVisibility(View.VISIBLE);
            viewHolder.photoLayout.setDelegate(mDelegate);
            viewHolder.photoLayout.setData(lostFind.getPics());
        } else {
            viewHolder.photoLayout.setVisibility(View.GONE);
        }
        // Detach the listener of a recycled row so restoring the state does not update another item
        viewHolder.switchButton.setOnCheckedChangeListener(null);
        // Effects are turned off while the switch is set from the model and turned back on once it
        // matches.
        viewHolder.switchButton.setEnableEffect(false);
        // The label and switch mirror findStatus: 0 is open and unchecked, any other value is
        // resolved and checked; setChecked is called only when the switch differs from the model.
        if (lostFind.getFindStatus() == 0) {
            if ("招领".equals(lostFind.getType())) {
                viewHolder.status.setText("未认领");
            } else {
                viewHolder.status.setText("未找回");
            }
            if (viewHolder.switchButton.isChecked()) {
                viewHolder.switchButton.setChecked(false);
            }
        } else {
            if ("招领".equals(lostFind.getType())) {
                viewHolder.status.setText("已认领");
            } else {
                viewHolder.status.setText("已找回");
            }
            if (!viewHolder.switchButton.isChecked()) {
                viewHolder.switchButton.setChecked(true);
            }
        }
        viewHolder.switchButton.setEnableEffect(true);

        // The listener is attached after the state is restored, so only user toggles reach it; it
        // captures this row's lostFind and holder and repaints the badge and label directly
        // instead of waiting for a rebind.
        viewHolder.switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Logger.i("lostFind:" + isChecked + "------------------" + lostFind.getTitle() + "--------" + lostFind.getFindStatus());
                if (isChecked) {
                    // Example: checking the switch on an open 招领 post sets findStatus to 1 and
                    // shows #已认领# on lost_type_3.
                    lostFind.setFindStatus(1);
                    viewHolder.type.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_3));
                    if ("招领".equals(lostFind.getType())) {
                        viewHolder.type.setText("#已认领#");
                        viewHolder.status.setText("已认领");
                    } else {
                        viewHolder.type.setText("#已找回#");
                        viewHolder.status.setText("已找回");
                    }
                } else {
                    lostFind.setFindStatus(0);
                    viewHolder.type.setText("#" + lostFind.getType() + "#");
                    if ("招领".equals(lostFind.getType())) {
                        viewHolder.status.setText("未认领");
                        viewHolder.type.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_1));
                    } else {
                        viewHolder.status.setText("未找回");
                        viewHolder.type.setBackground(mContext.getResources().getDrawable(R.drawable.lost_type_2));
                    }
                }
                // The model and the row already show the new state; updateLostStatus restores the
                // old one if the server does not confirm it.
                updateLostStatus(lostFind, isChecked);
            }
        });

        return view;
    }

    /**
     * Sends the new findStatus for one post. The access token and the JSON params are each passed
     * through PasswordEncryptor with every % replaced by -, and sign is an MD5 over the timestamp,
     * the raw token and a fixed suffix, so the timestamp sent must be the same string that was
     * signed.
     */
    private void updateLostStatus(final LostFind lostFind, final boolean status) {
        Logger.i("updateLostStatus:" + status);
        // Milliseconds since the epoch as a decimal string; this one value is both sent and hashed
        // into sign.
        String timestamp = new Date().getTime() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
        Logger.i("修改失物招领状态url：" + "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/lostfind/update/findStatus");
        // Built by hand: id 42 with status true gives {"id":42,"findStatus":1}.
        String params = "{\"id\":" + lostFind.getId() + ",\"findStatus\":" + (status ? 1 : 0) + "}";
        Logger.i("修改失物招领状态params：" + params);

        String encryptParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        OkHttpUtils.get()
                .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/lostfind/update/findStatus")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", encryptParams)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // A blank body returns null, which onResponse treats as a failure; a
                        // non-blank body is parsed by Gson into a ReturnMsg.
                        String rspText = response.body().string().trim();
                        if (!StringUtils.isNullOrEmpty(rspText)) {
                            Gson gson = new Gson();
                            ReturnMsg returnMsg = gson.fromJson(rspText, ReturnMsg.class);
                            return returnMsg;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Puts back the findStatus from before the toggle; notifyDataSetChanged
                        // then makes getView redraw the badge, label and switch from it.
                        lostFind.setFindStatus(status ? 0 : 1);
                        notifyDataSetChanged();
                        Toast.makeText(mContext, "网络错误，请稍后重试!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg rspText = (ReturnMsg) response;
                        // Only a non-null ReturnMsg whose success is true keeps the change;
                        // anything else rolls back the same way as onError.
                        if (rspText != null && rspText.success) {
                            Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                        } else {
                            lostFind.setFindStatus(status ? 0 : 1);
                            notifyDataSetChanged();
                            Toast.makeText(mContext, "服务器开小差了，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Caches one row's child views, so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        ImageView avatar;
        ImageView sex;
        TextView username;
        TextView time;
        TextView content;
        TextView type;
        TextView school;
        TextView status;
        BGANinePhotoLayout photoLayout;
        SwitchButton switchButton;
    }

}
