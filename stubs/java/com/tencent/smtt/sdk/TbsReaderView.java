// Stand-in for the Tencent TBS document reader (com.tencent.smtt): a plain view that renders no
// document. For a type the reader takes it shows the file's name, for another that it cannot open it.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    /** The document types the reader takes. */
    private static final List<String> TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");

    private final ReaderCallback callback;
    private final TextView message;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Whether the reader takes files of this type (the extension). */
    public boolean preOpen(String fileType, boolean isLocal) {
        boolean known = fileType != null && TYPES.contains(fileType.toLowerCase(Locale.ROOT));
        if (!known) {
            message.setText("无法打开 " + fileType + " 文件");
        }
        return known;
    }

    /** Shows the name of the file at bundle's "filePath". */
    public void openFile(Bundle bundle) {
        String path = bundle == null ? null : bundle.getString("filePath");
        message.setText(path == null ? "" : new File(path).getName());
    }

    public void onStop() {
    }
}
