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
import com.belvevik.luul.ui.wizardpager.model.OtherContactDetailsPage;
import com.belvevik.luul.ui.wizardpager.model.Page;

import java.util.HashMap;

/**
 * A wizard step which lets the user edit the other contact details of a business.
 */
public class OtherContactDetailsFragment extends Fragment {
    /**
     * The argument key for the key of the page this fragment represents.
     */
    private static final String ARG_KEY = "key";

    /**
     * The other information about a business which can be updated.
     */
    private OtherContactDetailsPage mPage;

    /**
     * The mobile phone field.
     */
    private EditText mMobilePhone;

    /**
     *  The landline field.
     */
    private EditText mLandline;

    /**
     * The business website field.
     */
    private EditText mBusinessWebsite;

    /**
     * The business email field.
     */
    private EditText mBusinessEmail;

    /**
     * The opening time field.
     */
    private EditText mOpeningTime;

    /**
     * The closing time field.
     */
    private EditText mClosingTime;

    /**
     * The page key.
     */
    private String mKey;

    /**
     * The fragment callbacks.
     */
    private PageFragmentCallbacks mCallbacks;

    /**
     * Gets and returns the fragment callbacks.
     *
     * @return a page fragment callback.
     */
    public PageFragmentCallbacks getmCallbacks() {
        return mCallbacks;
    }

    /**
     * Sets the Page fragment callback.
     *
     * @param mCallbacks the page fragment callback.
     */
    public void setmCallbacks(PageFragmentCallbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }

