/*
 * Shows a preference screen loaded from the XML resource whose name is passed in the "resource"
 * argument. It removes the languagesPrefs entry when the application supports a single language.
 * On every resume it applies the saved theme to the fragment's view background.
 */
package com.belvevik.luul.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.ui.theme.SkinSelector;

@TargetApi(11)
public class NbsPreferenceFragment extends PreferenceFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		
	    // Needs a "resource" argument, and getIdentifier returns 0 when no xml resource has that
	    // name.
	    int res = getActivity().getResources().getIdentifier(getArguments().getString("resource"), "xml", getActivity().getPackageName());
	    addPreferencesFromResource(res);
	    	    
	    try {
		    PreferenceScreen screen = getPreferenceScreen();	    
		    if (screen != null) {
			    if (NbsBaseApplication.getInstance().isSupportsSingleLanguage()) {
			    	Preference myCategory = (Preference)screen.findPreference("languagesPrefs");
		            screen.removePreference(myCategory);
			    }
		    }
	    }
	    catch (Exception ex) {
	    	// ignored: the language category is optional
	    }
	}
	
	@Override
	public void onResume() {
	   
	    super.onResume();
	   // The theme is read on each resume under this key, which contains spaces, so a theme
	   // changed elsewhere shows up on return; the application's default theme is used when none
	   // is saved.
	   String theme =  PreferenceManager
	    .getDefaultSharedPreferences(getActivity())
	    .getString("theme preferences key", NbsBaseApplication.getInstance().getDefaultTheme());
	   LayoutInflater inflator = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = getView();
		SkinSelector.applyViewBackground(theme,inflator,view );
	}	

}
