package com.belvevik.luul.ui.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.belvevik.luul.model.Percent;

/**
 * Horizontal bar showing a percentage, such as how complete a profile is.
 */
public class HorizontalProgressBar extends ProgressBar {

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setCurrentValue(Percent percent) {
        setProgress(percent.getValue());
    }
}
