/*
 * Stand-in for Android-PickerView, for runs and tests here: receives the date picked in a
 * TimePickerView when its confirm button is pressed.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
