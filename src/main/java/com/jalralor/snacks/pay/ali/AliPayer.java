package com.jalralor.snacks.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Hands an order string signed by the server to the Alipay SDK. The SDK call blocks until the
 * user leaves the Alipay screen, so it runs on its own thread; the raw result string reaches the
 * handler as a message with what == AlixId.RQF_PAY.
 */
public class AliPayer {

	private Activity mActivity;

	public AliPayer(Activity activity) {
		mActivity = activity;
	}

	public void pay(final String paySign, final Handler handler) {
		// One new thread per call. The result arrives on the handler's thread, which is where the
		// UI gets updated.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(mActivity);
				String result = payTask.pay(paySign, true);

				// The result may be null or empty; PayResult accepts both.
				Message msg = handler.obtainMessage(AlixId.RQF_PAY, result);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
