/*
 * Checks the server for app versions newer than the installed one and hands the newest to a
 * listener. getAPPLocalVersion reads the installed version from the package manager. checkUpdate
 * puts that versionCode into the query URL, signs the request with an MD5 of timestamp plus salt,
 * and parses the JSON list in the network callback. Set the listener before the reply arrives, or
 * the result is dropped.
 */
package net.calralix.wisdomcampus.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.List;

import net.calralix.wisdomcampus.model.AppVersion;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;

public class UpdateUtil {
    private Context context;
    private IUpdateLinstener updateLinstener;

    public interface IUpdateLinstener{
        void onCheckResult(AppVersion appVersion);
        void onCheckError(Exception e);
    }

    public UpdateUtil(Context context) {
        this.context = context;
    }

    public void setUpdateLinstener(IUpdateLinstener updateLinstener) {
        this.updateLinstener = updateLinstener;
    }

    /**
     * If the package lookup fails, the exception is only printed and the returned AppVersion keeps
     * its default fields.
     */
    public AppVersion getAPPLocalVersion(){
        AppVersion appVersion = new AppVersion();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion.setVersionName(info.versionName);
            appVersion.setVersionCode(info.versionCode);
            Logger.i("获取本地版本号：[code]"+appVersion.getVersionCode()+",[name]"+appVersion.getVersionName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public void checkUpdate() {
        // The query asks for android entries with versionCode above the local one, newest first.
        // PARAM1 is replaced by the local code, e.g. 15 gives "and_>_versionCode":15.
        String urlString = "http://203.0.113.1/wds-zhxy-appServer/core/AppVersion/list/SelfDefinedSearch/{\"and_=_useragent\":\"android\",\"and_>_versionCode\":PARAM1}/orderBy/{\"versionCode\":\"desc\"}"
                .replace("PARAM1", getAPPLocalVersion().getVersionCode()+"");
        String mTimeStamp = System.currentTimeMillis()+"";
        // sign is the MD5 of the same millisecond timestamp string sent beside it, followed by a
        // fixed salt string.
        String mSign = Md5Code.createMd5Code(mTimeStamp + "SIGN_SALT_PLACEHOLDER");
        Logger.i("检查更新 url："+urlString+"?sign="+mSign+"&timestamp="+mTimeStamp);
        OkHttpUtils.get()
                .url(urlString)
                .addParams("sign", mSign)
                .addParams("timestamp", mTimeStamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String string = response.body().string();
                        string = string.trim();
                        Logger.i("检查更新返回值:"+string);
                        Gson gson = new Gson();
                        List<AppVersion> list = gson.fromJson(string, new TypeToken<List<AppVersion>>() {
                        }.getType());
                        // Results come sorted by descending versionCode, so element 0 is the
                        // newest. An empty or null list returns null, which reaches the listener
                        // as no update.
                        if(list != null && list.size()>0){
                            return list.get(0);
                        }else {
                            return null;
                        }

                    }

                    // Network and parse failures are reported only if a listener is set.
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        if(updateLinstener != null){
                            updateLinstener.onCheckError(e);
                        }
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        // o is whatever parseNetworkResponse returned, so it is null when no newer
                        // version was listed.
                        AppVersion ret = (AppVersion) o;
                        if(updateLinstener != null){
                            updateLinstener.onCheckResult(ret);
                        }
                    }
                });
    }

    /**
     * Uses the mounted external storage root, otherwise a fixed emulated path. Either way the
     * result ends with a separator.
     */
    public static String getApkDownloadPath(){
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WisdomCampus" + File.separator;
        } else {
            path = "/storage/emulated/0/WisdomCampus/";
        }
        return path;
    }
}
