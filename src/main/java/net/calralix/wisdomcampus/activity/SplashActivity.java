/*
 * On launch, fetches the school record for the stored school id, then saves its tab index (or 1)
 * and that id in the SCHOOL_TAB_INDEX.FILE preferences. Success and error both end in doAction,
 * which opens the guide or the main screen, and the activity finishes itself once it stops.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.List;

import net.calralix.wisdomcampus.model.School;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 
 * 此处为程序初始的准备工作
 * 
 */
public class SplashActivity extends BaseActivity {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;

		loadTabIndex();

	}

	/**
	 * 根据学校ＩＤ加载首页tab的布局
	 */
	private void loadTabIndex() {

		// Falls back to school id 1 when none has been stored yet.
		int schoolId = SharedPreferenceUtils.getInt(context,
				"SCHOOL_TAB_INDEX.FILE", "SCHOOL_ID", 1);
		String timestamp = System.currentTimeMillis() + "";
		// The sign is the MD5 of the timestamp joined to a fixed string; both values travel as
		// query parameters.
		String sign = Md5Code.createMd5Code(timestamp
				+ "SIGN_SECRET_PLACEHOLDER");

		String url = "http://203.0.113.10/campus-appServer/"
				+ "core/School/list/SelfDefinedSearch/{\"and_=_id\":\"PARAM1\"}";
		// Puts the id into the JSON filter in the path; for id 7 it becomes {"and_=_id":"7"}.
		// replaceAll reads PARAM1 as a regex, which here has no special characters.
		url = url.replaceAll("PARAM1", schoolId + "");
		Logger.i("加载tab index url:" + url + "?timestamp=" + timestamp + "&sign=" + sign);

		OkHttpUtils.get().url(url).addParams("sign", sign)
				.addParams("timestamp", timestamp).build()
				.execute(new Callback() {

					@Override
					public Object parseNetworkResponse(Response response,
							int id) {
						try {
							ResponseBody body = response.body();
							// A null body or a read failure returns null, which onResponse handles
							// as tab index 1.
							if (body != null) {
								String jsonString = body.string();
								jsonString = jsonString.trim();
								Logger.i("加载tab index返回值:" + jsonString);

								Gson gson = new Gson();
								List<School> list = gson.fromJson(jsonString,
										new TypeToken<List<School>>() {
										}.getType());

								return list;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						e.printStackTrace();
						// 获取出错时的默认第一
						SharedPreferenceUtils.putInt(context,
								"SCHOOL_TAB_INDEX.FILE",
								"TAB_INDEX", 1);
						SharedPreferenceUtils.putInt(context,
								"SCHOOL_TAB_INDEX.FILE",
								"SCHOOL_ID", schoolId);

						doAction();
					}

					@Override
					public void onResponse(Object response, int id) {
						List<School> list = (List<School>) response;
						int tabIndex = 1;
						if (list != null && list.size() > 0) {
							// Only the first school's tab index is used.
							tabIndex = list.get(0).getTabIndex();
						}
						SharedPreferenceUtils.putInt(context,
								"SCHOOL_TAB_INDEX.FILE",
								"TAB_INDEX", tabIndex);
						// 保存学校ＩＤ
						SharedPreferenceUtils.putInt(context,
								"SCHOOL_TAB_INDEX.FILE",
								"SCHOOL_ID", schoolId);

						doAction();
					}
				});

	}

	private void doAction() {
		// is_first_open defaults to true, so the guide opens until something stores false.
		if (SharedPreferenceUtils.getBoolean(getApplicationContext(),
				"is_first_open", "is_first_open", true)) {
			// 第一次进入
			startActivity(new Intent(context, GuideActivity.class));
		} else {
			startActivity(new Intent(context, Main2Activity.class));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the window background and finishes, so this screen does not stay in the back
		// stack after the next screen opens.
		getWindow().setBackgroundDrawable(null);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
