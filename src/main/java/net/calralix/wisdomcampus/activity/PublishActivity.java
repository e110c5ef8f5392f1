/*
 * Lets the user write text and attach up to nine photos, taken with the camera or picked from the
 * gallery. It uploads those photos as one multipart form, then runs the publish step chosen by
 * mFlag. Each picked image is re-encoded by getTwoImage into two JPEG copies, a "big_" one of
 * about 200 KB and a small one of about 60 KB. Only when both copies are found under zhxy/temp on
 * external storage is its Uri added to mImgUriLists, the list ImageAdapter draws in the grid. The
 * upload sends the big_ copies from that folder, and picsServerNames is cleared before each upload
 * and refilled from the server reply.
 */
package net.calralix.wisdomcampus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.PicServer;
import net.calralix.wisdomcampus.model.Picture;
import net.calralix.wisdomcampus.utils.PathUtils;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 发布社会活动、话题和楼层
 */
public class PublishActivity extends BaseActivity {

	/**
	 * Intent extra keys: FLAG_VALUE picks one of the FLAG_ modes (default FLAG_SOCIAL), and
	 * SOCIAL_ID is read only in FLAG_SOCIAL mode.
	 */
	public static final String FLAG_VALUE = "FLAG_VALUE";
	public static final String SOCIAL_ID = "SOCIAL_ID";
	public static final String TAG = "PublishActivity";

	// 发布案件的标识，默认是移动社区的案件
	public static final int FLAG_SOCIAL = 1;
	/**
	 * Values for FLAG_VALUE; after the image upload, mFlag picks which publish method runs.
	 */
	public static final int FLAG_SOCIAL_COMMENT = 2;
	public static final int FLAG_GROUP = 3;
	public static final int FLAG_GROUP_COMMENT = 4;

	/* 自定义标题栏 */
	private CustomTitlebar customTitlebar;

	private Button mPublishBtn;

	private EditText mEditText;

	private GridView mGridview;

	// 动态适配的信息列表
	private List<Uri> mImgUriLists = new ArrayList<Uri>();

	/**
	 * Shares the same mImgUriLists object, so every change to the list must be followed by
	 * notifyDataSetChanged for the grid to redraw.
	 */
	private ImageAdapter mImageAdapter;

	// 标识发布的是移动社区案件
	private int mFlag;

	// 案件ID
	private int mSocialId;

	private Context mComtext;

	// 发布进度对话框
	private ProgressDialog dialog;

	/**
	 * Request codes sent with startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1; // 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2; // 从相册中选择

	/** 照片名称 */
	private String imageName = "";

