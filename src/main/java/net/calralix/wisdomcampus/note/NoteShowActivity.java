/*
 * Shows one saved note: its title, creation time, group name and rich-text body, where the body
 * mixes text blocks and local images. The note arrives as a serialized extra; initDatas fills the
 * views from it, and showDataSync parses the HTML body on an IO thread with showEditData, handing
 * each piece to the main thread to be appended. The right title-bar icon opens NoteEditActivity
 * for the same note. onActivityResult takes the edited copy back, reloads the views and posts a
 * NoteEvent so the note list can refresh.
 */
package net.calralix.wisdomcampus.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.sendtion.xrichtext.RichTextView;

import java.io.File;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.NoteGroupManager;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @description 笔记正文详情页
 */
public class NoteShowActivity extends AppCompatActivity {

    private Context mContext;
    /**
     * The note on screen; onActivityResult replaces it with the edited copy before initDatas reads
     * it again.
     */
    private Note note;
    /**
     * 笔记标题，所属分组，笔记正文
     */
    private String myTitle, myGroupName, myContent;
    private CustomTitlebar mCustomTitleBar;
    private TextView mTvNoteTitle, mTvNoteTime, mTvNoteGroup;
    private RichTextView mTvNoteContent;

    /**
     * onActivityResult acts only when both codes match, that is request 3 and result 4; the result
     * code is also handed to the editor so it can answer with it.
     */
    private static final int REQUEST_CODE = 3;    //修改/查看笔记requestCode
    private static final int RESULT_CODE = 4;    //修改/查看笔记resultCode
    /**
     * Extra name under which the editor is asked to return the updated Note; the same key is read
     * back in onActivityResult.
     */
    public static final String RESULT_KEY = "NoteShowActivity_KEY";

