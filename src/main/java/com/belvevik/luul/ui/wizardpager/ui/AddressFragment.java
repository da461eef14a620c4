/*
 * Shows the editable address form for one AddressPage and keeps that page's data bundle in step
 * with what is on screen. create stores the page key in the arguments, and onCreate uses it to
 * fetch the page through the host callbacks. onCreateView fills each field from the stored data,
 * then onViewCreated attaches watchers that write every later edit back under the matching key and
 * call notifyDataChanged. The country is chosen in a picker dialog, and two public helpers fill or
 * blank all fields through those same watchers.
 */
package com.belvevik.luul.ui.wizardpager.ui;

import android.app.Activity;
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
import com.belvevik.luul.ui.wizardpager.model.AddressPage;
import com.belvevik.luul.ui.wizardpager.model.Page;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;

import java.util.HashMap;

public class AddressFragment extends Fragment {
    /**
     * Argument name under which create stores the page key, which onCreate reads back.
     */
    private static final String ARG_KEY = "key";

    /**
     * Looked up in onCreate; every watcher writes into its data bundle, so it must be set before
     * onViewCreated attaches them.
     */
    private AddressPage mPage;
    private String mKey;
    /**
     * Host that resolves page keys. The callbacks constructor sets it, or else onAttach takes it
     * from the parent fragment or activity; onDetach clears it.
     */
    private PageFragmentCallbacks mCallbacks;
    private EditText mAddressLine1;
    private EditText mAddressLine2;
    private EditText mAddressLine3;
    private EditText mTown;
    private EditText mPostalCode;
    /**
     * A TextView rather than an EditText, because the country is set by the picker and the
     * helpers, not typed.
     */
    private TextView mCountry;

    public PageFragmentCallbacks getmCallbacks() {
        return mCallbacks;
    }

    public void setmCallbacks(PageFragmentCallbacks pageFragmentCallbacks) {
        this.mCallbacks = pageFragmentCallbacks;
    }

