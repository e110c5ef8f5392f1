/*
 * Shows a full-width bottom dialog with a text field, a one-slot photo grid and a send button, and
 * passes what the user writes to the host activity through DialogFragmentDataCallback. When the
 * dialog is built, it pre-fills the text and picture from the host's saved draft. When it is
 * dismissed or cancelled, it writes the current text and picPath back as the new draft. Choosing a
 * photo first asks for storage and camera permissions; a grant opens the picker. Each picker or
 * preview result updates the grid, picPath and the send button's state.
 */
package net.calralix.wisdomcampus.discover.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.orhanobut.logger.Logger;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.discover.listener.DialogFragmentDataCallback;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.StringUtils;

/**
 * 评论回复对话框
 */

public class CommentDialogFragment extends DialogFragment implements View.OnClickListener, BGASortableNinePhotoLayout.Delegate {

    /**
     * The permission proxy switches on the literal 1, so changing this value stops grant and deny
     * results from reaching requestCameraSuccess and requestCameraFailed.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    /**
     * Codes 2 and 3 tell picker results from preview results in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 2;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 3;

    private EditText commentEditText;
    private ImageView photoButton;
    private ImageView sendButton;
    private BGASortableNinePhotoLayout snplPhotos;
    private InputMethodManager inputMethodManager;
    private String hint;
    private Context context;
    private DialogFragment mFragment;
    /**
     * Path of the single attached image, or empty when there is none. It is sent with the text and
     * saved as part of the draft.
     */
    private String picPath;
    private DialogFragmentDataCallback dataCallback;

    /**
     * Call before showing the dialog. It sets the hint, the context and mFragment. It also clears the
     * image path.
     */
    public void setContext(Context context,String hint) {
        this.mFragment=this;
        this.context=context;
        this.hint=hint;
        this.picPath="";
    }

    @Override
    public void onAttach(Context context) {
        // The check runs before super.onAttach, so a host without the interface fails at attach
        // time rather than at the cast in fillEditText.
        if (getActivity() instanceof DialogFragmentDataCallback){

        }else{
            throw new IllegalStateException("DialogFragment 所在的 activity 必须实现 DialogFragmentDataCallback 接口");
        }
        super.onAttach(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(),R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fragment_comment_layout);
        // Touching outside never closes the sheet, so it ends only through send or a cancel.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window!=null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        commentEditText = (EditText) dialog.findViewById(R.id.edit_comment);
        photoButton = (ImageView) dialog.findViewById(R.id.image_btn_photo);
        sendButton = (ImageView) dialog.findViewById(R.id.image_btn_comment_send);
        snplPhotos= (BGASortableNinePhotoLayout) dialog.findViewById(R.id.snpl_photos);
        // The views must be looked up first, because fillEditText writes into commentEditText and
        // snplPhotos and then calls rebuildSendBtn, which reads sendButton.
        fillEditText();
        setSoftKeyboard();
        commentEditText.setHint(hint);
        commentEditText.addTextChangedListener(mTextWatcher);
        photoButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // With at most one photo and no plus tile, photos can be added only through photoButton.
        snplPhotos.setMaxItemCount(1);//设置最大选择图片数为1
        snplPhotos.setEditable(true);
        snplPhotos.setPlusEnable(false);//不显示添加按钮
        snplPhotos.setSortable(false);
        snplPhotos.setDelegate(this);
        return dialog;
    }

    private void fillEditText(){
        // dataCallback is assigned only here, so onClick, onDismiss and onCancel depend on
        // onCreateDialog having run first.
        dataCallback= (DialogFragmentDataCallback) getActivity();
        //回复评论会出现[图片]
        String str=dataCallback.getCommentText().replaceAll("\\[图片\\]", "");
        commentEditText.setText(str);
        // Puts the cursor after the restored text.
        commentEditText.setSelection(str.length());
        //显示图片
        String b= dataCallback.getCommentPic();
        // A non-empty draft picture becomes a one-item grid and also sets picPath, so sending
        // without changes still carries it.
        if (!StringUtils.isNullOrEmpty(b)){
            ArrayList<String> list=new ArrayList<>();
            list.add(b);
            snplPhotos.setData(list);
            picPath=b;
        }
        rebuildSendBtn();
    }

