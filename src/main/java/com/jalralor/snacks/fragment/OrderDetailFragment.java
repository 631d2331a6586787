/*
 * Shows one order, either as a read-only detail page or, in preview mode, as a confirmation page
 * where the user picks points, wallet and pay type and then pays. init starts loadData on a
 * background thread; it fetches the order, points and wallet data, then initWidgets builds the
 * widget groups on the UI thread. Non-preview pages also load share data for the red package view.
 * FinanceManager is shared state: it holds the total, the chosen points and wallet amounts and the
 * remaining money, and the check toggles, FinanceChangeEvent and the pay paths all read it. Every
 * payment ends in afterPay, which clears that state and rebuilds the activity stack around the
 * paid order.
 */
package com.jalralor.snacks.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalralor.libs.network.Request;
import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.app.App;
import com.jalralor.skel.app.BaseActivity;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.StringUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.entity.PointsInfo;
import com.jalralor.snacks.entity.Policy;
import com.jalralor.snacks.entity.ShareOrderInfo;
import com.jalralor.snacks.entity.WalletInfo;
import com.jalralor.snacks.entity.WalletLock;
import com.jalralor.snacks.event.CheckWalletPassedEvent;
import com.jalralor.snacks.event.FeedBackSuccessEvent;
import com.jalralor.snacks.event.LoginCancelEvent;
import com.jalralor.snacks.event.OrderStateChageEvent;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.event.WXPayEvent;
import com.jalralor.snacks.helper.LoginHelper;
import com.jalralor.snacks.helper.PassWordHelper;
import com.jalralor.snacks.helper.ShareHelper;
import com.jalralor.snacks.manager.FinanceManager;
import com.jalralor.snacks.manager.OrderManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.pay.OrderPlatform;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.Utils;
import com.jalralor.snacks.view.ListCheckWidget;
import com.jalralor.snacks.view.RedPackageView;
import com.jalralor.snacks.view.dialog.MyDialog2;
import com.jalralor.widget.ButtonWidget;
import com.jalralor.widget.CheckWidget;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.TextWidget;
import com.jalralor.widget.TitleTextWidget;
import com.jalralor.widget.VerticalTextWidget;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

/**
 * AndroidAnnotations generates OrderDetailFragment_, which injects the beans and arguments below;
 * the builders in this class use that generated type.
 */
