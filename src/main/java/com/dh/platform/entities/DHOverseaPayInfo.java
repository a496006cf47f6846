package com.dh.platform.entities;

import java.util.List;

/**
 * The pay types the pay server offers for a purchase, and the user's point balance.
 */
public class DHOverseaPayInfo {
	public List<PayItem> payList;
	public int dhPoint;

	public static class PayItem {
		public int typeId;
		public String payName;
		public String linkUrl;
		public int sort;
		public String icon;
		public String rebateIcon;
		public String showName;
		public String remark;
	}
}
