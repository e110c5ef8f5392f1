package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;

public class ConversationAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 数据源
     */
    private List<Conversation> list;

    public ConversationAdapter(Context mContext, List<Conversation> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void onDataChanged(List<Conversation> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_conversation, null, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.unread = (TextView) convertView.findViewById(R.id.unread);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Conversation conversation = list.get(position);
        if (conversation.getAvatarFile() != null && conversation.getAvatarFile().exists()) {
            Glide.with(mContext)
                    .load(conversation.getAvatarFile())
                    .transform(new GlideRoundTransform(mContext, 8))
                    .into(holder.avatar);
        } else {
            holder.avatar.setImageResource(R.mipmap.loading);
        }
        int unReadMsgCnt = conversation.getUnReadMsgCnt();
        if (unReadMsgCnt > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(unReadMsgCnt + "");
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        holder.name.setText(conversation.getTitle());
        if (ContentType.text == conversation.getLatestType()) {
            holder.content.setText(conversation.getLatestText());
        } else if (conversation.getLatestType() == ContentType.image) {
            holder.content.setText("[图片]");
        } else if (conversation.getLatestType() == ContentType.voice) {
            holder.content.setText("[语音]");
        }
        holder.time.setText(DateUtils.friendlyDate2(DateUtils.longToDate(conversation.getLastMsgDate())));

        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
        TextView unread;
        TextView name;
        TextView content;
        TextView time;
    }
}
