/*
 * Checks for either of two Alipay client packages through the PackageManager.
 */
package com.jalralor.snacks.pay.ali;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Tells whether this device can pay through an installed Alipay client.
 */
public class MobileSecurePayHelper {

	// 支付宝钱包
	private static final String ALIPAY_WALLET_PACKAGE = "com.eg.android.AlipayGphone";
	// 支付宝安全支付服务
	private static final String ALIPAY_MSP_PACKAGE = "com.alipay.android.app";

	private Activity mActivity;

	public MobileSecurePayHelper(Activity activity) {
		mActivity = activity;
	}

	public boolean detectMobile_sp() {
		// Either installed package is enough; the second is looked up only when the first is
		// absent.
		return isInstalled(ALIPAY_WALLET_PACKAGE) || isInstalled(ALIPAY_MSP_PACKAGE);
	}

	private boolean isInstalled(String packageName) {
		try {
			// Throws NameNotFoundException when the package is not installed, which is turned into
			// false.
			mActivity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
