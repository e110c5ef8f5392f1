/*
 * Shows a document inside a Tencent TBS reader view that fills the layout's container. onCreate
 * binds the views, initParams builds the reader and reads the target path from the launching
 * intent, and initEvents wires the back button and then calls initDoc. initDoc either downloads an
 * http(s) address into the download folder or uses a local path directly; both routes end in
 * displayDoc, which opens the file in the reader. Every failure shows the same toast and hides the
 * progress bar. onDestroy stops the reader.
 */
package net.calralix.wisdomcampus.webview.tbs;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.leon.lfilepickerlibrary.utils.StringUtils;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.TbsReaderView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;

/**
 * @Description: doc在线预览
 */
public class DocPreviewActivity extends BaseActivity implements TbsReaderView.ReaderCallback{
    /**
     * Intent extra key whose value is either an http(s) URL or a local file path; initDoc calls
     * lastIndexOf on it without a null check, so it must be supplied.
     */
    public static final String FILE_PATH = "DocPreviewActivity.FILE_PATH";

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;

    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Created in initParams, sized to fill container, and stopped in onDestroy.
     */
    private TbsReaderView tbsReaderView;

    /**
     * Downloaded files are saved here under the last segment of the URL.
     */
    private String downloadPath;
    /**
     * Passed to the reader as "tempPath"; displayDoc creates it if it is absent.
     */
    private String tbsReaderTemp;

    private Context context;

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_preview);
        // Must run before initParams, which adds the reader to the bound container.
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        // This activity is registered as the reader callback, but onCallBackAction ignores every
        // event.
        tbsReaderView = new TbsReaderView(this, this);
        container.addView(tbsReaderView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        filePath = getIntent().getStringExtra(FILE_PATH);
        downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/WisdomCampus/Download";
        tbsReaderTemp = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        // Starts loading only after the title bar listener is set, so the back button works while
        // a download is pending.
        initDoc();
    }

    private void initDoc() {
        int index = filePath.lastIndexOf("/");
        final String fileName = filePath.substring(index + 1, filePath.length());

        customTitleBar.setTilte(fileName.split("\\.")[0]);
        // Only these two prefixes trigger a download; anything else is treated as a filesystem
        // path.
        if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            OkHttpUtils.get()
                    .url(filePath)
                    .build()
                    .execute(new FileCallBack(downloadPath, fileName) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            progressBar.setVisibility(View.GONE);
                            ToastUtils.makeToast(context, "文件加载错误，请返回重试！");
                            e.printStackTrace();
                            Logger.i("onError");
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            Logger.i("onResponse" + response.getAbsolutePath());
                            // A missing file after a successful response takes the same error path
                            // as onError.
                            if (response.exists()) {
                                displayDoc(response);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                ToastUtils.makeToast(context, "文件加载错误，请返回重试！");
                            }
                        }
                    });
        }else {
            File docFile = new File(filePath);
            if (docFile.exists()) {
                displayDoc(docFile);
            }else {
                progressBar.setVisibility(View.GONE);
                ToastUtils.makeToast(context, "文件加载错误，请返回重试！");
            }
        }
    }

    private void displayDoc(File file) {
        File tbsReaderTempFile = new File(tbsReaderTemp);
        if (!tbsReaderTempFile.exists()) {
            tbsReaderTempFile.mkdir();
        }

        Bundle bundle = new Bundle();
        bundle.putString("filePath", file.getAbsolutePath());
        bundle.putString("tempPath", tbsReaderTemp);
        // The reader is told the extension from getFileType, for example "docx"; if preOpen
        // returns false the toast is shown and openFile is skipped. The progress bar is hidden in
        // both cases.
        boolean preOpen = tbsReaderView.preOpen(getFileType(file.getName()), false);
        if (preOpen) {
            tbsReaderView.openFile(bundle);
        }else {
            ToastUtils.makeToast(context, "文件加载错误，请返回重试！");
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", while "notes." or a name with no
     * dot gives "".
     */
    private String getFileType(String paramString) {
        String str = "";

        if (StringUtils.isEmpty(paramString)) {
            return str;
        }

        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            return str;
        }

        str = paramString.substring(i + 1);
        return str;
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the reader after the activity's own teardown.
        tbsReaderView.onStop();
    }

}