    /**
     * Factory used by AddressPage.createFragment. The key goes into the arguments so onCreate can
     * find the page, while the callbacks are passed straight to the constructor.
     */
    public static AddressFragment create(String key, PageFragmentCallbacks pageFragmentCallbacks) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        AddressFragment addressFragment = new AddressFragment(pageFragmentCallbacks);
        addressFragment.setArguments(args);
        return addressFragment;
    }

    /**
     * No-argument constructor, used when the platform recreates the fragment; mCallbacks then
     * stays null until onAttach finds a host.
     */
    public AddressFragment() {
    }

    public AddressFragment(PageFragmentCallbacks pageFragmentCallbacks) {
        setmCallbacks(pageFragmentCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Relies on create having set the arguments; a fragment built without them has no bundle
        // to read the key from.
        mKey = args.getString(ARG_KEY);
        // onAttach runs before onCreate, so mCallbacks is already set here whenever the host
        // implements PageFragmentCallbacks. The cast assumes the key names an AddressPage.
        mPage = (AddressPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_address, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        //set rootview color
        rootView.setBackgroundColor(getResources().getColor(R.color.black));

        // Each field is seeded from the page data before any watcher exists, so restoring the
        // values does not write them back or notify the model.
        mAddressLine1 = ((EditText) rootView.findViewById(R.id.address_line_1));
        mAddressLine1.setText(mPage.getData().getString(AddressPage.ADDRESS_LINE_1_DATA_KEY));
        // Wrapping the hint in small tags makes it render smaller than the 16sp entry text.
        mAddressLine1.setHint(Html.fromHtml("<small>" + getString(R.string.hint_address_line_1) + "</small>"));
        mAddressLine1.setTextSize(16);
        mAddressLine1.setTextColor(getResources().getColor(R.color.greenActionBarColor));

        mAddressLine2 = ((EditText) rootView.findViewById(R.id.address_line_2));
        mAddressLine2.setText(mPage.getData().getString(AddressPage.ADDRESS_LINE_2_DATA_KEY));
        mAddressLine2.setHint(Html.fromHtml("<small>" + getString(R.string.hint_address_line_2) + "</small>"));
        mAddressLine2.setTextSize(16);
        mAddressLine2.setTextColor(getResources().getColor(R.color.greenActionBarColor));

        mAddressLine3 = ((EditText) rootView.findViewById(R.id.address_line_3));
        mAddressLine3.setText(mPage.getData().getString(AddressPage.ADDRESS_LINE_3_DATA_KEY));
        mAddressLine3.setHint(Html.fromHtml("<small>" + getString(R.string.hint_address_line_3) + "</small>"));
        mAddressLine3.setTextSize(16);
        mAddressLine3.setTextColor(getResources().getColor(R.color.greenActionBarColor));

        mTown = ((EditText) rootView.findViewById(R.id.town));
        mTown.setText(mPage.getData().getString(AddressPage.TOWN_DATA_KEY));
        mTown.setHint(Html.fromHtml("<small>" + getString(R.string.hint_town) + "</small>"));
        mTown.setTextSize(16);
        mTown.setTextColor(getResources().getColor(R.color.greenActionBarColor));

        // Shows the stored country; it changes only through the picker below or the two public
        // helpers.
        mCountry = ((TextView) rootView.findViewById(R.id.address_country));
        mCountry.setText(mPage.getData().getString(AddressPage.COUNTRY_DATA_KEY));
        mCountry.setHint(Html.fromHtml("<small>" + getString(R.string.hint_country) + "</small>"));
        mCountry.setTextSize(16);
        mCountry.setTextColor(getResources().getColor(R.color.greenActionBarColor));

        mPostalCode = ((EditText) rootView.findViewById(R.id.postalCode));
        mPostalCode.setText(mPage.getData().getString(AddressPage.POSTAL_CODE_DATA_KEY));
        mPostalCode.setHint(Html.fromHtml("<small>" + getString(R.string.hint_postal_code) + "</small>"));
        mPostalCode.setTextSize(16);
        mPostalCode.setTextColor(getResources().getColor(R.color.greenActionBarColor));

        //Open CountryPicker
        mCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on each tap. Choosing a country sets mCountry's text,
                // which its watcher then stores under COUNTRY_DATA_KEY, and dismisses the dialog.
                final CountryPicker picker = CountryPicker.newInstance(getString(R.string.select_country));  // dialog title
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code) {
                        mCountry.setText(name);
                        picker.dismiss();
                    }
                });
                picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        return rootView;
    }

    /**
     * Fills all six fields from a place-lookup map keyed street_number, route, locality, town,
     * country and postal_code. An empty string becomes "...", so an empty town from the lookup
     * still passes AddressPage.isCompleted. A missing key returns null, which is passed to setText
     * unchanged. Every setText fires that field's watcher, so all six values are saved and the
     * model is notified six times.
     */
    public void populateFieldWithPlaceDetailInfo(final HashMap<String, String> placesDetailHashList) {
        if("".equals(placesDetailHashList.get("street_number"))) mAddressLine1.setText("...");
        else mAddressLine1.setText(placesDetailHashList.get("street_number"));

        if("".equals(placesDetailHashList.get("route"))) mAddressLine2.setText("...");
        else mAddressLine2.setText(placesDetailHashList.get("route"));

        if("".equals(placesDetailHashList.get("locality"))) mAddressLine3.setText("...");
        else mAddressLine3.setText(placesDetailHashList.get("locality"));

        if("".equals(placesDetailHashList.get("town"))) mTown.setText("...");
        else mTown.setText(placesDetailHashList.get("town"));

        if("".equals(placesDetailHashList.get("country"))) mCountry.setText("...");
        else mCountry.setText(placesDetailHashList.get("country"));

        if("".equals(placesDetailHashList.get("postal_code"))) mPostalCode.setText("...");
        else mPostalCode.setText(placesDetailHashList.get("postal_code"));
    }

    /**
     * Blanks all six fields; the watchers store "" for each, which makes AddressPage.isCompleted
     * return false.
     */
    public void clearDataFields() {
        mAddressLine1.setText("");
        mAddressLine2.setText("");
        mAddressLine3.setText("");
        mTown.setText("");
        mCountry.setText("");
        mPostalCode.setText("");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment takes precedence over the activity, and neither replaces callbacks
        // already given to the constructor.
        if (mCallbacks == null && getParentFragment() instanceof PageFragmentCallbacks) {
            mCallbacks = (PageFragmentCallbacks) getParentFragment();
        } else if (mCallbacks == null && activity instanceof PageFragmentCallbacks) {
            mCallbacks = (PageFragmentCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host's callbacks. The constructor or onAttach sets them again.
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Watchers are attached only after onCreateView has seeded the fields. Each one stores the
        // new text under its key and calls notifyDataChanged on every change, so the model is
        // notified keystroke by keystroke.
        mAddressLine1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // A null Editable stores null, which isCompleted treats the same as an empty
                // field.
                mPage.getData().putString(AddressPage.ADDRESS_LINE_1_DATA_KEY, (editable != null) ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        mAddressLine2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                mPage.getData().putString(AddressPage.ADDRESS_LINE_2_DATA_KEY, (editable != null) ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        mAddressLine3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                mPage.getData().putString(AddressPage.ADDRESS_LINE_3_DATA_KEY, (editable != null) ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        mTown.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                mPage.getData().putString(AddressPage.TOWN_DATA_KEY, (editable != null) ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        // Also fires for picker selections and helper calls, since those are the only ways this
        // field changes.
        mCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                mPage.getData().putString(AddressPage.COUNTRY_DATA_KEY, (editable != null) ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        mPostalCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                mPage.getData().putString(AddressPage.POSTAL_CODE_DATA_KEY, (editable != null) ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Hide the soft keyboard when this page is no longer visible
        if (mAddressLine1 != null) {
            // Runs only once onCreateView has set mAddressLine1, so getView has a window token to
            // use. Nothing is done when the page becomes visible again; the keyboard is only ever
            // hidden here.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!menuVisible) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }

    /**
     * Returns the page found in onCreate; it is null before onCreate runs.
     */
    public Page getmPage() {
        return mPage;
    }
}
