package com.belvevik.luul.ui.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.google.android.gms.maps.MapView;

/**
 * A ScrollView that keeps its scroll position when a child other than a MapView gains focus. All
 * three constructors only forward to ScrollView.
 */
public class  NbsScrollView extends ScrollView {
	public NbsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NbsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NbsScrollView(Context context) {
		super(context);
	}

	 // Only a focused MapView is passed on, so other focused children don't make the view scroll to them.
	 @Override
	    public void requestChildFocus(View child, View focused) {
		    if(focused instanceof MapView)
		    {
		    	 super.requestChildFocus(child, focused);	
		    }
	      
	    }
	 
}
