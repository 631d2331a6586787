// Stand-in for the ZXing demo's com.zijunlin.Zxing.Demo.CaptureActivity (the camera scanner is not
// served here). Written from this app's caller (NewCouponActivity), which reads a "scan_result"
// extra only when the result is RESULT_OK.
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.os.Bundle;

/**
 * The QR code scanner. With no camera scanner here it finishes at once with no result
 * ({@link Activity#RESULT_CANCELED}).
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
