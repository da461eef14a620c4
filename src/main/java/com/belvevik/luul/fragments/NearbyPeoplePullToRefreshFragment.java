/*
 * Shows a pull-to-refresh grid of user summaries for one of several list modes chosen by `action`,
 * backed by the local DbUserSummaryWrapper table that StateManager's web-service calls fill.
 * onCreate empties that table, starts or restarts a CursorLoader over it and asks StateManager for
 * the first page; each cursor the loader delivers is swapped into PeopleListAdapter, whose
 * ViewHolder binds name, distance, photo and badge icons for every cell. Pulling the grid asks for
 * the next page, using the number of rows already shown as the offset, while the options menu and
 * radio dialogs replace the search filters, empty the table and ask again from offset 0. Tapping a
 * cell saves the scroll position and sets movedForward, so onDestroy keeps the table and onStart
 * reloads it later. A banner from one of three ad SDKs, with a fallback network, and a places
 * autocomplete for the town search complete the screen.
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
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.belvevik.luul.data.provider.NbsUserContent.DbUserSummaryWrapper;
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
import com.google.android.maps.GeoPoint;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the callback for its single cursor loader, and as the owner that AlertDialogRadio
 * reports back to, so selections from the country, native place and language radio lists arrive in
 * onAlertDialogRadioItemSelected.
 */
public class NearbyPeoplePullToRefreshFragment extends BaseNavigationFragment implements LoaderManager.LoaderCallbacks<Cursor>,AlertDialogRadio.AlertDialogRadioOwner{
    
    private static final String TAG = "NearbyPeoplePullToRefreshFragment";
    DisplayImageOptions defaultOptions;
    /**
     * Placeholder contact picture, decoded only so initImageLoader can copy its pixel height and
     * width into the thumbnail size fields.
     */
    Bitmap sample;

    /**
     * Loader id used with the activity's support LoaderManager, not the fragment's, so it has to
     * stay unique across every loader that activity runs; the callbacks below only act when the id
     * matches.
     */
    private static final int PEOPLE_WRAPPER_LOADER_ID=876;
    /**
     * Mode string that picks the title, menu, sort order and distance display, and is passed into
     * every user list web-service call; it is read in onCreate, so setAction has to run before the
     * fragment is created for a mode other than this default to take effect.
     */
    private String action="display_action_people_list_nearby_people";
    /**
     * Set when a tapped cell leads away from this list; onDestroy then keeps the cached rows, and
     * onStart clears the flag and restarts the loader.
     */
    private boolean movedForward=false;
    /**
     * Created in onCreateView with no cursor; onLoadFinished and onLoaderReset swap cursors into
     * it, and its row count is the offset for the next page.
     */
    private PeopleListAdapter mListAdapter;
    private LayoutInflater mInflater;
    /**
     * Null until onCreateView has run with a live activity, which is why onRequestFinished checks
     * it before completing the refresh.
     */
    private PullToRefreshGridView mPullRefreshListView;
    /**
     * The GridView inside the pull-to-refresh wrapper; the refresh and click listeners read its
     * scroll position and onLoadFinished restores it.
     */
    GridView actualListView;
    /**
     * Holds the field of the most recently opened town dialog, because ParserTask attaches its
     * suggestion adapter here when parsing finishes.
     */
    private AutoCompleteTextView townOfResidenceAutoComplete;
    /**
     * Text filters of the last search; pull-to-refresh passes them again so the next page uses the
     * same filter, and onOptionsItemSelected sets every one of them back to null.
     */
    private String countryOfResidence;
    private String townOfResidence;
    private String nativePlace;
    private String language;
    private AlertDialog dialog;
    private String somaliAppCode;
    private String firstName;
    private String lastName;
    ViewGroup localViewGroup=null;
    /**
     * Starting thumbnail size, replaced by the placeholder bitmap's own size whenever
     * initImageLoader decodes it successfully.
     */
    int defaultThumbNailHeight=150;
    int defaultThumbNailWidth=150;
    /**
     * Banner size for the MMAdView; showMillenMediaAdNetwork raises it to 728x90 or 480x60 when
     * the screen can fit that width, otherwise these values stay.
     */
    int placementWidth=320;
    int placementHeight=50;
    /**
     * Facebook banner; onDestroy and showFacebookAdNetwork destroy the previous one before it is
     * replaced or dropped.
     */
    private AdView adView;
    /**
     * Google banner, held so onDestroyView can destroy it and clear the field.
     */
    private com.google.android.gms.ads.AdView adViewGoogle;
    /**
     * Millennial Media banner and the shared container every network adds its banner view into.
     */
    MMAdView adViewMm;
    RelativeLayout adViewContainer;
    
    //Tasks for the places autocomplete lookup
    private DownloadTask placeDetailsDownloadTask;
    private ParserTask placeDetailsParserTask;
    /**
     * The places tasks are replaced on each keystroke and each finished download, so these fields
     * only ever point at the most recent task.
     */
    private ParserTask placesParserTask;
    private DownloadTask placesDownloadTask;
    /**
     * Type codes that DownloadTask and ParserTask both switch on; a download of one type is always
     * handed to a parser of the same type.
     */
    final int PLACES =0;    
    final int PLACES_DETAILS = 1;
    
    //Keep track of the last list index and the corresponding top position
    private int index;
    /**
     * Pixel offset of the saved first visible cell, captured with index before a refresh or a tap;
     * onLoadFinished restores the position from index alone.
     */
    private int top;
    
    //Keep track of the online or idle selection
    private String selectedOnlineStatus="-1";

    
    /**
     *  Factory method to generate a new instance of the fragment.
     *  @return A new instance of fragment.
     */
    public static final NearbyPeoplePullToRefreshFragment newInstance() {
        // Returns a fragment with the default nearby-people action; callers wanting another list
        // mode call setAction on the result before it is attached.
        NearbyPeoplePullToRefreshFragment frag = new NearbyPeoplePullToRefreshFragment ();
        Log.d(TAG, "newInstance and the instance is " + frag);
        return frag;
    }
    
