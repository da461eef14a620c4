/*
 * Text view that can show its text in upper case. The constructor reads the NbsTextView styled
 * attributes and sets mCapitalize from index 1; setText then upper-cases later non-null text while
 * that flag is true.
 */
package com.belvevik.luul.ui.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvevik.luul.R;

public class NbsTextView extends TextView {

	boolean mCapitalize = false;

	public NbsTextView(Context context) {
		this(context,null);
	}

	public NbsTextView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public NbsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		 
		if(attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.NbsTextView);

			// index 0: typeface file name (the resulting path is not applied)
			if(a.hasValue(0)) {
				String finalPath = String.valueOf(a.getString(0)) + ".ttf";
			}
			
			// index 1: show the text in upper case
			if(a.hasValue(1)) {
				mCapitalize = a.getBoolean(1, false);
				
				if(mCapitalize) {
					// The superclass constructor set the XML text before mCapitalize was assigned,
					// so the override did not upper-case it then; it is upper-cased here once by
					// hand.
					super.setText(super.getText().toString().toUpperCase());
				}
			}

			a.recycle();
		}
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// A null text goes to the superclass unchanged, which avoids calling toString on null.
		if(mCapitalize && text != null) {
        	super.setText(text.toString().toUpperCase(), type);
        } else {
        	super.setText(text, type);
        }
	}
}
