package com.sydedor.AdPublisher;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class AdsService extends Service {
	Context context;
	private ServiceBinder binder = new ServiceBinder(this);
	Map<String, String> cache = new HashMap<String, String>();
	private BroadcastReceiver packageAddedReceiver = new PackageAddedReceiver(this);// 定义了一个异步广播获取包的添加的信息；
	private BroadcastReceiver watchInstallReceiver = new WatchInstallReceiver(this);
	BackgroundWorkerThread worker;

	public AdsService() {
		this.worker = new BackgroundWorkerThread(this);
	}

	// 解析活动反馈的服务器响应，成功时广播结果
	static boolean handleFeedbackResponse(AdsService service, String response) {
		Document document = XmlUtils.parse(response);
		AdLogger.info("DTN.AdPublisher", "ActivityFeedback server response:" + response);
		if (document != null) {
			String success = XmlUtils.getText(document.getElementsByTagName("Success"));
			if (success != null) {
				if (success.equals("true")) {
					String currencyName = XmlUtils.getText(document.getElementsByTagName("CurrencyName"));
					String receiveAmount = XmlUtils.getText(document.getElementsByTagName("ReceiveAmount"));
					String totalAmount = XmlUtils.getText(document.getElementsByTagName("TotalAmount"));
					String serverOrderId = XmlUtils.getText(document.getElementsByTagName("ServerOrderID"));
					String appId = XmlUtils.getText(document.getElementsByTagName("AppID"));
					Intent intent = new Intent();
					intent.setAction("com.sydedor.AdPublish.ActivityAdsApp");
					intent.putExtra("app_id", appId);
					intent.putExtra("currency_name", currencyName);
					intent.putExtra("receive_amount", receiveAmount);
					intent.putExtra("total_amount", totalAmount);
					intent.putExtra("server_orderid", serverOrderId);
					service.context.sendBroadcast(intent);
					return true;
				}
				AdLogger.error("DTN.AdPublisher", "ActivityFeedback server response error:" + response);
			} else {
				AdLogger.error("DTN.AdPublisher", "ActivityFeedback server response error.");
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		AdLogger.info("DTN.AdPublisher", "com.sydedor.AdPunlisher.AdsService create.");
		this.worker.start();

		IntentFilter watchInstallFilter = new IntentFilter();
		watchInstallFilter.addAction("com.sydedor.AdPublisher.WatchInstall");
		watchInstallFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(this.watchInstallReceiver, watchInstallFilter);
		AdLogger.info("DTN.AdPublisher", "WathcInstall created.");

		IntentFilter packageAddedFilter = new IntentFilter();
		packageAddedFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageAddedFilter.addDataScheme("package");
		registerReceiver(this.packageAddedReceiver, packageAddedFilter);
		AdLogger.info("DTN.AdPublisher", "PACKAGE_ADDED created.");
	}
	//销毁本对象时，解除在上一个方法中注册的广播接收者对象；
	@Override
	public void onDestroy() {
		unregisterReceiver(this.watchInstallReceiver);
		unregisterReceiver(this.packageAddedReceiver);

		super.onDestroy();
	}
}