@EFragment
public class OrderDetailFragment extends BaseWidgetFragment {
	@Bean
	OrderManager mOrderManager;
	@Bean
	FinanceManager mFinaceManager;
	@Bean
	UserManager mUserManager;
	@Bean
	PlaceOrderManager mPlaceOrderManager;
	/**
	 * Order key sent to every server call here and used to reopen the page after payment.
	 */
	@FragmentArg
	String orderNo;
	/**
	 * When true, the page is a confirmation page with payment choices and a visible pay button;
	 * when false, it shows status, payment info, help, the cancel menu and sharing.
	 */
	@FragmentArg
	boolean isPreview = false;
	/**
	 * Set only by afterPay when reopening the paid order, so the red package is shown centred
	 * rather than at the right.
	 */
	@FragmentArg
	boolean isJustNow;
	TitleTextWidget remainFeeWidget;
	/**
	 * Stays null until loadData succeeds; click handlers and event handlers read it afterwards.
	 */
	OrderDetailInfo info;
	/**
	 * A new instance is made for each payment; onStart forwards to whichever one is current.
	 */
	OrderPlatform orderPlatform;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_order_detail, container, false);
	}

	Button payButton;
	LoginHelper mLoginHelper;
	PassWordHelper mPassWordHelper;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// These two views are looked up directly; everything else on the page is built from
		// widgets in initWidgets.
		redPackageView = (RedPackageView) view.findViewById(R.id.redPackageView);
		payButton = (Button) view.findViewById(R.id.payButton);
		FontUtils.applyTo(payButton);
	}

	@AfterViews
	void init() {
		setTitle(isPreview ? "确认订单" : "订单详情");
		// The helpers need the activity, so they are created here before any click can use them.
		mLoginHelper = new LoginHelper(getActivity(), null);
		mPassWordHelper = new PassWordHelper(getActivity());
		loadData();
		// An order that is only being previewed has no share data yet.
		if (!isPreview) {
			loadShareData();
		}
	}

	@Background
	void loadShareData() {
		try {
			ShareOrderInfo info = new Request().path("/redpackage/share_info")
					.param("orderNo", orderNo)
					.parseAs(ShareOrderInfo.class);
			// A null result is passed on and showShareOrderInfo then shows nothing.
			showShareOrderInfo(info);
		} catch (IOException e) {
			e.printStackTrace();
			ExceptionUtils.handleException(e);
		}
	}

	@UiThread
	void showShareOrderInfo(final ShareOrderInfo info) {
		if (info != null) {
			redPackageView.setShareOrderInfo(info);
			if (isJustNow)
				redPackageView.showRedPackageViewIncenter();
			else
				redPackageView.showRedPackageViewInRight();
			// Tapping the red package starts a share with the same info that was just shown.
			redPackageView.setMlisner(new RedPackageView.OnPackageClick() {
				@Override
				public void onClick() {
					share(info);
				}
			});
		}
	}

	@Background
	void loadData() {
		// The total fee from the order detail is needed for the points and wallet queries, so the
		// detail must load first. An IOException in any of the three calls skips initWidgets, and
		// the page gets no widgets; finally closes the loading dialog on both paths.
		PointsInfo pointsInfo = null;
		WalletInfo walletInfo = null;
		try {
			showLoadingDialog();
			info = mOrderManager.getDetailInfo(orderNo);
			pointsInfo = mFinaceManager.getPointsInfo(info.getTotalFee(), orderNo);
			walletInfo = mFinaceManager.getWalletInfo(info.getTotalFee(), orderNo);
			initWidgets(info, pointsInfo, walletInfo);
			// Sends the loaded status and comment flag to other listeners.
			EventBusUtils.post(new OrderStateChageEvent(info.orderStatus, info.ifComment));
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		} finally {
			dismissLoadingDialog();
		}
	}

	ButtonWidget buttonWidget;
	GroupWidget mOrderGroupWidget;
	CheckWidget mFinaiceCheckedWidget;
	CheckWidget mWalletCheckedWidget;
	ListCheckWidget mPayTypeWidget;
	TitleTextWidget mFeedBackWidget;
	VerticalTextWidget mFinaiceTextWidget;
	VerticalTextWidget mWalletTextWidget;

	@UiThread
	void initWidgets(final OrderDetailInfo info, PointsInfo pointsInfo, WalletInfo walletInfo) {
		// The dialog's negative button carries the confirm label and runs cancelOrder; the
		// positive one carries the cancel label and does nothing.
		addMenuItemIf(!isPreview && mOrderManager.canDelete(info), "取消订单", new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem menuItem) {
				new AlertDialogFragment.Builder()
						.setTitle("确定取消订单?")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancelOrder();
							}
						})
						.setPositiveButton("取消", null)
						.create()
						.show();
				return false;
			}
		});
		// Stores this order's total in the shared manager so its points, wallet and
		// remaining-money calculations use it.
		mFinaceManager.totalFee = info.getTotalFee();
		// The feedback button needs status 10 and no comment yet: !(s != 10 || c) equals s == 10
		// && !c, so status 10 with ifComment false shows it. The pay-now row likewise needs status
		// 1 and no timeout.
		addWidgetIf(!isPreview, new GroupWidget(App.get()).
				title("订单状态")
				.addWidget(
						mFeedBackWidget = new TitleTextWidget(App.get())
								.text(info.formatOrderStatus())
								.buttonIf(!(info.orderStatus != 10 || info.ifComment), "体验反馈")
								.buttonBg(R.drawable.btn_caution_bg_round)
								.buttonClick(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										OrderFeedBackFragment_
												.builder()
												.mOrderNo(orderNo)
												.build().showAsActivity();
									}
								}))
				.addWidgetIf(!(info.orderStatus != 1 || info.ifOutTime), new TitleTextWidget(App.get())
						.text(String.format("还需支付%.2f元", info.getTotalFee()))
						.button(" 马上支付 ")
						.buttonBg(R.drawable.btn_caution_bg_round)
						.buttonClick(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PayOrderCardFragment_.builder().info(info).build().show();
							}
						}))
				.addWidgetIf(info.deliveryInfo != null, new TitleTextWidget(App.get())
						.title("送餐司机")
						.text(info.deliveryInfo == null ? "" : info.deliveryInfo.deliveryMan + "  " + info.deliveryInfo.mobile)
						.clickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Utils.callDriverPhone(info.deliveryInfo.mobile);
							}
						})
				).addWidget(new TitleTextWidget(App.get())
						.title("有问题? 微信客服 小夜猫")
						.text("  ")
						.textRightMark(R.drawable.arrow_right)
						.clickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirming the dialog copies a fixed name to the clipboard.
								final MyDialog2 dialog2 = new MyDialog2(getActivity(),
										"微信号已复制",
										"在微信 > 添加好友 搜索关注 小夜猫随时为您服务",
										"知道了");
								dialog2.setClicklistener(new MyDialog2.ClickListenerInterface() {
									@Override
									public void doConfirm() {
										String finaceName = "示例小店";
										Utils.copy(finaceName, getActivity());
										dialog2.dismiss();
									}

									@Override
									public void doCancel() {

									}
								});
								dialog2.show();
							}
						})));
		// Hidden for preview, for unpaid status 1 (which has the pay-now row instead) and for
		// status 6, the status cancelSuccess posts. Each row appears only when its amount is
		// positive.
		addWidgetIf(!(isPreview || info.orderStatus == 1 || info.orderStatus == 6), new GroupWidget(App.get())
				.title("支付信息")
				.addWidgetIf(info.payType == 8, new TitleTextWidget(App.get()).title("使用代金券支付"))
				.addWidgetIf(info.pointsFee > 0, new TitleTextWidget(App.get())
						.title("积分")
						.text(String.format("%d积分抵用现金%.0f元", info.points, info.pointsFee)))
				.addWidgetIf(info.walletFee > 0, new TitleTextWidget(App.get()).
						title("钱包")
						.text(String.format("%.2f元", info.walletFee)))
				.addWidgetIf(info.onlineFee > 0, new TitleTextWidget(App.get())
						.title(OrderDetailInfo.getPayType(info.orderStatus, info.payType))
						.text(String.valueOf(info.onlineFee) + "元"))
				.addWidgetIf(info.cashFee > 0, new TitleTextWidget(App.get())
						.title("餐到付款")
						.text(String.valueOf(info.cashFee) + "元"))
		);
		// Kept in a field so the policy rows below can be appended to this group.
		addWidget(mOrderGroupWidget = new GroupWidget(App.get())
						.title("订单信息")
						.addWidget(new TitleTextWidget(App.get()).title("订单金额").text(String.format("%.2f元", info.getTotalFee()))
								.button("查看点餐单").buttonClick(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										OrderDishListFragment_
												.builder().info(info).build().showAsActivity();
									}
								}))

						.addWidgetIf(!isPreview, new TitleTextWidget(App.get()).title("  订单号").text(info.orderNo))
						.addWidgetIf(!isPreview, new TitleTextWidget(App.get()).title("下单时间").text(info.createTime))
		);
		// Adds one row per policy; in preview the policy text is right-aligned.
		if (info.policy != null) {
			TitleTextWidget policyWidget;
			for (Policy policy : info.policy) {
				policyWidget = new TitleTextWidget(App.get()).title(policy.getPolicyName()).text(policy.name);
				if (isPreview)
					policyWidget.textGravity(Gravity.RIGHT);
				mOrderGroupWidget.addWidget(policyWidget);
			}
		}

		addWidget(new GroupWidget(App.get())
						.title("送餐信息")
						.addWidget(new TextWidget(App.get()).title(info.username + " " + info.telnum + "\r\n" + info.address))
						.addWidgetIf(!TextUtils.isEmpty(info.requirement), new TitleTextWidget(App.get()).title("要求说明").text(info.requirement))
						.addWidgetIf(StringUtils.isNotEmpty(info.expectedTime), new TitleTextWidget(App.get()).title("期望送达时间").text(info.expectedTime))
		);


		// Shadows the field with the same value for the rest of this method.
		final boolean isPreview = this.isPreview;

		// Built in every mode but added only in preview. The points row needs the manager to allow
		// points for this total and balance; the wallet row needs a positive balance. Each toggle
		// updates the manager and then redraws the texts from its state.
		GroupWidget widget = new GroupWidget(App.get())
				.title("支付方式")
				.addWidgetIf(mFinaceManager.canUsePoint(info.getTotalFee(), mUserManager.getUserPoints()), mFinaiceCheckedWidget = new CheckWidget(
						App.get(),
						mFinaiceTextWidget = new VerticalTextWidget(App.get()).lefticon(R.drawable.pay_integral).title("积分抵用").
								secondaryText(String.format("使用%d积分，抵用%d元",
										mFinaceManager.getUserPoints(mUserManager.getUserPoints(), info.getTotalFee()),
										mFinaceManager.getEnableFinace(mUserManager.getUserPoints(), info.getTotalFee()))))
						.onCheckChange(new CheckWidget.OnCheckChange() {
							@Override
							public void onCheckChange(boolean isChecked) {
								mFinaceManager.setUseFinance(isChecked);
								updateWidget(mFinaceManager.userPoint, mFinaceManager.userWallet, mFinaceManager.remainMoney);
							}
						}))
				.addWidgetIf(mUserManager.getUserWalletAmount() > 0, mWalletCheckedWidget = new CheckWidget(
						App.get(), mWalletTextWidget = new VerticalTextWidget(App.get()).lefticon(R.drawable.pay_wallet).title("钱包支付").secondaryText
						(String.format("使用钱包 %.2f元", mFinaceManager.getEnableWallet(mUserManager.getUserWalletAmount(), info.getTotalFee())))
				).onCheckChange(new CheckWidget.OnCheckChange() {
					@Override
					public void onCheckChange(boolean isChecked) {
						mFinaceManager.setUseWallet(isChecked);
						updateWidget(mFinaceManager.userPoint, mFinaceManager.userWallet, mFinaceManager.remainMoney);
					}
				}))
				.addWidget(remainFeeWidget = new TitleTextWidget(App.get()).text(String.format("还需支付%.2f元", (float) info.getTotalFee())));

		// Pay type 1 gets delivery wording on the button and other types get a confirm-payment
		// label; the chosen type is also stored in the manager.
		ListCheckWidget listCheckWidget = new ListCheckWidget(App.get()).onPayTypeChange(new ListCheckWidget.OnPayTypeChange() {
			@Override
			public void onChange(int payType) {
				if (payType == 1) {
					payButton.setText("好了，快点送餐吧");
				} else {
					payButton.setText("确认支付");
				}
				mFinaceManager.paytype = mPayTypeWidget.getPayType();
			}
		});

		// The argument is evaluated in both modes, so mPayTypeWidget is always assigned. The
		// WeChat choice is enabled only when WeChat is installed.
		addWidgetIf(isPreview, widget.addWidget(
						mPayTypeWidget = listCheckWidget.wechatEnable(LoginHelper.isWeixinInstalled(App.get())))
		);


		addWidgetIf(!isPreview, new GroupWidget(App.get())
						.title("帮助")
						.addWidget(new TextWidget(App.get())
										.icon(R.drawable.ic_call)
										.title("拨打客服电话")
										.clickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												Utils.callCustomerServicePhone();
											}
										})
						)
		);


		// A wallet amount needs the wallet password: with a password set, the lock state is
		// checked first; without one, the user is sent to set a password. Without wallet use, the
		// order is paid at once with the visible choices.
		if (isPreview) {
			ViewUtils.visible(payButton);
			payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mFinaceManager.userWallet > 0) {
						int isHaveWalletPassword = mUserManager.isHaveWalletPassword();
						if (isHaveWalletPassword > 0) {
							checkLockStatus();
						} else {
							WalletSetPassFragment_.builder().build().showAsActivity();
						}

					} else {
						// Stays 1 when the pay-type list is hidden, as updateWidget does when
						// nothing remains to pay.
						int payType = 1;
						if (mPayTypeWidget.getVisibility() == View.VISIBLE)
							payType = mPayTypeWidget.getPayType();
						int usePoint = 0;
						if (mFinaiceCheckedWidget.getVisibility() == View.VISIBLE) {
							if (mFinaiceCheckedWidget.isChecked()) {
								usePoint = mFinaceManager.getUserPoint();
							}
						}
						double useWallet = 0;
						if (mWalletCheckedWidget.getVisibility() == View.VISIBLE) {
							if (mWalletCheckedWidget.isChecked()) {
								useWallet = mFinaceManager.userWallet;
							}
						}
						doPayOrder(orderNo, payType, usePoint, useWallet);
					}

				}
			});
		} else {
			ViewUtils.gone(payButton);
		}
		// Preselects wallet use and pay type 4.
		if (mWalletCheckedWidget != null)
			mWalletCheckedWidget.setChecked(true);
		if (mPayTypeWidget != null)
			mPayTypeWidget.defaultChecked(4);
	}

	@Background
	void checkLockStatus() {
		try {
			showLoadingDialog();
			// The network call runs here; afterCheck then picks the next screen on the UI thread.
			WalletLock walletLock = mPassWordHelper.checkPassWordLock();
			afterCheck(walletLock);
		} catch (IOException e) {
			e.printStackTrace();
			ExceptionUtils.handleException(e);
		} finally {
			dismissLoadingDialog();
		}

	}

	@UiThread
	void afterCheck(WalletLock walletLock) {
		// A positive isLock opens the unlock screen; otherwise the user is asked for the password.
		if (walletLock.isLock > 0) {
			WalletUnlockFragment_.builder().build().show();
		} else {
			PassWordVerifyFragment_.builder().build().show();
		}
	}


	@Background
	void cancelOrder() {
		try {
			showLoadingDialog();
			mOrderManager.cancelOrder(orderNo);
			// Runs only when cancelOrder on the manager returns without an IOException.
			cancelSuccess();
		} catch (IOException e) {
			e.printStackTrace();
			ExceptionUtils.handleException(e);
		} finally {
			dismissLoadingDialog();
		}
	}

	@UiThread
	void cancelSuccess() {
		ToastUtils.showSuccessToast("取消成功");
		// Status 6 tells listeners that the order is cancelled before the page closes.
		EventBusUtils.post(new OrderStateChageEvent(6));
		finish();
	}

	private void doPayOrder(String orderNo, int payType, int userPoints, double useWallet) {
		// Replaces any earlier platform, so onStart always forwards to the latest payment.
		orderPlatform = new OrderPlatform(getActivity());
		orderPlatform.setPayCallback(new OrderPlatform.PayCallback() {
			@Override
			public void onSuccess(String orderNo) {
				// For pay types 2 and 4 the server is also told of the payment in the background.
				// Success and failure both end in afterPay.
				if (payType == 2 || payType == 4) {
					netCallBack(payType, orderNo);
				}
				afterPay(orderNo);
			}

			@Override
			public void onFail(String orderNo) {
				afterPay(orderNo);
			}
		});
		orderPlatform.payOrder(orderNo, payType, userPoints, useWallet);
	}

	@Background
	void netCallBack(int payType, String orderNo) {
		try {
			orderPlatform.payNetCallBack(payType, orderNo);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("result","回调失败？？？");
		}
	}

	@UiThread
	protected void afterPay(CharSequence orderNo) {
		mFinaceManager.clearTempInfo();
		mPlaceOrderManager.clear();
		BaseActivity.ActivityStackControlUtil.finishAllActivityWithout(getActivity());
		finish();
		HomeActivity_.intent(this).type(1).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK).flags(Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
		OrderListFragment_.builder().build().showAsActivity();
		OrderDetailFragment_.builder().orderNo(String.valueOf(orderNo)).isJustNow(true).build().showAsActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (orderPlatform != null) {
			orderPlatform.onStartCallBack();
		}
	}

	/**
	 * afterPay runs before the toast and uses this page's orderNo, not one from the event; fail,
	 * cancle and error all show the same failure toast.
	 */
	public void onEventMainThread(WXPayEvent event) {
		if (this == null)
			return;
		afterPay(orderNo);
		switch (event.payResultResult) {
			case fail:
			case cancle:
			case error:
				ToastUtils.showFailureToast("支付失败");
				break;
			case success:
				ToastUtils.showSuccessToast("支付成功");
				break;

		}
	}

	/**
	 * Marks the order as commented and removes the button, so the status row matches the new
	 * state.
	 */
	public void onEventMainThread(FeedBackSuccessEvent event) {
		info.ifComment = true;
		mFeedBackWidget.removeButton();
	}

	/**
	 * Redraws the payment texts with the amounts carried by the event.
	 */
	public void onEventMainThread(FinanceManager.FinanceChangeEvent event) {
		Log.d("result", event.getUserPoint() + "," + event.getUserWallet() + "," + event.getRemainMoney());
		updateWidget(event.getUserPoint(), event.getUserWallet(), event.getRemainMoney());
	}

	/**
	 * A positive userPoint is the cash amount and userPoint * rate the points used; with rate 100,
	 * userPoint 3 reads 300 points for 3 yuan. At zero, a checked box means points are no longer
	 * needed, and an unchecked one shows the maximum offer again. The wallet text follows the same
	 * three cases.
	 */
	public void updateWidget(int userPoint, double userWallet, double remainMoney) {
		if (userPoint>0) {
			mFinaiceTextWidget.secondaryText(String.format("使用%d积分，抵用%d元", userPoint * mFinaceManager.rate, userPoint ));
		}else {
			if (mFinaiceCheckedWidget.isChecked()){
				mFinaiceTextWidget.secondaryText( "无需使用积分了");
			}else {
				mFinaiceTextWidget.secondaryText(String.format("使用%d积分，抵用%d元", mFinaceManager.getUserPoints(mUserManager.getUserPoints(), info.getTotalFee()), mFinaceManager.getEnableFinace(mUserManager.getUserPoints(), info.getTotalFee())));
			}
		}

		if (userWallet > 0) {
			mWalletTextWidget. secondaryText(String.format("使用钱包 %.2f元",userWallet));
		}else {
			if (mWalletCheckedWidget.isChecked()){
				mWalletTextWidget. secondaryText( "无需使用钱包了");
			}else {
				mWalletTextWidget.secondaryText(String.format("使用钱包 %.2f元", mFinaceManager.getEnableWallet(mUserManager.getUserWalletAmount(), info.getTotalFee())));
			}

		}
		// With remainMoney 0, the remaining row and the pay-type list are both hidden, so a
		// payment then sends pay type 1.
		if (remainMoney > 0) {
			remainFeeWidget.setVisibility(View.VISIBLE);
			mPayTypeWidget.setVisibility(View.VISIBLE);
		} else {
			remainFeeWidget.setVisibility(View.GONE);
			mPayTypeWidget.setVisibility(View.GONE);
		}
		remainFeeWidget.text(String.format("还需支付%.2f元", remainMoney));
	}

	/**
	 * Pays with the points and wallet amounts stored in the manager rather than re-reading the
	 * check widgets; the pay type falls back to 1 when the list is hidden.
	 */
	public void onEventMainThread(CheckWalletPassedEvent event) {
		int payType = 1;
		if (mPayTypeWidget.getVisibility() == View.VISIBLE)
			payType = mPayTypeWidget.getPayType();
		int usePoint = mFinaceManager.getUserPoint();
		double useWallet = mFinaceManager.userWallet;
		doPayOrder(orderNo, payType, usePoint, useWallet);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the temporary payment choices so they do not carry over to the next order page.
		mFinaceManager.clearTempInfo();
	}

	ShareHelper mShareHelper;

	public void share(ShareOrderInfo info) {
		// The helper and its listener are created on first use only.
		if (mShareHelper == null) {
			mShareHelper = new ShareHelper(getActivity(), false);
			mShareHelper.setShareListener(l);
		}
		shareWeixinFriends(info);
	}

	SocializeListeners.SnsPostListener l = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
			// Result code 200 counts as success. In both cases the red package moves back to the
			// right edge.
			if (i == 200) {
				ToastUtils.showSuccessToast("分享成功");
			} else {
				ToastUtils.showFailureToast("分享失败");
			}

			redPackageView.showRedPackageViewInRight();
		}

	};
	RedPackageView redPackageView;


	private void shareWeixinFriends(ShareOrderInfo uri) {
		if (mShareHelper == null)
			mShareHelper = new ShareHelper(getActivity(), false);
		mShareHelper.setShareListener(l);
		// shareWeixin is passed for both text arguments; the final true is passed through to the
		// helper.
		mShareHelper.shareWxAndCicle(uri.shareTitle, uri.shareWeixin, uri.shareWeixin, uri.shareUrl, uri.shareImage, true);
	}

	/**
	 * Both a cancelled login and a profile update close this page.
	 */
	public void onEventMainThread(LoginCancelEvent event) {
		finish();
	}

	public void onEventMainThread(UserProfileUpdatedEvent event) {
		finish();
	}
}
