/*
 * Message codes counted up from BASE_ID; OrderPlatform's handler acts only on RQF_PAY.
 */
package com.jalralor.snacks.pay.ali;

@Deprecated
public final class AlixId {
	public static final int BASE_ID = 0;

	public static final int RQF_PAY = BASE_ID + 1;

	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;

	public static final int RQF_DOWNLOAD_FAILED = BASE_ID + 3;

	public static final int RQF_INSTALL_WITHOUT_DOWNLOAD = BASE_ID + 4;

}
