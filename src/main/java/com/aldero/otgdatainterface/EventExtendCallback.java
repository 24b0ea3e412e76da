/*
 * Receives touch-trend type values that DataInstance extracts from service strings.
 */
package com.aldero.otgdatainterface;

public interface EventExtendCallback {

	public void onTouchTrend(int touchTrendType);
}
