// Stand-in for com.mylhyl.circledialog: how a dialog button looks.
package com.mylhyl.circledialog.params;

public class ButtonParams {
    /** Button text colour. */
    public int textColor = 0xFF007AFF;
}
