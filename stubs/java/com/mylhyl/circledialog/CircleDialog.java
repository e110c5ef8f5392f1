// Stand-in for com.mylhyl.circledialog: a rounded Android dialog with title, text and buttons.
package com.mylhyl.circledialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigText;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.TextParams;

public class CircleDialog {

    public static class Builder {
        private static final int DIVIDER_COLOR = 0xFFD7D7DB;

        private final Activity activity;
        private float width = 0.9f;
        private String title;
        private String text;
        private final TextParams textParams = new TextParams();
        private String positiveText;
        private View.OnClickListener positiveListener;
        private final ButtonParams positiveParams = new ButtonParams();
        private String negativeText;
        private View.OnClickListener negativeListener;
        private final ButtonParams negativeParams = new ButtonParams();
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Dialog width as a share of the screen width. */
        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder configText(ConfigText configText) {
            if (configText != null) {
                configText.onConfig(textParams);
            }
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder configPositive(ConfigButton configButton) {
            if (configButton != null) {
                configButton.onConfig(positiveParams);
            }
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * This stub builds a plain Dialog, shows it and returns it. The library's Builder instead
         * shows its dialog through a DialogFragment.
         */
        public Dialog show() {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(12));
            root.setBackground(background);

            if (title != null) {
                TextView titleView = new TextView(activity);
                titleView.setText(title);
                titleView.setTextColor(0xFF000000);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(dp(10), dp(16), dp(10), text == null ? dp(16) : 0);
                root.addView(titleView, matchWrap());
            }
            if (text != null) {
                TextView textView = new TextView(activity);
                textView.setText(text);
                textView.setTextColor(0xFF333333);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setGravity(textParams.gravity);
                int[] p = textParams.padding;
                if (p != null && p.length == 4) {
                    textView.setPadding(p[0], p[1], p[2], p[3]);
                }
                root.addView(textView, matchWrap());
            }
            if (positiveText != null || negativeText != null) {
                View line = new View(activity);
                line.setBackgroundColor(DIVIDER_COLOR);
                root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout buttons = new LinearLayout(activity);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                if (negativeText != null) {
                    buttons.addView(button(dialog, negativeText, negativeParams, negativeListener),
                            new LinearLayout.LayoutParams(0, dp(48), 1f));
                }
                if (negativeText != null && positiveText != null) {
                    View split = new View(activity);
                    split.setBackgroundColor(DIVIDER_COLOR);
                    buttons.addView(split, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                if (positiveText != null) {
                    buttons.addView(button(dialog, positiveText, positiveParams, positiveListener),
                            new LinearLayout.LayoutParams(0, dp(48), 1f));
                }
                root.addView(buttons, matchWrap());
            }

            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
            if (window != null) {
                int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                window.setLayout((int) (screenWidth * width), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        private TextView button(final Dialog dialog, String label, ButtonParams params,
                                final View.OnClickListener listener) {
            TextView button = new TextView(activity);
            button.setText(label);
            button.setTextColor(params.textColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            button.setGravity(Gravity.CENTER);
            button.setClickable(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return button;
        }

        private LinearLayout.LayoutParams matchWrap() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        private int dp(float value) {
            return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