    /**
     * Sets the title, starts the loader, empties the cached table and requests the first page, all
     * inside one try so any failure is only logged and reported.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        
        try{
            
            //Set Title
            if((action!=null)&&(action.equals("display_action_people_list_nearby_people"))){
                // Only the nearby and halal dating modes turn on the options menu, so only those
                // two modes show the search and gender filters.
                setTitle(getActivity().getResources().getString(R.string.nearby_people));
                setHasOptionsMenu(true);
            }
            // Starts a new if chain separate from the nearby check above; an action matching none
            // of these strings leaves the title unset.
            if((action!=null)&&(action.equals("display_action_people_list_halal_dating_list"))){
                setTitle(getActivity().getResources().getString(R.string.halal_dating_people));
                setHasOptionsMenu(true);
            }else if((action!=null)&&(action.equals("display_action_people_list_friends_list"))){
                setTitle(getActivity().getResources().getString(R.string.my_friends));
            }else if((action!=null)&&(action.equals("display_action_people_list_admirer_list"))){
                setTitle(getActivity().getResources().getString(R.string.voters));
            }else if((action!=null)&&(action.equals("display_action_people_list_visiters_list"))){
                setTitle(getActivity().getResources().getString(R.string.visitors));
            }else if((action!=null)&&(action.equals("display_action_people_list_popular_list"))){
                setTitle(getActivity().getResources().getString(R.string.hot_list));
            }else if((action!=null)&&(action.equals("display_action_people_list_blocked_list"))){
                setTitle(getActivity().getResources().getString(R.string.people_i_blocked));
            }
            
            //Start the loader here, only do this once, call restart loader each consecutive.
            final Loader<Cursor> listPeopleWrapperloader= getActivity().getSupportLoaderManager().getLoader(PEOPLE_WRAPPER_LOADER_ID);
            // The activity's LoaderManager can still hold a loader with this id from an earlier
            // instance; restarting it makes this fragment the callback and reruns onCreateLoader,
            // so the sort order follows the current action and status.
            if (listPeopleWrapperloader == null) {
                getActivity().getSupportLoaderManager().initLoader(PEOPLE_WRAPPER_LOADER_ID, null, this);
            } else {
                getActivity().getSupportLoaderManager().restartLoader(PEOPLE_WRAPPER_LOADER_ID, null, this);
            }
            
             // Kept for PeopleListAdapter.newView and the search dialogs, which inflate their
             // layouts with it.
             mInflater=getActivity().getLayoutInflater();
   
             // Run here so the thumbnail size fields are set before the first ViewHolder reads
             // them.
             initImageLoader();

            
             //Delete User Summary List from the DB before beginning a new call, make sure there are no results left over.
             try {
                   // Empties the cached summaries so rows from another list mode or an older
                   // search never appear before the new results arrive; a failure is only reported
                   // when ACRA debugging is on.
                   getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
             
                    }catch (Exception e) {
                        if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
                            CommonUtils.sendCaughtExceptionToAcra(e);
                        }
                    }
                    

                     // With StateManager's online-only flag set, the first page is filtered to
                     // status "2", the same value the online menu item uses; the third argument is
                     // 0 here because nothing has been loaded yet.
                     if(StateManager.getInstance().isShowOnlineUserCall()){
                         selectedOnlineStatus="2";
                         StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,selectedOnlineStatus,null,null,null,false);
                     }else{
                         StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,null,null,null,null,false);
                     }
              
        }catch(Exception e){
           if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
               CommonUtils.sendCaughtExceptionToAcra(e);
           }
          e.printStackTrace();
        }
    }

    
    
    /**
     * Decodes the placeholder resource on each call and copies its size into the thumbnail fields;
     * if decoding returns null the previous size stays. The returned loader is the application's
     * shared ImageLoader.
     */
    private ImageLoader initImageLoader(){
        sample = BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact_picture);        
         if (sample!=null){
             defaultThumbNailHeight=sample.getHeight();
             defaultThumbNailWidth= sample.getWidth();
         }
        ImageLoader ImageLoader= NbsBaseApplication.getImageLoaderNew();
        return ImageLoader;
    }
    
    /**
     * Inflates the themed grid layout, shows an ad banner and wires the refresh, end-of-list and
     * tap listeners; if the activity is gone it returns null and sets nothing up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        
        //Make sure the Activity is alive and not recreating
        Activity activity=getActivity();
        if(activity!=null){
            // SkinSelector picks the layout variant for the current theme; the ad helpers later
            // search this same view group for the banner container.
            localViewGroup = SkinSelector.getViewGroup(getThemeSelection(),getActivity(),inflater,container,R.layout.pull_to_refresh_gridview);           
             mPullRefreshListView=(PullToRefreshGridView)localViewGroup.findViewById(R.id.pull_refresh_grid);

            //Show a banner from the configured ad network
            if(NbsBaseApplication.getInstance().isEnableAdmob()&&NbsBaseApplication.getInstance().getAdNetwork()==2){
                // Network code 2 shows Facebook, 1 Google and 3 Millennial Media; with ads
                // disabled or any other code no banner is shown.
                showFacebookAdNetwork();
                
            }else if(NbsBaseApplication.getInstance().isEnableAdmob()&&NbsBaseApplication.getInstance().getAdNetwork()==1){
                showAdMoblMedia();
            }else if(NbsBaseApplication.getInstance().isEnableAdmob()&&NbsBaseApplication.getInstance().getAdNetwork()==3){                    
                showMillenMediaAdNetwork();
            }          
            
             
            // Set a listener to be invoked when the list should be refreshed.
             mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<GridView>() {
   
                // Runs on a pull from either end and asks for the next page; the new rows come
                // back through the loader, and onLoadFinished ends the refresh animation.
                @Override
                public void onRefresh(PullToRefreshBase<GridView> refreshView) {
   
                    //Get the index of the first visible view
                    index=actualListView.getFirstVisiblePosition();
                    // Saves which cell is first on screen so the grid can return there after the
                    // new cursor is swapped in; an empty grid gives a top of 0.
                    View v=actualListView.getChildAt(0);
                    top= (v == null)? 0 : v.getTop();
                       
                    //Check to make sure the view is not in the process of deleting
                    if((top<0)&&(actualListView.getChildAt(1)!=null)){
                        // When the first visible cell is partly scrolled off (top below 0), the
                        // next cell is saved instead; for example position 6 with top -40 becomes
                        // index 7 and the second child's top.
                        index=index+1;
                        v=actualListView.getChildAt(1);
                        top=v.getTop();
                    }
                    // Shows the pull time in the refresh header as an abbreviated date and time in
                    // the device's format.
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
   
                     // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // A status of "-1" means no online or idle filter was chosen, so the next page
                    // repeats the text filters with no status; otherwise the online-only flag
                    // forces "2", or else the status chosen from the menu is reused.
                    if(selectedOnlineStatus.equals("-1")){
                    //Call Web Services Again
                    StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),mListAdapter.getCount()+StateManager.getInstance().getIgnoredBlockedMeUsersCount(),NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,countryOfResidence,townOfResidence,nativePlace,null,language,action,null,somaliAppCode,firstName,lastName,false);
                    }else if(StateManager.getInstance().isShowOnlineUserCall()){
                        // The offset is the row count already shown plus StateManager's ignored
                        // blocked-me count, which onDestroy resets to 0; for example 40 rows with
                        // 2 ignored asks for results from 42 onward.
                        selectedOnlineStatus="2";
                        StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),mListAdapter.getCount()+StateManager.getInstance().getIgnoredBlockedMeUsersCount(),NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,countryOfResidence,townOfResidence,nativePlace,null,language,action,selectedOnlineStatus,somaliAppCode,firstName,lastName,false);
                    }else{
                        StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),mListAdapter.getCount()+StateManager.getInstance().getIgnoredBlockedMeUsersCount(),NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,countryOfResidence,townOfResidence,nativePlace,null,language,action,selectedOnlineStatus,somaliAppCode,firstName,lastName,false);
                    }
                }
            });
            // Pulling down at the top and pulling up at the bottom both call the same onRefresh,
            // so either gesture loads the next page.
            mPullRefreshListView.setMode(Mode.BOTH);
             // Add an end-of-list listener
             mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
                 // Shows the pull_up_to_refresh message each time the last cell becomes visible.
                 @Override
                 public void onLastItemVisible() {
                     Toast.makeText(getActivity(), R.string.pull_up_to_refresh, Toast.LENGTH_SHORT).show();
                 }
             });

             // Add context menu for long clicking
             actualListView = mPullRefreshListView.getRefreshableView();
             // actualListView is only assigned here, after the refresh listener that reads it was
             // set; that listener runs only on a later pull, by which time this field is filled.
             registerForContextMenu(actualListView);

             // The adapter starts with no cursor and stays empty until onLoadFinished hands it the
             // first one.
             mListAdapter = new PeopleListAdapter(getActivity());
             actualListView.setAdapter(mListAdapter);
             // Opens either the logged-on user's own profile or the full details of the tapped
             // user, after saving the scroll position the same way onRefresh does.
             actualListView.setOnItemClickListener(new OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //Get the index of the first visible view
                    index=actualListView.getFirstVisiblePosition();
                    View v=actualListView.getChildAt(0);
                    top= (v == null)? 0 : v.getTop();
                       
                    //Check to make sure the view is not in the process of deleting
                    if((top<0)&&(actualListView.getChildAt(1)!=null)){
                        index=index+1;
                        v=actualListView.getChildAt(1);
                        top=v.getTop();
                    }
                    // Set before navigating, so leaving this list for a profile keeps the cached
                    // rows and onStart reloads them on return.
                    movedForward=true;
                    // CursorAdapter.getItem returns the adapter's cursor already moved to this
                    // position, so the column reads below refer to the tapped row.
                    Cursor c = (Cursor)mListAdapter.getItem(position);
                    // The tapped id is compared with the logged-on user's id; a match shows that
                    // user's own profile through displayUserProfile instead of fetching target
                    // details.
                    int selectedTargetUserId=c.getInt(DbUserSummaryWrapper.Columns.USER_ID.getIndex());
                    
                    //If the selected user is the logged on user send them to the logged on user's profile page
                    if(selectedTargetUserId==StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()){
                        //Replace fragment and display the user's profile
                        StateManager.getInstance().displayUserProfile(8);
                    }else{
                        // For another user, the id and distance are stored in StateManager before
                        // the details request, and the row's online status goes into that request
                        // as a string.
                        double distance=c.getDouble(DbUserSummaryWrapper.Columns.DISTANCE.getIndex());  
                        int onlineStatus=c.getInt(DbUserSummaryWrapper.Columns.ONLINE_STATUS.getIndex());
                        StateManager.getInstance().setSelectedTargetUserId(selectedTargetUserId);
                        StateManager.getInstance().setSelectedTargetUserDistance(distance);
                        StateManager.getInstance().callFullTargetUserDetailsWS(selectedTargetUserId,String.valueOf(onlineStatus));
                    }                    
                    
                }              
             });
        }
        // Null when the activity was missing above.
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
    

    
    /**
     * Overrides LoadCallbacks on Create Loader Method 
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String METHOD_NAME = "onCreateLoader";        
        Log.d(TAG, METHOD_NAME + " and Loader ID is " + id);
        // Stays null for any id other than PEOPLE_WRAPPER_LOADER_ID, and that null is what the
        // method returns.
        CursorLoader cursorLoader = null;
        switch (id) {
            case PEOPLE_WRAPPER_LOADER_ID:
               //Use criteria from the ProviderWrapper class to limit database reads and writes 
               ProviderCriteria criteria = new ProviderCriteria();
               // The popular list sorts by LIKES_COUNT first (flag false); as the popular action
               // is not among the three below and the status is not "1", DISTANCE (flag true) is
               // then added as a second key.
               if((action!=null)&&(action.equals("display_action_people_list_popular_list"))){
                   criteria.addSortOrder(DbUserSummaryWrapper.Columns.LIKES_COUNT,false);
               }
               // Friends, admirer and visitor lists are ordered by row ID, as is the idle status
               // "1"; every other case, online status "2" included, is ordered by DISTANCE.
               if((action!=null)&&((action.equals("display_action_people_list_friends_list"))||(action.equals("display_action_people_list_admirer_list"))||(action.equals("display_action_people_list_visiters_list")))){
                   criteria.addSortOrder(DbUserSummaryWrapper.Columns.ID,true);
               }else if("1".equals(selectedOnlineStatus)){
                   criteria.addSortOrder(DbUserSummaryWrapper.Columns.ID,true);
               }else{
                   criteria.addSortOrder(DbUserSummaryWrapper.Columns.DISTANCE,true);
               }                    
               // Reads the whole table with no selection, so the grid shows whatever rows the
               // latest web-service call stored, in the order built above.
               cursorLoader = new CursorLoader(getActivity(),
                            NbsUserContent.DbUserSummaryWrapper.CONTENT_URI, DbUserSummaryWrapper.PROJECTION, null,
                            null, criteria.getOrderClause()); 
                    break;
            default:
                break;
        }
        return cursorLoader;
    }
    
    /**
     * Overrides LoadCallbacks on Load Finished method.  This is the callback which is the output of the database call to retrieve cursor data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final String METHOD_NAME = "onLoadFinished";
        Log.d(TAG, METHOD_NAME + " and loader ID is " + loader.getId());
        switch (loader.getId()) {
            case PEOPLE_WRAPPER_LOADER_ID:
                
              //Swap the new cursor in the adapter and notify any linked observers that the database has been updated.
                if (mListAdapter != null) {
                    // changeCursor also closes the adapter's previous cursor, so an old cursor
                    // must not be used after this.
                    mListAdapter.changeCursor(cursor);
                }  
                if(actualListView!=null){
                // Posted so setSelection runs after the grid has laid out the new data; called
                // directly, it could act on the old item count.
                actualListView.post(new Runnable() {
                    @Override
                    public void run() {
                        actualListView.setSelection(index);
                    }});
                }
                // Ends the refresh animation that a pull started, whether or not new rows came
                // back.
                mPullRefreshListView.onRefreshComplete();
                break;
           default:
                break;
        }
    }
    
    /**
     * Overrides LoadCallbacks on Loader Reset method
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final String METHOD_NAME = "onLoaderReset";
        Log.d(TAG, METHOD_NAME + " and loader ID is " + loader.getId());
        // Clearing the adapter's cursor here lets the loader close its cursor without the grid
        // still reading from it.
        switch (loader.getId()) {
            case PEOPLE_WRAPPER_LOADER_ID:
                //Set the changed cursor adapter to null, notify the observer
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
    
      /**
       * Destroys the Facebook banner, then empties the cached table and resets the ignored count
       * unless the user moved on to a profile or the activity is finishing; the online-only flag
       * is reset in every case.
       */
      @Override
    public void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // getActivity is dereferenced here after super.onDestroy, so this method relies on the
        // fragment still being attached at this point.
        if((!movedForward)&&(!getActivity().isFinishing())){
            try {
            getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
      
             }catch (Exception e) {
                 if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
                     CommonUtils.sendCaughtExceptionToAcra(e);
                 }                          
             }
            // Reset together with the table, because the refresh offset adds this count to the
            // number of rows shown.
            StateManager.getInstance().setIgnoredBlockedMeUsersCount(0);
            Log.d(TAG, "DATABASED CLEARED");
        }
        // Cleared on every destroy, so the next list instance starts without the online-only
        // filter unless StateManager sets it again.
        StateManager.getInstance().setShowOnlineUserCall(false);
    }
  
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
    }
    /**
     * The Google banner belongs to this view hierarchy, so it is destroyed and its field cleared
     * here rather than in onDestroy.
     */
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(TAG, "onSaveInstanceState");
    }
    
    /**
     * After returning from a profile, clears movedForward, reruns the loader so the grid shows the
     * current table contents and updates the thumbnail size; every start is recorded as a screen
     * view under the action string.
     */
    @Override
    public void onStart() {
        super.onStart();
        //When a user has returned from a deeper activity, reload the user summary list
        if(movedForward){
            movedForward=false;   
            getActivity().getSupportLoaderManager().restartLoader(PEOPLE_WRAPPER_LOADER_ID,null,this);
            initImageLoader();            
        }        
        Log.d(TAG, "onStart");
        CommonUtils.recordScreenViewGAnalytics(action);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }
    
    /**
     * Completes the Pull to Refresh View, if there is one, when a request has finished.
     */
    public void onRequestFinished() {
        // Callable from outside the fragment when a request ends; it does nothing when the grid
        // was never created.
        if (mPullRefreshListView != null) {
            mPullRefreshListView.onRefreshComplete();
        }
    }
    
    
    /**
     * 
     * PeopleListAdapter extends CursorAdapter is used to Bind DB with List View
     *
     */
    class PeopleListAdapter extends CursorAdapter {
        
        /**
         * Starts with no cursor and with auto-requery off, so new data only arrives through
         * changeCursor from the loader callbacks.
         */
        public PeopleListAdapter(Context context) {
            super(context,null,false);
            Log.d("NearbyPeoplePullToRefreshFragment.PeopleListAdapter","PeopleListAdapter()");
            
        }

        /**
         * Relies on newView having stored a ViewHolder as the tag; recycled cells keep their
         * holder and only get new data here.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Log.d("NearbyPeoplePullToRefreshFragment.PeopleListAdapter","bindView to cursor and view is " + view.toString());
            //delegate the view binding to the ViewHolder Class
            ViewHolder holder = (ViewHolder)view.getTag();
            holder.populateView(cursor);
            
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            Log.d("NearbyPeoplePullToRefreshFragment.PeopleListAdapter","newView and parent is " + parent.toString());
            // Inflated with a null parent, so the item layout's root layout params are not applied
            // by a parent; the holder caches the child lookups for reuse.
            View view=mInflater.inflate(R.layout.user_list_item, null);
            view.setTag(new ViewHolder(view));
            return view;
        }  
        
    }
    
    /**
     * Helper class that does the view binding for the TextView and ImageView widgets in the list
     *
     */
    class ViewHolder {
          private TextView mTextViewName; 
          private TextView mTextViewDistance;
          private ImageView mUserImage;
          /**
           * Recreated on each bind; Cursor.copyStringToBuffer allocates a larger array when a name
           * is longer than 50 chars, so long names are not cut.
           */
          private CharArrayBuffer mCharArrayBufferName;
          private ImageView mAccountTypeImage;  
          private ImageView mOnlineStatusImage;
        
          /**
           * Looks up each child view once per cell, sizes the photo to the placeholder size and
           * applies the theme's cell background.
           */
          public ViewHolder(View view){
              Log.d("NearbyPeoplePullToRefreshFragment.ViewHolder","ViewHolder() new row View and view is " + view.toString());
              //Find the views to bind data to.  We do this only once and set the results in the ViewHolder pattern
              mTextViewName = (TextView)view.findViewById(R.id.user_name_textview);
              mTextViewDistance = (TextView)view.findViewById(R.id.user_distance_textview);
              mUserImage=(ImageView)view.findViewById(R.id.user_item_list_image);
              if(mUserImage!=null){
                  // The photo gets a fixed size so cells keep one size before and after the remote
                  // image arrives.
                  mUserImage.getLayoutParams().height = defaultThumbNailHeight;
                  mUserImage.getLayoutParams().width = defaultThumbNailWidth;
              }

              RelativeLayout viewContainer=(RelativeLayout)view.findViewById(R.id.user_list_inner_layout);
              SkinSelector.applyUserSummaryItemBackground(getThemeSelection(),viewContainer); 
              
              mAccountTypeImage=(ImageView)view.findViewById(R.id.account_type_icon);
              mOnlineStatusImage=(ImageView)view.findViewById(R.id.online_icon);
              
          }
        
          public void populateView(Cursor c){
              // Only sizeCopied characters belong to the current name; the rest of the array may
              // hold leftover characters.
              mCharArrayBufferName = new CharArrayBuffer(50);
              Log.d("NearbyPeoplePullToRefreshFragment.ViewHolder","populateView");
              c.copyStringToBuffer(DbUserSummaryWrapper.Columns.NAME.getIndex(), mCharArrayBufferName);
              //Only the copied characters belong to the name
              String name=new String(mCharArrayBufferName.data,0,mCharArrayBufferName.sizeCopied);
              mTextViewName.setText(name);
              //populate fields from the cursor
              
              String distanceMeasureString="mi";
              // Unit label follows StateManager's distance type: 1 gives "km", any other value
              // "mi".
              if(StateManager.getInstance().getDistanceMeasureType()==1){
                  distanceMeasureString="km";
              }
                double distance=c.getDouble(DbUserSummaryWrapper.Columns.DISTANCE.getIndex());
                //A photo count of -1 hides the distance
                double numOfPhotos=c.getDouble(DbUserSummaryWrapper.Columns.NUM_OF_PHOTOS.getIndex());
                // A photo count of -1 blanks the distance in every mode; otherwise only the nearby
                // and halal dating modes show it, and all other modes show nothing.
                if(numOfPhotos==-1){
                    mTextViewDistance.setText("");
                }else if((action!=null)&&((action.equals("display_action_people_list_nearby_people"))||(action.equals("display_action_people_list_halal_dating_list")))){
                    // One decimal place with the default locale, so 2.345 becomes "2.3 km", and
                    // some locales print a comma as the decimal mark.
                    mTextViewDistance.setText(String.format("%.1f",distance)+" "+distanceMeasureString);
                }else{
                    mTextViewDistance.setText("");
                }
              
              
              String imageUrl= c.getString(DbUserSummaryWrapper.Columns.PROFILE_PHOTO_URL.getIndex());
              // A row with no photo URL loads the default contact picture from the configured
              // server instead.
              if(imageUrl==null){
                  imageUrl=NbsBaseApplication.getInstance().getServerUrl()+"/nbsimages/userimages/default_user_images/ic_contact_picture.png";
              }
              // Reapplies the size here because a recycled cell may be rebound; displayImage then
              // loads the URL into this ImageView through the shared loader.
              ImageLoader il=initImageLoader();
              mUserImage.getLayoutParams().height = defaultThumbNailHeight;
              mUserImage.getLayoutParams().width = defaultThumbNailWidth;
              il.displayImage(imageUrl, mUserImage);
              
              // Account type 2 shows a gold star, 1 a silver star, and any other value hides the
              // badge as INVISIBLE, so it still takes up its space in the cell.
              Integer accountType=c.getInt(DbUserSummaryWrapper.Columns.ACCOUNT_TYPE.getIndex());
              if((accountType!=null)&&(accountType==2)){
                  mAccountTypeImage.setImageResource(R.drawable.gold_star);
                  mAccountTypeImage.setVisibility(View.VISIBLE);
              }else if((accountType!=null)&&(accountType==1)){
                  mAccountTypeImage.setImageResource(R.drawable.silver_star);
                  mAccountTypeImage.setVisibility(View.VISIBLE);
              }else if((accountType!=null)&&(accountType==0)){
                  mAccountTypeImage.setVisibility(View.INVISIBLE);
              }else{
                  mAccountTypeImage.setVisibility(View.INVISIBLE);
                  
              }
              
              // Status 2 shows the online icon, 1 idle, -1 full logout and anything else offline;
              // the icon is set on each bind because cells are reused.
              Integer onlineStatus=c.getInt(DbUserSummaryWrapper.Columns.ONLINE_STATUS.getIndex());
              if((onlineStatus!=null)&&(onlineStatus==2)){
                  mOnlineStatusImage.setImageResource(R.drawable.ic_online);
              }else if((onlineStatus!=null)&&(onlineStatus==1)){
                  mOnlineStatusImage.setImageResource(R.drawable.ic_idle);
              }else if((onlineStatus!=null)&&(onlineStatus==-1)){
                  mOnlineStatusImage.setImageResource(R.drawable.ic_full_logout);
              }else{
                  mOnlineStatusImage.setImageResource(R.drawable.ic_offline);
              }              
          }
    }
    
    /**
     * Creates the options menu and sets the filters selected
     */
     @Override
     public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
         menu.clear();
         super.onCreateOptionsMenu(menu, inflater);
         inflater.inflate(R.menu.search_user_menu, menu);

         MenuItem womenOnly = menu.findItem(R.id.show_women_only);
         MenuItem menOnly = menu.findItem(R.id.show_men_only);
         MenuItem allUsers = menu.findItem(R.id.show_all);
         switch (StateManager.getInstance().getGenderSelection()) {
         case 1:
             menOnly.setChecked(true);
             break;
         case 0:
             womenOnly.setChecked(true);
             break;
         case -1:
             allUsers.setChecked(true);
             break;
         default:
             break;
         }
     }
     
     /**
      * Every menu item first drops all text filters, so even a no-op item or a dialog that is
      * later cancelled makes later pulls run without them; selectedOnlineStatus is not reset here.
      */
     @Override
     public boolean onOptionsItemSelected(MenuItem item){
         //When this method is called the search parameters need to be re-set
         countryOfResidence=null;
         townOfResidence=null;
         nativePlace=null;
         language=null;
         somaliAppCode=null;
         firstName=null;
         lastName=null;        
         
         //Get item selected
         int itemId = item.getItemId();
         
         // Declared final so each dialog's button listeners, created below, can dismiss it.
         final AlertDialog dialogDetails;
         final AlertDialog dialogDetailsSomCode ;
         final AlertDialog dialogDetailsFirstName;
         final AlertDialog dialogDetailsLastName;
         final AlertDialog dialogDetailsNativePlace;
         // The search button and the gender menu item only open their submenus, so they fall
         // through to the super call.
         if(itemId == R.id.search_user_button||itemId ==R.id.filter_by_gender_menu_item){
             
           
             //Do Nothing
             
         } else if (itemId == R.id.show_women_only) {
             // Each gender choice stores its code in StateManager, empties the table and fetches
             // again from offset 0, so the grid shows only the new results.
             CommonUtils.sendEventGAnalytics("SEARCHES", "PEOPLE_SEARCH_WOMEN_ONLY", null);
             item.setChecked(true);
             StateManager.getInstance().setGenderSelection(0);
             getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
             if(StateManager.getInstance().isShowOnlineUserCall()){
                 selectedOnlineStatus="2";
                 StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,selectedOnlineStatus,null,null,null,false);
             }else{
                 StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,null,null,null,null,false);
             }
         } else if (itemId == R.id.show_men_only) {
             CommonUtils.sendEventGAnalytics("SEARCHES", "PEOPLE_SEARCH_MEN_ONLY", null);
             item.setChecked(true);
             StateManager.getInstance().setGenderSelection(1);
             getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
             if(StateManager.getInstance().isShowOnlineUserCall()){
                 selectedOnlineStatus="2";
                 StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,selectedOnlineStatus,null,null,null,false);
             }else{
                 StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,null,null,null,null,false);
             }
             
         } else if (itemId == R.id.show_all) {
             // Unlike the two branches above, the non-online call here still passes
             // selectedOnlineStatus, so an idle filter chosen earlier carries into the all-users
             // search.
             CommonUtils.sendEventGAnalytics("SEARCHES", "PEOPLE_SEARCH_BOTH_MEN_WOMEN", null);
             item.setChecked(true);
             StateManager.getInstance().setGenderSelection(-1);
             getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
             if(StateManager.getInstance().isShowOnlineUserCall()){
                 selectedOnlineStatus="2";
                 StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,selectedOnlineStatus,null,null,null,false);
             }else{
                 StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,selectedOnlineStatus,null,null,null,false);
             }             
         }else if(itemId ==R.id.search_by_somaliapp_code){
             // Searching by code passes -1 as the gender, so this search ignores the stored gender
             // choice; input is limited to digits, and an empty field sends an empty string.
             CommonUtils.sendEventGAnalytics("SEARCHES", "PEOPLE_SEARCH_APP_CODE", null);
             //Search by SomaliApp Code
             //Get an instance of the dialog box and pass it the enter name view
             final View dialogviewSomCode = mInflater.inflate(R.layout.edit_texts_dialog, null);
             final EditText somaliCodeText = (EditText) dialogviewSomCode.findViewById(R.id.dialog_edit_text1);
             somaliCodeText.setVisibility(EditText.VISIBLE);
             somaliCodeText.setInputType(InputType.TYPE_CLASS_NUMBER);
             somaliCodeText.setHint("");
             somaliCodeText.setTextColor(Color.BLACK);
             somaliCodeText.setBackgroundResource(R.drawable.edit_background);
             AlertDialog.Builder dialogbuilderSomCode = new AlertDialog.Builder(getActivity());
             SkinSelector.applyViewBackground(getThemeSelection(), null, dialogviewSomCode);
             dialogbuilderSomCode.setView(dialogviewSomCode);
             dialogbuilderSomCode.setCustomTitle(getHeader(getString(R.string.enter_somaliapp_code)));
             dialogDetailsSomCode = dialogbuilderSomCode.create();
             
             //set Dialog to have submit button clicked
             Button submitButtonSomCode =(Button)dialogviewSomCode.findViewById(R.id.btn_change_names);
             submitButtonSomCode.setText(R.string.search);
             // The table is emptied before the request, so the grid empties and then fills with
             // only this code's results.
             submitButtonSomCode.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     dialogDetailsSomCode.dismiss();
                     getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
                     somaliAppCode=somaliCodeText.getText().toString();
                     //Then call to the server with new search parameters
                     StateManager.getInstance().callUserSummaryListWS(-1,StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,null,somaliAppCode,null,null,false);
                 }
             });
             
             Button cancelbuttonSomCode=(Button)dialogviewSomCode.findViewById(R.id.btn_cancel);
             cancelbuttonSomCode.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     dialogDetailsSomCode.dismiss();
                 }
             });              
             dialogDetailsSomCode.show();         
         }else if(itemId == R.id.search_by_first_name){
             // The name searches also pass -1 as the gender and set only their own name filter,
             // which later pulls reuse.
             CommonUtils.sendEventGAnalytics("SEARCHES", "PEOPLE_SEARCH_FIRST_NAME", null);
             //Get an instance of the dialog box and pass it the enter name view
             final View dialogviewFirstName = mInflater.inflate(R.layout.edit_texts_dialog, null);
             final EditText firstNameText = (EditText) dialogviewFirstName.findViewById(R.id.dialog_edit_text1);
             firstNameText.setVisibility(EditText.VISIBLE);
             firstNameText.setHint("");
             AlertDialog.Builder dialogbuilderFirstName = new AlertDialog.Builder(getActivity());
             SkinSelector.applyViewBackground(getThemeSelection(), null, dialogviewFirstName);
             dialogbuilderFirstName.setView(dialogviewFirstName);
             dialogbuilderFirstName.setCustomTitle(getHeader(getString(R.string.enter_first_name)));
             dialogDetailsFirstName = dialogbuilderFirstName.create();
             
             //set Dialog to have submit button clicked
             Button submitButtonFirstName =(Button)dialogviewFirstName.findViewById(R.id.btn_change_names);
             submitButtonFirstName.setText(R.string.search);
             submitButtonFirstName.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     dialogDetailsFirstName.dismiss();
                     getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
                     firstName=firstNameText.getText().toString();
                      //Then call to the server with new search parameters
                     StateManager.getInstance().callUserSummaryListWS(-1,StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,null,null,firstName,null,false);
                 }
             });
             
             Button cancelbuttonFirstName=(Button)dialogviewFirstName.findViewById(R.id.btn_cancel);
             cancelbuttonFirstName.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     dialogDetailsFirstName.dismiss();
                 }
             });              
             dialogDetailsFirstName.show();         
         }else if(itemId == R.id.search_by_last_name){
             // Same flow as the first name search, with only lastName set.
             CommonUtils.sendEventGAnalytics("SEARCHES", "PEOPLE_SEARCH_LAST_NAME", null);
             //Get an instance of the dialog box and pass it the enter name view
             final View dialogviewLastName = mInflater.inflate(R.layout.edit_texts_dialog, null);
             final EditText lastNameText = (EditText) dialogviewLastName.findViewById(R.id.dialog_edit_text1);
             lastNameText.setVisibility(EditText.VISIBLE);
             lastNameText.setHint("");
             AlertDialog.Builder dialogbuilderLastName = new AlertDialog.Builder(getActivity());
             SkinSelector.applyViewBackground(getThemeSelection(), null, dialogviewLastName);
             dialogbuilderLastName.setView(dialogviewLastName);
             dialogbuilderLastName.setCustomTitle(getHeader(getString(R.string.enter_last_name)));
             dialogDetailsLastName = dialogbuilderLastName.create();
             
             //set Dialog to have submit button clicked
             Button submitButtonLastName =(Button)dialogviewLastName.findViewById(R.id.btn_change_names);
             submitButtonLastName.setText(R.string.search);
             submitButtonLastName.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     dialogDetailsLastName.dismiss();
                     getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
                     lastName=lastNameText.getText().toString();
                      //Then call to the server with new search parameters
                     StateManager.getInstance().callUserSummaryListWS(-1,StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,null,null,null,lastName,false);
                 }
             });
             
             Button cancelbuttonLastName=(Button)dialogviewLastName.findViewById(R.id.btn_cancel);
             cancelbuttonLastName.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     dialogDetailsLastName.dismiss();
                 }
             });              
             dialogDetailsLastName.show(); 
         }else if(itemId == R.id.search_by_country_of_residence){
             // The list passed to the dialog must be in the same order as R.array.countries_array,
             // since the chosen position indexes that array in onAlertDialogRadioItemSelected.
             CommonUtils.sendEventGAnalytics("SEARCHES", "PEOPLE_SEARCH_COUNTRY_OF_RESIDENCE", null);
             showAlertDialogRadio("COUNTRY_PRIVATE",getString(R.string.search_for_people), CommonUtils.getCountryList(getActivity()), 0,getString(R.string.search),getString(R.string.cancel));
         }else if(itemId == R.id.search_by_town_of_residence){
             // Builds the town dialog around the autocomplete field; each text change starts a
             // places download whose parsed suggestions become the field's adapter.
             CommonUtils.sendEventGAnalytics("SEARCHES", "PEOPLE_SEARCH_TOWN_OF_RESIDENCE", null);
             //Get an instance of the dialog box and pass it the view
             final View dialogview = mInflater.inflate(R.layout.edit_texts_dialog, null);
             townOfResidenceAutoComplete = (AutoCompleteTextView)dialogview.findViewById(R.id.residence_town_autocomplete);
             townOfResidenceAutoComplete.setVisibility(EditText.VISIBLE);
             townOfResidenceAutoComplete.setHint(R.string.town_of_residence_hint);
             // A threshold of 2 only controls when the drop-down appears; the watcher below starts
             // a download for every change, including one-character text and text set by a
             // suggestion click.
             townOfResidenceAutoComplete.setThreshold(2);
             townOfResidenceAutoComplete.setTextColor(Color.BLACK);
             townOfResidenceAutoComplete.setBackgroundResource(R.drawable.edit_background);
             townOfResidenceAutoComplete.addTextChangedListener(new TextWatcher() {
                 public void onTextChanged(CharSequence s, int start, int before, int count) {
                     // A new task per change is needed because an AsyncTask can only be executed
                     // once.
                     placesDownloadTask = new DownloadTask(PLACES);

                                 // Getting url to the Google Places Autocomplete api
                     String url = CommonUtils.getPlacesAutoCompleteUrl(s.toString(), "geocode");

                                 // Start downloading Google Places
                     placesDownloadTask.execute(url);
                 }

                 public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                 }
                 
                 public void afterTextChanged(Editable s) {
                     
                 }
             });
             

             // Setting the item click listener for the AutoCompleteTextView
             townOfResidenceAutoComplete.setOnItemClickListener(new OnItemClickListener() {

                 // Reads the "description" entry of the chosen suggestion and keeps only the part
                 // before the first comma, trimmed; "Springfield, Region, Country" becomes
                 // "Springfield".
                 @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                                
                                 // Get data associated with the specified position
                                 // in the list (AdapterView)
                     ListView view = (ListView)parent;
                     SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();
                     HashMap<String, String> hm = (HashMap<String, String>) adapter.getItem(index); 
                     String _place_description= hm.get("description");
                     String[] _place_tokens=_place_description.split(",");
                     if(_place_tokens!=null&&_place_tokens.length>0){
                         String _type_of_location=_place_tokens[0].trim();
                         townOfResidenceAutoComplete.setText(_type_of_location);
                     }
                                 // Runs for every suggestion click, even when the description
                                 // produced no token.
                                 hideVirturalKeyboard();
                 }
             });
             
             // Focus is only requested when SDK_INT is above 11.
             if (Build.VERSION.SDK_INT > 11){
                 townOfResidenceAutoComplete.requestFocus();
             }
             AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
             SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
             dialogbuilder.setView(dialogview);
             dialogbuilder.setCustomTitle(getHeader(getString(R.string.search_by_town_of_residence)));
             dialogDetails = dialogbuilder.create();
             
             //set Dialog to have submit button clicked
             Button submitButton =(Button)dialogview.findViewById(R.id.btn_change_names);
             submitButton.setText(R.string.search);
             // Clears the hint set above, so the field shows no hint when the dialog opens.
             townOfResidenceAutoComplete.setHint("");
             // The town search keeps the stored gender choice, unlike the code and name searches,
             // and sends the field's text exactly as typed or picked.
             submitButton.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     dialogDetails.dismiss();
                     getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
                     townOfResidence=townOfResidenceAutoComplete.getText().toString();
                      //Then call to the server with new search parameters
                     StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,townOfResidence,null,null,null,action,null,null,null,null,false);
                 }
             });
             
             Button cancelbutton=(Button)dialogview.findViewById(R.id.btn_cancel);
             cancelbutton.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     dialogDetails.dismiss();
                 }
             });              
             dialogDetails.show();             
         }else if(itemId == R.id.search_by_native_place){
             // When the app allows any value, native place is typed in free text; otherwise it is
             // chosen from the district list in a radio dialog.
             if(NbsBaseApplication.getInstance().isNativePlaceAnyValue()){
                 //Get an instance of the dialog box and pass it the enter name view
                 final View dialogviewNativePlace = mInflater.inflate(R.layout.edit_texts_dialog, null);
                 final EditText firstNameNativePlace = (EditText) dialogviewNativePlace.findViewById(R.id.dialog_edit_text1);
                 firstNameNativePlace.setVisibility(EditText.VISIBLE);
                 firstNameNativePlace.setHint("");
                 AlertDialog.Builder dialogbuilderNativePlace = new AlertDialog.Builder(getActivity());
                 SkinSelector.applyViewBackground(getThemeSelection(), null, dialogviewNativePlace);
                 dialogbuilderNativePlace.setView(dialogviewNativePlace);
                 dialogbuilderNativePlace.setCustomTitle(getHeader(getString(R.string.generic_native_place)));
                 dialogDetailsNativePlace = dialogbuilderNativePlace.create();
                 
                 //set Dialog to have submit button clicked
                 Button submitButtonNativePlace =(Button)dialogviewNativePlace.findViewById(R.id.btn_change_names);
                 submitButtonNativePlace.setText(R.string.search);
                 submitButtonNativePlace.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                         dialogDetailsNativePlace.dismiss();
                         getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
                         nativePlace=firstNameNativePlace.getText().toString();
                         // The table is emptied both before and after reading the text, and the
                         // request is sent only after that.
                         getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
                          //Then call to the server with new search parameters
                         StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,nativePlace,null,null,action,null,null,null,null,false);
                     }
                 });
                 
                 Button cancelbuttonFirstName=(Button)dialogviewNativePlace.findViewById(R.id.btn_cancel);
                 cancelbuttonFirstName.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                         dialogDetailsNativePlace.dismiss();
                     }
                 });              
                 dialogDetailsNativePlace.show();   
             }else{   
                 // The analytics event for native place is only sent for the radio list, not for
                 // the free-text dialog.
                 CommonUtils.sendEventGAnalytics("SEARCHES", "PEOPLE_SEARCH_NATIVE_PLACE", null);         
                 showAlertDialogRadio("NATIVE_PLACE",getString(R.string.search_for_people), CommonUtils.getOriginDistrictList(getActivity()), 0,getString(R.string.search),getString(R.string.cancel));
             }
         }else if(itemId == R.id.search_by_online){
             // The status chosen here persists for later pulls until another status is set; the
             // sort order only changes when the loader is created or restarted, since
             // onCreateLoader reads selectedOnlineStatus only then.
             CommonUtils.sendEventGAnalytics("SEARCHES", "PEOPLE_SEARCH_ONLINE_USERS", null);
             //Do a query for online users
             selectedOnlineStatus="2";
             getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
             StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,selectedOnlineStatus,null,null,null,false);
         }else if(itemId == R.id.search_by_idle){
             // Idle is status "1", which onCreateLoader sorts by ID when it next runs.
             CommonUtils.sendEventGAnalytics("SEARCHES", "PEOPLE_SEARCH_IDLE_USERS", null);
             //Do a query for idle users
             selectedOnlineStatus="1";
             getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
             StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,null,action,selectedOnlineStatus,null,null,null,false);
         }else if(itemId == R.id.search_by_language){
             CommonUtils.sendEventGAnalytics("SEARCHES", "PEOPLE_SEARCH_USER_LANGUAGE", null);
             // Returns right away as handled, unlike the other branches, which continue to the
             // super call.
             showAlertDialogRadio("LANGUAGE",getString(R.string.search_for_people), CommonUtils.getLanguages(getActivity()), 0,getString(R.string.search),getString(R.string.cancel));
             return true;
         }

         // Gives the parent classes their turn with the item after the branches above have run.
         return super.onOptionsItemSelected(item);
     }
     
     
     /**
      * Builds a dialog title bar with the dark gradient and a centred title; setBackground only
      * exists from Jelly Bean, so older devices use setBackgroundDrawable.
      */
     private LinearLayout getHeader(String text){
         final int sdk = android.os.Build.VERSION.SDK_INT;
         LinearLayout headerLayout;
         headerLayout = new LinearLayout(getActivity());
         if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
             headerLayout.setBackgroundDrawable(Constants.THREE_POINT_DARK_GRADIENT);
         } else {
             headerLayout.setBackground(Constants.THREE_POINT_DARK_GRADIENT);
         }
         headerLayout.setOrientation(LinearLayout.HORIZONTAL);
         // 5dp of margin on every side of the title, turned into pixels for this screen.
         int margin = dpToPx(5, getActivity());
         TextView t = getTitleTextView(text);
         // Zero width with weight 1 makes the title take the full width of the horizontal bar.
         LayoutParams pText = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
         pText.setMargins(margin, margin, margin, margin);
         pText.gravity = Gravity.CENTER_VERTICAL;
         headerLayout.addView(t, 0, pText);
         return headerLayout;
     }
     
     /**
      * Text size is given in dp, so it scales with density but not with the user's font size
      * setting.
      */
     private TextView getTitleTextView(String text){
         TextView t = new TextView(getActivity());
         t.setGravity(Gravity.CENTER);
         t.setText(text);
         t.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
         
         return t;
     }
     
     /**
      * Rounds up rather than truncating; 5dp on a 1.5 density screen is 7.5px, returned as 8.
      */
     protected static int dpToPx(int dp, Context context) {
         final Resources r = context.getResources();
         float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
         return (int) Math.ceil(px);
     }
     
     
     /**
      * Shows the shared radio dialog with this fragment as owner, so its choice comes back through
      * onAlertDialogRadioItemSelected with the same tag.
      */
     public void showAlertDialogRadio(String tag, CharSequence title, CharSequence[] radioButtonContentList,
             int defaultSelectedRadioPosition, CharSequence positiveButtonText, CharSequence cancelButtonText) {
         AlertDialogRadio.show(getFragmentManager(), tag, title, radioButtonContentList, defaultSelectedRadioPosition, positiveButtonText, cancelButtonText, this);
     }


    /**
     * Sets one filter from the chosen position, empties the table and fetches from offset 0 with
     * the stored gender; an unknown tag or an empty array does nothing.
     */
    @Override
    public void onAlertDialogRadioItemSelected(int position, String tag) {
        if((tag!=null)&&(tag.equalsIgnoreCase("COUNTRY_PRIVATE"))){
            // position indexes the resource array directly, so it has to match the order of the
            // list shown in the dialog, or a different country is searched.
            String countriesArray[] = getResources().getStringArray(R.array.countries_array);
            if(countriesArray!=null&&countriesArray.length>0){
             //Set the country of residence
                countryOfResidence = countriesArray[position];
                getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
                StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,countryOfResidence,null,null,null,null,action,null,null,null,null,false);
            }
        }else if((tag!=null)&&(tag.equalsIgnoreCase("NATIVE_PLACE"))){
            // Same rule for native places: the position must line up with
            // R.array.origin_districts_array.
            String nativePlacesArray[] = getResources().getStringArray(R.array.origin_districts_array);
            if(nativePlacesArray!=null&&nativePlacesArray.length>0){
             //Set the native place
                nativePlace = nativePlacesArray[position];
                getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
                StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,nativePlace,null,null,action,null,null,null,null,false);
            }
        }else if((tag!=null)&&(tag.equalsIgnoreCase("LANGUAGE"))){
            // Same rule for languages: the position must line up with
            // R.array.languages_list_array.
            String languageArray[] = getResources().getStringArray(R.array.languages_list_array);
            if(languageArray!=null&&languageArray.length>0){
             //Set the language for search
                language = languageArray[position];
                getActivity().getContentResolver().delete(DbUserSummaryWrapper.CONTENT_URI,null,null);
                StateManager.getInstance().callUserSummaryListWS(StateManager.getInstance().getGenderSelection(),StateManager.getInstance().getUserSearchRadius(),0,NbsBaseApplication.getInstance().getDistanceUnitMeasure(),NbsBaseApplication.getInstance().getUserListsFetchResultLimit(), true,null,null,null,null,language,action,null,null,null,null,false);
            }
        }
    }

    /**
     * Only hides the keyboard when the focused view is an EditText; AutoCompleteTextView extends
     * EditText, so the town field qualifies.
     */
    private void hideVirturalKeyboard(){
        View v = getActivity().getCurrentFocus();
        if (v instanceof EditText){
            InputMethodManager mgr = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }    
    }
   
    /**
     * Background Async Task that looks up the address of a location using GeoCoder
     * and shows it as the action bar title
     * */
    
    private class DoBackgroundTask extends AsyncTask< GeoPoint, Void, List<Address>> {
 
                /**
                 * Looks up at most one address for the first GeoPoint; on an IOException the list
                 * stays null, and onPostExecute then sets an empty title.
                 */
                @Override
                protected List<Address> doInBackground(GeoPoint... locations) {
                     Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
                    
                     List<Address> addresses = null;
                     try {
                        
                         // GeoPoint stores microdegrees, so dividing by 1E6 gives degrees;
                         // 51500000 becomes 51.5.
                         addresses = geoCoder.getFromLocation(
                                  locations[0].getLatitudeE6()  / 1E6, 
                                  locations[0].getLongitudeE6() / 1E6, 1);
 
                     } catch (IOException e) {
                         if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
                             CommonUtils.sendCaughtExceptionToAcra(e);
                         }
                         e.printStackTrace();
                     }
                     return addresses;
                }
 
                /**
                 * Builds the title as address line, then locality when present, then country name,
                 * each joined by ", "; any failure, such as a host activity that is not a
                 * SherlockFragmentActivity, is only logged.
                 */
                @Override
                protected void onPostExecute(List<Address> addresses) {
                    
                     StringBuilder str = new StringBuilder();
                     try{
                     if(addresses != null&&addresses.size()>0) {
                          Address address = addresses.get(0);
                          str.append(address.getAddressLine(0) + ", ");
                          if (address.getLocality() != null) {
                              str.append(address.getLocality() + ", ");
                          }
                          str.append(address.getCountryName());
                     }
                     SherlockFragmentActivity actionbar = (SherlockFragmentActivity) getActivity();
                     actionbar.getSupportActionBar().setTitle(str.toString()); 
                     }catch(Exception e){
                         if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
                             CommonUtils.sendCaughtExceptionToAcra(e);
                         }
                         Log.e("DoBackgroundTask", e.getMessage(), e);
                     }
                }
    }
    
    //--------------------------------Places autocomplete--------------------------------------
    
    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String>{

            /**
             * Selects which parser onPostExecute starts: PLACES or PLACES_DETAILS.
             */
            private int downloadType=PLACES;
            
            public DownloadTask(int type){
                this.downloadType = type;
            }
            
            // Downloading data in non-ui thread
            @Override
            protected String doInBackground(String... url) {

                    // For storing data from web service
                    String data = "";   
                // On any failure the empty string is returned; the parser then fails to read it as
                // JSON and delivers a null list.
                try{
                         // Fetching the data from web service
                    data = CommonUtils.downloadUrl(url[0]);
                }catch(Exception e){
                    if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
                        CommonUtils.sendCaughtExceptionToAcra(e);
                    }
                    Log.d("Background Task",e.toString());
                }
                    return data;
            }
            
            // Executes in UI thread, after the execution of doInBackground()
            @Override
            protected void onPostExecute(String result) {                
                    super.onPostExecute(result);
                    try{
                            // Hands the downloaded JSON text to a parser of the same type; parsing
                            // runs as another background task, and only the task creation and
                            // start happen on the UI thread.
                            switch(downloadType){
                            case PLACES:
                                    // Creating ParserTask for parsing Google Places
                                    placesParserTask = new ParserTask(PLACES);
                   
                                    // Start parsing google places json data
                                    // This causes to execute doInBackground() of ParserTask class
                                    placesParserTask.execute(result);
                                    break;
                                    
                            case PLACES_DETAILS :
                                     // Creating ParserTask for parsing Google Places Details
                                    placeDetailsParserTask = new ParserTask(PLACES_DETAILS);

                                     // Starting Parsing the JSON string
                                     // This causes to execute doInBackground() of ParserTask class
                                    placeDetailsParserTask.execute(result);
                                    break;
                            }
                    }catch(Exception e){
                        if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
                            CommonUtils.sendCaughtExceptionToAcra(e);
                        }
                    }
            }
    }
    
    /** A class to parse the Google Places in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String,String>>>{
             
            /**
             * Chooses between PlaceJSONParser and PlaceDetailsJSONParser, both of which return a
             * list of string maps.
             */
            int parserType = 0;

            public ParserTask(int type){
                    this.parserType = type;
            }
            @Override
            protected List<HashMap<String, String>> doInBackground(String... jsonData) {

                    JSONObject jObject;
                    List<HashMap<String, String>> list = null;

                    try{
                            // Invalid or empty JSON throws here, is caught below, and leaves the
                            // list null.
                            jObject = new JSONObject(jsonData[0]);
                    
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
                            Log.d("Exception", e.toString());
                    }
                    return list;
            }
            
            @Override
            protected void onPostExecute(List<HashMap<String, String>> result) {
                    // For suggestions, each map's "description" is shown in the standard text1 of
                    // a dialog item layout; a null list leaves the previous adapter in place.
                    try{                    
                            switch(parserType){
                            case PLACES :
                                    String[] from = new String[] { "description"};
                                    int[] to = new int[] { android.R.id.text1 };
                    
                                    // Creating a SimpleAdapter for the AutoCompleteTextView
                                    if (result == null) {
                                        break;
                                    }
                                    // The adapter is built over the parsed maps, and the town
                                    // click listener later reads those same maps back by index.
                                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), result, android.R.layout.select_dialog_item, from, to);                 
                    
                                    // Setting the adapter
                                    townOfResidenceAutoComplete.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    break;
                            case PLACES_DETAILS :
                                    // For details, the first entry's "lat" and "lng" strings are
                                    // parsed as doubles; an empty list or a missing key throws and
                                    // is caught below.
                                    HashMap<String, String> hm = result.get(0);
                    
                                    // Getting latitude from the parsed data
                                    double latitude = Double.parseDouble(hm.get("lat"));
                    
                                    // Getting longitude from the parsed data
                                    double longitude = Double.parseDouble(hm.get("lng"));
                                    break;
                            }
                    }catch(Exception e){
                        if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
                            CommonUtils.sendCaughtExceptionToAcra(e);
                        }
                    }
            }
    }   
