/*
 * Carries a single int type code that is fixed at construction. The three declared codes are 1, 2
 * and 3, and the constructor accepts any other int unchecked.
 */
package net.calralix.wisdomcampus.model.event;

public class CommonEvent {

    /**
     * 更换手机号码、取消更改
     */
    public static final int TYPE_CHANGE_MOBILE_WITHOUT_NO_SUCCESS = 1;

    public static final int TYPE_PT_WITH_SUCCESS = 2;

    public static final int TYPE_KD_WITH_SUCCESS = 3;

    private int type;

    public CommonEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
