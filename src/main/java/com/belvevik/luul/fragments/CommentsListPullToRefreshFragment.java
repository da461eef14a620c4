/*
 * Shows the comments of the current home feed in a pull-to-refresh list and lets the user add or
 * delete comments. On start it empties the CommentMessage provider table and asks StateManager for
 * the first 10 comments. A CursorLoader on that table ordered by FEED_DATE feeds
 * CommentsListAdapter, whose ViewHolder binds each row. Pulling the list asks for the next 10 rows
 * and restores the scroll position once the new cursor arrives. Long-pressing a deletable row
 * stores its id in StateManager and opens a popup whose confirmation sends a delete request; the
 * reply menu opens a dialog that posts a new comment. A banner from the configured ad network sits
 * at the bottom, with a fallback network on load failure.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.provider.CommentContent.CommentMessage;
import com.belvevik.luul.data.provider.util.ProviderCriteria;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.dialogs.AlertDialogRadio;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.Constants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1aryz.android.lib.newpopupmenu.MenuItem;
import com.u1aryz.android.lib.newpopupmenu.PopupMenu;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommentsListPullToRefreshFragment extends BaseNavigationFragment implements LoaderManager.LoaderCallbacks<Cursor>,AlertDialogRadio.AlertDialogRadioOwner,PopupMenu.OnItemSelectedListener{

	private static final String  TAG = "CommentsListPullToRefreshFragment";

	/**
	 * The loader is registered on the activity's support LoaderManager, not the fragment's, so
	 * this id must not clash with any other loader of the hosting activity.
	 */
	private static final int COMMENTS_LIST_LOADER_ID = 54744; 

	/**
	 * Both are set by loadSendCommentDialog and read later by CommentSendToServerClickListener, so
	 * the dialog must be built before its submit listener can run.
	 */
	private AlertDialog dialogDetails;
	private EditText commentET ;

	private CommentsListAdapter mListAdapter;

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Shared by all three banner methods: each looks up the same container and adds its own ad
	 * view to it.
	 */
	RelativeLayout adViewContainer;
	MMAdView adViewMm;
	private AdView adView;
	private com.google.android.gms.ads.AdView adViewGoogle;
	ViewGroup localViewGroup = null ;	
	/**
	 * Default banner size in pixels handed to the Millennial Media view; showMillenMediaAdNetwork
	 * only raises it when the screen is wide enough.
	 */
	int placementWidth = 320;
	int placementHeight = 50; 

	ListView actualListView;

	/**
	 * Scroll position saved in the refresh listener and restored in onLoadFinished, so paging in
	 * more rows does not jump the list back to the top.
	 */
	private int index;
	private int top;

	private boolean movedForward = false ;

	/**
	 * Item id of the popup entry added in MessageContextLongClickListener and matched in
	 * onItemSelected; both sides must use this same constant.
	 */
	private static final int DELETE_COMMENT = 0;

	private String comment;

	public static final CommentsListPullToRefreshFragment newInstance() {
		CommentsListPullToRefreshFragment f = new CommentsListPullToRefreshFragment();
		Log.d(TAG, "newInstance and the instance is " + f);
		return f;
	}


	private AlertDialog dialog;
	/**
	 * Taken from the activity in onCreate and used later by the adapter's newView and by
	 * loadSendCommentDialog, so both rely on onCreate having run first.
	 */
	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		try {
			setHasOptionsMenu(true);
			setTitle(getActivity().getResources().getString(R.string.comments));

			// remove any old comment data from the DB if it's there
			try{
				getActivity().getContentResolver().delete(CommentMessage.CONTENT_URI, null,null);
			}
			catch(Exception e){
				e.printStackTrace();
			}

			//initializes the Loader that starts the retrieving and displaying in a ListView
			if((Loader<?>)getActivity().getSupportLoaderManager().getLoader(COMMENTS_LIST_LOADER_ID)==null){
				// No loader with this id exists yet in the activity, so a new one is created with
				// this fragment as its callbacks.
				getActivity().getSupportLoaderManager().initLoader(COMMENTS_LIST_LOADER_ID,null,this);
			}
			else{
				// A loader with this id survives from an earlier instance, because it lives on the
				// activity's manager; restarting it attaches this instance's callbacks and reruns
				// the query on the just-emptied table.
				getActivity().getSupportLoaderManager().restartLoader(COMMENTS_LIST_LOADER_ID,null,this);	
			}

			mInflater = getActivity().getLayoutInflater();

			initImageLoader();

		} catch (Exception e) {
			// Any failure during setup is only reported and printed, so the fragment still goes on
			// to build its view, which may then lack the loader or inflater.
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			e.printStackTrace();
		}
	}

	// Returns the shared image loader of the application.
	private ImageLoader initImageLoader() {
		ImageLoader imageLoader = NbsBaseApplication.getImageLoaderNew();
		return imageLoader;
	}


	/**
	 * The URL is kept as the view's tag so the view can be matched to the image it is showing.
	 */
	private void setImageTag(ImageView imageView , String UrlImage){
		imageView.setTag(UrlImage);
	}
	private void setImageTag(ImageView imageView , String UrlImage,String fullResUrlImage){
		imageView.setTag(UrlImage);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		Activity activity = getActivity();
		if (activity == null){
			// The activity is gone, so nothing new is built
			return localViewGroup;
		}
		else {    	       	

			// The layout is inflated through SkinSelector so it takes the theme chosen by
			// getThemeSelection.
			localViewGroup = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container, R.layout.comments_list_pull_to_refresh_list);
			mPullRefreshListView  = (PullToRefreshListView) localViewGroup.findViewById(R.id.comments_list_pull_refresh_list);

			//shows the banner ad of the configured ad network at the bottom of the screen. 


			if(NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork()==2){
				// The enable flag gates every network; with it on, value 2 picks Facebook, 1 picks
				// AdMob and 3 picks Millennial Media, and any other value shows no banner.
				showFacebookAdNetwork();
			}
			else if(NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork()==1){
				showAdMoblMedia();
			}
			else if(NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork()==3){
				showMillenMediaAdNetwork();
			}






			// Set a listener to be invoked when the list should be refreshed.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {

					// remember the scroll position, then request the next 10 comments after the ones already loaded
					index = actualListView.getFirstVisiblePosition();
					View v = actualListView.getChildAt(0);
					top = (v == null) ? 0 : v.getTop();

					// When the first visible row is partly scrolled off, the next row is used as
					// the anchor instead; for example first position 4 with top -30 becomes index
					// 5 with that row's own top, say 70, so the restore lands on a fully visible
					// row.
					if(top < 0 ) {
						if(actualListView.getChildAt(1)!=null) {
							index = index+1;
							v = actualListView.getChildAt(1);
							top = v.getTop(); 
						}
					}					

					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// The current row count is the offset of the request: with 20 comments loaded
					// it asks for rows from 20 onward, 10 at a time.
					StateManager.getInstance().callGetCommentsList(StateManager.getInstance().getHomeFeedId(),
							mListAdapter.getCount(),10,true 
								,CommentsListPullToRefreshFragment.this);
				}
			});

			// BOTH lets a pull from either the top or the bottom trigger the same listener, so
			// either gesture loads the next page.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

			// Toast on last item visible.
			mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {
					Toast.makeText(getActivity(), R.string.pull_up_to_refresh, Toast.LENGTH_SHORT).show();
				}
			});


			// The inner ListView is what takes the adapter, the context menu and the scroll calls;
			// the wrapper only handles the pull gesture.
			actualListView = mPullRefreshListView.getRefreshableView();

			// initializes the context menu
			registerForContextMenu(actualListView);

			// The adapter starts with no cursor; rows appear only once onLoadFinished hands it the
			// loader's cursor.
			mListAdapter = new CommentsListAdapter(getActivity());
			actualListView.setAdapter(mListAdapter);  
			// Need to use the Actual ListView when registering for Context Menu

			// background skin
			actualListView = (ListView) SkinSelector.applyBusinessCategoryItemBackground(getThemeSelection(), actualListView);



			actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {         

				@Override
				public void onItemClick(AdapterView<?> arg1, View itemClicked, int position,long id) {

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

		Log.d(TAG, "onCreateLoader and Loader ID is "+id);
		// Any id other than the comments loader yields null, so only that one id may be passed to
		// this manager with this fragment as callbacks.
		Loader<Cursor> loader=null;

		switch (id) {
		case COMMENTS_LIST_LOADER_ID:
			ProviderCriteria criteria = new ProviderCriteria();
			criteria.addSortOrder(CommentMessage.Columns.FEED_DATE, false);
			// Queries every row of the comments table with the provider projection; no selection
			// is applied, so whatever StateManager has stored is shown.
			loader = new CursorLoader(getActivity(),CommentMessage.CONTENT_URI, CommentMessage.PROJECTION, null, null, criteria.getOrderClause()); 
			break;
		default:
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		Log.d(TAG, "onLoadFinished and loader ID is "+loader.getId());

		switch (loader.getId()) {

		case COMMENTS_LIST_LOADER_ID:

			if(mListAdapter!=null){
				// changeCursor closes the previous cursor, so the adapter never holds two open
				// cursors at once.
				mListAdapter.changeCursor(data);
			}

			if (actualListView != null) {
				// Posting delays the restore until the list has handled the adapter change, so the
				// saved index refers to rows that now exist.
				actualListView.post(new Runnable() {

					@Override
					public void run() {
						actualListView.setSelectionFromTop(index, top);
					}
				});
			}

			// There's new data , so stop refreshing.
			mPullRefreshListView.onRefreshComplete();
			break;

		default:

		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d(TAG, "onLoaderReset and loader ID is "+loader.getId());
		switch (loader.getId()) {
		case COMMENTS_LIST_LOADER_ID:
			// The loader is about to close its cursor, so the adapter drops its reference first to
			// avoid reading a closed cursor.
			mListAdapter.changeCursor(null);
			break;

		default:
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

		// The Facebook banner is destroyed here; the AdMob banner is destroyed in onDestroyView.
		if(adView != null){
			adView.destroy();
		}

		if(getActivity() != null){
			// The loader belongs to the activity's manager and would outlive this fragment, so it
			// is destroyed here to stop callbacks into a dead instance.
			getActivity().getSupportLoaderManager().destroyLoader(COMMENTS_LIST_LOADER_ID);
		}

		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
	}

	@Override
	public void onDestroyView () {

		// The AdMob view lives inside the view hierarchy being torn down; clearing the field keeps
		// it from being reused with a later view.
		if(adViewGoogle != null){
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

		// Each start begins from an empty table, so the list shows only what the following request
		// stores.
		getActivity().getContentResolver().delete(CommentMessage.CONTENT_URI, null,null);
		// Offset 0 and count 10 load the first page; later pages come from the refresh listener.
		StateManager.getInstance().callGetCommentsList(StateManager.getInstance().getHomeFeedId(),0,10,true,CommentsListPullToRefreshFragment.this);
		Log.d(TAG, "onStart");
		// Records the screen view under a fixed screen name.
		CommonUtils.recordScreenViewGAnalytics("COMMENTS LIST SCREEN");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		// Clears stored comments and resets the ignored and blocked count when the fragment stops
		// while movedForward is false and the activity is not finishing.
		if(movedForward == false && getActivity().isFinishing() == false){
			getActivity().getContentResolver().delete(CommentMessage.CONTENT_URI, null,null);
			StateManager.getInstance().setIgnoredBlockedMeUsersCount(0);
			Log.d(TAG, "DATABASED CLEARED");
		}

	}




	/**
	 * Stops the refresh indicator from outside the loader path; the null check makes it do nothing
	 * before onCreateView has built the list.
	 */
	public void onRequestFinished(){

		if(mPullRefreshListView!=null){
			mPullRefreshListView.onRefreshComplete();
		}
	}

	private LinearLayout getHeader(String titleText){
		// build the header layout for use with dialog box 
		LinearLayout headerLayout = new LinearLayout(getActivity());
		int sdk = Build.VERSION.SDK_INT;
		// setBackground only exists from API 16, so older devices use the older
		// setBackgroundDrawable call for the same gradient.
		if(sdk < Build.VERSION_CODES.JELLY_BEAN){
			headerLayout.setBackgroundDrawable(Constants.THREE_POINT_DARK_GRADIENT);
		} else {
			headerLayout.setBackground(Constants.THREE_POINT_DARK_GRADIENT);
		}
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		int margin = dpToPx(5,getActivity());	      	      
		TextView txtDialog = getTitleTextView(titleText);	    
		// Zero width with weight 1 makes the title take all spare width of the header row, so its
		// centered gravity centers it across the dialog.
		LinearLayout.LayoutParams pText = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f); 
		pText.setMargins(margin, margin, margin,  margin);
		pText.gravity = Gravity.CENTER_VERTICAL;
		headerLayout.addView(txtDialog, 0, pText);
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
	 * The density-scaled size is rounded up: 5 dp at density 1.5 is 7.5 px, which becomes 8.
	 */
	protected static int dpToPx(final int dp, Context context){
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return (int)Math.ceil(px);
	}

	public void showAlertDialogRadio(String tag, CharSequence title, CharSequence[] radioButtonContentList,
			int defaultSelectedRadioPosition, CharSequence positiveButtonText, CharSequence cancelButtonText) {

		// Passes this fragment as owner, so the chosen radio item comes back through
		// onAlertDialogRadioItemSelected with the given tag.
		AlertDialogRadio.show(getFragmentManager(), tag, title, radioButtonContentList, defaultSelectedRadioPosition,
				positiveButtonText, cancelButtonText,this);

	}

	@Override
	public void onAlertDialogRadioItemSelected(int position, String tag) {

		if(tag!=null){
			if(tag.equalsIgnoreCase("SOMETHING")){
			}
		}
	}

	// just to make sure to hide the virtual keyboard if it exists
	private void hideVirturalKeyboard(){

		// Only a focused EditText has its keyboard hidden; with no focus or another view type
		// nothing happens.
		View v = getActivity().getCurrentFocus();

		if (v != null 
				&& v instanceof EditText) {
			InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);        
			mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

	}

	@Override
	public void onItemSelected(MenuItem item) {

		// The popup built in MessageContextLongClickListener only adds DELETE_COMMENT, so other
		// ids fall through.
		switch (item.getItemId()) {

		case DELETE_COMMENT:

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());  

			alertDialog.setTitle(R.string.delete_this_comment);  
			alertDialog.setMessage(R.string.delete_this_comment_prompt);  
			alertDialog.setIcon(R.drawable.ic_delete);  
			alertDialog.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) { 	
					// Registers this fragment with StateManager before the request is sent.
					StateManager.getInstance().setCommentsListPullToRefreshFragment(CommentsListPullToRefreshFragment.this);

					Map<String, String> updatedData = new HashMap<String,String>();
					updatedData.put("user_action","delete_home_feed_comment");
					updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
					updatedData.put("email",String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
					// The comment id comes from StateManager, where the long-click listener stored
					// it just before showing the popup; confirming after another row's long press
					// would send that row's id.
					updatedData.put("home_feed_comment_id",StateManager.getInstance().getSelectedHomeFeedCommentId());

					StateManager.getInstance().callCommonApisWS(updatedData);

				}  
			});  
			alertDialog.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  		
				}  
			});  
			alertDialog.show();  

			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// Clearing first leaves only the items of comments_list_menu in the menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.comments_list_menu, menu);
	}


	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		int itemId = item.getItemId();

		// Only the reply item is handled here; every item, this one included, is still passed to
		// the superclass.
		if(itemId==R.id.reply_menu){
			loadSendCommentDialog();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the reply dialog each time the menu item is chosen, replacing the dialog and EditText
	 * fields the submit listener will use.
	 */
	private void loadSendCommentDialog(){

		// adjust the position and background
		View dialogview = mInflater.inflate(R.layout.edit_texts_dialog, null);

		// The layout's first EditText is made visible here because the shared layout serves other
		// dialogs too.
		commentET = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
		commentET.setVisibility(View.VISIBLE);

		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());

		SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);

		dialogbuilder.setView(dialogview);
		dialogbuilder.setCustomTitle(getHeader(getString(R.string.change)));

		dialogDetails = dialogbuilder.create();
		// Touching outside does not dismiss it, so the dialog only closes through its submit or
		// cancel button.
		dialogDetails.setCanceledOnTouchOutside(false);

		Button submitButton = (Button)dialogview.findViewById(R.id.btn_change_names);
		// The submit button reads commentET and dialogDetails from the fields set just above.
		submitButton.setOnClickListener(new CommentSendToServerClickListener());

		Button cancelbutton = (Button)dialogview.findViewById(R.id.btn_cancel);
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDetails.dismiss();
			}
		});	 		
		dialogDetails.show();
	}

	private void showFacebookAdNetwork(){
		try{			
			adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.comments_list_ad_banner);
			// A banner left from an earlier call is destroyed before being replaced; the old view
			// is not removed from the container.
			if(adView != null){
				adView.destroy();
			}
			// The placement id comes from application settings and the size is fixed at 320 by 50.
			adView = new com.facebook.ads.AdView(getActivity(), NbsBaseApplication.getInstance().getCommentsListAdBanner(), AdSize.BANNER_320_50);
			adViewContainer.addView(adView);
			adView.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);

			adView.setAdListener(new com.facebook.ads.AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					// The container is hidden on failure so no empty gap stays at the bottom of
					// the list.
					adViewContainer.setVisibility(View.GONE);
					CommonUtils.sendEventGAnalytics("ADS", "COMMENTS_LIST_BANNER_LOAD_FAILED", null);

					// Fallback value 3 tries Millennial Media and 1 tries AdMob; any other value
					// leaves no banner.
					if(NbsBaseApplication.getInstance().getFallbackAdNetwork()==3){
						showMillenMediaAdNetwork();
					}
					else  if(NbsBaseApplication.getInstance().getFallbackAdNetwork()==1){
						showAdMoblMedia();
					}
				}

				@Override
				public void onAdLoaded(Ad ad) {
					CommonUtils.sendEventGAnalytics("ADS", "COMMENTS_LIST_BANNER_LOAD_SUCCESS", null);

				}
				@Override
				public void onAdClicked(Ad arg0) {
					CommonUtils.sendEventGAnalytics("ADS", "COMMENTS_LIST_BANNER_CLICKED", null);
				}

			});

			// Loading starts only after the listener is set, so a fast failure still reaches
			// onError.
			adView.loadAd();

		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("DoBackgroundTask", e.getMessage(), e);

		}
	}


	private void showAdMoblMedia(){

		try{

			adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.comments_list_ad_banner);

			// banner ad with Google AdMob
			com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(getActivity());
			// Kept in a field so onDestroyView can destroy it.
			adViewGoogle = ad;
			ad.setAdSize(com.google.android.gms.ads.AdSize.BANNER);			
			ad.setAdUnitId(NbsBaseApplication.getInstance().getGoogleCommentsListAdBanner());

			AdRequest.Builder adRequest = new AdRequest.Builder();				

			// The container is shown before the ad loads; the failure callback hides it again.
			adViewContainer.addView(ad);
			ad.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);				
			ad.setAdListener(new com.google.android.gms.ads.AdListener() {

				@Override
				public void onAdClosed() {		
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int arg0) {
					super.onAdFailedToLoad(arg0);
					// Fallback value 3 tries Millennial Media and 2 tries Facebook; the Millennial
					// Media method has no fallback of its own.
					adViewContainer.setVisibility(View.GONE);
					CommonUtils.sendEventGAnalytics("ADS", "COMMENTS_LIST_BANNER_FAILED", null);

					if(NbsBaseApplication.getInstance().getFallbackAdNetwork()==3){
						showMillenMediaAdNetwork();
					}
					else  if(NbsBaseApplication.getInstance().getFallbackAdNetwork()==2){
						showFacebookAdNetwork();
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					CommonUtils.sendEventGAnalytics("ADS", "COMMENTS_LIST_BANNER_CLICKED", null);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					CommonUtils.sendEventGAnalytics("ADS", "COMMENTS_LIST_BANNER_SUCCESS", null);
				}			
			});					
			ad.loadAd(adRequest.build());		

		}
		catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("DoBackgroundTask", e.getMessage(), e);

		}


	}	

	private void showMillenMediaAdNetwork(){

		// Widest fit wins: a screen that fits 728 gets 728 by 90; one that fits only 480 gets 480
		// by 60; otherwise the 320 by 50 field values stay as set.
		try{
			// banner ad with Millennial Media, sized to the screen
			if(CommonUtils.canFit(728, getActivity())){
				placementWidth = 728;
				placementHeight = 90;
			}
			else if(CommonUtils.canFit(480, getActivity())){
				placementWidth = 480;
				placementHeight = 60;
			}

			adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.comments_list_ad_banner);
			adViewMm = new com.millennialmedia.android.MMAdView(getActivity());
			adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaCommentsListAdBanner());
			MMRequest request = new MMRequest();
			adViewMm.setMMRequest(request);
			adViewMm.setId(MMSDK.getDefaultAdId());
			adViewMm.setWidth(placementWidth);
			adViewMm.setHeight(placementHeight);
			adViewContainer.addView(adViewMm);
			adViewMm.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);				
			adViewMm.setListener(new RequestListener() {							
				@Override
				public void requestFailed(MMAd mmAd, MMException exception) {	
					// Unlike the other two networks, a failure here only hides the container and
					// tries no other network.
					adViewContainer.setVisibility(View.GONE);
					CommonUtils.sendEventGAnalytics("ADS", "COMMENTS_LIST_BANNER_FAILED", null);
				}
				@Override
				public void requestCompleted(MMAd mmAd) {	
					adViewContainer.setVisibility(View.VISIBLE);
					CommonUtils.sendEventGAnalytics("ADS", "COMMENTS_LIST_BANNER_SUCCESS", null);
				}
				@Override public void MMAdRequestIsCaching(MMAd mmAd) {}
				@Override public void MMAdOverlayLaunched(MMAd mmAd) {}
				@Override public void MMAdOverlayClosed(MMAd mmAd) {}
				@Override
				public void onSingleTap(MMAd arg0) {
					CommonUtils.sendEventGAnalytics("ADS", "COMMENTS_LIST_BANNER_CLICKED", null);

				}

			});	
			// Starts the request; the result arrives through the listener set just above.
			adViewMm.getAd();

		}
		catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("DoBackgroundTask", e.getMessage(), e);

		}


	}	




	/**
	 * Sends the text typed in the reply dialog as a new comment on the current home feed, using
	 * the feed id and type held by StateManager.
	 */
	class CommentSendToServerClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			// The dialog closes first, so it is gone whether or not the text is sent or the send
			// throws.
			dialogDetails.dismiss();

			try {	    	     
				Map<String, String> updatedData = new HashMap<String,String>();
				comment = commentET.getText().toString();

				// Null or empty text sends nothing and gives no message to the user.
				if(!TextUtils.isEmpty(comment)){

					String feedIdString = String.valueOf(StateManager.getInstance().getHomeFeedId());
					String feedCommentType = String.valueOf(StateManager.getInstance().getHomeFeedType());

					updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
					updatedData.put("email",String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
					updatedData.put("home_feed_id" , feedIdString);
					updatedData.put("comment" , comment);
					updatedData.put("home_feed_type" , feedCommentType);

					StateManager.getInstance().callCommentWS(updatedData);
					CommonUtils.sendEventGAnalytics("COMMENTS", "COMMENT_SENT_TO_SERVER ", null);

				}

			} catch (Exception e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				e.printStackTrace();
			}
		}	        	
	}



	/**
	 * Binds comment rows from the loader's cursor, keeping one ViewHolder per row view so recycled
	 * views skip the view lookups.
	 */
	class CommentsListAdapter extends CursorAdapter {

		public CommentsListAdapter(Context context) {
			// Starts with no cursor and without auto-requery; data arrives only through
			// changeCursor.
			super(context, null, false);
			Log.d(TAG + ".CommentsListAdapter", "CommentsListAdapter()");			
		}


		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			Log.d(TAG+ ".CommentsListAdapter", "bindView to cursor and view is "+view.toString());
			// Every view made by newView carries a ViewHolder tag, so the cast holds for recycled
			// rows.
			ViewHolder viewHolder = (ViewHolder)view.getTag();
			viewHolder.populateView(cursor);


		}					

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			Log.d(TAG+ ".CommentsListAdapter", "newView and parent is "+parent.toString());

			// Inflated without a parent; the ListView attaches the row itself.
			View commentsItemView = mInflater.inflate(R.layout.comment_list_item, null);

			// background skin
			commentsItemView = SkinSelector.applyUserSummaryItemBackground(getThemeSelection(), commentsItemView);

			// The holder is stored as the tag so bindView can reuse its view references.
			ViewHolder vh = new ViewHolder(commentsItemView);
			commentsItemView.setTag(vh);
			return commentsItemView;
		}

		// every row currently uses the same view type
		private int getItemViewType(Cursor cursor) {

			if("1".equals("1")){
				return 1 ;
			}
			else{
				return 0 ;
			}

		}


		@Override
		public int getItemViewType(int position) {

			// getItem returns the adapter's cursor moved to that position.
			Cursor cursor = (Cursor)getItem(position);
			int viewType = getItemViewType(cursor);

			return viewType;

		}

		@Override
		public int getViewTypeCount() {
			// Values from getItemViewType must stay below this count; the value 1 it returns fits.
			return 2;
		}

	}	


	/**
	 * Holds the views of one comment row and refills them from the cursor's current row on every
	 * bind.
	 */
	class ViewHolder {


		private TextView mTextViewdateAndTime;
		private TextView mTextViewTextBody;
		private TextView commenterName;
		private RelativeLayout commentsItemRelativeLayout;
		private ImageView profileImageView;

		private CharArrayBuffer mCharArrayBufferDateAndTime;

		/**
		 * Parses the stored date text; the second format renders it in the device locale with a
		 * medium date and a short time.
		 */
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat dateformatFinal = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

		public ViewHolder(View view) {		

			Log.d(TAG+ ".ViewHolder", "ViewHolder() new row View and view is "+view.toString());

			// date and time
			mTextViewdateAndTime    = (TextView) view.findViewById(R.id.comment_dateandtime);
			mTextViewTextBody    = (TextView) view.findViewById(R.id.comment_textbody);
			commenterName = (TextView) view.findViewById(R.id.commenter_name);
			commentsItemRelativeLayout =  (RelativeLayout) view.findViewById(R.id.comments_list_relayout);

			profileImageView = (ImageView) view.findViewById(R.id.comment_profile_photo);


		}

		public void populateView(Cursor c) {

			// A fresh 50-character buffer is made on every bind.
			mCharArrayBufferDateAndTime = new CharArrayBuffer(50);

			Log.d(TAG+ ".ViewHolder", "populateView");

			c.copyStringToBuffer(CommentMessage.Columns.FEED_DATE.getIndex(), mCharArrayBufferDateAndTime);
			// The whole backing array is turned into a string; parse reads from the start and
			// ignores text after the pattern, so unused trailing characters do not matter.
			String dateString = String.valueOf(mCharArrayBufferDateAndTime.data);
			String dateFormated = "01-01-1970";


			try {
				// On parse failure the preset fallback text stays and the exception is only
				// reported.
				Date dateCreated = df.parse(dateString);
				dateFormated = dateformatFinal.format(dateCreated);

			} catch (Exception  e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				e.printStackTrace();
			}			

			String name = c.getString(CommentMessage.Columns.COMMENTER_NAME.getIndex());

			// A null name shows as blank instead of failing the bind.
			if(name==null){
				name="";
			}

			commenterName.setText(name);

			mTextViewdateAndTime.setText(dateFormated);

			String body = c.getString(CommentMessage.Columns.COMMENT.getIndex());
			mTextViewTextBody.setText("\"" + body +"\"");



			final String commenterId = c.getString(CommentMessage.Columns.COMMENTER_ID.getIndex());
			String profileImage = c.getString(CommentMessage.Columns.COMMENTER_PROFILE_PHOTO_URL.getIndex());




			// Rows with a photo URL load it through the shared image loader; rows without one show
			// the default contact picture.
			if(!TextUtils.isEmpty(profileImage)){

				setImageTag(profileImageView,profileImage);
				initImageLoader().displayImage(profileImage, profileImageView);

			} else {
				// Cancelling first stops a load started for this recycled view on another row from
				// overwriting the placeholder.
				initImageLoader().cancelDisplayTask(profileImageView);
				setImageTag(profileImageView, null);
				profileImageView.setImageResource(R.drawable.ic_contact_picture);
			}

			final String userId = commenterId;

			profileImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The commenter id is parsed as an int each click; the distance is reset
					// because none is known from this screen.
					int userIdint = Integer.valueOf(userId);

					StateManager.getInstance().setSelectedTargetUserId(userIdint);
					StateManager.getInstance().setSelectedTargetUserDistance(0.0);

					// Tapping one's own photo opens the profile screen directly; any other user's
					// details are requested from the server.
					if(userIdint==StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue()){
						StateManager.getInstance().displayUserProfile(8);
					}
					else{
						StateManager.getInstance().callFullTargetUserDetailsWS(userIdint,null);
					}					


				}
			});

			// Set when the logged-on user owns the feed and may therefore remove any comment on
			// it.
			boolean special =false;

			// the owner of these feed types may remove any comment on their own feed
			if(StateManager.getInstance().getHomeFeedType()==3 ||
					StateManager.getInstance().getHomeFeedType()==1 ||
					StateManager.getInstance().getHomeFeedType()==5 ||
					StateManager.getInstance().getHomeFeedType()==4 ||
					StateManager.getInstance().getHomeFeedType()==2 ||
					StateManager.getInstance().getHomeFeedType()==14 ||
					StateManager.getInstance().getHomeFeedType()==15){

				// Ownership is tested by comparing the feed entity id and the user id as strings.
				if (String.valueOf(StateManager.getInstance().getHomeFeedEntityId()).equals(String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()))){
					special = true;
				}
			}				
			
			// allow for the user to remove their own created comments.
			if(commenterId.equals(String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId())) ||
			special == true || StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getIsSuperAdmin()){
				// Each row's listener captures its own comment id, so a later long press targets
				// that exact comment.
				String selectCommentI =  c.getString(CommentMessage.Columns.COMMENT_ID.getIndex());
				MessageContextLongClickListener longClickListener = new MessageContextLongClickListener(getActivity(),selectCommentI);
				commentsItemRelativeLayout.setOnLongClickListener(longClickListener);

			}
			else{
				// recycled rows must not keep the delete action of another comment
				commentsItemRelativeLayout.setOnLongClickListener(null);
			}


		}

	}

	/**
	 * Opens the delete popup for one comment and hands its id to StateManager, where the delete
	 * confirmation reads it.
	 */
	class MessageContextLongClickListener implements View.OnLongClickListener {

		private Context mContext ;		
		/**
		 * Filled from the row's COMMENT_ID when the row is bound.
		 */
		private String localSelectedCommentId = "";

		public MessageContextLongClickListener(Context context,String selectCommentId){

			this.mContext=context;
			this.localSelectedCommentId=selectCommentId;

		}

		@Override
		public boolean onLongClick(final View v) {


			PopupMenu menu = new PopupMenu(getActivity());
			menu.setHeaderTitle(getActivity().getString(R.string.select_an_action));
			menu.setOnItemSelectedListener(CommentsListPullToRefreshFragment.this);

			menu.add(DELETE_COMMENT, R.string.delete_this_comment).setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));

			// Must be stored before the popup shows, because onItemSelected reads the selected id
			// from StateManager rather than from this listener.
			StateManager.getInstance().setSelectedHomeFeedCommentId(localSelectedCommentId);
			menu.show(v);

			// Returning true consumes the long press, so no other long-click handling runs for the
			// row.
			return true;

		}

	}


}
