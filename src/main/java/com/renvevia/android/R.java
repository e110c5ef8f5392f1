package com.renvevia.android;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int xnkv_deleteBackgroundColor = 2130969547;
		public static final int xnkv_deleteDrawable = 2130969548;
		public static final int xnkv_deleteHeight = 2130969549;
		public static final int xnkv_deleteWidth = 2130969550;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] RenveViaView = new int[] {
			R.attr.xnkv_deleteBackgroundColor,
			R.attr.xnkv_deleteDrawable,
			R.attr.xnkv_deleteHeight,
			R.attr.xnkv_deleteWidth
		};
		public static final int RenveViaView_xnkv_deleteBackgroundColor = 0;
		public static final int RenveViaView_xnkv_deleteDrawable = 1;
		public static final int RenveViaView_xnkv_deleteHeight = 2;
		public static final int RenveViaView_xnkv_deleteWidth = 3;
	}

	public static final class xml {
		private xml() {
		}

		public static final int keyboard_number = 2131886080;
	}
}
