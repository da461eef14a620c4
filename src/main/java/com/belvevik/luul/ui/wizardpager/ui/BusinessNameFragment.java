/*
 * Edits the business name page and searches places as the user types. Typing two or more
 * characters starts a PlacesTask for suggestions, which fill the field's dropdown. Picking one
 * sets a provisional name, and a second PlacesTask fetches details, replaces the name with the
 * place's name and hands the details map to a RegisterBusinessFragment parent. Each edit is
 * written to the page data under BUSINESS_NAME_DATA_KEY and reported to the model.
 * mSettingPlaceName is shared by setPlaceName and the text watcher so that names set by code start
 * no search.
 */
package com.belvevik.luul.ui.wizardpager.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.fragments.RegisterBusinessFragment;
import com.belvevik.luul.ui.wizardpager.model.BusinessNamePage;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.PlaceDetailsJSONParser;
import com.belvevik.luul.utils.PlaceJSONParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Form for a BusinessNamePage. The name field suggests places as the user types; picking one
 * fetches its details, takes its name and hands the details to the wizard screen, which fills the
 * address and phone pages from them.
 */
public class BusinessNameFragment extends Fragment {
    private static final String ARG_KEY = "key";
    private static final String TAG = "BusinessNameFragment";

    /**
     * Download types, deciding which parser reads the reply.
     */
    private static final int PLACES = 0;
    private static final int PLACES_DETAILS = 1;

    private BusinessNamePage mPage;
    private String mKey;
    private PageFragmentCallbacks mCallbacks;
    /**
     * Null until onCreateView runs, which is why setMenuVisibility and onPostExecute check it.
     */
    private AutoCompleteTextView mBusinessName;
    /**
     * True while the name is set from a picked place, so that text does not start a new search.
     */
    private boolean mSettingPlaceName;

