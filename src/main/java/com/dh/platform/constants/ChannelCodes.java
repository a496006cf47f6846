package com.dh.platform.constants;

/**
 * The numeric codes of the sign-in and pay channels (manifest dh_signinType / dh_payType, and the
 * saved login type) and their channel names.
 */
public class ChannelCodes {
	private static final int[] LOGIN_CODES = {-1, 1, 2, 5, 6, 8};
	private static final String[] LOGIN_NAMES = {"guest", "google", "facebook", "naver", "esoul", "jcode"};

	public static class ChannelMapping {
		private final int type;

		public ChannelMapping() {
			this(0);
		}

		public ChannelMapping(int type) {
			this.type = type;
		}

		/**
		 * The channel name of this code; "" for a code that names none.
		 */
		public String getChannel() {
			for (int i = 0; i < LOGIN_CODES.length; i++) {
				if (LOGIN_CODES[i] == type) {
					return LOGIN_NAMES[i];
				}
			}
			return "";
		}

		/**
		 * The code of a channel name; -2 for a name that has none.
		 */
		public int typeOf(String channel) {
			for (int i = 0; i < LOGIN_NAMES.length; i++) {
				if (LOGIN_NAMES[i].equals(channel)) {
					return LOGIN_CODES[i];
				}
			}
			return -2;
		}

		public int getLoginTypeByChannel(String channel) {
			return typeOf(channel);
		}
	}

	public static class PayChannel {
		private final int type;

		public PayChannel(int type) {
			this.type = type;
		}

		public String getChannel() {
			return type == 1 ? "google" : "";
		}
	}
}
