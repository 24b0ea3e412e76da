/*
 * The callback interface through which the SDK hands device key, touch, switch, problem,
 * permission and string events, plus its own connection state, to the game.
 */
package com.aldero.otgdatainterface;

/**
 * Receives the events of the data-provider service and the SDK's connection state.
 */
public interface EventCallback {

	public void pushKeyEvent(int keyState_, int keyCode_);

	public void pushTouchEvent(int eventType_, int value1_, int value2_, int value3_);

	public void pushLogicSwitchEvent(int switchValue_);

	public void pushSdkConnected(boolean isConnected);

	public void pushProblem(int errorCode_);

	public void pushPermission(boolean hasPermission);

	public void pushString(String string);
}
