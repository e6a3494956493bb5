package com.lorlavik.muban.jianbuch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sydedor.AdPublisher.AppConnect;
import com.sydedor.AdPublisher.GetAmountNotifier;
import com.sydedor.AdPublisher.SpendNotifier;
import com.ypan.mame.captcomm.MAME4all;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class LanheiDiguoActivity extends Activity implements Runnable,
		GetAmountNotifier, SpendNotifier {
	private LinearLayout splash, p1;
	private Button btn1, btn2, btn3;
	private Bitmap bg, btn;
	private ProgressDialog pd;
	private String str;
	private String isSwith;
	private boolean isAct;
	private SharedPreferences sp;
	private float coin;
	private int NEED_COIN = 6;
	private AppConnect appConnectInstance;

	@Override
	protected void onResume() {
		isAct = sp.getBoolean("isAct", false);
		if (isAct == false) {
			appConnectInstance.GetAmount(this);
		}
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = getSharedPreferences("data", Context.MODE_WORLD_READABLE);
		appConnectInstance = AppConnect.getInstance(this);
		appConnectInstance.GetAmount(this);
		isAct = sp.getBoolean("isAct", false);
		if (isAct == false) {
			appConnectInstance.GetAmount(this);
		}

		Window window = getWindow();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			bg = BitmapFactory.decodeStream(this.getAssets().open("bg.obj"));
			btn = BitmapFactory.decodeStream(this.getAssets().open("btn.obj"));

		} catch (IOException e) {
			e.printStackTrace();
		}

		// 获取屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = (dm.widthPixels * 2) / 7;
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;

		splash = new LinearLayout(this);
		splash.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		splash.setBackgroundDrawable(new BitmapDrawable(bg));

		splash.setOrientation(LinearLayout.HORIZONTAL);

		p1 = new LinearLayout(this);
		p1.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 2,
				LinearLayout.LayoutParams.FILL_PARENT));
		p1.setOrientation(LinearLayout.VERTICAL);

		btn1 = new Button(this);
		btn1.setId(1111);
		btn1.setText("开始游戏");
		btn1.setTextColor(Color.BLACK);
		btn1.setBackgroundDrawable(new BitmapDrawable(btn));
		btn1.setTextSize(18);
		btn1.setLayoutParams(new LinearLayout.LayoutParams(width, height));

		LinearLayout ll1 = new LinearLayout(this);
		ll1.addView(btn1);
		ll1.setGravity(Gravity.CENTER_HORIZONTAL);

		btn2 = new Button(this);
		btn2.setId(2222);
		btn2.setBackgroundDrawable(new BitmapDrawable(btn));
		btn2.setText("精品推荐");
		btn2.setTextColor(Color.BLACK);
		btn2.setTextSize(18);
		btn2.setLayoutParams(new LinearLayout.LayoutParams(width, height));

		LinearLayout ll2 = new LinearLayout(this);
		ll2.setPadding(0, 50, 0, 50);
		ll2.addView(btn2);
		ll2.setGravity(Gravity.CENTER_HORIZONTAL);

		btn3 = new Button(this);
		btn3.setId(3333);
		btn3.setBackgroundDrawable(new BitmapDrawable(btn));
		btn3.setText("退出游戏");
		btn3.setTextColor(Color.BLACK);
		btn3.setTextSize(18);
		btn3.setLayoutParams(new LinearLayout.LayoutParams(width, height));

		LinearLayout ll3 = new LinearLayout(this);
		ll3.addView(btn3);
		ll3.setGravity(Gravity.CENTER_HORIZONTAL);

		p1.addView(ll1);// 第一个LinearLayout（放置按钮）
		p1.addView(ll2);
		p1.addView(ll3);
		p1.setGravity(Gravity.CENTER);

		splash.addView(p1);

		this.setContentView(splash);

		pd = ProgressDialog.show(LanheiDiguoActivity.this,
				"请稍后", "程序正在加载。。。", true, false);
		new Thread(this).start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// 处理返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("温馨提示");
			dialog.setMessage("是否确定退出？");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			dialog.setNegativeButton("取消", null);
			dialog.create().show();

			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void run() {
		String urls = getServiceDateIp(getSer("theip.obj"));
		urls = this.delHTMLTag(urls);
		String regEx = "\\s*|\t|\r|\n";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(urls);
		urls = m.replaceAll("");
		if (checkAdd(urls)) {
			isSwith = "1";
		} else if (checkIP(urls)) {
			isSwith = "1";
		} else {
			isSwith = getServiceDate(getSer("ser.obj"));
			if (isSwith == null || "".equals(isSwith)) {
				isSwith = "2";
			}
		}
		setListener(btn1);
		setListener(btn2);
		setListener(btn3);
		pd.dismiss();// 关闭进度条
	}
	public boolean checkAdd(String urls) {
		boolean flag = false;
		String[] ips = getStrings("blue");
		for (int i = 0; i < ips.length; i++) {
			Log.i("WEI", ips[i]);
			if (containsAny(urls, ips[i])) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public boolean checkIP(String urls) {
		boolean flag = false;
		String[] ips = getStrings("green");
		for (int i = 0; i < ips.length; i++) {
			Log.i("WEI", ips[i]);
			if (containsAny(urls, ips[i])) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	// 判断是否包含此字符串
	public boolean containsAny(String str, String searchChars) {
		return str.length() != str.replace(searchChars, "").length();

	}

	public String[] getStrings(String str) {
		String mystr = "dianjin_indicator_";
		String ext = ".png";
		String split = "e8";
		split = split + "ol";
		String urls = "";
		urls = getSer_ip(mystr + str + ext);
		String[] urllist = (new String(urls)).split(split);
		return urllist;
	}

	public String getSer_ip(String pathStr) {
		String ser = null;
		InputStream getFile = null;
		try {
			getFile = getAssets().open(pathStr);
		} catch (IOException e) {
			Log.i("WEI", "getSet Exception");
			e.printStackTrace();
		}
		ser = this.inputStream2String_ip(getFile);
		return ser;
	}

	private String inputStream2String_ip(InputStream is) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(is, "GB2312"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < 32; i++) {
			try {
				in.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String line = "";
		try {
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	public String getServiceDateIp(String url) {
		String data = "";
		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 8000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) // in milliseconds which
		// is the timeout for waiting for data.
		int timeoutSocket = 8000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient client = new DefaultHttpClient(httpParameters);
		try {
			HttpPost request = new HttpPost(new URI(url));
			HttpResponse respones = client.execute(request);
			if (respones.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = respones.getEntity();
				if (entity != null) {
					data = EntityUtils.toString(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("WEI", "getServiceDate Exception");
		}
		try {
			data = new String(data.getBytes("ISO-8859-1"), "GBK");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return data;
	}

	public String delHTMLTag(String htmlStr) {
		String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
		String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
		String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

		Pattern p_script = Pattern.compile(regEx_script,
				Pattern.CASE_INSENSITIVE);
		Matcher m_script = p_script.matcher(htmlStr);
		htmlStr = m_script.replaceAll(""); // 过滤script标签

		Pattern p_style = Pattern
				.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		Matcher m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll(""); // 过滤style标签

		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll(""); // 过滤html标签

		return htmlStr.trim(); // 返回文本字符串
	}

	private void setListener(final Button button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int buttonId = button.getId();
				if (buttonId == btn2.getId()) {
					appConnectInstance.ShowAdsOffers();
				} else if (buttonId == btn1.getId()) {
					if ("1".equals(isSwith)) {
						Intent intent = new Intent(
								LanheiDiguoActivity.this,
								MAME4all.class);
						startActivity(intent);
					} else if ("2".equals(isSwith)) {
						isAct = sp.getBoolean("isAct", false);
						coin = sp.getFloat("coin", 0);

						if (isAct == false) {
							appConnectInstance.GetAmount(LanheiDiguoActivity.this);
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									LanheiDiguoActivity.this);
							dialog.setTitle("温馨提示");
							dialog.setIcon(android.R.drawable.ic_popup_reminder);
							dialog.setMessage("      尊敬的用户，您的试用已结束，永久开启本游戏仅需要"+ NEED_COIN + "个积分，你当前有" + coin +"个积分，可通过下载安装精品应用免费获得积分！");
							dialog.setPositiveButton("免费获取积分",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											appConnectInstance.ShowAdsOffers();
										}
									});
							dialog.create().show();
						} else {
							Intent intent = new Intent(LanheiDiguoActivity.this,MAME4all.class);
							startActivity(intent);
						}
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								LanheiDiguoActivity.this);
						dialog.setTitle("温馨提示");
						dialog.setIcon(android.R.drawable.ic_popup_reminder);
						dialog.setMessage("      尊敬的用户，您的试用已结束，永久开启本游戏仅需要"
								+ NEED_COIN + "个积分，你当前有1个积分，可通过"
								+ "下载安装精品应用免费获得积分！");
						dialog.setPositiveButton("免费获取积分",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										appConnectInstance.ShowAdsOffers();
									}
								});
						dialog.create().show();
					}
				} else if (buttonId == btn3.getId()) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							LanheiDiguoActivity.this);
					dialog.setTitle("温馨提示");
					dialog.setMessage("是否确定退出？");
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					dialog.setNegativeButton("取消", null);
					dialog.create().show();
				}
			}
		});
	}
	public String getServiceDate(String url) {
		String data = "";
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 8000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) // in milliseconds which
		// is the timeout for waiting for data.
		int timeoutSocket = 8000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient client = new DefaultHttpClient(httpParameters);
		try {
			HttpPost request = new HttpPost(new URI(url));
			HttpResponse respones = client.execute(request);
			if (respones.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = respones.getEntity();
				if (entity != null) {
					data = EntityUtils.toString(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	String inputStream2String(InputStream is) {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}

	private String inputStream2String2(InputStream is) {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	public String getSer(String pathStr) {
		String ser = null;
		InputStream getFile = null;
		try {
			getFile = getAssets().open(pathStr);
		} catch (IOException e) {
			Log.i("Tong1", "getSetTime Exception");
			e.printStackTrace();
		}
		ser = this.inputStream2String2(getFile);
		return ser;
	}

	@Override
	public void GetAmountResponse(String arg0, float arg1) {
		if (arg1 > 0) {
			if (arg1 < NEED_COIN) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putFloat("coin", arg1);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isAct", true);
				editor.commit();
				appConnectInstance.SpendAmount(NEED_COIN,this);
			}
		}
	}

	@Override
	public void GetAmountResponseFailed(String arg0) {
	}

	@Override
	public void GetSpendResponse(String arg0, float arg1) {
	}

	@Override
	public void GetSpendResponseFailed(String arg0) {
	}
}
