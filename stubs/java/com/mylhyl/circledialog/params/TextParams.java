// Stand-in for com.mylhyl.circledialog: how the dialog's text looks.
package com.mylhyl.circledialog.params;

import android.view.Gravity;

public class TextParams {
    public int gravity = Gravity.CENTER;
    /** left, top, right, bottom in pixels. */
    public int[] padding = new int[]{10, 45, 10, 45};
}
