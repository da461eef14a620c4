/*
 * Shows nearby businesses in a pull-to-refresh list backed by a cursor over the local
 * DbBusinessWrapper table, and asks StateManager's web-service calls for pages of businesses.
 * onCreate sets the title, starts or restarts the loader on the activity's LoaderManager, clears
 * the table and requests the first page; each pull asks for the next page, offset by the rows
 * already shown. Each finished load swaps the adapter's cursor and restores the scroll spot saved
 * in index and top. A row tap stores the business in StateManager and sets movedForward, which
 * keeps onDestroy from clearing the table and makes onStart re-query. A banner from one of three
 * ad networks is picked from application settings, and the Facebook and AdMob failure callbacks
 * can fall back to another network.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.provider.NbsContent.DbBusinessWrapper;
import com.belvevik.luul.data.provider.util.ProviderCriteria;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Class for Businesses list fragment
 */
public class NearbyBusinessesPullToRefreshFragment extends
        BaseNavigationFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The ListView inside the pull-to-refresh wrapper; the scroll position is read from it and
     * restored into it.
     */
    ListView actualListView;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Position of the row to bring back after the next load; set before a page request or a row
     * tap, and applied in onLoadFinished together with top.
     */
    private int index;
    /**
     * Pixel offset of that row from the list's top edge; a negative value means the row is partly
     * scrolled off.
     */
    private int top;
    /**
     * Registered on the activity's LoaderManager rather than the fragment's, so the loader
     * outlives this fragment unless onDestroy destroys it.
     */
    private static final int BUSINESS_WRAPPER_LOADER_ID = 0;
    private static final String TAG = "NearbyBusinessesFragment";
    private BusinessListAdapter mListAdapter;
    private LayoutInflater mInflater;
    /**
     * Set when a row is tapped; onDestroy then keeps the cached rows, and onStart re-queries and
     * clears the flag.
     */
    private boolean movedForward = false;
    /**
     * Passed through to every business-list web-service call, both the first page and each pulled
     * page.
     */
    boolean showPopular = false;

    public boolean isShowPopular() {
        return showPopular;
    }

    public void setShowPopular(boolean showPopular) {
        this.showPopular = showPopular;
    }

    /**
     * Factory that sets showPopular on a new fragment before it is attached; onCreate reads the
     * flag when it requests the first page.
     */
    public static final NearbyBusinessesPullToRefreshFragment newInstance(
            boolean showPopular) {
        NearbyBusinessesPullToRefreshFragment fragment = new NearbyBusinessesPullToRefreshFragment();
        fragment.setShowPopular(showPopular);
        Log.d(TAG, "newInstance and the instance is " + fragment);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is caught here and only sent to ACRA when that debugging is
        // enabled, so a failure midway can leave the loader started but no page requested.
        try {
            Log.d(TAG, "onCreate");

            // With no search word the title is the selected category's name; otherwise it is the
            // search-result title, a space and the word.
            if (this.getSelectedBusinessSearchWord() == null) {
                setTitle(getResources().getString(
                        CommonUtils.getCategoryResourceIdFromCategoryId(StateManager.getInstance().getSelectedCategoryTypeId())));
            } else {

                setTitle(getActivity().getResources().getString(
                        R.string.search_result_title)
                        + " "
                        + this.getSelectedBusinessSearchWord());
            }

            Loader<Cursor> businessLoader = getActivity()
                    .getSupportLoaderManager().getLoader(
                            BUSINESS_WRAPPER_LOADER_ID);
            // restartLoader, used when a loader with this id is still registered, discards its old
            // query and runs a fresh one with this fragment as the callback target.
            if (businessLoader == null) {
                getActivity().getSupportLoaderManager().initLoader(
                        BUSINESS_WRAPPER_LOADER_ID, null, this);
            } else {
                getActivity().getSupportLoaderManager().restartLoader(
                        BUSINESS_WRAPPER_LOADER_ID, null, this);
            }

            // The adapter's newView inflates rows with this inflater, so it must be set before the
            // first cursor reaches the adapter.
            mInflater = this.getActivity().getLayoutInflater();

            // The returned loader is not kept; rows fetch the shared loader again in populateView.
            initImageLoader();

            // Clear the cached business list before fetching a new one
            this.getActivity()
                    .getContentResolver()
                    .delete(DbBusinessWrapper.CONTENT_URI, null, null);

            Log.d(TAG,
                    " fetching data from server, categoryTypeId is "
                            + StateManager.getInstance().getSelectedCategoryTypeId());
            // First page: offset 0 and the true flag, whereas a pull passes the current row count
            // and false; the list itself is filled only through the loader's cursor on
            // DbBusinessWrapper.
            StateManager.getInstance().callBusinessListWS(
                    StateManager.getInstance().getSelectedCategoryTypeId(),
                    StateManager.getInstance().getBusinessSearchRadius(),
                    0,
                    NbsBaseApplication.getInstance().getDistanceUnitMeasure(),
                    NbsBaseApplication.getInstance().getBusinessListsFetchResultLimit(),
                    true,
                    this.getSelectedBusinessSearchWord(),
                    showPopular);
            CommonUtils.recordScreenViewGAnalytics("NearbyBusinessesPullToRefreshFragment");
        } catch (Exception e) {
            // Swallowed exceptions are reported only when ACRA debug logging is switched on in the
            // application.
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
        }
    }

    /**
     * Returns the application's shared ImageLoader; every row bind calls this to display its
     * photo.
     */
    private ImageLoader initImageLoader() {
        // Shared image loader from the application
        return NbsBaseApplication.getImageLoaderNew();
    }

    private void setImageTag(ImageView imageView, String imageUrl,
            String thumbnailUrl) {
        imageView.setTag(imageUrl);
    }

    /**
     * Tags the image view with the URL it is about to show.
     */
    private void setImageTag(ImageView imageView, String imageUrl) {
        imageView.setTag(imageUrl);
    }

    /**
     * Root view from SkinSelector; the ad methods find their banner container in it, so they must
     * run only after onCreateView has set it.
     */
    ViewGroup viewGroup = null;
    /**
     * The Facebook and AdMob views are kept in fields so onDestroyView can destroy them.
     */
    private AdView adView;
    private com.google.android.gms.ads.AdView adViewGoogle;
    RelativeLayout adViewContainer;
    MMAdView adViewMm;
    /**
     * Default Millennial Media banner size, which showMillenMediaAdNetwork may enlarge when the
     * screen is wide enough.
     */
    int placementWidth = 320;
    int placementHeight = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        Activity activity = getActivity();
        // Without an attached activity nothing is built and null is returned as the view.
        if (activity != null) {
            // SkinSelector picks the layout variant for the current theme around the business list
            // layout.
            viewGroup = SkinSelector.getViewGroup(this.getThemeSelection(),
                    getActivity(), inflater, container,
                    R.layout.business_pull_to_refresh_list);

            mPullRefreshListView = (PullToRefreshListView) viewGroup.findViewById(R.id.business_pull_refresh_list);

            // init ads: 2 = Facebook, 1 = AdMob, 3 = Millennial Media
            if (NbsBaseApplication.getInstance().isEnableAdmob() && (NbsBaseApplication.getInstance().getAdNetwork() == 2)) {
                // Only one network is started here; the others run only as fallbacks from a
                // failure callback.
                showFacebookAdNetwork();
            } else if (NbsBaseApplication.getInstance().isEnableAdmob() && (NbsBaseApplication.getInstance().getAdNetwork() == 1)) {
                showAdMoblMedia();
            } else if (NbsBaseApplication.getInstance().isEnableAdmob() && (NbsBaseApplication.getInstance().getAdNetwork() == 3)) {
                showMillenMediaAdNetwork();
            }
            // Allow pulling from both ends of the list
            mPullRefreshListView.setMode(Mode.BOTH);

            // Show a hint when the end of the list is reached
            mPullRefreshListView
                    .setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

                        // Shows the pull-up hint each time the last row comes into view.
                        @Override
                        public void onLastItemVisible() {
                            Toast.makeText(getActivity(), R.string.pull_up_to_refresh,
                                    Toast.LENGTH_SHORT).show();

                        }
                    });

            actualListView = mPullRefreshListView.getRefreshableView();
            // The inner ListView, not the wrapper, is what gets the context menu, adapter and
            // click listener.
            registerForContextMenu(actualListView);

            mPullRefreshListView
                    .setOnRefreshListener(new OnRefreshListener<ListView>() {

                        @Override
                        public void onRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            // Saves the scroll spot before requesting more rows, so onLoadFinished
                            // can put the list back there. Example: first visible row 4 with child
                            // 0 at top -30 moves to row 5 and that row's top, e.g. 42.
                            index = actualListView.getFirstVisiblePosition();

                            View v = actualListView.getChildAt(0);
                            top = (v == null) ? 0 : v.getTop();

                            // If there is no second child, the partly hidden first row is kept
                            // with its negative offset.
                            if (top < 0) {
                                // first row is partly scrolled off, so restore to the second row instead
                                if (actualListView.getChildAt(1) != null) {
                                    index++;
                                    v = actualListView.getChildAt(1);
                                    top = v.getTop();
                                }
                            }

                            // Current date and time in abbreviated form, shown as the last-updated
                            // label of the pulled header or footer.
                            String label = DateUtils.formatDateTime(
                                    getActivity(),
                                    System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME
                                            | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);

                            // Update the LastUpdatedLabel
                            refreshView.getLoadingLayoutProxy()
                                    .setLastUpdatedLabel(label);
                            // Next page: a fixed radius value, an offset equal to the rows already
                            // in the adapter and the configured result limit. Example: with 40
                            // rows shown, the request starts at 40.
                            StateManager
                                    .getInstance()
                                    .callBusinessListWS(
                                            StateManager.getInstance().getSelectedCategoryTypeId(),
                                            20020,
                                            mListAdapter.getCount(),
                                            NbsBaseApplication.getInstance().getDistanceUnitMeasure(),
                                            NbsBaseApplication.getInstance().getBusinessListsFetchResultLimit(),
                                            false,
                                            getSelectedBusinessSearchWord(),
                                            showPopular);
                        }
                    });

            // Starts with no cursor; onLoadFinished supplies one, and it checks for a null adapter
            // because the loader is started in onCreate, before this line runs.
            mListAdapter = new BusinessListAdapter(getActivity());
            actualListView.setAdapter(mListAdapter);

            actualListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
                            // Marks that the user is moving on to a business, so the cached list
                            // survives onDestroy and is re-queried in onStart.
                            movedForward = true;
                            // Same scroll-spot capture as on refresh, so returning to the list
                            // lands on the same rows.
                            index = actualListView.getFirstVisiblePosition();
                            View v = actualListView.getChildAt(0);
                            top = (v == null) ? 0 : v.getTop();

                            if (top < 0) {
                                // first row is partly scrolled off, so restore to the second row instead
                                if (actualListView.getChildAt(1) != null) {
                                    index++;
                                    v = actualListView.getChildAt(1);
                                    top = v.getTop();
                                }
                            }

                            Log.d(TAG, "onItemClick and position is "
                                    + (position - 1));
                            // List positions are one ahead of adapter positions here, so the first
                            // business arrives as position 1 and is read as adapter item 0.
                            Cursor cursor = (Cursor) mListAdapter.getItem(position - 1);

                            // The business id and distance come from the tapped cursor row by
                            // their column indexes.
                            int selectedBusinessId = cursor.getInt(
                                    DbBusinessWrapper.Columns.BUSINESS_ID.getIndex());
                            double businessDistance = cursor.getDouble(
                                    DbBusinessWrapper.Columns.DISTANCE.getIndex());
                            Log.d(TAG,
                                    "onItemClick and selected business ID is "
                                            + selectedBusinessId);
                            // The chosen business is kept in StateManager, and the details request
                            // below reads the id back from there.
                            StateManager.getInstance().setSelectedBusinessId(selectedBusinessId);
                            StateManager.getInstance().setSelectedBusinessDistance(businessDistance);

                            Log.d(TAG,
                                    " fetching data from server, businessId is "
                                            + StateManager.getInstance().getSelectedBusinessId());
                            // Only the details request is made here; no screen change happens in
                            // this fragment.
                            StateManager.getInstance().callFullSingleBusinessDetailsWS(
                                    StateManager.getInstance().getSelectedBusinessId());
                        }
                    });
        }
        return viewGroup;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    // --------------------------------------------------------------------------
    // Loader Callbacks
    // --------------------------------------------------------------------------

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader and Loader ID is " + id);
        Loader<Cursor> loader = null;
        switch (id) {
        // Only this id creates a loader; any other id returns null.
        case BUSINESS_WRAPPER_LOADER_ID:
            // Sort by distance
            ProviderCriteria criteria = new ProviderCriteria();
            // Rows are ordered by distance; with no selection every row of the table is loaded.
            criteria.addSortOrder(DbBusinessWrapper.Columns.DISTANCE, true);
            loader = new CursorLoader(getActivity(),
                    DbBusinessWrapper.CONTENT_URI,
                    DbBusinessWrapper.PROJECTION,
                    null,
                    null,
                    criteria.getOrderClause());
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished and loader ID is " + loader.getId());
        switch (loader.getId()) {
        case BUSINESS_WRAPPER_LOADER_ID:
            if (mListAdapter != null) {
                // changeCursor closes the adapter's previous cursor.
                mListAdapter.changeCursor(data);
            }
            if (actualListView != null) {
                // Posted so the saved position is applied after the list has taken in the new
                // rows; on a first load index and top are both 0, which is the top of the list.
                actualListView.post(new Runnable() {

                    @Override
                    public void run() {
                        actualListView.setSelectionFromTop(index, top);
                    }
                });
            }
            // Ends the pull spinner after every load, whether or not a pull started it.
            mPullRefreshListView.onRefreshComplete();
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset and loader ID is " + loader.getId());
        switch (loader.getId()) {
        case BUSINESS_WRAPPER_LOADER_ID:
            // Drops the cursor so the adapter holds no reference to data the loader is releasing.
            mListAdapter.changeCursor(null);
            break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // The cache is cleared only when the user is not going on to a business and the activity
        // is not finishing; the loader is destroyed in every case so it stops calling this
        // fragment.
        if (!movedForward && !getActivity().isFinishing()) {
            getActivity().getContentResolver().delete(DbBusinessWrapper.CONTENT_URI, null, null);
            Log.d(TAG, "DATABASED CLEARED");
        }
        getActivity().getSupportLoaderManager().destroyLoader(BUSINESS_WRAPPER_LOADER_ID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
    }

    @Override
    public void onDestroyView() {
        // Destroys the Facebook and AdMob banners and drops them before the view goes away.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (adViewGoogle != null) {
            adViewGoogle.destroy();
            adViewGoogle = null;
        }
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        Log.d(TAG, "onRefresh");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning from a business: re-query the table so the list is rebuilt from the cached
        // rows, then clear the flag so a later start does not re-query again.
        if (movedForward) {
            movedForward = false;
            getActivity().getSupportLoaderManager().restartLoader(BUSINESS_WRAPPER_LOADER_ID,
                    null, this);
            initImageLoader();
        }
        Log.d(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    /**
     * Binds cursor rows to list items through a ViewHolder kept in each item view's tag.
     */
    class BusinessListAdapter extends CursorAdapter {
        public BusinessListAdapter(Context context) {
            // No cursor until the loader delivers one, and false turns off the adapter's own
            // requery.
            super(context, null, false);
            Log.d(TAG + ".BusinessListAdapter", "BusinessListAdapter()");
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Log.d(TAG + ".BusinessListAdapter", "bindView to cursor and view is "
                    + view.toString());
            // Relies on newView having set the ViewHolder tag on every item view it creates.
            final ViewHolder views = (ViewHolder) view.getTag();
            views.populateView(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            Log.d(TAG + ".BusinessListAdapter", "newView and parent is " + parent.toString());
            // Rows are inflated without a parent; the ViewHolder is attached at once so bindView
            // can reuse it.
            final View view = mInflater.inflate(R.layout.business_list_item_new, null);
            view.setTag(new ViewHolder(view));
            return view;
        }
    }

    /**
     * Holds one row's views so binding does not repeat findViewById.
     */
    class ViewHolder {
        private CharArrayBuffer mCharArrayBufferBusiName;
        private CharArrayBuffer mCharArrayBufferAddress1;
        private CharArrayBuffer mCharArrayBufferAddress2;
        private CharArrayBuffer mCharArrayPostalCode;
        private CharArrayBuffer mCharArrayTown;
        private CharArrayBuffer mCharArrayDistance;
        private TextView mTextViewBusiName;
        private TextView mTextViewAddress1;
        private TextView mTextViewAddress2;
        private TextView mTextViewPostalCode;
        private TextView mTextViewDistance;
        private ImageView mBusiImage;
        private RelativeLayout viewContainer;

        public ViewHolder(View view) {
            Log.d(TAG + ".ViewHolder", "ViewHolder() new row View and view is "
                    + view.toString());
            mTextViewBusiName = (TextView) view.findViewById(R.id.title_textview);
            mTextViewAddress1 = (TextView) view.findViewById(R.id.address1_textview);
            mTextViewAddress2 = (TextView) view.findViewById(R.id.address2_textview);
            mTextViewPostalCode = (TextView) view.findViewById(R.id.postcode_textview);
            mTextViewDistance = (TextView) view.findViewById(R.id.distance_textview);
            mBusiImage = (ImageView) view.findViewById(R.id.busi_item_list_image);
            viewContainer = (RelativeLayout) view.findViewById(R.id.business_list_inner_layout);
        }

        /**
         * Builds fresh 50-character buffers on every bind; sizeCopied tells how many characters of
         * each buffer's data are valid after copying.
         */
        public void populateView(Cursor c) {
            mCharArrayBufferBusiName = new CharArrayBuffer(50);
            mCharArrayBufferAddress1 = new CharArrayBuffer(50);
            mCharArrayBufferAddress2 = new CharArrayBuffer(50);
            mCharArrayPostalCode = new CharArrayBuffer(50);
            mCharArrayTown = new CharArrayBuffer(50);
            mCharArrayDistance = new CharArrayBuffer(50);

            // Applies the current theme's background to the row before its text is filled.
            SkinSelector.applyBusinessCategorySummaryItemBackground(getThemeSelection(),
                    viewContainer);

            Log.d(TAG + ".ViewHolder", "populateView");
            c.copyStringToBuffer(DbBusinessWrapper.Columns.BUSINESS_NAME.getIndex(),
                    mCharArrayBufferBusiName);
            String busiName = new String(mCharArrayBufferBusiName.data, 0,
                    mCharArrayBufferBusiName.sizeCopied);
            // Rows are numbered from the cursor position: position 0 shows "1. " followed by the
            // name.
            mTextViewBusiName.setText((c.getPosition() + 1) + ". " + busiName);
            c.copyStringToBuffer(DbBusinessWrapper.Columns.ADDRESS_LINE1.getIndex(),
                    mCharArrayBufferAddress1);
            mTextViewAddress1.setText(mCharArrayBufferAddress1.data, 0,
                    mCharArrayBufferAddress1.sizeCopied);
            c.copyStringToBuffer(DbBusinessWrapper.Columns.ADDRESS_LINE2.getIndex(),
                    mCharArrayBufferAddress2);
            mTextViewAddress2.setText(mCharArrayBufferAddress2.data, 0,
                    mCharArrayBufferAddress2.sizeCopied);

            // Appends the third address line after a comma. Example: "Line2" and "Line3" become
            // "Line2, Line3"; a null third line leaves the text unchanged.
            String textAddress2 = mTextViewAddress2.getText().toString();
            String address3 = c.getString(DbBusinessWrapper.Columns.ADDRESS_LINE3.getIndex());
            if (address3 != null) {
                textAddress2 += ", ";
                textAddress2 += address3;
            }
            mTextViewAddress2.setText(textAddress2);

            c.copyStringToBuffer(DbBusinessWrapper.Columns.POSTAL_CODE.getIndex(),
                    mCharArrayPostalCode);
            c.copyStringToBuffer(DbBusinessWrapper.Columns.TOWN.getIndex(), mCharArrayTown);
            // Town, a comma and two spaces, then the postal code, in one text view.
            String addressLines = new String(mCharArrayTown.data, 0, mCharArrayTown.sizeCopied)
                    + ",  "
                    + new String(mCharArrayPostalCode.data, 0, mCharArrayPostalCode.sizeCopied);
            mTextViewPostalCode.setText(addressLines);

            // Miles by default; a distance measure type of 1 switches the label to kilometres.
            String selectedUnit = "";
            selectedUnit = "mi";

            // 1 = metric
            if (StateManager.getInstance().getDistanceMeasureType() == 1) {
                selectedUnit = "km";
            }
            // One decimal in the default locale's format. Example: 2.36 shows as "2.4 mi".
            mTextViewDistance.setText(String.format("%.1f", c.getDouble(DbBusinessWrapper.Columns.DISTANCE.getIndex())) + " " + selectedUnit);
            String photoUrl = c.getString(DbBusinessWrapper.Columns.PROFILE_PHOTO_URL.getIndex());

            // A null photo URL becomes the server's default business image path.
            if (photoUrl == null) {// if no image, default one will be loaded
                photoUrl = NbsBaseApplication.getInstance().getServerUrl() + "/nbsimages/userimages/default_user_images/business.jpg";
            }
            // Load image

            if (photoUrl != null) {
                // The URL tag is set before the shared ImageLoader shows the image in this row's
                // view.
                NearbyBusinessesPullToRefreshFragment.this.setImageTag(mBusiImage, photoUrl);
                NearbyBusinessesPullToRefreshFragment.this.initImageLoader().displayImage(photoUrl,
                        mBusiImage);
            }
        }
    }

    /**
     * Ends the pull spinner from outside the loader path; the null check covers calls made before
     * the view exists.
     */
    public void onRequestFinished() {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Adds a 320x50 Facebook banner to the banner container. On error the container is hidden and
     * a fallback of 3 or 1 starts that network, whose own method shows the container again.
     */
    private void showFacebookAdNetwork() {
        try {
            adViewContainer = (RelativeLayout) viewGroup.findViewById(R.id.businesses_list_ad_banner);
            adView = new AdView(getActivity(),
                    NbsBaseApplication.getInstance().getBusinessesListAdBanner(),
                    AdSize.BANNER_320_50);
            adViewContainer.addView(adView);
            // and show it to the user
            adView.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    // Ad error callback, fall back to another network
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_LIST_BANNER_LOAD_FAILED", null);
                    if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
                        showMillenMediaAdNetwork();
                    } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1) {
                        showAdMoblMedia();
                    }

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // Ad success
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_LIST_BANNER_LOAD_SUCCESS", null);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_LIST_BANNER_CLICKED", null);
                }
            });
            adView.loadAd();
        } catch (Exception ex) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(ex);
            }
            // Logs under the tag "DoBackgroundTask" after the optional ACRA report.
            Log.e("DoBackgroundTask", ex.getMessage(), ex);
        }
    }

    /**
     * Adds an AdMob banner to the same container and keeps it in adViewGoogle so onDestroyView
     * destroys it.
     */
    private void showAdMoblMedia() {

        com.google.android.gms.ads.AdView adView;
        AdRequest.Builder adRequest;
        try {
            adViewContainer = (RelativeLayout) viewGroup.findViewById(R.id.businesses_list_ad_banner);
            adView = new com.google.android.gms.ads.AdView(this
                    .getActivity());
            // The local variable shadows the Facebook adView field; only adViewGoogle keeps this
            // banner.
            adViewGoogle = adView;
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            adView.setAdUnitId(NbsBaseApplication.getInstance().getGoogleBusinessesListAdBanner());
            adRequest = new AdRequest.Builder();
            adViewContainer.addView(adView);
            adView.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                // On failure the container is hidden and a fallback of 3 or 2 starts another
                // network. A fallback of 1 does nothing here, so Facebook and AdMob cannot keep
                // handing off to each other.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_LIST_BANNER_FAILED", null);

                    if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
                        showMillenMediaAdNetwork();
                    } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2) {
                        showFacebookAdNetwork();
                    }
                }

                // An opened ad is counted as a banner click.
                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    // Google Analytics event
                    CommonUtils
                            .sendEventGAnalytics("ADS", "BUSINESSES_LIST_BANNER_CLICKED", null);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();

                    // Google Analytics event
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_LIST_BANNER_SUCCESS", null);
                }

            });
            adView.loadAd(adRequest.build());
        } catch (Exception ex) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(ex);
            }
            Log.e("DoBackgroundTask", ex.getMessage(), ex);
        }
    }

    /**
     * Adds a Millennial Media banner whose size matches the screen width.
     */
    private void showMillenMediaAdNetwork() {

        try {

            // Picks 728x90 when 728 fits, else 480x60 when 480 fits, else keeps 320x50. The
            // enlarged values stay in the fields for any later call.
            if (CommonUtils.canFit(728, getActivity())) {
                placementWidth = 728;
                placementHeight = 90;
            } else if (CommonUtils.canFit(480, getActivity())) {
                placementWidth = 480;
                placementHeight = 60;
            }

            adViewContainer = (RelativeLayout) viewGroup.findViewById(R.id.businesses_list_ad_banner);

            adViewMm = new MMAdView(getActivity());
            adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaBusinessesListAdBanner());

            MMRequest request = new MMRequest();
            adViewMm.setMMRequest(request);
            adViewMm.setId(MMSDK.getDefaultAdId());
            adViewMm.setWidth(placementWidth);
            adViewMm.setHeight(placementHeight);

            adViewContainer.addView(adViewMm);
            adViewMm.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);

            // Only completion, failure and tap have behaviour; failure hides the container and
            // starts no other network.
            adViewMm.setListener(new RequestListener() {
                @Override
                public void MMAdOverlayLaunched(MMAd arg0) {
                }

                @Override
                public void MMAdOverlayClosed(MMAd arg0) {
                }

                @Override
                public void MMAdRequestIsCaching(MMAd arg0) {
                }

                @Override
                public void requestCompleted(MMAd mmAd) {
                    adViewContainer.setVisibility(View.VISIBLE);
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_LIST_BANNER_SUCCESS", null);

                }

                @Override
                public void requestFailed(MMAd mmAd, MMException mmException) {
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_LIST_BANNER_FAILED", null);

                }

                @Override
                public void onSingleTap(MMAd mmAd) {
                    CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_LIST_BANNER_CLICKED", null);

                }
            });
            // Requests the ad once the listener is set, so its results reach the listener.
            adViewMm.getAd();
        } catch (Exception ex) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(ex);
            }
            Log.e("DoBackgroundTask", ex.getMessage(), ex);
        }
    }
}
