/*
 * Provides a generic single-field text editor. Another screen opens it with a title, hint,
 * starting text and optional character limit as intent extras. It returns the trimmed new text
 * under RESULT_KEY with RESULT_OK. The limit drives a live counter of remaining characters and a
 * TextWatcher that cuts off typing beyond it. Leaving through the left title action or the back
 * key goes through finishThisPage, which asks for confirmation when the field is not blank.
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
import android.widget.Toast;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * @Description: 通用编辑
 */
public class CommonEditActivity extends BaseActivity {

    private CustomTitlebar customTitleBar;
    private EditText etText;
    private TextView tvExplain;
    private String hint, oriStr, title;
    private int countRule;
    private Context context;
    private String newStr;
    /**
     * Extra keys that a caller uses to configure this screen and to read back the result.
     */
    public static final String HINT_STR = "CommonEditActivity.HINT_STR";
    public static final String ORI_STR = "CommonEditActivity.ORI_STR";
    public static final String TITLE_STR = "CommonEditActivity.TITLE_STR";
    public static final String STR_COUNT = "CommonEditActivity.STR_COUNT";
    public static final String RESULT_KEY = "CommonEditActivity.RESULT_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commont_edit);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        etText = (EditText) findViewById(R.id.et_text);
        tvExplain = (TextView) findViewById(R.id.tv_explain);
    }

    private void initParams() {
        context = this;
        hint = getIntent().getStringExtra(HINT_STR);
        oriStr = getIntent().getStringExtra(ORI_STR);
        title = getIntent().getStringExtra(TITLE_STR);
        // A missing limit defaults to 0, which means unlimited and hides the counter below.
        countRule = getIntent().getIntExtra(STR_COUNT, 0);
    }

    private void initEvents() {
        customTitleBar.setTilte(title);
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left:
                        finishThisPage();
                        break;
                    case R.id.tv_right:
                        KeyBoardUtils.closeKeybord(etText, context);
                        // The saved text is trimmed. Unchanged text finishes without setting a
                        // result, so the caller gets the default cancelled result. Blank text
                        // keeps the page open.
                        newStr = etText.getText().toString().trim();
                        if (!StringUtils.isNullOrEmpty(newStr)) {
                            if (newStr.equals(oriStr)) {
                                finish();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra(RESULT_KEY, newStr);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(context, "不能修改为空", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        if (!StringUtils.isNullOrEmpty(oriStr)) {
            // wordCount is the original length before any truncation and feeds the first counter
            // text.
            wordCount = oriStr.length();
            if (countRule > 0 && wordCount > countRule) {
                // Starting text longer than the limit is cut to its first countRule characters;
                // with a limit of 10 and 14 characters, 10 are kept.
                oriStr = oriStr.substring(0, countRule);
            }
            etText.setText(oriStr);
        } else {
            if (StringUtils.isNullOrEmpty(hint)) {
                hint = "请输入内容";
            }
            etText.setHint(hint);
        }

        if (countRule == 0) {
            tvExplain.setVisibility(View.GONE);
        } else {
            tvExplain.setVisibility(View.VISIBLE);
            // With a limit of 20 and a 5-character original, the counter reads 还可输入 15/20 字.
            tvExplain.setText("还可输入 " + (countRule - wordCount) + "/" + countRule + " 字");
        }

        // The watcher is added after setText, so loading the original text does not trigger it.
        etText.addTextChangedListener(mTextWatcher);
    }

    /**
     * @Description: 新建Watcher对象
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recomputes the remaining count from the full current length on every change; with no
            // limit the counter is hidden, so its negative value is never seen.
            int number = countRule - s.length();
            String str = "还可输入 " + number + "/" + countRule + " 字";
            tvExplain.setText(str);
            temp = s;
            newStr = temp.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = etText.getSelectionStart();
            editEnd = etText.getSelectionEnd();
            // Past the limit, the text from one before the cursor to the selection end is removed:
            // with a limit of 5, typing a sixth character at the end deletes positions 5 to 6 and
            // puts the cursor back at 5. setText runs the watcher again, but the text is then
            // within the limit, so nothing more is deleted.
            if (countRule > 0 && temp.length() > countRule) {
                int selection = editStart - 1;
                s.delete(editStart - 1, editEnd);
                etText.setText(s);
                etText.setSelection(selection);
            }
        }
    };

    /**
     * Length of the original text, or 0 when none was given.
     */
    private int wordCount = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to finishThisPage instead of super.onKeyDown, so the confirmation dialog
        // decides whether the page closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(etText, context);
        // Any non-blank text, even the unchanged original, triggers the discard prompt; a blank
        // field closes at once.
        if (!StringUtils.isNullOrEmpty(etText.getText().toString().trim())) {
            // The dialog cannot be cancelled or closed by touching outside, and only the red
            // positive button finishes the page.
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
        } else {
            finish();
        }
    }
}
