/*
 * Runs a screen of buttons that change device settings, mostly by sending broadcast intents with
 * string, int or boolean extras, and shows the replies that come back. onCreate starts a helper
 * service, fills the serial and version labels, tells the scanner how to report scans, and writes
 * the non-market install setting. onResume registers two receivers: one puts scanned barcode text
 * into the edit field, the other puts a reported brand into a label. It then broadcasts a brand
 * request, and onPause unregisters both receivers. Mobile data is read and set through reflective
 * TelephonyManager calls.
 */
package com.brivavio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brivavio.misc.Misc;
import com.brivitro.service.R;
import com.brivitro.service.ZTOServiceHelper;
import com.brivitro.telephone.APNUtil;

import java.lang.reflect.Method;
import java.util.Calendar;

public class MainActivity extends Activity {

	/**
	 * Action of the scanner configuration broadcast sent by setBarcodeAction.
	 */
	private final String ACTION_SCANNER_SETTINGS = "com.android.scanner.service_settings";
	public final String ACTION_SCANNER_KEYDOWN = "android.intent.action.SCANNER_BUTTON_DOWN";
	/**
	 * Created and registered anew in each onResume and unregistered in onPause.
	 */
	private BarcodeReceiver mBarcodeReceiver;
	private EditText mVBarcode;
	private TimePicker mVTime;
	private DatePicker mVDate;
	private TextView mMobileStatus;

	private TextView mTvSn;
	private EditText mApn;
	private TextView mBrand;
	private TextView mVersion;
	/**
	 * Same lifecycle as mBarcodeReceiver: registered in onResume, removed in onPause.
	 */
	private MyBrandReceiver myBrandReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ZTOServiceHelper.getInstance(this).startService();

		mVBarcode = findViewById(R.id.edt_barcode);
		mVTime = findViewById(R.id.tp_time);
		mVDate = findViewById(R.id.dp_date);
		mTvSn = findViewById(R.id.tv_sn);

		Misc misc = new Misc();
		String sn = misc.getSN();
		// When the serial contains a comma only the part before the first comma is shown, so
		// "A1,B2" gives "SN-A1"; without a comma the whole string is used.
		mTvSn.setText("SN-" + (sn.indexOf(",") > -1 ? sn.split(",")[0] : sn));

		mApn = findViewById(R.id.edt_apn_apn);
		mBrand = findViewById(R.id.tv_brand);
		mMobileStatus = findViewById(R.id.tv_main_mobile_status);
		mVersion = findViewById(R.id.tv_version);
		// Must run after mVersion is looked up, because it writes into that view.
		showVersion();

		mVTime.setIs24HourView(true);

		// Tells the scanner to deliver results as a broadcast whose action and extra key match
		// what BarcodeReceiver listens for.
		setBarcodeAction();

