// Stand-in for the RenveViaView number keyboard library (com.renvevia.android).
package com.renvevia.android;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A number keyboard laid out from the library's xml/keyboard_number. A digit key sends its digit
 * to {@link IOnKeyboardListener#onInsertKeyEvent}, the delete key (code -5) calls
 * {@link IOnKeyboardListener#onDeleteKeyEvent}, the blank key (code -3) does nothing.
 */
public class RenveViaView extends LinearLayout {

    private static final int KEYCODE_DELETE = -5;
    private static final int KEYCODE_BLANK = -3;

    private IOnKeyboardListener mOnKeyboardListener;

    public RenveViaView(Context context) {
        this(context, null);
    }

    public RenveViaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenveViaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFDDDDDD);
        buildKeys(new Keyboard(context, R.xml.keyboard_number));
    }

    public void setIOnKeyboardListener(IOnKeyboardListener listener) {
        mOnKeyboardListener = listener;
    }

    private void buildKeys(Keyboard keyboard) {
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        // keys of one row share their y
        List<List<Keyboard.Key>> rows = new ArrayList<>();
        int rowY = Integer.MIN_VALUE;
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (rows.isEmpty() || key.y != rowY) {
                rows.add(new ArrayList<Keyboard.Key>());
                rowY = key.y;
            }
            rows.get(rows.size() - 1).add(key);
        }
        for (List<Keyboard.Key> row : rows) {
            LinearLayout rowView = new LinearLayout(getContext());
            rowView.setOrientation(HORIZONTAL);
            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = gap;
            addView(rowView, rowParams);
            for (final Keyboard.Key key : row) {
                TextView keyView = new TextView(getContext());
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                keyView.setTextColor(0xFF333333);
                keyView.setText(key.label);
                keyView.setBackgroundColor(key.codes[0] == KEYCODE_BLANK || key.codes[0] == KEYCODE_DELETE
                        ? 0xFFEEEEEE : 0xFFFFFFFF);
                LayoutParams keyParams = new LayoutParams(0, key.height, key.width);
                keyParams.leftMargin = rowView.getChildCount() == 0 ? 0 : gap;
                rowView.addView(keyView, keyParams);
                keyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key.codes[0]);
                    }
                });
            }
        }
    }

    private void onKey(int code) {
        if (mOnKeyboardListener == null || code == KEYCODE_BLANK) {
            return;
        }
        if (code == KEYCODE_DELETE) {
            mOnKeyboardListener.onDeleteKeyEvent();
        } else {
            mOnKeyboardListener.onInsertKeyEvent(String.valueOf((char) code));
        }
    }

    public interface IOnKeyboardListener {
        void onInsertKeyEvent(String key);

        void onDeleteKeyEvent();
    }
}
