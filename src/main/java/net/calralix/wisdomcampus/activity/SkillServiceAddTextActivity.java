/*
 * Edits one piece of text whose kind comes from TEXT_TYPE. Types 1 and 4 get a description title,
 * 2 a notes title, and 3 and 5 an address title. Each type either shows the existing TEXT_CONTENT
 * or its own hint. Leaving by the title-bar icon or the back key closes the keyboard and, if the
 * trimmed text is not empty, posts a SkillAddTextEvent with the type and the text before
 * finishing.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.event.SkillAddTextEvent;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;

public class SkillServiceAddTextActivity extends AppCompatActivity {
    public static final String TEXT_TYPE = "SkillServiceAddTextActivity.TEXT_TYPE";
    public static final String TEXT_CONTENT = "SkillServiceAddTextActivity.TEXT_CONTENT";

    /**
     * 0 is the default when the extra is missing. For 0 or any value outside 1 to 5, no title or
     * hint is set, but the text is still posted under that type.
     */
    private int type;
    private String content;
    private CustomTitlebar customTitleBar;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_service_add_text);

        customTitleBar = (CustomTitlebar)findViewById(R.id.custom_title_bar);
        editText = (EditText)findViewById(R.id.edit_text);

        Intent intent = getIntent();
        type = intent.getIntExtra(TEXT_TYPE, 0);
        // May be null; TextUtils.isEmpty treats null and "" alike, so either shows the hint.
        content = intent.getStringExtra(TEXT_CONTENT);

        if (type == 1){
            customTitleBar.setTilte("添加描述");
            if (!TextUtils.isEmpty(content)){
                editText.setText(content);
            }else {
                editText.setHint("添加服务详细描述有助于吸引更多的客户...");
            }
        }else if (type == 2){
            customTitleBar.setTilte("添加注意事项");
            if (!TextUtils.isEmpty(content)){
                editText.setText(content);
            }else {
                editText.setHint("添加需要注意的事项...");
            }
        }else if (type == 3){
            customTitleBar.setTilte("添加地址");
            if (!TextUtils.isEmpty(content)){
                editText.setText(content);
            }else {
                editText.setHint("添加您的地址...");
            }
        } else if (type == 4){
            customTitleBar.setTilte("添加描述");
            if (!TextUtils.isEmpty(content)){
                editText.setText(content);
            }else {
                editText.setHint("详细填写求助内容有助有其他人详细了解您的需求...");
            }
        } else if (type == 5){
            customTitleBar.setTilte("添加地址");
            if (!TextUtils.isEmpty(content)){
                editText.setText(content);
            }else {
                editText.setHint("详细填写您的地址有助于其他人了解您的需求...");
            }
        }


        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()){
                    case R.id.iv_left:
                        SkillServiceAddTextActivity.this.finishThisPage();
                        break;
                }
            }
        });

        // 打开键盘
        KeyBoardUtils.openKeybord(editText, this);
    }

    private void finishThisPage(){
        KeyBoardUtils.closeKeybord(editText, this);
        String str = editText.getText().toString().trim();
        // Whitespace-only text trims to empty and posts nothing, so clearing the field sends no
        // event.
        if (!TextUtils.isEmpty(str)){
            EventBus.getDefault().post(new SkillAddTextEvent(type, str));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled without calling super, so finishThisPage can post the text
        // before the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finishThisPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
