/*
 * Drives a wizard model's page sequence through a ViewPager of page fragments followed by one
 * review page at index size(). Model callbacks recompute the cut-off page, the first required page
 * not yet complete, which limits how many pages the adapter offers and whether Next is enabled.
 * Selecting pages triggers a duplicate-name lookup and fills address and contact pages from a
 * picked place. On submit, page data is mapped to request parameters and posted by SubmitTask,
 * whose reply goes to onSubmitFinished. Subclasses override createWizardModel, submitWizard and
 * onSubmitFinished to reuse the same flow.
 */
package com.belvevik.luul.fragments;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.UserSimpleServerResponse;
import com.belvevik.luul.ui.wizardpager.RegisterBusinessWizardModel;
import com.belvevik.luul.ui.wizardpager.model.AbstractWizardModel;
import com.belvevik.luul.ui.wizardpager.model.AddressPage;
import com.belvevik.luul.ui.wizardpager.model.BranchPage;
import com.belvevik.luul.ui.wizardpager.model.BusinessNamePage;
import com.belvevik.luul.ui.wizardpager.model.ModelCallbacks;
import com.belvevik.luul.ui.wizardpager.model.MultipleFixedChoicePage;
import com.belvevik.luul.ui.wizardpager.model.OtherContactDetailsPage;
import com.belvevik.luul.ui.wizardpager.model.Page;
import com.belvevik.luul.ui.wizardpager.model.SpecialDirectionsPage;
import com.belvevik.luul.ui.wizardpager.ui.AddressFragment;
import com.belvevik.luul.ui.wizardpager.ui.OtherContactDetailsFragment;
import com.belvevik.luul.ui.wizardpager.ui.PageFragmentCallbacks;
import com.belvevik.luul.ui.wizardpager.ui.ReviewFragment;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.belvevik.luul.utils.WSConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the register-business wizard page by page in a pager, with a review page at the end, and
 * sends the business to "business/register_business". On success it opens the new business.
 * Leaving the name page checks for businesses of that name nearby (request type 3, answered in
 * existingBusinessCheckDone).
 */