	/** 上传图片属性 */
	private List<Picture> picsServerNames = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		// initViews must run first, because initEvents attaches the adapter and listeners to the
		// views it looks up.
		initViews();
		initParams();
		initCustomTitlebar();
		initEvents();
	}

	/**
	 * 初始化自定义标题栏
	 */
	private void initCustomTitlebar() {
		customTitlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar_publish_activity);
		customTitlebar.setTilte("发布");
		customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

			@Override
			public void performAction(View view) {
				// Only the left icon acts; any other title bar click is ignored.
				if (view.getId() == R.id.iv_left) {
					PublishActivity.this.finish();
				}
			}
		});
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks do nothing at all, and super is only called on RESULT_OK.
		if (resultCode == RESULT_OK) {

			String pathString = null;
			switch (requestCode) {

			case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
				// This is the same file that showPhotoDialog passed to the camera as EXTRA_OUTPUT,
				// so imageName must not change between the launch and this result.
				pathString = Environment.getExternalStorageDirectory()
						.toString() + "/zhxy/temp/" + imageName;
				break;

			case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
				// 做非空判断，避免返回数据为空时报异常
				if (data != null) {
					// A null path, including when data is null, reaches getTwoImage as a null Uri
					// and shows the failure toast.
					pathString = PathUtils.getPath(getApplicationContext(),
							data.getData());
				}
				break;

			}
			String imageUrl = pathString;
			// Wraps the path as a file Uri so that later getPath calls return a file-system path;
			// false means the image is added to the list.
			getTwoImage(imageUrl == null ? null : Uri.fromFile(new File(imageUrl)), false);

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initParams() {
		mComtext = this;
		// Falls back to FLAG_SOCIAL when the caller sets no flag.
		mFlag = getIntent().getIntExtra(FLAG_VALUE, FLAG_SOCIAL);
		if (mFlag == FLAG_SOCIAL) {
			// Unboxes the extra, so in FLAG_SOCIAL mode the caller must supply an Integer, or a
			// NullPointerException is thrown.
			mSocialId = (Integer) getIntent().getSerializableExtra(SOCIAL_ID);
		}
	}

	private void initViews() {
		mPublishBtn = (Button) findViewById(R.id.btn_publish_activity);
		mEditText = (EditText) findViewById(R.id.et_publish_content);
		mGridview = (GridView) findViewById(R.id.gridview_publish);
	}

	private void initEvents() {
		mImageAdapter = new ImageAdapter(this, mImgUriLists);
		mGridview.setAdapter(mImageAdapter);
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While fewer than nine images exist, the grid has one extra last cell that acts
				// as the add button. With 3 images, positions 0 to 2 open view/delete and position
				// 3 opens the photo dialog; with 9 images there is no add cell.
				if (mImgUriLists.size() < 9
						&& position == mImgUriLists.size()) {// 点击的是添加图片的位置
					// 弹出选择图片框
					showPhotoDialog();
				} else {
					checkDialog(position);
				}
			}

		});
		mPublishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text is required but images are not; with no images the form carries no files
				// and the upload still runs.
				if (StringUtils.isNullOrEmpty(mEditText.getText().toString()
						.trim())) {
					Toast.makeText(PublishActivity.this.getApplicationContext(), "请输入文字内容....",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A new spinner is made on each click; it is dismissed in onError.
				dialog = new ProgressDialog(mComtext);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("正在发布...");
				dialog.show();
				savePicsToServer();
			}
		});
	}

	/**
	 * 提交图片
	 */
	private void savePicsToServer() {
		// Cleared first so that a retry does not pile new server names onto those from an earlier
		// attempt.
		picsServerNames.clear();

		PostFormBuilder builder = buildFiles();

		builder.url("http://www.campus.example/file-upload/upload/img.do")
				.addHeader("Content-Type", "multipart/form-data").build()
				.execute(new Callback() {

					@Override
					public Object parseNetworkResponse(Response response,
							int id) throws Exception {
						return parseSociaActivityNetworkResponse(response);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						Log.e(TAG, "上传图片失败", e);
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "上传图片失败,请重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(Object b, int id) {

						// A null result or an empty pic list leaves picsServerNames empty, but the
						// switch below still runs.
						PicServer serverPic = (PicServer) b;
						if (serverPic != null && serverPic.getPics().size() > 0) {
							for (Picture pic : serverPic.getPics()) {
								picsServerNames.add(pic);
							}
							Log.i(TAG,
									"上传图片结果：" + serverPic.getStatus() + ","
											+ serverPic.getMsg());
						}
						switch (mFlag) {
						case FLAG_SOCIAL:
							publishSocialActivity();
							break;
						case FLAG_SOCIAL_COMMENT:
							publishTopicActivity();
							break;
						case FLAG_GROUP:
							publishTopicFloorActivity();
							break;
						}
					}
				});
	}

	/**
	 * 解析上传多图片的返回结果
	 * 
	 * @param response
	 * @return
	 */
	private Object parseSociaActivityNetworkResponse(Response response) {
		String jsonString;
		try {
			// The body is URL-decoded as UTF-8 before the JSON parse; an IOException is rethrown
			// unchecked instead of returning null.
			jsonString = URLDecoder.decode(response.body().string().trim(),
					"UTF-8");
			Log.i(TAG, jsonString);
			Gson gson = new Gson();
			PicServer model = gson.fromJson(jsonString, PicServer.class);
			return model;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private PostFormBuilder buildFiles() {
		PostFormBuilder builder = OkHttpUtils.post();
		for (int i = 0; i < mImgUriLists.size(); i++) {
			// Sends each image's big_ copy under its index as the form field name. For example,
			// list item 0 with path .../IMG_1.jpg is sent as field "0" with file name
			// big_IMG_1.jpg.
			String path = mImgUriLists.get(i).getPath();
			String filename = path.substring(path.lastIndexOf("/") + 1);
			File file = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/zhxy/temp/big_" + filename);

			builder.addFile(i + "", "big_" + filename, file);
		}
		return builder;
	}

	/**
	 * 查看/删除图片
	 */
	private void checkDialog(final int position) {
		// Reuses the two-item dialog layout from showPhotoDialog, here filled with view and delete
		// actions.
		final AlertDialog dlg_img = new AlertDialog.Builder(this).create();
		dlg_img.show();
		final Window window = dlg_img.getWindow();
		window.setContentView(R.layout.fx_dialog_social_main);

		TextView content1 = (TextView) window.findViewById(R.id.tv_content1);
		content1.setText("看大图");
		content1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent in = new Intent(Intent.ACTION_VIEW);
				in.setDataAndType(mImgUriLists.get(position), "image/*");
				startActivity(in);
				dlg_img.cancel();
			}
		});
		TextView content2 = (TextView) window.findViewById(R.id.tv_content2);
		content2.setText("删除");
		content2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the position captured when the dialog opened; removing it shifts later
				// images down one slot, and the add cell comes back once fewer than nine remain.
				mImgUriLists.remove(position);
				mImageAdapter.notifyDataSetChanged();
				dlg_img.cancel();
			}
		});
	}

	@SuppressLint("SdCardPath")
	private void getTwoImage(Uri imageUrl, boolean isfresh) {
		if (imageUrl == null) {
			Toast.makeText(getApplicationContext(), "添加图片失败,请重试...",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Takes the last path segment, so /x/y/a.jpg yields a.jpg; both copies are named from it.
		String filename = imageUrl.getPath();
		filename = filename.substring(filename.lastIndexOf("/") + 1);
		// Size caps are in KB: the big_ copy is for upload and the small one is capped at 60.
		save(imageUrl.getPath(), 200, "big_" + filename);
		save(imageUrl.getPath(), 60, filename);

		String imageName_temp = filename;
		Log.e("imageUrl---->>>>", imageUrl.getPath());
		Log.e("imageName_temp---->>>>", imageName_temp);
		File file = new File(
				Environment.getExternalStorageDirectory().toString()
						+ "/zhxy/temp/" + imageName_temp);
		File file2 = new File(
				Environment.getExternalStorageDirectory().toString()
						+ "/zhxy/temp/" + "big_" + imageName_temp);
		// save reports no errors to the caller, so success is judged only by both files existing.
		if (file.exists() && file2.exists()) {
			// With isfresh true the copies are only regenerated and the list is left unchanged.
			if (!isfresh) {
				mImgUriLists.add(imageUrl);
				mImageAdapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(getApplicationContext(), "添加图片失败,请重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void save(String imageUrl, int size, String imageName_temp) {
		try {
			Bitmap bm = null;
			// The image is decoded, turned upright using its EXIF angle, and JPEG-encoded once at
			// quality 100 to measure its size.
			bm = PictureUtil.getSmallBitmap(imageUrl);
			int degree = readPictureDegree(imageUrl);// 放置信息的角度
			if (degree != 0) {
				bm = rotateBitmap(bm, degree);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			FileOutputStream fos = new FileOutputStream(new File(
					PictureUtil.getAlbumDir(), imageName_temp));
			// The loop first encodes again at quality 100, then at 70 and 40. It stops once the
			// data is at or under the limit, or when the quality reaches 10, which is never used,
			// so 40 is the lowest quality tried.
			try {
			// 压缩后图片大于size KB时降低质量继续压缩，每次减少30
			for (int options = 100; baos.toByteArray().length / 1024 > size
					&& options > 10; options -= 30) {
				baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
				bm.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			}

			// Writes the result of the last pass even if it is still above the limit.
			fos.write(baos.toByteArray());
			} finally {
				fos.close();
			}

			baos.close();
		} catch (Exception e) {
			Log.e(TAG, "保存图片失败", e);
			// Removes any partial file, so the existence check in getTwoImage reports the image as
			// not added.
			new File(PictureUtil.getAlbumDir(), imageName_temp).delete();
		}
	}

	/**
	 * Turns the EXIF orientation into clockwise degrees. Only the 90, 180 and 270 rotations count;
	 * any other value, or a file whose EXIF can't be read, gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;

		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;

			}
		} catch (IOException e) {
			e.printStackTrace();

		}

		return degree;

	}

	/**
	 * A null bitmap is returned as is; otherwise a new, filtered bitmap rotated by the given
	 * degrees is returned.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
		if (bitmap == null)
			return bitmap;
		Matrix m = new Matrix();
		m.postRotate(rotate);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
	}

	/**
	 * 拍照相关业务
	 */
	private void showPhotoDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this)
				.create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.fx_dialog_social_main);

		TextView content1 = (TextView) window.findViewById(R.id.tv_content1);
		content1.setText("拍照");
		content1.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				// Builds a name from month, day, time and milliseconds; for 5 March 14:07:09.005
				// it gives "030514070905.jpg".
				imageName = getNowTime() + ".jpg";
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				intentFromCapture
						.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(
										Environment
												.getExternalStorageDirectory()
												.toString()
												+ "/zhxy/temp/",
										imageName)));
				System.out.println("take photo:"
						+ Uri.fromFile(new File(
								Environment.getExternalStorageDirectory()
										.toString() + "/zhxy/temp/",
								imageName)));
				startActivityForResult(intentFromCapture,
						PHOTO_REQUEST_TAKEPHOTO);
				System.out.println("take photo:" + imageName);
				dlg.cancel();
			}
		});
		TextView content2 = (TextView) window.findViewById(R.id.tv_content2);
		content2.setText("相册");
		content2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery result path comes from PathUtils, so the imageName set here is not
				// used in that branch.
				imageName = getNowTime() + ".jpg";
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*"); // 图片格式
				startActivityForResult(intentFromGallery,
						PHOTO_REQUEST_GALLERY);
				dlg.cancel();
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmssSS");
		return formatter.format(curDate);
	}

	class ImageAdapter extends BaseAdapter {
		Context context;
		List<Uri> list;
		LayoutInflater inflater;

		public ImageAdapter(Context con, List<Uri> list) {
			context = con;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int size = list.size();
			// Adds one slot for the add cell until nine images exist: 4 images give 5 cells, and 9
			// give 9.
			return (size < 9) ? size + 1 : size;
		}

		@Override
		public Uri getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new view on every call and ignores convertView.
			convertView = inflater.inflate(
					R.layout.item_publish_gridview_image, null);
			SimpleDraweeView imageView = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_image);
			// The add cell has no list item, so getItem must not be called for it.
			if (position == list.size() && list.size() < 9) {
				// 如果是最后一张图片，显示+，最多添加9张图片
				imageView.getHierarchy().setPlaceholderImage(R.mipmap.zx);
			} else {
				imageView.setImageURI(getItem(position));
			}
			return convertView;
		}
	}

	/**
	 * 发布社会活动
	 */
	private void publishSocialActivity() {

	}

	/**
	 * 发布话题
	 */
	private void publishTopicActivity() {

	}

	/**
	 * 发布话题层
	 */
	private void publishTopicFloorActivity() {

	}

}
