/*
 * Filled only through ShowWebviewBeanBuilder. The builder constructor sets the URL, the bottom bar
 * and the orientation. The chained calls change the optional flags and the listener. build() hands
 * back the same bean it wrote into.
 */
package com.dh.platform.channel.tools;

/**
 * What DHWebviewDialog.show shows: the page, its web view, orientation, bottom bar and buttons,
 * and who hears its result.
 */
public class ShowWebViewBean {
	private String url;
	private boolean needBottomBar;
	private boolean isLandScape;
	/**
	 * Defaults: no X5 web view, and the refresh and back/forward buttons shown, unless the builder
	 * changes them.
	 */
	private boolean useX5webview = false;
	private boolean showRefreshBtn = true;
	private boolean showBackFowardBtn = true;
	/**
	 * Stays null if listener() is never called.
	 */
	private MessageListener listener;

	public String getUrl() {
		return url;
	}

	public boolean isNeedBottomBar() {
		return needBottomBar;
	}

	public boolean isLandScape() {
		return isLandScape;
	}

	public boolean isUseX5webview() {
		return useX5webview;
	}

	public boolean isShowRefreshBtn() {
		return showRefreshBtn;
	}

	public boolean isShowBackFowardBtn() {
		return showBackFowardBtn;
	}

	public MessageListener getListener() {
		return listener;
	}

	public static class ShowWebviewBeanBuilder {
		/**
		 * The builder writes straight into this one bean, and build() returns it rather than a
		 * copy. Using the builder after build() therefore changes the bean already returned.
		 */
		private final ShowWebViewBean bean = new ShowWebViewBean();

		public ShowWebviewBeanBuilder(String url, boolean needBottomBar, boolean isLandScape) {
			bean.url = url;
			bean.needBottomBar = needBottomBar;
			bean.isLandScape = isLandScape;
		}

		public ShowWebviewBeanBuilder useX5Webview(boolean useX5webview) {
			bean.useX5webview = useX5webview;
			return this;
		}

		public ShowWebviewBeanBuilder showRefreshBtn(boolean show) {
			bean.showRefreshBtn = show;
			return this;
		}

		public ShowWebviewBeanBuilder showBackFowardBtn(boolean show) {
			bean.showBackFowardBtn = show;
			return this;
		}

		public ShowWebviewBeanBuilder listener(MessageListener listener) {
			bean.listener = listener;
			return this;
		}

		public ShowWebViewBean build() {
			return bean;
		}
	}
}
