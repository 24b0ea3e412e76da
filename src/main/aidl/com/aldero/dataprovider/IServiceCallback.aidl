package com.aldero.dataprovider;

/** Events that the data-provider service pushes to a registered client. */
interface IServiceCallback {
	void pushKeyEvent(int keyState_, int keyCode_);
	void pushTouchEvent(int eventType_, int value1_, int value2_, int value3_);
	void pushLogicSwitchEvent(int switchValue_);
	void pushProblem(int errorCode_);
	void pushPermission(boolean hasPermission);
	void pushString(String string);
}
