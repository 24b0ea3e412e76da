/*
 * Stand-in for the data-provider service app (package com.aldero.dataprovider), which reads the USB
 * device on the phone; it is not part of the plug-in jar. The host sets its device state in the
 * public fields and pushes device events through "device"; it keeps what clients give it. As the
 * service's authorization of apps, permissionObtain always refuses.
 */
package com.aldero.dataprovider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataProviderStub extends IService.Stub {
	/** device state, set by the host */
	public volatile boolean usbConnected;
	public volatile boolean deviceUsed;
	public volatile float[] quaternion = new float[] { 0, 0, 0, 0 };
	public volatile String icNumber, deviceConfig, vS, pID, sig;
	public volatile int platformSerial, platformBatch, softwareVersion;
	public final Map<String, String> data = new ConcurrentHashMap<String, String>();
	public final Map<String, byte[]> bytes = new ConcurrentHashMap<String, byte[]>();

	/** what clients have given it */
	public volatile String aID, vA, kA, digest;
	public volatile byte[] authInfo;
	public volatile int attachedResets;
	public final Map<String, String> cfgFiles = new ConcurrentHashMap<String, String>();
	public final List<String> transferred = new CopyOnWriteArrayList<String>();

	private final List<IServiceCallback> mCallbacks = new CopyOnWriteArrayList<IServiceCallback>();

	/** the device side: each call on it is pushed to every registered callback */
	public final IServiceCallback device = (IServiceCallback) Proxy.newProxyInstance(
			IServiceCallback.class.getClassLoader(), new Class<?>[] { IServiceCallback.class },
			new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					for (IServiceCallback callback : mCallbacks) {
						method.invoke(callback, args);
					}
					return null;
				}
			});

	@Override
	public void registerCallback(IServiceCallback callback_) {
		mCallbacks.add(callback_);
	}

	@Override
	public void unregisterCallback(IServiceCallback callback_) {
		mCallbacks.remove(callback_);
	}

	@Override
	public void transferData(String params_) {
		transferred.add(params_);
	}

	@Override
	public boolean hasPermission() {
		return false;
	}

	@Override
	public byte[] getBytesData(String params_) {
		return bytes.get(params_);
	}

	@Override
	public Quaternion getQuaternion() {
		return new Quaternion(deviceUsed, quaternion);
	}

	@Override
	public void setApplicationID(String aID_) {
		aID = aID_;
	}

	@Override
	public String getvS() {
		return vS;
	}

	@Override
	public String getvA() {
		return vA;
	}

	@Override
	public String getaID() {
		return aID;
	}

	@Override
	public String getpID() {
		return pID;
	}

	@Override
	public String getSig() {
		return sig;
	}

	@Override
	public boolean updateKey(String vA_, String kA_) {
		vA = vA_;
		kA = kA_;
		return true;
	}

	@Override
	public boolean saveCfgFile(String aID_, String digest_) {
		cfgFiles.put(aID_, digest_);
		return true;
	}

	@Override
	public String[] getAllAIDs() {
		return cfgFiles.keySet().toArray(new String[0]);
	}

	@Override
	public boolean permissionObtain(String digest_) throws android.os.RemoteException {
		digest = digest_;
		device.pushPermission(false);
		return false;
	}

	@Override
	public String getIcNumber() {
		return icNumber;
	}

	@Override
	public int getPlatformSerial() {
		return platformSerial;
	}

	@Override
	public int getPlatformBatch() {
		return platformBatch;
	}

	@Override
	public int getSoftwareVersion() {
		return softwareVersion;
	}

	@Override
	public String getDeviceConfig() {
		return deviceConfig;
	}

	@Override
	public String getData(String key_) {
		return data.get(key_);
	}

	@Override
	public void setAuthInfo(byte[] buffer_) {
		authInfo = buffer_;
	}

	@Override
	public boolean isUsbConnected() {
		return usbConnected;
	}

	@Override
	public void attachedReset() {
		attachedResets++;
	}
}