    /**
     * Creates a fragment instance.
     *
     * @param key the key.
     * @param pageFragmentCallbacks the page fragment callback.
     * @return an instance.
     */
    public static OtherContactDetailsFragment create(String key, PageFragmentCallbacks pageFragmentCallbacks) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        // The arguments bundle carries only the key; the callbacks go in through the constructor
        // and are not saved in the arguments.
        OtherContactDetailsFragment otherContactDetailsFragment = new OtherContactDetailsFragment(pageFragmentCallbacks);
        otherContactDetailsFragment.setArguments(args);
        return otherContactDetailsFragment;
    }

    /**
     * Empty constructor, needed when the system recreates the fragment.
     */
    public OtherContactDetailsFragment() {
    }

    /**
     * Constructor.
     *
     * @param pageFragmentCallback the page fragment callback
     */
    public OtherContactDetailsFragment(PageFragmentCallbacks pageFragmentCallback) {
        setmCallbacks(pageFragmentCallback);
    }

    /**
     * Create.
     *
     * @param savedInstanceState the saved data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The key comes from the arguments set in create(). onGetPage must return an
        // OtherContactDetailsPage for this key, or the cast throws ClassCastException.
        mKey = args.getString(ARG_KEY);
        // mCallbacks must already be set by the constructor or setmCallbacks; onDetach clears it,
        // so a later onCreate needs it set again.
        mPage = (OtherContactDetailsPage) mCallbacks.onGetPage(mKey);
    }

    /**
     * Creates view.
     *
     * @param inflater the layout inflater.
     * @param container the container.
     * @param savedInstanceState the state.
     *
     * @return a new view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_page_other_contact_details, container, false);
        ((TextView)rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());
        rootView.setBackgroundColor(getResources().getColor(R.color.black));

        mMobilePhone = ((EditText) rootView.findViewById(R.id.mobile_phone));
        // Each field is refilled from the page data, so text typed earlier comes back when the
        // view is recreated. A missing key gives null, which shows as empty text.
        mMobilePhone.setText(mPage.getData().getString("mobile_phone"));
        // The hint is wrapped in small tags so it shows smaller than typed text. The hint string
        // goes through Html.fromHtml as it is, so any markup in it is rendered.
        mMobilePhone.setHint(Html.fromHtml("<small>" + (getString(R.string.hint_mobile_phone)) + "</small>"));
        mMobilePhone.setTextSize(16.0f);
        mMobilePhone.setTextColor(getResources().getColor(R.color.greenActionBarColor));

        mLandline = ((EditText) rootView.findViewById(R.id.landline));
        mLandline.setText(mPage.getData().getString("landline"));
        mLandline.setHint(Html.fromHtml("<small>" + (getString(R.string.hint_landline)) + "</small>"));
        mLandline.setTextSize(16.0f);
        mLandline.setTextColor(getResources().getColor(R.color.greenActionBarColor));

        mBusinessEmail = ((EditText) rootView.findViewById(R.id.business_email));
        mBusinessEmail.setText(mPage.getData().getString("business_email"));
        mBusinessEmail.setHint(Html.fromHtml("<small>" + (getString(R.string.hint_email_register)) + "</small>"));
        mBusinessEmail.setTextSize(16.0f);
        mBusinessEmail.setTextColor(getResources().getColor(R.color.greenActionBarColor));

        mBusinessWebsite = ((EditText) rootView.findViewById(R.id.business_website));
        mBusinessWebsite.setText(mPage.getData().getString("business_website"));
        mBusinessWebsite.setHint(Html.fromHtml("<small>" + (getString(R.string.hint_website)) + "</small>"));
        mBusinessWebsite.setTextSize(16.0f);
        mBusinessWebsite.setTextColor(getResources().getColor(R.color.greenActionBarColor));

        mOpeningTime = ((EditText) rootView.findViewById(R.id.opening_time));
        mOpeningTime.setText(mPage.getData().getString("opening_time"));
        mOpeningTime.setHint(Html.fromHtml("<small>" + (getString(R.string.hint_opening_time)) + "</small>"));
        mOpeningTime.setTextSize(16.0f);
        mOpeningTime.setTextColor(getResources().getColor(R.color.greenActionBarColor));

        mClosingTime = ((EditText) rootView.findViewById(R.id.closing_time));
        mClosingTime.setText(mPage.getData().getString("closing_time"));
        mClosingTime.setHint(Html.fromHtml("<small>" + (getString(R.string.hint_closing_time)) + "</small>"));
        mClosingTime.setTextSize(16.0f);
        mClosingTime.setTextColor(getResources().getColor(R.color.greenActionBarColor));

        return rootView;
    }

    /**
     * Populates the data.
     *
     * @param placesDetailHashMap the data map.
     */
    public void populateFieldWithPlaceDetailInfo( HashMap<String,String> placesDetailHashMap ){

        // Both fields take the same "formatted_phone_number" value. An empty string shows "..."
        // instead. A missing key gives null, which is not equal to "", so the field is set to null
        // and shows empty.
        if ("".equals(placesDetailHashMap.get("formatted_phone_number"))) {
            mMobilePhone.setText("...");

        } else {
            mMobilePhone.setText(placesDetailHashMap.get("formatted_phone_number"));
        }
        if("".equals(  placesDetailHashMap.get("formatted_phone_number"))){
            mLandline.setText("...");
        } else {
            mLandline.setText(placesDetailHashMap.get("formatted_phone_number"));
        }
    }

    /**
     * Clears all data
     */
    public void clearDataFields() {
        // Call only after onCreateView has run, because the fields are null before that. Once the
        // watchers are attached, each setText stores "" under its key and calls notifyDataChanged,
        // six times in all.
        mMobilePhone.setText("");
        mLandline.setText("");
        mBusinessEmail.setText("");
        mBusinessWebsite.setText("");
        mOpeningTime.setText("");
        mClosingTime.setText("");
    }

    /**
     * On attach.
     *
     * @param activity the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mCallbacks == null && getParentFragment() instanceof PageFragmentCallbacks) {
            mCallbacks = (PageFragmentCallbacks) getParentFragment();
        } else if (mCallbacks == null && activity instanceof PageFragmentCallbacks) {
            mCallbacks = (PageFragmentCallbacks) activity;
        }
    }

    /**
     * On detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared when the fragment detaches, so the fragment keeps no reference to the host's
        // callbacks afterwards.
        mCallbacks = null;
    }

    /**
     * On view created.
     *
     * @param view the view
     * @param savedInstanceState the data
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The watchers are added here, after onCreateView has filled the fields. Filling the
        // fields from page data therefore neither writes back nor notifies the page.
        mMobilePhone.addTextChangedListener(new TextWatcher() {

            //No need to implement
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            //No need to implement
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // On every edit the whole field text is stored under its key and the page is
                // notified. A null Editable stores null.
                mPage.getData().putString("mobile_phone", (editable != null)
                        ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        mLandline.addTextChangedListener(new TextWatcher() {

            //No need to implement
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            //No need to implement
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                mPage.getData().putString("landline", (editable != null)
                    ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        mBusinessEmail.addTextChangedListener(new TextWatcher() {

            //No need to implement
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //No need to implement
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPage.getData().putString("business_email", (editable != null)
                    ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        mBusinessWebsite.addTextChangedListener(new TextWatcher() {

            //No need to implement
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //No need to implement
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPage.getData().putString("business_website", (editable != null)
                    ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        mOpeningTime.addTextChangedListener(new TextWatcher() {

            //No need to implement
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //No need to implement
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPage.getData().putString("opening_time", (editable != null)
                        ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });

        mClosingTime.addTextChangedListener(new TextWatcher() {

            //No need to implement
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //No need to implement
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mPage.getData().putString("closing_time", (editable != null)
                        ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });
    }

    /**
     * On menu visibility; hides the soft keyboard when the page is no longer visible.
     *
     * @param menuVisible the visibility.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // This can be called before the view exists; a non-null mMobilePhone shows that
        // onCreateView has run and getView() is usable.
        if (mMobilePhone != null){
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!menuVisible){
                // Flag 0 hides the keyboard however it was opened, but only when the page stops
                // being visible.
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }

    /**
     * Gets page data.
     *
     * @return a page
     */
    public Page getmPage() {
        // This is the same page whose data bundle the text watchers write into.
        return mPage;
    }

}