//--------------------------------------End of places autocomplete----------------------
    
    public String getAction() {
        return action;
    }


    /**
     * Must be called before onCreate to change the title, menu, sort and distance display; later
     * calls only affect requests and binds made after them.
     */
    public void setAction(String action) {
        this.action = action;
    }

    
    /**
     * Replaces any earlier Facebook banner with a new 320x50 one in the shared container; on a
     * load error it hides the container and tries the fallback network, 3 or 1, while a fallback
     * of 2 stops here.
     */
    private void showFacebookAdNetwork(){
        try{
            adViewContainer=(RelativeLayout)localViewGroup.findViewById(R.id.nearby_people_list_ad_banner);
            if (adView != null) {
                adView.destroy();
            }
            // The placement id comes from the application settings, so each call creates a new
            // view that is then added to the container.
            adView = new AdView(getActivity(), NbsBaseApplication.getInstance().getNearbyPeopleListAdBanner(), AdSize.BANNER_320_50);
            adViewContainer.addView(adView);
            adView.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);
            adView.setAdListener(new AdListener() {
                
                @Override
                public void onError(Ad ad, AdError error) {
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "NEARBY_PEOPLE_LIST_BANNER_LOAD_FAILED", null);
                    // The fallback never calls this method again, so a Facebook failure cannot
                    // start a second Facebook request.
                    if(NbsBaseApplication.getInstance().getFallbackAdNetwork()==3){
                        showMillenMediaAdNetwork();                            
                    }else if(NbsBaseApplication.getInstance().getFallbackAdNetwork()==1){
                        showAdMoblMedia();
                    }
                    
                }
                
                @Override
                public void onAdLoaded(Ad ad) {
                    CommonUtils.sendEventGAnalytics("ADS", "NEARBY_PEOPLE_LIST_BANNER_LOAD_SUCCESS", null);   
                }
                
                @Override
                public void onAdClicked(Ad ad) {
                    CommonUtils.sendEventGAnalytics("ADS", "NEARBY_PEOPLE_LIST_BANNER_CLICKED", null);
                }
            });
            // Request an ad
            adView.loadAd();           
        }catch(Exception e){
            if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }

    }
    
    /**
     * Adds a new Google banner to the shared container and keeps it in adViewGoogle for
     * onDestroyView; on a load failure it hides the container and tries fallback 3 or 2.
     */
    private void showAdMoblMedia(){
        try{
            adViewContainer=(RelativeLayout)localViewGroup.findViewById(R.id.nearby_people_list_ad_banner);
            com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(getActivity());
            adViewGoogle = ad;
            ad.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            ad.setAdUnitId(NbsBaseApplication.getInstance().getGoogleNearbyPeopleListAdBanner());
            // Initiate a generic request to load it with an ad
            com.google.android.gms.ads.AdRequest.Builder adRequest = new com.google.android.gms.ads.AdRequest.Builder();
            adViewContainer.addView(ad);
            ad.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);
            ad.setAdListener( new com.google.android.gms.ads.AdListener(){
                
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "NEARBY_PEOPLE_LIST_BANNER_FAILED", null);
                    // With Google as primary and fallback 2, Facebook is tried next, and
                    // Facebook's own fallback check then stops, since 2 is neither 3 nor 1.
                    if(NbsBaseApplication.getInstance().getFallbackAdNetwork()==3){
                        showMillenMediaAdNetwork();                            
                    }else if(NbsBaseApplication.getInstance().getFallbackAdNetwork()==2){
                        showFacebookAdNetwork();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    CommonUtils.sendEventGAnalytics("ADS", "NEARBY_PEOPLE_LIST_BANNER_CLICKED", null);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    CommonUtils.sendEventGAnalytics("ADS", "NEARBY_PEOPLE_LIST_BANNER_SUCCESS", null);
                }
                
            });
            ad.loadAd(adRequest.build());
        }catch(Exception e){
            if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }

    }
    
    
    /**
     * Picks the widest banner the screen can fit and adds a Millennial Media view to the shared
     * container; a failed request only hides the container, because this network has no fallback.
     */
    private void showMillenMediaAdNetwork(){
        try{
            // 728 wide gets a 728x90 banner, else 480 gets 480x60, else the current placement size
            // is kept, which is 320x50 unless set earlier.
            if(CommonUtils.canFit(728,getActivity())){
                placementWidth=728;
                placementHeight=90;
            }else if(CommonUtils.canFit(480,getActivity())){
                placementWidth=480;
                placementHeight=60;                
            }
            adViewContainer=(RelativeLayout)localViewGroup.findViewById(R.id.nearby_people_list_ad_banner);
            adViewMm = new MMAdView(getActivity());
            adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaNearbyPeopleListAdBanner());
            MMRequest request = new MMRequest();
            adViewMm.setMMRequest(request);
            adViewMm.setId(MMSDK.getDefaultAdId());
            adViewMm.setWidth(placementWidth);
            adViewMm.setHeight(placementHeight);
            adViewContainer.addView(adViewMm);
            adViewMm.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);
            adViewMm.setListener(new RequestListener(){
                @Override
                public void requestCompleted(MMAd ad) {
                    // Shows the container again on success, since an earlier failure on another
                    // network may have hidden it.
                    adViewContainer.setVisibility(View.VISIBLE);  
                    CommonUtils.sendEventGAnalytics("ADS", "NEARBY_PEOPLE_LIST_BANNER_SUCCESS", null);                                        
                }

                @Override
                public void requestFailed(MMAd ad, MMException exception) {
                    adViewContainer.setVisibility(View.GONE);                
                    CommonUtils.sendEventGAnalytics("ADS", "NEARBY_PEOPLE_LIST_BANNER_FAILED", null);
                }

                @Override
                public void MMAdOverlayLaunched(MMAd ad) {}

                @Override
                public void MMAdRequestIsCaching(MMAd ad) {}

                @Override
                public void onSingleTap(MMAd ad) {
                   CommonUtils.sendEventGAnalytics("ADS", "NEARBY_PEOPLE_LIST_BANNER_CLICKED", null);
                }

                @Override
                public void MMAdOverlayClosed(MMAd ad) {}
                
            });
            adViewMm.getAd();
        }catch(Exception e){
            if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }

    }    
    
    
}
