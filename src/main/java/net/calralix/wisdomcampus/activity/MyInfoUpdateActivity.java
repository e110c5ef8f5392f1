/*
 * Edits one profile text field and hands the new value back to the calling screen. The caller
 * passes which field to edit, the result code to reply with and the current text. initEvents uses
 * these to choose a hint and a character limit, cuts the preloaded text to that limit, and keeps a
 * live remaining-characters counter. Confirming returns the trimmed text under RESULT_KEY with the
 * caller's code, while the back key or the left button asks before discarding any non-blank input.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * ==================================================
 * 描述: 修改信息
 * <p/>
 * ==================================================
 */
public class MyInfoUpdateActivity extends BaseActivity {

    /**
     * Intent extra keys shared with the caller. RESULT_CODE is the key of an int extra whose value
     * becomes the result code; it is not itself a code.
     */
    public static final String UPDATE_ITEM_KEY = "UPDATE_ITEM_KEY";
    public static final String RESULT_KEY = "UPDATE_ITEM_RESULT_KEY";
    public static final String RESULT_CODE = "UPDATE_ITEM_RESULT_CODE";
    public static final String UPDATE_TEXT = "UPDATE_TEXT";

    private Context mContext;

    private CustomTitlebar mCustomTitleBar;
    private EditText mEditTextUpdate;
    private TextView mTextViewExplain;

    /**
     * Values a caller puts under UPDATE_ITEM_KEY; in initEvents each one selects a hint and a
     * limit.
     */
    public static final int ITEM_ALIAS = 1;//昵称
    public static final int ITEM_SIGNATURE = 2;//个性签名
    public static final int ITEM_HOMETOWN = 3;//家乡
    public static final int ITEM_ADDRESS = 4;//现居地
    private PromptDialog promptDialog;
    /**
     * Character limit of the chosen field; it stays 0 for an unknown item, so the counter shows
     * 0/0.
     */
    private int wordCount = 0;
    private int updateItem;
    /**
     * The result code the caller asked for; 0 when the extra is absent.
     */
    private int resultCode;
    private String text;

    private User host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_update);

        // initEvents reads the views, updateItem and text, so initViews and initParams must run
        // before it.
        initViews();
        initParams();
        initEvents();
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        mContext = this;
        promptDialog = new PromptDialog(this);

        host = UserManager.getInstance().getHost();

        updateItem = getIntent().getIntExtra(UPDATE_ITEM_KEY, 0);
        resultCode = getIntent().getIntExtra(RESULT_CODE, 0);
        text = getIntent().getStringExtra(UPDATE_TEXT);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mEditTextUpdate = (EditText) findViewById(R.id.edit_text_update);
        mTextViewExplain = (TextView) findViewById(R.id.text_view_explain);
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left:
                        finishThisPage();
                        break;
                    // Confirm: empty or whitespace-only input closes the screen with no result
                    // set; otherwise the trimmed text goes back under RESULT_KEY with the caller's
                    // code.
                    case R.id.tv_right:
                        KeyBoardUtils.closeKeybord(mEditTextUpdate, mContext);
                        if (StringUtils.isNullOrEmpty(mEditTextUpdate.getText().toString().trim())) {
                            finish();
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_KEY, mEditTextUpdate.getText().toString().trim());
                        setResult(resultCode, intent);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        switch (updateItem) {
            case ITEM_ALIAS:
                mEditTextUpdate.setHint("输入昵称");
                wordCount = 10;
                break;
            case ITEM_SIGNATURE:
                mEditTextUpdate.setHint("填写个性签名");
                wordCount = 35;
                break;
            case ITEM_HOMETOWN:
                mEditTextUpdate.setHint("填写家乡");
                wordCount = 30;
                break;
            case ITEM_ADDRESS:
                mEditTextUpdate.setHint("填写现住地");
                wordCount = 30;
                break;
            default:
                break;
        }

        // Preloaded text is cut to the limit; for example, a 12-character nickname under the limit
        // of 10 keeps its first 10 characters, so the counter starts at 0/10.
        if (!StringUtils.isNullOrEmpty(text)) {
            if (text.length() > wordCount) {
                text = text.substring(0, wordCount);
            }
            mEditTextUpdate.setText(text);
        }

        // The counter is the limit minus the current length, over the limit: a 5-character
        // signature shows 30/35.
        mTextViewExplain.setText("还可输入 " + (wordCount - mEditTextUpdate.length()) + "/" + wordCount + " 字");

        mEditTextUpdate.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the new length on each change; the text is kept in temp for
                // afterTextChanged to check.
                String text = "还可输入 " + (wordCount - s.length()) + "/" + wordCount + " 字";
                mTextViewExplain.setText(text);
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = mEditTextUpdate.getSelectionStart();
                editEnd = mEditTextUpdate.getSelectionEnd();
                // Over the limit, the range from one before the selection start to the selection
                // end is removed, which is the last typed character when nothing is selected.
                // setText then fires this watcher again, which checks the new length.
                if (temp.length() > wordCount) {
                    s.delete(editStart - 1, editEnd);
                    mEditTextUpdate.setText(s);
                    mEditTextUpdate.setSelection(editEnd);
                }
            }
        });
    }

    /**
     * 按键事件
     *
     * @param keyCode 键码
     * @param event   事件
     * @return 是否处理该事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same close path as the left title button instead of the default
        // handling in super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 关闭当前页面
     */
    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(mEditTextUpdate, mContext);
        // Input that is empty after trimming closes the screen at once; anything else needs
        // confirmation that it will be discarded.
        if (StringUtils.isNullOrEmpty(mEditTextUpdate.getText().toString().trim())) {
            finish();
            return;
        }
        // The dialog is 70% wide and has a red confirm button. It cannot be cancelled or closed by
        // touching outside, so one of its two buttons must be chosen; the negative button has no
        // listener of its own.
        new CircleDialog.Builder(this)
                .setWidth(0.7f)
                .setTitle("提示")
                .setText("已编辑的内容不会保存，确定返回吗？")
                .setPositive("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = Color.RED;
                    }
                })
                .setNegative("取消", null)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }
}
