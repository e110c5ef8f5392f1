/*
 * Collects a six-character wallet password on a grid input and hands it, as a string intent extra,
 * to MyWalletConfirmPwdActivity, leaving this page open underneath. The title bar's left icon
 * closes the page. The right text moves on only when exactly six characters are entered. While
 * alive, the activity is registered on the default EventBus, and a PasswordEvent with status 0
 * closes it the same way as the left icon.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jungly.gridpasswordview.GridPasswordView;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.event.PasswordEvent;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWalletSetPwdActivity extends AppCompatActivity {

    /**
     * Assigned in initEvents rather than onCreate, so it is null until then; the listener, the
     * toast and keyboard closing all read it.
     */
    private Context context;
    //自定义标题栏对象
    private CustomTitlebar customTitleBar;

    private TextView text;
    private GridPasswordView passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with unregister in onDestroy, so events can reach this page only
        // between the two.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_wallet_set_pwd);
        initViews();
        initEvents();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        text = (TextView) findViewById(R.id.text);
        passwordView = (GridPasswordView) findViewById(R.id.pswView);
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        context = this;
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finishThisPage();
                        break;
                    case R.id.tv_right:
                        // Length must be exactly 6: for example, five entered digits show the
                        // format toast and the page stays put.
                        if (passwordView.getPassWord().length() == 6) {
                            Intent intent = new Intent(context,MyWalletConfirmPwdActivity.class);
                            // The confirm page gets the password under this extra key; this page
                            // is not finished here, so it stays beneath.
                            intent.putExtra("MyWalletConfirmPwdActivity.PWD", passwordView.getPassWord());
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "密码格式不对！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        // 延迟弹出键盘
        passwordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                passwordView.forceInputViewGetFocus();
            }
        }, 100);
    }

    /**
     * 关闭页面
     */
    private void finishThisPage() {
        // Hides the soft keyboard tied to the grid input before the page goes away.
        KeyBoardUtils.closeKeybord(passwordView, context);
        //结束此界面
        finish();
    }

    /**
     * Delivered on the main thread, so finishing the activity runs on the UI thread; any status
     * other than 0 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPasswordEvent(PasswordEvent pswEvent){
        if (pswEvent.getStatus() == 0){
            finishThisPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