		setInstall(true);
	}

	private void setInstall(boolean enable) {

		ContentValues values = new ContentValues();
		values.put("value", enable ? 1 : 0);
		try {
			// Updates the existing global settings row named install_non_market_apps; the returned
			// count is the number of rows changed, so zero means no row matched, and any thrown
			// failure is caught and logged.
			int i = getContentResolver().update(Settings.Global.CONTENT_URI, values, "name=?",
					new String[] { "install_non_market_apps" });
			if (i > 0) {
				Log.e("ZTOService", "success");
			} else {
				Log.e("ZTOService", "fail");
			}
		} catch (Exception ex) {
			Log.e("ZTOService", ex.getMessage());
		}
	}

	// 设置条码广播
	private void setBarcodeAction() {

		Intent intent = new Intent(ACTION_SCANNER_SETTINGS);

		// These two values must match the filter action registered in onResume and the extra key
		// read by BarcodeReceiver, or scans will not reach the edit field.
		intent.putExtra("action_barcode_broadcast", "com.android.receive_scan_action");
		intent.putExtra("key_barcode_broadcast", "data");
		intent.putExtra("sound_play", false);
		intent.putExtra("viberate", false);
		intent.putExtra("endchar", "NONE");

		sendBroadcast(intent);
	}

	// 获取设备品牌
	private void getBrand() {

		// The reply is expected on the com.android.receive_pda_brand action, which MyBrandReceiver
		// handles only while registered between onResume and onPause.
		Intent intent = new Intent("com.android.receive_get_pda_brand");
		sendBroadcast(intent);

	}

	private void showVersion() {
		try {
			// Any lookup failure is swallowed, which leaves the version label unchanged.
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			mVersion.setText("ver:" + version);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		// Requests portrait each time the activity resumes, but only if a different orientation is
		// currently requested.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mBarcodeReceiver = new BarcodeReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.receive_scan_action");
		registerReceiver(mBarcodeReceiver, intentFilter);
		// False is shown both when data is off and when the state could not be read.
		mMobileStatus.setText("状态:" + getMobileDataState());

		myBrandReceiver = new MyBrandReceiver();
		IntentFilter brandFilter = new IntentFilter();
		brandFilter.addAction("com.android.receive_pda_brand");
		registerReceiver(myBrandReceiver, brandFilter);
		super.onResume();

		// Sent after both receivers are registered so that the brand reply can be caught.
		getBrand();
	}

	public void mobileEnableNew(View view) {
		// Re-reads the state after the change instead of assuming that the requested value took
		// effect.
		setMobileDataState(true);
		mMobileStatus.setText("状态:" + getMobileDataState());
	}

	public void mobileDisableNew(View view) {
		setMobileDataState(false);
		mMobileStatus.setText("状态:" + getMobileDataState());
	}

	@Override
	protected void onPause() {
		// Unregisters both receivers from onResume, one unregistration for each registration.
		unregisterReceiver(mBarcodeReceiver);
		unregisterReceiver(myBrandReceiver);

		super.onPause();
	}

	public void scnStartScan(View view) {
		startScan();
	}

	public void scnOpen(View view) {
		scannerOpen(1);
	}

	public void scnClose(View view) {
		scannerOpen(0);
	}

	// 开关激光api
	private void scannerOpen(int open) {
		// The switch is sent twice: once as an int extra on the custom action and once as a
		// boolean on the scanner action. Here open 1 enables and any other value disables.
		Intent intent = new Intent();
		intent.setAction("com.brivitro.action.SCAN_SWITCH");
		intent.putExtra("extra", open);
		sendBroadcast(intent);

		Intent broadIntent = new Intent("com.android.scanner.ENABLED");

		if (open == 1) {
			broadIntent.putExtra("enabled", true);
		} else {
			broadIntent.putExtra("enabled", false);
		}
		sendBroadcast(broadIntent);
	}

	// 开始扫描
	private void startScan() {
		Intent intent = new Intent("com.scan.onStartScan");
		sendBroadcast(intent);

		// Also requests the brand again, so the brand label refreshes after a scan is started.
		getBrand();
	}

	// 设置home键
	public void homeEnable(View view) {
		setHomeKeyEnable(true);
	}

	public void homeDisable(View view) {
		setHomeKeyEnable(false);
	}

	private void setHomeKeyEnable(boolean enable) {
		Intent intent = new Intent();
		intent.setAction("com.android.service_settings");
		// Keys on the shared com.android.service_settings action take the strings "on" or "off";
		// the extra key chooses which setting changes.
		intent.putExtra("pda_key_home", enable ? "on" : "off");
		sendBroadcast(intent);

	}

	// statusbar API
	public void statusEnable(View view) {
		statusBarEnable(true);
	}

	public void statusDisable(View view) {
		statusBarEnable(false);
	}

	// wifi API

	public void wifiEnable(View view) {
		setNetworkEnable(true, "wifi");
	}

	public void wifiDisable(View view) {
		setNetworkEnable(false, "wifi");
	}

	// mobile
	public void mobileEnable(View view) {
		setNetworkEnable(true, "mobile");
	}

	public void mobileDisable(View view) {
		setNetworkEnable(false, "mobile");
	}

	private void setNetworkEnable(boolean enable, String type) {
		// type is "wifi" or "mobile", as passed by the handlers above.
		Intent intent = new Intent("com.brivitro.action.CHANGE_NETWORK_STATE");
		intent.putExtra("type", type);
		intent.putExtra("enable", enable);
		sendBroadcast(intent);
	}

	// 设置用户时间
	public void setTime(View view) {

		// Starts from the current time, so seconds and milliseconds keep their present values and
		// only the date, hour and minute come from the pickers. DatePicker and Calendar months are
		// both zero-based, so the month passes through unchanged.
		Calendar cl = Calendar.getInstance();
		cl.set(Calendar.YEAR, mVDate.getYear());
		cl.set(Calendar.MONTH, mVDate.getMonth());
		cl.set(Calendar.DAY_OF_MONTH, mVDate.getDayOfMonth());
		cl.set(Calendar.HOUR_OF_DAY, mVTime.getCurrentHour());
		cl.set(Calendar.MINUTE, mVTime.getCurrentMinute());
		long timeMillis = cl.getTime().getTime();

		Intent intent = new Intent();
		intent.setAction("com.android.service_settings");
		// The epoch milliseconds are sent as a decimal string, so 1000 becomes "1000".
		intent.putExtra("pda_systime", timeMillis + "");

		sendBroadcast(intent);
		Log.i("ZTOService", "enable");
	}

	private void statusBarEnable(boolean enable) {
		Intent intent = new Intent();
		intent.setAction("com.android.service_settings");
		intent.putExtra("pda_statusbar", enable ? "on" : "off");
		sendBroadcast(intent);
	}

	public void installEnable(View view) {
		setInstallEnable(true);
	}

	public void installDisable(View view) {
		setInstallEnable(false);
	}

	private void setInstallEnable(boolean enable) {
		Intent intent = new Intent();
		intent.setAction("com.brivitro.action.APP_INSTALL_ENABLE");
		intent.putExtra("enable", enable);
		sendBroadcast(intent);
	}

	public void adbEnable(View view) {
		setAdbEnable(true);
	}

	public void adbDisable(View view) {
		setAdbEnable(false);
	}

	private void setAdbEnable(boolean enable) {
		Intent intent = new Intent();
		intent.setAction("com.brivitro.action.SET_ADB");
		intent.putExtra("enable", enable);
		sendBroadcast(intent);
	}

	public void incomingEnable(View view) {
		setCallEnable("in", true);
	}

	public void incomingDisable(View view) {
		setCallEnable("in", false);
	}

	public void outgoingEnable(View view) {
		setCallEnable("out", true);
	}

	public void outgoingDisable(View view) {
		setCallEnable("out", false);
	}

	public void callEnable(View view) {
		setCallEnable("all", true);
	}

	public void callDisable(View view) {
		setCallEnable("all", false);
	}

	public void shutdown(View view) {
		Intent intent = new Intent("com.android.service_settings");
		intent.putExtra("pda_shutdown", "shutdown");
		sendBroadcast(intent);
	}

	public void apnAdd(View view) {
		Intent intent = new Intent("com.brivitro.action.SET_APN");
		// Sends the raw text of the APN field; parsing it is left to the receiver.
		intent.putExtra("apn_data", mApn.getText().toString());
		sendBroadcast(intent);
	}

	public void apnDelete(View view) {
		String apn = mApn.getText().toString();
		// Unlike adding, deleting goes straight through APNUtil instead of a broadcast.
		APNUtil.apnDelete(this, apn);
	}

	/**
	 * type is "in", "out" or "all", as passed by the handlers above.
	 */
	private void setCallEnable(String type, boolean enable) {
		Intent intent = new Intent();
		intent.setAction("com.brivitro.action.ENABLE_CALL");
		intent.putExtra("enable", enable);
		intent.putExtra("type", type);
		sendBroadcast(intent);
	}

	// 设置移动数据开关
	public void setMobileDataState(boolean mobileDataEnabled) {
		try {
			TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			// getDeclaredMethod looks only in the runtime class and throws if
			// setDataEnabled(boolean) is not declared there; that case, and any failure of the
			// call, ends in the catch, which shows the message in a toast.
			Method setMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("setDataEnabled",
					boolean.class);

			if (null != setMobileDataEnabledMethod) {
				setMobileDataEnabledMethod.invoke(telephonyService, mobileDataEnabled);
			}
		} catch (Exception ex) {
			Log.e("TAG1", "Error setting mobile data state", ex);
			Toast.makeText(this, "Error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 移动数据打开，返回true; 移动数据真正关闭，返回false;
	 */
	public boolean getMobileDataState() {
		try {
			TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// A missing method or failed call falls through to the false return, so false means
			// either off or unknown.
			Method getMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
			if (null != getMobileDataEnabledMethod) {
				return (Boolean) getMobileDataEnabledMethod.invoke(telephonyService);
			}
		} catch (Exception ex) {
			Log.e("TAG1", "Error getting mobile data state", ex);
		}
		return false;
	}

	public void continueEnable(View view) {
		Intent intent = new Intent("com.android.service_settings");
		// Uses a boolean extra, not the "on"/"off" strings used by the other keys on this action.
		intent.putExtra("scanner_scan_continue", true);
		sendBroadcast(intent);
	}

	public void continueDisable(View view) {
		Intent intent = new Intent("com.android.service_settings");
		intent.putExtra("scanner_scan_continue", false);
		sendBroadcast(intent);
	}

	private class BarcodeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without the data extra are ignored, which leaves the field unchanged.
			if (intent.hasExtra("data")) {
				String barcode = intent.getStringExtra("data");
				mVBarcode.setText(barcode);
			}
		}
	}

	private class MyBrandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without the pda_brand extra leave the label unchanged.
			if (intent.hasExtra("pda_brand")) {
				String brand = intent.getStringExtra("pda_brand");
				mBrand.setText(brand);
			}
		}
	}
}
