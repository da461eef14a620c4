/*
 * Shows the home feed as a pull-to-refresh list that a CursorLoader reads from the HomeFeedSummary
 * provider table, while StateManager is asked for records in pages of up to 100. onCreate empties
 * the table, starts the loader and requests the first page; onLoadFinished swaps the cursor into
 * PeopleListAdapter and restores the scroll position held in index and top.
 * ViewHolder.populateView styles each row by feed type and routes taps to homefeedClicked or the
 * comments screens, setting movedForward so onStart requeries and onDestroy keeps the table. Menu
 * items and radio dialogs clear the table and refetch, and a banner from one of three ad networks
 * sits above the list.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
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
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.data.provider.NbsHomeContent;
import com.belvevik.luul.data.provider.NbsHomeContent.HomeFeedSummary;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.dialogs.AlertDialogRadio;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonImageLoadingListener;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.PlaceDetailsJSONParser;
import com.belvevik.luul.utils.PlaceJSONParser;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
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
import com.sromku.simple.fb.SimpleFacebook;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Serves as its own LoaderCallbacks for HOME_FEED_LOADER_ID and as the AlertDialogRadioOwner
 * passed to AlertDialogRadio.show, so loader results and radio selections both come back to this
 * instance's methods.
 */
public class HomeFeedPullToRefreshFragment extends BaseNavigationFragment implements LoaderManager.LoaderCallbacks<Cursor>, AlertDialogRadio.AlertDialogRadioOwner {

	private static final String TAG = HomeFeedPullToRefreshFragment.class.getSimpleName();

	/**
	 * Id of the feed loader in the activity's LoaderManager; onCreate, onStart and onDestroy
	 * address the loader by it and the callbacks switch on it, so another loader in the same
	 * activity must not reuse it.
	 */
	private static final int HOME_FEED_LOADER_ID = 884;

	/**
	 * Pull-to-refresh wrapper from R.layout.pull_to_refresh_list; the inner ListView it wraps is
	 * kept in actualListView, and onLoadFinished and onRequestFinished call onRefreshComplete on
	 * it to stop the refresh indicator.
	 */
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Feed type the next request asks for: -1 until a menu item picks one of 1, 2, 3, 4, 5, 9 or
	 * 10, and the value is passed unchanged as the first argument of every callHomeFeedListWS call
	 * here.
	 */
	public int getCurrentlySelectedFeedType() {
		return currentlySelectedFeedType;
	}

	public void setCurrentlySelectedFeedType(int currentlySelectedFeedType) {
		this.currentlySelectedFeedType = currentlySelectedFeedType;
	}

	/**
	 * Created in onCreateView with no cursor; onLoadFinished and onLoaderReset swap its cursor,
	 * and onRefresh uses its getCount as part of the next request offset.
	 */
	private PeopleListAdapter mListAdapter;
	/**
	 * Activity inflater taken in onCreate; newView and showSponsorsDialog inflate with it, so both
	 * depend on onCreate having run first.
	 */
	private LayoutInflater mInflater;
	/**
	 * Saved scroll state: index is the adapter position of the row to restore and top its pixel
	 * offset from the list top. onRefresh, homefeedClicked and both comments click handlers
	 * capture them; onLoadFinished applies them with setSelectionFromTop after each new cursor.
	 */
	private int index;
	private int top;	
	/**
	 * Set when a tap leaves for another screen. While true, onDestroy keeps the table and its
	 * ignored-count; onStart resets it and restarts the loader so the list comes back from the
	 * same table at the saved position.
	 */
	private boolean movedForward = false;	
	ListView actualListView;
	/**
	 * Last row view built by newView; it is a field so newView can return it after its try block.
	 */
	View homeFeedItemView;	
	/**
	 * Root view returned by onCreateView. The three ad methods look up the banner container in it,
	 * so they can only work after onCreateView has assigned it.
	 */
	ViewGroup localViewGroup = null;
	public int currentlySelectedFeedType = -1;	


	/**
	 * Millennial Media banner size in pixels, 320 by 50 unless showMillenMediaAdNetwork finds room
	 * for 728 or 480; a raised size stays in these fields for later calls.
	 */
	int placementWidth = 320;
	int placementHeight = 50;
	/**
	 * Facebook banner, destroyed in onDestroy and before showFacebookAdNetwork creates a
	 * replacement.
	 */
	private AdView adView;
	/**
	 * Google banner, destroyed and cleared in onDestroyView.
	 */
	private com.google.android.gms.ads.AdView adViewGoogle;
	/**
	 * Banner container from R.id.home_feed_ad_banner; every ad method reassigns it and the ad
	 * listeners hide or show it according to the load result.
	 */
	RelativeLayout adViewContainer;
	MMAdView adViewMm;

	/**
	 * Target of place suggestions: ParserTask sets a SimpleAdapter on it after a PLACES parse.
	 */
	private AutoCompleteTextView townOfResidenceAutoComplete;
	/**
	 * Task chain handles: a DownloadTask of one type creates the ParserTask of the same type in
	 * its onPostExecute and keeps it in the matching field.
	 */
	private ParserTask placesParserTask;
	private  ParserTask placeDetailsParserTask;
	private DownloadTask placesDownloadTask;
	private DownloadTask placeDetailsDownloadTask;

	/**
	 * Type codes shared by DownloadTask and ParserTask; they choose which parser reads the JSON
	 * and what onPostExecute does with the result.
	 */
	final int PLACES = 0;
	final int PLACES_DETAILS = 1;
	private int currentlySelectedSearchOption = -1;

	private int selectIndex;

	private AlertDialog dialog;