    private PromptDialog promptDialog;
    /**
     * Holds the latest content-loading subscription so onDestroy can stop it and no further pieces
     * reach the views of a destroyed screen.
     */
    private Subscription subsLoading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_show);

        // Order matters: views must be found first, and initParams must read the note before
        // initEvents calls initDatas, which uses both.
        initViews();
        initParams();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        if (subsLoading != null) {
            subsLoading.unsubscribe();
        }
        super.onDestroy();
    }

    private void initViews() {
        mCustomTitleBar = findViewById(R.id.custom_title_bar);
        mTvNoteTitle = findViewById(R.id.tv_note_title);
        mTvNoteTime = findViewById(R.id.tv_note_time);
        mTvNoteGroup = findViewById(R.id.tv_note_group);
        mTvNoteContent = findViewById(R.id.tv_note_content);
    }

    private void initParams() {
        mContext = this;
        promptDialog = new PromptDialog(this);

        //获取笔记对象
        note = (Note) getIntent().getSerializableExtra(Note.KEY);
    }

    private void initEvents() {
        mCustomTitleBar.setTilte("笔记详情");
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.iv_right:
                        //修改/查看所传数据
                        Intent intent = new Intent(mContext,NoteEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Note.KEY,note);  //传递待编辑的Note对象
                        intent.putExtras(bundle);
                        // Type 1 selects the editor's edit/view mode, and the result code and key
                        // tell it how to report back.
                        intent.putExtra("NoteEditActivity_TYPE", 1);    //标志是编辑/查看
                        intent.putExtra("NoteEditActivity_RESULT_CODE", RESULT_CODE);
                        intent.putExtra("NoteEditActivity_RESULT_KEY", RESULT_KEY);

                        //修改/查看笔记的requestCode
                        startActivityForResult(intent, REQUEST_CODE);
                        break;
                }
            }
        });
        // Runs after the title-bar listener is set, so the screen is usable while the body is
        // still loading.
        initDatas();
    }

    /**
     * 给控件赋值
     */
    private void initDatas() {
        //赋值
        myTitle = note.getTitle();
        // Called on first load and again after an edit; every field is refilled from the current
        // note.
        myContent = note.getContent();
        // The group name comes from a local lookup by the note's group id, and getName is called
        // on the result directly.
        myGroupName = NoteGroupManager.getInstance().queryNoteGroupById(note.getGroupId()).getName();

        //加载数据
        mTvNoteTitle.setText(myTitle);
        // Deferred to the view's message queue. clearAllLayout comes first because showDataSync
        // appends at getLastIndex, so a reload after an edit replaces the old blocks instead of
        // adding a second copy below them.
        mTvNoteContent.post(new Runnable() {
            @Override
            public void run() {
                mTvNoteContent.clearAllLayout();
                showDataSync(myContent);
            }
        });
        // createTime is a millisecond timestamp, turned into a Date and then formatted with the
        // pattern "yyyy-MM-dd HH:mm:ss".
        mTvNoteTime.setText(DateUtils.dateToString(DateUtils.longToDate(note.getCreateTime()),"yyyy-MM-dd HH:mm:ss"));    //时间戳转换为字符串类型
        mTvNoteGroup.setText(myGroupName);

    }


    //接收修改/查看笔记的返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("修改笔记结果：" + requestCode + "," + resultCode + "," +data);
        // Other results, for example RESULT_CANCELED (0) when the editor closes without setting a
        // result, leave the screen unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            //把bean对象重置，刷新笔记内容
            note = (Note) data.getSerializableExtra(RESULT_KEY);
            // The views reload only when a note came back, while the list-refresh NoteEvent is
            // posted in either case.
            if (note != null) {
                initDatas();    //重新加载数据
            }
            //发布通知，刷新笔记列表
            EventBus.getDefault().post(new NoteEvent(1,note));
        }
    }

    /**
     * 加载笔记数据（异步）
     */
    private void showDataSync(final String html) {
        // The loading dialog stays up until onCompleted dismisses it; onError swaps it for an
        // error message.
        promptDialog.showLoading("正在加载");

        // showEditData runs on the IO scheduler and its emissions are delivered on the main
        // thread, so onNext may touch views. onBackpressureBuffer queues pieces if the main thread
        // falls behind.
        subsLoading = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    showEditData(subscriber, html);
                }
            })
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        promptDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        promptDialog.showError("解析错误：图片不存在或已损坏");
                    }

                    @Override
                    public void onNext(String text) {
                        // A piece containing the picture directory path is treated as an image
                        // file path, and anything else as text. Each one is appended at the last
                        // index, so document order is kept.
                        if (text.contains(SDCardUtil.getPictureDir())) {
                            mTvNoteContent.addImageViewAtIndex(mTvNoteContent.getLastIndex(), text);
                        } else {
                            mTvNoteContent.addTextViewAtIndex(mTvNoteContent.getLastIndex(), text);
                        }
                    }
                });
    }

    /**
     * 拆分html内容，依次发送文字段和图片路径
     */
    private void showEditData(Subscriber<? super String> subscriber, String html) {
        try {
            // Splits the HTML into plain-text pieces and img-tag pieces, in the order they appear.
            List<String> textList = StringUtils.cutStringByImgTag(html);
            for (int i = 0; i < textList.size(); i++) {
                String text = textList.get(i);
                // A piece counts as an image only if it has both "<img" and "src=". The src path
                // is emitted only when that file exists; a missing file gives a toast and is
                // skipped, so the rest of the note still shows.
                if (text.contains("<img") && text.contains("src=")) {
                    String imagePath = StringUtils.getImgSrc(text);
                    File file = new File(imagePath);
                    if (file.exists()) {
                        subscriber.onNext(imagePath);
                    } else {
                        // This method runs on an IO thread, so the toast is posted to the UI
                        // thread.
                        runOnUiThread(() -> Toast.makeText(mContext, "图片已丢失，请重新插入！", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    subscriber.onNext(text);
                }
            }
            // Completion follows the last piece. Any exception during parsing goes to onError
            // instead, which shows the error text in the dialog.
            subscriber.onCompleted();
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

}
