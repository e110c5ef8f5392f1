/*
 * Shows the details of one of the user's own skill services, passed in as a serialized OmsSku, and
 * lets the user move on to editing it. onCreate wires the views, reads the extra, then fills the
 * banner and text fields through loadData. Editing a listed item (sale status 0) first goes
 * through soldout, which sends a signed GET request and, on success, marks the item with status 1
 * and posts a MySkillUpdateEvent of type 2. This activity subscribes to that event type and
 * refills its views from the event's OmsSku while `show` is set.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.youth.banner.Banner;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Date;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.event.MySkillUpdateEvent;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.GlideImageLoader;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MySkillServiceDetailActivity extends BaseActivity {

	private Context context;


	private CustomTitlebar customTitleBar;
	private Banner banner;
	private TextView title;
	private TextView price;
	private TextView oum;
	private TextView content;
	private TextView notice;
	private TextView update;
	/**
	 * Set in initParams and cleared in onDestroy; the event handler only reloads views while it is
	 * true.
	 */
	private boolean show=false;

	/**
	 * Intent extra key under which callers must put the OmsSku before starting this activity.
	 */
	public static final String OMS_SKU_NAME="MySkillServiceDetailActivity.OMS_SKU_NAME";

	private OmsSku omsSku;

	private PromptDialog promptDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before the null check below, so the early return still leaves the
		// subscriber registered until onDestroy unregisters it.
		EventBus.getDefault().register(this);//注册订阅者
		setContentView(R.layout.activity_my_skill_service_detail);
		initViews();
		initParams();
		// initParams has already called finish() when the extra is missing; returning here keeps
		// initEvents from dereferencing a null omsSku.
		if(omsSku==null){
			return;
		}
		initEvents();
	}

	private void initViews() {
		customTitleBar=(CustomTitlebar)findViewById(R.id.custom_title_bar);
		banner=(Banner)findViewById(R.id.banner_skill);
		title=(TextView)findViewById(R.id.title);
		price=(TextView)findViewById(R.id.price);
		oum=(TextView)findViewById(R.id.oum);
		content=(TextView)findViewById(R.id.content);
		notice=(TextView)findViewById(R.id.notice);
		update=(TextView)findViewById(R.id.update);
	}

	private void initParams() {
		context=this;
		show=true;
		promptDialog=new PromptDialog(this);

		omsSku=(OmsSku) this.getIntent().getSerializableExtra(OMS_SKU_NAME);
		if(omsSku==null){
			Toast.makeText(context,"网络错误，请稍后重试。",Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initEvents() {
		customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
			@Override
			public void performAction(View view) {
				if(view.getId()==R.id.iv_left){
					finish();
				}
			}
		});

		loadData();
	}

	private void loadData() {
		initBanner();

		title.setText(omsSku.getName());
		price.setText("￥"+omsSku.getSaleUnitPrice());
		// The unit code is looked up in the local dictionary; when no entry matches, the suffix
		// falls back to " / 件".
		DictItem item= DictItemManager.getInstance().queryById(omsSku.getUom());
		if(item!=null){
			oum.setText(" / "+item.getDescription());
		}else{
			oum.setText(" / 件");
		}
		content.setText(StringUtils.replaceLine(omsSku.getDescription()));
		notice.setText(StringUtils.replaceLine(omsSku.getNoticeItems()));
		// loadData can run again from the event handler, so this listener is replaced each time
		// rather than stacked.
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Status 0 makes the user confirm taking the item off sale first; any other status
				// opens the editor directly with the current omsSku.
				if(omsSku.getSaleStatus()==0){
					new CircleDialog.Builder(MySkillServiceDetailActivity.this)
							.setWidth(0.7f)
							.setTitle("提示")
							.setText("要修改商品信息，需要下架商品？")
							.setPositive("下架", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									soldout();
								}
							}).configPositive(new ConfigButton() {
						@Override
						public void onConfig(ButtonParams params) {
							params.textColor = Color.parseColor("#ff0000"); //设置字体颜色
						}
					})
							.setNegative("取消", null)
							.setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.show();
				}else{
					Intent intent=new Intent(context,MySkillServiceEditActivity.class);
					Bundle bundle=new Bundle();
					// The edit screen is expected to read the item under this literal key, not
					// under this class's OMS_SKU_NAME.
					bundle.putSerializable("MySkillServiceEditActivity.OMS_SKU_NAME",omsSku);
					intent.putExtras(bundle);
					MySkillServiceDetailActivity.this.startActivity(intent);
				}
			}
		});
	}

	private void initBanner() {
		//设置图片加载器
		banner.setImageLoader(new GlideImageLoader());
		//设置banner样式
		banner.setBannerStyle(1);
		//设置指示器位置（当banner模式中有指示器时）
		banner.setIndicatorGravity(6);
		//设置图片集合
		banner.setImages(omsSku.getPicList());
		//设置轮播时间
		banner.setDelayTime(3500);
		//设置自动轮播
		banner.isAutoPlay(true);
		//banner设置方法全部调用完毕时最后调用
		banner.start();
	}

	private void soldout(){
		// Millisecond timestamp; it is both sent as a query parameter and mixed into the
		// signature, so both must use the same string.
		String timestamp = "" + (new Date()).getTime();
		// The encrypted token has every '%' replaced with '-' before it goes into the URL.
		String accessToken= PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
		// The signature is the MD5 of timestamp, then the raw (unencrypted) access token, then a
		// fixed suffix, in that order.
		String sign = Md5Code.createMd5Code(timestamp +SessionManager.getInstance().getAccessToken()+"SIGN_SALT_PLACEHOLDER");
		String params = omsSku.getSku();
		Logger.i("未加密params："+params);
		// The SKU id is encrypted and has '%' replaced with '-', the same way as the access token.
		params=PasswordEncryptor.encrypt(params).replaceAll("%","-");
		String baseUrl="http://203.0.113.10/zhxyomsserver/zhxyoms/sku/soldOutSku";
		String path=baseUrl+"?sign="+sign+"&accessToken="+accessToken+"&timestamp="+timestamp+"&params="+params;
		Logger.i("上架服务url："+baseUrl);
		OkHttpUtils
				.get()
				.url(path)
				.build()
				.execute(new com.zhy.http.okhttp.callback.Callback() {
					@Override
					public Object parseNetworkResponse(Response response, int id) throws Exception {
						// The body is trimmed and parsed as a ReturnMsg; the parsed object is what
						// onResponse receives.
						String result = response.body().string().trim();
						Gson gson = new Gson();
						ReturnMsg returnMsg=gson.fromJson(result,ReturnMsg.class);
						return returnMsg;
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(context,"网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(Object response, int id) {
						ReturnMsg returnMsg=(ReturnMsg) response;
						if(returnMsg.success){
							Logger.i(returnMsg.success+":"+returnMsg.data);
							Toast.makeText(context,"下架成功！",Toast.LENGTH_SHORT).show();
							// Status 1 records the off-sale state locally, so the next click on
							// update skips the confirmation dialog.
							omsSku.setSaleStatus(1);
							// Type 2 is the type this activity's own subscriber reacts to, so
							// posting it also makes this screen reload from omsSku.
							EventBus.getDefault().post(new MySkillUpdateEvent(2,omsSku));
							Intent intent=new Intent(context,MySkillServiceEditActivity.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("MySkillServiceEditActivity.OMS_SKU_NAME",omsSku);
							intent.putExtras(bundle);
							MySkillServiceDetailActivity.this.startActivity(intent);
						}else{
							Toast.makeText(context,"下架失败！",Toast.LENGTH_SHORT).show();
						}
					}
				});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		show=false;
		EventBus.getDefault().unregister(this);//反注册EventBus
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMySkillUpdateEvent(MySkillUpdateEvent event) {
		// Events of any other type, or ones arriving after onDestroy, are ignored.
		if(show&&event.getType()==2){
			omsSku=event.getOmsSku();
			loadData();
		}
	}
}
