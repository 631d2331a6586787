package com.jalralor.snacks.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalralor.snacks.activity.PinBaseActivity;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;

/**
 * QR code scan screen (an activity despite its name): hands over to the zxing scanner at once and
 * finishes with its "scan_result" and RESULT_OK, or RESULT_CANCELED when nothing was scanned.
 */
@EActivity
public class CaptureFragment extends PinBaseActivity {

    /**
     * Request code for the scanner; only its result reaches onScanResult.
     */
    static final int SCAN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen is still waiting for the scanner it started.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(mContext, CaptureActivity.class), SCAN);
        }
    }

    @OnActivityResult(SCAN)
    void onScanResult(int resultCode, Intent data) {
        // A result without data counts as cancelled too, so callers see RESULT_OK only together
        // with a result Intent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Intent result = new Intent();
            result.putExtra("scan_result", data.getStringExtra("scan_result"));
            setResult(Activity.RESULT_OK, result);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        // Finishes in every case, so this screen never stays open once the scanner has closed.
        finish();
    }
}
