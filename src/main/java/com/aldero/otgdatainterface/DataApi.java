/*
 * Starts a USB attach/detach receiver and binds to a remote service by intent action within one
 * package. Once connected, it registers mCallback, sends an MD5 digest of this app's package name
 * and signatures through grantAuthorization, reports the connection, and prompts for a device if
 * none is attached. Each query checks otgService, calls it, and logs a RemoteException. The order
 * of calls is start(), then queries, then stop() or release(): stop() only unbinds, while
 * release() also unregisters the receiver. An unexpected disconnect runs release().
 */
package com.aldero.otgdatainterface;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.aldero.dataprovider.IService;
import com.aldero.dataprovider.IServiceCallback;
import com.aldero.dataprovider.Quaternion;
import com.aldero.protocol.ThirdPartApp;
import com.aldero.utils.DloErrorCode;
import com.aldero.utils.MD5File;
import com.aldero.utils.Utils;

import java.io.UnsupportedEncodingException;

/**
 * Binds to the service named "com.aldero.dataprovider.IService" inside mBindPackageName and
 * forwards its callbacks to one EventCallback. Every query returns a fixed default when the
 * service is not bound or the remote call fails.
 */
public class DataApi {

	/**
	 * Caps both the package-name bytes and the combined signature bytes. mAllBytes holds both, so
	 * it is twice this size.
	 */
	private static final int BYTE_LENGTH = 1024;
	/**
	 * Scratch buffers reused by every getMd5String call. Bytes past the current lengths are left
	 * over from earlier calls.
	 */
	private byte[] mAllBytes = new byte[BYTE_LENGTH + BYTE_LENGTH];
	private byte[] mSignatureBytes = new byte[BYTE_LENGTH];
	/**
	 * Counts the valid bytes in mSignatureBytes and is reset at the start of each digest.
	 */
	private int mSignatureBytesLength = 0;
	private byte[] mPackageBytes = new byte[BYTE_LENGTH];
	private int mPackageBytesLength = 0;
	private Context mContext = null;
	/**
	 * Non-null only between onServiceConnected and exitService, and every remote call checks it
	 * first.
	 */
	private IService otgService = null;
	private EventCallback mEventCallback = null;
	/**
	 * True after bindService succeeds. It stops start() from binding twice and stops stop() from
	 * unbinding when nothing is bound.
	 */
	private boolean isServiceBind = false;
	/**
	 * True while mUsbReceiver is registered, so release() unregisters it only once.
	 */
	private boolean isBroadcastReceiver = false;
	private String mBindPackageName = "";
	/**
	 * Built from the context's main looper in init. The toast and dialogs are posted through it.
	 */
	private Handler mMainHandler = null;

	/** aidl callback */
	private IServiceCallback mCallback = new IServiceCallback.Stub() {
		@Override
		public void pushKeyEvent(int keyState_, int keyCode_) throws RemoteException {
			// Each forwarding method drops the event silently when no EventCallback is set.
			if (null != mEventCallback) {
				mEventCallback.pushKeyEvent(keyState_, keyCode_);
			}
		}

		@Override
		public void pushTouchEvent(int eventType_, int value1_, int value2_, int value3_)
				throws RemoteException {
			if (null != mEventCallback) {
				mEventCallback.pushTouchEvent(eventType_, value1_, value2_, value3_);
			}
		}

		@Override
		public void pushLogicSwitchEvent(int switchValue_) throws RemoteException {
			Log.d("OtgSdk", "DataApi pushLogicSwitchEvent switchValue_: " + switchValue_);
			if (null != mEventCallback) {
				mEventCallback.pushLogicSwitchEvent(switchValue_);
			}
		}

		@Override
		public void pushProblem(int errorCode_) throws RemoteException {
			// ERROR_USB_DISCONNECT never reaches the event callback; it goes to
			// showUsbAttachDialog instead.
			if (DloErrorCode.ERROR_USB_DISCONNECT == errorCode_) {
				showUsbAttachDialog();
			} else {
				if (null != mEventCallback) {
					mEventCallback.pushProblem(errorCode_);
				}
			}
		}

		@Override
		public void pushPermission(boolean hasPermission) throws RemoteException {
			if (null != mEventCallback) {
				mEventCallback.pushPermission(hasPermission);
			}
		}

		@Override
		public void pushString(String string) throws RemoteException {
			if (null != mEventCallback) {
				mEventCallback.pushString(string);
			}
		}
	};