    private void setSoftKeyboard() {
        // 设置Edittext获得焦点
        commentEditText.setFocusable(true);
        commentEditText.setFocusableInTouchMode(true);
        commentEditText.requestFocus();
        //布局完成后弹出软键盘
        commentEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                inputMethodManager = (InputMethodManager) commentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null && inputMethodManager.showSoftInput(commentEditText, 0))
                    commentEditText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
    /**
     * Re-evaluates the send button after every edit, so typing or clearing text toggles it at
     * once.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            rebuildSendBtn();
        }
    };

    /**
     * 发送按钮是否为可使用状态
     * 文字或图片有一个存在则启用发送
     */
    private void rebuildSendBtn() {
        // Text "   " trims to length 0; with an empty grid the button is disabled and tinted
        // iconCover. Any one photo with empty text still enables it with the accent tint.
        if (commentEditText.getText().toString().trim().length() > 0 ||snplPhotos.getData().size()>0) {
            this.sendButton.setEnabled(true);
            this.sendButton.setClickable(true);
            this.sendButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        } else {
            this.sendButton.setEnabled(false);
            this.sendButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.iconCover));

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_btn_photo:
                choicePhotoWrapper();
                break;
            case R.id.image_btn_comment_send:
                // The untrimmed text and picPath go to the host first. The fields are then cleared
                // before dismiss, so onDismiss saves an empty draft.
                dataCallback.commentResult(commentEditText.getText().toString(),picPath);
                commentEditText.setText("");
                picPath="";
                snplPhotos.setData(new ArrayList<>());
                KeyBoardUtils.closeKeybord(commentEditText,getActivity());
                dismiss();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Saves the current contents as the host's draft, which after a send are empty.
        dataCallback.setCommentText(commentEditText.getText().toString(),picPath);
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The cancel path stores the draft the same way, so text typed before backing out is
        // restored next time.
        dataCallback.setCommentText(commentEditText.getText().toString(),picPath);
        super.onCancel(dialog);
    }

    //九宫格实现各种操作
    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Uses the same permission request as photoButton.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removing the only slot also clears picPath, so a later send carries no image.
        snplPhotos.removeItem(position);
        picPath="";
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The current paths serve as both the full and the selected lists, starting at the tapped
        // position. The result returns under REQUEST_CODE_PHOTO_PREVIEW.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(getActivity(), snplPhotos.getMaxItemCount(),models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {//选择照片
            // The grid is replaced by the picker's selection, and picPath takes the first path
            // only when that list is non-empty; otherwise picPath keeps its earlier value.
            snplPhotos.setData(BGAPhotoPickerActivity.getSelectedImages(data));
            if (snplPhotos.getData()!=null && snplPhotos.getData().size()>0)
            picPath=snplPhotos.getData().get(0);
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PHOTO_PREVIEW) {//预览
            snplPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
            // If the preview leaves nothing selected, picPath becomes empty to match the grid.
            picPath=(snplPhotos.getData()!=null && snplPhotos.getData().size()>0) ? snplPhotos.getData().get(0) : "";
        }
        // Runs for every result, including cancelled ones, so the button always reflects the grid
        // as it is now.
        rebuildSendBtn();
    }

    /**
     *拍照或者选择本地图片，动态获取权限
     */
    private void choicePhotoWrapper() {
        // Both permissions are requested under code 1. The outcome returns through
        // onRequestPermissionsResult to requestCameraSuccess or requestCameraFailed.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions dispatches the result to the annotated handlers below.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // Camera shots taken inside the picker are stored in this folder under the external
        // storage root.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        Logger.i(snplPhotos.getMaxItemCount()+","+snplPhotos.getItemCount());
        // The picker may return up to the remaining slots: with an empty grid, 1 - 0 = 1 photo.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(getActivity(), takePhotoDir, snplPhotos.getMaxItemCount()-snplPhotos.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        // Tells the user that choosing a picture needs photo access and camera permissions.
        Toast.makeText(getActivity(), "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
    }
}
