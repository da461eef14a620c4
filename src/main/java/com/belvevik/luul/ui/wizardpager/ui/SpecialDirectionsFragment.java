/*
 * Edits a SpecialDirectionsPage through three text fields, each tied to its own data key. onCreate
 * finds the callbacks and the page, and onCreateView builds each field with bindField from its
 * stored value. onViewCreated then attaches a DataWatcher to each field, so every edit replaces
 * that key's value and notifies the model.
 */
package com.belvevik.luul.ui.wizardpager.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvevik.luul.R;
import com.belvevik.luul.ui.wizardpager.model.SpecialDirectionsPage;

/**
 * Form for a SpecialDirectionsPage: directions in Somali and in English and the service
 * description, each written to the page data on every edit.
 */
public class SpecialDirectionsFragment extends Fragment {
    private static final String ARG_KEY = "key";

    private SpecialDirectionsPage mPage;
    private String mKey;
    private PageFragmentCallbacks mCallbacks;
    private EditText mDirectionsInSomali;
    private EditText mDirectionsInEnglish;
    private EditText mServiceDescription;

    /**
     * The key travels in the arguments and the callbacks only in a field, so after recreation
     * through the no-arg constructor onCreate looks the callbacks up.
     */
    public static SpecialDirectionsFragment create(String key, PageFragmentCallbacks pageFragmentCallbacks) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        SpecialDirectionsFragment specialDirectionsFragment = new SpecialDirectionsFragment(pageFragmentCallbacks);
        specialDirectionsFragment.setArguments(args);
        return specialDirectionsFragment;
    }

    public SpecialDirectionsFragment() {
    }

    public SpecialDirectionsFragment(PageFragmentCallbacks pageFragmentCallbacks) {
        mCallbacks = pageFragmentCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lookup order is constructor value, then parent fragment, then activity; if none matches,
        // onGetPage throws NullPointerException. This runs in onCreate, after attachment, so the
        // parent fragment and activity are available.
        if (mCallbacks == null) {
            if (getParentFragment() instanceof PageFragmentCallbacks) {
                mCallbacks = (PageFragmentCallbacks) getParentFragment();
            } else if (getActivity() instanceof PageFragmentCallbacks) {
                mCallbacks = (PageFragmentCallbacks) getActivity();
            }
        }

        mKey = getArguments().getString(ARG_KEY);
        // The cast requires the key to name a SpecialDirectionsPage.
        mPage = (SpecialDirectionsPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_page_special_directions, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());
        rootView.setBackgroundColor(getResources().getColor(R.color.black));

        // Each field's data key here must match the key given to its DataWatcher in onViewCreated,
        // or edits are stored under a different key from the one restored.
        mDirectionsInSomali = bindField(rootView, R.id.wizard_special_directions_in_somali,
                SpecialDirectionsPage.SPECIAL_DIRECTIONS_IN_SOMALI_DATA_KEY, R.string.special_directions_in_somali);
        mDirectionsInEnglish = bindField(rootView, R.id.wizard_special_directions_in_english,
                SpecialDirectionsPage.SPECIAL_DIRECTIONS_IN_ENGLISH_DATA_KEY, R.string.special_directions);
        mServiceDescription = bindField(rootView, R.id.wizard_service_description,
                SpecialDirectionsPage.SERVICE_DESCIPTIONS_NOTE_IN_SOMALI_DATA_KEY, R.string.service_description);

        return rootView;
    }

    private EditText bindField(View rootView, int viewId, String dataKey, int hintRes) {
        EditText field = (EditText) rootView.findViewById(viewId);
        // A missing key passes null, which the field shows as empty.
        field.setText(mPage.getData().getString(dataKey));
        // The hint is wrapped in small tags, which Html.fromHtml turns into a smaller-text span.
        field.setHint(Html.fromHtml("<small>" + getString(hintRes) + "</small>"));
        field.setTextSize(16);
        field.setTextColor(getResources().getColor(R.color.greenActionBarColor));
        return field;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Watchers are added after the stored values are restored, so restoring writes nothing.
        mDirectionsInSomali.addTextChangedListener(new DataWatcher(SpecialDirectionsPage.SPECIAL_DIRECTIONS_IN_SOMALI_DATA_KEY));
        mDirectionsInEnglish.addTextChangedListener(new DataWatcher(SpecialDirectionsPage.SPECIAL_DIRECTIONS_IN_ENGLISH_DATA_KEY));
        mServiceDescription.addTextChangedListener(new DataWatcher(SpecialDirectionsPage.SERVICE_DESCIPTIONS_NOTE_IN_SOMALI_DATA_KEY));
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
        if (mDirectionsInSomali != null && getView() != null && !menuVisible) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Stores the whole field text under its key on every edit and notifies the page.
     */
    private class DataWatcher implements TextWatcher {
        private String dataKey;

        DataWatcher(String dataKey) {
            this.dataKey = dataKey;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // The whole text is written each time, so after every keystroke the stored value
            // equals the field; deleting everything stores an empty string, not null.
            mPage.getData().putString(dataKey, (editable != null) ? editable.toString() : null);
            // Notifies on each keystroke through Page.notifyDataChanged, which calls the model's
            // onPageDataChanged.
            mPage.notifyDataChanged();
        }
    }
}
