// Stand-in for AndroidPicker (cn.qqtheme.framework): one wheel of text options; 确定 returns the
// chosen index and text.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionPicker extends WheelPicker {
    private final List<String> items;
    private int selectedIndex;
    private OnOptionPickListener onOptionPickListener;
    /**
     * The wheel is the platform NumberPicker, whereas AndroidPicker draws its own WheelView, so
     * the wheel's look and scrolling differ from the library's.
     */
    private NumberPicker wheel;

    public OptionPicker(Activity activity, String[] items) {
        this(activity, Arrays.asList(items));
    }

    public OptionPicker(Activity activity, List<String> items) {
        super(activity);
        this.items = new ArrayList<>(items);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        onOptionPickListener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout wheels) {
        wheel = addWheel(wheels);
        setWheelItems(wheel, items, selectedIndex);
    }

    @Override
    protected void onSubmit() {
        if (items.isEmpty()) {
            return;
        }
        selectedIndex = wheel.getValue();
        if (onOptionPickListener != null) {
            onOptionPickListener.onOptionPicked(selectedIndex, items.get(selectedIndex));
        }
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }
}