	/**
	 * Creates the fragment with no arguments; all setup happens in the lifecycle methods below.
	 */
	public static final HomeFeedPullToRefreshFragment newInstance() {
		HomeFeedPullToRefreshFragment f = new HomeFeedPullToRefreshFragment();
		Log.d(TAG, "newInstance and the instance is " + f);
		return f;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		try {
			this.setTitle(this.getActivity().getResources().getString(R.string.my_home));
			// Needed for the host to call onCreateOptionsMenu and onOptionsItemSelected on this
			// fragment.
			this.setHasOptionsMenu(true);
			
			// Emptying the table first means the loader below cannot show rows left by an earlier
			// feed; a failed delete is only printed and setup continues.
			try {
				//Start by clearing the database	
				getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			} 

			// If the activity already holds a loader with this id, restartLoader drops its data
			// and builds a new one through onCreateLoader; otherwise initLoader creates it. Either
			// way this instance becomes the callback target.
			Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(HOME_FEED_LOADER_ID);
			if (loader == null) {
				getActivity().getSupportLoaderManager().initLoader(HOME_FEED_LOADER_ID, null, this);
			} else {
				getActivity().getSupportLoaderManager().restartLoader(HOME_FEED_LOADER_ID, null, this);
			}		

			// Kept for newView and showSponsorsDialog, which inflate rows and the sponsors dialog
			// with it.
			mInflater = getActivity().getLayoutInflater();
			// Its result is discarded here; populateView asks initImageLoader again for each image
			// it displays.
			initImageLoader();

			// Clears the table once more right before the first page is requested from offset 0
			// for the current feed type, which is -1 on a new fragment, with 10 as the fifth
			// argument.
			getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);		
			//Start by downloading max 100 records
			StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, 0, NbsBaseApplication.getInstance().getDistanceUnitMeasure(), 10, true);
			// Recorded in onCreate only, so it counts once per fragment instance rather than on
			// every return to the screen.
			CommonUtils.recordScreenViewGAnalytics("HOME FEEDS SCREEN");
		} catch (Exception e) {
			// Any failure in the setup above lands here; it is sent to ACRA only when the
			// debugging flag is on, and otherwise just printed.
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Returns the application-wide loader from NbsBaseApplication; nothing is configured here.
	 */
	private ImageLoader initImageLoader() {
		ImageLoader mImageLoader = NbsBaseApplication.getImageLoaderNew();
		return mImageLoader;
	}

	/**
	 * Tags the view with the first URL only; populateView passes the URL it is about to display,
	 * so the tag records what the view was last asked to show.
	 */
	private void setImageTag(ImageView imageView, String localPhotoUri, String remotePhotoUri) {
		imageView.setTag(localPhotoUri);
	}

	/**
	 * Tags the view with the single URL given.
	 */
	private void setImageTag(ImageView imageView, String remotePhotoUri) {
		imageView.setTag(remotePhotoUri);
	}

	@Override
	public View	onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		// With no activity attached nothing is built and the current localViewGroup, null on a
		// first call, is returned.
		Activity activity = getActivity();
		if (activity != null) {
			// SkinSelector inflates the themed layout into localViewGroup, which both the ad
			// methods and the list lookup below search.
			localViewGroup = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container, R.layout.pull_to_refresh_list);

			// Ad networks: 1 = Google, 2 = Facebook, 3 = Millennial Media
			if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 2) {
				// Ads are shown only when isEnableAdmob is on; getAdNetwork then picks the primary
				// network, and any other value leaves the banner container as the layout defines
				// it.
				showFacebookAdNetwork();
			} else if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 1) {
				showAdMoblMedia();
			} else if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 3) {
				showMillenMediaAdNetwork();
			}	

			mPullRefreshListView = (PullToRefreshListView) localViewGroup.findViewById(R.id.pull_refresh_list);

			// Both pull directions request the next page; the scroll position is saved first so
			// onLoadFinished can put the user back where they were.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// When the first visible row is partly scrolled off (top below 0) the next row
					// is used instead, so the restore lines up on a whole row. Example: first
					// visible position 4 at top -30 with the second child at top 50 gives index 5,
					// top 50.
					index = actualListView.getFirstVisiblePosition();
					View v = actualListView.getChildAt(0);
					top = (v == null) ? 0 : v.getTop();

					if(top<0&&actualListView.getChildAt(1)!=null){
						index+=1;
						v = actualListView.getChildAt(1);
						top = v.getTop();
					}

					// Abbreviated date and time of this pull, shown as the last-updated label in
					// the pull header.
					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					// The offset counts rows already in the adapter plus users StateManager
					// counted as ignored or blocked, so the next page continues after every record
					// already fetched. Example: 100 rows in the adapter and 3 ignored gives offset
					// 103. The page asks for 100 records with 10 as the fifth argument.
					StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, mListAdapter.getCount() + 
							StateManager.getInstance().getIgnoredBlockedMeUsersCountHomeFeed(), NbsBaseApplication.getInstance().getDistanceUnitMeasure(), 10, true);

				}

			});		

			// BOTH lets pulls from the top and from the bottom fire the same onRefresh, so either
			// gesture fetches the next page.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

			// Reaching the last row only shows a hint toast; loading more still needs a pull.
			mPullRefreshListView.setOnLastItemVisibleListener(
					new PullToRefreshBase.OnLastItemVisibleListener() {
						@Override
						public void onLastItemVisible() {
							Toast.makeText(getActivity(), R.string.pull_up_to_refresh, Toast.LENGTH_SHORT).show();
						}
					});


			/**
			 * The adapter is set on the 'ListView' returned by getRefreshableView().
			 */
			actualListView = mPullRefreshListView.getRefreshableView();
			registerForContextMenu(actualListView);

			// The adapter starts empty; rows appear when onLoadFinished hands it a cursor.
			mListAdapter = new PeopleListAdapter(getActivity());
			actualListView.setAdapter(mListAdapter);
			actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Row clicks are handled by the views inside each row
				}
			});

		}

		return localViewGroup;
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
		Log.d(TAG, "onCreateLoader and Loader ID is " + id);
		// Only HOME_FEED_LOADER_ID builds a loader; any other id returns null.
		Loader<Cursor> loader = null;
		switch (id) {
		case HOME_FEED_LOADER_ID :
			// Reads every row of HomeFeedSummary with its PROJECTION, no selection and no sort
			// order, so rows come in the provider's default order. populateView reads columns by
			// HomeFeedSummary.Columns indexes, which therefore must match the order of PROJECTION.
			loader = new CursorLoader(getActivity(), 
					NbsHomeContent.HomeFeedSummary.CONTENT_URI,
					NbsHomeContent.HomeFeedSummary.PROJECTION,
					null,
					null,
					null);
			break;		
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Log.d(TAG, "onLoadFinished and loader ID is " + loader.getId());			
		switch (loader.getId()) {
		case HOME_FEED_LOADER_ID :	
			// changeCursor closes the previous cursor after swapping, so nothing else may keep
			// using the old one.
			if (mListAdapter != null) {
				//Switch the cursor for the ListAdapter				
				mListAdapter.changeCursor(data);
				
			}
			if (actualListView != null) {
				
				// Posted so setSelectionFromTop runs after the list has processed the new data and
				// acts on the new row count. On the first load index and top are both 0, so the
				// list shows from the start.
				actualListView.post(new Runnable() {
					@Override
					public void run() {
						actualListView.setSelectionFromTop(index, top);
					}
				});		
				
			}

			// Ends the refresh indicator whether the load followed a pull, a menu choice or the
			// first request.
			mPullRefreshListView.onRefreshComplete();		 
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d(TAG, "onLoaderReset and loader ID is " + loader.getId());
		switch (loader.getId()) {
		case HOME_FEED_LOADER_ID :
			// Drops the adapter's reference to the cursor the loader is about to release.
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
		// Releases the Facebook banner; the Google banner is released earlier, in onDestroyView.
		if (adView != null) {
			adView.destroy();
		}
		// Destroys the loader in the activity's manager so it no longer delivers cursors to this
		// fragment.
		getActivity().getSupportLoaderManager().destroyLoader(HOME_FEED_LOADER_ID);

		super.onDestroy();
		Log.d(TAG, "onDestroy");

		//Clear the database after fragment is destroyed
		if (!movedForward && !getActivity().isFinishing()) {
			// The table is emptied, and the ignored-count behind the paging offset reset to 0,
			// only when the user did not leave for another screen and the activity is not
			// finishing; when movedForward is true the stored feed is kept.
			getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);
			StateManager.getInstance().setIgnoredBlockedMeUsersCountHomeFeed(0);
			Log.d(TAG, "DATABASED CLEARED");
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
	}

	@Override
	public void onDestroyView() {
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

		// Only a return from a forward screen restarts the loader; resetting the flag first keeps
		// later starts from requerying. The index and top saved at the tap are restored when the
		// new cursor arrives in onLoadFinished.
		if (movedForward) {
			movedForward = false;
			getActivity().getSupportLoaderManager().restartLoader(HOME_FEED_LOADER_ID, null, this);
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
	 * Stops the pull indicator when a request finishes; nothing happens before onCreateView has
	 * created the list.
	 */
	public void onRequestFinished() {	
		if (mPullRefreshListView != null) {
			mPullRefreshListView.onRefreshComplete();
			//Check to see if we need to call StateManager.setSlidingMenuShowingFirstTime(false); (in the case of our first login after new app install)
			//This Sliding Menu will only work it is in the same this Activity (Home Screen)
			if (StateManager.getInstance().isSlidingMenuShowingFirstTime() && getActivity() instanceof ControlActivity) {
				// The flag is cleared before toggling, so the sliding menu opens by itself once,
				// and only when the host is a ControlActivity.
				StateManager.getInstance().setSlidingMenuShowingFirstTime(false);
				((ControlActivity)getActivity()).toggle(); //Show the Left Menu
			}
		}
	}


	/**
	 * Fetches the text at url[0] off the main thread and, back on the main thread, hands it to a
	 * ParserTask of the same type; PLACES and PLACES_DETAILS are the only types acted on.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {
		private int downloadType=0;

		// Constructor
		public DownloadTask(int type){
			downloadType = type;
		}

		@Override
		protected String doInBackground(String... url) {
			// A failed download is reported and the initial value returned instead of an
			// exception, so the parse step still runs and deals with unusable text in its own
			// catch.
			String data = "";
			try{
				data = CommonUtils.downloadUrl(url[0]);
			}catch(Exception e){
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}				
				Log.d("Background Task",e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			

			// Each result gets a new ParserTask, since an AsyncTask instance can be executed only
			// once.
			switch(downloadType){
			case PLACES:
				// Creating ParserTask for parsing Google Places
				placesParserTask = new ParserTask(PLACES);

				// Start parsing google places json data
				placesParserTask.execute(result);

				break;

			case PLACES_DETAILS :
				// Creating ParserTask for parsing Google Place details
				placeDetailsParserTask = new ParserTask(PLACES_DETAILS);

				// Starting Parsing the JSON string
				placeDetailsParserTask.execute(result);
			}		
		}		
	}

	/** A class, to parse the Google Places in JSON format */
	private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String,String>> >{

		/**
		 * Set by the constructor to PLACES or PLACES_DETAILS; chooses both the parser and the
		 * result handling.
		 */
		int parserType = 0;

		public ParserTask(int type){
			parserType = type;
		}

		@Override
		protected List<HashMap<String, String>>  doInBackground(String... jsonData) {					

			// Stays null when the JSON cannot be built or parsed, or when parserType matches
			// neither code.
			List<HashMap<String, String>> places = null;

			try {
				JSONObject jObject = new JSONObject(jsonData[0]);		

				switch(parserType){
				case PLACES :
					PlaceJSONParser placeJsonParser = new PlaceJSONParser();
					// Getting the parsed data as a List construct
					places = placeJsonParser.parse(jObject);
					break;
				case PLACES_DETAILS :
					PlaceDetailsJSONParser placeDetailsJsonParser = new PlaceDetailsJSONParser();
					// Getting the parsed data as a List construct
					places = placeDetailsJsonParser.parse(jObject);						
				}		
			} catch (Exception e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.d("Exception",e.toString());
			}
			return places;		
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {	
			switch(parserType){
			case PLACES:
				// For PLACES, each map's description value fills android.R.id.text1 in a
				// dialog-item row of the suggestions dropdown; a null result leaves before
				// touching the adapter.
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

				// For PLACES_DETAILS the first map holds the place's lat and lng strings, which
				// are parsed to doubles here.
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
	 * Turns a GeoPoint into a one-line address in the background and shows it as the action bar
	 * title on the main thread.
	 */
	private class DoBackgroundTask extends AsyncTask<GeoPoint, Void, List<Address>> 
	{
		@Override
		protected List<Address> doInBackground(GeoPoint... locations) {
			// GeoPoint stores microdegrees, so dividing by 1E6 gives degrees: 51500000 becomes
			// 51.5. Only one address is asked for.
			Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
			List<Address> addresses = null;
			try
			{
				//Use the Geocoder to get the address
				addresses = geoCoder.getFromLocation
						(locations[0].getLatitudeE6() / 1E6, locations[0].getLongitudeE6()/ 1E6, 1 );
			}catch (IOException e){
				//Error with GeocoderService
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}

				e.printStackTrace();
			}
			// Null when the geocoder fails with an IOException.
			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {
			StringBuilder mStringBuilder = new StringBuilder();

			try
			{
				if (addresses != null && addresses.size()>0)
				{
					Address address = addresses.get(0);

					//Concatenate the location
					mStringBuilder.append(address.getAddressLine(0) + ", "); 
					if (address.getLocality() != null) {
						mStringBuilder.append(address.getLocality() + ", ");
					}
					mStringBuilder.append(address.getCountryName());

				}

				//Show the address as the action bar title
				((SherlockFragmentActivity)getActivity()).getSupportActionBar().setTitle(mStringBuilder.toString());

			}catch(Exception e){
				// Any failure, such as a host that is not a SherlockFragmentActivity, is reported
				// and the title is left as it was.
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.e(DoBackgroundTask.class.getSimpleName(), e.getMessage(), e);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items left by other fragments before inflating this fragment's search menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.home_feed_search_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Never set to true below, so every item except business_offers is also passed to the
		// superclass.
		boolean defaultResult = false;

		switch (item.getItemId()) {
		case R.id.who_is_online_m_i:

			// Online users: marks the next people call as an online-user call, empties the back
			// stack and shows the people list.
			CommonUtils.sendEventGAnalytics("SEARCHES", "HOME_FEED_MENU_WHO_IS_ONLINE", null);
			StateManager.getInstance().setShowOnlineUserCall(true);
			//Pop the whole back stack before placing the new search results on top
			FragmentManager fm = this.getSherlockActivity().getSupportFragmentManager();
			// POP_BACK_STACK_INCLUSIVE with a null name pops every entry, so Back from the people
			// list does not return to earlier stacked screens.
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			StateManager.getInstance().displayPeople(18,"display_action_people_list_nearby_people");

			break;
		case R.id.home_feed_search_user_button:
			break;		
		case R.id.new_members:
			//Clear current list
			CommonUtils.sendEventGAnalytics("SEARCHES", "HOME_FEED_TYPE_USER_NEW", null);
			// Each feed-type item follows the same steps: set the type, empty the table, and
			// request 100 records from offset 0 with the app's fetch limit in place of the 10 used
			// by onCreate. Types are 2 new members, 1 votes, 3 visits, 4 quotes, 5 photos, 9 new
			// businesses and 10 offers.
			currentlySelectedFeedType = 2;
			getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);
			StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, 0, NbsBaseApplication.getInstance().getDistanceUnitMeasure(), NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true);

			break;			
		case R.id.my_votes:
			//Clear current list
			CommonUtils.sendEventGAnalytics("SEARCHES", "HOME_FEED_TYPE_USER_LIKES", null);
			currentlySelectedFeedType = 1;
			getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);
			//Start by downloading max 100 records
			StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, 0, NbsBaseApplication.getInstance().getDistanceUnitMeasure(), NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true);

			break;		
		case R.id.my_visits:
			//Clear current list
			CommonUtils.sendEventGAnalytics("SEARCHES", "HOME_FEED_TYPE_USER_VISIT", null);
			currentlySelectedFeedType = 3;
			getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);
			//Start by downloading max 100 records
			StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, 0, NbsBaseApplication.getInstance().getDistanceUnitMeasure(), NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true);

			break;
		case R.id.quotes:
			//Clear current list
			CommonUtils.sendEventGAnalytics("SEARCHES", "HOME_FEED_TYPE_USER_MOTTO_CHANGE", null);					
			currentlySelectedFeedType = 4;
			getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);
			//Start by downloading max 100 records
			StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, 0, NbsBaseApplication.getInstance().getDistanceUnitMeasure(), NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true);

			break;				
		case R.id.new_profile_photos:
			//Clear current list
			CommonUtils.sendEventGAnalytics("SEARCHES", "HOME_FEED_TYPE_USER_ADDED_NEW_PHOTO", null);
			currentlySelectedFeedType = 5;
			getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);
			//Start by downloading max 100 records
			StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, 0, NbsBaseApplication.getInstance().getDistanceUnitMeasure(), NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true);

			break;
		case R.id.new_businesses:
			//Clear current list
			currentlySelectedFeedType = 9;
			//Start by downloading max 100 records
			CommonUtils.sendEventGAnalytics("SEARCHES", "HOME_FEED_TYPE_BUSINESS_NEW", null);

			getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);

			StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, 0, NbsBaseApplication.getInstance().getDistanceUnitMeasure(), NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true);

			break;
		case R.id.business_offers:
			//Clear current list
			CommonUtils.sendEventGAnalytics("SEARCHES", "HOME_FEED_TYPE_BUSINESS_OFFER", null);

			currentlySelectedFeedType = 10;
			//Start by downloading max 100 records
			getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);

			StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, 0, NbsBaseApplication.getInstance().getDistanceUnitMeasure(), NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true);
			// Returns true directly, skipping the superclass call the other items get.
			return true;
		default:
			break;
		}
		if (!defaultResult) {
			defaultResult = super.onOptionsItemSelected(item);
		}
		return defaultResult;
	}    


	/**
	 * Display a dialog with a radio button list
	 * @param tag A tag used to identify your dialog when managed by the fragment manager.
	 * @param title The dialog's title.
	 * @param buttons The different radio button options
	 * @param defaultSelectedButton The position of the selected button
	 * @param positiveButtonText The label of the positive button.
	 * @param negativeButtonText The label of the negative button.
	 * 
	 */

	public void showAlertDialogRadio(String tag, CharSequence title,
			CharSequence[] buttons, int defaultSelectedButton,
			CharSequence positiveButtonText, CharSequence negativeButtonText) {

		// Passes this fragment as owner so the choice arrives in onAlertDialogRadioItemSelected
		// with the same tag.
		AlertDialogRadio.show(getFragmentManager(), tag, title, buttons, defaultSelectedButton,
				positiveButtonText, negativeButtonText, this);
	}


	@Override
	public void onAlertDialogRadioItemSelected(int position, String tag) {
		// Each known tag, compared ignoring case, indexes its own string array with position, so
		// position must lie inside that array; then the table is emptied and the current feed type
		// fetched again from offset 0. A null or unknown tag does nothing.
		if(tag != null && tag.equalsIgnoreCase("COUNTRY_PRIVATE")) {					
			String[] locationAllCountriesArray = getResources().getStringArray(R.array.countries_array);
			if (locationAllCountriesArray != null && locationAllCountriesArray.length > 0) {
				String countrySelected = locationAllCountriesArray[position];
				getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);
				//Start by downloading max 100 records
				StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, 0, NbsBaseApplication.getInstance().getDistanceUnitMeasure(), 10, true);
			}
		} else if(tag != null && tag.equalsIgnoreCase("NATIVE_PLACE")) {
			String[] nativePlaceArray = getResources().getStringArray(R.array.origin_districts_array);
			if (nativePlaceArray != null && nativePlaceArray.length > 0) {
				String nativePlaceSelected = nativePlaceArray[position];
				getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);
				//Start by downloading max 100 records
				StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, 0, NbsBaseApplication.getInstance().getDistanceUnitMeasure(), 10, true);
			}
		} else if(tag != null && tag.equalsIgnoreCase("REGISTRATION_PURPOSE")) {
			String[] relationShipArray = getResources().getStringArray(R.array.seeking_array_values);
			if (relationShipArray != null && relationShipArray.length > 0) {
				String relationSelected = relationShipArray[position];
				getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);
				//Start by downloading max 100 records
				StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, 0, NbsBaseApplication.getInstance().getDistanceUnitMeasure(), 10, true);
			}
		} 	
		else if(tag != null && tag.equalsIgnoreCase("LANGUAGE")) {
			String[] languagesArray = getResources().getStringArray(R.array.languages_list_array);
			if (languagesArray != null && languagesArray.length > 0) {
				String languageSelected = languagesArray[position];
				getActivity().getContentResolver().delete(NbsHomeContent.HomeFeedSummary.CONTENT_URI, null, null);
				StateManager.getInstance().callHomeFeedListWS(currentlySelectedFeedType, 100, 0, NbsBaseApplication.getInstance().getDistanceUnitMeasure(), 10, true); 
			}
		}
	}

	private void hideVirturalKeyboard() {
		// Hide the Virtual Keyboard
		View view = this.getActivity().getCurrentFocus();
		// Only a focused EditText has its keyboard hidden; any other focused view, or no focus,
		// leaves the keyboard as it is.
		if (view != null) {
			if (view instanceof EditText) {
				InputMethodManager mgr = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				IBinder windowToken = view.getWindowToken();
				mgr.hideSoftInputFromWindow(windowToken, 0);
			}
		}
	}

	/**
	 * Row
	 *  
	 */
	class PeopleListAdapter extends CursorAdapter {

		public PeopleListAdapter(Context context) {
			super(context, null, false); //passing a null cursor and specifying that no auto-requery should occur as it will be done with the CursorLoader
			Log.d("HomeFeedPullToRefreshFragment.PeopleListAdapter", "PeopleListAdapter()");
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			try {
				Log.d("HomeFeedPullToRefreshFragment.PeopleListAdapter", "bindView to cursor and view is " + view.toString());
				// Every row view comes from newView with a ViewHolder tag, so recycled rows are
				// rebound without findViewById; an exception while binding is logged and that row
				// keeps its previous content.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				viewHolder.populateView(cursor);
			}catch(Exception e) {
				Log.d("HomeFeedPullToRefreshFragment.PeopleListAdapter", "bindView to cursor Exception", e);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			Log.d("HomeFeedPullToRefreshFragment.PeopleListAdapter", "newView and parent is " + parent.toString());
			try {
				// Inflated without a parent, then themed by SkinSelector, then given its
				// ViewHolder as tag for bindView.
				homeFeedItemView = mInflater.inflate(R.layout.home_feed_item, null);

				//Set the Background
				homeFeedItemView = SkinSelector.applyUserSummaryItemBackground(getThemeSelection(), homeFeedItemView);

				ViewHolder vh = new ViewHolder(homeFeedItemView);
				homeFeedItemView.setTag(vh);

			}catch(Exception e) {
				e.printStackTrace();
			}
			return homeFeedItemView;
		}
		/**
		 * Returns 1 for every row, whatever the cursor holds, so all rows share one recycling
		 * pool.
		 */
		private int getItemViewType(Cursor cursor) {
			// Every row currently uses view type 1
			String isJobType = "1";
			return (isJobType.equals("1")) ? 1 : 0;
		}
		@Override
		public int getItemViewType(int position) {
			Cursor cursor = (Cursor) getItem(position);
			return getItemViewType(cursor);
		}
		@Override
		public int getViewTypeCount() {
			// Two types are declared so both 0 and 1 are valid type values; only 1 is produced.
			return 2;
		}
	}
	private void homefeedClicked(View viewPassed) {
		// Set first, so even a tap that opens nothing keeps the table on destroy and requeries on
		// the next start.
		movedForward = true;
		try{
			// Same scroll capture as onRefresh, so the return lands on the row the user was
			// reading.
			index = actualListView.getFirstVisiblePosition();
			View v = actualListView.getChildAt(0);
			top = (v == null) ? 0 : v.getTop();

			if(top<0&&actualListView.getChildAt(1)!=null){
				index+=1;
				top = actualListView.getChildAt(1).getTop();
			}

			//make sure position is not zero(0)
			int indexSelected = this.actualListView.getPositionForView(viewPassed);
			indexSelected = (indexSelected > 0) ? indexSelected : 1;

			Cursor cursor = (Cursor) mListAdapter.getItem(indexSelected - 1); //List positions are shifted by one relative to the adapter
			int selectedTargetEntityId = cursor.getInt(HomeFeedSummary.Columns.ENTITY_ID.getIndex());
			int feedType = cursor.getInt(HomeFeedSummary.Columns.FEED_TYPE.getIndex());
			// User feed types 1, 2, 3, 4, 5, 13, 14, 15 and 16 open a profile, 9 a business and 12
			// its link; types 6, 7, 8, 10 and 11 match no branch and open nothing.
			if (feedType == 2 || feedType == 5
					|| feedType == 1 || feedType == 4
					|| feedType == 14 || feedType == 14
					|| feedType == 15 || feedType == 13
					|| feedType == 3 || feedType == 16) {
				//Open the Profile Details page						


				// Display the full Profile details
				if (selectedTargetEntityId == StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue()) {
					//Display the current logged on user full profile/details
					StateManager.getInstance().displayUserProfile(8);
				} else {				
					//Store the selected Target User
					double distance = cursor.getDouble(HomeFeedSummary.Columns.DISTANCE.getIndex());
					// Another user's id and distance are stored in StateManager before the details
					// request.
					StateManager.getInstance().setSelectedTargetUserId(selectedTargetEntityId);
					StateManager.getInstance().setSelectedTargetUserDistance(distance);		
					//Call the Target User Details/Profile/Full WS
					if (TextUtils.isEmpty(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getProfilePhotoUrl())) {
						// The second argument is null when the logged-on user has no profile photo
						// URL, otherwise "0".
						StateManager.getInstance().callFullTargetUserDetailsWS(selectedTargetEntityId, null);		
					} else {
						StateManager.getInstance().callFullTargetUserDetailsWS(selectedTargetEntityId, "0");		
					}
				}					

			} else if (feedType == 9) {
				//Open the BusinessDetails
				try {
					// For a business the entity id is its business id; it and the distance go to
					// StateManager, and the details call reads the id back from there.
					double distance = cursor.getDouble(HomeFeedSummary.Columns.DISTANCE.getIndex());
					//Call the Business Details/Profile Activity
					StateManager.getInstance().setSelectedBusinessId(selectedTargetEntityId);  //we are storing the Biz Id (which could be different than the user Id)
					StateManager.getInstance().setSelectedBusinessDistance(distance);	//we are also storing the distance
					StateManager.getInstance().callFullSingleBusinessDetailsWS(StateManager.getInstance().getSelectedBusinessId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (feedType == 12) {
				// Public notification: open the target of its link
				try {
					// Type 12 rows act on the link in INTERNET_URL by prefix, tested in order; an
					// empty link does nothing, a link matching no prefix or suffix opens with
					// ACTION_VIEW, and any exception here is dropped without a report.
					String urlToLoad = cursor.getString(HomeFeedSummary.Columns.INTERNET_URL.getIndex());
					if (!TextUtils.isEmpty(urlToLoad)) {
						if (urlToLoad.startsWith("fragment://group_chat")) {
							//Join the Group Chat
							CommonUtils.sendEventGAnalytics("HOME_FEED_CLICKS", "HOME_FEED_CHAT_GROUP", null);
							StateManager.getInstance().displayPeople(24,"display_action_people_list_nearby_people");
						} else if (urlToLoad.startsWith("fragment://register_business")) {
							//Register a business
							CommonUtils.sendEventGAnalytics("HOME_FEED_CLICKS", "HOME_FEED_REGISTER_BUSINESS", null);
							StateManager.getInstance().displaySelection(null, "register_business");
						}
						else if (urlToLoad.startsWith("fragment://show_sponsors")) {
							CommonUtils.sendEventGAnalytics("HOME_FEED_CLICKS", "HOME_FEED_SPONSORS", null);
							showSponsorsDialog();
						} else if (urlToLoad.startsWith("facebook://share")) {
							try {
								CommonUtils.sendEventGAnalytics("HOME_FEED_CLICKS", "HOME_FEED_FACEBOOK_SHARE", null);
								StateManager.getInstance().setSimpleFacebookRequestType(4);
								//Login to Facebook for "Share on Facebook"
								StateManager.getInstance().setFbIsProfileRequest(false);
								StateManager.getInstance().setmSimpleFacebook(SimpleFacebook.getInstance(getActivity()));
								StateManager.getInstance().getmSimpleFacebook().login(StateManager.getInstance().getmOnLoginListener());
							} catch (Exception e) {
								if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
									CommonUtils.sendCaughtExceptionToAcra(e);
								}
							}
						} else if (urlToLoad.startsWith("local://album")) {
							// Album links are not opened from the home feed
						} else if (urlToLoad.startsWith("fragment://show_tvs")) {
							CommonUtils.sendEventGAnalytics("HOME_FEED_CLICKS", "HOME_FEED_TVS", null);							
							// The TV and radio pickers need a non-empty media station list;
							// without one an error toast is shown instead.
							if (NbsBaseApplication.getInstance().getMediaStationList().size() > 0) {
								LinearLayout title = CommonUtils.getHeader(getString(R.string.select_a_tv), getActivity());
								String themeSelection = getThemeSelection();
								CommonUtils.showTVsList(((ControlActivity)getActivity()), title, themeSelection);
							} else {
								Toast.makeText(getActivity(), R.string.general_error_tv, Toast.LENGTH_LONG).show();
							}				
						}
						else if (urlToLoad.startsWith("fragment://show_radios")) {
							CommonUtils.sendEventGAnalytics("HOME_FEED_CLICKS", "HOME_FEED_RADIOS", null);
							if (NbsBaseApplication.getInstance().getMediaStationList().size() > 0) {
								LinearLayout title = CommonUtils.getHeader(getString(R.string.select_a_radio), getActivity());
								String themeSelection = getThemeSelection();
								CommonUtils.showRadioList(((ControlActivity)getActivity()), title, themeSelection);
							}	else {
								Toast.makeText(getActivity(), R.string.general_error_radio, Toast.LENGTH_LONG).show();
							}
						} else if (urlToLoad.startsWith("fragment://online_users")) {
							CommonUtils.sendEventGAnalytics("HOME_FEED_CLICKS", "HOME_FEED_WHO_IS_ONLINE", null);
							StateManager.getInstance().setShowOnlineUserCall(true);
							StateManager.getInstance().displayPeople(18,"display_action_people_list_nearby_people");											
						} else if (urlToLoad.startsWith("fragment://nearby_restaurants")) {	
							CommonUtils.sendEventGAnalytics("HOME_FEED_CLICKS", "HOME_FEED_NEARBY_RESTAURANTS", null);
							// Sets category 2 and the search radius before showing businesses with
							// no query string.
							StateManager.getInstance().setSelectedCategoryTypeId(2);
							StateManager.getInstance().setBusinessSearchRadius(20020);
							StateManager.getInstance().displayBusinesses(2, null); //String query																			
						} else if (urlToLoad.startsWith("fragment://marriage_dating")) {	
							showMarriageDating();																						
						} else if (urlToLoad.startsWith("app://launchapp")) {	
							
				               // Launches the companion app when it is installed; otherwise opens
				               // its store listing.
				               boolean appinstalled = CommonUtils.appInstalledOrNot("com.waamoapps.somalitvsradios", getActivity());
				               if (appinstalled) {
				            	   Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.waamoapps.somalitvsradios");
				            	   startActivity(LaunchIntent);
				               }else{
				            		Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("market://details?id=com.waamoapps.somalitvsradios"));
									startActivity(intent);
				               }
						} else if (urlToLoad.endsWith(".apk")) {	
							
				               // Links ending in .apk also launch the companion app when
				               // installed; otherwise the link itself is opened with ACTION_VIEW.
				               boolean appinstalled = CommonUtils.appInstalledOrNot("com.waamoapps.somalitvsradios", getActivity());
				               if (appinstalled) {
				            	   Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.waamoapps.somalitvsradios");
				            	   startActivity(LaunchIntent);
				               }else{								
								Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(urlToLoad));
								this.startActivity(viewIntent);	
				               }
				        } else {
							Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(urlToLoad));
							this.startActivity(viewIntent);						
						}
					}
				} catch (Exception e) {
					//Ignore
				}
			}
		} catch (Exception e) {
			// Failures outside the type 12 block, such as a missing cursor or logged-on user, are
			// reported only under the debugging flag.
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}		
	}


	/**
	 * Holds the subviews of one home_feed_item row, looked up once in the constructor and reused
	 * by populateView each time the row is rebound.
	 */
	class ViewHolder {
		private TextView mTextViewCategoryTitle;
		private ImageView ownerImageView;
		private ImageView moreImageView;
		private TextView mTextViewFeedTitle;
		private TextView mTextViewDate;
		private TextView mTextViewStartDate;
		private TextView mTextViewEndDate;
		private TextView mTextViewDistance;
		private TextView mTextViewLikesCount;
		private TextView mTextViewFeedDescription;
		private ImageView feedImageView;
		private TextView mTextViewCreatedDateLabel;
		private LinearLayout mCreatedDateLayout;
		private TextView mTextViewStartDateLabel;
		private LinearLayout mStartDateLayout;
		private TextView mTextViewEndDateLabel;
		private LinearLayout mEndDateLayout;
		private TextView mTextViewDistanceLabel;
		private LinearLayout mDistanceLayout;
		private TextView mTextViewLikesCountLabel;
		private LinearLayout mLikesCountLayout;
		private RelativeLayout commentsLayoutAdd;
		private RelativeLayout commentsLayoutList;
		private LinearLayout topFeedsLayout;
		private TextView mTextViewCommentsCount;

		/**
		 * Looks up each subview once; the ids come from R.layout.home_feed_item, which newView
		 * inflates before building the holder.
		 */
		public ViewHolder(View view) {
			// create a new "Holder" with subviews
			Log.d("HomeFeedPullToRefreshFragment.ViewHolder", "ViewHolder() new row View and view is " + view.toString());
			mTextViewCategoryTitle = (TextView)view.findViewById(R.id.category_title);
			ownerImageView = (ImageView) view.findViewById(R.id.owner_user_icon);
			moreImageView = (ImageView) view.findViewById(R.id.ic_more);
			mTextViewFeedTitle = (TextView)view.findViewById(R.id.feed_title);
			mTextViewDate = (TextView)view.findViewById(R.id.feed_date);
			mTextViewStartDate = (TextView)view.findViewById(R.id.start_date);
			mTextViewEndDate = (TextView)view.findViewById(R.id.end_date);
			mTextViewDistance = (TextView)view.findViewById(R.id.feed_distance);
			mTextViewLikesCount = (TextView)view.findViewById(R.id.feed_total_votes);
			mTextViewFeedDescription = (TextView)view.findViewById(R.id.feed_description);
			feedImageView = (ImageView) view.findViewById(R.id.feed_image);

			mTextViewCreatedDateLabel = (TextView)view.findViewById(R.id.feed_date_label);
			mCreatedDateLayout = (LinearLayout) view.findViewById(R.id.feed_date_layout);

			mTextViewStartDateLabel = (TextView)view.findViewById(R.id.start_date_label);
			mStartDateLayout = (LinearLayout) view.findViewById(R.id.start_date_layout);

			mTextViewEndDateLabel = (TextView)view.findViewById(R.id.end_date_label);
			mEndDateLayout = (LinearLayout) view.findViewById(R.id.end_date_layout);

			mTextViewDistanceLabel = (TextView)view.findViewById(R.id.feed_distance_label);
			mDistanceLayout = (LinearLayout) view.findViewById(R.id.distance_layout);

			mTextViewLikesCountLabel = (TextView)view.findViewById(R.id.feed_total_votes_label);
			mLikesCountLayout = (LinearLayout) view.findViewById(R.id.total_votes_layout);

			commentsLayoutAdd = (RelativeLayout) view.findViewById(R.id.row_bottom_zero);
			commentsLayoutList = (RelativeLayout) view.findViewById(R.id.row_bottom_one);
			topFeedsLayout = (LinearLayout) view.findViewById(R.id.top_feed_layout);
			mTextViewCommentsCount = (TextView)view.findViewById(R.id.bottom_textview_counter);
		}	

		/**
		 * Rebinds one possibly recycled row. Labels, the category icon, distance text and
		 * visibilities are set before the feed-type branches because the view may still show a
		 * previous entry.
		 */
		public void populateView(Cursor cursor) {
			
			// Final because the click listeners created below capture them; each rebind creates
			// new listeners holding the new values.
			final int feedType = cursor.getInt(HomeFeedSummary.Columns.FEED_TYPE.getIndex());
			final int feedId = cursor.getInt(HomeFeedSummary.Columns.FEED_ID.getIndex());
			final int entityId = cursor.getInt(HomeFeedSummary.Columns.ENTITY_ID.getIndex());
			String name = cursor.getString(HomeFeedSummary.Columns.NAME.getIndex());
			// 1 selects the male variant of a description; any other value selects the female one.
			int isMale = cursor.getInt(HomeFeedSummary.Columns.IS_MALE.getIndex());

			// Labels are set on every bind because types 13, 14 and 15 rename the created-date
			// label and a reused row would keep that name.
			mTextViewCreatedDateLabel.setText(getString(R.string.date) + " : ");
			mTextViewStartDateLabel.setText(getString(R.string.start_date) + " : ");
			mTextViewEndDateLabel.setText(getString(R.string.end_date) + " : ");	

			//Clear the distance text
			mTextViewDistance.setText("");			
			mTextViewDistanceLabel.setText(getString(R.string.distance) + " : ");

			// A new listener per bind; homefeedClicked finds the row from the clicked view's list
			// position, not from values captured here.
			topFeedsLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					homefeedClicked(v);				
				}
			});

			// Cleared here because types 6 to 10 set no icon and would otherwise show the reused
			// row's.
			mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Unit suffix for the distance: km when the StateManager measure type is 1, otherwise
			// mi.
			String distanceMeasureString = "mi";
			if (StateManager.getInstance().getDistanceMeasureType() == 1) {
				distanceMeasureString = "km";
			}

			String purpose = cursor.getString(HomeFeedSummary.Columns.PURPOSE.getIndex());

			// Shown in the comments counter at the end: null gives (0), and 5 gives (5) with a
			// leading space.
			if (purpose == null) {
				purpose = "(0)";
			}else {
				purpose = " ("+purpose+")";
			}
			String descriptionEng = cursor.getString(HomeFeedSummary.Columns.DESCRIPTION_ENG.getIndex());
			String descriptionSom = cursor.getString(HomeFeedSummary.Columns.DESCRIPTION_SOM.getIndex());
			String titleEng = cursor.getString(HomeFeedSummary.Columns.TITLE_ENG.getIndex());
			String titleSom = cursor.getString(HomeFeedSummary.Columns.TITLE_SOM.getIndex());
			String dateCreated = cursor.getString(HomeFeedSummary.Columns.DATE_CREATED.getIndex());
			String startDate = cursor.getString(HomeFeedSummary.Columns.START_DATE.getIndex());
			String endDate = cursor.getString(HomeFeedSummary.Columns.END_DATE.getIndex());

			// Server strings (yyyy-MM-dd HH:mm:ss) are parsed, formatted as a medium date with a
			// short time in the default zone, and then parsed back with a UTC formatter to get the
			// Date shown below. All three fields share one try, so a failure on one field leaves
			// the later fields' Dates null. The start and end strings stay the server's, which the
			// checks below compare with its "1970-01-01 00:00:00" placeholder.
			java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT);
			SimpleDateFormat simpleDateFormat = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			Date dateCreatedDate = null; Date startDateDate = null; Date endDateDate = null;
			// Parsing a null date string throws, so such a row lands in the catch and gets none of
			// the later dates either.
			SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				dateCreatedDate = simpleDateFormat.parse(df.format(serverDateFormat.parse(dateCreated)));
				startDateDate = simpleDateFormat.parse(df.format(serverDateFormat.parse(startDate)));
				endDateDate = simpleDateFormat.parse(df.format(serverDateFormat.parse(endDate)));
			} catch (Exception e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				e.printStackTrace();
			}

			//Set Defaults			
			mTextViewLikesCountLabel.setText(getString(R.string.total_votes) + " :  ");
			// Likes are shown only when above 0; 1 and larger counts are written the same way.
			int likesCount = cursor.getInt(HomeFeedSummary.Columns.LIKES_COUNT.getIndex());
			if (likesCount > 0) {
				if (likesCount == 1) {
					mTextViewLikesCount.setText(String.valueOf(likesCount));
				} else {
					mTextViewLikesCount.setText(String.valueOf(likesCount));
				}
				mTextViewLikesCount.setVisibility(View.VISIBLE);
				mTextViewLikesCountLabel.setVisibility(View.VISIBLE);
				mLikesCountLayout.setVisibility(View.VISIBLE);
			} else {
				mTextViewLikesCount.setVisibility(View.GONE);
				mTextViewLikesCountLabel.setVisibility(View.GONE);
				mLikesCountLayout.setVisibility(View.GONE);
			}

			//Only populate Date if not null
			if (!TextUtils.isEmpty(dateCreated) && !dateCreated.equals("1970-01-01 00:00:00") && dateCreatedDate != null) {		
				mTextViewDate.setText(df.format(dateCreatedDate));
				mTextViewDate.setVisibility(View.VISIBLE);
				mTextViewCreatedDateLabel.setVisibility(View.VISIBLE);
				mCreatedDateLayout.setVisibility(View.VISIBLE);
			} else {
				mTextViewDate.setVisibility(View.GONE);
				mTextViewCreatedDateLabel.setVisibility(View.GONE);
				mCreatedDateLayout.setVisibility(View.GONE);
			}

			//Only populate Start Date if not null
			if (!TextUtils.isEmpty(startDate) && !startDate.equals("1970-01-01 00:00:00") && startDateDate != null) {		
				mTextViewStartDate.setText(df.format(startDateDate));
				mTextViewStartDate.setVisibility(View.VISIBLE);
				mTextViewStartDateLabel.setVisibility(View.VISIBLE);
				mStartDateLayout.setVisibility(View.VISIBLE);
			} else {
				mTextViewStartDate.setVisibility(View.GONE);
				mTextViewStartDateLabel.setVisibility(View.GONE);
				mStartDateLayout.setVisibility(View.GONE);
			}

			//Only populate End Date if not null
			if (!TextUtils.isEmpty(endDate) && !endDate.equals("1970-01-01 00:00:00") && endDateDate != null) {		
				mTextViewEndDate.setText(df.format(endDateDate));
				mTextViewEndDate.setVisibility(View.VISIBLE);
				mTextViewEndDateLabel.setVisibility(View.VISIBLE);
				mEndDateLayout.setVisibility(View.VISIBLE);
			} else {
				mTextViewEndDate.setVisibility(View.GONE);
				mTextViewEndDateLabel.setVisibility(View.GONE);
				mEndDateLayout.setVisibility(View.GONE);
			}

			//Only populate Distance if not null
			double distance = cursor.getDouble(HomeFeedSummary.Columns.DISTANCE.getIndex());
			// A value of -1 hides the distance; String.valueOf never yields an empty string for a
			// double, so -1 is the only check that decides. Example: 2.345 shows as 2.3 km, with
			// the decimal separator of the default locale.
			if (!TextUtils.isEmpty(String.valueOf(distance)) && distance != -1) {		
				mTextViewDistance.setText(String.format("%.1f", distance) + " " + distanceMeasureString);
				mTextViewDistance.setVisibility(View.VISIBLE);
				mTextViewDistanceLabel.setVisibility(View.VISIBLE);
				mDistanceLayout.setVisibility(View.VISIBLE);
			} else {
				mTextViewDistance.setVisibility(View.GONE);
				mTextViewDistanceLabel.setVisibility(View.GONE);
				mDistanceLayout.setVisibility(View.GONE);
			}
			// Language code bn selects the TITLE_SOM and DESCRIPTION_SOM columns; any other
			// language uses the ENG ones.
			String language = Locale.getDefault().getLanguage();


			// The category title, icon and title line are chosen by feed type. Most user types put
			// the name in bold yellow HTML followed by a description picked by isMale; 9 uses one
			// description, 6, 7, 8 and 10 use plain fixed text, and 11 and 12 show the localized
			// title column.
			if (feedType == 1) {
				mTextViewCategoryTitle.setText(R.string.you_got_a_vote);

				if (isMale ==1) {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.you_got_a_vote_description_male)));	
				} else {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.you_got_a_vote_description_female)));
				}
				mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sliding_menu_icon_likes, 0, 0, 0);
			} else if (feedType == 2) {
				mTextViewCategoryTitle.setText(R.string.someone_nearby_just_joined);
				if (isMale ==1) {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.just_joined_description_male)));	
				} else {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.just_joined_description_female)));
				}
				mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sliding_menu_icon_friend_requests, 0, 0, 0);

			} else if (feedType == 3) {
				mTextViewCategoryTitle.setText(R.string.you_got_a_visit);
				mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.has_viewed_your_profile)));
				
				mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sliding_menu_icon_groups, 0, 0, 0);
			} else if (feedType == 5) {
				mTextViewCategoryTitle.setText(R.string.profile_photo_change);
				if (isMale ==1) {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.profile_photo_change_description_male)));	
				} else {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.profile_photo_change_description_female)));
				}
				mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sliding_menu_icon_albums, 0, 0, 0);
			} else if (feedType == 4) {
				mTextViewCategoryTitle.setText(R.string.new_quote);
				if (isMale ==1) {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.new_quote_description_male)));	
				} else {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.new_quote_description_female)));
				}
				mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.actionbar_icon_status_update, 0, 0, 0);
			}  else if (feedType == 14) {
				mTextViewCategoryTitle.setText(R.string.second_most_popular);
				if (isMale ==1) {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.second_most_popular_description_male)));	
				} else {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.second_most_popular_description_female)));
				}				
				// Types 13, 14 and 15 relabel the created date as since.
				mTextViewCreatedDateLabel.setText(getString(R.string.since) + " : ");
				mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sliding_menu_icon_rate, 0, 0, 0);
			}  else if (feedType == 15) {
				mTextViewCategoryTitle.setText(R.string.third_most_popular);
				if (isMale ==1) {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.third_most_popular_description_male)));	
				} else {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.third_most_popular_description_female)));
				}
				mTextViewCreatedDateLabel.setText(getString(R.string.since) + " : ");
				mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sliding_menu_icon_rate, 0, 0, 0);
			} else if (feedType == 9) {
				mTextViewCategoryTitle.setText(R.string.nearby_business_just_added);
				mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.nearby_business_just_added_description)));
			} 				
			else if (feedType == 10) {
				// Types 10, 6, 7 and 8 join the name to fixed English text rather than string
				// resources.
				mTextViewCategoryTitle.setText("NEARBY BUSINESS OFFER IS ON!");
				mTextViewFeedTitle.setText(name + " makes a special offer for you!");		
			} 				
			else if (feedType == 6) {
				mTextViewCategoryTitle.setText("NEARBY EVENT JUST ADDED!");
				mTextViewFeedTitle.setText(name + " has just been added to SomaliApp");
			} 
			else if (feedType == 7) {
				mTextViewCategoryTitle.setText("NEARBY EVENT JUST CHANGED!");
				mTextViewFeedTitle.setText(name + " has just been modified");
			}
			else if (feedType == 8) {
				mTextViewCategoryTitle.setText("NEARBY EVENT OFFER IS ON!");
				mTextViewFeedTitle.setText(name + " is on a special deal for you!");
			}		
			else if (feedType == 11) { //Sponsored promotion
				// A sponsored promotion, like type 12, shows the localized title column rather
				// than the name.
				mTextViewCategoryTitle.setText(R.string.sponsored_promotion);			
				if (language != null && language.equalsIgnoreCase("bn")) {
					mTextViewFeedTitle.setText(titleSom);
				} else {
					mTextViewFeedTitle.setText(titleEng);
				}	
				mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sliding_menu_icon_subscriptions, 0, 0, 0);
			} else if (feedType == 13) { //Most Popular User
				mTextViewCategoryTitle.setText(R.string.the_most_popular);
				if (isMale ==1) {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'><b> "+name + "    </b>  </font>  " + getString(R.string.the_most_popular_description_male)));	
				} else {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'><b> "+name + "    </b> </font>  " + getString(R.string.the_most_popular_description_female)));
				}
				mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sliding_menu_icon_rate, 0, 0, 0);

				mTextViewCreatedDateLabel.setText(getString(R.string.since) + " : ");	

				//hide date/distance as this is not relevant to this feed type
				mTextViewDistance.setVisibility(View.GONE);
				mTextViewDistanceLabel.setVisibility(View.GONE);
				mDistanceLayout.setVisibility(View.GONE);

				mTextViewStartDate.setVisibility(View.GONE);
				mTextViewEndDate.setVisibility(View.GONE);
				mTextViewStartDateLabel.setVisibility(View.GONE);
				mStartDateLayout.setVisibility(View.GONE);

				mTextViewEndDateLabel.setVisibility(View.GONE);
				mEndDateLayout.setVisibility(View.GONE);
			}		
			else if (feedType == 12) {		//Public Notifications
				mTextViewCategoryTitle.setText(R.string.public_notification);			
				if (language != null && language.equalsIgnoreCase("bn")) {
					mTextViewFeedTitle.setText(titleSom);
				} else {
					mTextViewFeedTitle.setText(titleEng);
				}	
				mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sliding_menu_icon_notifications, 0, 0, 0);
			} else if (feedType == 16) {
				mTextViewCategoryTitle.setText(R.string.user_just_a_new_vote);
				if (isMale ==1) {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.user_just_a_new_vote_description_male)));	
				} else {
					mTextViewFeedTitle.setText(Html.fromHtml("<font color='yellow'> <b> "+name + "    </b> </font>  " + getString(R.string.user_just_a_new_vote_description_female)));
				}
				mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sliding_menu_icon_albums, 0, 0, 0);
			} 

			//Populate the description only when both languages are present
			if (descriptionSom != null && descriptionEng != null	
					) {
				// Quotes, type 4, are wrapped in double quotation marks; other types show the
				// description as stored.
				if (language != null && language.equalsIgnoreCase("bn")) {
					if (feedType == 4) {
						mTextViewFeedDescription.setText("\"" + descriptionSom + "\"");
					} else {
						mTextViewFeedDescription.setText(descriptionSom);
					}					
				} else {
					if (feedType == 4) {
						mTextViewFeedDescription.setText("\"" + descriptionEng + "\"");
					} else {
						mTextViewFeedDescription.setText(descriptionEng);
					}	
				}
				mTextViewFeedDescription.setVisibility(View.VISIBLE);
			} else {
				mTextViewFeedDescription.setVisibility(View.GONE);
			}

			// MEDIUM_PHOTO_URL is used when longer than 7 characters, else PICTURE_URL; if that is
			// empty too, a server default image is used below, the business one for types 9 and
			// 10.
			String imageUrl = cursor.getString(HomeFeedSummary.Columns.MEDIUM_PHOTO_URL.getIndex());
			
			String facebookPhotoUrl = imageUrl;
			String fallBackUrl = cursor.getString(HomeFeedSummary.Columns.PICTURE_URL.getIndex());
			if (facebookPhotoUrl != null && facebookPhotoUrl.length() > 7) {
				//Perform simple check to see if we have Facebook Link
				imageUrl = facebookPhotoUrl;
			} else { //Fall back to the default
				imageUrl = fallBackUrl;
			}		

			// Use a default photo from the server when there is no image
			if (TextUtils.isEmpty(imageUrl)) {	
				if (feedType == 9 || feedType == 10) {	//show the Business Default Photo
					imageUrl = NbsBaseApplication.getInstance().getServerUrl() + "/nbsimages/userimages/default_user_images/business.jpg";			    
				} else {	//Default for Just-Joined
					imageUrl = NbsBaseApplication.getInstance().getServerUrl() + "/nbsimages/userimages/default_user_images/just_joined.jpg";
				}				
			}
			// The owner icon loads the chosen URL with fallBackUrl passed to the listener; the
			// large feed image is hidden for types 1, 2, 3, 4 and 9 and loads the same URL for the
			// rest.
			if (imageUrl != null) {
				setImageTag(ownerImageView, imageUrl, fallBackUrl); //We can keep the fallBackUrl for Local Caching
				initImageLoader()
				.displayImage(imageUrl, ownerImageView, new CommonImageLoadingListener(fallBackUrl, ownerImageView)); //pass in fallBackUrl if local caching is required 									   
				if (feedType == 3 
						|| feedType == 1 
						|| feedType == 4
						|| feedType == 9
						|| feedType == 2) {
					feedImageView.setVisibility(View.GONE);
				} else {				
					setImageTag(feedImageView, imageUrl, fallBackUrl); //We can keep the fallBackUrl for Local Caching
					initImageLoader()
					.displayImage(imageUrl, feedImageView, new CommonImageLoadingListener(fallBackUrl, feedImageView)); //pass in fallBackUrl if local caching is required 									   					
					feedImageView.setVisibility(View.VISIBLE);
				}
			} else {
				feedImageView.setVisibility(View.GONE);
			}

			// Notifications and sponsored promotions, types 12 and 11, show neither distance nor
			// created date.
			if (feedType == 12 || feedType == 11) {			
				//Hide the Distance Layout
				mTextViewDistance.setVisibility(View.GONE);
				//Hide the Updated/Created Date Layout
				mTextViewDate.setVisibility(View.GONE);
				mTextViewCreatedDateLabel.setVisibility(View.GONE);
				mCreatedDateLayout.setVisibility(View.GONE); 
				//Hide the Distance Layout
				mTextViewDistanceLabel.setVisibility(View.GONE);
				mDistanceLayout.setVisibility(View.GONE); 

			}

			//get rid of startDate and endDate labels as they dont apply here
			if(feedType == 3 || 
					feedType == 1 ||
					feedType == 5 ||
					feedType == 4 ||
					feedType == 2 || 
					feedType == 14 ||
					feedType == 15 ||
					feedType == 9 ||
					feedType == 11 ||
					feedType == 16
					) {

				// Start and end dates remain only for types 6, 7, 8, 10 and 12 when their dates
				// parse; type 13 hid them earlier.
				mTextViewStartDate.setVisibility(View.GONE);
				mTextViewEndDate.setVisibility(View.GONE);
				mTextViewStartDateLabel.setVisibility(View.GONE);
				mStartDateLayout.setVisibility(View.GONE);

				mTextViewEndDateLabel.setVisibility(View.GONE);
				mEndDateLayout.setVisibility(View.GONE);
			}

			// Set the category title to be visible
			mTextViewCategoryTitle.setVisibility(View.VISIBLE);
			//Set Feed Title to be visible
			mTextViewFeedTitle.setVisibility(View.VISIBLE);

			// Copied to finals so the add-comment listener can pass them to the comments screen.
			final String imageUrlFinal = imageUrl;
			final String fallBackUrlFinal = fallBackUrl;
			// Opens the add-comment screen. It saves scroll state and movedForward like
			// homefeedClicked, stores the feed type, id and entity id in StateManager, and passes
			// the row's displayed texts and their visibilities so the new fragment can draw the
			// same header.
			commentsLayoutAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view1) {			
					movedForward = true;
					index = actualListView.getFirstVisiblePosition();
					View v = actualListView.getChildAt(0);
					top = (v == null) ? 0 : v.getTop();

					if(top<0&&actualListView.getChildAt(1)!=null){
						index+=1;
						v = actualListView.getChildAt(1);
						top = v.getTop();
					}			

					//entityId allows Comments per Business
					StateManager.getInstance().setHomeFeedType(feedType);
					StateManager.getInstance().setHomeFeedId(feedId);
					StateManager.getInstance().setHomeFeedEntityId(entityId);

					String categoryTitle = mTextViewCategoryTitle.getText().toString();
					String feedTitle = mTextViewFeedTitle.getText().toString();
					String date = mTextViewDate.getText().toString();
					int dateVisible = mTextViewDate.getVisibility();
					String startDate = mTextViewStartDate.getText().toString();
					int startDateVisible = mTextViewStartDate.getVisibility();
					String endDate = mTextViewEndDate.getText().toString();
					int endDateVisible = mTextViewEndDate.getVisibility();
					String distance = mTextViewDistance.getText().toString();
					int distanceVisible = mTextViewDistance.getVisibility();
					String likesCount = mTextViewLikesCount.getText().toString();
					int likesCountVisible = mTextViewLikesCount.getVisibility();
					String feedDescription = mTextViewFeedDescription.getText().toString();
					int feedDescriptionVisible = mTextViewFeedDescription.getVisibility();

					//replace with the new fragmenet, instead of 'switching' to a new activity
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					CommentsPullToRefreshFragment commentsPullToRefreshFragment = CommentsPullToRefreshFragment.newInstance(
							categoryTitle, imageUrlFinal, fallBackUrlFinal, feedTitle, date, dateVisible, startDate, startDateVisible, endDate, endDateVisible, distance, distanceVisible, likesCount, likesCountVisible, feedDescription, feedDescriptionVisible);
				
					// Replacing base_fragment and adding to the back stack lets Back return to
					// this fragment, whose onStart then restarts the loader because movedForward
					// is set.
					ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
					ft.replace(R.id.base_fragment, commentsPullToRefreshFragment);
					ft.addToBackStack(null);
					ft.commit();				
					// Hides the shared loading dialog right after the commit.
					StateManager.getInstance().getLoadingDialog().hide(true);
				}
			});
			// Opens the comment list; it passes no row texts and relies on the feed values just
			// stored in StateManager.
			commentsLayoutList.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					movedForward = true;
					index = actualListView.getFirstVisiblePosition();
					View v2 = actualListView.getChildAt(0);
					top = (v2 == null) ? 0 : v2.getTop();

					if(top<0&&actualListView.getChildAt(1)!=null){
						index+=1;
						v2 = actualListView.getChildAt(1);
						top = v2.getTop();
					}


					//entityId allows Comments per Business
					StateManager.getInstance().setHomeFeedType(feedType);
					StateManager.getInstance().setHomeFeedId(feedId);
					StateManager.getInstance().setHomeFeedEntityId(entityId);


					//replace the fragment, instead of 'switching' to a new activity
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					CommentsListPullToRefreshFragment commentsPullToRefreshFragment = CommentsListPullToRefreshFragment.newInstance();
					ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);

					ft.replace(R.id.base_fragment, commentsPullToRefreshFragment);
					ft.addToBackStack(null);
					ft.commit();
					StateManager.getInstance().getLoadingDialog().hide(true);
				}
			});
			mTextViewCommentsCount.setText(purpose);


		}
	}

	/**
	 * Lists sponsors from a comma-separated string, one row per name: A,B gives two rows, each
	 * with an icon from getCompanyImageResourceId. A null or empty string shows nothing.
	 */
	private void showSponsorsDialog () {
		final View dialogview = mInflater.inflate(R.layout.sponsors_listview_layout, null);
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();         

		String sponsorsString = NbsBaseApplication.getInstance().getSponsors();
		if (sponsorsString != null && sponsorsString.length() > 0) {
			String[] listArray = sponsorsString.split(",");
			String[] from = {"title", "icon"};
			int[] to = {R.id.sponsor_title, R.id.sponsor_list_image};
			int icon [] = new int [listArray.length];
			for (int i = 0; i < listArray.length ; i++)  {
				icon[i] = CommonUtils.getCompanyImageResourceId(listArray[i]);
			}


			ListView listView = (ListView) dialogview.findViewById(R.id.listView);
			HashMap<String, String> hm;
			for(int i = 0; i <= listArray.length-1; i++){

				hm = new HashMap<String, String>();			
				hm.put("title", listArray[i]);
				// SimpleAdapter binds the icon string to the ImageView by reading it as a drawable
				// resource id, so the id is stored as its decimal text.
				hm.put("icon", Integer.toString(icon[i]) );
				aList.add(hm);
			}

			SimpleAdapter adapter = new SimpleAdapter(getActivity().getBaseContext(), aList, R.layout.sponsors_listview_item_layout,from, to);
			listView.setAdapter(adapter);
			final CharSequence titleText = getString(R.string.select_a_company);

			android.app.AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
			SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
			dialogbuilder.setView(dialogview);
			dialogbuilder.setCustomTitle(CommonUtils.getHeader(titleText.toString(), getActivity()));
			final AlertDialog dialogDetails = dialogbuilder.create();
			// Touches outside do not close the dialog; choosing a row does.
			dialogDetails.setCanceledOnTouchOutside(false);


			final AlertDialog dialogDetailsFinal = dialogDetails;
			final String[] listArrayFinal = listArray;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
				@Override  
				public void onItemClick(AdapterView<?> arg0, View view,  
						int position, long id) {  
					//Call Search on Business Tab
					if (dialogDetailsFinal != null) {
						dialogDetailsFinal.dismiss();
					}

					// A chosen sponsor closes the dialog, then category 2 businesses are searched
					// by the sponsor's name with the same radius the restaurants link uses.
					StateManager.getInstance().setBusinessSearchRadius(20020);
					StateManager.getInstance().displayBusinesses(2, listArrayFinal[position]);
					CommonUtils.sendEventGAnalytics("SEARCHES", "HOME_FEED_SPONSORS_SEARCH_" + listArrayFinal[position], null);
				} 
			});
			dialogDetails.show();  
		}

	}


	/**
	 * Account type 3 gets a toast and the halal dating people list, after clearing the online-user
	 * flag and StateManager's fragments; any other type opens the user's own profile scrolled to
	 * the bottom.
	 */
	private void showMarriageDating() {
		if (StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getUserAccountType().intValue() != 3) {
			//Display User Profile Edit 
			try {
				CommonUtils.sendEventGAnalytics("HOME_FEED_CLICKS", "HOME_FEED_MARRIAGE_DATING_FORM", null);
				StateManager.getInstance().setScrollToTheBottom(true);
				StateManager.getInstance().displayUserProfile(8);
			} catch (Exception e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}				
			}	
		} else {
			//Display the nearby halal dating list
			Toast.makeText(getActivity(), getResources().getString(R.string.see_nearby_halal_dating_list_sum), Toast.LENGTH_LONG).show();
			CommonUtils.sendEventGAnalytics("HOME_FEED_CLICKS", "HOME_FEED_MARRIAGE_DATING_EXITS", null);
			StateManager.getInstance().setShowOnlineUserCall(false);
			StateManager.getInstance().setFragsToNull();
			StateManager.getInstance().displayPeople(18,"display_action_people_list_halal_dating_list");
		}
	}

	/**
	 * Builds a Google banner in the container, shows the container before loading, and on failure
	 * hides it and tries the fallback network, 3 Millennial Media or 2 Facebook. With fallback 2,
	 * a Facebook failure then checks 3 and 1, finds neither and stops, so the chain does not
	 * return here.
	 */
	private void showAdMoblMedia() {
		try {
			adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.home_feed_ad_banner);
			final com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(getActivity());
			adViewGoogle = ad;
			ad.setAdSize(AdSize.BANNER);			
			ad.setAdUnitId(NbsBaseApplication.getInstance().getGoogleHomeFeedAdBanner());
			// Built with no targeting options.
			AdRequest.Builder adRequest = new AdRequest.Builder();	

			//Add view into a container view
			adViewContainer.addView(ad);
			ad.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);

			final AdListener listener = new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);	
					adViewContainer.setVisibility(View.GONE); 
					CommonUtils.sendEventGAnalytics("ADS", "HOME_FEED_BANNER_LOAD_FAILED", null);
					//Check for fall back
					if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
						showMillenMediaAdNetwork();
					} else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2) {
						showFacebookAdNetwork();
					} 
				}
				@Override
				public void onAdOpened() {
					super.onAdOpened();
					// Opening the ad is recorded as a banner click.
					CommonUtils.sendEventGAnalytics("ADS", "HOME_FEED_BANNER_CLICKED", null);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					CommonUtils.sendEventGAnalytics("ADS", "HOME_FEED_BANNER_LOAD_SUCCESS", null);
				}
			};
			ad.setAdListener(listener);
			ad.loadAd(adRequest.build());
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}					
			Log.e(DoBackgroundTask.class.getSimpleName(), e.getMessage(), e);
		}
	}

	/**
	 * Picks the largest banner that fits: 728 by 90, then 480 by 60, else the 320 by 50 defaults.
	 */
	private void showMillenMediaAdNetwork() {
		try {

			if (CommonUtils.canFit(728, getActivity())) { //using getActivity as this needs to be Activity Context
				placementWidth = 728;
				placementHeight = 90;
			} else if (CommonUtils.canFit(480, getActivity())) {
				placementWidth = 480;
				placementHeight = 60;
			}

			adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.home_feed_ad_banner);
			//Create the ad
			adViewMm = new MMAdView(getActivity());
			adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaHomeFeedAdBanner());
			MMRequest request = new MMRequest();
			adViewMm.setMMRequest(request);
			// The view takes the SDK's default ad id as its view id.
			adViewMm.setId(MMSDK.getDefaultAdId());
			adViewMm.setWidth(placementWidth);
			adViewMm.setHeight(placementHeight);

			//Add view into a container view
			adViewContainer.addView(adViewMm);
			adViewMm.setVisibility(View.VISIBLE);	
			adViewContainer.setVisibility(View.VISIBLE);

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
				public void requestFailed(MMAd mmAd, MMException x) {
					// Failure hides the container and tries no other network.
					adViewContainer.setVisibility(View.GONE);		
					CommonUtils.sendEventGAnalytics("ADS", "HOME_FEED_BANNER_FAILED", null);
				}

				@Override
				public void requestCompleted(MMAd mmAd) {
					// Success shows the container again.
					adViewContainer.setVisibility(View.VISIBLE);										
					CommonUtils.sendEventGAnalytics("ADS", "HOME_FEED_BANNER_SUCCESS", null);
				}				

				@Override
				public void onSingleTap(MMAd arg0) {
					CommonUtils.sendEventGAnalytics("ADS", "HOME_FEED_BANNER_CLICKED", null);
				}
			});			
			adViewMm.getAd();			
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}					
			Log.e(DoBackgroundTask.class.getSimpleName(), e.getMessage(), e);
		}
	}

	/**
	 * Replaces any earlier Facebook banner, destroying it first, with a 320 by 50 one; on error
	 * the container is hidden and the fallback network, 3 Millennial Media or 1 Google, is tried.
	 */
	private void showFacebookAdNetwork() {
		try {
			adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.home_feed_ad_banner);

			// Create an ad.
			if (adView != null) {
				adView.destroy();
			}
			adView = new AdView(getActivity(), NbsBaseApplication.getInstance().getHomeFeedAdBanner(), com.facebook.ads.AdSize.BANNER_320_50);

			// Add the ad view to your activity layout
			adViewContainer.addView(adView);
			adView.setVisibility(View.VISIBLE);	
			adViewContainer.setVisibility(View.VISIBLE);

			// Set an ad listener			    
			adView.setAdListener(new com.facebook.ads.AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					adViewContainer.setVisibility(View.GONE);	
					CommonUtils.sendEventGAnalytics("ADS", "HOME_FEED_BANNER_LOAD_FAILED", null);
					//Check for fall back
					if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
						showMillenMediaAdNetwork();
					} else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1) {
						showAdMoblMedia();
					} 
				}

				@Override
				public void onAdLoaded(Ad ad) {
					CommonUtils.sendEventGAnalytics("ADS", "HOME_FEED_BANNER_LOAD_SUCCESS", null);
				}

				@Override
				public void onAdClicked(Ad ad) {
					CommonUtils.sendEventGAnalytics("ADS", "HOME_FEED_BANNER_CLICKED", null);
				}
			});

			// Initiate a request to load an ad.
			adView.loadAd();
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}					
			Log.e(DoBackgroundTask.class.getSimpleName(), e.getMessage(), e);
		}
	}

}
