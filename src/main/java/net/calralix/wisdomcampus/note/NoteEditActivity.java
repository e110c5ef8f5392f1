/*
 * Screen for creating or editing a rich-text note with inline images. A note's content is one
 * string with each image written as an <img src="path"/> tag: getEditData builds that string, and
 * showDataSync with showEditData splits it back into text and image pieces on an io thread, then
 * adds them to the editor on the main thread. Adding images goes through a permission request,
 * then the photo picker result, then insertImagesSync, which compresses and saves each picture in
 * the background. saveNoteData writes through NoteManager and hands the note back to the caller
 * with setResult, using the key and code the caller supplied.
 */
package net.calralix.wisdomcampus.note;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.orhanobut.logger.Logger;
import com.sendtion.xrichtext.RichTextEditor;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.NoteGroupManager;
import net.calralix.wisdomcampus.daomanager.NoteManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoteEditActivity extends AppCompatActivity{
	/**
	 * Shares the value 1 with REQUEST_CODE_CHOOSE_PHOTO without clashing, because permission
	 * results and activity results arrive through separate callbacks.
	 */
	private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;//图片选择权限请求码
	/**
	 * The TYPE extra is 0 for a new note (also the default when absent) and 1 to edit; after the
	 * first save in new mode, flag is switched to 1.
	 */
	public static final String TYPE = "NoteEditActivity_TYPE";//通过Flag来判断是编辑还是新建
	public static final String RESULT_CODE = "NoteEditActivity_RESULT_CODE";//返回的resultCode
	public static final String RESULT_KEY = "NoteEditActivity_RESULT_KEY"; //返回结果的key

	private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;

	private Context mContext;
	private CustomTitlebar mCustomTitleBar;
	private EditText mEtNewTitle;
	private TextView mTvNewTime;
	private TextView mTvNewGroup;
	private RichTextEditor mEtNewContent;

	private PromptDialog promptDialog;//提示框弹出

	/**
	 * Read once when the activity is built; saveNoteData calls user.getServiceId(), so a logged-in
	 * user is expected.
	 */
	private User user = LoginCheck.getLoginedUser();//当前登录用户
	private int flag;//活动标志
	private Note note;
	private NoteGroup folder;

	private int resultCode;
	private String resultKey; //活动返回码和传递内容
	private long groupid;

	/**
	 * The four "old" values are a snapshot that saveNoteData compares against, so it skips the
	 * database update when nothing changed.
	 */
	private String myTitle;//旧标题
	private String myContent;//旧内容
	private String myNoteTime;//旧时间
	private String myGroupName;//旧文件夹名字


	private int screenWidth; //屏幕宽度
	private int screenHeight; //屏幕高度

	/**
	 * Both subscriptions are kept so onDestroy can unsubscribe them, which stops callbacks from
	 * touching this activity's views after it is destroyed.
	 */
	private Subscription subsLoading;
	private Subscription subsInsert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_edit);

		// Order matters: the views must exist and initParams must have read flag, note and folder
		// before initEvents branches on flag and fills the views.
		initViews();

		initParams();

		initEvents();
	}

	@Override
	protected void onDestroy() {
		// Either subscription can be null if that load or insert never started.
		if (subsLoading != null) {
			subsLoading.unsubscribe();
		}
		if (subsInsert != null) {
			subsInsert.unsubscribe();
		}
		super.onDestroy();
	}

	private void initViews(){
		mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
		mEtNewTitle = (EditText) findViewById(R.id.et_new_title);
		mTvNewTime = (TextView) findViewById(R.id.tv_new_time);
		mTvNewGroup = (TextView) findViewById(R.id.tv_new_group);
		mEtNewContent = (RichTextEditor) findViewById(R.id.et_new_content);
	}

	private void initParams(){
		mContext = this;
		promptDialog = new PromptDialog(this);

		flag=getIntent().getIntExtra(TYPE,0);
		note =(Note) getIntent().getSerializableExtra(Note.KEY);
		// A fresh Note is made only in new mode when none was passed; edit mode relies on the Note
		// passed in the intent.
		if(flag==0&&note==null){
			note=new Note(); //新建模式
		}
		resultCode=getIntent().getIntExtra(RESULT_CODE,0);
		resultKey=getIntent().getStringExtra(RESULT_KEY);
		// The group id defaults to 0; in new mode initEvents reads folder.getName(), so the id
		// must match a stored group.
		groupid=getIntent().getLongExtra("groupid",0);
		folder=NoteGroupManager.getInstance().queryNoteGroupById(groupid);
	}

	private void initEvents(){
		mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener(){
			@Override
			public void performAction(View view) {
				switch (view.getId()){
					// The left icon closes without saving, the right icon saves by hand, and the
					// second right icon starts adding an image through the permission request.
					case R.id.iv_left:finish();break;

					case R.id.iv_right:saveNoteData(false);break;

					case R.id.iv_right2:choicePhotoWrapper();break;
				}
			}
		});

		if(flag == 1){ //编辑模式
			myTitle = note.getTitle();
			myContent = note.getContent();
			// Uses the same pattern as new mode, so the time texts compared in saveNoteData share
			// one format.
			myNoteTime = DateUtils.dateToString(DateUtils.longToDate(note.getCreateTime()), "yyyy-MM-dd HH:mm:ss");

			// The group is looked up by the note's group id; its name becomes myGroupName, which
			// saveNoteData later uses to find the group again.
			myGroupName = NoteGroupManager.getInstance().queryNoteGroupById(note.getGroupId()).getName();

			mCustomTitleBar.setTilte("编辑笔记");

			mTvNewTime.setText(myNoteTime);
			mTvNewGroup.setText(myGroupName);

			mEtNewTitle.setText(note.getTitle());
			//加载文字和图片数据
			mEtNewContent.post(new Runnable(){
				@Override
				public void run() {
					mEtNewContent.clearAllLayout();
					showDataSync(note.getContent());
				}
			});
		} else { //新建模式
			mCustomTitleBar.setTilte("新建笔记");

			myGroupName=folder.getName();

			mTvNewGroup.setText(myGroupName);

			myNoteTime = DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");

			mTvNewTime.setText(myNoteTime);
		}
	}

	/**
	 * Finds the group by myGroupName and does nothing at all when no group matches. When the title
	 * is blank it is taken from the content (which can include image tags). Every field of the
	 * note is filled and both timestamps are set to the current time on every save. New mode then
	 * inserts the note; edit mode updates it only when something changed.
	 */
	private void saveNoteData(boolean isAuto) {
		//isAuto为true时表示自动保存：不弹提示，也不关闭页面
		String title = mEtNewTitle.getText().toString();
		String content = getEditData();//获取笔记内容：可能是文字，也可能是图文

		String groupname=mTvNewGroup.getText().toString();
		String noteTime=mTvNewTime.getText().toString();
		NoteGroup noteGroup=NoteGroupManager.getInstance().queryByName(user.getServiceId(),myGroupName);
		if(noteGroup!=null){
			if(title.length() == 0){//如果没有设置标题
				// For example, 25 characters of content give the first 20 as the title, 12
				// characters give all 12, and empty content leaves the title empty.
				if(content.length()>20){//如果内容长度大于20个字符，就把内容多余部分去掉
					title = content.substring(0,20);
				}else if(content.length() > 0 && content.length() <= 20){
					title = content;
				}
			}

			long groupId= noteGroup.getId();
			note.setTitle(title);
			note.setContent(content);
			note.setGroupId(groupId);
			note.setGroupName(groupname);
			note.setType(2);//1代表列表，2代表图文
			note.setBgColor("#FFFFFF");
			note. setEncryptStatus(0);
			note.setCreateTime(new Date().getTime());
			note.setLastOprTime(new Date().getTime());
			note.setUserId(user.getServiceId());

			if (flag == 0) {//新建模式
				if (title.length() == 0 && content.length() == 0) { //如果没有设置标题，也没有内容，直接弹提示
					if (!isAuto) {
						promptDialog.showInfo("请输入内容");
					}
				}else{
					Logger.i("note.id:"+note.getId());
					// The new id is the largest stored id plus one; with a largest id of 7 the
					// note gets 8.
					long noteId = NoteManager.getInstance().queryMaxId();
					note.setId(noteId +1);
					NoteManager.getInstance().save(note);
					// Switching to edit mode makes later saves update this note instead of
					// inserting another copy.
					flag = 1;
					if (!isAuto){
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable(resultKey,note);
						intent.putExtras(bundle);
						NoteEditActivity.this.setResult(resultCode,intent);
						finish();
					}
				}
			} else if (flag == 1) { //编辑模式
				// This check compares only these four values, so when all match the new timestamps
				// set above are not written.
				if (!(title.equals(myTitle) && content.equals(myContent) && groupname.equals(myGroupName) && noteTime.equals(myNoteTime))) {
					//如果标题、内容、分类、时间 这4个有一个不一样，就update，全一样就什么也不干
					NoteManager.getInstance().update(note);
				}
				if (!isAuto){
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putSerializable(resultKey,note);
					intent.putExtras(bundle);
					NoteEditActivity.this.setResult(resultCode,intent);
					finish();
				}
			}
		}
	}

	//获取EditText的数据
	private String getEditData() {
		// Text pieces are appended as they are, and image pieces are wrapped as tags. For example
		// "Hi", image /sd/a.jpg, "bye" gives Hi<img src="/sd/a.jpg"/>bye. An item with neither
		// field set adds nothing.
		List<RichTextEditor.EditData> editList = mEtNewContent.buildEditData();
		StringBuffer content = new StringBuffer();
		for (RichTextEditor.EditData itemData : editList) { //本地图片以<img src="本地图片的路径"/>的形式与文字拼接成字符串
			if (itemData.inputStr != null) {
				content.append(itemData.inputStr);
			} else if (itemData.imagePath != null) {
				content.append("<img src=\"").append(itemData.imagePath).append("\"/>");
			}
		}
		return content.toString();
	}

	/**
	 * 异步转换插入图片
	 */
	private void insertImagesSync(final ArrayList<String> photos) {
		promptDialog.showLoading("正在插入");

		subsInsert = Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				try {
					// measure(0, 0) gives the editor a measured width, which onNext passes to
					// insertImage.
					mEtNewContent.measure(0, 0);
					int width = ScreenUtils.getScreenWidth(NoteEditActivity.this);
					int height = ScreenUtils.getScreenHeight(NoteEditActivity.this);
					for (String imagePath : photos) {
						// Each picture is scaled to the screen size and saved again, and the saved
						// copy's path is what gets inserted. An exception on any picture stops the
						// rest and goes to onError, while pictures already sent stay in the
						// editor.
						Bitmap bitmap = ImageUtils.getSmallBitmap(imagePath,width,height);//压缩图片
						imagePath = SDCardUtil.saveToSdCard(bitmap); //保存到本地的路径
						subscriber.onNext(imagePath);
					}
					subscriber.onCompleted();
				} catch (Exception e) {
					e.printStackTrace();
					subscriber.onError(e);
				}
			}
		}).onBackpressureBuffer()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onCompleted() {
						// After the last picture, an edit text holding a single space is added at
						// the end of the editor.
						mEtNewContent.addEditTextAtIndex(mEtNewContent.getLastIndex(), " ");
						promptDialog.showInfo("图片插入成功");
					}

					@Override
					public void onError(Throwable e) {
						promptDialog.showInfo("图片插入失败");
					}

					@Override
					public void onNext(String imagePath) {
						mEtNewContent.insertImage(imagePath, mEtNewContent.getMeasuredWidth());
					}
				});
	}

	private void choicePhotoWrapper() { //选择图片权限
		// Both permissions are asked for under code 1; MPermissions passes the result through the
		// proxy to requestCameraSuccess or requestCameraFailed.
		MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; a cancelled picker leaves the editor unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_CHOOSE_PHOTO: //拍照或选择图片
					insertImagesSync(BGAPhotoPickerActivity.getSelectedImages(data)); //本地图片
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Lets MPermissions route the result to the annotated methods before the base class
		// handles it.
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
	public void requestCameraSuccess() { //有添加图片的权限
		// Opens the photo picker and requests its result under REQUEST_CODE_CHOOSE_PHOTO, with
		// WisdomCampus/NotePhoto under external storage as the directory it is given for photos.
		startActivityForResult(BGAPhotoPickerActivity.newIntent(this,
				new File(Environment.getExternalStorageDirectory(), "WisdomCampus/NotePhoto"), 3, null, false),
				REQUEST_CODE_CHOOSE_PHOTO);
	}

	@PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
	public void requestCameraFailed() { //没有添加图片的权限
		Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
		// Requests again only while the system still shows its prompt, so a lasting denial ends here.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
			MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		}
	}

	/**
	 * 异步显示数据
	 * 注意:为了方便快捷，这里使用了RxJava
	 */
	private void showDataSync(final String html) {
		// The loading dialog stays until onCompleted dismisses it, or until onError replaces it
		// with an error message.
		promptDialog.showLoading("正在加载");
		subsLoading = Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				showEditData(subscriber, html);
			}
		}).onBackpressureBuffer()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()) //被观察者
				.subscribe(new Observer<String>() { //观察者

					@Override
					public void onCompleted() {
						promptDialog.dismiss();
					}

					@Override
					public void onError(Throwable e) {
						promptDialog.showError("解析错误：图片不存在或已损坏");
					}

					@Override
					public void onNext(String text) { //下面是本地图片的形式
						// Only pieces that contain the picture directory path are added as images;
						// any other piece, including a path outside that directory, is added as
						// text.
						if (text.contains(SDCardUtil.getPictureDir())) {
							mEtNewContent.addImageViewAtIndex(mEtNewContent.getLastIndex(), text); //这个text就是图片的路径
						} else { //文字
							mEtNewContent.addEditTextAtIndex(mEtNewContent.getLastIndex(), text);
						}
					}
				});
	}

	/**
	 * 显示数据.
	 * 将html按img标签分割，依次把图片路径或文字发送给订阅者。
	 */
	protected void showEditData(Subscriber<? super String> subscriber, String html) {
		// Splits the html at img tags and sends each piece to the subscriber in order. For an
		// image piece it sends the path only if the file exists; otherwise it shows a toast and
		// skips that piece. The index in the toast counts all pieces, not just images: for ["Hi",
		// "<img…>"] with the file missing, it reports image 1. Any exception ends the stream
		// through onError.
		try {
			List<String> textList = StringUtils.cutStringByImgTag(html);// 分割的出来的文字和图片
			for (int i = 0; i < textList.size(); i++) {
				String text = textList.get(i);
				if (text.contains("<img")) {
					String imagePath = StringUtils.getImgSrc(text); // 图片地址
					File file = new File(imagePath);
					if (file.exists()) {// 如果图片在本地存在
						subscriber.onNext(imagePath);
					} else {
						final int index = i;
						// This runs on the io thread, so the Toast has to be posted through
						// runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "图片" + index + "已丢失，请重新插入！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {// 文字
					subscriber.onNext(text);
				}
			}
			subscriber.onCompleted();
		} catch (Exception e) {
			e.printStackTrace();
			subscriber.onError(e);
		}
	}
}
