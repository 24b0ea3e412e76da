/*
 * String constants grouped by event kind: a module name, then a function name and value tag keys
 * for each kind. Touch uses a tag and three value tags, key uses a tag and one value tag, and
 * logic switch uses one value tag.
 */
package com.aldero.utils;

public class UnityModule {
    public static final String EVENT_MODULE = "eventModule";

    public static final String PUSH_TOUCH_EVENT_FUNC = "pushTouchEvent";
    public static final String TOUCH_TAG = "touch_tag";
    public static final String TOUCH_VALUE1_TAG = "touch_value1_tag";
    public static final String TOUCH_VALUE2_TAG = "touch_value2_tag";
    public static final String TOUCH_VALUE3_TAG = "touch_value3_tag";


    public static final String PUSH_KEY_EVENT_FUNC = "pushKeyEvent";
    public static final String KEY_TAG = "key_tag";
    public static final String KEY_VALUE_TAG = "key_value_tag";

    public static final String PUSH_LOGIC_SWITCH_EVENT_FUNC = "pushLogicSwitchEvent";
    public static final String LOGIC_SWITCH_VALUE_TAG = "logic_switch_value_tag";
}
