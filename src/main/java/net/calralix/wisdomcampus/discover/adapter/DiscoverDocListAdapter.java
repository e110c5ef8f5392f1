/*
 * Lists file paths as rows in an adapter-backed list, each with an icon chosen by extension, the
 * file name and an optional delete button. getView reuses rows through a ViewHolder stored as the
 * row's tag. Taps on the delete button and on the row body go to an OnDocListClickListener along
 * with the row position. These taps are wired only if a listener is set before the row is drawn.
 */
package net.calralix.wisdomcampus.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;

public class DiscoverDocListAdapter extends BaseAdapter {

    private List<String> files;
    private Context context;

    /**
     * Whether the delete icon shows. It is read in getView, so the change applies to rows drawn
     * after it is set.
     */
    private boolean showClear = true;

    public DiscoverDocListAdapter(Context context, List<String> files) {
        this.context = context;
        this.files = files;
    }

    public void setShowClear(boolean showClear) {
        this.showClear = showClear;
    }

    public void setClickListener(OnDocListClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private OnDocListClickListener clickListener;

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row is inflated and its holder stored as the tag; a reused row takes its holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discover_public_doc, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        String filePath = files.get(position);
        File file = new File(filePath);
        // The extension match ignores case through the root locale, so 'Report.DOCX' gets the Word
        // icon. Unknown extensions clear the icon so a reused row does not keep the previous one.
        String lowerPath = filePath.toLowerCase(Locale.ROOT);
        if (lowerPath.endsWith(".doc")||lowerPath.endsWith(".docx")) {
            vh.ivDocLogo.setImageResource(R.mipmap.icon_word);
        }else if (lowerPath.endsWith(".xls")||lowerPath.endsWith(".xlsx")){
            vh.ivDocLogo.setImageResource(R.mipmap.icon_excel);
        }else if (lowerPath.endsWith(".ppt")||lowerPath.endsWith(".pptx")){
            vh.ivDocLogo.setImageResource(R.mipmap.icon_ppt);
        }else if (lowerPath.endsWith(".pdf")){
            vh.ivDocLogo.setImageResource(R.mipmap.icon_pdf);
        }else {
            vh.ivDocLogo.setImageDrawable(null);
        }
        // Only the last path segment is shown; for example, 'a/b/c.pdf' shows 'c.pdf'.
        vh.tvDocDesc.setText(file.getName());
        if (!showClear) {
            vh.ivDocClear.setVisibility(View.GONE);
        } else {
            vh.ivDocClear.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on every bind, so the position they capture matches the row now
        // shown.
        if (clickListener != null) {
            vh.ivDocClear.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    clickListener.deleteViewClick(view, position);
                }
            });
            vh.rlDocView.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    clickListener.itemViewClick(view, position);
                }
            });
        }
        return convertView;
    }

    /**
     * Keeps the new list by reference and redraws the rows.
     */
    public void onDataChanged(List<String> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        @BindView(R.id.iv_doc_logo)
        ImageView ivDocLogo;
        @BindView(R.id.iv_doc_clear)
        ImageView ivDocClear;
        @BindView(R.id.tv_doc_desc)
        TextView tvDocDesc;
        @BindView(R.id.rl_doc_view)
        RelativeLayout rlDocView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface OnDocListClickListener {
        void deleteViewClick(View view, int position);

        void itemViewClick(View view, int position);
    }
}
