// Stand-in for LFilePicker (com.leon.lfilepickerlibrary): collects the options and starts the file
// browser for a result; the picked paths come back as the "paths" string list.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

public class LFilePicker {
    private Activity mActivity;
    private String mTitle;
    private int mRequestCode;
    private String[] mFileFilter;
    private String mStartPath;
    private boolean mIsGreater = true;
    private boolean mMutilyMode = true;
    private int mMaxNum;
    private String mBackgroundColor;
    private long mFileSize;

    public LFilePicker withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public LFilePicker withTitle(String title) {
        mTitle = title;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /** File name endings to show, e.g. ".pdf"; directories are always shown. */
    public LFilePicker withFileFilter(String[] fileFilter) {
        mFileFilter = fileFilter;
        return this;
    }

    public LFilePicker withStartPath(String startPath) {
        mStartPath = startPath;
        return this;
    }

    /** true: only files of at least the file size; false: only files of at most it. */
    public LFilePicker withIsGreater(boolean isGreater) {
        mIsGreater = isGreater;
        return this;
    }

    public LFilePicker withMutilyMode(boolean mutilyMode) {
        mMutilyMode = mutilyMode;
        return this;
    }

    public LFilePicker withMaxNum(int maxNum) {
        mMaxNum = maxNum;
        return this;
    }

    /** Title bar colour, e.g. "#42abfe". */
    public LFilePicker withBackgroundColor(String backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    /** Size bound in bytes; 0 shows files of any size. */
    public LFilePicker withFileSize(long fileSize) {
        mFileSize = fileSize;
        return this;
    }

    public void start() {
        Intent intent = new Intent(mActivity, LFilePickerActivity.class);
        intent.putExtra(LFilePickerActivity.EXTRA_TITLE, mTitle);
        intent.putExtra(LFilePickerActivity.EXTRA_FILE_FILTER, mFileFilter);
        intent.putExtra(LFilePickerActivity.EXTRA_START_PATH, mStartPath);
        intent.putExtra(LFilePickerActivity.EXTRA_IS_GREATER, mIsGreater);
        intent.putExtra(LFilePickerActivity.EXTRA_MUTILY_MODE, mMutilyMode);
        intent.putExtra(LFilePickerActivity.EXTRA_MAX_NUM, mMaxNum);
        intent.putExtra(LFilePickerActivity.EXTRA_BACKGROUND_COLOR, mBackgroundColor);
        intent.putExtra(LFilePickerActivity.EXTRA_FILE_SIZE, mFileSize);
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
