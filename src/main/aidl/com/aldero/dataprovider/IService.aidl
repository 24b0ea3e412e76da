package com.aldero.dataprovider;

import com.aldero.dataprovider.IServiceCallback;
import com.aldero.dataprovider.Quaternion;

/** The data-provider service, bound under the action "com.aldero.dataprovider.IService". */
interface IService {
	void registerCallback(IServiceCallback callback_);
	void unregisterCallback(IServiceCallback callback_);
	void transferData(String params_);
	boolean hasPermission();
	byte[] getBytesData(String params_);
	Quaternion getQuaternion();
	void setApplicationID(String aID_);
	String getvS();
	String getvA();
	String getaID();
	String getpID();
	String getSig();
	boolean updateKey(String vA_, String kA_);
	boolean saveCfgFile(String aID_, String digest_);
	String[] getAllAIDs();
	boolean permissionObtain(String digest_);
	String getIcNumber();
	int getPlatformSerial();
	int getPlatformBatch();
	int getSoftwareVersion();
	String getDeviceConfig();
	String getData(String key_);
	void setAuthInfo(in byte[] buffer_);
	boolean isUsbConnected();
	void attachedReset();
}
