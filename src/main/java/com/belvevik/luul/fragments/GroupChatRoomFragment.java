/*
 * Lists group chat rooms from the GroupChatConversation provider table, with a flag image,
 * localized room name and message count on each row, plus a banner ad from the ad network the
 * application is set to use. onCreate starts a CursorLoader on the activity's loader manager. Its
 * cursor reaches GroupChatRoomAdapter once onCreateView has built the list, and the adapter's
 * ViewHolder fills each row. A tap runs an age check against the room's JID, stores the room in
 * StateManager and sets movedForward so that onStart reloads the list on return. A banner that
 * fails to load can hand off to a configured fallback network.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.provider.GroupChatContent;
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

import org.joda.time.DateTime;

public class GroupChatRoomFragment  extends BaseNavigationFragment implements LoaderManager.LoaderCallbacks<Cursor>, PopupMenu.OnItemSelectedListener, AdapterView.OnItemClickListener
{
  //Loaders
  private static final String TAG = "GroupChatRoomFragment";

  /**
   * Registered on the activity's loader manager rather than the fragment's, so it must not clash
   * with loader IDs used by other fragments of the same activity.
   */
  private static final int GROUP_CHAT_ITEMS_LOADER_ID = 43432;

  /**
   * Serves both as the popup menu item id added in MessageContextLongClickListener and as the case
   * matched in onItemSelected.
   */
  private static final int DELETE_CONVERSATION = 0;

  //Cursor adapters
  private GroupChatRoomAdapter groupChatRoomAdapter = null;

  /**
   * Set when the user leaves for another screen; onStart reads it to restart the loader once, then
   * clears it.
   */
  private boolean movedForward = false;
  //Listviews
  private ListView lv;
  private TextView empty;
  private String selectedProfileImageUrl;
  /**
   * Written by MessageContextLongClickListener just before the popup shows, and read later by the
   * delete dialog's positive button.
   */
  private String selectedRemoteUserId;
  private int totalUnreadMessages = 0;
  private AdView adView;//facebook
  private com.google.android.gms.ads.AdView adViewGoogle;
  RelativeLayout adViewContainer;
  MMAdView adViewMm;
  ViewGroup rootView = null;
  /**
   * Default Millennial Media placement of 320x50, which showMillenMediaAdNetwork raises to 480x60
   * or 728x90 when the screen fits; the fields keep the last chosen size.
   */
  int placementWidth = 320;
  int placementHeight = 50;

  /**
   * The no-argument Handler binds to the looper of the thread that creates the fragment, so
   * messages posted from elsewhere run their list update on that thread.
   */
  public Handler handlerRefreshUnreadMessagesUI = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      String valueRefreshView = msg.getData().getString("REBUILD_LIST");
      // Any non-null value under REBUILD_LIST is enough; resetting the same adapter makes the
      // ListView rebuild its rows.
      if (valueRefreshView != null) {	
        lv.setAdapter(groupChatRoomAdapter);
      }
    }
  };

  /**
   * Handles the popup built in MessageContextLongClickListener; DELETE_CONVERSATION is the only
   * item, and it asks for confirmation before deleting anything.
   */
  public void onItemSelected(MenuItem item) {
    switch (item.getItemId())
    {
    case DELETE_CONVERSATION:
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
      alertDialog.setTitle(R.string.delete_conversation);
      alertDialog.setMessage(R.string.delete_conversation_prompt);
      alertDialog.setIcon(R.drawable.ic_delete);
      alertDialog.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which) 
        {	
          String selectionClause;
          String[] selectionArgs;
          //Delete the conversation and all stored messages for this remote participant id from the database
          selectionClause = GroupChatContent.GroupChatConversation.Columns.REMOTE_PARTICIPANT_ID.getName() + " = ?";
          selectionArgs = new String[]{ String.valueOf(selectedRemoteUserId) };
          getActivity().getContentResolver().delete(GroupChatContent.GroupChatConversation.CONTENT_URI, selectionClause, selectionArgs);
          selectionClause = GroupChatContent.GroupChatMessage.Columns.REMOTE_PARTICIPANT_ID.getName() + " = ?";
          selectionArgs = new String[]{ String.valueOf(selectedRemoteUserId) };
          getActivity().getContentResolver().delete(GroupChatContent.GroupChatMessage.CONTENT_URI, selectionClause, selectionArgs);
        }
      });
      alertDialog.setNegativeButton(R.string.no,new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which) 
        {
        }
      });
      alertDialog.show();
      break;
    }
  }
  /**
   * Takes no arguments bundle; the fragment reads all of its state from the provider, StateManager
   * and the application.
   */
  public static final GroupChatRoomFragment newInstance() {

    GroupChatRoomFragment instance = new GroupChatRoomFragment();	
    return instance;
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setTitle(getActivity().getResources().getString(R.string.chatrooms));

    // The loader lives on the activity, so it can outlast an earlier instance of this fragment; in
    // that case restartLoader runs a fresh query and reports to this instance, while a first visit
    // just creates it.
    if (getActivity().getSupportLoaderManager().getLoader(GROUP_CHAT_ITEMS_LOADER_ID) == null) {
      getActivity().getSupportLoaderManager().initLoader(GROUP_CHAT_ITEMS_LOADER_ID, null, this);
    } else {
      getActivity().getSupportLoaderManager().restartLoader(GROUP_CHAT_ITEMS_LOADER_ID, null, this);
    }	  
    // The returned ImageLoader is not kept here.
    initImageLoader();
  }

  /**
   * Only GROUP_CHAT_ITEMS_LOADER_ID gets a loader; any other id yields null. The query takes every
   * conversation row with no selection, ordered on NUM_OF_MESSAGES through the criteria's order
   * clause.
   */
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    Log.d(TAG, "onCreateLoader and Loader ID is " + id);
    Loader<Cursor> loader = null;

    ProviderCriteria criteria;
    switch (id)
    {	
        case GROUP_CHAT_ITEMS_LOADER_ID:
          criteria = new ProviderCriteria();
          criteria.addSortOrder(GroupChatContent.GroupChatConversation.Columns.NUM_OF_MESSAGES, false); 
          loader = new CursorLoader(getActivity(), GroupChatContent.GroupChatConversation.CONTENT_URI, GroupChatContent.GroupChatConversation.PROJECTION, null, null, criteria.getOrderClause());
          break;
    }
    return loader;
  }

  public void onLoadFinished(Loader<Cursor> loader, Cursor data)
  {
    Log.d(TAG, "onLoadFinished and loader ID is " + loader.getId());
    switch (loader.getId())
    {
        case GROUP_CHAT_ITEMS_LOADER_ID:
          // The adapter exists only after bindViews has run in onCreateView; changeCursor swaps in
          // the new cursor and closes the one it replaces.
          if (groupChatRoomAdapter != null) {
            groupChatRoomAdapter.changeCursor(data);
          }
          break;

    }
  }

  public void onLoaderReset(Loader<Cursor> loader)
  {
    Log.d(TAG, "onLoaderReset and loader ID is " + loader.getId());
    switch (loader.getId())
    {
    case GROUP_CHAT_ITEMS_LOADER_ID:
      if (groupChatRoomAdapter != null) {
        // Passing null drops the adapter's reference to the cursor the loader is about to close,
        // so the list stops reading from it.
        groupChatRoomAdapter.changeCursor(null);
      }
      break;
    }
  }
  /**
   * Fetches the application-wide ImageLoader from NbsBaseApplication.
   */
  private ImageLoader initImageLoader() {
    ImageLoader imageLoader = NbsBaseApplication.getImageLoaderNew();
    return imageLoader;
  }
  /**
   * Both overloads store only the URL as the view's tag.
   */
  private void setImageTag(ImageView imageView, String url, String imageName){
    imageView.setTag(url);
  }

  private void setImageTag(ImageView imageView, String url){
    imageView.setTag(url);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
  {
    Activity activity = getActivity();
    // Without an activity no layout or ads can be built, so whatever rootView holds from an
    // earlier call, possibly null, is returned.
    if (activity == null) {
      return rootView;
    }
    rootView = SkinSelector.getViewGroup(getThemeSelection(), getActivity(),inflater, container, R.layout.group_chat_main);
    //AD INTEGRATION
    if(NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 2){
      showFacebookAdNetwork();
    }else if(NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 1){
      showAdMoblMedia();
    }else if(NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 3){
      showMillenMediaAdNetwork();
    }
    bindViews(rootView, inflater);
    return rootView;
  }
  private void bindViews(View rootView, LayoutInflater inflater)
  {
    // Themed backgrounds are applied before the adapter is attached, so the list is drawn only
    // with its final views.
    SkinSelector.applyDarkBackground(getThemeSelection(), rootView.findViewById(R.id.group_chat_header));
    lv = (ListView) rootView.findViewById(android.R.id.list);
    empty = (TextView) rootView.findViewById(android.R.id.empty);
    // applyViewBackground returns the view to use, so the empty view is attached after it and the
    // list reference is reassigned from its result.
    empty = (TextView) SkinSelector.applyViewBackground(getThemeSelection(), inflater, empty);
    lv.setEmptyView(empty);
    lv = (ListView) SkinSelector.applyViewBackground(getThemeSelection(), inflater, lv);
    // The adapter starts with no cursor; rows appear when onLoadFinished hands it one.
    groupChatRoomAdapter = new GroupChatRoomAdapter(getActivity());
    lv.setAdapter(groupChatRoomAdapter);
    lv.setOnItemClickListener(this);
  }
  @Override
  public void onPause() {
    super.onPause();
  }
  @Override
  public void onRefresh()
  {

  }
  @Override
  public void onResume()
  {
    super.onResume();
  }
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {    
    // Set before the checks so that onStart reloads the list even when a dialog stops the
    // navigation.
    movedForward = true;
    // CursorAdapter.getItem returns the shared cursor already moved to this position, so the
    // columns are read straight from it.
    Cursor cursor = (Cursor)groupChatRoomAdapter.getItem(position); 
    String roonName = cursor.getString(GroupChatContent.GroupChatConversation.Columns.FIRST_NAME.getIndex());	
    String roomJID = cursor.getString(GroupChatContent.GroupChatConversation.Columns.CHAT_SERVER_THREAD_ID.getIndex());
    //Age check first, adults only rooms have a JID starting with "7@"
    Date dob = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getDateOfBirth();
    DateTime dobDateTime = new DateTime(dob);
    // The value compared is the calendar year of birth, not an age in years.
    int age = dobDateTime.getYear();
     // A birth year later than the configured one allows only rooms whose JID starts with "7@" and
     // shows the adults-only alert for all others; an earlier or equal year shows the non-adults
     // alert for "7@" rooms. For example, with a configured year of 2006 and birth year 2008,
     // "7@x" continues and "3@x" is refused.
     if(age > NbsBaseApplication.getInstance().getMinAgeDatingYear()){
       if(roomJID != null && roomJID.startsWith("7@")){
         //Continue
       }else{
         CommonUtils.showAlertDialog(getActivity(), getString(R.string.adults_only_chatroom_title), getString(R.string.adults_only_chatroom_body),getString(R.string.ok));
         return;
       }
     }else{
       if(roomJID != null && roomJID.startsWith("7@")){
         CommonUtils.showAlertDialog(getActivity(), getString(R.string.none_adults_only_chatroom_title), getString(R.string.none_adults_only_chatroom_body),getString(R.string.ok));
         return; 
       }  
     }
    // The room JID and name must be in StateManager before displayPeople opens the next screen,
    // since that screen is given only a number and an action string.
    StateManager.getInstance().setSelectedChatProfileImageUrl(roomJID);
    StateManager.getInstance().setSelectedChatName(roonName);           
    StateManager.getInstance().displayPeople(25, "display_action_people_list_nearby_people");
  }
  @Override
  public void onStart() {	  
    super.onStart();  
    // Restarting after a return picks up rows that changed while another screen was showing; on
    // the first start the loader from onCreate is already running.
    if(movedForward){
      movedForward = false;
      getActivity().getSupportLoaderManager().restartLoader(GROUP_CHAT_ITEMS_LOADER_ID, null, this); 
      initImageLoader();
    }
    //Send google analytics screen view
    CommonUtils.recordScreenViewGAnalytics("GROUP CHAT ROOMS LIST SCREEN");
  }  
  @Override
  public void onDestroy(){
    // Only the Facebook banner is released here; the Google banner is released in onDestroyView
    // when the view hierarchy goes.
    if (adView != null) {
      adView.destroy();
    }		    
    // Because the loader sits on the activity's manager, it has to be destroyed explicitly or it
    // would keep running after this fragment is gone.
    getActivity().getSupportLoaderManager().destroyLoader(GROUP_CHAT_ITEMS_LOADER_ID);
    super.onDestroy();
  }
  @Override
  public void onDestroyView(){
    if (adViewGoogle != null) {
      adViewGoogle.destroy();
      // Cleared so that a later view built for this fragment does not touch a destroyed AdView.
      adViewGoogle = null;
    }
    super.onDestroyView();
  }
  //Facebook ads
  private void showFacebookAdNetwork(){
    try{
      // A Facebook banner left from an earlier call is destroyed before a new 320x50 one is added
      // to the same container.
      adViewContainer = (RelativeLayout)rootView.findViewById(R.id.group_chatroom_list_ad_banner);
      if (adView != null) {
        adView.destroy();
      }
      adView = new AdView(getActivity(), NbsBaseApplication.getInstance().getGroupChatroomListAdBanner(), AdSize.BANNER_320_50);
      adViewContainer.addView(adView);
      adView.setVisibility(View.VISIBLE);
      adViewContainer.setVisibility(View.VISIBLE);
      adView.setAdListener(new AdListener() {
        @Override
        public void onError(Ad ad, AdError error) {
          // Hiding the container and moving to the fallback lets the next network add its own view
          // there. Each fallback checks only its own setting, so chains end; for example primary 2
          // with fallback 1 runs Facebook, then AdMob, whose failure matches neither 3 nor 2 and
          // stops.
          adViewContainer.setVisibility(View.GONE);
          //Send analytics for the banner failing to load
          CommonUtils.sendEventGAnalytics("ADS", "GROUP_CHAT_LIST_BANNER_LOAD_FAILED", null);
          //Try next ad network if configured
          if(NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3){
            showMillenMediaAdNetwork();
          }else{
            if(NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1){
              showAdMoblMedia();
            }
          }
        }		
        @Override
        public void onAdLoaded(Ad ad) {
          //Send analytics for the banner loaded successfully
          CommonUtils.sendEventGAnalytics("ADS", "GROUP_CHAT_LIST_BANNER_LOAD_SUCCESS", null);
        }      
        @Override
        public void onAdClicked(Ad ad) {
          //Send analytics for the banner being clicked
          CommonUtils.sendEventGAnalytics("ADS", "GROUP_CHAT_LIST_BANNER_CLICKED", null);
        }		
      });        
      adView.loadAd();
    }catch(Exception e){
      // Any failure while building the banner, such as a missing container, is logged; it goes to
      // ACRA only when that debugging flag is on, and the list still loads.
      if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
        CommonUtils.sendCaughtExceptionToAcra(e);
      }
      Log.e("DoBackgroundTask", e.getMessage(), e);
    }		        		
  }	 
  //AdMobMedia
  private void showAdMoblMedia(){
    try{
      adViewContainer = (RelativeLayout)rootView.findViewById(R.id.group_chatroom_list_ad_banner);       
      com.google.android.gms.ads.AdView adView3 = new com.google.android.gms.ads.AdView(getActivity());
      // The field keeps a reference so that onDestroyView can destroy this banner.
      adViewGoogle = adView3;
      adView3.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
      adView3.setAdUnitId(NbsBaseApplication.getInstance().getGoogleGroupChatroomListAdBanner());         
      // A plain request with no targeting or test devices is built.
      AdRequest.Builder builder3 = new AdRequest.Builder();
      adViewContainer.addView(adView3);
      adView3.setVisibility(View.VISIBLE);
      adViewContainer.setVisibility(View.VISIBLE);
      adView3.setAdListener(new com.google.android.gms.ads.AdListener(){
        @Override
        public void onAdClosed() {
          super.onAdClosed();        
        }  
        @Override
        public void onAdFailedToLoad(int errorCode) {
          super.onAdFailedToLoad(errorCode);
          // Mirrors the Facebook path: fallback 3 goes to Millennial Media and 2 to Facebook, so
          // AdMob never retries itself.
          adViewContainer.setVisibility(View.GONE);
          //Send analytics for the banner failing to load
          CommonUtils.sendEventGAnalytics("ADS", "GROUP_CHAT_LIST_BANNER_FAILED", null);          
          //Try next ad network if configured
          if(NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3){
            showMillenMediaAdNetwork();
          }else{
            if(NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2){
              showFacebookAdNetwork();
            }
          }          
        }
        @Override
        public void onAdOpened() {
          super.onAdOpened();         
          //Send analytics for the banner being clicked
          CommonUtils.sendEventGAnalytics("ADS", "GROUP_CHAT_LIST_BANNER_CLICKED", null);
        }      
        @Override
        public void onAdLeftApplication() {
          super.onAdLeftApplication();
        }      
        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          //Send analytics for the banner loaded successfully
          CommonUtils.sendEventGAnalytics("ADS", "GROUP_CHAT_LIST_BANNER_SUCCESS", null);
        } 
      });
      adView3.loadAd(builder3.build());
    }catch(Exception e){
      if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
        CommonUtils.sendCaughtExceptionToAcra(e);
      }
      Log.e("DoBackgroundTask", e.getMessage(), e);
    }		 
  }	
  //AD Network 3 - Millenial Media
  private void showMillenMediaAdNetwork(){
    try{      
      // Picks the widest placement the screen can fit, checking 728 first, then 480, otherwise
      // keeping the current field values.
      if(CommonUtils.canFit(728, getActivity())){
        placementWidth = 728;
        placementHeight = 90;    
      }
      else if(CommonUtils.canFit(480, getActivity())){
        placementWidth = 480;
        placementHeight = 60;     
      }
      adViewContainer = (RelativeLayout)rootView.findViewById(R.id.group_chatroom_list_ad_banner);
      adViewMm = new MMAdView(getActivity());
      adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaGroupChatroomListAdBanner());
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
        public void requestFailed(MMAd arg0, MMException e) {
          // No fallback is tried from Millennial Media; on failure the container is simply hidden.
          adViewContainer.setVisibility(View.GONE);
          //Send analytics for the banner failing to load
          CommonUtils.sendEventGAnalytics("ADS", "GROUP_CHAT_LIST_BANNER_FAILED", null);
        }
        @Override
        public void MMAdOverlayClosed(MMAd arg0) {

        }
        @Override
        public void MMAdOverlayLaunched(MMAd arg0) {

        }
        @Override
        public void MMAdRequestIsCaching(MMAd arg0) {

        }
        @Override
        public void requestCompleted(MMAd arg0) {
          //Send analytics for the banner loaded successfully
          adViewContainer.setVisibility(View.VISIBLE);
          CommonUtils.sendEventGAnalytics("ADS", "GROUP_CHAT_LIST_BANNER_SUCCESS", null);
        }
        @Override
        public void onSingleTap(MMAd arg0) {
          //Send analytics for the banner being clicked
          CommonUtils.sendEventGAnalytics("ADS", "GROUP_CHAT_LIST_BANNER_CLICKED", null);
        }        
      });
      adViewMm.getAd();
    }catch(Exception e){
      if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
        CommonUtils.sendCaughtExceptionToAcra(e);
      }
      Log.e("DoBackgroundTask", e.getMessage(), e);
    }		        		
  }	
  /**
   * On a click it marks movedForward and opens the people screen; the id, name and image URL it is
   * built with are only stored.
   */
  class ChatViewClickListener implements View.OnClickListener
  {	  
    private Context mContext = null;
    private int remoteUserId = 0;
    private  String selectedName;
    private  String selectedProfileImageUrl;

    public ChatViewClickListener(Context con, int rUserId, String nameSelected, String imageSelectedUrl)
    {
      remoteUserId = rUserId;	
      mContext = con;
      selectedName = nameSelected;
      selectedProfileImageUrl = imageSelectedUrl;
    }

    public void onClick(View v) 
    {	
      movedForward = true;
      StateManager.getInstance().displayPeople(25, "display_action_people_list_nearby_people");
    }
  };
  /**
   * Opens a one-item popup offering to delete the conversation, recording this row's participant
   * id in the fragment first so the later dialog knows which rows to delete.
   */
  class MessageContextLongClickListener implements View.OnLongClickListener
  {
    private Context mContext = null;
    private String remoteUserId;

    public MessageContextLongClickListener(Context con, String rUserId)
    {
      mContext = con;
      remoteUserId = rUserId;
    }

    public boolean onLongClick(View v)
    {
      PopupMenu popupMenu = new PopupMenu(mContext);
      popupMenu.setHeaderTitle(mContext.getString(R.string.select_an_action));
      // The fragment itself receives the selection, so onItemSelected runs when the delete item is
      // picked.
      popupMenu.setOnItemSelectedListener(GroupChatRoomFragment.this);
      popupMenu.add(DELETE_CONVERSATION, R.string.delete_conversation).setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
      selectedRemoteUserId = remoteUserId;
      popupMenu.show(v);
      return true;
    }
  };
  /**
   * Holds the row's child views, found once in the constructor, so that binding a reused row needs
   * no new findViewById calls.
   */
  class ViewHolder
  {
    public TextView username;
    public ImageView avatar;
    public TextView messageCounter; 
    private CharArrayBuffer mCharArrayBufferMessageCounter;
    private CharArrayBuffer mCharArrayBufferUsername;
    private LinearLayout groupChatCellLayout;

    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DateFormat dateformatFinal = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    public ViewHolder(View row)
    {
      Log.d("GroupChatRoomFragment.ViewHolder", "ViewHolder() new row View and view is " + row.toString());
      avatar = (ImageView) row.findViewById(R.id.group_friendsicon);
      messageCounter = (TextView) row.findViewById(R.id.group_newmessages);
      username = (TextView) row.findViewById(R.id.group_textnames);

      groupChatCellLayout = (LinearLayout) row.findViewById(R.id.group_chatcelllayout);
    }

    public void populateView(Cursor c)
    {
      // New 50-char buffers are made on every bind; copyStringToBuffer fills them and records how
      // many characters it copied in sizeCopied.
      mCharArrayBufferMessageCounter = new CharArrayBuffer(50);
      mCharArrayBufferUsername = new CharArrayBuffer(50);
      //Message counter
      c.copyStringToBuffer(GroupChatContent.GroupChatConversation.Columns.NUM_OF_MESSAGES.getIndex(), mCharArrayBufferMessageCounter);
      // Shows the copied chars of the buffer as the count inside parentheses.
      messageCounter.setText("("+String.valueOf(mCharArrayBufferMessageCounter.data, 0, mCharArrayBufferMessageCounter.sizeCopied)+")") ;
      messageCounter.setVisibility(View.VISIBLE);
      //Room name	 
      c.copyStringToBuffer(GroupChatContent.GroupChatConversation.Columns.FIRST_NAME.getIndex(), mCharArrayBufferUsername);
      String roomName = String.valueOf(mCharArrayBufferUsername.data);
      username.setVisibility(View.VISIBLE);
      
      //Remote participant profile image url
      String remoteUserAvatarUrl = c.getString(GroupChatContent.GroupChatConversation.Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getIndex());
      //Click listener for the avatar, created but not attached to any view
      ChatViewClickListener cl = new ChatViewClickListener(getActivity(),
          c.getInt(GroupChatContent.GroupChatConversation.Columns.REMOTE_PARTICIPANT_ID.getIndex()),
          c.getString(GroupChatContent.GroupChatConversation.Columns.FIRST_NAME.getIndex()), c.getString(GroupChatContent.GroupChatConversation.Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getIndex()));
      //Long click listener for deleting the conversation, created but not attached to any view

      String remoteParticipantId = c.getString(GroupChatContent.GroupChatConversation.Columns.REMOTE_PARTICIPANT_ID.getIndex());
      MessageContextLongClickListener mcl = new  MessageContextLongClickListener(getActivity(), remoteParticipantId);

      //Pick the room's image and localized name
      if(roomName != null && roomName.trim().equalsIgnoreCase("Africa")){
        avatar.setImageResource(R.drawable.africa_flag_map);
        username.setText(R.string.africa);
      }else if(roomName != null && roomName.trim().equalsIgnoreCase("Europe")){
        avatar.setImageResource(R.drawable.europe_flag_map);
        username.setText(R.string.europe);
      }else if(roomName != null && roomName.trim().equalsIgnoreCase("Australia")){
        avatar.setImageResource(R.drawable.australia_flag_map);
        username.setText(R.string.australia);
      }else if(roomName != null && roomName.trim().equalsIgnoreCase("Asia")){
        avatar.setImageResource(R.drawable.asia_flag_map);
        username.setText(R.string.asia);
      }else if(roomName != null && roomName.trim().equalsIgnoreCase("North America")){
        avatar.setImageResource(R.drawable.groupchaticonsmall);
        username.setText(R.string.north_america);
      }else if(roomName != null && roomName.trim().equalsIgnoreCase("South America")){
        avatar.setImageResource(R.drawable.south_america_flag_map);
        username.setText(R.string.south_america);
      }else if(roomName != null && roomName.trim().equalsIgnoreCase("Under 18s")){
        avatar.setImageResource(R.drawable.under_18s);
        username.setText(R.string.under_18s);
      }
      avatar.setVisibility(View.VISIBLE);
    }
  };


  /**
   * Binds conversation rows to views built from group_chat_item_chat_session, with the ViewHolder
   * kept in each row's tag.
   */
  private class GroupChatRoomAdapter extends CursorAdapter 
  {

    public GroupChatRoomAdapter(Context context)
    {
      //No cursor yet, no auto requery
      super(context, null, false);
      Log.d("GroupChatRoomFragment.BusinessListAdapter", "BusinessListAdapter()");
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
      Log.d("GroupChatRoomFragment.BusinessListAdapter", "bindView to cursor and view is " + view.toString());
      ((ViewHolder) view.getTag()).populateView(cursor);
    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
      Log.d("GroupChatRoomFragment.BusinessListAdapter", "newView and parent is " + parent.toString());
      // Inflates the row with no parent, then applies the row background and attaches the holder
      // before the view is returned for binding.
      View rowView = ((LayoutInflater)GroupChatRoomFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_chat_item_chat_session, null);     
      SkinSelector.applyBusinessCategorySummaryItemBackground(getThemeSelection(), rowView);	
      rowView.setTag(new ViewHolder(rowView));
      return rowView;
    }

  }

}
