package com.zalvitec.lmrjapp.resources;

public final class R {
	public static final class style {
		public static final int AppBaseTheme = 0x7f0a000c;
		public static final int AppTheme = 0x7f0a00a8;
		public static final int LoginFormContainer = 0x7f0a0003;
		public static final int MyDialogStyle = 0x7f0a00eb;
	}
	public static final class string {
		public static final int action_forgot_password = 0x7f0601ef;
		public static final int action_settings = 0x7f0601f0;
		public static final int action_sign_in_register = 0x7f0601f1;
		public static final int action_sign_in_short = 0x7f0601f2;
		public static final int app_name = 0x7f0601f3;
		public static final int error_field_required = 0x7f0601f4;
		public static final int error_incorrect_password = 0x7f0601f5;
		public static final int error_invalid_email = 0x7f0601f6;
		public static final int error_invalid_password = 0x7f0601f7;
		public static final int hello_world = 0x7f0601f8;
		public static final int login_progress_signing_in = 0x7f0601f9;
		public static final int prompt_email = 0x7f0601fa;
		public static final int prompt_password = 0x7f0601fb;
		public static final int title_activity_login = 0x7f0601ff;
	}
	public static final class menu {
		public static final int login = 0x7f0f0000;
		public static final int main = 0x7f0f0001;
	}
	public static final class layout {
		public static final int activity_login = 0x7f03001b;
		public static final int activity_main = 0x7f03001c;
		public static final int customer_notitfication_layout = 0x7f030022;
		public static final int jpush_popwin_layout = 0x7f030025;
		public static final int jpush_webview_layout = 0x7f030026;
	}
	public static final class id {
		public static final int action_forgot_password = 0x7f0d00a8;
		public static final int action_settings = 0x7f0d00a9;
		public static final int actionbarLayoutId = 0x7f0d008b;
		public static final int email = 0x7f0d006b;
		public static final int fullWebView = 0x7f0d0091;
		public static final int icon = 0x7f0d003e;
		public static final int imgRichpushBtnBack = 0x7f0d008d;
		public static final int imgView = 0x7f0d008e;
		public static final int login = 0x7f0d006d;
		public static final int login_form = 0x7f0d006a;
		public static final int login_status = 0x7f0d0068;
		public static final int login_status_message = 0x7f0d0069;
		public static final int password = 0x7f0d006c;
		public static final int popLayoutId = 0x7f0d0089;
		public static final int pushPrograssBar = 0x7f0d0090;
		public static final int rlRichpushTitleBar = 0x7f0d008c;
		public static final int sign_in_button = 0x7f0d006e;
		public static final int text = 0x7f0d007c;
		public static final int title = 0x7f0d003f;
		public static final int tvRichpushTitle = 0x7f0d008f;
		public static final int wvPopwin = 0x7f0d008a;
	}
	public static final class drawable {
		public static final int ic_launcher = 0x7f020077;
		public static final int jpush_ic_richpush_actionbar_back = 0x7f020078;
		public static final int jpush_ic_richpush_actionbar_divider = 0x7f020079;
		public static final int jpush_richpush_btn_selector = 0x7f02007a;
		public static final int jpush_richpush_progressbar = 0x7f02007b;
		public static final int notify_icon_small = 0x7f02008e;
		public static final int vrgirl_2_c = 0x7f020134;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f090010;
		public static final int activity_vertical_margin = 0x7f09004f;
	}

}
