/*
 * Runs as a long-lived foreground service that lets other apps on the device change low-level
 * settings by broadcast: scanner options, the home key, status bar expansion, the clock, Wi-Fi and
 * mobile data, app installs, ADB, call blocking and its whitelist, APNs, and power off or reboot.
 * It also answers requests for the device serial and a brand string. startWork builds each
 * receiver and the helper it calls, registers them on this service's context, then enters the
 * foreground and sets a shared running flag; onServiceKilled unregisters the receivers and leaves
 * the foreground. The nested receivers are inner classes, so they reach the outer fields that
 * their init methods fill before registering them. Several hidden platform calls are reached by
 * reflection, and their failures are logged rather than thrown.
 */
package com.brivitro.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brivavio.common.PowerManager;
import com.brivavio.misc.Misc;
import com.brivavio.touch.TouchService;
import com.brivitro.telephone.APN;
import com.brivitro.telephone.APNUtil;
import com.brivitro.telephone.PhoneCallWhiteListHelper;
import com.brivitro.telephone.TelephoneController;

import java.lang.reflect.Method;

/**
 * 中通定制服务<br>
 * 实现一些较为底层的操作，如：程序安装控制，系统按键控制，手机网络控制，手机时间设置，..<br>
 * 这些控制功能通过广播事件触发。
 */
public class ZTOService extends AbsWorkService {

    public static final String ACTION_SEND_BARCODE = "com.android.receive_scan_action";
    public static final String KEY_SEND_BARCODE = "data";

    private final String LOG_TAG = "ZTOService";
    /** Held only by apps signed as this one; asked of the senders of the clock, install, ADB and shutdown requests. */
    public static final String PERMISSION_SYSTEM_SETTINGS = "com.brivitro.service.permission.SYSTEM_SETTINGS";
    /**
     * Static and volatile, so every instance and thread sees one value: startWork sets it,
     * stopWork clears it, and isWorkRunning reports it to the base class.
     */
    private static volatile boolean isWorking;

    private TouchService mTouchService = null;
    /**
     * Notification id handed to startForeground; the same id is used each time the service enters
     * the foreground.
     */
    public final int SERVICE_ID = 20160927;

    /**
     * Each receiver field stays null until its init method runs, which is what the null checks in
     * unregisterReceivers rely on.
     */
    private StatusBarManager mStatusBarManager = null;
    private StatusBarReceiver mStatusBarReceiver = null;
    private ScannerReceiver mScnReceiver = null;
    private DateTimeSettingReceiver mDTReceiver = null;
    private NetworkSettingsReceiver mNetReceiver = null;
    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager = null;
    private InstallEnableReceiver mInstallEnableReceiver = null;
    private ADBEnableReceiver mADBEnableReceiver = null;

    private TelephoneReceiver mTelephoneReceiver = null;
    private PhoneCallReceiver mPhoneCallReceiver = null;
    private TelephoneController mTCtrl = null;

    private PhoneCallWhiteListReceiver mPCWhiteListReceiver = null;
    private PhoneCallWhiteListHelper mPCHelper = null;

    private SettingReceiver mSettingReceiver = null;
    private SNReceiver mSnReceiver = null;
    private APNSettingReceiver mAPNSettingReceiver = null;
    private BrandReceiver mBrandReceiver = null;
    private MobileSettingReceiver mMobileReceiver = null;
    private HomeKeyEnableReceiver mHomeKeyEnableReceiver = null;

