/*
 * A title bar that inflates a fixed layout with a left image or text, a centred title, right text
 * and two right images. XML attributes set the initial title, images and texts, and setters change
 * them later. Setting left text hides the left image. All five side views share one click handler.
 * That handler passes the clicked view to the listener set by setAction, which tells the views
 * apart by id. dp2px is a static helper that RefreshListView also calls.
 */
package net.calralix.wisdomcampus.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.calralix.wisdomcampus.R;

/**
 * 标题栏：左侧返回图标或文字、居中标题、右侧文字或图标。
 * 点击左右两侧的控件时回调 setAction 设置的监听，按 view.getId()（iv_left、tv_left、
 * tv_right、iv_right、iv_right2）区分。
 */
public class CustomTitlebar extends RelativeLayout implements View.OnClickListener {

    private final ImageView ivLeft;
    private final TextView tvLeft;
    private final TextView tvTitle;
    private final TextView tvRight;
    private final ImageView ivRight;
    private final ImageView ivRight2;
    private TitleBarOnClickListener listener;

    public CustomTitlebar(Context context) {
        this(context, null);
    }

    public CustomTitlebar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot set to true, the layout's children go directly into this
        // RelativeLayout, so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_custom_titlebar, this, true);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        ivRight2 = (ImageView) findViewById(R.id.iv_right2);
        // A background from XML or a style is kept; only a missing one is filled with the primary
        // colour.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTitlebar);
        setTilte(a.getString(R.styleable.CustomTitlebar_tb_title));
        // Without this attribute the left image keeps whatever the inflated layout defines.
        if (a.hasValue(R.styleable.CustomTitlebar_tb_left_image)) {
            setImage(ivLeft, a.getResourceId(R.styleable.CustomTitlebar_tb_left_image, 0));
        }
        // The default is true, so the left image is hidden only when the attribute is explicitly
        // false.
        if (!a.getBoolean(R.styleable.CustomTitlebar_tb_show_left_image, true)) {
            ivLeft.setVisibility(GONE);
        }
        String leftText = a.getString(R.styleable.CustomTitlebar_tb_left_text);
        // setTvLeft also hides the left image, so left text in XML replaces the back icon.
        if (leftText != null) {
            setTvLeft(leftText);
        }
        String rightText = a.getString(R.styleable.CustomTitlebar_tb_right_text);
        if (rightText != null) {
            setTvRight(rightText);
        }
        // getResourceId returns 0 when the attribute is absent, and setImage then hides these
        // images.
        setImage(ivRight, a.getResourceId(R.styleable.CustomTitlebar_tb_right_image, 0));
        setImage(ivRight2, a.getResourceId(R.styleable.CustomTitlebar_tb_right_image2, 0));
        // The TypedArray is returned for reuse, so all reads from it must come before this call.
        a.recycle();

        ivLeft.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        ivRight2.setOnClickListener(this);
    }

    private static void setImage(ImageView view, int resId) {
        if (resId != 0) {
            view.setImageResource(resId);
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }

    public void setTilte(String title) {
        tvTitle.setText(title);
    }

    /**
     * 左侧显示文字（代替返回图标）
     */
    public void setTvLeft(String text) {
        tvLeft.setText(text);
        tvLeft.setVisibility(VISIBLE);
        ivLeft.setVisibility(GONE);
    }

    public void setTvRight(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(VISIBLE);
    }

    public void setTvRightVisiable(boolean visible) {
        tvRight.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 显示或隐藏右侧按钮（文字和图标）；显示时只显示设置过的那个
     */
    public void setShow_right_button(boolean show) {
        // Each view shows only if it has content: the text must be non-empty and the image must
        // have a drawable. The second right image is not touched.
        tvRight.setVisibility(show && tvRight.getText().length() > 0 ? VISIBLE : GONE);
        ivRight.setVisibility(show && ivRight.getDrawable() != null ? VISIBLE : GONE);
    }

    public void setAction(TitleBarOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that happen before setAction is called are ignored.
        if (listener != null) {
            listener.performAction(v);
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; at density 1.5, 15dp gives
        // 22.5 + 0.5, which becomes 23.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 标题栏点击监听
     */
    public interface TitleBarOnClickListener {
        void performAction(View view);
    }

    /**
     * 同 TitleBarOnClickListener，回调方法名为 onAction
     */
    public interface Action extends TitleBarOnClickListener {
        void onAction(View view);

        /**
         * Lets an implementation supply only onAction; the title bar still calls performAction,
         * which forwards to it.
         */
        @Override
        default void performAction(View view) {
            onAction(view);
        }
    }
}