public class RegisterBusinessFragment extends BaseNavigationFragment implements PageFragmentCallbacks,
        ModelCallbacks, ReviewFragment.Callbacks {

    private static final String TAG = "RegisterBusinessFragment";

    /**
     * Category type id that means all businesses.
     */
    private static final int ALL_BUSINESSES_CATEGORY_TYPE_ID = 25;

    /**
     * Created in onCreate through the overridable createWizardModel, and listened to until
     * onDestroy.
     */
    private AbstractWizardModel mWizardModel;
    /**
     * Replaced whenever the page tree changes. An index equal to its size means the review page.
     */
    private List<Page> mCurrentPageSequence;
    private ViewPager mPager;
    private WizardPagerAdapter mPagerAdapter;
    private Button mNextButton;
    private Button mPrevButton;
    /**
     * The page shown before the latest selection, used to notice a forward move off the name page.
     * It is reset to 0 whenever a view is built.
     */
    private int mLastPosition;
    /**
     * Stops a repeat lookup for an unchanged name and is shown in the duplicate warning.
     */
    private String mLastCheckedBusinessName;
    /**
     * Details of the place picked on the name page, and the keys of the pages already filled
     * from them.
     */
    private HashMap<String, String> mPlaceDetails;
    /**
     * Keys of the pages already filled from mPlaceDetails. The set is emptied when new details
     * arrive, so each page is filled once per picked place.
     */
    private Set<String> mPlaceDetailsAppliedKeys = new HashSet<String>();

    public static RegisterBusinessFragment newInstance() {
        return new RegisterBusinessFragment();
    }

    /**
     * Hook for subclasses. It is called from onCreate, where the activity is already attached.
     */
    protected AbstractWizardModel createWizardModel() {
        return new RegisterBusinessWizardModel(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.register_business));

        // The listener is registered before the sequence is read, and stays registered after the
        // view is gone, so tree changes still refresh the sequence.
        mWizardModel = createWizardModel();
        mWizardModel.registerListener(this);
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_register_business, container, false);

        // A new pager starts on item 0.
        mLastPosition = 0;
        // The adapter must exist before recalculateCutOffPage, which stores the cut-off in it, and
        // that must happen before setAdapter so the first getCount is right.
        mPagerAdapter = new WizardPagerAdapter(getChildFragmentManager());
        recalculateCutOffPage();
        mPager = (ViewPager) rootView.findViewById(R.id.wizard_pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onWizardPageSelected(position);
            }
        });

        mNextButton = (Button) rootView.findViewById(R.id.wizard_next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position equal to the sequence size is the review page, where Next submits
                // instead of moving on.
                if (mPager.getCurrentItem() == mCurrentPageSequence.size()) {
                    submitWizard();
                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });

        mPrevButton = (Button) rootView.findViewById(R.id.wizard_prev_button);
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        // Runs last because it reads the pager and both buttons.
        updateBottomBar();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Model callbacks test this for null, so without a view they only refresh the page
        // sequence.
        mPagerAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the model does not call back into a destroyed
        // fragment.
        mWizardModel.unregisterListener(this);
    }

    @Override
    public Page onGetPage(String key) {
        return mWizardModel.findByKey(key);
    }

    @Override
    public AbstractWizardModel onGetModel() {
        return mWizardModel;
    }

    @Override
    public void onEditScreenAfterReview(String pageKey) {
        // Searches from the end and jumps to the last page with that key.
        for (int i = mCurrentPageSequence.size() - 1; i >= 0; i--) {
            if (mCurrentPageSequence.get(i).getKey().equals(pageKey)) {
                mPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public void onPageTreeChanged() {
        // Refreshed even without a view, so the next onCreateView builds from the current tree.
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        if (mPagerAdapter != null) {
            recalculateCutOffPage();
            mPagerAdapter.notifyDataSetChanged();
            updateBottomBar();
        }
    }

    @Override
    public void onPageDataChanged(Page page) {
        if (mPagerAdapter != null) {
            // Only a required page's data can move the cut-off, so other pages skip the recount;
            // the bottom bar is updated in either case.
            if (page.isRequired() && recalculateCutOffPage()) {
                mPagerAdapter.notifyDataSetChanged();
            }
            updateBottomBar();
        }
    }

    /**
     * Pages after the first required page that is not complete cannot be reached yet.
     *
     * @return true if the reachable page count changed
     */
    private boolean recalculateCutOffPage() {
        // Defaults to size+1 when no required page is incomplete. Example with 4 pages: page 2
        // required and empty gives 2, so getCount returns 3 (pages 0 to 2). All complete gives 5,
        // so getCount returns 5 (4 pages plus review).
        int cutOffPage = mCurrentPageSequence.size() + 1;
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i;
                break;
            }
        }

        // A new adapter starts with a cut-off of 0, so the first call changes it unless page 0 is
        // itself the cut-off.
        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            return true;
        }

        return false;
    }

    private void updateBottomBar() {
        int position = mPager.getCurrentItem();
        // The review page always allows Submit.
        if (position == mCurrentPageSequence.size()) {
            mNextButton.setText(R.string.submit);
            mNextButton.setEnabled(true);
        } else {
            // The last real page labels Next as Review. Next is disabled on the cut-off page,
            // because the page after it is beyond getCount.
            mNextButton.setText(position == mCurrentPageSequence.size() - 1 ? R.string.wizard_review : R.string.wizard_next);
            mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());
        }
        // Hidden rather than gone on the first page, keeping the bar's layout.
        mPrevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void onWizardPageSelected(int position) {
        // Moving on from the name page checks for businesses of that name nearby.
        if (position > mLastPosition && mLastPosition < mCurrentPageSequence.size()
                && mCurrentPageSequence.get(mLastPosition) instanceof BusinessNamePage) {
            // Runs only on a forward move from a name page. The size check keeps the review index
            // out of the lookup.
            String businessName = mCurrentPageSequence.get(mLastPosition).getData().getString(BusinessNamePage.BUSINESS_NAME_DATA_KEY);
            // An empty name or the name last checked sends no request.
            if (!TextUtils.isEmpty(businessName) && !businessName.equals(mLastCheckedBusinessName)) {
                mLastCheckedBusinessName = businessName;
                StateManager.getInstance().callBusinessListWSForRegister(ALL_BUSINESSES_CATEGORY_TYPE_ID,
                        StateManager.getInstance().getBusinessSearchRadius(), 0,
                        NbsBaseApplication.getInstance().getDistanceUnitMeasure(),
                        NbsBaseApplication.getInstance().getBusinessListsFetchResultLimit(), true, businessName);
            }
        }
        // Updated after the check, which needed the previous position.
        mLastPosition = position;

        // Fills the newly shown page from a picked place before the bar is refreshed.
        applyPlaceDetails(position);
        updateBottomBar();
    }

    /**
     * Result of the duplicate check: warns when businesses of the same name exist nearby.
     *
     * @param resultData holds int "existing_count"
     */
    public void existingBusinessCheckDone(Bundle resultData) {
        // A null bundle counts as zero, and a detached fragment shows nothing.
        int existingCount = (resultData != null) ? resultData.getInt("existing_count") : 0;
        if (existingCount > 0 && getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.select_a_business)
                    .setMessage(getString(R.string.wizard_existing_business_found, existingCount, mLastCheckedBusinessName))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Called by the name page with the details of the place picked there. The address and
     * contact pages are filled from them when they are next shown.
     */
    public void onPlaceDetailsReceived(HashMap<String, String> placeDetails) {
        // The reference is kept as given; clearing the applied keys lets pages filled for an
        // earlier pick be filled again.
        mPlaceDetails = placeDetails;
        mPlaceDetailsAppliedKeys.clear();
    }

    private void applyPlaceDetails(int position) {
        // The review page, and any position past the sequence, has nothing to fill.
        if (mPlaceDetails == null || mPagerAdapter == null || position >= mCurrentPageSequence.size()) {
            return;
        }
        String pageKey = mCurrentPageSequence.get(position).getKey();
        Fragment fragment = mPagerAdapter.getLiveFragment(position);
        // Only a page whose fragment and view exist can be filled. Others are tried again when
        // they are next selected.
        if (fragment == null || fragment.getView() == null || mPlaceDetailsAppliedKeys.contains(pageKey)) {
            return;
        }
        // Fields are cleared first so values from an earlier pick do not remain beside the new
        // ones.
        if (fragment instanceof AddressFragment) {
            ((AddressFragment) fragment).clearDataFields();
            ((AddressFragment) fragment).populateFieldWithPlaceDetailInfo(mPlaceDetails);
            // Keys are recorded only for the two page types filled; other pages are checked again
            // on each selection but never changed.
            mPlaceDetailsAppliedKeys.add(pageKey);
        } else if (fragment instanceof OtherContactDetailsFragment) {
            ((OtherContactDetailsFragment) fragment).clearDataFields();
            ((OtherContactDetailsFragment) fragment).populateFieldWithPlaceDetailInfo(mPlaceDetails);
            mPlaceDetailsAppliedKeys.add(pageKey);
        }
    }

    /**
     * Sends the wizard's data. The business is placed at the picked place, or else where the
     * user is.
     */
    protected void submitWizard() {
        // Each page type adds its own fields. Pages missing from the current sequence add nothing,
        // and empty values are left out by putIfSet.
        HashMap<String, String> params = new HashMap<String, String>();
        for (Page page : mCurrentPageSequence) {
            Bundle data = page.getData();
            if (page instanceof BusinessNamePage) {
                putIfSet(params, "business_name", data.getString(BusinessNamePage.BUSINESS_NAME_DATA_KEY));
            } else if (page instanceof AddressPage) {
                putIfSet(params, "address1", data.getString(AddressPage.ADDRESS_LINE_1_DATA_KEY));
                putIfSet(params, "address2", data.getString(AddressPage.ADDRESS_LINE_2_DATA_KEY));
                putIfSet(params, "address3", data.getString(AddressPage.ADDRESS_LINE_3_DATA_KEY));
                putIfSet(params, "town", data.getString(AddressPage.TOWN_DATA_KEY));
                putIfSet(params, "country", data.getString(AddressPage.COUNTRY_DATA_KEY));
                putIfSet(params, "postcode", data.getString(AddressPage.POSTAL_CODE_DATA_KEY));
            } else if (page instanceof OtherContactDetailsPage) {
                putIfSet(params, "mobile", data.getString(OtherContactDetailsPage.MOBILE_PHONE_DATA_KEY));
                putIfSet(params, "telephone", data.getString(OtherContactDetailsPage.LANDLINE_DATA_KEY));
                putIfSet(params, "email", data.getString(OtherContactDetailsPage.BUSINESS_EMAIL_DATA_KEY));
                putIfSet(params, "website", data.getString(OtherContactDetailsPage.BUSINESS_WEBSITE_DATA_KEY));
                putIfSet(params, "opening_hours", data.getString(OtherContactDetailsPage.OPENING_TIME_DATA_KEY));
                putIfSet(params, "closing_hours", data.getString(OtherContactDetailsPage.CLOSING_TIME_DATA_KEY));
            } else if (page instanceof SpecialDirectionsPage) {
                putIfSet(params, "special_direct_som", data.getString(SpecialDirectionsPage.SPECIAL_DIRECTIONS_IN_SOMALI_DATA_KEY));
                putIfSet(params, "special_direct", data.getString(SpecialDirectionsPage.SPECIAL_DIRECTIONS_IN_ENGLISH_DATA_KEY));
                putIfSet(params, "service_desc", data.getString(SpecialDirectionsPage.SERVICE_DESCIPTIONS_NOTE_IN_SOMALI_DATA_KEY));
            }
        }
        // Added last, so these keys replace any earlier ones of the same name.
        putCategoryAndKeywords(params);

        // Starts from the device's own position in StateManager.
        double latitude = StateManager.getInstance().getLatitude();
        double longitude = StateManager.getInstance().getLongitude();
        if (mPlaceDetails != null) {
            try {
                // A missing or non-numeric "lat" or "lng" throws; the exception is caught, and the
                // device position is kept.
                double placeLatitude = Double.parseDouble(mPlaceDetails.get("lat"));
                double placeLongitude = Double.parseDouble(mPlaceDetails.get("lng"));
                // Example: a place at (0.0, 44.1) is rejected, and the device position is sent.
                if (placeLatitude != 0 && placeLongitude != 0) {
                    latitude = placeLatitude;
                    longitude = placeLongitude;
                }
            } catch (Exception e) {
                Log.d(TAG, "No place coordinates", e);
            }
        }
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));

        sendWizardData(WSConfig.WS_REGISTER_BUSINESS_URL, params);
    }

    /**
     * Adds "select_category_id" (the number before ". " in the picked category) and "keywords"
     * (the picked keywords, quoted and comma-separated) when they are set.
     */
    protected void putCategoryAndKeywords(HashMap<String, String> params) {
        for (Page page : mCurrentPageSequence) {
            if (page instanceof BranchPage) {
                String category = page.getData().getString(Page.SIMPLE_DATA_KEY);
                // Example: "12. Restaurants" gives "12". With no '.' or a '.' first, no id is
                // sent.
                if (category != null && category.indexOf('.') > 0) {
                    params.put("select_category_id", category.substring(0, category.indexOf('.')));
                }
            } else if (page instanceof MultipleFixedChoicePage) {
                // Several pages of a type would overwrite each other, leaving the last one's
                // value.
                ArrayList<String> keywords = page.getData().getStringArrayList(Page.SIMPLE_DATA_KEY);
                if (keywords != null && keywords.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < keywords.size(); i++) {
                        // Example: ["tea", "shop"] gives "\"tea\",\"shop\"". A null or empty list
                        // adds no "keywords" key.
                        sb.append("\"").append(keywords.get(i)).append("\"");
                        if (i != keywords.size() - 1) {
                            sb.append(",");
                        }
                    }
                    params.put("keywords", sb.toString());
                }
            }
        }
    }

    private static void putIfSet(HashMap<String, String> params, String name, String value) {
        // TextUtils.isEmpty is true for both null and "", so neither is sent.
        if (!TextUtils.isEmpty(value)) {
            params.put(name, value);
        }
    }

    /**
     * Adds the parameters every business call carries and posts to the given path off the UI
     * thread.
     */
    protected void sendWizardData(String path, HashMap<String, String> params) {
        String requestId = "RequestID83838";
        String loginChannel = "ANDROID";
        // Put after the caller's parameters, so these values replace any of the same name.
        params.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
        params.put("appId", NbsBaseApplication.getInstance().getAppId());
        params.put("nativeCountryId", SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId()));
        // The hash is computed from the same request id and channel that are sent below, so
        // changing either changes "hs".
        params.put("hs", CommonUtils.getHash(requestId + loginChannel, "HASH_SALT_PLACEHOLDER", "MD5"));
        params.put("login_channel", loginChannel);
        params.put("requestId", requestId);
        // Example: a stored index of 2, or the default 0, is sent as "3" or "1".
        params.put("selected_language", String.valueOf(SharedPrefUtils.getInt("lastSelectedLang", 0) + 1));
        // Both version fields fall back to "-1" when nothing is stored.
        params.put("app_version", SharedPrefUtils.getString("app_version", "-1"));
        params.put("app_version_code", SharedPrefUtils.getString("app_version_code", "-1"));

        // Shown here and hidden in SubmitTask.onPostExecute whatever the outcome.
        StateManager.getInstance().getLoadingDialog().show(true);
        // The path is appended to the primary services root URL.
        new SubmitTask(NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + path).execute(params);
    }

    /**
     * The reply's "responseData" holds "business_id", the id of the new business, which is then
     * opened.
     */
    protected void onSubmitFinished(UserSimpleServerResponse response) {
        if (response != null && "success".equals(response.getStatus()) && response.getResponseData() != null
                && response.getResponseData().containsKey("business_id")) {
            Toast.makeText(getActivity(), R.string.request_successful, Toast.LENGTH_LONG).show();
            // The id arrives as text and is parsed to an int for StateManager.
            int businessId = Integer.parseInt(response.getResponseData().get("business_id"));
            // The wizard is popped before the new business is selected and its details are
            // requested.
            getActivity().getSupportFragmentManager().popBackStack();
            StateManager.getInstance().setSelectedBusinessId(businessId);
            StateManager.getInstance().setSelectedBusinessDistance(0.0);
            StateManager.getInstance().callFullSingleBusinessDetailsWS(businessId);
        } else {
            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
    }

    private class SubmitTask extends AsyncTask<HashMap<String, String>, Void, String> {
        private String url;

        SubmitTask(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            try {
                // The raw reply text, or null when the call throws.
                return CommonUtils.makeServerHitWithParams(url, NbsBaseApplication.getContext(), params[0]);
            } catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                Log.e(TAG, "Submit failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String reply) {
            // Hidden before the activity check, so the dialog is closed even when the fragment has
            // been detached.
            StateManager.getInstance().getLoadingDialog().hide(true);
            if (getActivity() == null) {
                return;
            }
            // A null reply or an unparsable one leaves this null, which onSubmitFinished treats as
            // failure.
            UserSimpleServerResponse response = null;
            if (reply != null) {
                try {
                    response = UserJsonFactory.parseUserSimpleServerResponseResult(reply);
                } catch (Exception e) {
                    Log.e(TAG, "Bad reply", e);
                }
            }
            onSubmitFinished(response);
        }
    }

    /**
     * One fragment per page of the current sequence plus the review page, up to the first page
     * that cannot be reached yet.
     */
    private class WizardPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * 0 until recalculateCutOffPage first sets it.
         */
        private int mCutOffPage;
        private Fragment mPrimaryItem;
        /**
         * Fragments currently created, by position, so applyPlaceDetails can reach the shown
         * page's fragment.
         */
        private SparseArray<Fragment> mLiveFragments = new SparseArray<Fragment>();

        public WizardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (i >= mCurrentPageSequence.size()) {
                // Any position at or past the sequence size is the review page.
                return new ReviewFragment(RegisterBusinessFragment.this);
            }

            return mCurrentPageSequence.get(i).createFragment(RegisterBusinessFragment.this);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page but the shown one is rebuilt, since a new branch choice changes what
            // follows it.
            if (object == mPrimaryItem) {
                return POSITION_UNCHANGED;
            }

            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Remembered so getItemPosition can keep the shown fragment in place.
            mPrimaryItem = (Fragment) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Recorded after the superclass has created or found the fragment.
            mLiveFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped before the superclass destroys the fragment, so no stale fragment is
            // returned.
            mLiveFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Example: cut-off 2 with 4 pages gives min(3, 5) = 3 pages; cut-off 5 gives min(6, 5)
            // = 5, the 4 pages plus review.
            return Math.min(mCutOffPage + 1, mCurrentPageSequence.size() + 1);
        }

        public Fragment getLiveFragment(int position) {
            return mLiveFragments.get(position);
        }

        public void setCutOffPage(int cutOffPage) {
            mCutOffPage = cutOffPage;
        }

        public int getCutOffPage() {
            return mCutOffPage;
        }
    }
}