    /**
     * One receiver covers four scanner actions, but ScannerReceiver only acts on the start-scan
     * action; the others arrive and are ignored.
     */
    private void initScanner() {
        mScnReceiver = new ScannerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ScannerReceiver.ACTION_SCANNER_CONFIG);
        filter.addAction(ScannerReceiver.ACTION_SCANNER_SWITCH);
        filter.addAction(ScannerReceiver.ACTION_SCANNER_START_SCAN);
        filter.addAction(ScannerReceiver.ACTION_SCANNER_KEYDOWN);
        registerReceiver(mScnReceiver, filter);
    }

    /**
     * mTouchService must be set before any home-key request arrives, because both
     * HomeKeyEnableReceiver and SettingReceiver read and write the virtual-key mask through it.
     */
    private void initHomeKeyService() {
        mTouchService = TouchService.getInstance();

        mHomeKeyEnableReceiver = new HomeKeyEnableReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(HomeKeyEnableReceiver.ACTION_HOMEKEY_ENABLE);
        registerReceiver(mHomeKeyEnableReceiver, filter);
    }

    /**
     * The reflection wrapper is built before registering, since StatusBarReceiver and
     * SettingReceiver both reach mStatusBarManager through setStatusBarExpandable.
     */
    private void initStatusBarManager() {
        mStatusBarManager = new StatusBarManager(this);
        mStatusBarReceiver = new StatusBarReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(StatusBarReceiver.ACTION_STATUSBAR_EXPANDABLE);
        registerReceiver(mStatusBarReceiver, filter);
    }

    /**
     * The permission argument limits senders to holders of PERMISSION_SYSTEM_SETTINGS, and the
     * null scheduler makes onReceive run on the main thread.
     */
    private void initDateTimeReceiver() {
        mDTReceiver = new DateTimeSettingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DateTimeSettingReceiver.ACTION_DATETIME_SETTING);
        registerReceiver(mDTReceiver, filter, PERMISSION_SYSTEM_SETTINGS, null);
    }

    /**
     * Fills the two managers NetworkSettingsReceiver uses: mWifiManager for the Wi-Fi switch and
     * mConnectivityManager for the reflected mobile-data switch.
     */
    private void initNetworkSetting() {
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetReceiver = new NetworkSettingsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NetworkSettingsReceiver.ACTION_NETWORK_ENABLE);
        registerReceiver(mNetReceiver, filter);

    }

    /**
     * Guarded by PERMISSION_SYSTEM_SETTINGS like the clock, ADB and settings receivers.
     */
    private void initInstallReceiver() {
        mInstallEnableReceiver = new InstallEnableReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(InstallEnableReceiver.ACTION_INSTALL_ENABLE);
        registerReceiver(mInstallEnableReceiver, filter, PERMISSION_SYSTEM_SETTINGS, null);
    }

    private void initADBEnableReceiver() {
        mADBEnableReceiver = new ADBEnableReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ADBEnableReceiver.ACTION_ADB_ENABLE);
        registerReceiver(mADBEnableReceiver, filter, PERMISSION_SYSTEM_SETTINGS, null);
    }

    /**
     * The shared controller and whitelist helper are fetched first. TelephoneReceiver and
     * PhoneCallWhiteListReceiver write configuration into them, and PhoneCallReceiver reads mTCtrl
     * on each platform call event to decide whether to block.
     */
    private void initPhoneSettings() {
        mTCtrl = TelephoneController.getInstance(this);
        mPCHelper = PhoneCallWhiteListHelper.getInstance(this);

        mPhoneCallReceiver = new PhoneCallReceiver();
        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phoneFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(mPhoneCallReceiver, phoneFilter);

        mTelephoneReceiver = new TelephoneReceiver();
        IntentFilter telephoneFilter = new IntentFilter();
        telephoneFilter.addAction(TelephoneReceiver.ACTION_PHONE_CALL_ENABLE);
        registerReceiver(mTelephoneReceiver, telephoneFilter);

        mPCWhiteListReceiver = new PhoneCallWhiteListReceiver();
        IntentFilter pcWhiteList = new IntentFilter();
        pcWhiteList.addAction(PhoneCallWhiteListReceiver.ACTION_WHITE_LIST);
        pcWhiteList.addAction(PhoneCallWhiteListReceiver.ACTION_WHITE_LIST_ENABLE);
        registerReceiver(mPCWhiteListReceiver, pcWhiteList);
    }

    /**
     * Any sender of ACTION_SET_APN can add an APN through APNSettingReceiver.
     */
    private void initAPNSettings() {
        mAPNSettingReceiver = new APNSettingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(APNSettingReceiver.ACTION_SET_APN);
        registerReceiver(mAPNSettingReceiver, filter);
    }

    /**
     * Because SettingReceiver also carries the shutdown, reboot, clock, status bar and home-key
     * commands, its registration carries the permission guard.
     */
    private void initScannerSettings() {
        mSettingReceiver = new SettingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SettingReceiver.ACTION_SETTING);
        registerReceiver(mSettingReceiver, filter, PERMISSION_SYSTEM_SETTINGS, null);
    }

    private void initBrandReceiver() {
        mBrandReceiver = new BrandReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BrandReceiver.ACTION_BRAND);
        registerReceiver(mBrandReceiver, filter);
    }

    private void initMobileEnableReceiver() {
        mMobileReceiver = new MobileSettingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MobileSettingReceiver.ACTION_MOBILE_SETTING);
        registerReceiver(mMobileReceiver, filter);
    }

    /**
     * Registered only for ACTION_GET_SN, which is why SNReceiver needs no action check of its own.
     */
    private void initSNReceiver() {
        mSnReceiver = new SNReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SNReceiver.ACTION_GET_SN);
        registerReceiver(mSnReceiver, filter);
    }

    /**
     * The flag value goes straight to the reflected disable call; callers pass ENABLE (0) or
     * DISABLE from either nested class, which declare the same two values.
     */
    private void setStatusBarExpandable(int enable) {
        mStatusBarManager.disable(enable);
    }

    /**
     * Always answers false to the base class's stop query, whatever the intent.
     */
    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return false;
    }

    /**
     * Registers every receiver before entering the foreground and marking the work as running. The
     * order matters where one init fills a field that another receiver reads: initHomeKeyService
     * and initStatusBarManager run before initScannerSettings registers SettingReceiver, which
     * uses both mTouchService and mStatusBarManager.
     */
    @Override
    public void startWork(Intent intent, int flags, int startId) {
        initScanner();
        initHomeKeyService();
        initStatusBarManager();
        initDateTimeReceiver();
        initNetworkSetting();
        initInstallReceiver();
        initADBEnableReceiver();
        initPhoneSettings();
        initAPNSettings();
        initScannerSettings();
        initSNReceiver();

        initBrandReceiver();
        initMobileEnableReceiver();

        Log.i(LOG_TAG, "onStartCommand");
        startForeground();
        isWorking = true;
    }

    /**
     * Only clears the flag; the receivers stay registered and the notification stays up until
     * onServiceKilled runs.
     */
    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        isWorking = false;
    }

    /**
     * Returns the shared static flag and ignores all three arguments.
     */
    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return isWorking;
    }

    /**
     * Base-class overload; returning null means the service offers no binding.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    /**
     * Undoes startWork: receivers are unregistered first, then the service leaves the foreground
     * and removes its notification, which the true argument requests.
     */
    @Override
    public void onServiceKilled(Intent rootIntent) {
        Log.i(LOG_TAG, "onDestroy");
        unregisterReceivers();
        stopForeground(true);
    }

    /**
     * Builds the ongoing notification needed to run in the foreground. Tapping it starts this same
     * service again through a PendingIntent, and FLAG_CANCEL_CURRENT replaces any earlier one with
     * request code 0. The flags assignment then overwrites every flag the builder set with
     * FLAG_FOREGROUND_SERVICE alone.
     */
    private void startForeground() {
        Notification.Builder builder = new Notification.Builder(this);
        PendingIntent contentIntent = PendingIntent.getService(this, 0, new Intent(this, ZTOService.class), PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent).setSmallIcon(R.mipmap.img_notify)
                .setWhen(System.currentTimeMillis()).setAutoCancel(false)
                .setContentTitle("中通APP服务").setContentText("服务已开启");
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(SERVICE_ID, notification);
    }

    /**
     * The null checks let teardown run even when startWork never registered a receiver, since
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private void unregisterReceivers() {
        if (mScnReceiver != null) {
            unregisterReceiver(mScnReceiver);
        }
        if (mHomeKeyEnableReceiver != null) {
            unregisterReceiver(mHomeKeyEnableReceiver);
        }
        if (mStatusBarReceiver != null) {
            unregisterReceiver(mStatusBarReceiver);
        }
        if (mADBEnableReceiver != null) {
            unregisterReceiver(mADBEnableReceiver);
        }
        if (mDTReceiver != null) {
            unregisterReceiver(mDTReceiver);
        }
        if (mInstallEnableReceiver != null) {
            unregisterReceiver(mInstallEnableReceiver);
        }
        if (mNetReceiver != null) {
            unregisterReceiver(mNetReceiver);
        }
        if (mPhoneCallReceiver != null) {
            unregisterReceiver(mPhoneCallReceiver);
        }
        if (mTelephoneReceiver != null) {
            unregisterReceiver(mTelephoneReceiver);
        }
        if (mPCWhiteListReceiver != null) {
            unregisterReceiver(mPCWhiteListReceiver);
        }
        if (mAPNSettingReceiver != null) {
            unregisterReceiver(mAPNSettingReceiver);
        }
        if (mSettingReceiver != null) {
            unregisterReceiver(mSettingReceiver);
        }
        if (mSnReceiver != null) {
            unregisterReceiver(mSnReceiver);
        }
        if (mMobileReceiver != null) {
            unregisterReceiver(mMobileReceiver);
        }
        if (mBrandReceiver != null) {
            unregisterReceiver(mBrandReceiver);
        }
    }

    /**
     * Plain Service binding entry point; it also returns null, so clients cannot bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Acts only when the enable extra is present, so a broadcast without it leaves mobile data
     * unchanged and the false default is never reached through a missing key.
     */
    private class MobileSettingReceiver extends BroadcastReceiver {
        public static final String ACTION_MOBILE_SETTING = "com.yunda.service.ACTION_MOBILE_SETTING";
        public static final String KEY_MOBILE_SETTING_ENABLE = "enable";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(KEY_MOBILE_SETTING_ENABLE)) {
                boolean enable = intent.getBooleanExtra(KEY_MOBILE_SETTING_ENABLE, false);
                setMobileDataState(enable);
            }
        }

    }


    /**
     * Switches mobile data through TelephonyManager's setDataEnabled, looked up by reflection on
     * the runtime class of the telephony service. Any failure, whether a missing method, a refused
     * call or an exception thrown inside it, is logged and shown as a short toast asking whether a
     * SIM is inserted; nothing is rethrown to the receiver.
     */
    public void setMobileDataState(boolean mobileDataEnabled) {
        try {
            TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            //通过反射获取到telephonyService内的setDataEnabled方法
            Method setMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
            if (null != setMobileDataEnabledMethod) {
                //setDataEnabled方法反射执行
                setMobileDataEnabledMethod.invoke(telephonyService, mobileDataEnabled);
            }
        } catch (Exception ex) {
            Log.e("TAG1", "Error setting mobile data state", ex);
            Toast.makeText(this, "错误: 移动网络设置失败, 请确认是否插入SIM卡!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the matching getDataEnabled getter the same way. It returns false both when data is
     * off and when the lookup or the call fails, so callers cannot tell those cases apart.
     */
    public boolean getMobileDataState() {
        try {
            TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            //通过反射获取到telephonyService内的getDataEnabled方法
            Method getMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
            if (null != getMobileDataEnabledMethod) {
                //getDataEnabled方法反射执行
                return (Boolean) getMobileDataEnabledMethod.invoke(telephonyService);
            }
        } catch (Exception ex) {
            Log.e("TAG1", "Error getting mobile data state", ex);
        }
        return false;
    }




    /**
     * Answers a brand request by broadcasting ACTION_SEND_BRAND with the fixed BRAND string under
     * KEY_BRAND, sent from the service context; an intent whose action is not ACTION_BRAND gets no
     * reply.
     */
    public class BrandReceiver extends BroadcastReceiver {
        public static final String ACTION_BRAND = "com.android.receive_get_pda_brand";
        public static final String ACTION_SEND_BRAND = "com.android.receive_pda_brand";
        public static final String KEY_BRAND = "pda_brand";

        private final String BRAND = "BRIVAVIO";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_BRAND)) {
                Intent intentSend = new Intent();
                intentSend.setAction(ACTION_SEND_BRAND);
                intentSend.putExtra(KEY_BRAND, BRAND);
                sendBroadcast(intentSend);
            }
        }

    }

    /**
     * Treats one ACTION_SETTING intent either as scanner configuration or as a single system
     * command. Scanner keys under this class's names are copied into a new intent under the
     * scanner side's names and rebroadcast as ACTION_SCANNER_SETTINGS. Only when none are present
     * are the system keys tried, in the fixed order shutdown, time, status bar, home key, and the
     * first one found wins.
     */
    public class SettingReceiver extends BroadcastReceiver {

        public static final String ACTION_SETTING = "com.android.service_settings";

        public static final String KEY_INTERVAL = "scanner_interval";
        public static final String KEY_PREFIX = "scanner_prefix";
        public static final String KEY_SUFFIX = "scanner_suffix";
        public static final String KEY_VIBRATE = "scanner_vibrate";
        public static final String KEY_SOUND = "scanner_sound_play";
        public static final String KEY_CONTINUE = "scanner_scan_continue";

        public static final String ACTION_SCANNER_SETTINGS = "com.android.scanner.service_settings";

        public static final String KEY_SCANNER_INTERVAL = "interval";
        public static final String KEY_SCANNER_PREFIX = "prefix";
        public static final String KEY_SCANNER_SUFFIX = "suffix";
        public static final String KEY_SCANNER_VIBRATE = "viberate";
        public static final String KEY_SCANNER_SOUND = "sound_play";
        public static final String KEY_SCANNER_CONTINUE = "scan_continue";

        public static final String ACTION_SCANNER_KEYDOWN = "android.intent.action.SCANNER_BUTTON_DOWN";

        /**
         * Keys for the system commands. Their values are ON or OFF for the status bar and home
         * key, SHUT_DOWN or REBOOT for power, and a millisecond string for the time.
         */
        public static final String SYS_SN = "pda_sn";
        public static final String SYS_BRAND = "pda_brand";
        public static final String SYS_SHUTDOWN = "pda_shutdown";
        public static final String SYS_TIME = "pda_systime";
        public static final String SYS_STATUSBAR = "pda_statusbar";
        public static final String SYS_HOME = "pda_key_home";

        /**
         * Same flag values StatusBarManager declares, passed unchanged to setStatusBarExpandable.
         */
        public static final int ENABLE = 0;
        public static final int DISABLE = 0x00010000;

        public static final String ON = "on";
        public static final String OFF = "off";
        public static final String SHUT_DOWN = "shutdown";
        public static final String REBOOT = "reboot";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SETTING)) {
                // Only keys present in the incoming intent are copied, so the scanner side sees
                // just the settings that were sent. The getter defaults never apply, because each
                // copy sits behind hasExtra.
                Intent intentRequest = new Intent(ACTION_SCANNER_SETTINGS);
                if (intent.hasExtra(KEY_SOUND)) {
                    intentRequest.putExtra(KEY_SCANNER_SOUND, intent.getBooleanExtra(KEY_SOUND, false));
                }
                if (intent.hasExtra(KEY_VIBRATE)) {
                    intentRequest.putExtra(KEY_SCANNER_VIBRATE, intent.getBooleanExtra(KEY_VIBRATE, false));
                }
                if (intent.hasExtra(KEY_CONTINUE)) {
                    intentRequest.putExtra(KEY_SCANNER_CONTINUE, intent.getBooleanExtra(KEY_CONTINUE, false));
                }
                if (intent.hasExtra(KEY_INTERVAL)) {
                    intentRequest.putExtra(KEY_SCANNER_INTERVAL, intent.getIntExtra(KEY_INTERVAL, 0));
                }

                if (intent.hasExtra(KEY_PREFIX)) {
                    intentRequest.putExtra(KEY_SCANNER_PREFIX, intent.getStringExtra(KEY_PREFIX));
                }

                if (intent.hasExtra(KEY_SUFFIX)) {
                    intentRequest.putExtra(KEY_SCANNER_SUFFIX, intent.getStringExtra(KEY_SUFFIX));
                }

                // getExtras returns null for an intent without extras, hence both checks. Example:
                // an intent with scanner_sound_play=true and pda_shutdown=reboot only rebroadcasts
                // sound_play=true, and the reboot request is not acted on.
                if (intentRequest.getExtras() != null && !intentRequest.getExtras().isEmpty()) {
                    sendBroadcast(intentRequest);
                } else if (intent.hasExtra(SYS_SHUTDOWN)) {
                    // Only the exact strings shutdown and reboot act; any other value does
                    // nothing. Exceptions from PowerManager are logged with their message and go
                    // no further.
                    String value = intent.getStringExtra(SYS_SHUTDOWN);
                    if (value.equals(SHUT_DOWN)) {
                        try {
                            PowerManager.shutdown();
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "关机异常:" + e.getMessage());
                        }
                    } else if (value.equals(REBOOT)) {
                        try {
                            PowerManager.reboot();
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "重启异常:" + e.getMessage());
                        }
                    }
                } else if (intent.hasExtra(SYS_TIME)) {
                    // The time arrives as a decimal string of epoch milliseconds, for example
                    // "1500000000000", which Long.parseLong turns into the value handed to
                    // SystemClock.
                    String timeStr = intent.getStringExtra(SYS_TIME);
                    long time = Long.parseLong(timeStr);
                    SystemClock.setCurrentTimeMillis(time);

                } else if (intent.hasExtra(SYS_STATUSBAR)) {
                    String status = intent.getStringExtra(SYS_STATUSBAR);

                    // on maps to ENABLE and off to DISABLE; any other value leaves the status bar
                    // as it is.
                    if (status.equals(ON)) {
                        setStatusBarExpandable(ENABLE);
                    } else if (status.equals(OFF)) {
                        setStatusBarExpandable(DISABLE);
                    }
                } else if (intent.hasExtra(SYS_HOME)) {
                    String value = intent.getStringExtra(SYS_HOME);
                    // ON is compared ignoring case, so "On" also enables the key, while OFF must
                    // match exactly to disable it.
                    if (value.equalsIgnoreCase(ON)) {
                        setHomeKeyDisabled(false);
                    } else if (value.equals(OFF)) {
                        setHomeKeyDisabled(true);
                    }
                }
            }
        }

        // the second virtual key is the home key
        private void setHomeKeyDisabled(boolean disabled) {
            // Reads the current virtual-key disable mask, tests only the VKEY2_DISABLE_MASK bits,
            // and writes back only when the requested state differs. It clears or sets just those
            // bits and keeps every other key's bits as read, so repeating a request for the
            // current state causes no write.
            int vkeyDisabled = mTouchService.getVirKeyDisabled();
            boolean isDisabled = (vkeyDisabled & TouchService.VKEY2_DISABLE_MASK) != 0;
            if (disabled != isDisabled) {
                if (isDisabled) {
                    vkeyDisabled &= ~TouchService.VKEY2_DISABLE_MASK;
                    mTouchService.setVirKeyDisabled(vkeyDisabled);
                } else {
                    vkeyDisabled |= TouchService.VKEY2_DISABLE_MASK;
                    mTouchService.setVirKeyDisabled(vkeyDisabled);
                }
            }
        }

    }

    /**
     * Home-key switch driven by a boolean extra, separate from the string-valued pda_key_home
     * command in SettingReceiver, though both end in the same mask update.
     */
    public class HomeKeyEnableReceiver extends BroadcastReceiver {

        public static final String ACTION_HOMEKEY_ENABLE = "com.brivitro.action.HOMEKEY_SWITCH_STATE";

        public static final String KEY_HOMEKEY_ENABLE = "enable";

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra does nothing. An extra present but not boolean makes getBooleanExtra
            // return the default true, which enables the key.
            if (intent.hasExtra(KEY_HOMEKEY_ENABLE)) {
                boolean enable = intent.getBooleanExtra(KEY_HOMEKEY_ENABLE, true);
                setHomeKeyDisabled(!enable);
            }
        }

        // the second virtual key is the home key
        private void setHomeKeyDisabled(boolean disabled) {
            // Same read, compare and write on VKEY2_DISABLE_MASK as the copy in SettingReceiver;
            // the two must stay in step because they share one mask in mTouchService.
            int vkeyDisabled = mTouchService.getVirKeyDisabled();
            boolean isDisabled = (vkeyDisabled & TouchService.VKEY2_DISABLE_MASK) != 0;
            if (disabled != isDisabled) {
                if (isDisabled) {
                    vkeyDisabled &= ~TouchService.VKEY2_DISABLE_MASK;
                    mTouchService.setVirKeyDisabled(vkeyDisabled);
                } else {
                    vkeyDisabled |= TouchService.VKEY2_DISABLE_MASK;
                    mTouchService.setVirKeyDisabled(vkeyDisabled);
                }
            }
        }
    }

    /**
     * Replies with the device serial from Misc.getSN, keeping only the text before the first
     * comma; for example "ABC123,XYZ" is sent as "ABC123". A null or empty serial sends no reply
     * at all.
     */
    public class SNReceiver extends BroadcastReceiver {

        public static final String ACTION_GET_SN = "com.android.receive_get_pda_sn";
        public static final String ACTION_SEND_SN = "com.android.receive_pda_sn";
        public static final String KEY_SN = "pda_sn";

        @Override
        public void onReceive(Context context, Intent intent) {

            Intent newIntent = new Intent(ACTION_SEND_SN);

            Misc misc = new Misc();
            String sn = misc.getSN();
            if (TextUtils.isEmpty(sn)) {
                return;
            }
            if (sn.indexOf(",") > -1) {
                newIntent.putExtra(KEY_SN, sn.split(",")[0]);
            } else {
                newIntent.putExtra(KEY_SN, sn);
            }

            context.sendBroadcast(newIntent);

        }
    }

    /**
     * Builds an APN whose name and apn both equal the apn_data extra. MCC and MNC are split from
     * the SIM operator numeric: the first three characters are the MCC and the rest the MNC, so
     * "12345" gives "123" and "45". The numeric needs at least three characters for substring(0,
     * 3). The type is fixed to "default" before APNUtil.addAPN stores the entry.
     */
    public class APNSettingReceiver extends BroadcastReceiver {
        public static final String ACTION_SET_APN = "com.brivitro.action.SET_APN";
        public static final String KEY_SET_APN = "apn_data";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(KEY_SET_APN)) {
                APN apn = new APN();
                apn.name = apn.apn = intent.getStringExtra(KEY_SET_APN);
                apn.numeric = APNUtil.getSIMNumeric(context);
                apn.mcc = apn.numeric.substring(0, 3);
                apn.mnc = apn.numeric.substring(3);
                apn.type = "default";
                APNUtil.addAPN(context, apn);
            }
        }
    }

    /**
     * SET_CALL_WHITE_LIST needs both list and mode extras and hands the raw strings to
     * mPCHelper.setWhiteList, which decides their format. SWITCH_CALL_WHITE_LIST needs the enable
     * extra. An intent missing a required extra is ignored.
     */
    public class PhoneCallWhiteListReceiver extends BroadcastReceiver {
        public static final String ACTION_WHITE_LIST = "com.brivitro.action.SET_CALL_WHITE_LIST";
        public static final String KEY_WHITE_LIST = "list";
        public static final String KEY_WHITE_LIST_MODE = "mode";

        public static final String ACTION_WHITE_LIST_ENABLE = "com.brivitro.action.SWITCH_CALL_WHITE_LIST";
        public static final String KEY_WHITE_LIST_ENABLE = "enable";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_WHITE_LIST.equals(action) && intent.hasExtra(KEY_WHITE_LIST)
                    && intent.hasExtra(KEY_WHITE_LIST_MODE)) {
                String phones = intent.getStringExtra(KEY_WHITE_LIST);
                String mode = intent.getStringExtra(KEY_WHITE_LIST_MODE);
                mPCHelper.setWhiteList(phones, mode);
            } else if (ACTION_WHITE_LIST_ENABLE.equals(action) && intent.hasExtra(KEY_WHITE_LIST_ENABLE)) {
                boolean enable = intent.getBooleanExtra(KEY_WHITE_LIST_ENABLE, false);
                mPCHelper.setWhiteListEnable(enable);
            }

        }

    }

    /**
     * Enforces the call block stored through TelephoneReceiver. The controller's type names the
     * direction covered: "out", "in" or "all". Outgoing calls are dropped by clearing the result
     * data of the ordered new-outgoing-call broadcast. For incoming calls only the RINGING state
     * is acted on, and the call is ended through TelecomManager. Example: type "in" with calls
     * disabled lets outgoing calls through but ends each incoming call as it rings.
     */
    private class PhoneCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both values are read fresh on every event, so a change from TelephoneReceiver
            // applies to the next call without any restart.
            String type = mTCtrl.getTelephoneEnableType();
            boolean enable = mTCtrl.isPhoneCallEnable();

            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                if ("out".equals(type) || "all".equals(type)) {
                    if (!enable) {
                        // cancels the outgoing call
                        setResultData(null);
                    }
                }
            } else if (!enable && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                if ("in".equals(type) || "all".equals(type)) {
                    // ends the ringing call
                    ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
                }
            }
        }
    }

    /**
     * Stores the block setting only when both the enable and type extras are present. The type
     * string is passed as it is, and PhoneCallReceiver recognises only "in", "out" and "all".
     */
    public class TelephoneReceiver extends BroadcastReceiver {

        public static final String ACTION_PHONE_CALL_ENABLE = "com.brivitro.action.ENABLE_CALL";

        public static final String KEY_TELEPHONE_ENABLE = "enable";
        public static final String KEY_TELEPHONE_ENABLE_TYPE = "type";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(KEY_TELEPHONE_ENABLE) && intent.hasExtra(KEY_TELEPHONE_ENABLE_TYPE)) {
                String type = intent.getStringExtra(KEY_TELEPHONE_ENABLE_TYPE);
                boolean enable = intent.getBooleanExtra(KEY_TELEPHONE_ENABLE, true);
                mTCtrl.setPhoneCallEnable(type, enable);
            }
        }
    }

    /**
     * Reflection wrapper around the platform StatusBarManager. The constructor fetches the
     * "statusbar" system service and looks up disable(int) once, and disable invokes that method
     * with the given flags. If the lookup fails, the constructor only logs, and each later disable
     * call fails inside invoke, where the exception is caught and printed.
     */
    private class StatusBarManager {

        public static final int ENABLE = 0;
        public static final int DISABLE = 0x00010000;

        private Object mManager;
        private Method mDisable;

        public StatusBarManager(Context context) {
            try {
                mManager = context.getSystemService("statusbar");
                Class<?> statusBarMng = Class.forName("android.app.StatusBarManager");
                mDisable = statusBarMng.getMethod("disable", int.class);
                mDisable.setAccessible(true);
            } catch (Exception e) {
                Log.i("StatusBarManager", e.getMessage());
            }
        }

        public void disable(int disable) {
            try {
                mDisable.invoke(mManager, disable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Maps the enable extra to ENABLE or DISABLE. An extra that is present but not boolean falls
     * back to true and so enables expansion.
     */
    public class StatusBarReceiver extends BroadcastReceiver {
        public static final String ACTION_STATUSBAR_EXPANDABLE = "com.brivitro.action.STATUSBAR_SWITCH_STATE";

        public static final String KEY_STATUSBAR_EXPANDABLE = "enable";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(KEY_STATUSBAR_EXPANDABLE)) {
                boolean enable = intent.getBooleanExtra(KEY_STATUSBAR_EXPANDABLE, true);
                setStatusBarExpandable(enable ? StatusBarManager.ENABLE : StatusBarManager.DISABLE);
            }
        }
    }

    /**
     * ADB switch, reachable only by senders holding PERMISSION_SYSTEM_SETTINGS because of its
     * registration in initADBEnableReceiver.
     */
    public class ADBEnableReceiver extends BroadcastReceiver {

        public static final String ACTION_ADB_ENABLE = "com.brivitro.action.SET_ADB";
        public static final String KEY_ADB_ENABLE = "enable";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(KEY_ADB_ENABLE)) {
                boolean enable = intent.getBooleanExtra(KEY_ADB_ENABLE, true);
                setADBEnable(enable);
            }
        }

        /**
         * Writes 1 or 0 into the adb_enabled row of Settings.Global through the content resolver.
         * The returned row count shows whether a row matched and is only logged. Exceptions, such
         * as a refused write, are logged and swallowed.
         */
        private void setADBEnable(boolean enable) {
            ContentValues values = new ContentValues();
            values.put("value", enable ? 1 : 0);
            try {
                int i = getContentResolver().update(Settings.Global.CONTENT_URI, values, "name=?",
                        new String[]{"adb_enabled"});
                if (i > 0) {
                    Log.i(LOG_TAG, "success");
                } else {
                    Log.i(LOG_TAG, "fail");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }


    }

    /**
     * Install switch; unlike the ADB switch, an extra that is present but not boolean defaults to
     * false and disables installs.
     */
    public class InstallEnableReceiver extends BroadcastReceiver {
        public static final String ACTION_INSTALL_ENABLE = "com.brivitro.action.APP_INSTALL_ENABLE";
        public static final String KEY_INSTALL_ENABLE = "enable";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(KEY_INSTALL_ENABLE)) {

                boolean enable = intent.getBooleanExtra(KEY_INSTALL_ENABLE, false);
                setInstallEnable(enable);

            }

        }

        /**
         * Same row update as setADBEnable, but on install_non_market_apps; both outcomes are
         * logged at error level.
         */
        private void setInstallEnable(boolean enable) {
            ContentValues values = new ContentValues();
            values.put("value", enable ? 1 : 0);
            try {
                int i = getContentResolver().update(Settings.Global.CONTENT_URI, values, "name=?",
                        new String[]{"install_non_market_apps"});
                if (i > 0) {
                    Log.e(LOG_TAG, "success");
                } else {
                    Log.e(LOG_TAG, "fail");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }

    }

    /**
     * Acts only when both type and enable are present. The type must be exactly "mobile" or
     * "wifi", and any other value is ignored.
     */
    public class NetworkSettingsReceiver extends BroadcastReceiver {

        public static final String ACTION_NETWORK_ENABLE = "com.brivitro.action.CHANGE_NETWORK_STATE";
        public static final String KEY_NETWORK_ENABLE_TYPE = "type";
        public static final String KEY_NETWORK_ENABLE_VALUE = "enable";

        public static final String TYPE_MOBILE = "mobile";

        public static final String TYPE_WIFI = "wifi";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(KEY_NETWORK_ENABLE_TYPE) && intent.hasExtra(KEY_NETWORK_ENABLE_VALUE)) {
                String type = intent.getStringExtra(KEY_NETWORK_ENABLE_TYPE);
                boolean enable = intent.getBooleanExtra(KEY_NETWORK_ENABLE_VALUE, false);
                if (TYPE_MOBILE.equals(type)) {
                    setMobileEnable(enable);
                } else if (TYPE_WIFI.equals(type)) {
                    setWifiEnable(enable);
                }
            }
        }

        /**
         * Uses the WifiManager fetched in initNetworkSetting; the boolean result of setWifiEnabled
         * is not checked.
         */
        private void setWifiEnable(boolean enable) {
            mWifiManager.setWifiEnabled(enable);
        }

        /**
         * Switches mobile data through ConnectivityManager's setMobileDataEnabled found by
         * reflection, which is a different path from setMobileDataState's TelephonyManager call.
         * Errors are logged through String.valueOf, so a null message prints as "null".
         */
        private void setMobileEnable(boolean enable) {
            try {
                Class<?> ownerClass = mConnectivityManager.getClass();
                Method method = ownerClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
                method.invoke(mConnectivityManager, enable);
            } catch (Exception e) {
                Log.i(LOG_TAG, String.valueOf(e.getMessage()));
            }

        }

    }

    public class DateTimeSettingReceiver extends BroadcastReceiver {

        public static final String ACTION_DATETIME_SETTING = "com.yunda.action.SET_DATETIME";
        public static final String KEY_DATETIME_SETTING = "datetime";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(KEY_DATETIME_SETTING)) {
                long timeMillis = intent.getLongExtra(KEY_DATETIME_SETTING, 0);
                // The value is divided into whole seconds and must stay below Integer.MAX_VALUE.
                // For example, 1500000000000 ms gives 1500000000 s and is applied, while
                // 3000000000000 ms gives 3000000000 s and is skipped.
                if (timeMillis / 1000 < Integer.MAX_VALUE)// 2147483647
                {
                    SystemClock.setCurrentTimeMillis(timeMillis);
                }
            }
        }
    }

    public class ScannerReceiver extends BroadcastReceiver {

        public static final String ACTION_SCANNER_CONFIG = "com.brivitro.action.GET_SCANDATA";
        public static final String ACTION_SCANNER_SWITCH = "com.brivitro.action.SCAN_SWITCH";
        public static final String ACTION_SCANNER_START_SCAN = "com.brivitro.action.START_SCAN";
        public static final String ACTION_SCANNER_KEYDOWN = "android.intent.action.SCANNER_BUTTON_DOWN";
        public static final String KEY_SCANNER_SWITCH = "extra";

        public static final String KEY_SCANNER_CONFIG = "config";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SCANNER_START_SCAN.equals(action)) {
                scan();
            }
        }

        /**
         * Asks the scanner side to start reading by broadcasting com.scan.onStartScan from the
         * service context, with no extras.
         */
        private void scan() {
            Intent intent = new Intent("com.scan.onStartScan");
            sendBroadcast(intent);
        }

    }

}
