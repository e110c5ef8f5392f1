/*
 * A dialog with the given theme that shows the given layout resource and stays open when the user
 * touches outside it.
 */
package net.calralix.wisdomcampus.utils;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
	private int res;

	public BaseDialog(Context context, int theme, int res) {
		super(context, theme);
		this.setContentView(res);
		this.res = res;
		this.setCanceledOnTouchOutside(false);// 设置窗口外不可点击
	}
}
