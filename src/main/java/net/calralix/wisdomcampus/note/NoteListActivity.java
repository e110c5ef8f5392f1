/*
 * Shows the notes of one folder, opens a note for viewing on tap, deletes it on long press and
 * adds new ones through NoteEditActivity. The folder arrives as a name in the "folder_name" extra
 * and is resolved to a NoteGroup for the logged-in user. Loading happens in the pull-to-refresh
 * handler, which is triggered automatically 150 ms after setup. The adapter is created on that
 * first refresh, and later refreshes only push the reloaded list. New notes return through
 * onActivityResult, while a NoteEvent with status 1 from the EventBus reloads the list. The
 * activity is registered on the EventBus in onCreate and unregistered in onDestroy.
 */
package net.calralix.wisdomcampus.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.NoteGroupManager;
import net.calralix.wisdomcampus.daomanager.NoteManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.views.BetterFab;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.FixedRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoteListActivity extends AppCompatActivity {

    private PtrClassicFrameLayout mRefreshViewFrame;
    private FixedRecyclerView mRecyclerView;
    private NoteListAdapter mAdapter;
    private CustomTitlebar mCustomTitleBar;
    private BetterFab mFab;
    private Context mContext;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Single list instance shared with the adapter. Refreshes clear and refill it rather than
     * replacing it.
     */
    private List<Note> notes = new ArrayList<>();

    /**
     * This request code and the result code below must both match in onActivityResult. RESULT_KEY
     * is passed to NoteEditActivity as the extra name it should use for the returned note.
     */
    private static final int REQUEST_CODE_NEW_NOTE = 1;
    private static final int RESULT_CODE_NEW_NOTE = 2;
    private static final String RESULT_KEY = "NoteListActivity_result_key";
    private NoteGroup folder;
    private User user = LoginCheck.getLoginedUser();
    String folderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so that NoteEvents posted while the list loads are
        // delivered. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_note_list);
        initViews();
        initParams();
        // Runs after initParams because it needs folderName for the title and folder for the add
        // button.
        initEvents();
    }

    private void initParams() {
        mContext = this;
        folderName = getIntent().getStringExtra("folder_name");
        // Relies on folder names being unique per user, which NoteFolderActivity enforces when
        // creating folders.
        folder = NoteGroupManager.getInstance().queryByName(user.getServiceId(),folderName);
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mRefreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mRecyclerView = (FixedRecyclerView) findViewById(R.id.recyclerView);
        mFab = (BetterFab) findViewById(R.id.fab);
    }

    private void initEvents() {
        mCustomTitleBar.setTilte(folderName);
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;

                }
            }
        });

        // The list is laid out vertically, and DefaultItemAnimator animates item changes.
        mRecyclerView.setHasFixedSize(true);
        //设置纵向排列
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Defers the automatic refresh by 150 ms so the frame has been laid out before it starts.
        // The first data load happens then.
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshViewFrame.autoRefresh();
            }
        }, 150);
        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reloads from storage synchronously into the same list, then marks the refresh
                // complete at the end of this method.
                notes.clear();
                notes.addAll(setDatas());
                // The adapter and its click listeners are built only on the first refresh. Later
                // refreshes reuse them and just notify the new contents.
                if (mAdapter == null) {
                    mAdapter = new NoteListAdapter(notes, mContext);
                    mRecyclerView.setAdapter(mAdapter);
                    //设置是否只执行第一个动画
                    mAdapter.setFirstOnly(false);
                    //设置执行时间
                    mAdapter.setDuration(300);
                    mAdapter.setOnInViewClickListener(R.id.view_item, new BaseRecyclerViewAdapter.onInternalClickListenerImpl<Note>() {
                        @Override
                        public void OnClickListener(View parentV, View v, Integer position, Note values) {
                            super.OnClickListener(parentV, v, position, values);
                            Intent intent = new Intent(mContext, NoteShowActivity.class);
                            Bundle bundle = new Bundle();
                            // Sends the whole Note as a Serializable under Note.KEY, so
                            // NoteShowActivity receives a copy and not a database handle.
                            bundle.putSerializable(Note.KEY,values);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                        @Override
                        public void OnLongClickListener(View parentV, View v, final Integer position, Note values) {
                            super.OnLongClickListener(parentV, v, position, values);
                            new CircleDialog.Builder(NoteListActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("删除后不能恢复，确认删除吗？")
                                    .setPositive("删除", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Uses the position captured at long-press time. The
                                            // item is removed from the screen list first, then
                                            // deleted from storage, and cannot be restored.
                                            Note remove = notes.get(position);
                                            notes.remove(remove);
                                            mAdapter.notifyDataSetChanged();
                                            NoteManager.getInstance().remove(remove);
                                        }
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            // Colors the destructive delete button opaque red.
                                            params.textColor = 0xffff0000;
                                        }
                                    })
                                    .setNegative("取消", null)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                    });
                } else {
                    mAdapter.onDataChanged(notes);
                }
                mRefreshViewFrame.refreshComplete();
            }
        });

        // Only pull-down refresh is used. The whole folder is loaded at once.
        mRefreshViewFrame.setLoadMoreEnable(false);


        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, NoteEditActivity.class);
                // The new note is created in this folder: its group id and mode 0 are passed,
                // along with the key and result code NoteEditActivity should reply with.
                intent.putExtra("groupid", folder.getId());
                intent.putExtra("NoteEditActivity_TYPE", 0);
                intent.putExtra("NoteEditActivity_RESULT_KEY", RESULT_KEY);
                intent.putExtra("NoteEditActivity_RESULT_CODE", RESULT_CODE_NEW_NOTE);
                startActivityForResult(intent, REQUEST_CODE_NEW_NOTE);
            }
        });
    }

    private List<Note> setDatas() {
        // Returns whatever NoteManager yields for this folder's id, in the order it yields them.
        List<Note> list = NoteManager.getInstance().queryByFolder(folder.getId());
        return list;
    }

    private void sortList(List<Note> values) {
        // Orders notes by descending last-operation time. For times 200 and 100, comparing the 100
        // note with the 200 note gives 200 − 100 = 100, which is positive, so the 200 note comes
        // first.
        Collections.sort(values, new Comparator<Note>() {
            @Override
            public int compare(Note o1, Note o2) {
                return (int) (o2.getLastOprTime() - o1.getLastOprTime());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a note created from this screen's add button is handled. Its object is taken from
        // the result extras and shown at the top without reloading storage.
        if (requestCode == REQUEST_CODE_NEW_NOTE && resultCode == RESULT_CODE_NEW_NOTE) {
            Serializable serializable = data.getSerializableExtra(RESULT_KEY);
            Note note = (Note) serializable;
            notes.add(0, note);
            // Scrolls to the top so the just-added note is visible.
            mRecyclerView.scrollToPosition(0);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }




    /**
     * Delivered on the main thread because it touches the adapter. Status 1 triggers a full reload
     * of this folder's notes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteEvent(NoteEvent event){
        if (1==event.getStatus()){
            notes.clear();
            notes.addAll(setDatas());
            mAdapter.onDataChanged(notes);
        }
    }

}
