/*
 * Holds the per-order state for paying with points and wallet balance. Points info and wallet info
 * are fetched once per order and kept until clearTempInfo. The rate taken from the points info
 * converts between points and money. setUseFinance and setUseWallet recompute how much money each
 * source covers and the remaining amount, starting from totalFee, which callers must set first.
 * The other methods fetch points logs, recharge products, recharge orders and wallet usage logs,
 * ten per page where the request is paged.
 */
package com.jalralor.snacks.manager;

import android.util.Log;

import com.jalralor.libs.network.Request;
import com.jalralor.snacks.entity.PointsInfo;
import com.jalralor.snacks.entity.PointsLogInfo;
import com.jalralor.snacks.entity.Recharge;
import com.jalralor.snacks.entity.RechargeInfo;
import com.jalralor.snacks.entity.WalletInfo;
import com.jalralor.snacks.entity.WalletUseInfo;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class FinanceManager {
	
	private PointsInfo mPointsInfo=null;
	private WalletInfo walletInfo=null;
	/**
	 * Points per unit of money; stays at 50 until a points-info fetch replaces it.
	 */
	public int rate=50;
	public int paytype=1;
	
	public boolean isUserPoint;
	public boolean isUserWallet;
    
    /**
     * Money amount covered by points, not a point count; getUserPoint multiplies it by rate to
     * give points.
     */
    public int userPoint;
    public double userWallet;
    public double remainMoney;
    public double totalFee;
    
	 /**
     * 获取余额，积分的参数
     */
    public PointsInfo getPointsInfo(double price,String orderNo){

    	// Only the first call fetches; later calls return the cached info whatever price and
    	// orderNo are passed, until clearTempInfo.
    	if(mPointsInfo==null){
    		try {
        		mPointsInfo = new Request()
                .path("/order/finance_points_info")
                .param("price",String.valueOf(price))
                .param("orderNo",orderNo)
                .parseAs(PointsInfo.class);
			} catch (IOException e) {
				e.printStackTrace();
				// On failure an empty PointsInfo is returned while the field stays null and rate
				// is left unchanged, so the next call retries.
				return new PointsInfo();
			}
    	}
    	
    	
    	rate=mPointsInfo.rate;
    	
        return mPointsInfo;
    }
	
    public WalletInfo getWalletInfo(double orderprice,String orderNo){
    	if(walletInfo==null){
    		try {
    			walletInfo = new Request()
                .path("/order/finance_wallet_info")
                .param("price",orderprice)
                .param("orderNo",orderNo)
                .parseAs(WalletInfo.class);
			} catch (IOException e) {
				e.printStackTrace();
				return new WalletInfo();
			}
    	}
    	
    	return walletInfo;
    }
    
    /**
     * @function 计算积分可抵扣的金额（按10取整）
     */
    public int getEnableFinace(int points,double price){
    	//如果是出错的话则不使用积分
    	if(price<=0) return 0;
    	// Example: 2350 points at rate 50 give 47, cut to 40; a price of 63.5 gives 60, so 40 is
    	// returned. Fewer than 10 units, or a price under 10, give 0. A rate of 0 makes this
    	// division throw ArithmeticException.
    	int enablepoints=points/rate;
    	if(enablepoints%10!=0){
    		enablepoints=enablepoints-enablepoints%10;
    	}
    	if(enablepoints<10) return 0;
    	int enableprice=(int)(price-price%10);
    	if(enableprice==0) return 0;
    	
    	if(enablepoints>enableprice){
    		enablepoints=enableprice;
    	}
    		
    	return enablepoints;
    }
    
    public double getEnableWallet(double wallet,double price){
    	
    	if(wallet>price ){

    		// Returns the smaller of wallet and price, narrowed to float before rounding to two
    		// decimals, so only about seven significant digits carry over.
    		return round(Float.parseFloat(String.valueOf(price)),2);
    	}else{
    		return round(Float.parseFloat(String.valueOf(wallet)),2);
    	}
    }
    
    /** 
     * 提供精确的小数位四舍五入处理。 
     *  
     * @param v 
     *            需要四舍五入的数字 
     * @param scale 
     *            小数点后保留几位 
     * @return 四舍五入后的结果 
     */  
    public double round(double v, int scale) {  
        // Double.toString keeps the short decimal form, so 2.675 rounds half up to 2.68; dividing
        // by one with a scale is what applies the rounding.
        BigDecimal b = new BigDecimal(Double.toString(v));  
        BigDecimal one = new BigDecimal("1");  
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }  
    
    /**
     * @function获取用户可用积分
     */
    public int getUserPoints(int points,double price){
    	
    	int enableMoney=getEnableFinace(points,price);
    	// Converts the coverable money back to points, e.g. 40 at rate 50 is 2000 points.
    	return rate*enableMoney;
    }

    public List<PointsLogInfo> getPointsList(int start) throws IOException{
    	return new Request()
    	.path("/user/points_log")
    	.param("start",start)
    	.param("limit",10)
    	.parseAsList(PointsLogInfo.class);
    	
    }

    
    /**
     * Resets one order's payment state; rate, remainMoney and totalFee keep their values.
     */
    public void clearTempInfo(){
    	mPointsInfo=null;
    	walletInfo=null;
    	paytype=1;
    	isUserPoint = false;
    	isUserWallet = false;
    	userPoint=0;
    	userWallet=0;
    }
    
    /**
     * Wallet is applied first and points use what remains; setUseWallet applies them in the
     * opposite order, so the split depends on which toggle was last changed. An option whose
     * info was not loaded (getWalletInfo or getPointsInfo failed) counts as none.
     */
    public void setUseFinance(boolean isUseFinance){
    	this.isUserPoint=isUseFinance;
    	// Starts from totalFee on each call, so repeated toggles do not stack deductions.
    	remainMoney=totalFee;
    	if(isUserWallet){
    		userWallet=getEnableWallet(walletInfo==null?0:walletInfo.wallet, remainMoney);
    	}else{
    		userWallet=0;
    	}
		remainMoney=remainMoney-userWallet;
		if(this.isUserPoint){
			 userPoint=getEnableFinace(mPointsInfo==null?0:mPointsInfo.points,remainMoney);
		}else{
			 userPoint=0;
		}
		// Example with totalFee 100, wallet 30 and 5000 points at rate 50: the wallet covers 30,
		// points cover the 70 left, and 0 remains. setUseWallet on the same data gives points 100
		// and wallet 0.
		remainMoney=totalFee-userPoint-userWallet;//剩余金额
		remainMoney= round(remainMoney,2);
    }
    
	/**
	 * Snapshot of points amount, wallet amount and remaining money; as a non-static inner class it
	 * can only be created through a FinanceManager instance.
	 */
	public class FinanceChangeEvent{
    	private int UserPoint;
    	private double userWallet;
    	private double remainMoney;
		public FinanceChangeEvent(int userPoint, double userWallet,
				double remainMoney) {
			super();
			UserPoint = userPoint;
			this.userWallet = userWallet;
			this.remainMoney = remainMoney;
		}
		public int getUserPoint() {
			return UserPoint;
		}
		public void setUserPoint(int userPoint) {
			UserPoint = userPoint;
		}
		public double getUserWallet() {
			return userWallet;
		}
		public void setUserWallet(double userWallet) {
			this.userWallet = userWallet;
		}
		public double getRemainMoney() {
			return remainMoney;
		}
		public void setRemainMoney(double remainMoney) {
			this.remainMoney = remainMoney;
		}
    }
    
	public void setUseWallet(boolean isUserWallet) {
		this.isUserWallet = isUserWallet;
    	remainMoney=totalFee;
		if(this.isUserPoint){
			 userPoint=getEnableFinace(mPointsInfo==null?0:mPointsInfo.points,remainMoney);
		}else{
			 userPoint=0;
		}
		remainMoney=remainMoney-userPoint;
    	if(this.isUserWallet){
    		userWallet=getEnableWallet(walletInfo==null?0:walletInfo.wallet, remainMoney);
    	}else{
    		userWallet=0;
    	}
    	
    	Log.d("result","totalfee ="+ totalFee+",userPoint = "+userPoint+",usewallet ="+userWallet);
    	
		remainMoney=totalFee-userPoint-userWallet;//剩余金额
		remainMoney= round(remainMoney,2);
	}

	/**
	 * 除去积分后多少钱
	 */
	public double getRemainMoneyExceptPoint(double totalFee ){
		// Subtracts the points amount from the last recompute, whether or not that recompute used
		// this totalFee.
		if(isUserPoint){
			  
			  return totalFee-userPoint;
		  }else{
		  
			  return totalFee;
		  }
		
	}
	
	/**
	 * 除去余额后多少钱
	 */
	public double getRemainMoneyExceptWallet(double totalFee){
		if(isUserWallet){
			  
			  return totalFee-userWallet;
		  }else{
		  
			  return totalFee;
		  }
	}
	

	/**
	 * 获得用户使用的点数
	 */
	public int getUserPoint(){
		return userPoint*rate;
	}
	
	public List<Recharge> getRechargeList() throws IOException {
		List<Recharge> list=new Request()
        .path("/wallet/product_list")
        .parseAsList(Recharge.class);
		
		if( list !=null){
			// Stores each product's index, in the order the server returned them, in its position
			// field; a null list is returned unchanged.
			for(int i=0;i<list.size();i++){
				list.get(i).position=i;
			}
		}
		return list;

	}
	
	public List<RechargeInfo> getRechargeInfoList(int start) throws IOException{
		return new Request()
		.path("/wallet/order_list")
		.param("start", start)
		.param("count", 10)
		.parseAsList(RechargeInfo.class);
	}

	public List<WalletUseInfo> getWalletUseInfoList(int start) throws IOException{
		return new Request()
		.path("/wallet/log_list")
		.param("start", start)
		.param("count", 10)
		.parseAsList(WalletUseInfo.class);
	}

	public boolean canUsePoint(double orderPrice, int remainPoint) {
		// True only when the price has no fractional part and points cover at least 10. For
		// example, 63.5 fails the first test, while 60 with 2000 points at rate 50 passes with 40.
		return 0 == orderPrice - (float) (int) orderPrice
				&& getEnableFinace(remainPoint, orderPrice) > 0;
	}
	
}
