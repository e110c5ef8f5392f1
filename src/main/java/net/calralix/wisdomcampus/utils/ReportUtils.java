/*
 * Submits a safety report to a signed URL: the current millisecond timestamp and an MD5 of it plus
 * a fixed suffix are put into the PARAM1 and PARAM2 placeholders of Constant.SAFE_REPORT. The
 * report object is posted as a JSON string, and the outcome is shown to the user as a toast.
 */
package net.calralix.wisdomcampus.utils;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.model.SafeReport;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 安防举报
 */
public class ReportUtils {

    /**
     * 提交举报，结果以 Toast 提示
     */
    public static void report(final Context context, SafeReport safeReport) {
        String timestamp = System.currentTimeMillis() + "";
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        String url = Constant.SAFE_REPORT.replace("PARAM1", sign).replace("PARAM2", timestamp);
        String body = new Gson().toJson(safeReport);
        Logger.i("举报url：" + url + " <====> body:" + body);
        OkHttpUtils.postString().url(url).content(body).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The body is read as text and passed to onResponse, which shows the success toast
                // without reading it.
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, "举报失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response, int id) {
                Toast.makeText(context, "举报成功，我们会尽快处理", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
