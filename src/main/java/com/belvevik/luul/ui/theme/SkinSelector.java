package com.belvevik.luul.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that map a theme name to its Skin resources. A null or empty name always falls
 * back to the application's default theme.
 */
public class SkinSelector {
/**
 * Built when the class is first loaded. newMap() calls NbsBaseApplication.getInstance() outside
 * its try block, so the application instance must exist before this class is touched.
 */
private static Map<String, Skin> mThemes = Skins.newMap();

public static ColorDrawable getActionBarColorDrawable(String selectedTheme, Context context){
	
	// Rebuilds the map only if the field has been set to null.
	if(mThemes==null) /* if it's null create it */
		mThemes=Skins.newMap();
	
	if(TextUtils.isEmpty(selectedTheme)) {
		/* if the string is empty or null then build it with the default theme */
		selectedTheme = NbsBaseApplication.getInstance().getDefaultTheme();
	}
	
	// The name, after the default is substituted, must be a key in mThemes. An unknown name yields
	// null and the next line dereferences it.
	final Skin select = mThemes.get(selectedTheme);
	
	// The skin stores a colour resource id, not a colour value, so it is resolved here. An id of 0
	// from a failed getIdentifier lookup makes getColor throw Resources.NotFoundException.
	ColorDrawable col = new ColorDrawable(context.getResources().getColor(select.getActionBarColor()));
	
	return col;
}

public static int getSlidingMenuColor(Context context, String selectedTheme){
	
	if(mThemes==null) /* if it's null create it */
		mThemes=Skins.newMap();
	
	if(TextUtils.isEmpty(selectedTheme)) {
		/* if the string is empty or null then build it with the default theme */
		selectedTheme = NbsBaseApplication.getInstance().getDefaultTheme();
	}
	
	final Skin select = mThemes.get(selectedTheme);
	
	// Returns the colour resource id from getIdentifier, not a resolved ARGB value. Callers must
	// resolve it themselves.
	return select.getSlidingMenuColor();
}

/* returns the list of available themes */
public static ArrayList<Skin> getThemesList()
{
	// A new list on every call. The order follows HashMap iteration and is not stable.
	return new ArrayList<Skin>(mThemes.values());
}

public static ViewGroup getViewGroup(String selectedTheme, Context context, LayoutInflater inflater, ViewGroup root, int theRes)
{
    ViewGroup toRet = null;

    // Any failure here, including an unknown theme name or an inflation error, is logged and null
    // is returned. Callers must handle null.
    try {

        if(mThemes==null) /* if it's null create it */
            mThemes=Skins.newMap();

        if(TextUtils.isEmpty(selectedTheme)) {
            /* if the string is empty or null then build it with the default theme */
            selectedTheme = NbsBaseApplication.getInstance().getDefaultTheme();
        }
        final Skin select = mThemes.get(selectedTheme);
        // With attachToRoot false, root only supplies layout params. The caller must add the
        // returned view.
        toRet = (ViewGroup) inflater.inflate( theRes , root, false);
        toRet.setBackgroundResource(select.getBackgroundResource());
    } catch (Exception e) {
        Log.e("SkinSelector", "Error", e);
    }

    return toRet;
}

public static View applyViewBackground(String selectedTheme, LayoutInflater inflater, View v)
{
	if(mThemes==null) /* if it's null create it */
		mThemes=Skins.newMap();
	
	if(TextUtils.isEmpty(selectedTheme)) {
		/* if the string is empty or null then build it with the default theme */
		selectedTheme = NbsBaseApplication.getInstance().getDefaultTheme();
	}

	final Skin select = mThemes.get(selectedTheme);
	
	v.setBackgroundResource(select.getBackgroundResource());
	return v;
}

public static View applyBusinessCategoryItemBackground(String selectedTheme, View v)
{
	// Unlike the methods above, these helpers never consult mThemes. Only the exact name
	// "somaliland_theme" gets the red drawables; every other name, known or not, gets blue.
	if(TextUtils.isEmpty(selectedTheme)) {
		/* if the string is empty or null then build it with the default theme */
		selectedTheme = NbsBaseApplication.getInstance().getDefaultTheme();
	}
			
	if (selectedTheme.equals("somaliland_theme")) {
		v.setBackgroundResource(R.drawable.red_list_selector);
	} else {
		v.setBackgroundResource(R.drawable.blue_list_selector);
	}
	return v;
}

public static View applyBusinessCategorySummaryItemBackground(String selectedTheme, View v)
{
	if(TextUtils.isEmpty(selectedTheme)) {
		/* if the string is empty or null then build it with the default theme */
		selectedTheme = NbsBaseApplication.getInstance().getDefaultTheme();
	}
			
	if (selectedTheme.equals("somaliland_theme")) {
		v.setBackgroundResource(R.drawable.red_selector_list_cell_white_gutter);
		// Padding is set after the background because setting a background can replace the view's
		// padding with the drawable's own padding. The values are raw pixels, not dp.
		v.setPadding(10, 10, 10, 10);
	} else {
		v.setBackgroundResource(R.drawable.blue_selector_list_cell_white_gutter);
		v.setPadding(10, 10, 10, 10);
	}
	return v;
}

public static View applyUserSummaryItemBackground(String selectedTheme, View v)
{
	if(TextUtils.isEmpty(selectedTheme)) {
		/* if the string is empty or null then build it with the default theme */
		selectedTheme = NbsBaseApplication.getInstance().getDefaultTheme();
	}
			
	if (selectedTheme.equals("somaliland_theme")) {
		v.setBackgroundResource(R.drawable.customshape_header);
	} else {
		v.setBackgroundResource(R.drawable.customshape_header);
	}
	return v;
}

public static View applyDarkBackground(String selectedTheme, View v)
{
	if(TextUtils.isEmpty(selectedTheme)) {
		/* if the string is empty or null then build it with the default theme */
		selectedTheme = NbsBaseApplication.getInstance().getDefaultTheme();
	}

	if (selectedTheme.equals("somaliland_theme")) {
		v.setBackgroundResource(R.drawable.dark_red_selector_list_cell_white_gutter);
		v.setPadding(10, 10, 10, 10);
	} else {
		v.setBackgroundResource(R.drawable.dark_blue_selector_list_cell_white_gutter);
		v.setPadding(10, 10, 10, 10);
	}

	return v;
}

public static void setActivityTheme(Context context, View activity, String selectedTheme)
{
	if(mThemes==null) /* if it's null create it */
		mThemes=Skins.newMap();
	
	if(TextUtils.isEmpty(selectedTheme)) {
		/* if the string is empty or null then build it with the default theme */
		selectedTheme = NbsBaseApplication.getInstance().getDefaultTheme();
	}
	final Skin select = mThemes.get(selectedTheme);
	activity.setBackgroundResource(select.getBackgroundResource());
}

public static void setThemeAsViewBackground(View v, String selectedTheme)
{
	if(mThemes==null) /* if it's null create it */
		mThemes=Skins.newMap();
	
	if(TextUtils.isEmpty(selectedTheme)) {
		/* if the string is empty or null then build it with the default theme */
		selectedTheme = NbsBaseApplication.getInstance().getDefaultTheme();
	}
	
	final Skin select = mThemes.get(selectedTheme);
	
	v.setBackgroundResource(select.getBackgroundResource());
}

/* class to hold the available themes */

static class Skins {
/**
 * Registers two skins. getIdentifier returns 0 for a missing resource name, and those zeros are
 * stored unchecked, so the failure only appears when a caller uses the id.
 */
private static Map<String, Skin> newMap() {
	Map<String, Skin> themes = new HashMap<String, Skin>();
	Resources res = NbsBaseApplication.getInstance().getResources();
	try
	{
		Skin theme = new Skin();
		theme.setSkinName("somalia_theme");
		theme.setDisplayName("somalia_flag");
		// The icon and the background point to the same drawable.
		theme.setIcon(res.getIdentifier("somalia_background", "drawable", NbsBaseApplication.getInstance().getPackageName()));
		
		final String packageName = NbsBaseApplication.getInstance().getPackageName();
		final int thres = res.getIdentifier("somalia_background", "drawable", packageName);
		theme.setResourceName("somalia_background");
		theme.setBackgroundResource(thres);
		
		/* action bar color lookup */
		final int actionBarColor = res.getIdentifier("somaliaActionBarColor", "color", NbsBaseApplication.getInstance().getPackageName());
		theme.setActionBarColor(actionBarColor);
		
		Log.i(SkinSelector.class.getSimpleName(), NbsBaseApplication.getInstance().getPackageName());
		final int mscolor = res.getIdentifier("somaliaMenuColor", "color", NbsBaseApplication.getInstance().getPackageName());
		theme.setSlidingMenuColor(mscolor);
		
		themes.put(theme.getSkinName(), theme);

		Skin theme1 = new Skin();
		theme1.setSkinName("somaliland_theme");
		theme1.setDisplayName("somaliland_flag");
		theme1.setIcon(res.getIdentifier("somaliland_background", "drawable", NbsBaseApplication.getInstance().getPackageName()));
		
		final String packageName1 = NbsBaseApplication.getInstance().getPackageName();
		final int thres1 = res.getIdentifier("somaliland_background", "drawable", packageName1);
		theme1.setResourceName("somaliland_background");
		theme1.setBackgroundResource(thres1);
		
		/* action bar color lookup */
		final int actionBarColor1 = res.getIdentifier("somaliLandActionBarColor", "color", NbsBaseApplication.getInstance().getPackageName());
		theme1.setActionBarColor(actionBarColor1);
		
		Log.i(SkinSelector.class.getSimpleName(), NbsBaseApplication.getInstance().getPackageName());
		final int mscolor1 = res.getIdentifier("somaliLandMenuColor", "color", NbsBaseApplication.getInstance().getPackageName());
		theme1.setSlidingMenuColor(mscolor1);
		
		themes.put(theme1.getSkinName(), theme1);
	}
	catch(Throwable e)
	{
		// If a lookup throws, the map keeps only the skins added before the failure, possibly
		// none, and is still returned. The error is always logged and sent to ACRA only when that
		// flag is on.
		if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
			CommonUtils.sendCaughtExceptionToAcra(new RuntimeException(e));
		Log.i(SkinSelector.class.getSimpleName(), SkinSelector.class.getSimpleName() + e.toString() );
	}
	// Read-only, so no caller can add or remove skins.
	return Collections.unmodifiableMap(themes);
}
}
}