	/** register service connection */
	private ServiceConnection mConnection = new ServiceConnection() {
		// Calls release(), which unbinds and unregisters the receiver, so the binding is not kept
		// and only a later start() binds again.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			release();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			otgService = IService.Stub.asInterface(service);
			if (null != otgService) {
				try {
					// Clears any earlier registration of mCallback before adding it, since
					// onServiceConnected can run again after a reconnect.
					otgService.unregisterCallback(mCallback);
					otgService.registerCallback(mCallback);
					// The boolean result is ignored here; hasPermission() can query the state
					// later.
					grantAuthorization();
					if (null != mEventCallback) {
						mEventCallback.pushSdkConnected(true);
					}
					// Runs after the callback is registered. A RemoteException from an earlier
					// step skips both the connected report and this check.
					if (!isUsbConnected()) {
						showUsbAttachDialog();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				// A null interface from asInterface is reported to the callback as a failed
				// connection.
				if (null != mEventCallback) {
					mEventCallback.pushSdkConnected(false);
				}
			}
		}
	};

	/**
	 * Every bind, receiver, toast and dialog later uses this context.
	 */
	public void init(Context context) {
		this.mContext = context;
		initMainThreadHandler(context);
	}

	/**
	 * packageName is the package that must host the service; start() binds only inside it.
	 */
	public DataApi(Context context, String packageName) {
		// start() passes this package to setPackage, so the bind intent resolves only inside it.
		this.mBindPackageName = packageName;
		init(context);
	}

	/** exit service */
	private void exitService() {
		// Clears otgService even when unregistering fails, so every later query falls back to its
		// default.
		if (otgService != null) {
			try {
				otgService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		otgService = null;
	}

	private void initMainThreadHandler(Context ctx_) {
		mMainHandler = new Handler(ctx_.getMainLooper());
	}

	/**
	 * @param eventCallback_
	 */
	public void setEventCallback(EventCallback eventCallback_) {
		// Passing null stops all forwarding.
		if (null != mEventCallback) {
			mEventCallback = null;
		}
		mEventCallback = eventCallback_;
	}

	public void setThirdPartAppFlag(boolean runState) {
		// Builds a run-flag message, serializes it with toString and sends it through
		// transferData. It is dropped silently when unbound.
		ThirdPartApp thirdPartApp = new ThirdPartApp();
		thirdPartApp.setActionMode(ThirdPartApp.ACTION_RUN_FLAG);
		thirdPartApp.setRunState(runState);
		transferData(thirdPartApp.toString());
	}

	public void setInternalDebugMode() {
		if (otgService != null) {
			try {
				otgService.transferData("internal_debug_setting");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * hasPermission
	 * 
	 * @return boolean
	 */
	public boolean hasPermission() {
		boolean hasPer = false;
		if (otgService != null) {
			try {
				hasPer = otgService.hasPermission();
			} catch (RemoteException e) {
				Log.e("OtgSdk", "", e);
			}
		}
		return hasPer;
	}

	/**
	 * @return byte[]
	 */
	public byte[] getBytesData(String params_) {
		// Returns null when unbound or on failure, so callers must handle null.
		byte[] buffer = null;
		if (null != otgService) {
			try {
				buffer = otgService.getBytesData(params_);
			} catch (RemoteException e) {
				Log.e("OtgSdk", "", e);
			}
		}
		return buffer;
	}

	/**
	 * @return float[]
	 */
	public float[] getQuaternion() {
		// Returns the service values only when a Quaternion comes back and isDeviceUsed() is true.
		// A null result, an unused device, no service or a RemoteException all give a fresh array
		// of four zeros.
		if (null != otgService) {
			try {
				Quaternion quaternion = otgService.getQuaternion();
				if (quaternion != null) {
					if (quaternion.isDeviceUsed()) {
						return quaternion.getValue();
					}
				}
			} catch (RemoteException e) {
				Log.e("OtgSdk", "", e);
				return new float[] { 0, 0, 0, 0 };
			}
		}
		return new float[] { 0, 0, 0, 0 };
	}

	/** set application id */
	public void setaID(String aID_) {
		if (null != otgService) {
			try {
				otgService.setApplicationID(aID_);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public String getvS() {
		// This getter and the four after it return null when unbound or when the remote call
		// fails.
		String vS = null;
		if (null != otgService) {
			try {
				vS = otgService.getvS();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return vS;
	}

	public String getvA() {
		String vA = null;
		if (null != otgService) {
			try {
				vA = otgService.getvA();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return vA;
	}

	public String getaID() {
		String aID = null;
		if (null != otgService) {
			try {
				aID = otgService.getaID();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return aID;
	}

	public String getpID() {
		String pID = null;
		if (null != otgService) {
			try {
				pID = otgService.getpID();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return pID;
	}

	public String getSig() {
		String sig = null;
		if (null != otgService) {
			try {
				sig = otgService.getSig();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return sig;
	}

	public boolean updateKey(String vA_, String kA_) {
		// False means either that the service refused or that no service is bound; the two cases
		// cannot be told apart.
		boolean updateResult = false;
		if (null != otgService) {
			try {
				updateResult = otgService.updateKey(vA_, kA_);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return updateResult;
	}

	public boolean saveCfgFile(String aID_, String digest_) {
		boolean saveState = false;
		if (null != otgService) {
			try {
				saveState = otgService.saveCfgFile(aID_, digest_);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return saveState;
	}

	/**
	 * getAllAIDs
	 * 
	 * @return String[]
	 */
	public String[] getAllAIDs() {
		String[] aIDs = null;
		if (null != otgService) {
			try {
				aIDs = otgService.getAllAIDs();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return aIDs;
	}

	/** sends the digest of package name and signatures to the service */
	private boolean grantAuthorization() {
		// Only the service's permissionObtain answer can return true. No service, no context, an
		// empty digest or a RemoteException all give false.
		if (null != otgService) {
			try {
				if (mContext != null) {
					String md5Str = getMd5String(mContext);
					// An empty digest comes from an exception caught in getMd5String, and nothing
					// is sent in that case.
					if (null != md5Str && !md5Str.isEmpty()) {
						if (otgService != null) {
							return otgService.permissionObtain(md5Str);
						}
					}
				} else {
					Log.d("OtgSdk", "dataApi mContext == null");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * getICNumber.
	 * 
	 * @return String
	 */
	public String getIcNumber() {
		// The defaults match DataInstance's: "unknown" here, -1 for the three int getters below,
		// and an empty string for the config and calibration getters.
		String icNumber = "unknown";
		if (null != otgService) {
			try {
				icNumber = otgService.getIcNumber();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return icNumber;
	}

	/**
	 * getPlatformSerial.
	 * 
	 * @return int
	 */
	public int getPlatformSerial() {
		int pltSerial = -1;
		if (null != otgService) {
			try {
				pltSerial = otgService.getPlatformSerial();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return pltSerial;
	}

	/**
	 * getPlatformBatch.
	 * 
	 * @return int
	 */
	public int getPlatformBatch() {
		int pltBatch = -1;
		if (null != otgService) {
			try {
				pltBatch = otgService.getPlatformBatch();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return pltBatch;
	}

	/**
	 * getSoftwareVersion
	 * 
	 * @return int
	 */
	public int getSoftwareVersion() {
		int version = -1;
		if (null != otgService) {
			try {
				version = otgService.getSoftwareVersion();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	/**
	 * getDeviceConfig
	 * 
	 * @return String
	 */
	public String getDeviceConfig() {
		String deviceConfig = "";
		if (null != otgService) {
			try {
				deviceConfig = otgService.getDeviceConfig();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return deviceConfig;
	}

	/**
	 * getCalibrationNumber
	 * 
	 * @return String
	 */
	public String getCalibrationNumber() {
		String number = "";
		if (null != otgService) {
			try {
				// Read through the generic getData call using a fixed key.
				number = otgService.getData("calibration_key");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return number;
	}

	/**
	 * getUsbConnectMode()
	 * 
	 * @return int
	 */
	public int getUsbConnectMode() {
		int mode = 0;
		if (null != otgService) {
			try {
				// The service sends the mode as decimal text. "2" gives 2, while null, empty or
				// non-numeric text such as "2a" leaves the mode at 0.
				String number = otgService.getData("usb_connect_mode");
				if (null != number && !number.isEmpty()) {
					mode = Integer.parseInt(number);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return mode;
	}

	/**
	 * @param buffer_
	 */
	public void setAuthInfo(byte[] buffer_) {
		if (null != otgService) {
			try {
				otgService.setAuthInfo(buffer_);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void transferData(String params_) {
		if (null != otgService) {
			try {
				otgService.transferData(params_);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Also false when unbound, so DataInstance's selection treats an unbound service the same as
	 * an unplugged device.
	 */
	public boolean isUsbConnected() {
		if (null != otgService) {
			try {
				return otgService.isUsbConnected();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * @return MD5 of the package name bytes followed by the signature bytes
	 */
	private String getMd5String(Context context_) {
		// Stays empty when either caught exception occurs, which makes grantAuthorization send
		// nothing.
		String md5S = "";
		try {
			byte[] pkgNameBytes = context_.getPackageName().getBytes("UTF-8");
			// Package-name bytes are clipped to 1024.
			mPackageBytesLength = pkgNameBytes.length >= BYTE_LENGTH ? BYTE_LENGTH
					: pkgNameBytes.length;
			System.arraycopy(pkgNameBytes, 0, mPackageBytes, 0, mPackageBytesLength);
			PackageInfo packageInfo = context_.getPackageManager().getPackageInfo(
					context_.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			mSignatureBytesLength = 0;
			// The 1024-byte signature budget is split evenly. With 2 signatures each gets 512: a
			// 700-byte signature contributes its first 512 bytes and a 300-byte one all 300, for
			// 812 in total. The sum never exceeds mSignatureBytes.
			int oneSignLength = BYTE_LENGTH / signatures.length;
			for (Signature sign : signatures) {
				byte[] signBytes = sign.toByteArray();
				int length = signBytes.length >= oneSignLength ? oneSignLength : signBytes.length;
				System.arraycopy(signBytes, 0, mSignatureBytes, mSignatureBytesLength, length);
				mSignatureBytesLength += length;
			}
			// Concatenates the package bytes and then the signature bytes. At most 1024 + 1024
			// bytes, which fits mAllBytes.
			System.arraycopy(mPackageBytes, 0, mAllBytes, 0, mPackageBytesLength);
			System.arraycopy(mSignatureBytes, 0, mAllBytes, mPackageBytesLength,
					mSignatureBytesLength);
			// Hashes only the valid prefix so stale bytes from earlier calls are left out. For
			// example, a 20-byte name plus 812 signature bytes hashes 832 bytes.
			byte[] digestBytes = new byte[mPackageBytesLength + mSignatureBytesLength];
			System.arraycopy(mAllBytes, 0, digestBytes, 0, digestBytes.length);
			md5S = MD5File.getMD5String(digestBytes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return md5S;
	}

	/** start and init */
	public void start() {
		// The lock keeps concurrent start() calls from registering the receiver or binding twice.
		synchronized (this) {
			if (!isBroadcastReceiver) {
				isBroadcastReceiver = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
				filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
				filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
				filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
				filter.setPriority(Integer.MAX_VALUE);
				mContext.registerReceiver(mUsbReceiver, filter);
			}

			if (!isServiceBind) {
				Intent filterIntent = new Intent("com.aldero.dataprovider.IService");
				filterIntent.setPackage(mBindPackageName);
				// A false result leaves isServiceBind false so a later start() retries, and a
				// toast names the package.
				isServiceBind = mContext.bindService(filterIntent, mConnection, Context.BIND_AUTO_CREATE);
				if (!isServiceBind) {
					checkServiceInstalled();
				}
			}
		}
	}

	/**
	 * Leaves the receiver registered; release() removes it. pushSdkConnected(false) is sent only
	 * if a binding existed.
	 */
	public void stop() {
		exitService();
		if (null != mConnection) {
			if (isServiceBind) {
				if (null != mEventCallback) {
					mEventCallback.pushSdkConnected(false);
				}
				mContext.unbindService(mConnection);
				isServiceBind = false;
			}
		}
	}

	@SuppressLint("ShowToast")
	private void checkServiceInstalled() {
		// Posted to the main looper so the toast can show even when start() runs on a thread
		// without a looper.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "未安装服务：" + mBindPackageName, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 创建一个警告对话框
	 */
	private AlertDialog createAlertDialog(CharSequence title, CharSequence message) {
		// The positive button's listener does nothing, so pressing it only dismisses the dialog.
		// Touches outside the dialog do not close it.
		AlertDialog.Builder installDlgBuilder = new AlertDialog.Builder(mContext);
		installDlgBuilder.setTitle(title);
		installDlgBuilder.setMessage(message);
		installDlgBuilder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = installDlgBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** shows the alert on the main thread, since service callbacks arrive on binder threads */
	private void showUsbAttachDialog() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				createAlertDialog("提示", "请连接设备").show();
			}
		});
	}

	/** release */
	public void release() {
		// Unbinds first, then unregisters the receiver. A second call does nothing, because both
		// flags are false by then and otgService is null.
		stop();
		if (null != mUsbReceiver && isBroadcastReceiver) {
			mContext.unregisterReceiver(mUsbReceiver);
			isBroadcastReceiver = false;
		}
	}

	/** usb attach receiver */
	private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Actions are compared ignoring case, and a null action matches neither branch. An
			// attach asks the service to reset, and a detach prompts the user to connect a device.
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equalsIgnoreCase(action)
					|| UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equalsIgnoreCase(action)) {
				if (otgService != null) {
					try {
						otgService.attachedReset();
					} catch (RemoteException e) {
						e.printStackTrace();
						Utils.LOG("DataApi.java onReceive ACTION_USB_ACCESSORY_ATTACHED");
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equalsIgnoreCase(action)
					|| UsbManager.ACTION_USB_ACCESSORY_DETACHED.equalsIgnoreCase(action)) {
				showUsbAttachDialog();
			}
		}
	};
}
