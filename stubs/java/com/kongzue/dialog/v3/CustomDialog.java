// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.v3).
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog showing a layout of the caller's, which the caller sets up in {@link OnBindView}.
 */
public class CustomDialog {

    private final Dialog mDialog;

    private CustomDialog(AppCompatActivity activity) {
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static CustomDialog show(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        CustomDialog customDialog = new CustomDialog(context);
        View rootView = LayoutInflater.from(context).inflate(layoutResId, null);
        customDialog.mDialog.setContentView(rootView);
        Window window = customDialog.mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (onBindView != null) {
            onBindView.onBind(customDialog, rootView);
        }
        customDialog.mDialog.show();
        return customDialog;
    }

    public void doDismiss() {
        mDialog.dismiss();
    }

    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }
}
