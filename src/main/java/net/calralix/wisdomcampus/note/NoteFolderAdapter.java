/*
 * Shows note groups in a RecyclerView, one row per group, with only the group's name bound into
 * tv_folder_name. OnDataChanged swaps in a new list and redraws every row.
 */
package net.calralix.wisdomcampus.note;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.R;

/**
 * 笔记文件夹列表
 */
public class NoteFolderAdapter extends RecyclerView.Adapter<NoteFolderAdapter.ViewHolder> {

    private Context context;
    private List<NoteGroup> folders;

    public NoteFolderAdapter(Context context, List<NoteGroup> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void OnDataChanged(List<NoteGroup> folders) {
        // Keeps the passed reference rather than copying it, so later edits to that list show up
        // on the next bind.
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_note_folder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name is displayed; the group's id, user and times are not used by the row.
        holder.name.setText(folders.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // The TextView is looked up once per holder and reused on every bind.
            name = (TextView) itemView.findViewById(R.id.tv_folder_name);
        }
    }
}
