/*
 * Submits an order payment and, for Alipay, checks the payment result with the server. payOrder
 * asks Server.payOrder for a pay string in the background. It then branches on payType: type 2
 * hands the string to AliPayer, type 1 reports success directly, and any other type opens it in
 * WebActivity_. Alipay replies come back through mHandler. A "9000" status there leads to
 * checkSign, which extracts the signed content and signature and verifies them through
 * Server.checkSign. Success reaches the caller only through PayCallback.
 */
package com.jalralor.snacks.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalralor.snacks.pay.ali.AliPayer;
import com.jalralor.snacks.pay.ali.BaseHelper;
import com.jalralor.snacks.pay.ali.MobileSecurePayHelper;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.WebActivity_;
import com.jalralor.snacks.network.Server;

import java.io.IOException;

import org.json.JSONObject;

public class OrderPlatform {

	private Activity mActivity;

	public OrderPlatform(Activity act) {
		mActivity = act;
	}

	private PayCallback mPayCallback;

	public void setPayCallback(PayCallback payCallback) {
		mPayCallback = payCallback;
	}

	public static interface PayCallback {
		void onSuccess(String orderNo);
	}

	/**
	 * Delegates to MobileSecurePayHelper.detectMobile_sp; a false result stops payOrder before any
	 * request is made.
	 */
	private boolean isAppInstalled() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mActivity);
		return mspHelper.detectMobile_sp();
	}

	public void payOrder(final String orderNo, final int payType) {

		// 2: Alipay, needs the secure pay app
		if ((payType == 2 && !isAppInstalled())) {
			// payOrder itself gives no feedback and never invokes the callback on this path.
			return;
		}
		new AsyncTask<Void, Void, String>() {

			Dialog mDialog;
			Exception exception;

			@Override
			protected void onPreExecute() {
				mDialog = ProgressDialog.show(mActivity, "", "提交中..");
			}

			@Override
			protected String doInBackground(Void... params) {
				// Stays null if the request throws; the IOException is kept in exception and
				// checked in onPostExecute.
				String payUrl = null;
				try {
					payUrl = Server.payOrder(orderNo, payType);
				} catch (IOException e) {
					e.printStackTrace();
					exception = e;
				}
				return payUrl;
			}

			@Override
			protected void onPostExecute(String result) {
				// Dismissed before branching, so the progress dialog closes on every outcome.
				mDialog.dismiss();
				if (exception == null) {
					if (payType == 2) {
						AliPayer msp = new AliPayer(mActivity);
						// The server's string is passed unchanged to AliPayer, whose replies reach
						// mHandler below.
						msp.pay(result, mHandler);
					} else if (payType == 1) {
						// Type 1 is reported as paid as soon as the server call returns, with no
						// further verification.
						if (mPayCallback != null) {
                            mPayCallback.onSuccess(orderNo);
						}
					} else {//网页支付
						// Any type other than 1 or 2 treats the server result as a page URL and
						// title for a web payment screen.
						Intent intent = new Intent(mActivity, WebActivity_.class);
						intent.putExtra("key_url", result);
                        intent.putExtra("key_title", Res.getString(R.string.order_web_pay_title));
						mActivity.startActivity(intent);
					}
				} else {
					ExceptionUtils.handleException(exception);
				}
			}
		}.execute();

	};


    /*回调*/

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            try {
                // msg.obj is expected to be a String; what 1 is the only handled code, and others
                // fall through to the default.
                String ret = (String) msg.obj;
                switch (msg.what) {
                    case 1:
                        try {
                            String TradeStatus = "resultStatus={";
                            // Takes the text between "resultStatus={" and "};memo=", e.g.
                            // "resultStatus={9000};memo={}" yields "9000"; malformed text throws
                            // and is caught just below.
                            int imemoStart = ret.indexOf("resultStatus=");
                            imemoStart += TradeStatus.length();
                            int imemoEnd = ret.indexOf("};memo=");
                            String tradeStatus = ret.substring(imemoStart, imemoEnd);
                            // Only status 9000 goes on to server signature verification; any other
                            // status shows the failure toast.
                            if (tradeStatus.equals("9000")) {
                                checkSign(ret);
                            } else {
                                ToastUtils.showFailureToast(R.string.toast_order_pay_fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	};

	private void checkSign(String content) {
		try {

			// Splits the reply on ";" into a JSON object; the result value then loses its first
			// and last characters, the braces of its key={value} form.
			JSONObject objContent = BaseHelper.string2JSON(content, ";");
			String result = objContent.getString("result");
			result = result.substring(1, result.length() - 1);

			String signType = "";
			String sign = "";
			// The signed part is everything before "&sign_type="; if that marker is absent,
			// indexOf gives -1, substring throws, and the outer catch prints it.
			int iSignContentEnd = result.indexOf("&sign_type=");
			String signContent = result;
			signContent = signContent.substring(0, iSignContentEnd);

			JSONObject objResult = BaseHelper.string2JSON(result, "&");
			signType = objResult.getString("sign_type");
			// Surrounding quotes are stripped so the server receives the bare signature.
			signType = signType.replace("\"", "");
			sign = objResult.getString("sign");
			sign = sign.replace("\"", "");

			final String signContentFinal = signContent;
			final String signFinal = sign;

			new AsyncTask<Void, Void, String>() {

				Dialog mDialog;
				Exception exception;

				@Override
				protected void onPreExecute() {
					mDialog = ProgressDialog.show(mActivity, "", "验证支付信息...");
				}


				@Override
				protected String doInBackground(Void... params) {
					String result = null;
					try {
						// The server verifies the content against the signature and returns the
						// string that is later passed on as the order number.
						result = Server.checkSign(signContentFinal, signFinal);
					} catch (IOException e) {
						exception = e;
					}
					return result;
				}

				@Override
				protected void onPostExecute(String orderNo) {
					super.onPostExecute(orderNo);
					if (mDialog != null) {
						mDialog.dismiss();
					}
					if (exception == null) {
						if (mPayCallback != null) {
							// onSuccess receives the server's returned string, not the orderNo
							// that payOrder started with.
							mPayCallback.onSuccess(orderNo);
						}
					} else {
						ExceptionUtils.handleException(exception);
					}
				}


			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
