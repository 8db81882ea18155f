// Stand-in for the unobtainable common SDK's progress bar: daimajia's NumberProgressBar under this name.
package com.android.common.widgets.numberprogressbar;

import android.content.Context;
import android.util.AttributeSet;

public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
