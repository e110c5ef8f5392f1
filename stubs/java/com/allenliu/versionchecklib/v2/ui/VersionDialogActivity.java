// Stand-in for com.allenliu.versionchecklib (v2): a bare activity that hosts the version dialog and
// the download's dialogs, since the check is started from a service context. Needs a manifest entry.
// In the custom version dialog, the library shows the title in the view with id versionchecklib_title
// and downloads when the view with id versionchecklib_download is tapped.
package com.allenliu.versionchecklib.v2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;

public class VersionDialogActivity extends Activity {
    private static DownloadBuilder pending;

    public static void show(Context context, DownloadBuilder builder) {
        pending = builder;
        Intent intent = new Intent(context, VersionDialogActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final DownloadBuilder builder = pending;
        pending = null;
        Dialog dialog = builder == null ? null : builder.createVersionDialog(this);
        if (dialog == null) {
            finish();
            return;
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                builder.onVersionDialogCanceled();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        TextView title = view(dialog, "versionchecklib_title");
        if (title != null) {
            title.setText(builder.getVersionBundle().getTitle());
        }
        View download = view(dialog, "versionchecklib_download");
        if (download != null) {
            download.setOnClickListener(v -> {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                builder.download(this);
            });
        }
        dialog.show();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Dialog dialog, String id) {
        return (T) dialog.findViewById(getResources().getIdentifier(id, "id", getPackageName()));
    }
}
