/*
 * Holds the process-wide instance and a set of static bindings, and routes queries to whichever
 * binding isUsbConnected last found with a device attached. start, setAuthInfo, setActivityInfo
 * and pushPermission re-run that selection first. Queries return fixed defaults while no binding
 * is selected. Because init reads mPackageName, initEnv must run before the instance is created.
 * Since all state is static, start() replacing the instance leaves older references working.
 */
package com.aldero.otgdatainterface;

import android.content.Context;
import android.util.Log;

import com.aldero.protocol.ProtocolKey;
import com.aldero.protocol.ThirdPartApp;
import com.aldero.protocol.TouchTrendMoveEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per Context. It owns two DataApi objects, one bound to "com.aldero.dataprovider"
 * and one to mPackageName. Events from both go to one shared callback, and queries go to whichever
 * is mCurrentDataApi.
 */
public class DataInstance implements EventCallback {

	private static DataInstance mInstance = null;

	private static Context mContext = null;

	/**
	 * mCurrentDataApi is null until a binding reports a connected device; when set, it is one of
	 * the other two, and stop() clears it.
	 */
	private static DataApi mCurrentDataApi = null, mDloDataApi = null,
			mvrDriverDataApi = null;
	private static EventCallback mEventCallback = null;
	/**
	 * Default driver package, which initEnv restores on a null or empty argument.
	 */
	private static String mPackageName = "com.thirdparty.vrdriver1611";
	private static EventExtendCallback mEventExtendCallback = null;

	private DataInstance(Context context_) {
		init(context_);
	}

	public static void initEnv(String packageName_) {
		if (packageName_ != null && !packageName_.isEmpty()) {
			mPackageName = packageName_;
		} else {
			mPackageName = "com.thirdparty.vrdriver1611";
		}
	}

	public static DataInstance getInstance(Context context_) {
		// Contexts are compared by reference; a different object releases the shared DataApi
		// objects and creates a new instance, which replaces them.
		if (null == mContext || mContext != context_) {
			if (null == mContext)
				Log.d("OtgSdk", "DataInstance.java getInstance() ((null == mContext)");
			else if (mContext != context_)
				Log.d("OtgSdk", "DataInstance.java getInstance() (mContext != context)");
			if (null != mInstance)
				mInstance.stop();
			mInstance = new DataInstance(context_);
		}
		// Reached with the same context after stop() has cleared mInstance.
		if (null == mInstance) {
			mInstance = new DataInstance(context_);
		}
		return mInstance;
	}

	private void init(Context context_) {
		this.mContext = context_;
		mDloDataApi = new DataApi(mContext, "com.aldero.dataprovider");
		// Each DataApi calls this instance's EventCallback methods, which forward to the static
		// mEventCallback.
		mDloDataApi.setEventCallback(this);
		mvrDriverDataApi = new DataApi(mContext, mPackageName);
		mvrDriverDataApi.setEventCallback(this);
	}

	public void setEventCallback(EventCallback eventCallback_) {
		// The field is static, so setting it through any instance replaces the callback for all of
		// them.
		this.mEventCallback = eventCallback_;
	}
	
	public void setTouchTrendCallback(EventExtendCallback eventExtendCallback_) {
		mEventExtendCallback = eventExtendCallback_;
	}

	public void start() {
		// stop() nulls both bindings and mInstance, so the new DataInstance built next recreates
		// both bindings before they are started.
		stop();
		if (null == mInstance) {
			mInstance = new DataInstance(mContext);
		}
		mDloDataApi.start();
		mvrDriverDataApi.start();
		// Binding completes asynchronously, so this may find nothing yet; later callers such as
		// pushPermission select again.
		isUsbConnected();
	}

	/**
	 * Releases both bindings; start() or getInstance recreates them.
	 */
	public void stop() {
		if (null != mDloDataApi) {
			mDloDataApi.release();
			mDloDataApi = null;
		}
		if (null != mvrDriverDataApi) {
			mvrDriverDataApi.release();
			mvrDriverDataApi = null;
		}
		mCurrentDataApi = null;
		if (null != mInstance) {
			mInstance = null;
		}
	}

	public boolean hasPermission() {
		// Each query below uses the same fallback value as the matching DataApi method when no
		// binding is selected.
		return (null != mCurrentDataApi) ? mCurrentDataApi.hasPermission() : false;
	}

	public byte[] getBytesData(String params_) {
		return (null != mCurrentDataApi) ? mCurrentDataApi.getBytesData(params_) : null;
	}

	public float[] getQuaternion() {
		return (null != mCurrentDataApi) ? mCurrentDataApi.getQuaternion() : new float[] { 0, 0, 0,
				0 };
	}

	public String getIcNumber() {
		return (null != mCurrentDataApi) ? mCurrentDataApi.getIcNumber() : "unknown";
	}

