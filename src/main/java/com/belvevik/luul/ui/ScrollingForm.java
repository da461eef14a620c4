/*
 * A ScrollView that shows form validation errors as a bulleted list in a child TextView with id
 * form_error_text, moves focus to the first field with an error and scrolls back to the top.
 * onFinishInflate must run first, because it finds that TextView and measures the bullet, and
 * clearForm, onError and onSaveInstanceState all use the TextView. Errors arrive as an ordered map
 * from field name to message, and addFieldError links a field name to the view that takes focus.
 * Across recreation, the visible error state is packed into a Bundle as a list of two-key
 * Hashtables and replayed through onError on restore.
 */
package com.belvevik.luul.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvevik.luul.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScrollingForm extends ScrollView {

	public static final String SERVER_FIELD_NAME = "field_name";
	public static final String SERVER_ERROR = "error";

	/**
	 * Maps field name to error message in insertion order, which sets both the bullet order and
	 * which field gets focus first.
	 */
	private LinkedHashMap<String, String> errorMap = new LinkedHashMap<String, String>();
	/**
	 * Maps field name to the view id that onError requests focus on.
	 */
	private HashMap<String, Integer> focusMap = new HashMap<String, Integer>();
	/**
	 * View ids of labels that clearForm resets to normalLabelColor; it is saved and restored along
	 * with the error state.
	 */
	private HashMap<String, Integer> highlightMap = new HashMap<String, Integer>();

	private TextView errorText;
	/**
	 * Pixel width of the bullet prefix, set in onFinishInflate and used as the indent for wrapped
	 * lines of each error.
	 */
	int bulletWidthInPixels;
	private int normalLabelColor = Color.GRAY;

	public ScrollingForm(Context context) {
		super(context);
	}

	public ScrollingForm(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public ScrollingForm(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
	}

	/**
	 * Converts error map to a serializable list of field name / error tables
	 */
	@SuppressWarnings("unchecked")
	private ArrayList convertErrorMapToList(LinkedHashMap<String, String> errors) {
		// Each entry becomes a Hashtable keyed by SERVER_FIELD_NAME and SERVER_ERROR, in map
		// order; for example {email=Required} gives [{field_name=email, error=Required}].
		// Hashtable rejects null, so a null message throws NullPointerException.
		ArrayList errorList = new ArrayList(errors.size());
		@SuppressWarnings("rawtypes")
		Iterator i = errors.keySet().iterator();
		while (i.hasNext()) {
			String fieldName = (String) i.next();
			Hashtable temp = new Hashtable(1);
			temp.put(SERVER_FIELD_NAME, fieldName);
			temp.put(SERVER_ERROR, errors.get(fieldName));
			errorList.add(temp);
		}
		return errorList;
	}

	/**
	 * Converts an error vector to an error map
	 */
	@SuppressWarnings("unchecked")
	public static LinkedHashMap<String, String> convertErrorVectorToMap(List<? extends Serializable> error) {
		LinkedHashMap<String, String> errorMap = new LinkedHashMap<String, String>();
		Iterator<? extends Serializable> i = error.iterator();
		while (i.hasNext()) {
			Serializable sSerializable = i.next();
			// Entries that are not maps are skipped, and a repeated field name keeps its first
			// position but takes the later message.
			if (sSerializable instanceof Map) {
				// Copying into a Hashtable throws NullPointerException if the entry has a null key
				// or value.
				Hashtable temp = new Hashtable((Map<Object, Object>) sSerializable);
				errorMap.put((String) temp.get(SERVER_FIELD_NAME), (String) temp.get(SERVER_ERROR));
			}
		}
		return errorMap;
	}

	/**
	 * Only the focus target is recorded, and a second call with the same field name replaces the
	 * earlier view id.
	 */
	public void addFieldError(String fieldName, int labelId, int editTextId) {
		focusMap.put(fieldName, editTextId);
	}

	public void clearForm() {
		// Remove the error highlighting
		for (int viewId : highlightMap.values()) {
			((TextView) findViewById(viewId)).setTextColor(normalLabelColor);
		}
		// Remove the error text
		errorText.setVisibility(GONE);
		// Clear the error map
		errorMap = new LinkedHashMap<String, String>();
	}

	/*
	 * Called when there are errors present in the form. Collects the error
	 * strings and displays them in the errorText TextView
	 */
	public void onError(LinkedHashMap<String, String> errorMap) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// The passed map replaces the stored one, so a later save writes exactly these errors.
		this.errorMap = errorMap;
		boolean first = true;
		boolean hasFocus = false;
		Iterator<String> i = errorMap.keySet().iterator();
		while (i.hasNext()) {
			String field = i.next();
			StringBuilder bullet = new StringBuilder();
			String error = errorMap.get(field);

			// Every bullet after the first starts with a newline, so the list has no blank line at
			// either end; {email=Required, name=Too short} gives " • Required" then "\n • Too
			// short".
			if (!first) {
				bullet.append("\n");
			}

			// Only the first field in map order that has a focus mapping gets focus; fields
			// without a mapping still get a bullet.
			if (focusMap.containsKey(field)) {
				// add focus to the first erroneous field
				if (!hasFocus) {
					View focus = findViewById(focusMap.get(field));
					focus.requestFocus();
					hasFocus = true;
				}
			}

			bullet.append(" " + (char) 8226 + "  ");
			bullet.append(error);

			SpannableString errorString = new SpannableString(bullet.toString());
			// The first line starts at margin 0 and wrapped lines are indented by the bullet
			// width, so continuation text lines up under the message rather than under the bullet.
			errorString.setSpan(new LeadingMarginSpan.Standard(0, bulletWidthInPixels), 0, bullet.length(), 0);
			sb.append(errorString);
			first = false;
		}
		// An empty map leaves the TextView's text and visibility unchanged.
		if (errorMap.size() > 0) {
			errorText.setText(sb);
			errorText.setVisibility(VISIBLE);
			smoothScrollTo(0, 0);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		errorText = (TextView) findViewById(R.id.form_error_text);
		// Measures the same prefix that onError puts before each message, using the TextView's own
		// paint so the indent matches its font.
		TextPaint paint = errorText.getPaint();
		// Calculate the length of the bullet to indent list items so they
		// line up
		bulletWidthInPixels = Math.round(paint.measureText(" " + (char) 8226 + "  "));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle, the form onSaveInstanceState produces, is handled here.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			if (bundle.getBoolean("errorVisible")) {
				errorText.setVisibility(VISIBLE);
				// The maps must be restored before onError runs so it can find focus targets;
				// onError then rebuilds the text and stores errorMap again.
				highlightMap = (HashMap<String, Integer>) bundle.getSerializable("highlightMap");
				focusMap = (HashMap<String, Integer>) bundle.getSerializable("focusMap");
				errorMap = convertErrorVectorToMap((ArrayList<? extends Serializable>) bundle
						.getSerializable("errorVector"));
				onError(errorMap);
				super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
			} else {
				errorText.setVisibility(GONE);
				super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The parent state is always stored under instanceState so restore can hand it back to
		// ScrollView; the error keys are added only while the error text is visible, and without
		// them getBoolean returns false on restore.
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		if (errorText.getVisibility() == VISIBLE) {
			bundle.putBoolean("errorVisible", true);
			bundle.putSerializable("highlightMap", highlightMap);
			bundle.putSerializable("focusMap", focusMap);
			bundle.putSerializable("errorVector", convertErrorMapToList(errorMap));
		}
		return bundle;
	}

	/*
	 * Sets the normal color of a label that didn't have an error
	 */
	public void setNormalLabelColor(int normalLabelColor) {
		this.normalLabelColor = normalLabelColor;
	}
}
