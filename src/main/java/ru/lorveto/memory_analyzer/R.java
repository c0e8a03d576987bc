package ru.lorveto.memory_analyzer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	public static final class attr {
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f040000;
		public static final int activity_vertical_margin = 0x7f040001;
	}
	public static final class drawable {
		public static final int document = 0x7f020000;
		public static final int folder_orange = 0x7f020001;
		public static final int ic_launcher = 0x7f020002;
		public static final int verticalprogressbar = 0x7f020003;
	}
	public static final class id {
		public static final int action_settings = 0x7f08000d;
		public static final int cancel_pc = 0x7f080004;
		public static final int imageView1 = 0x7f080009;
		public static final int listView1 = 0x7f080003;
		public static final int ll1 = 0x7f080007;
		public static final int ll2 = 0x7f080008;
		public static final int path_name = 0x7f08000a;
		public static final int path_weight = 0x7f08000b;
		public static final int progressBar1 = 0x7f08000c;
		public static final int save_pc = 0x7f080005;
		public static final int spinnerTarget = 0x7f080006;
		public static final int textView1 = 0x7f080000;
		public static final int textView2 = 0x7f080001;
		public static final int textView3 = 0x7f080002;
	}
	public static final class layout {
		public static final int about = 0x7f030000;
		public static final int activity_main = 0x7f030001;
		public static final int popup = 0x7f030002;
		public static final int spinner_layout = 0x7f030003;
		public static final int spinner_layout_custom = 0x7f030004;
	}
	public static final class menu {
		public static final int main = 0x7f070000;
	}
	public static final class string {
		public static final int about = 0x7f050003;
		public static final int action_settings = 0x7f050001;
		public static final int app_name = 0x7f050000;
		public static final int cancel = 0x7f050007;
		public static final int deletion = 0x7f050006;
		public static final int exit = 0x7f05000e;
		public static final int file_delete = 0x7f050009;
		public static final int folder_delete = 0x7f050008;
		public static final int hello_world = 0x7f050002;
		public static final int loading = 0x7f05000a;
		public static final int name = 0x7f05000c;
		public static final int root = 0x7f050005;
		public static final int size = 0x7f05000d;
		public static final int sort_by = 0x7f05000b;
		public static final int zero = 0x7f050004;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
		public static final int spinnerstyle = 0x7f060002;
	}
}
