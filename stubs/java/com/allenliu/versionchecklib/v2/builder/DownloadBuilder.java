// Stand-in for com.allenliu.versionchecklib (v2): asks the version url, shows the version dialog and
// downloads the APK with the app's downloading and failed dialogs. Installing it is the device's part.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.allenliu.versionchecklib.v2.callback.CustomDownloadFailedListener;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.allenliu.versionchecklib.v2.ui.VersionDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final RequestVersionBuilder requestVersionBuilder;
    private final RequestVersionListener requestVersionListener;
    private UIData versionBundle;
    private ForceUpdateListener forceUpdateListener;
    private CustomVersionDialogListener customVersionDialogListener;
    private CustomDownloadingDialogListener customDownloadingDialogListener;
    private CustomDownloadFailedListener customDownloadFailedListener;
    private NotificationBuilder notificationBuilder;
    private String downloadAPKPath;
    private boolean forceRedownload;

    DownloadBuilder(RequestVersionBuilder requestVersionBuilder, RequestVersionListener requestVersionListener) {
        this.requestVersionBuilder = requestVersionBuilder;
        this.requestVersionListener = requestVersionListener;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) {
        this.customDownloadingDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadFailedListener(CustomDownloadFailedListener listener) {
        this.customDownloadFailedListener = listener;
        return this;
    }

    /**
     * The builder is only stored here, so no download notification appears. The library shows
     * download progress in a notification.
     */
    public DownloadBuilder setNotificationBuilder(NotificationBuilder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
        return this;
    }

    public DownloadBuilder setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
        return this;
    }

    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    /**
     * Asks the request url; its body goes to the listener on the main thread, and the UIData it
     * returns is shown in the custom version dialog.
     */
    public void excuteMission(final Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(requestVersionBuilder.getRequestUrl()).build();
        } catch (RuntimeException e) {
            requestVersionListener.onRequestVersionFailure(e.getMessage());
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        requestVersionListener.onRequestVersionFailure(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final boolean ok = response.isSuccessful();
                String text;
                try {
                    text = ok ? response.body().string() : "response code " + response.code();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                final String result = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            requestVersionListener.onRequestVersionFailure(result);
                            return;
                        }
                        versionBundle = requestVersionListener.onRequestVersionSuccess(result);
                        if (versionBundle != null) {
                            VersionDialogActivity.show(context, DownloadBuilder.this);
                        }
                    }
                });
            }
        });
    }

    public UIData getVersionBundle() {
        return versionBundle;
    }

    /**
     * Made by the version dialog activity with itself as context.
     */
    public Dialog createVersionDialog(Context context) {
        // Without a custom version dialog listener this returns null. The library falls back to
        // its own default version dialog.
        if (customVersionDialogListener == null || versionBundle == null) {
            return null;
        }
        return customVersionDialogListener.getCustomVersionDialog(context, versionBundle);
    }

    /**
     * The user chose to download: the APK at the download url goes to the download path (a file
     * already there is kept unless forceRedownload), the downloading dialog showing the progress, or
     * the failed dialog when it fails. The host finishes when no dialog of the download shows.
     */
    public void download(final Activity host) {
        final File apk = new File(downloadAPKPath, Uri.parse(versionBundle.getDownloadUrl()).getLastPathSegment());
        if (apk.exists() && !forceRedownload) {
            host.finish();
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // The downloading dialog always comes from the custom listener here. The library falls
        // back to a default downloading dialog when none is set.
        final Dialog downloading = customDownloadingDialogListener.getCustomDownloadingDialog(host, 0, versionBundle);
        downloading.show();
        customDownloadingDialogListener.updateUI(downloading, 0, versionBundle);
        CLIENT.newCall(new Request.Builder().url(versionBundle.getDownloadUrl()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                apk.delete();
                main.post(() -> {
                    downloading.dismiss();
                    Dialog failed = customDownloadFailedListener.getCustomDownloadFailed(host, versionBundle);
                    failed.setOnDismissListener(d -> host.finish());
                    failed.show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("response code " + response.code());
                    }
                    long total = response.body().contentLength();
                    apk.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int shown = 0;
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != shown) {
                                shown = progress;
                                main.post(() -> customDownloadingDialogListener.updateUI(downloading, progress, versionBundle));
                            }
                        }
                    }
                    main.post(() -> {
                        downloading.dismiss();
                        host.finish();
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * The user closed the version dialog without updating.
     */
    public void onVersionDialogCanceled() {
        if (forceUpdateListener != null) {
            forceUpdateListener.onShouldForceUpdate();
        }
    }
}
