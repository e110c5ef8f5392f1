// Stand-in for me.leefeng.promptlibrary: a prompt box laid over the activity's window.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PromptDialog {
    private static final long SHOW_TIME = 2000;
    private static final long ANIM_DURATION = 300;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout overlay;
    private ProgressBar progressBar;
    private TextView iconView;
    private TextView textView;
    private boolean showing;

    private final Runnable removeTask = new Runnable() {
        @Override
        public void run() {
            dismissImmediately();
        }
    };

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public void showLoading(String text) {
        show(null, text, false);
    }

    public void showSuccess(String text) {
        // Icons are text glyphs in this stub, while the library draws image icons.
        show("\u2714", text, true);
    }

    public void showError(String text) {
        show("\u2716", text, true);
    }

    public void showInfo(String text) {
        show("!", text, true);
    }

    /**
     * Fades the box out and then removes it.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        handler.removeCallbacks(dismissTask);
        handler.removeCallbacks(removeTask);
        overlay.animate().alpha(0f).setDuration(ANIM_DURATION).start();
        handler.postDelayed(removeTask, ANIM_DURATION);
    }

    public void dismissImmediately() {
        handler.removeCallbacks(dismissTask);
        handler.removeCallbacks(removeTask);
        if (overlay != null) {
            overlay.animate().cancel();
            ViewGroup parent = (ViewGroup) overlay.getParent();
            if (parent != null) {
                parent.removeView(overlay);
            }
        }
        showing = false;
    }

    /**
     * Returns true when nothing is shown (the activity may handle Back); otherwise closes the box.
     */
    public boolean onBackPressed() {
        if (showing) {
            dismiss();
            return false;
        }
        return true;
    }

    private void show(String icon, String text, boolean autoDismiss) {
        handler.removeCallbacks(dismissTask);
        handler.removeCallbacks(removeTask);
        if (overlay == null) {
            createViews();
        }
        overlay.animate().cancel();
        overlay.setAlpha(1f);
        progressBar.setVisibility(icon == null ? View.VISIBLE : View.GONE);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        iconView.setText(icon);
        textView.setText(text);
        if (overlay.getParent() == null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlay.bringToFront();
        showing = true;
        if (autoDismiss) {
            handler.postDelayed(dismissTask, SHOW_TIME);
        }
    }

    private void createViews() {
        overlay = new FrameLayout(activity);
        // swallows touches to the page below while shown
        overlay.setClickable(true);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = dp(16);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(dp(120));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(8));
        box.setBackground(background);

        progressBar = new ProgressBar(activity);
        box.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));

        iconView = new TextView(activity);
        iconView.setTextColor(Color.WHITE);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        iconView.setGravity(Gravity.CENTER);
        box.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(8);
        box.addView(textView, textParams);

        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        boxParams.leftMargin = boxParams.rightMargin = dp(40);
        overlay.addView(box, boxParams);
    }

    private int dp(float value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
