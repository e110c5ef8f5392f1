// Stand-in for the Tencent TBS document reader (com.tencent.smtt): a plain view that opens no
// document. It shows the file's name (or its type) and that it cannot be opened.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final ReaderCallback callback;
    private final TextView message;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** No file type can be opened: always false. */
    public boolean preOpen(String fileType, boolean isLocal) {
        message.setText("无法打开 " + fileType + " 文件");
        return false;
    }

    public void openFile(Bundle bundle) {
        String path = bundle == null ? null : bundle.getString("filePath");
        String name = path == null ? "" : new File(path).getName();
        message.setText(name + "\n无法打开此文件");
    }

    public void onStop() {
    }
}