    /**
     * The key goes into the arguments so it survives recreation; the callbacks live only in a
     * field, which the no-arg constructor used on recreation leaves null, so onCreate then looks
     * them up.
     */
    public static BusinessNameFragment create(String key, PageFragmentCallbacks pageFragmentCallbacks) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        BusinessNameFragment businessNameFragment = new BusinessNameFragment(pageFragmentCallbacks);
        businessNameFragment.setArguments(args);
        return businessNameFragment;
    }

    public BusinessNameFragment() {
    }

    public BusinessNameFragment(PageFragmentCallbacks pageFragmentCallbacks) {
        mCallbacks = pageFragmentCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKey = getArguments().getString(ARG_KEY);
        // Lookup order is constructor value, then parent fragment, then activity; if none matches,
        // the onGetPage call below throws NullPointerException.
        if (mCallbacks == null) {
            if (getParentFragment() instanceof PageFragmentCallbacks) {
                mCallbacks = (PageFragmentCallbacks) getParentFragment();
            } else if (getActivity() instanceof PageFragmentCallbacks) {
                mCallbacks = (PageFragmentCallbacks) getActivity();
            }
        }
        // The cast requires the key to name a BusinessNamePage; any other page type throws
        // ClassCastException.
        mPage = (BusinessNamePage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_page_business_name, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());
        rootView.setBackgroundColor(getResources().getColor(R.color.black));

        mBusinessName = (AutoCompleteTextView) rootView.findViewById(R.id.wizard_business_name);
        mBusinessName.setText(mPage.getData().getString(BusinessNamePage.BUSINESS_NAME_DATA_KEY));
        mBusinessName.setHint(Html.fromHtml("<small>" + getString(R.string.wizard_hint_business_name) + "</small>"));
        mBusinessName.setTextSize(16);
        mBusinessName.setTextColor(getResources().getColor(R.color.greenActionBarColor));
        // The dropdown opens after two typed characters, matching the two-character check in the
        // text watcher.
        mBusinessName.setThreshold(2);

        mBusinessName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows are the maps from PlaceJSONParser that onPostExecute set as the adapter;
                // "description" and "reference" are read from them.
                HashMap<String, String> hm = (HashMap<String, String>) adapterView.getAdapter().getItem(position);
                // Until the details arrive the name is the description up to its first comma.
                String description = hm.get("description");
                if (description != null) {
                    // Example: "Cafe Nile, Main Road, City" gives "Cafe Nile"; a comma at index 0,
                    // or none at all, keeps the whole description.
                    int comma = description.indexOf(',');
                    setPlaceName(comma > 0 ? description.substring(0, comma) : description);
                }
                // Details are fetched with the picked place's reference, and the name they carry
                // later overwrites this provisional one.
                new PlacesTask(PLACES_DETAILS).execute(CommonUtils.getPlaceDetailsUrl(hm.get("reference")));
                hideKeyboard();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Added after the stored name is restored, so restoring neither writes back nor
        // searches.
        mBusinessName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A search starts only when the user has typed two or more characters: not while
                // setPlaceName sets the text, and not while the field inserts a picked suggestion.
                // Each keystroke starts its own task, and each finished one replaces the adapter.
                if (s.length() >= 2 && !mSettingPlaceName && !mBusinessName.isPerformingCompletion()) {
                    new PlacesTask(PLACES).execute(CommonUtils.getPlacesAutoCompleteUrl(s.toString(), "establishment"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change, including names set by setPlaceName, so the stored value
                // follows the field.
                mPage.getData().putString(BusinessNamePage.BUSINESS_NAME_DATA_KEY, (editable != null) ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Hide the soft keyboard when this page is no longer visible
        if (mBusinessName != null && !menuVisible) {
            hideKeyboard();
        }
    }

    private void setPlaceName(String name) {
        // The flag is raised only around setText, because the watcher's onTextChanged runs
        // synchronously inside that call; lowering it afterwards lets later typing search again.
        mSettingPlaceName = true;
        mBusinessName.setText(name);
        mSettingPlaceName = false;
        // Moves the caret to the end of the new name and closes the suggestion list.
        mBusinessName.setSelection(mBusinessName.getText().length());
        mBusinessName.dismissDropDown();
    }

    private void hideKeyboard() {
        // Skipped when detached or when there is no view, since the window token comes from the
        // view.
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Downloads and parses a Places reply off the UI thread: suggestions go into the name
     * field's dropdown, details go to the wizard screen.
     */
    private class PlacesTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
        /**
         * PLACES selects the suggestions parser; any other value selects the details parser.
         */
        private int downloadType;

        PlacesTask(int type) {
            downloadType = type;
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(String... url) {
            // Any download or parse failure is logged and leaves null, which onPostExecute
            // ignores.
            List<HashMap<String, String>> list = null;
            try {
                JSONObject jObject = new JSONObject(CommonUtils.downloadUrl(url[0]));
                if (downloadType == PLACES) {
                    list = new PlaceJSONParser().parse(jObject);
                } else {
                    list = new PlaceDetailsJSONParser().parse(jObject);
                }
            } catch (Exception e) {
                // Failures also go to the crash reporter, but only while the application's debug
                // flag is set.
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                Log.d(TAG, e.toString());
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            // The reply can arrive after the view is gone or the fragment has left its activity;
            // it is then dropped.
            if (result == null || mBusinessName == null || getActivity() == null) {
                return;
            }
            if (downloadType == PLACES) {
                // Rows show each map's "description"; onItemClick gets the same maps back by
                // position.
                SimpleAdapter adapter = new SimpleAdapter(getActivity(), result, android.R.layout.select_dialog_item,
                        new String[] { "description" }, new int[] { android.R.id.text1 });
                mBusinessName.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (result.size() > 0) {
                HashMap<String, String> hm = result.get(0);
                // An empty or missing name keeps the provisional name taken from the description.
                if (!TextUtils.isEmpty(hm.get("name"))) {
                    setPlaceName(hm.get("name"));
                }
                // Details reach the rest of the form only under a RegisterBusinessFragment parent;
                // anywhere else only the name changes.
                if (getParentFragment() instanceof RegisterBusinessFragment) {
                    ((RegisterBusinessFragment) getParentFragment()).onPlaceDetailsReceived(hm);
                }
            }
        }
    }
}
