/*
 * Binds notes to rows showing title, a text preview and a friendly last-edit time, and adds a
 * scale-in animation on each bind. The adapter keeps its own reference to the note list. It uses
 * that reference for counts and binding, and onDataChanged can swap it. In the preview, inline
 * image tags are replaced with a placeholder. ViewHolder hides any text view whose text is null or
 * empty, so rows collapse missing fields.
 */
package net.calralix.wisdomcampus.note;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.StringUtils;

public class NoteListAdapter extends BaseRecyclerViewAdapter {

    private Context mContext;
    /**
     * This list, not the base class's copy, drives getItemCount and onBindViewHolder, so it must
     * stay in sync with what is displayed.
     */
    private List<Note> originalList;

    public NoteListAdapter(List<Note> originalList, Context context) {
        super(originalList, context);
        this.originalList = originalList;
        this.mContext = context;
    }

    /**
     * Replaces the reference rather than copying the list. NoteListActivity passes its own notes
     * list, so both keep pointing at the same list.
     */
    public void onDataChanged(List<Note> list) {
        this.originalList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_item_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);
        ViewHolder viewHolder = (ViewHolder) holder;
        Note note = originalList.get(position);
        // A null entry leaves the recycled row's old text in place and plays no animation.
        if (note==null){
            return;
        }
        viewHolder.setLabelText(note.getTitle());
        viewHolder.setContentText(rebuildContent(note.getContent()));
        // The stored last-operation time is a long, converted to a Date and then to a friendly
        // display string.
        viewHolder.setTimeText(DateUtils.friendlyDate2(DateUtils.longToDate(note.getLastOprTime())));

        //执行动画
        animate(viewHolder,position);
    }

    @Override
    protected Animator[] getAnimators(View view) {

        // Both branches return the same pair: the row starts at 105% size on X and Y and settles
        // to 100%.
        if (view.getMeasuredHeight() <= 0) {
            return new ObjectAnimator[]{
                    ObjectAnimator.ofFloat(view, "scaleX", 1.05f, 1.0f),
                    ObjectAnimator.ofFloat(view, "scaleY", 1.05f, 1.0f)
            };
        }


        return new Animator[]{
                ObjectAnimator.ofFloat(view, "scaleX", 1.05f, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.05f, 1.0f)
        };
    }

    @Override
    public int getItemCount() {
        return originalList.size();
    }

    @Override
    public void setList(List values) {
        // The base class is updated first, then this adapter's list is refilled in place, so
        // callers holding the same list see the new contents.
        super.setList(values);
        originalList.clear();
        originalList.addAll(values);
    }

    // replaces inline image tags with a placeholder label
    private String rebuildContent(String content){
        // Matches the exact form <img src="..."/>, with a path made only of letters, digits, '-',
        // '\', '.' and '/'. For example, <img src="pics/a-1.png"/> becomes [图片]. A tag with extra
        // attributes or spaces before "/>" is left unchanged.
        String s="<img src=\"[a-zA-Z0-9\\-\\\\./]*\"\\/[>]{1}";
        return content.replaceAll(s,"[图片]");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mNoteLabel;
        private TextView mNoteContent;
        private TextView mNoteTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mNoteLabel = (TextView) itemView.findViewById(R.id.note_label_text);
            mNoteContent = (TextView) itemView.findViewById(R.id.note_content_text);
            mNoteTime = (TextView) itemView.findViewById(R.id.note_last_edit_text);
        }

        public void setLabelText(CharSequence sequence) {
            setTextView(mNoteLabel, sequence);
        }

        public void setLabelText(@StringRes int labelId) {
            setTextView(mNoteLabel, labelId);
        }

        public void setContentText(CharSequence sequence) {
            setTextView(mNoteContent, sequence);
        }

        public void setContentText(@StringRes int contentId) {
            setTextView(mNoteContent, contentId);
        }

        public void setTimeText(CharSequence sequence) {
            setTextView(mNoteTime, sequence);
        }

        public void setTimeText(@StringRes int timeId) {
            setTextView(mNoteTime, timeId);
        }

        private void setTextView(TextView textView, CharSequence sequence) {
            if (null == textView) {
                return;
            }
            // Null or empty text makes the view GONE so it takes no row space. A later non-empty
            // bind makes it VISIBLE again, which matters because views are recycled.
            if (null == sequence || StringUtils.isNullOrEmpty(sequence.toString())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
            textView.setText(sequence);
        }

        // ensure the StringRes is definitely not 0
        private void setTextView(TextView textView, @StringRes int stringResId) {
            // Any non-positive id is ignored, and visibility is left as it was.
            if (null == textView || stringResId <= 0) {
                return;
            }
            textView.setText(stringResId);
        }
    }

}
