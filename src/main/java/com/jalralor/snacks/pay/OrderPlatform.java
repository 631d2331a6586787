/*
 * Starts payments for orders and wallet recharges. Each public pay method asks the server for a
 * PayInfo on a background AsyncTask behind a progress dialog, then hands it to Alipay or WeChat on
 * the UI thread. Alipay results come back as RQF_PAY messages to mHandler, which on a success
 * status posts the signed result back to the server for checking before reporting success. WeChat
 * results arrive through an OnPayResult listener, and that WeChatPayer is kept in a field so
 * onStartCallBack can reach it later. Outcomes reach the caller only through the PayCallback from
 * setPayCallback, so it should be set before paying because every report is skipped while it is
 * null.
 */
package com.jalralor.snacks.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.entity.PayInfo;
import com.jalralor.snacks.fragment.WebFragment_;
import com.jalralor.snacks.pay.ali.AliPayer;
import com.jalralor.snacks.pay.ali.AlixId;
import com.jalralor.snacks.pay.ali.BaseHelper;
import com.jalralor.snacks.pay.ali.MobileSecurePayHelper;
import com.jalralor.snacks.pay.ali.PayResult;
import com.jalralor.snacks.pay.wechat.WeChatPayer;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.IOException;

import org.json.JSONObject;

public class OrderPlatform {

	/**
	 * Last order passed to payOrder; the Alipay failure branch of mHandler reports this value, so
	 * a second payOrder call before the first result arrives changes which order is reported.
	 */
	String orderNo;
    private Activity mActivity;
    private PayCallback mPayCallback;

    public OrderPlatform(Activity activity) {
        mActivity = activity;
        // Registers this instance with the app event bus as soon as it is built.
        EventBusUtils.register(this);
    }

    public void setPayCallback(PayCallback payCallback) {
        mPayCallback = payCallback;
    }

