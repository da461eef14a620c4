/*
 * Shows a pull-to-refresh list of user summaries: a StateManager web-service request fills the
 * NbsUserContent user summary table, a CursorLoader queries that table, and a CursorAdapter with a
 * ViewHolder fills each row. The action string picks the title, whether the options menu appears,
 * the sort order and the list kind sent with every request. Each new search (the gender filters
 * and the country, native place, language and town searches) first deletes the cached rows and
 * then requests offset 0, while a pull asks for the next page starting after the rows already
 * shown. The scroll position is saved in index and top before a refresh or row tap and restored
 * after each load, and movedForward keeps the cached rows when a user's details are opened from a
 * row. A banner from one of three ad networks is chosen by configuration, and a failed Facebook or
 * Google load can hand over to a fallback network.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.provider.NbsUserContent;
import com.belvevik.luul.data.provider.util.ProviderCriteria;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.dialogs.AlertDialogRadio;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.Constants;
import com.belvevik.luul.utils.PlaceDetailsJSONParser;
import com.belvevik.luul.utils.PlaceJSONParser;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.maps.GeoPoint;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the callback for its single cursor loader and as the owner of the radio dialogs used by
 * the country, native place and language searches.
 */
public class PopularPeoplePullToRefreshFragment extends BaseNavigationFragment implements
		LoaderManager.LoaderCallbacks<Cursor>,AlertDialogRadio.AlertDialogRadioOwner {

	private final static String TAG = "PopularPeoplePullToRefreshFragment";

	/**
	 * Identifies the one loader this fragment uses, which lives in the activity's support
	 * LoaderManager rather than a fragment manager, so a loader left by an earlier instance is
	 * found under the same id.
	 */
	private static final int PEOPLE_WRAPPER_LOADER_ID = 876;

	// Create a list adapter
	private PeopleListAdapter mListAdapter;

	/**
	 * Builds an instance with the default nearby-people action; setAction must be called before
	 * onCreate for another list kind to take effect, because onCreate reads action once for the
	 * title and the first request.
	 */
	public final static PopularPeoplePullToRefreshFragment newInstance() {
		PopularPeoplePullToRefreshFragment fragmentInstance = new PopularPeoplePullToRefreshFragment();
		Log.d(TAG, "newInstance and the instance is " + fragmentInstance);
		return fragmentInstance;
	}

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Inner ListView of the pull-to-refresh widget; null until onCreateView runs, which is why the
	 * load callback checks it before restoring the scroll.
	 */
	ListView actualListView;
	private LayoutInflater mInflater;
	/**
	 * Set when a row is tapped; onStart restarts the loader when it is true, and onDestroy skips
	 * clearing the cached rows while it is true.
	 */
	private boolean movedForward = false;
	/**
	 * Adapter position of the row to keep in view; together with top it is captured before a
	 * refresh or row tap and passed to setSelectionFromTop after each load.
	 */
	private int index;
	private int top;
	/**
	 * Chooses the list kind: it is matched against fixed strings in onCreate and onCreateLoader
	 * and passed to every request. An unmatched value leaves the title unset and sorts by
	 * distance.
	 */
	private String action = "display_action_people_list_nearby_people";
	private AlertDialog dialog;

    MMAdView adViewMm;
	/**
	 * Facebook banner; showFacebookAdNetwork destroys any earlier one before creating a new one,
	 * and onDestroy destroys the current one.
	 */
	private AdView adView;
	private com.google.android.gms.ads.AdView adViewGoogle;
	/**
	 * Layout holder for whichever banner is shown; each show method looks it up again, and failure
	 * listeners hide it.
	 */
	RelativeLayout adViewContainer;

	/**
	 * Set in onCreateView and read by the three ad methods, so they can only run after the layout
	 * is inflated.
	 */
	ViewGroup rootView = null;
	/**
	 * Millennial Media banner size, 320 by 50 unless showMillenMediaAdNetwork finds room for a
	 * larger placement.
	 */
	int placementWidth = 320;
	int placementHeight = 50;


	/**
	 * Row photo size; initImageLoader overwrites it with the pixel size of the decoded contact
	 * placeholder, and every row image is forced to it.
	 */
	int defaultThumbNailHeight = 150;
	int defaultThumbNailWidth = 150;
	Bitmap sample;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// All setup runs inside one try, so a failure in any step skips the steps after it and is
		// only printed or reported.
		try {
			// Sets the title by list kind; only the nearby list turns on the options menu that
			// holds the gender filters and searches.
			if(action!=null && action.equals("display_action_people_list_nearby_people"))
			{
				setTitle(getActivity().getResources().getString(R.string.nearby_people));
				setHasOptionsMenu(true);
			}else if(action!=null && action.equals("display_action_people_list_friends_list"))
			{
				setTitle(getActivity().getResources().getString(R.string.my_friends));
			}else if(action!=null && action.equals("display_action_people_list_admirer_list"))
			{
				setTitle(getActivity().getResources().getString(R.string.voters));
			}else if(action!=null && action.equals("display_action_people_list_visiters_list"))
			{
				setTitle(getActivity().getResources().getString(R.string.visitors));
			}else if(action!=null && action.equals("display_action_people_list_popular_list"))
			{
				setTitle(getActivity().getResources().getString(R.string.hot_list));
			}else if(action!=null && action.equals("display_action_people_list_blocked_list"))
			{
				setTitle(getActivity().getResources().getString(R.string.people_i_blocked));
			}

			// A failed delete here is only printed, so the loader setup below still runs.
			try {
				// Delete old cached data before the fragment gets started and
				// initialized
				getActivity()
						.getContentResolver()
						.delete(NbsUserContent.DbUserSummaryWrapper.CONTENT_URI,
								null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The loader belongs to the activity, so one with this id may survive from an earlier
			// instance; restartLoader then starts a fresh query with this fragment as callback
			// instead of reusing the old loader and its data.
			Loader<?> peopleListLoader = (Loader<?>) getActivity()
			.getSupportLoaderManager().getLoader(
					PEOPLE_WRAPPER_LOADER_ID);

			if (peopleListLoader == null) {

				getActivity().getSupportLoaderManager().initLoader(
						PEOPLE_WRAPPER_LOADER_ID, null, this);
			} else {
				getActivity().getSupportLoaderManager().restartLoader(
						PEOPLE_WRAPPER_LOADER_ID, null, this);
			}

			// Kept for newView and for the town dialog, which inflate their layouts through it.
			this.mInflater = getActivity().getLayoutInflater();

			// Create the imageloader object
			initImageLoader(); //the returned object is not used anywhere.

			// Delete old cached data before the new service call is made
			// to get the new data
			getActivity()
					.getContentResolver()
					.delete(NbsUserContent.DbUserSummaryWrapper.CONTENT_URI,
							null, null);

			// Make service call - get peoples near current location
			StateManager.getInstance().callUserSummaryListWS(genderSelection,
					StateManager.getInstance().getUserSearchRadius(), 0,
					NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(),
					true, null, null, null, null, null,action,null,null,null,null,false);
			
			// The screen view is recorded under the action string, so each list kind is counted
			// separately.
			CommonUtils.recordScreenViewGAnalytics(action);


		} catch (Exception e) {
			// Caught exceptions go to the crash reporter only when that debugging flag is on; they
			// are always printed.
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			e.printStackTrace();
		}
	}
	/**
	 * Decodes the contact placeholder to learn the default thumbnail size and returns the
	 * application's shared image loader; populateView calls it once per bound row, so the
	 * placeholder is decoded again for each row.
	 */
	private ImageLoader initImageLoader() {
		sample = BitmapFactory.decodeResource(
				getResources(),
				R.drawable.ic_contact_picture);

		if (sample != null) {
			defaultThumbNailHeight = sample.getHeight();
			defaultThumbNailWidth = sample.getWidth();
		}
		ImageLoader imageLoader = NbsBaseApplication.getImageLoaderNew();
		return imageLoader;
	}

	/**
	 * Only the first URL is stored as the view's tag.
	 */
	private void setImageTag(ImageView imageView, String topRightThumbnailUrl, String bottomLeftUrl){
		imageView.setTag(topRightThumbnailUrl);
	}

	private void setImageTag(ImageView imageView, String topRightThumbnailUrl){
		imageView.setTag(topRightThumbnailUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		Activity activity = getActivity();
		if(activity!=null){

			rootView = (ViewGroup) SkinSelector.getViewGroup(
					getThemeSelection(),
					getActivity(),
					inflater,
					container,
					R.layout.popular_ppl_pull_to_refresh_list);
			

			mPullRefreshListView = (PullToRefreshListView) rootView
					.findViewById(R.id.popular_people_pull_refresh_list);

			// Network codes as used here: 2 shows Facebook, 1 Google, 3 Millennial Media; ads
			// disabled or any other code shows no banner.
			if(NbsBaseApplication.getInstance().isEnableAdmob()
					&& NbsBaseApplication.getInstance().getAdNetwork()==2){
				showFacebookAdNetwork();
			}else if(NbsBaseApplication.getInstance().isEnableAdmob()
					&& NbsBaseApplication.getInstance().getAdNetwork()==1){
				showAdMoblMedia();
			}else if(NbsBaseApplication.getInstance().isEnableAdmob()
					&& NbsBaseApplication.getInstance().getAdNetwork()==3){
				showMillenMediaAdNetwork();
			}

			// Runs for a pull at either end because the mode is BOTH; each pull fetches the next
			// page instead of reloading from the start.
			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Saves the scroll anchor so onLoadFinished can put the list back
							// where it was after the cursor is swapped.
							PopularPeoplePullToRefreshFragment.this.index = actualListView
									.getFirstVisiblePosition();
							View v = actualListView.getChildAt(0);
							PopularPeoplePullToRefreshFragment.this.top = (v == null) ? 0
									: v.getTop();
							
							// if the first row is partly scrolled off, anchor on the next one
							if(PopularPeoplePullToRefreshFragment.this.top < 0 && actualListView.getChildAt(1)!=null)	{
								// Example: first visible position 4 with its top at -30 becomes
								// position 5 with that row's top, say 70, so the restore aligns a
								// fully visible row.
								PopularPeoplePullToRefreshFragment.this.index=	PopularPeoplePullToRefreshFragment.this.index+1 ;
								v = actualListView.getChildAt(1);
								PopularPeoplePullToRefreshFragment.this.top= v.getTop();
							}

							// Builds the abbreviated date and time label for the pull header; the
							// request below then starts at the adapter count plus the count of
							// ignored users who blocked this user, e.g. 40 rows shown and 2
							// ignored start the next page at offset 42.
							String label = DateUtils.formatDateTime(
									getActivity(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							// Make service call - get peoples near current
							// location
							StateManager.getInstance().callUserSummaryListWS(
									genderSelection,
									StateManager.getInstance()
											.getUserSearchRadius(),
									mListAdapter.getCount()
											+ StateManager.getInstance()
													.getIgnoredBlockedMeUsersCount(),
									NbsBaseApplication.getInstance()
											.getDistanceUnitMeasure(),
									NbsBaseApplication.getInstance()
											.getUserListsFetchResultLimit(),
									true, null, null, null, null, null,action,null,null,null,null,false);

						}
					});

			// Both ends can be pulled, and both run the same paging request.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			mPullRefreshListView
					.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

						@Override
						public void onLastItemVisible() {
							// Shown each time the last row comes into view, pointing the user to
							// the pull-up gesture that loads more.
							Toast.makeText(getActivity(),
									R.string.pull_up_to_refresh,
									Toast.LENGTH_SHORT).show();
						}
					});

			// Need to use the Actual ListView when registering for Context Menu
			actualListView = mPullRefreshListView.getRefreshableView();

			registerForContextMenu(actualListView);

			// The adapter starts without a cursor; rows appear only when onLoadFinished swaps one
			// in.
			mListAdapter = new PeopleListAdapter(getActivity());

			actualListView.setAdapter(mListAdapter);

			actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Marks that a details screen is being opened, so onDestroy keeps the cached
					// rows and onStart reloads them on return.
					movedForward = true;
					PopularPeoplePullToRefreshFragment.this.index = actualListView
							.getFirstVisiblePosition();
					View v = actualListView.getChildAt(0);

					PopularPeoplePullToRefreshFragment.this.top = (v != null) ? v
							.getTop() : 0;
					
					// if the first row is partly scrolled off, anchor on the next one
					if(PopularPeoplePullToRefreshFragment.this.top < 0 && actualListView.getChildAt(1)!=null)	{
						PopularPeoplePullToRefreshFragment.this.index=	PopularPeoplePullToRefreshFragment.this.index+1 ;
						v = actualListView.getChildAt(1);
						PopularPeoplePullToRefreshFragment.this.top= v.getTop();
					}

					// list positions are offset by one against the adapter
					Cursor cursor = (Cursor) mListAdapter.getItem(position - 1);
					
					// Example: tapping list position 3 reads adapter item 2, and its user id
					// column decides which branch runs.
					int targetUserId = cursor
							.getInt(NbsUserContent.DbUserSummaryWrapper.Columns.USER_ID
									.getIndex());
					
					// Tapping one's own row calls displayUserProfile with 8; any other row stores
					// the target id and distance and requests that user's full details, passing
					// the online status as a string.
					if(targetUserId==StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue()){
						StateManager.getInstance().displayUserProfile(8);
					}else{
						double distance = cursor.getDouble(NbsUserContent.DbUserSummaryWrapper.Columns.DISTANCE.getIndex());
						StateManager.getInstance().setSelectedTargetUserId(
								targetUserId);
						int onlineStatus = cursor.getInt(NbsUserContent.DbUserSummaryWrapper.Columns.ONLINE_STATUS.getIndex());
						StateManager.getInstance().setSelectedTargetUserDistance(distance);
						StateManager.getInstance().callFullTargetUserDetailsWS(
								targetUserId,String.valueOf(onlineStatus));
					}


				}

			});
		}


		return rootView;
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






	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Log.d(TAG, "onCreateLoader and Loader ID is "
				+ id);

		Loader<Cursor> loader = null;

		switch (id) {
		case PEOPLE_WRAPPER_LOADER_ID:

			ProviderCriteria providerCriteria = new ProviderCriteria();
			// The popular list orders by likes count and every other list by distance, each with
			// its own ascending flag passed to addSortOrder.
			if(action!=null && action.equals("display_action_people_list_popular_list"))
			{
				providerCriteria.addSortOrder(NbsUserContent.DbUserSummaryWrapper.Columns.LIKES_COUNT, false);
			}else{
				providerCriteria.addSortOrder(NbsUserContent.DbUserSummaryWrapper.Columns.DISTANCE, true);
			}
			CursorLoader cursorLoader = new CursorLoader(getActivity(),
					NbsUserContent.DbUserSummaryWrapper.CONTENT_URI,
					NbsUserContent.DbUserSummaryWrapper.PROJECTION, null, null,
					providerCriteria.getOrderClause());

			loader = cursorLoader;

			break;
		}

		return loader;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		Log.d(TAG, "onLoadFinished and loader ID is " + loader.getId());

		switch (loader.getId()) {
		case PEOPLE_WRAPPER_LOADER_ID:

			if (mListAdapter != null) {
				mListAdapter.changeCursor(data);
			}

			if (actualListView != null) {
				// Setting the scroll to same place
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						// Posted so the selection runs after the list has handled the data change
						// rather than before it.
						actualListView.setSelectionFromTop(index, top);
					}
				});
			}

			// Requires mPullRefreshListView, which onCreateView sets.
			mPullRefreshListView.onRefreshComplete();

			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d(TAG, "onLoaderReset and loader ID is "
				+ loader.getId());
		switch (loader.getId()) {
		case PEOPLE_WRAPPER_LOADER_ID:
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
		// The Facebook banner is destroyed here, before the fragment's own teardown.
		if(adView!=null){
			adView.destroy();
		}
		// Destroying the loader in the activity's manager keeps it from staying registered there
		// after this fragment is gone.
		getActivity().getSupportLoaderManager().destroyLoader(PEOPLE_WRAPPER_LOADER_ID);
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Clear the cached list unless a user detail screen was opened from it
		if (!movedForward) {
			// Clearing is also skipped while the activity is finishing; otherwise the table is
			// emptied and the ignored count reset to zero, so the next list starts paging from
			// offset 0.
			if (!getActivity().isFinishing()) {

				getActivity()
						.getContentResolver()
						.delete(NbsUserContent.DbUserSummaryWrapper.CONTENT_URI,
								null, null);

				StateManager.getInstance().setIgnoredBlockedMeUsersCount(0);

				Log.d(TAG, "DATABASED CLEARED");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
	}

	@Override
	public void onDestroyView() {
		// The Google banner is destroyed with the view, and the field is cleared so a second call
		// finds nothing to destroy.
		if(adViewGoogle!=null){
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

		if (movedForward) {
			movedForward = false;
			getActivity().getSupportLoaderManager().restartLoader(
					PEOPLE_WRAPPER_LOADER_ID, null, this);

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
	 * Stops the refresh indicator once a request has finished
	 */
	public void onRequestFinished() {

		// Null before onCreateView, in which case a finished request changes nothing here.
		if (mPullRefreshListView != null)
			mPullRefreshListView.onRefreshComplete();

	}

	/**
	 * Gender filter sent with each request: -1 for all, 0 for women, 1 for men, as the menu items
	 * set it; it persists across pull refreshes and the place searches.
	 */
	private int genderSelection = -1;

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		menu.clear(); // this is a KEY line to prevent options items from other
						// than listviews from actually appearing in the current
						// listview when switched over
		super.onCreateOptionsMenu(menu, inflater);
		// The menu holds the search and gender items handled in onOptionsItemSelected.
		inflater.inflate(R.menu.search_user_menu, menu);
	}

	/**
	 * Autocomplete field of the current town dialog; the suggestion parser sets its adapter and
	 * the search button reads its text.
	 */
	private AutoCompleteTextView townOfResidenceAutoComplete;
	/**
	 * Hold the most recently started tasks; each text change replaces placesDownloadTask with a
	 * new one.
	 */
	private DownloadTask placesDownloadTask;
	private DownloadTask placeDetailsDownloadTask;
	private ParserTask placesParserTask;
	private ParserTask placeDetailsParserTask;

	/**
	 * Type codes shared by DownloadTask and ParserTask to choose between place suggestions and
	 * place details.
	 */
	final int PLACES = 0;
	final int PLACES_DETAILS = 1;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each filter or search empties the cached table and requests the first page at offset 0,
		// so the loader then shows only rows matching the new criteria.
		switch(item.getItemId()){
		// These two ids take no action here and fall through to the base class.
		case R.id.search_user_button :

			break;
		case R.id.filter_by_gender_menu_item:


			break;
		case R.id.show_women_only:
			
			// Women only; the table is emptied first so rows from the previous filter do not mix
			// with the new ones.
			genderSelection = 0;
			getActivity()
			.getContentResolver()
			.delete(NbsUserContent.DbUserSummaryWrapper.CONTENT_URI,
					null, null);
			StateManager.getInstance()
			.callUserSummaryListWS(genderSelection,
					StateManager.getInstance()
					.getUserSearchRadius(), 0,
					NbsBaseApplication.getInstance()
					.getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(),
					true, null, null, null, null,
					null,action,null,null,null,null,false);



			break;
		case R.id.show_men_only:
			// Men only, with the same clear-then-request steps.
			genderSelection = 1;
			getActivity()
			.getContentResolver()
			.delete(NbsUserContent.DbUserSummaryWrapper.CONTENT_URI,
					null, null);
			StateManager.getInstance()
			.callUserSummaryListWS(genderSelection,
					StateManager.getInstance()
					.getUserSearchRadius(), 0,
					NbsBaseApplication.getInstance()
					.getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(),
					true, null, null, null, null,
					null,action,null,null,null,null,false);


			break;
		case R.id.show_all:
			// Removes the gender filter.
			genderSelection = -1;
			getActivity()
			.getContentResolver()
			.delete(NbsUserContent.DbUserSummaryWrapper.CONTENT_URI,
					null, null);
			StateManager.getInstance()
			.callUserSummaryListWS(genderSelection,
					StateManager.getInstance()
					.getUserSearchRadius(), 0,
					NbsBaseApplication.getInstance()
					.getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(),
					true, null, null, null, null,
					null,action,null,null,null,null,false);


			break;
		case R.id.search_by_country_of_residence:
			// Opens a radio list of countries; the choice comes back in
			// onAlertDialogRadioItemSelected under the COUNTRY_PRIVATE tag.
			showAlertDialogRadio("COUNTRY_PRIVATE", this
					.getString(R.string.search_for_people),CommonUtils.getCountryList(getActivity()), 0,
					this.getString(R.string.search),
					this.getString(R.string.cancel));
			break;
		case R.id.search_by_town_of_residence:
			// Builds a custom dialog around a place autocomplete field; nothing is searched until
			// its search button is pressed.
			View dialogview = null;
			dialogview = mInflater.inflate(
					R.layout.edit_texts_dialog, null);

			townOfResidenceAutoComplete= (AutoCompleteTextView)dialogview.findViewById(R.id.residence_town_autocomplete);

			townOfResidenceAutoComplete.setVisibility(View.VISIBLE);

			townOfResidenceAutoComplete.setHint(R.string.town_of_residence_hint);
			// Suggestions start after two typed characters.
			townOfResidenceAutoComplete.setThreshold(2);
			townOfResidenceAutoComplete.addTextChangedListener(new TextWatcher(){


				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

					// Each text change starts a new download of suggestions for the whole text;
					// its parser task then replaces the field's adapter.
					placesDownloadTask = new DownloadTask(PLACES);

					String url = CommonUtils.getPlacesAutoCompleteUrl(s.toString(),"geocode");

					// Start downloading the place suggestions
					placesDownloadTask.execute(url);


				}


			});

			townOfResidenceAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int index, long id) {
					ListView lv = (ListView) arg0;
					SimpleAdapter adapter = (SimpleAdapter) arg0.getAdapter();

					@SuppressWarnings("rawtypes")
					HashMap hm = (HashMap) adapter.getItem(index);

					// Getting the description of the selected place
					String tokenizedDescription = (String) hm.get("description");
					// Keeps only the part before the first comma, e.g. a description "Town,
					// Region, Country" sets the field to "Town"; a description with no comma is
					// used whole.
					String desc = "";
					String[] tokens = tokenizedDescription.split(",");
					if(tokens!=null && tokens.length>0){
						desc = tokens[0].trim();
						townOfResidenceAutoComplete.setText(desc);

					}

					// Hides the keyboard once a suggestion is picked.
					hideVirturalKeyboard();
				}
			});

			// Focus is requested only on SDK versions above 11.
			if(Build.VERSION.SDK_INT >  11){
				townOfResidenceAutoComplete.requestFocus();
			}

			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(
					getActivity());
			SkinSelector.applyViewBackground(this.getThemeSelection(), null, dialogview);
			dialogbuilder.setView(dialogview);
			// The title is a gradient bar from getHeader instead of the default dialog title.
			dialogbuilder.setCustomTitle(getHeader(getString(R.string.search_by_town_of_residence)));

			final AlertDialog dialogDetails = dialogbuilder.create();

			Button submitButton = (Button) dialogview
					.findViewById(R.id.btn_change_names);
			submitButton.setText(R.string.search);

			// Clears the hint set above, so the field is shown without one.
			townOfResidenceAutoComplete.setHint("");

			submitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogDetails.dismiss(); //first dismiss the dialog
					//then make the server call
					getActivity()
					.getContentResolver()
					.delete(NbsUserContent.DbUserSummaryWrapper.CONTENT_URI,
							null, null);
					// The typed town text goes in the eighth argument, while gender, offset 0 and
					// the action follow the other searches.
					StateManager.getInstance()
					.callUserSummaryListWS(genderSelection,
							StateManager.getInstance()
							.getUserSearchRadius(), 0,
							NbsBaseApplication.getInstance()
							.getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(),
							true, null, townOfResidenceAutoComplete.getText().toString(), null, null,
							null,action,null,null,null,null,false);


				}
			});


			Button cancelbutton = (Button) dialogview
					.findViewById(R.id.btn_cancel);	
			cancelbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancel only closes the dialog; the table is left as it was.
					dialogDetails.dismiss();
				}
			});


			dialogDetails.show();
			break;
		case R.id.search_by_native_place:
			// Native place search through the radio dialog, answered under the NATIVE_PLACE tag.
			showAlertDialogRadio("NATIVE_PLACE", this
					.getString(R.string.search_for_people),CommonUtils.getOriginDistrictList(getActivity()), 0,
					this.getString(R.string.search),
					this.getString(R.string.cancel));
			break;
		case R.id.search_by_language:
			showAlertDialogRadio("LANGUAGE", this
					.getString(R.string.search_for_people),CommonUtils.getLanguages(getActivity()), 0,
					this.getString(R.string.search),
					this.getString(R.string.cancel));
			// Returns true directly, whereas the other cases break and reach the base class call
			// below.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a horizontal bar with the shared gradient background and an 18 dip centred title,
	 * inset 5 dp on each side.
	 */
	private LinearLayout getHeader(String title){
		LinearLayout headerLayout = new LinearLayout(getActivity());
		int sdk = Build.VERSION.SDK_INT;
		// setBackground exists only from Jelly Bean on; earlier versions use
		// setBackgroundDrawable.
		if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
			headerLayout.setBackgroundDrawable( Constants.THREE_POINT_DARK_GRADIENT);
		} else {
			headerLayout.setBackground(Constants.THREE_POINT_DARK_GRADIENT);
		}
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		int margin = dpToPx(5, getActivity());

		TextView titleTextView = getTitleTextView(title);

		// Zero width with weight 1 lets the title take the whole bar width.
		LinearLayout.LayoutParams pText = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		pText.setMargins(margin, margin, margin, margin);
		pText.gravity = Gravity.CENTER_VERTICAL;

		headerLayout.addView(titleTextView, 0, pText);

		return headerLayout;
	}


	private TextView getTitleTextView(String title){

		TextView t = new TextView(getActivity());
		t.setGravity(Gravity.CENTER);
		t.setText(title);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		return t;
	}

	/**
	 * Converts dp to pixels with the display density and rounds up, e.g. 5 dp at density 1.5 gives
	 * 7.5, returned as 8.
	 */
	protected static int dpToPx(int dp, Context context) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return (int)Math.ceil(px);
	}

	public void showAlertDialogRadio(String alertDialogFragmentTransactionTag,
			CharSequence title, CharSequence[] radioButtonContentList,
			int defaultSelectedRadioPosition, CharSequence positiveButtonText,
			CharSequence cancelButtonText) {
		// This fragment is passed as owner, so the choice returns through
		// onAlertDialogRadioItemSelected with the same tag.
		AlertDialogRadio.show(getFragmentManager(),
				alertDialogFragmentTransactionTag, title,
				radioButtonContentList, defaultSelectedRadioPosition,
				positiveButtonText, cancelButtonText, this);

	}

	@Override
	public void onAlertDialogRadioItemSelected(int position, String tag) {
		// The position indexes a string resource array for the tag, so that array must list its
		// items in the order the dialog showed them; tags are compared ignoring case.
		if(tag!=null && tag.equalsIgnoreCase("COUNTRY_PRIVATE")){

			String[] countriesArray = getResources().getStringArray(R.array.countries_array);

			if(countriesArray!=null && countriesArray.length > 0){
				// The country goes in the seventh argument, after the table is cleared, with
				// offset 0.
				String selectedCountry = countriesArray[position];

				getActivity()
				.getContentResolver()
				.delete(NbsUserContent.DbUserSummaryWrapper.CONTENT_URI,
						null, null);

				StateManager.getInstance()
				.callUserSummaryListWS(genderSelection,
						StateManager.getInstance()
						.getUserSearchRadius(), 0,
						NbsBaseApplication.getInstance()
						.getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(),
						true, selectedCountry, null, null, null, null,action,null,null,null,null,false);

			}
		}else if(tag!=null && tag.equalsIgnoreCase("NATIVE_PLACE")){

			String[] nativePlacesArray = getResources().getStringArray(R.array.origin_districts_array);

			if(nativePlacesArray!=null && nativePlacesArray.length > 0){
				// The district goes in the ninth argument.
				String selectedDistrict = nativePlacesArray[position];

				getActivity()
				.getContentResolver()
				.delete(NbsUserContent.DbUserSummaryWrapper.CONTENT_URI,
						null, null);

				StateManager.getInstance()
				.callUserSummaryListWS(genderSelection,
						StateManager.getInstance()
						.getUserSearchRadius(), 0,
						NbsBaseApplication.getInstance()
						.getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(),
						true, null, null, selectedDistrict, null, null,action,null,null,null,null,false);

			}

		}else if(tag!=null && tag.equalsIgnoreCase("LANGUAGE")){

			String[] languageArray = getResources().getStringArray(R.array.languages_list_array);

			if(languageArray!=null && languageArray.length > 0){
				// The language goes in the eleventh argument.
				String selectedLanguage = languageArray[position];

				getActivity()
				.getContentResolver()
				.delete(NbsUserContent.DbUserSummaryWrapper.CONTENT_URI,
						null, null);

				StateManager.getInstance()
				.callUserSummaryListWS(genderSelection,
						StateManager.getInstance()
						.getUserSearchRadius(), 0,
						NbsBaseApplication.getInstance()
						.getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(),
						true, null, null, null, null, selectedLanguage,action,null,null,null,null,false);

			}


		}
	}

	/**
	 * Reverse-geocodes a single GeoPoint and shows the result as the action bar title.
	 */
	private class DoBackgroundTask extends
	AsyncTask<GeoPoint, Void, List<Address>> {

		@Override
		protected List<Address> doInBackground(GeoPoint... locations) {
			List<Address> addresses = null;
			Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
			try {
				// GeoPoint holds microdegrees, so dividing by 1e6 gives degrees, e.g. 59913900
				// becomes 59.9139; at most one address is asked for.
				addresses = geocoder.getFromLocation(
						locations[0].getLatitudeE6() / 1e6,
						locations[0].getLongitudeE6() / 1e6, 1);

			} catch (IOException e) {
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				e.printStackTrace();
				// An I/O failure returns null, which onPostExecute treats like an empty result.
				return null;
			}
			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> result) {
			StringBuilder sb = new StringBuilder();
			try{
				if (result != null && result.size() > 0) {
					Address address = result.get(0);

					sb.append(address.getAddressLine(0) + ", ");
					if (address.getLocality() != null) {
						sb.append(address.getLocality() + ", ");
					}
					sb.append(address.getCountryName());
				}
				((SherlockFragmentActivity) getActivity())
				.getSupportActionBar().setTitle(sb.toString());
			}catch(Exception e){
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.e("DoBackgroundTask",e.getMessage(), e);
			}
		}
	}


	/** A subclass of AsyncTask */
	private class DownloadTask extends AsyncTask<String,Void,String>{

		/**
		 * Chooses which parser the downloaded text is handed to.
		 */
		private int downloadType=PLACES;

		// Constructor
		public DownloadTask(int type){
			this.downloadType = type;
		}

		@Override
		protected String doInBackground(String... url) {
			// Returns the empty string when the download fails; the parser then fails on it and
			// yields null.
			String data = "";

			try{				
				data = CommonUtils.downloadUrl(url[0]);
			}catch(Exception e){
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.d("Background Task",e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Hands the raw JSON to a ParserTask of the same type so parsing also runs off the
			// main thread.
			switch(downloadType){
			case PLACES:
				// Creating ParserTask for parsing Google Places
				placesParserTask = new ParserTask(PLACES);

				// Start parsing google places json data
				// This causes to execute doInBackground() of ParserTask class
				placesParserTask.execute(result);

				break;

			case PLACES_DETAILS :
				// Creating ParserTask for parsing Google Place details
				placeDetailsParserTask = new ParserTask(PLACES_DETAILS);

				// Starting Parsing the JSON string
				// This causes to execute doInBackground() of ParserTask class
				placeDetailsParserTask.execute(result);
			}		
		}
	}

	/** A class to parse the Google Places in JSON format */
	private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String,String>>>{

		/**
		 * Selects the place or place detail parser.
		 */
		int parserType = PLACES;

		public ParserTask(int type){
			this.parserType = type;
		}

		@Override
		protected List<HashMap<String, String>> doInBackground(String... jsonData) {

			// Any failure, including parsing an empty download, leaves the result null.
			List<HashMap<String, String>> list = null;

			try{
				JSONObject jObject = new JSONObject(jsonData[0]);

				switch(parserType){
				case PLACES :
					PlaceJSONParser placeJsonParser = new PlaceJSONParser();
					// Getting the parsed data as a List construct
					list = placeJsonParser.parse(jObject);
					break;
				case PLACES_DETAILS :
					PlaceDetailsJSONParser placeDetailsJsonParser = new PlaceDetailsJSONParser();
					// Getting the parsed data as a List construct
					list = placeDetailsJsonParser.parse(jObject);
				}

			}catch(Exception e){
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.d("Exception",e.toString());
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {				

			// For suggestions, a null result leaves the field's adapter unchanged; otherwise a new
			// SimpleAdapter maps each entry's description to the row text.
			switch(parserType){
			case PLACES :
				String[] from = new String[] { "description"};
				int[] to = new int[] { android.R.id.text1 };

				// Creating a SimpleAdapter for the AutoCompleteTextView
				if (result == null) {
					break;
				}
				SimpleAdapter adapter = new SimpleAdapter(getActivity(), result, android.R.layout.select_dialog_item, from, to);				

				// Setting the adapter
				townOfResidenceAutoComplete.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case PLACES_DETAILS :
				// Reads the first detail entry's lat and lng strings as doubles.
				HashMap<String, String> hm = result.get(0);					
				// Getting latitude from the parsed data
				double latitude = Double.parseDouble(hm.get("lat"));					
				// Getting longitude from the parsed data
				double longitude = Double.parseDouble(hm.get("lng"));
				break;
			}

		}			
	}


	/**
	 * Cursor adapter for the user summary rows of the list.
	 */
	@SuppressWarnings("deprecation")
	class PeopleListAdapter extends CursorAdapter {

		public PeopleListAdapter(Context context) {


			// Starts with no cursor and without automatic requery; the cursor comes from
			// onLoadFinished.
			super(context, null, false);
			Log.d(TAG
					+ ".PeopleListAdapter",
					"PeopleListAdapter()");
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			Log.d(
					TAG + ".PeopleListAdapter",
					"bindView to cursor and view is "
							+ view.toString());

			// Rows are reused, so each bind refills the holder that newView attached to the row.
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.populateView(cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// when the new view is created, create the view holder
			// that represents it too
			Log.d(TAG + ".PeopleListAdapter", "newView and parent is "
					+ parent.toString());

			// Inflated without a parent, so layout parameters on the row's root element are not
			// applied.
			View view = mInflater.inflate(R.layout.popular_user_list_item,
					null);

			ViewHolder viewHolder = new ViewHolder(view);

			view.setTag(viewHolder);

			return view;
		}
	}

	/**
	 * Viewholder pattern - used here to associate the row element as part of
	 * the cursor adapter to reflect the current position in the cursor.
	 */
	class ViewHolder {
		/**
		 * Recreated on every bind with room for 50 chars; copyStringToBuffer allocates a larger
		 * array when the name is longer.
		 */
		private CharArrayBuffer mCharArrayBufferName;
		private TextView mTextViewName;
		private TextView mTextViewDistance;
		private ImageView mUserImage;
		private ImageView mAccountTypeImage;
		private ImageView mOnlineStatusImage;
		private TextView mTextViewLikesCount;
		private TextView mTextViewPeopleCount;

		/**
		 * Finds the row's views once and forces the photo to the default thumbnail size.
		 */
		public ViewHolder(View view) {

			Log.d(
					TAG + ".ViewHolder",
					"ViewHolder() new row View and view is "
							+ view.toString());

			mTextViewName = (TextView) view
					.findViewById(R.id.user_name_textview);
			mTextViewDistance = (TextView) view
					.findViewById(R.id.user_distance_textview);
			mUserImage = (ImageView) view
					.findViewById(R.id.user_item_list_image);
			if (mUserImage != null) {
				
				mUserImage.getLayoutParams().height = defaultThumbNailHeight;
				mUserImage.getLayoutParams().width = defaultThumbNailWidth;
			}
			RelativeLayout viewContainer = (RelativeLayout)view.findViewById(R.id.user_list_inner_layout);
			SkinSelector.applyUserSummaryItemBackground(getThemeSelection(), viewContainer);
			mAccountTypeImage= (ImageView)view.findViewById(R.id.account_type_icon);
			mOnlineStatusImage= (ImageView)view.findViewById(R.id.online_icon);

			mTextViewLikesCount = (TextView)view.findViewById(R.id.number_of_likes);
			mTextViewPeopleCount = (TextView)view.findViewById(R.id.popular_count);

		}
		public void populateView(final Cursor c) {
			mCharArrayBufferName = new CharArrayBuffer(50);
			Log.d(TAG + ".ViewHolder", "populateView");

			/*
			 * Swap in the user name string for this view
			 */
			c.copyStringToBuffer(
					NbsUserContent.DbUserSummaryWrapper.Columns.NAME.getIndex(),
					mCharArrayBufferName);

			// Only sizeCopied chars of the buffer are valid, so the string is built from that
			// span.
			final String name = new String(mCharArrayBufferName.data, 0, mCharArrayBufferName.sizeCopied);

			mTextViewName.setText(name);

			if (StateManager.getInstance().getDistanceMeasureType() == 1) {
				

			}


			final int likesCount = c.getInt(
					NbsUserContent.DbUserSummaryWrapper.Columns.LIKES_COUNT.getIndex());

			// Exactly one like uses the singular word, e.g. "1 vote"; any other count, 0 included,
			// uses the plural.
			if (likesCount == 1) {
				mTextViewLikesCount
						.setText(likesCount
								+ " "
								+ PopularPeoplePullToRefreshFragment.this.getResources()
										.getString(R.string.vote));
			} else {
				mTextViewLikesCount
						.setText(likesCount
								+ " "
								+ PopularPeoplePullToRefreshFragment.this.getResources()
										.getString(R.string.votes));
			}

			// Distance text is always left empty in this list.
			mTextViewDistance.setText("");
			
			// Rank shown is the cursor position plus one, e.g. the third row of the sorted result
			// shows 3.
			mTextViewPeopleCount.setText(String.valueOf(c.getPosition()+1));
			
			/*
			 * Swap in the profile photo url string for this view
			 */

			String bitmapName = c
					.getString(NbsUserContent.DbUserSummaryWrapper.Columns.PROFILE_PHOTO_URL
							.getIndex());

			// A missing photo URL is replaced by the server's default contact image path.
			if (bitmapName == null) {

				bitmapName = NbsBaseApplication.getInstance().getServerUrl() 
						+ "/nbsimages/userimages/default_user_images/ic_contact_picture.png";

			}

			
			setImageTag(mUserImage, bitmapName);
			
			ImageLoader il = initImageLoader();
			
			// The size is reset on each bind because initImageLoader just re-read the defaults.
			mUserImage.getLayoutParams().height = defaultThumbNailHeight;
			mUserImage.getLayoutParams().width = defaultThumbNailWidth;
			
			il.displayImage(bitmapName, mUserImage);
			
			// getInt returns a primitive, so the boxed value is never null; 2 shows the gold star,
			// 1 the silver star, and anything else hides the icon while keeping its space.
			Integer accountType = c.getInt(
					NbsUserContent.DbUserSummaryWrapper.Columns.ACCOUNT_TYPE
							.getIndex());

			if (accountType!=null && accountType.intValue() == 2) {
				mAccountTypeImage.setImageResource(R.drawable.gold_star);
				mAccountTypeImage.setVisibility(View.VISIBLE);
			} else if (accountType!= null && accountType.intValue() == 1) {
				mAccountTypeImage.setImageResource(R.drawable.silver_star);
				mAccountTypeImage.setVisibility(View.VISIBLE);
			} else if(accountType!= null && accountType.intValue() == 0){
				mAccountTypeImage.setVisibility(View.INVISIBLE);
			}else{
				mAccountTypeImage.setVisibility(View.INVISIBLE);
			}

			Integer onlineStatus = c.getInt(
					NbsUserContent.DbUserSummaryWrapper.Columns.ONLINE_STATUS.getIndex());

			// 2 shows the online icon, 1 idle and -1 full logout; any other value shows offline.
			if(onlineStatus!=null && onlineStatus.intValue()==2){
				mOnlineStatusImage.setImageResource(R.drawable.ic_online);
			}else if(onlineStatus!=null && onlineStatus.intValue()==1){
				mOnlineStatusImage.setImageResource(R.drawable.ic_idle);
			}else if(onlineStatus!=null && onlineStatus.intValue()==-1){
				mOnlineStatusImage.setImageResource(R.drawable.ic_full_logout);
			}else{
				mOnlineStatusImage.setImageResource(R.drawable.ic_offline);
			}
		}
	}
	
	
	/**
	 * Hides the soft keyboard only when the focused view is an EditText, which includes the
	 * autocomplete field.
	 */
	private void hideVirturalKeyboard(){
		View v = getActivity().getCurrentFocus();
		if(v!=null && v instanceof EditText){
			InputMethodManager mgr = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			mgr.hideSoftInputFromWindow(v.getWindowToken(),0);   
		}
	}
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * Replaces any earlier Facebook banner with a new 320 by 50 one in the container; on error it
	 * hides the container and tries fallback network 3 or 1, and any other fallback value shows
	 * nothing more.
	 */
	private void showFacebookAdNetwork(){
		try{
			adViewContainer = (RelativeLayout) rootView.findViewById(R.id.popular_people_list_ad_banner);

			if(adView!=null){
				adView.destroy();
			}
			adView = new com.facebook.ads.AdView(getActivity(), NbsBaseApplication.getInstance().getPopularPeopleListAdBanner(), AdSize.BANNER_320_50);

			// Add the ad view to your activity layout
			adViewContainer.addView(adView);

			adView.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);

			// Set an ad listener to check events.
			adView.setAdListener(new AdListener() {

				@Override
				public void onError(Ad ad, AdError error) {
					adViewContainer.setVisibility(View.GONE);
					CommonUtils.sendEventGAnalytics("ADS","POPULAR_PEOPLE_LIST_BANNER_LOAD_FAILED",null);
					if(NbsBaseApplication.getInstance().getFallbackAdNetwork()==3){
						showMillenMediaAdNetwork();
					}else if(NbsBaseApplication.getInstance().getFallbackAdNetwork()==1){
						showAdMoblMedia();
					}
				}

				@Override
				public void onAdLoaded(Ad ad) {
					CommonUtils.sendEventGAnalytics("ADS","POPULAR_PEOPLE_LIST_BANNER_LOAD_SUCCESS",null);		
				}

				@Override
				public void onAdClicked(Ad ad) {
					CommonUtils.sendEventGAnalytics("ADS","POPULAR_PEOPLE_LIST_BANNER_CLICKED",null);
				}
			});



			adView.loadAd();

		}catch(Exception e){
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("DoBackgroundTask",e.getMessage(), e);
		}

	}
	/**
	 * Adds a standard Google banner and keeps it in adViewGoogle so onDestroyView can destroy it;
	 * a failed load hides the container and tries fallback network 3 or 2.
	 */
	private void showAdMoblMedia(){
		try{

			adViewContainer = (RelativeLayout) rootView.findViewById(R.id.popular_people_list_ad_banner);

			com.google.android.gms.ads.AdView ad = 
					new com.google.android.gms.ads.AdView(getActivity());
			adViewGoogle = ad;

			ad.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
			ad.setAdUnitId(NbsBaseApplication.getInstance().getGooglePopularPeopleListAdBanner());

			// Create an ad request.
			AdRequest.Builder adRequest = new AdRequest.Builder();
			
			
			// Add the AdView to the view hierarchy. The view will have no size
			// until
			// the ad is loaded.
			adViewContainer.addView(ad);

			ad.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);

			ad.setAdListener(new com.google.android.gms.ads.AdListener(){

				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					adViewContainer.setVisibility(View.GONE);

					CommonUtils.sendEventGAnalytics("ADS","POPULAR_PEOPLE_LIST_BANNER_FAILED",null);
					if(NbsBaseApplication.getInstance().getFallbackAdNetwork()==3){
						showMillenMediaAdNetwork();
					}else if(NbsBaseApplication.getInstance().getFallbackAdNetwork()==2){
						showFacebookAdNetwork();
					}

				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					CommonUtils.sendEventGAnalytics("ADS","POPULAR_PEOPLE_LIST_BANNER_CLICKED",null);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					CommonUtils.sendEventGAnalytics("ADS","POPULAR_PEOPLE_LIST_BANNER_SUCCESS",null);	

				}

			});
			// Start loading the ad.
			ad.loadAd(adRequest.build());
		}catch(Exception e){
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("DoBackgroundTask",e.getMessage(), e);
		}
	}

	private void showMillenMediaAdNetwork(){
		try{
			// Picks the largest placement the screen fits: 728 by 90, then 480 by 60, else the 320
			// by 50 default.
			if (CommonUtils.canFit(728, getActivity())) { 
				placementWidth = 728; 
				placementHeight = 90; 
			} else if (CommonUtils.canFit(480, getActivity())){ 
				placementWidth = 480; 
				placementHeight = 60; 
			}

			adViewContainer = (RelativeLayout) rootView.findViewById(R.id.popular_people_list_ad_banner);

			adViewMm = new MMAdView(getActivity());            
			adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaPopularPeopleListAdBanner());  
			
			final MMRequest request = new MMRequest();
			adViewMm.setMMRequest(request);
			
			// Uses the SDK's default ad view id.
			adViewMm.setId(MMSDK.getDefaultAdId());        
			adViewMm.setWidth(placementWidth);
			adViewMm.setHeight(placementHeight);

			// Add the MMAdView to your layout
			adViewContainer.addView(adViewMm);        

			adViewMm.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);

			adViewMm.setListener(new RequestListener(){

				@Override
				public void MMAdRequestIsCaching(MMAd arg0) {

				}

				@Override
				public void MMAdOverlayLaunched(MMAd arg0) {

				}
				@Override
				public void MMAdOverlayClosed(MMAd arg0) {

				}

				@Override
				public void requestFailed(MMAd ad,final MMException error) {
					// A failed request only hides the container; no fallback network is tried from
					// here.
					adViewContainer.setVisibility(View.GONE);
					CommonUtils.sendEventGAnalytics("ADS","POPULAR_PEOPLE_LIST_BANNER_FAILED",null);

				}

				@Override
				public void requestCompleted(final MMAd ad) {
					// A completed request shows the container again, even after an earlier failure
					// hid it.
					adViewContainer.setVisibility(View.VISIBLE);
					CommonUtils.sendEventGAnalytics("ADS","POPULAR_PEOPLE_LIST_BANNER_SUCCESS",null);
				}

				@Override
				public void onSingleTap(MMAd arg0) {
					CommonUtils.sendEventGAnalytics("ADS","POPULAR_PEOPLE_LIST_BANNER_CLICKED",null);
				}
			});



			// Start loading the ad.
			adViewMm.getAd();	
		}catch(Exception e){
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("DoBackgroundTask",e.getMessage(), e);
		}

	}

}
