/*
 * Application class that, at process start, fills a static map from keys to server endpoint paths,
 * publishes itself as the static appContext, and creates a budeng folder under external storage.
 */
package com.dranevia.bd.cardbag.ui;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public class MyApplication extends Application {
	public static HashMap urlMap = new HashMap();
	public static Context appContext;
	private void initUrlMap(){
		
		// Clearing first means a repeated call starts from an empty map. A later put with an equal
		// key replaces the earlier value.
		urlMap.clear();
		
		urlMap.put("","/order/create");
		urlMap.put("","/order/list");
		urlMap.put("","/order/getCredentials");
		urlMap.put("","/order/payResult");
		urlMap.put("","/order/searchConsumerReturn");
		urlMap.put("","/tenpay/tenpayRequest");
		urlMap.put("","/transferInfo/getRandom");
		urlMap.put("","/transferInfo/cpuCardApplyMacForRecharge");
		urlMap.put("","/transferInfo/cpuCardApplyMacForPrepare");
		urlMap.put("","/transferInfo/cardRecharge");
		urlMap.put("","/transferInfo/testCardRecharge");
		urlMap.put("","/transferInfo/confirm");
		urlMap.put("","/order/drawback");
		urlMap.put("07","/transferInfo/cpuCardBalanceQuery");
		urlMap.put("","/order/orderPay");
		urlMap.put("","/order/cmbcSign");
		urlMap.put("","/card/lock");
		urlMap.put("","/card/unlock");
		urlMap.put("","/card/setdefault");
		urlMap.put("","/card/installApp");
		urlMap.put("","/card/sale");
		
		urlMap.put("","/vgop/serviceReq");
		urlMap.put("","/vgop/serviceReq");
		urlMap.put("","/vgop/transStateQuery");
		urlMap.put("","/vgop/transStateQuery");
		urlMap.put("","/vgop/confirm");
		urlMap.put("","/order/weixinShare");
	}
	
	/**
	 * appContext stays null until onCreate calls this, so code that reads it earlier sees null.
	 */
	public void setInstance(){
		appContext = this;
	}
	
	
	@Override
	public void onCreate() {
		// The map is filled before anything else, so lookups after startup find the paths.
		initUrlMap();
		setInstance();
		
		// 在SD卡目录/budeng 下创建budeng文件夹
		String path = Environment.getExternalStorageDirectory() + "/budeng";//保存到SD卡目录
		File file = new File(path);
		// mkdir creates only one directory level and signals failure by its return value, so on
		// failure the folder simply stays absent.
		if (!file.exists()){
			file.mkdir();
		}
	}
}
