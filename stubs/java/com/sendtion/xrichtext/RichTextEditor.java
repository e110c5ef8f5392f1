// Stand-in for XRichText (com.sendtion.xrichtext): an editor made of text fields and images in
// order; an image goes in at the cursor, splitting the text there, and can be removed with its ×.
package com.sendtion.xrichtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RichTextEditor extends ScrollView {
    private final LinearLayout mAllLayout;
    private EditText mLastFocusEdit;
    private final OnFocusChangeListener mFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mLastFocusEdit = (EditText) v;
            }
        }
    };

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAllLayout = new LinearLayout(context);
        mAllLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mAllLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        EditText first = createEditText("请输入内容");
        mAllLayout.addView(first, editParams());
        mLastFocusEdit = first;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private LinearLayout.LayoutParams editParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private EditText createEditText(String hint) {
        EditText editText = new EditText(getContext());
        editText.setHint(hint);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setPadding(dp(4), dp(4), dp(4), dp(4));
        editText.setOnFocusChangeListener(mFocusListener);
        return editText;
    }

    /** Removes every text field and image. */
    public void clearAllLayout() {
        mAllLayout.removeAllViews();
        mLastFocusEdit = null;
    }

    /** The index after the last block, for appending. */
    public int getLastIndex() {
        return mAllLayout.getChildCount();
    }

    public void addEditTextAtIndex(int index, CharSequence text) {
        EditText editText = createEditText("");
        editText.setText(text);
        mAllLayout.addView(editText, Math.min(index, mAllLayout.getChildCount()), editParams());
        mLastFocusEdit = editText;
    }

    public void addImageViewAtIndex(int index, String imagePath) {
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        addImage(index, imagePath, width);
    }

    /** Inserts the image at the cursor of the text field last in focus, splitting its text there. */
    public void insertImage(String imagePath, int width) {
        EditText edit = mLastFocusEdit;
        if (edit == null || mAllLayout.indexOfChild(edit) < 0) {
            addImage(getLastIndex(), imagePath, width);
            return;
        }
        String text = edit.getText().toString();
        int cursor = edit.getSelectionStart();
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }
        String before = text.substring(0, cursor);
        String after = text.substring(cursor);
        int index = mAllLayout.indexOfChild(edit);
        if (before.length() == 0) {
            addImage(index, imagePath, width);
            return;
        }
        edit.setText(before);
        addImage(index + 1, imagePath, width);
        if (after.length() > 0) {
            addEditTextAtIndex(index + 2, after);
        }
    }

    private void addImage(int index, final String imagePath, int width) {
        final FrameLayout block = new FrameLayout(getContext());
        block.setTag(imagePath);
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        Bitmap bitmap = decode(imagePath, width);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (width > 0) {
                height = width * bitmap.getHeight() / bitmap.getWidth();
            }
        }
        block.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        TextView close = new TextView(getContext());
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        close.setBackgroundColor(0x99000000);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this stub, removing an image leaves the text fields above and below it as two
                // separate blocks. XRichText merges those neighbouring text fields into one when
                // an image is deleted.
                mAllLayout.removeView(block);
            }
        });
        block.addView(close, new FrameLayout.LayoutParams(dp(28), dp(28), Gravity.TOP | Gravity.END));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, dp(4), 0, dp(4));
        mAllLayout.addView(block, Math.min(index, mAllLayout.getChildCount()), lp);
    }

    static Bitmap decode(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (width > 0 && options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The blocks in order: a text field gives inputStr, an image gives imagePath. */
    public List<EditData> buildEditData() {
        List<EditData> list = new ArrayList<>();
        for (int i = 0; i < mAllLayout.getChildCount(); i++) {
            View child = mAllLayout.getChildAt(i);
            EditData data = new EditData();
            if (child instanceof EditText) {
                data.inputStr = ((EditText) child).getText().toString();
            } else {
                data.imagePath = (String) child.getTag();
            }
            list.add(data);
        }
        return list;
    }

    public static class EditData {
        public String inputStr;
        public String imagePath;
    }
}
