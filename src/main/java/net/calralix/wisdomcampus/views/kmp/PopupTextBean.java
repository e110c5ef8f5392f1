/*
 * Plain Serializable value holder; its three constructors differ only in how many offsets they
 * set, and any offset left out stays -1.
 */
package net.calralix.wisdomcampus.views.kmp;

import java.io.Serializable;

/**
 * 对KMPTextView中弹出popupWindow文字及其起始位置的封装
 */
public class PopupTextBean implements Serializable {
    /**
     * 弹出popupWindow的文字
     */
    public String mTarget;
    public int mStartIndex = -1;
    public int mEndIndex = -1;

    public PopupTextBean(String target) {
        mTarget = target;
    }

    public PopupTextBean(String target, int startIndex) {
        mTarget = target;
        mStartIndex = startIndex;
        // End is one past the last character, start plus length, e.g. "ab" at 3 gives 5; a start
        // of -1 leaves end at -1.
        if (-1 != mStartIndex) {
            mEndIndex = mStartIndex + target.length();
        }
    }

    public PopupTextBean(String target, int startIndex, int endIndex) {
        mTarget = target;
        mStartIndex = startIndex;
        mEndIndex = endIndex;
    }
}
