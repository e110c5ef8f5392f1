/*
 * Builds styled text in one SpannableStringBuilder: each append adds a segment with size, color
 * and an optional extra span and returns this for chaining, and parse puts the whole text on a
 * TextView. Clickable segments receive touches only after parse(textView, true) installs
 * LinkMovementMethod.
 */
package net.calralix.wisdomcampus.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 拼接不同字号、颜色的文字段，一次设置到 TextView 上
 */
public class TextParser {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * 追加一段文字，size 为 sp，color 为颜色值
     */
    public TextParser append(CharSequence text, int size, int color) {
        return appendSpan(text, size, color, null);
    }

    /**
     * 追加一段可点击的文字，点击时调用 listener（需用 parse(textView, true) 设置）
     */
    public TextParser append(CharSequence text, int size, final int color, final View.OnClickListener listener) {
        return appendSpan(text, size, color, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // listener is not checked, so a null listener throws when its text is clicked.
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the segment's own color and drops the underline ClickableSpan would
                // otherwise draw.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        });
    }

    /**
     * 追加一段文字，strike 为 1 时加删除线（如原价）
     */
    public TextParser appendStrikethrough(CharSequence text, int size, int color, int strike) {
        // Only strike equal to 1 adds the line; any other value appends plain text.
        return appendSpan(text, size, color, strike == 1 ? new StrikethroughSpan() : null);
    }

    private TextParser appendSpan(CharSequence text, int size, int color, Object extraSpan) {
        // null is appended as the text "null".
        CharSequence s = text == null ? "null" : text;
        int start = builder.length();
        builder.append(s);
        int end = builder.length();
        // The span covers the builder length before and after this append, so each style fits just
        // this segment; EXCLUSIVE_EXCLUSIVE keeps it off text appended later.
        builder.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (extraSpan != null) {
            builder.setSpan(extraSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * 把已追加的全部文字设置到 textView
     */
    public void parse(TextView textView) {
        textView.setText(builder);
    }

    /**
     * 同 parse(textView)，clickable 为 true 时可点击的文字段响应点击
     */
    public void parse(TextView textView, boolean clickable) {
        textView.setText(builder);
        if (clickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
