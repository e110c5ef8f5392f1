// Stand-in for AndroidPicker (cn.qqtheme.framework): two independent wheels; 确定 returns both
// chosen indexes.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class DoublePicker extends WheelPicker {
    private final List<String> firstData;
    private final List<String> secondData;
    private int selectedFirstIndex;
    private int selectedSecondIndex;
    private OnPickListener onPickListener;
    private NumberPicker firstWheel;
    private NumberPicker secondWheel;

    public DoublePicker(Activity activity, List<String> firstData, List<String> secondData) {
        super(activity);
        this.firstData = new ArrayList<>(firstData);
        this.secondData = new ArrayList<>(secondData);
    }

    public void setSelectedIndex(int firstIndex, int secondIndex) {
        selectedFirstIndex = firstIndex;
        selectedSecondIndex = secondIndex;
    }

    public void setOnPickListener(OnPickListener listener) {
        onPickListener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout wheels) {
        firstWheel = addWheel(wheels);
        setWheelItems(firstWheel, firstData, selectedFirstIndex);
        secondWheel = addWheel(wheels);
        setWheelItems(secondWheel, secondData, selectedSecondIndex);
    }

    @Override
    protected void onSubmit() {
        if (firstData.isEmpty() || secondData.isEmpty()) {
            return;
        }
        selectedFirstIndex = firstWheel.getValue();
        selectedSecondIndex = secondWheel.getValue();
        if (onPickListener != null) {
            onPickListener.onPicked(selectedFirstIndex, selectedSecondIndex);
        }
    }

    public interface OnPickListener {
        void onPicked(int selectedFirstIndex, int selectedSecondIndex);
    }
}
