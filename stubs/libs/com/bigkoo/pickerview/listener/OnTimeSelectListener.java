// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: receives
// the date picked in a TimePickerView.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** v is the confirm button that was tapped. */
    void onTimeSelect(Date date, View v);
}
