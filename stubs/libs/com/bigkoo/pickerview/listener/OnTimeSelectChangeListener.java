// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: told the
// date the wheels show each time one of them turns.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
