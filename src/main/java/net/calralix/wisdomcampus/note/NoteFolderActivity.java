/*
 * Lists the logged-in user's note folders and lets the user create or delete them. onCreate first
 * loads the folders (seeding a default folder if none exist), then finds the views, then sets the
 * context, then wires the title bar, the list and its touch handling. The initEvents step needs
 * the context set just before it. Every folder query and write goes through NoteGroupManager,
 * scoped by the user's service id. The folders field is the list the adapter renders: creation
 * inserts into it in place, while deletion reloads it from storage ordered by update time and
 * hands the new list to the adapter.
 */
package net.calralix.wisdomcampus.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;
import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.NoteGroupManager;
import net.calralix.wisdomcampus.daomanager.NoteManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class NoteFolderActivity extends BaseActivity {

    private CustomTitlebar customTitleBar;
    private RecyclerView recyclerView;
    private NoteFolderAdapter adapter;
    private Context context;
    /**
     * Newest-first folder list, passed to NoteFolderAdapter at creation. New folders are inserted
     * at index 0 so the order matches the update-time-descending query.
     */
    List<NoteGroup> folders = new ArrayList<>();
    private PromptDialog promptDialog;
    /**
     * Read once when the activity object is built. Its service id keys every folder lookup, so two
     * users can each have a folder with the same name.
     */
    private User user = LoginCheck.getLoginedUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_folder);
        // Must run before initEvents, because the adapter is built from the folders list this
        // fills.
        initFolder();
        initViews();
        // Sets the context, which initEvents uses for the layout manager and adapter. Calling it
        // later would pass a null context.
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_right:
                        createNewFolder();
                        break;
                    case R.id.iv_left:
                        finish();
                        break;

                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NoteFolderAdapter(context, folders);
        // Item taps and long presses are resolved by position in folders, so that list must stay
        // in step with what the adapter shows.
        recyclerView.addOnItemTouchListener(new OnRecycleViewTouchListener(context, recyclerView, new RecycleViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Passes only the folder name. NoteListActivity looks the folder up again by name
                // for the same user, which works because names are kept unique per user.
                Intent intent = new Intent(context, NoteListActivity.class);
                String name = folders.get(position).getName();
                intent.putExtra("folder_name", name);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
                String name = folders.get(position).getName();
                // Uses contains rather than equals, so any folder whose name includes the default
                // name, such as "默认文件夹2", also cannot be deleted.
                if (name.contains("默认文件夹")) {
                    return;
                }
                // The folder id is needed to find its notes and to delete the row. The lookup is
                // by name because the list item only supplies the name.
                NoteGroup folder = NoteGroupManager.getInstance().queryByName(user.getServiceId(), name);
                List<Note> notes = NoteManager.getInstance().queryByFolder(folder.getId());
                // A folder with notes gets a warning that its notes will move to the default
                // folder. An empty folder gets a plain confirmation.
                if (notes != null && notes.size() > 0) {
                    new CircleDialog.Builder(NoteFolderActivity.this)
                            .setWidth(0.7f)
                            .setTitle("提示")
                            .setText("此文件夹不为空，删除后，所有的文件会移到“默认文件夹”，确定删除吗？")
                            .setPositive("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The default folder is looked up by name for this user, as
                                    // its id depends on when it was created.
                                    NoteGroup defaultFolder = NoteGroupManager.getInstance().queryByName(user.getServiceId(), "默认文件夹");
                                    // Reassigns every note to the default folder and saves them
                                    // before the folder row is deleted, so no note is left
                                    // pointing at a removed group.
                                    for (Note note : notes) {
                                        note.setGroupId(defaultFolder.getId());
                                    }
                                    NoteManager.getInstance().update(notes);
                                    NoteGroupManager.getInstance().delete(folder);

                                    // Refetches rather than removing one entry, so the list order
                                    // again follows each folder's update time.
                                    folders.clear();
                                    folders = NoteGroupManager.getInstance().queryAllByUpdateTimeDesc(user.getServiceId());
                                    adapter.OnDataChanged(folders);
                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    // Colors the destructive delete button opaque red (ARGB
                                    // 0xffff0000).
                                    params.textColor = 0xffff0000;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                } else {
                    new CircleDialog.Builder(NoteFolderActivity.this)
                            .setWidth(0.7f)
                            .setTitle("提示")
                            .setText("确定删除此文件夹吗？")
                            .setPositive("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NoteGroupManager.getInstance().delete(folder);
                                    folders.clear();
                                    folders = NoteGroupManager.getInstance().queryAllByUpdateTimeDesc(user.getServiceId());
                                    adapter.OnDataChanged(folders);
                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xffff0000;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                }

            }
        }));

        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows a dialog to name a new folder and opens the soft keyboard on its text field once the
     * dialog is shown.
     */
    private void createNewFolder() {
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_create_folder, null, false);
        final EditText content = (EditText) view.findViewById(R.id.name);
        mMaterialDialog.setContentView(view)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyBoardUtils.closeKeybord(content, context);
                        mMaterialDialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The name is trimmed first, so input of only spaces counts as empty. The
                        // dialog then just closes without creating anything.
                        String name = content.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            // Rejects a name this user already has, which keeps the by-name
                            // lookups used by this screen and NoteListActivity unambiguous.
                            NoteGroup folder = NoteGroupManager.getInstance().queryByName(user.getServiceId(), name);
                            if (folder != null) {
                                promptDialog.showInfo("文件夹 " + name + " 已经存在");
                            } else {
                                createFolder(name);
                                // A full refresh is needed because createFolder inserted at the
                                // top of the list the adapter was built with.
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Closing the keyboard and dismissing happen on every path: created,
                        // duplicate or empty.
                        KeyBoardUtils.closeKeybord(content, context);
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
        KeyBoardUtils.openKeybord(content, context);

    }

    /**
     * Loads the user's folders newest first. When the result is empty, this creates the default
     * folder, so the screen never starts empty and deleted notes always have a target.
     */
    private void initFolder() {
        folders = NoteGroupManager.getInstance().queryAllByUpdateTimeDesc(user.getServiceId());
        if (folders != null && folders.size() > 0) {
            return;
        }
        //初始化文件夹
        createFolder("默认文件夹");

    }

    private void createFolder(String name) {
        // Ids are assigned here as one more than the largest stored id. For example, a largest id
        // of 7 gives the new folder 8.
        long id = NoteGroupManager.getInstance().queryMaxId();
        NoteGroup folder = new NoteGroup();
        folder.setId(id + 1);
        folder.setName(name);
        // Creation and update time are both set to now, in "yyyy-MM-dd HH:mm:ss" form. The update
        // time is the sort key of the folder query.
        folder.setCreateTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        folder.setUpdateTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        folder.setUserId(user.getServiceId());
        NoteGroupManager.getInstance().save(folder);
        // Also puts the new folder at the top of the in-memory list, so callers only need to
        // notify the adapter.
        folders.add(0, folder);
    }

}
