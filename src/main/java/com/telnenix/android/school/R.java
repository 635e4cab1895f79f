package com.telnenix.android.school;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f02009f;
	}
	public static final class string {
		public static final int http_error_io_failure = 0x7f050001;
		public static final int http_error_network_unavailable = 0x7f050000;
	}
}
