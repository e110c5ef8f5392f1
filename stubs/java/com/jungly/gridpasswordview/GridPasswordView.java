// Stand-in for the Jungly GridPasswordView library (com.jungly.gridpasswordview).
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A six-cell password field: each typed digit shows as a dot in the next cell. Every change is
 * reported to {@link OnPasswordChangedListener#onTextChanged}, and a full password also to
 * {@link OnPasswordChangedListener#onInputFinish}.
 */
public class GridPasswordView extends FrameLayout {

    /**
     * The length is fixed at six in this stub. The library's view reads the password length from a
     * layout attribute.
     */
    private static final int PASSWORD_LENGTH = 6;

    private final EditText mInputView;
    private final TextView[] mCells = new TextView[PASSWORD_LENGTH];
    private boolean mNeedSoftIm = true;
    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Nothing is read from attrs, so any text colour, text size, line colour, grid colour or
     * password type set in a layout has no effect here. The library's view applies those
     * attributes to its cells.
     */
    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int line = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());

        // the typed text lives in an edit text behind the cells
        mInputView = new EditText(context);
        mInputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        mInputView.setCursorVisible(false);
        mInputView.setTextColor(Color.TRANSPARENT);
        mInputView.setBackgroundColor(Color.TRANSPARENT);
        addView(mInputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout cells = new LinearLayout(context);
        cells.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(line, 0xFFCCCCCC);
        cells.setBackground(border);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cell.setTextColor(0xFF333333);
            cell.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                    getResources().getDisplayMetrics()));
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFCCCCCC);
                cells.addView(divider, new LinearLayout.LayoutParams(line, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            cells.addView(cell, cellParams);
            mCells[i] = cell;
        }
        cells.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forceInputViewGetFocus();
            }
        });
        addView(cells, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                for (int i = 0; i < PASSWORD_LENGTH; i++) {
                    mCells[i].setText(i < password.length() ? "●" : "");
                }
                if (mListener != null) {
                    mListener.onTextChanged(password);
                    if (password.length() == PASSWORD_LENGTH && password.equals(getPassWord())) {
                        mListener.onInputFinish(password);
                    }
                }
            }
        });
    }

    public void setPassword(String password) {
        mInputView.setText(password == null ? "" : password);
        mInputView.setSelection(mInputView.getText().length());
    }

    public String getPassWord() {
        return mInputView.getText().toString();
    }

    public void clearPassword() {
        mInputView.setText("");
    }

    /** Whether focusing the field brings up the system's soft keyboard. */
    public void setNeedSoftIm(boolean needSoftIm) {
        mNeedSoftIm = needSoftIm;
        mInputView.setShowSoftInputOnFocus(needSoftIm);
    }

    public void forceInputViewGetFocus() {
        mInputView.setFocusable(true);
        mInputView.setFocusableInTouchMode(true);
        mInputView.requestFocus();
        if (mNeedSoftIm) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mInputView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }
}