	public int getPlatformSerial() {
		return (null != mCurrentDataApi) ? mCurrentDataApi.getPlatformSerial() : -1;
	}

	public int getPlatformBatch() {
		return (null != mCurrentDataApi) ? mCurrentDataApi.getPlatformBatch() : -1;
	}

	public int getSoftwareVersion() {
		return (null != mCurrentDataApi) ? mCurrentDataApi.getSoftwareVersion() : -1;
	}

	public String getDeviceConfig() {
		return (null != mCurrentDataApi) ? mCurrentDataApi.getDeviceConfig() : "";
	}

	public String getCalibrationNumber() {
		return (null != mCurrentDataApi) ? mCurrentDataApi.getCalibrationNumber() : "";
	}

	public int getUsbConnectMode() {
		return (null != mCurrentDataApi) ? mCurrentDataApi.getUsbConnectMode() : 0;
	}

	public void setAuthInfo(byte[] authInfo_) {
		// Re-selects first so the data goes to the binding that currently has a device; it is
		// dropped when none has one.
		isUsbConnected();
		if (null != mCurrentDataApi) {
			mCurrentDataApi.setAuthInfo(authInfo_);
		}
	}

	public void setInternalDebugMode() {
		if (null != mCurrentDataApi) {
			mCurrentDataApi.setInternalDebugMode();
		}
	}

	public void setActivityInfo(String packageName_, String activityName_) {
		isUsbConnected();
		if (null != mCurrentDataApi) {
			ThirdPartApp thirdPartApp = new ThirdPartApp(packageName_, activityName_);
			thirdPartApp.setActionMode(ThirdPartApp.ACTION_APP_INFO);
			mCurrentDataApi.transferData(thirdPartApp.toString());
		}
	}

	/** picks the first data api with a connected usb device as the current one */
	public boolean isUsbConnected() {
		// The current choice is kept while it still reports a connection; otherwise the aldero
		// provider is tried before the driver. On false, mCurrentDataApi is left unchanged.
		if (null != mCurrentDataApi) {
			if (mCurrentDataApi.isUsbConnected()) {
				return true;
			}
		}
		if (null != mDloDataApi) {
			if (mDloDataApi.isUsbConnected()) {
				mCurrentDataApi = mDloDataApi;
				return true;
			}
		}
		if (null != mvrDriverDataApi) {
			if (mvrDriverDataApi.isUsbConnected()) {
				mCurrentDataApi = mvrDriverDataApi;
				return true;
			}
		}

		return false;
	}

	@Override
	public void pushKeyEvent(int keyState_, int keyCode_) {
		if (null != mEventCallback) {
			mEventCallback.pushKeyEvent(keyState_, keyCode_);
		}
	}

	@Override
	public void pushTouchEvent(int eventType_, int value1_, int value2_, int value3_) {
		// Touch events from both bindings are serialized on this instance's lock; the other events
		// are not.
		synchronized (this) {
			if (null != mEventCallback) {
				mEventCallback.pushTouchEvent(eventType_, value1_, value2_, value3_);
			}
		}
	}

	@Override
	public void pushLogicSwitchEvent(int switchValue_) {
		if (null != mEventCallback) {
			mEventCallback.pushLogicSwitchEvent(switchValue_);
		}
	}

	@Override
	public void pushSdkConnected(boolean isConnected) {
		if (null != mEventCallback) {
			mEventCallback.pushSdkConnected(isConnected);
		}
	}

	@Override
	public void pushProblem(int errorCode_) {
		if (null != mEventCallback) {
			mEventCallback.pushProblem(errorCode_);
		}
	}

	@Override
	public void pushPermission(boolean hasPermission) {
		// A permission push also triggers re-selection, since it can arrive after a device becomes
		// available.
		isUsbConnected();
		if (null != mEventCallback) {
			mEventCallback.pushPermission(hasPermission);
		}
	}

	@Override
	public void pushString(String string) {
		// Strings are only parsed when a touch-trend callback is set and are never passed to
		// mEventCallback. Only operation_code TOUCH_TREND_MOVEINFO is handled; invalid JSON is
		// logged and dropped.
		if (null != mEventExtendCallback) {
			try {
				JSONObject jsonObject = new JSONObject(string);
				if (jsonObject.has("operation_code")) {
					int opCode = jsonObject.optInt("operation_code");
					if(opCode == ProtocolKey.TOUCH_TREND_MOVEINFO){
						// The string is parsed again by TouchTrendMoveEvent, and only its type
						// value is passed on.
						TouchTrendMoveEvent touchTrendMoveEvent = new TouchTrendMoveEvent(string);
						int touchTrendTypeValue = touchTrendMoveEvent.getEventTypeValue();
						mEventExtendCallback.onTouchTrend(touchTrendTypeValue);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