    private boolean isAppInstalled() {
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mActivity);
        boolean isMobilePay_S = mspHelper.detectMobile_sp();
        return isMobilePay_S;
    }

    /**
     * The string is an order number for order payments and the product id as text for wallet
     * recharges.
     */
    public interface PayCallback {
        void onFail(String orderNo);

        void onSuccess(String orderNo);
    }
    
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AlixId.RQF_PAY: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.toString();
                    String resultStatus = payResult.getResultStatus();

                    // Status 9000 does not report success directly: checkSign first checks the
                    // signed result with the server, and its task calls onSuccess. Status 8000
                    // only shows a pending toast and calls neither callback method; any other
                    // status reports onFail.
                    if (TextUtils.equals(resultStatus, "9000")) {
                    	checkSign(resultInfo);
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 交易失败
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            if (mPayCallback != null) {
                                mPayCallback.onFail(orderNo);
                            }
                            Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
        }
    };
    
    /**
     * Sends the order number, payType and the points and wallet amounts to /order/pay, then routes
     * the reply by payType: 2 goes to Alipay, 1 is reported as success at once with no third-party
     * step, 4 goes to WeChat, and any other value only closes the dialog.
     */
    public void payOrder(final String orderNo, final int payType, final int userpoints, final double userWallet) {
        // Saved so mHandler can name the order when Alipay reports a failure.
        this.orderNo = orderNo;
        new AsyncTask<Void, Void, PayInfo>() {
            Exception exception;
            Dialog mDialog;

            @Override
            protected void onPreExecute() {
                mDialog = ProgressDialog.show(mActivity, "", "提交中..");
            }

            @Override
            protected PayInfo doInBackground(Void... params) {
                PayInfo info = null;

                try {
                    // Only IOException is caught; it is kept for onPostExecute, which runs on the
                    // main thread where the error can be shown.
                    info = paytheOrder(orderNo, payType, userpoints, userWallet);
                } catch (IOException e) {
                	e.printStackTrace();
                	exception = e;
                }

                return info;
            }

            protected void onPostExecute(PayInfo result) {
                mDialog.dismiss();

                // A null result means the request failed, and the kept exception goes to the
                // shared handler.
                if (result != null) {
                	if(payType == 2){
                		// 支付宝支付
                        AliPayer payer = new AliPayer(mActivity);
                        payer.pay(result.paySign, mHandler);
                	}else if(payType == 1){
                		if(mPayCallback!=null){
                    		mPayCallback.onSuccess(orderNo);
                    	}
                	}else if(payType == 4){
                		// 微信支付
                		payer = new WeChatPayer(mActivity,new WeChatPayer.OnPayResult() {
							
							@Override
							public void onResult(BaseResp resp) {
								Log.d("result", "微信支付" + resp.errCode);
								// Only errCode 0 counts as success; every other code reports
								// onFail.
								if(resp.errCode==0){
									if(mPayCallback!=null){
		                        		mPayCallback.onSuccess(orderNo);
		                        	}
								}else{
									if(mPayCallback!=null){
		                        		mPayCallback.onFail(orderNo);
		                        	}
								}								
							}
						});
                		// The payer also sits in the field, so onStartCallBack can later call its
                		// handleIntent.
                		payer.pay(result);                		
                	}
                }else{
                	ExceptionUtils.handleException(exception);
                }
                
            }
        }.execute();
    }
    
    /**
     * Maps the UI payType to the server's payMode: 4 becomes 3 (WeChat), and any other value
     * becomes 1 (Alipay); for example payType 2 yields mode 1 and the Alipay path.
     */
    public void payWallet(final int productId, int payType){
    	final int mypayType;
    	if(payType==4){
    		mypayType = 3;
    	}else{
    		mypayType = 1;
    	}
    	new AsyncTask<Void, Void, PayInfo>() {
            Exception exception;
            Dialog mDialog;

            @Override
            protected void onPreExecute() {
                mDialog = ProgressDialog.show(mActivity, "", "提交中..");
            }

            @Override
            protected PayInfo doInBackground(Void... params) {
                PayInfo info = null;

                try {
                    info = payforRecharge(mypayType,productId);
                } catch (IOException e) {
                	Log.d("result", "e = " + e);
                	e.printStackTrace();
                	exception = e;
                }

                return info;
            }

            protected void onPostExecute(PayInfo result) {
                mDialog.dismiss();
                if (result != null) {
                	if(mypayType==1){
	                	  AliPayer payer = new AliPayer(mActivity);
	                      // Recharge results from Alipay go through the same mHandler, so a
	                      // failure there reports the orderNo field rather than the product id.
	                      payer.pay(result.paySign, mHandler);
                	}else if(mypayType==3){
                		// 微信支付
                		payer = new WeChatPayer(mActivity,new WeChatPayer.OnPayResult() {
							
							@Override
							public void onResult(BaseResp resp) {
								Log.d("result", "微信支付" + resp.errCode);
								if(resp.errCode==0){
									if(mPayCallback!=null){
		                        		// Recharges have no order number, so the product id is
		                        		// reported as text; for example 7 becomes "7".
		                        		mPayCallback.onSuccess(String.valueOf(productId));
		                        	}
								}else{
									if(mPayCallback!=null){
		                        		mPayCallback.onFail(String.valueOf(productId));
		                        	}
								}								
							}
						});
                		payer.pay(result);                		
                	}else{
	                	  WebFragment_.builder()
	                      .title("支付")
	                      .url(result.payUrl)
	                      .build()
	                      .showAsActivity();
                    }
                }else{
                	 ExceptionUtils.handleException(exception);
                }
            }
        }.execute();
    }
    
    WeChatPayer payer;
    
    /**
     * Pulls the signed part and the signature out of the Alipay result text and posts them to the
     * server on a background task. Example: a result value a=1&sign_type="RSA"&sign="xy" with one
     * extra character at each end gives signContent a=1 and sign xy.
     */
    private void checkSign(final String content){
    	try {
    		JSONObject json = BaseHelper.string2JSON(content, ";");
            String result = json.getString("result");
            // Drops the first and last characters of the value before it is split.
            result = result.substring(1, result.length()-1);
            // If "&sign_type=" is absent this is -1, substring throws, and the outer catch only
            // prints the trace, so neither callback runs.
            int iSignContentEnd = result.indexOf("&sign_type=");
            final String signContent = result.substring(0, iSignContentEnd);
            JSONObject objResult = BaseHelper.string2JSON(result, "&");
            objResult.getString("sign_type").replace("\"", "");
            final String sign = objResult.getString("sign").replace("\"", "");
			new AsyncTask<Void, Void, String>() {
				Dialog mDialog;
				Exception exception;
				
				@Override
				protected void onPreExecute() {
					mDialog = ProgressDialog.show(mActivity, "", "验证支付信息...");
				}
	
				@Override
				protected String doInBackground(Void... params) {
					String response = null;
					try {
						response = checktheSign(signContent,sign);
						
					} catch (IOException e) {
						exception = e;
						Log.d("result", "exception is " +e.toString());
					}
					return response;
				}
	
				// The parameter is the order number returned by the server, not the orderNo field,
				// and it is reported through onSuccess only when no IOException was kept.
				protected void onPostExecute(String orderNo) {
					super.onPostExecute(orderNo);
	
					if (mDialog != null) {
						mDialog.dismiss();
					}
	
					if (exception == null) {
						if (mPayCallback != null) {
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
    

    /**
     * Blocking network call; the pay methods run it inside doInBackground.
     */
    public PayInfo paytheOrder(CharSequence orderNo, int payType, int usePoints, double useWallet) throws IOException {
        return new Request().path("/order/pay")
                .param("orderNo", orderNo)
                .param("payType", payType)
                .param("usePoints", usePoints)
                .param("useWallet", useWallet)
                .parseAs(PayInfo.class);
    }
    
    public PayInfo payforRecharge(int payMode, int productId) throws IOException {
        return new Request().path("/wallet/charge")
                .param("productId", productId)
                .param("payMode", payMode)
                .parseAs(PayInfo.class);
    }
    
    /**
     * Posts the signed content with a fixed RSA sign type; optString returns an empty string when
     * the reply has no orderNo.
     */
    public String checktheSign(String content,String sign) throws IOException{
    	JSONObject json = (JSONObject) new Request().path("/order/checkSign")
    			 .param("content", content)
    			 .param("sign", sign)
    			 .param("sign_type", "RSA")
                 .post();
    	 return json.optString("orderNo");
    }
    
    /**
     * Forwards to the last WeChatPayer created, if any; it does nothing before a WeChat payment
     * has started.
     */
    public void onStartCallBack(){
    	if(payer!=null){
    		payer.handleIntent();
    	}
    }

    /**
     * Asks the server about an order's payment state and returns nothing from the reply.
     */
    public void payNetCallBack(int payType, String orderNo) throws IOException {
        new Request().path("/order/pay/query")
                .param("orderNo", orderNo)
                .param("payType", payType)
                .post();
    }
}
