package com.norrobex.prefs;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.norrobex.AppConfig;
import jb.activity.mbook.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * 设备标识管理
 * 负责 KA（设备标识）、IsImei、MAC地址、SIM卡信息的读取与保存
 *
 * 对应 SharedPreferences 名称：KA
 * 对应 Key：KA、IsImei、mac
 */
public class DeviceIdentity extends PrefsBase {

	private static Context deviceContext = null;

	// ========== 单例 ==========
	private static DeviceIdentity instance;

	public static DeviceIdentity getInstance() {
		if (instance == null) {
			instance = new DeviceIdentity();
		}
		return instance;
	}

	@Override
	public void attach(Context context) {
		deviceContext = context.getApplicationContext();
		prefs = deviceContext.getSharedPreferences("KA", Context.MODE_PRIVATE);
	}

	// ========== 设备ID读取与保存 ==========

	/**
	 * 刷新设备标识（从系统API读取KA和Mac并保存）
	 */
	public void refreshDeviceIds() {
		AppConfig.qrCodeUrl = getDeviceId();
		AppConfig.macAddress = getMacAddress();
		LogUtil.log("auto==> KA:" + AppConfig.qrCodeUrl + " Mac:"+ AppConfig.macAddress);
		saveDeviceIds();
	}

	/**
	 * 保存设备标识到SharedPreferences
	 * 保存 KA、IsImei、mac
	 */
	public void saveDeviceIds() {
		prefs.edit()
				.putString("KA", AppConfig.qrCodeUrl)
				.putBoolean("IsImei", AppConfig.isImeiAvailable)
				.putString("mac", AppConfig.macAddress)
				.commit();
	}

	// ========== IMEI / DeviceId 读取 ==========

	private static String readImei() {
		return stripSpaces(((TelephonyManager)deviceContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
	}

	/**
	 * 去掉第一个空格
	 */
	private static String stripSpaces(String value) {
		if(value != null) {
			int spaceIndex;
			if((spaceIndex = value.indexOf(" ")) != -1) {
				value = value.substring(0, spaceIndex) + value.substring(spaceIndex + 1);
			}
		}
		return value;
	}

	/**
	 * 获取运营商类型
	 * 移动=0, 联通=1, 电信=2, 其他=-1
	 */
	public static int getCarrierType() {
		String simOperator;
		if((simOperator = ((TelephonyManager)deviceContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator()) != null) {
			switch (simOperator) {
				case "46000":
				case "46002":
				case "46007":
					return 0;
				case "46001":
					return 1;
				case "46003":
					return 2;
			}
		}

		return -1;
	}

	/**
	 * 获取IMSI
	 * 双卡手机可能为null，尝试多种方式获取，都失败时返回"000000"
	 */
	public static String getImsi(Context context) {
		String imsi;
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonyManager.getSubscriberId();

			Class[] paramTypes = new Class[]{Integer.TYPE};
			Integer simSlot = new Integer(1);
			if (imsi == null || "".equals(imsi)) {
				try {
					Method geminiMethod = telephonyManager.getClass().getDeclaredMethod("getSubscriberIdGemini", paramTypes);
					geminiMethod.setAccessible(true);
					imsi = (String)geminiMethod.invoke(telephonyManager, simSlot);
				} catch (Exception e) {
					imsi = null;
				}
			}

			if (imsi == null || "".equals(imsi)) {
				try {
					Class phoneFactory = Class.forName("com.android.internal.telephony.PhoneFactory");
					Method getServiceName = phoneFactory.getMethod("getServiceName", new Class[]{String.class, Integer.TYPE});
					String serviceName = (String)getServiceName.invoke(phoneFactory, new Object[]{"phone", 1});
					TelephonyManager slotManager = (TelephonyManager)context.getSystemService(serviceName);
					imsi = slotManager.getSubscriberId();
				} catch (Exception e) {
					imsi = null;
				}
			}

			if (imsi == null || "".equals(imsi)) {
				try {
					Method serialMethod = telephonyManager.getClass().getDeclaredMethod("getSimSerialNumber", paramTypes);
					serialMethod.setAccessible(true);
					imsi = (String)serialMethod.invoke(telephonyManager, simSlot);
				} catch (Exception e) {
					imsi = null;
				}
			}

			if (imsi == null || "".equals(imsi)) {
				imsi = "000000";
			}
		} catch (Exception e) {
			imsi = "000000";
		}

		return imsi;
	}

	/**
	 * 获取设备ID (KA)
	 * 如果IMEI为null或空，生成随机ID并设置IsImei=false
	 */
	public static String getDeviceId() {
		String deviceId;
		try {
			deviceId = readImei();
			if(deviceId == null || deviceId.equals("")) {
				AppConfig.isImeiAvailable = false;
				deviceId = generateRandomId();
			}  else {
				AppConfig.isImeiAvailable = true;
			}
		} catch (Exception e) {
			AppConfig.isImeiAvailable = false;
			deviceId = generateRandomId();
		}

		return deviceId;
	}

	/**
	 * 生成随机设备ID
	 * 格式: "JS1" + 时间戳 + 随机数
	 */
	private static String generateRandomId() {
		String id = "JS1" + System.currentTimeMillis();
		Random random = new Random();
		int serial = Math.abs(random.nextInt()) % 99999999;
		int prefix = Math.abs(random.nextInt()) % 99 + 100;
		id = id + String.valueOf(prefix) + String.valueOf(serial + 100000000);
		return id;
	}

	/**
	 * 获取WiFi的MAC地址
	 */
	public static String getMacAddress() {
		WifiManager wifiManager = (WifiManager)deviceContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	/**
	 * 读取保存的设备标识
	 */
	public void loadSavedIds() {
		AppConfig.qrCodeUrl = prefs.getString("KA", null);
		AppConfig.isImeiAvailable = prefs.getBoolean("IsImei", false);
		AppConfig.macAddress = prefs.getString("mac", null);
		AppConfig.readerThemeIndex = DeviceIdentity.getCarrierType();
		AppConfig.productName = DeviceIdentity.getImsi(deviceContext);
	}
}
