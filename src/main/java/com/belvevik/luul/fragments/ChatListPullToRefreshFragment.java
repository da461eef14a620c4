/*
 * Shows one chat conversation with the remote user currently selected in StateManager: a list of
 * message bubbles loaded from the chat-message content provider, a header with that user's name
 * and photo, send, attach and archive buttons, and an ad banner. onStart starts or restarts a
 * cursor loader that queries messages whose remote participant id matches the selected user, and
 * onLoadFinished swaps the result into ChatListAdapter, which inflates a left (incoming) or right
 * (outgoing) row and fills it through a per-row ViewHolder. A long press on a message copies its
 * participant id, date and body into three fragment fields, which onItemSelected later reads to
 * delete or copy that message. Photo messages load through the application's shared image loader,
 * a background BitmapWorkerTask for content URIs, or a direct file decode. The banner network is
 * chosen from application settings, and a failed Facebook or AdMob banner can fall back to another
 * network.
 */
package com.belvevik.luul.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.data.provider.ChatContent;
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

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import org.jivesoftware.smack.XMPPException;

/**
 * Acts as its own loader callback for the message cursor and as the popup-menu listener for the
 * per-message actions; all conversation context (selected user id, name, photo URL) is read from
 * the StateManager singleton rather than from fragment arguments.
 */
public class ChatListPullToRefreshFragment extends BaseNavigationFragment
implements LoaderManager.LoaderCallbacks<Cursor>,PopupMenu.OnItemSelectedListener{
	private static final String TAG = "ChatListPullToRefreshFragment";
	/**
	 * The same id is used by onStart, onCreateLoader, onLoadFinished, onLoaderReset and
	 * onDestroyView; callbacks for any other id are ignored.
	 */
	private static final int CHAT_ITEMS_LOADER_ID = 199;
	/**
	 * Item ids given to PopupMenu.add in the long-click listener and matched in onItemSelected, so
	 * the two pairs must stay in step.
	 */
	private static final int DELETE_MESSAGE = 0;
	private static final int COPY_MESSAGE = 1;
	/**
	 * Shared banner container; each of the three ad methods looks it up again from rootView and
	 * adds its own banner view to it.
	 */
	RelativeLayout adViewContainer;
	/**
	 * Set in onCreateView; the ad methods read it, so they only work once onCreateView has
	 * assigned it.
	 */
	ViewGroup rootView = null;
	
	MMAdView adViewMm;
	/**
	 * Millennial Media banner size in pixels, 320 by 50 unless showMillenMediaAdNetwork finds room
	 * for a wider placement.
	 */
	int placementWidth=320;
	int placementHeight=50;

	private LayoutInflater mInflater;
	private ChatListAdapter mListAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Header views assigned in onCreateView and also written by the adapter's newView, which only
	 * runs after onCreateView has created the adapter.
	 */
	private TextView distUserFirstnameTextView;
	private ImageView avatar;
	/**
	 * These three values identify the message chosen by the last long press; they are overwritten
	 * on every long press and read later by the menu and delete dialog.
	 */
	private String selectedForActionMessageBody;
	private String selectedForActionMessageDateReceived;
	private String selectedForActionRemoteUserId;
	/**
	 * The Facebook banner is released in onDestroy, while the AdMob banner below is released
	 * earlier, in onDestroyView.
	 */
	private AdView adView;
	private com.google.android.gms.ads.AdView adViewGoogle;


	/**
	 * Takes no arguments; the conversation shown is whatever StateManager has selected when the
	 * view and the loader are created.
	 */
	public static final ChatListPullToRefreshFragment newInstance()
	{
		ChatListPullToRefreshFragment instance = new ChatListPullToRefreshFragment();
		Log.d(TAG, "newInstance and the instance is " + instance);
		return instance;
	}
	
	/**
	 * Starts with no cursor and no auto-requery; the cursor arrives through changeCursor from the
	 * loader callbacks, and requery on data change is left to the CursorLoader.
	 */
	class ChatListAdapter extends CursorAdapter {
		public ChatListAdapter(Context context) {
			super(context, null, false);
			Log.d(TAG + ".ChatListAdapter", "ChatListAdapter()");
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			Log.d(TAG + ".ChatListAdapter", "bindView to cursor and view is " + view.toString());
			((ViewHolder)view.getTag()).populateView(cursor); // using the optimization of ViewHolder to avoid findViewById on every row
		}

		/**
		 * Returns 1 only when the IS_INCOMING column text is exactly "1" and 0 otherwise, the same
		 * test newView uses to pick the left layout, so a recycled row always has the layout
		 * matching its message direction.
		 */
		private int getItemViewType(Cursor cursor) {
			return cursor.getString(ChatContent.ChatMessage.Columns.IS_INCOMING.getIndex()).equals("1") ? 1 : 0;
		}
		@Override
		public int getItemViewType(int position) {
			// CursorAdapter.getItem moves the adapter's cursor to the position and returns it, so
			// the column read below is for that row.
			Cursor cursor = (Cursor) this.getItem(position);
			return getItemViewType(cursor);
		}

		@Override
		public int getViewTypeCount() {
			// Two types, 0 for outgoing and 1 for incoming, keep ListView from handing a left-side
			// row to an outgoing message and the reverse.
			return 2;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			Log.d(TAG + ".ChatListAdapter", "newView and parent is " + parent.toString());
			String incomingMessage    = cursor.getString(ChatContent.ChatMessage.Columns.IS_INCOMING.getIndex());
			View view = null;
			// Each new row also refreshes the header name and avatar from StateManager, so the
			// header follows a change of selected chat even before onCreateView runs again.
			distUserFirstnameTextView.setText(StateManager.getInstance().getSelectedChatName());

			// get dist user profile image
			String imageUrl = StateManager.getInstance().getSelectedChatProfileImageUrl();
			if (imageUrl != null)
			{
				setImageTag(avatar, imageUrl, null);
				initImageLoader().displayImage(imageUrl,avatar);
			}
					  // Captured before the branch so the long-click listener and the photo click
					  // handlers both close over this row's message values.
					  String body       = cursor.getString(ChatContent.ChatMessage.Columns.BODY.getIndex());
					  String from  		= cursor.getString(ChatContent.ChatMessage.Columns.REMOTE_PARTICIPANT_ID.getIndex());
					  String dateReceived  = cursor.getString(ChatContent.ChatMessage.Columns.DATE_RECEIVED.getIndex());
					  
					  // Set up long click listener for messages
					  MessageContextLongClickListener longClickListener = new MessageContextLongClickListener(getActivity(), from, dateReceived, body);
					  
			// A null or any value other than "1" falls to the outgoing branch, matching
			// getItemViewType.
			if(incomingMessage != null && incomingMessage.equals("1")){
				view = mInflater.inflate(R.layout.chat_message_left, null);

				// set profile photo for left side (incoming)
				ImageView profileImageViewLeftLocal = (ImageView)view.findViewById(R.id.profile_photo_left);
				String profileImage = StateManager.getInstance().getSelectedChatProfileImageUrl();

				if(!TextUtils.isEmpty(profileImage) )
				{
					setImageTag(profileImageViewLeftLocal, profileImage, profileImage);
					initImageLoader().displayImage(profileImage,profileImageViewLeftLocal);
				}

				// Opens the profile of the selected chat partner: records it as the target user
				// with distance 0.0, then shows the own profile if the id equals the logged-on
				// user's id and otherwise requests the full user details from the service.
				profileImageViewLeftLocal.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {

						int userIdint =  StateManager.getInstance().getSelectedRemoteChatUserId();
						StateManager.getInstance().setSelectedTargetUserId(userIdint);
						StateManager.getInstance().setSelectedTargetUserDistance(0.0);
						if(userIdint == StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue())
						{
							StateManager.getInstance().displayUserProfile(8);
						} else  {
							StateManager.getInstance().callFullTargetUserDetailsWS(userIdint, null);
						}
						
	         }
       });
				 ImageView fileTransferImageLeft = (ImageView)view.findViewById(R.id.transfer_file_img_left);
				 String isPhotoMessage    = cursor.getString(ChatContent.ChatMessage.Columns.IS_PHOTO_MSG.getIndex());
				 // Only rows flagged "1" in IS_PHOTO_MSG get the progress text and picture; other
				 // rows keep the layout defaults.
				 if(isPhotoMessage != null && isPhotoMessage.equals("1")){
					 TextView spinnerLocal = (TextView) view.findViewById(R.id.progressBarLeft);
					 String progress       = cursor.getString(ChatContent.ChatMessage.Columns.PROGRESS.getIndex());
						// The progress column text is shown as-is in a 22sp green label; a null
						// value leaves the label as inflated.
						if(progress != null && spinnerLocal != null){
							
							spinnerLocal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
							spinnerLocal.setTextColor(Color.GREEN);
							spinnerLocal.setText(progress);
							spinnerLocal.setVisibility(View.VISIBLE);
						}
    					String photoUrl      = cursor.getString(ChatContent.ChatMessage.Columns.PHOTO_URL.getIndex());
    					// A stored photo URL of "0" is skipped exactly like null, so no picture is
    					// set up.
    					if(photoUrl != null && !"0".equals(photoUrl)){	
    						Bitmap myBitmap = null;
    						try {

    							// Three sources are told apart by prefix: "content" URIs are
    							// decoded off the UI thread by BitmapWorkerTask, "http" URLs go
    							// through the shared image loader, and anything else is taken as a
    							// file path and decoded synchronously on the UI thread.
    							if(photoUrl.startsWith("content")){
									BitmapWorkerTask task = new BitmapWorkerTask(fileTransferImageLeft);
									task.execute(photoUrl);
    							} else  if(photoUrl.startsWith("http")){
    								setImageTag(fileTransferImageLeft, photoUrl, null);
    								initImageLoader().displayImage(photoUrl, fileTransferImageLeft);
    							} else {
    								myBitmap = BitmapFactory.decodeFile(photoUrl);
    							}

								// The picture is forced to 350 by 350 pixels whatever the source
								// image size or screen density.
								ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) fileTransferImageLeft.getLayoutParams();
								params.width  = 350;
								params.height = 350;
								fileTransferImageLeft.setLayoutParams(params);

    							// Only the file-path branch fills myBitmap; the other two branches
    							// set the image later from their own loaders.
    							if(myBitmap != null){
    								fileTransferImageLeft.setImageBitmap(myBitmap);
    							}
    							
    							fileTransferImageLeft.setVisibility(View.VISIBLE);
    							// The picture gets the same delete/copy menu as the message text.
    							fileTransferImageLeft.setOnLongClickListener(longClickListener);
    							// Tapping the picture opens the gallery with a one-item list of
    							// this URL and the message body.
    							fileTransferImageLeft.setOnClickListener(new View.OnClickListener()
    							{
    								@Override
    								public void onClick(View v) {
    									ArrayList<String> photoList = new ArrayList<String>();
    									photoList.add(photoUrl);
    									StateManager.getInstance().displayPhotoGallery(photoList,body);
    								}
    							});
    							
    						} catch(Exception e){
    							Log.e(TAG, "Could not set up incoming photo message image", e);
    						}
    					}
				 	}
			}else {
				// Outgoing messages use the right-side layout and show a delivery icon.
				view = mInflater.inflate(R.layout.chat_message_right, null);
				// Load the status_not_delivered icon as default and the set correct icon on message delivery

				ImageView chatDelivaryStatusImage = (ImageView)view.findViewById(R.id.chat_delivered_icon);
				String isDelivered        = cursor.getString(ChatContent.ChatMessage.Columns.IS_DELIVERED.getIndex());
				// The delivered icon appears only for the value "1"; null or any other value shows
				// the not-delivered icon.
				if(isDelivered != null && isDelivered.equals("1")){
					chatDelivaryStatusImage.setImageResource(R.drawable.chat_delivered);
				}else{
					chatDelivaryStatusImage.setImageResource(R.drawable.chat_not_delivered);
				}
				chatDelivaryStatusImage.setVisibility(View.VISIBLE);

				ImageView profileImageViewRightLocal = (ImageView)view.findViewById(R.id.profile_photo_right);
				// Outgoing rows show the logged-on user's own profile photo, skipped when the URL
				// is null or empty.
				String profileImage = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getProfilePhotoUrl();

				if (!TextUtils.isEmpty(profileImage) )
				{
					setImageTag(profileImageViewRightLocal, profileImage, profileImage);
					initImageLoader().displayImage(profileImage, profileImageViewRightLocal);
				} 

				// Opens the logged-on user's profile, using the same target-id and id-comparison
				// steps as the incoming avatar.
				profileImageViewRightLocal.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {

						int userIdint = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId();
						StateManager.getInstance().setSelectedTargetUserId(userIdint);
						StateManager.getInstance().setSelectedTargetUserDistance(0.0);
						if(userIdint == StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue())
						{
							StateManager.getInstance().displayUserProfile(8);
						} else  {
							StateManager.getInstance().callFullTargetUserDetailsWS(userIdint, null);
						}
	         }
	       });
				 ImageView fileTransferImageRight = (ImageView)view.findViewById(R.id.transfer_file_img_right);
				 String isPhotoMessage    = cursor.getString(ChatContent.ChatMessage.Columns.IS_PHOTO_MSG.getIndex());
				 // Same photo handling as the incoming branch, but on the right-side progress
				 // label and picture view.
				 if(isPhotoMessage != null && isPhotoMessage.equals("1")){
						 TextView spinner = (TextView) view.findViewById(R.id.progressBar);
						 String progress       = cursor.getString(ChatContent.ChatMessage.Columns.PROGRESS.getIndex());
							if(progress != null && spinner != null){
								
								spinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
								spinner.setTextColor(Color.GREEN);
								spinner.setText(progress);
								spinner.setVisibility(View.VISIBLE);
							}
        					String photoUrl      = cursor.getString(ChatContent.ChatMessage.Columns.PHOTO_URL.getIndex());
        					if(photoUrl != null && !"0".equals(photoUrl)){	
        						Bitmap myBitmap = null;
        						try {
	        							if(photoUrl.startsWith("content")){
											BitmapWorkerTask task = new BitmapWorkerTask(fileTransferImageRight);
											task.execute(photoUrl);
	        							} else if (photoUrl.startsWith("http")){
	        								setImageTag(fileTransferImageRight, photoUrl, null);
	        								initImageLoader().displayImage(photoUrl, fileTransferImageRight);
	        							} else {
	        								myBitmap = BitmapFactory.decodeFile(photoUrl);
	        							}
        							
    								// Same fixed 350 by 350 pixel size as incoming pictures.
    								ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) fileTransferImageRight.getLayoutParams();
    								params.width  = 350;
    								params.height = 350;
    								fileTransferImageRight.setLayoutParams(params);

        							if(myBitmap != null){
        								fileTransferImageRight.setImageBitmap(myBitmap);
        							}
        							
        							fileTransferImageRight.setVisibility(View.VISIBLE);
        							fileTransferImageRight.setOnLongClickListener(longClickListener);
        							fileTransferImageRight.setOnClickListener(new View.OnClickListener()
        							{
        								@Override
        								public void onClick(View v) {
        									ArrayList<String> photoList = new ArrayList<String>();
        									photoList.add(photoUrl);
        									StateManager.getInstance().displayPhotoGallery(photoList,body);
        								}
        							});
        						} catch(Exception e){
        							Log.e(TAG, "Could not set up outgoing photo message image", e);
        						}
        					}
					 	}
				}
			// Stored as the tag so bindView and later recycling reach the cached child views
			// without calling findViewById again.
			view.setTag( new ViewHolder(view));

			return view;
		}
	}
	/**
	 * Caches one row's child views and refills them on every bind; because one holder class serves
	 * both layouts, ids not found in the inflated layout leave fields null, which is why the
	 * spinners and file images are null-checked.
	 */
	class ViewHolder {
		private TextView mTextViewdateAndTime;
		private TextView mTextViewTextBody;
		private ImageView statusDeliveredImage;
		private TextView spinner;
		private TextView spinnerLeft;
		private CharArrayBuffer mCharArrayBufferDateAndTime;
		private ImageView profileImageViewLeft;
		private ImageView profileImageViewRight;
		private ImageView fileTransferImageLeft;
		private ImageView fileTransferImageRight;
		/**
		 * df reads the stored date text in the fixed "yyyy-MM-dd HH:mm:ss" pattern;
		 * dateformatFinal writes it back in the device locale with a medium date and short time.
		 */
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat dateformatFinal =  DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT); 

		public ViewHolder(View view) {
			Log.d(TAG + ".ViewHolder", "ViewHolder() new row View and view is " + view.toString());
			mTextViewdateAndTime = (TextView) view.findViewById(R.id.dateandtime);
			mTextViewTextBody = (TextView) view.findViewById(R.id.textbody);
			statusDeliveredImage = (ImageView) view.findViewById(R.id.chat_delivered_icon);
			fileTransferImageLeft = (ImageView) view.findViewById(R.id.transfer_file_img_left);
			fileTransferImageRight = (ImageView) view.findViewById(R.id.transfer_file_img_right);
			// Progress labels are styled once here, so populateView only needs to set their text
			// and visibility.
			spinner = (TextView) view.findViewById(R.id.progressBar);
			
			if (spinner != null) {
				
				spinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				spinner.setTextColor(Color.GREEN);
			}
			spinnerLeft = (TextView) view.findViewById(R.id.progressBarLeft);
			if (spinnerLeft != null) {
				
				spinnerLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				spinnerLeft.setTextColor(Color.GREEN);
			}
			this.profileImageViewLeft = (ImageView) view.findViewById(R.id.profile_photo_left);
			this.profileImageViewRight = (ImageView) view.findViewById(R.id.profile_photo_right);
		}
		/**
		 * Fills a row from the cursor's current message; it runs on every bind, including recycled
		 * rows, so each step sets or clears state instead of relying on what the row showed
		 * before.
		 */
		public void populateView(Cursor cursor){
			// copyStringToBuffer grows the 50-char array when the text is longer, and leaves
			// unused slots as zero chars when it is shorter.
			mCharArrayBufferDateAndTime = new CharArrayBuffer(50);		
			Log.d(TAG + ".ViewHolder", "populateView");	

			cursor.copyStringToBuffer(ChatContent.ChatMessage.Columns.DATE_RECEIVED.getIndex(), mCharArrayBufferDateAndTime);
			// The string is built from the whole data array, trailing zero chars included;
			// DateFormat.parse reads the date from the start and ignores text after it, so the
			// padding does no harm.
			String dateString = String.copyValueOf(mCharArrayBufferDateAndTime.data);
			// Shown when the date column is null or does not match the pattern, since parse then
			// throws and this value is never replaced.
			String dateFormated = "01-01-1970";
			try {
				Date dateCreated = df.parse(dateString);
				dateFormated = dateformatFinal.format(dateCreated);
			} catch (Exception e) {
				// The parse failure is sent to the crash reporter only when the application's
				// debugging flag is on; it is always printed to the log.
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				e.printStackTrace();
			}
			mTextViewdateAndTime.setText(dateFormated);
			String body       = cursor.getString(ChatContent.ChatMessage.Columns.BODY.getIndex());
			mTextViewTextBody.setText(body);

			  String remoteParticipantId  		= cursor.getString(ChatContent.ChatMessage.Columns.REMOTE_PARTICIPANT_ID.getIndex());
			  String dateReceived  = cursor.getString(ChatContent.ChatMessage.Columns.DATE_RECEIVED.getIndex());
			  
			  // Set up long click listener for messages
			  MessageContextLongClickListener longClickListener = new MessageContextLongClickListener(getActivity(), remoteParticipantId, dateReceived, body);
			  
			mTextViewTextBody.setOnLongClickListener(longClickListener);
			mTextViewdateAndTime.setOnLongClickListener(longClickListener);

			String incomingMessage    = cursor.getString(ChatContent.ChatMessage.Columns.IS_INCOMING.getIndex());
			if(incomingMessage != null && incomingMessage.equals("1")){
				mInflater.inflate(R.layout.chat_message_left, null);

				// set profile photo for left side (incoming)
				String profileImage = StateManager.getInstance().getSelectedChatProfileImageUrl();

				if(!TextUtils.isEmpty(profileImage) )
				{
					setImageTag(profileImageViewLeft, profileImage, profileImage);
					initImageLoader().displayImage(profileImage,profileImageViewLeft);
				}
				// Unlike newView, this handler uses the row's own remote participant id, which
				// must be decimal integer text for Integer.valueOf to succeed.
				profileImageViewLeft.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {

						int userIdint =  Integer.valueOf(remoteParticipantId);
						StateManager.getInstance().setSelectedTargetUserId(userIdint);
						StateManager.getInstance().setSelectedTargetUserDistance(0.0);
						if(userIdint == StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue()) {
							StateManager.getInstance().displayUserProfile(8);
						} else  {
							StateManager.getInstance().callFullTargetUserDetailsWS(userIdint, null);
						}
					}
	             
	       });
				 String isPhotoMessage    = cursor.getString(ChatContent.ChatMessage.Columns.IS_PHOTO_MSG.getIndex());
				 // Photo rows show progress and picture; non-photo rows hide both in the else
				 // branch below.
				 if(isPhotoMessage != null && isPhotoMessage.equals("1")){
						 
						String progress       = cursor.getString(ChatContent.ChatMessage.Columns.PROGRESS.getIndex());
						 if(progress != null && spinnerLeft != null){
						 spinnerLeft.setText(progress);
						 spinnerLeft.setVisibility(View.VISIBLE);
						 }
						String photoUrl      = cursor.getString(ChatContent.ChatMessage.Columns.PHOTO_URL.getIndex());
						// A URL of "0" or null leaves the picture view as the recycled row had it.
						if(photoUrl != null && !"0".equals(photoUrl)){	
							Bitmap myBitmap = null;
							try {
								// Same three-way split by prefix as in newView: content URI in the
								// background, http through the image loader, otherwise a
								// synchronous file decode.
								if(photoUrl.startsWith("content")){
									BitmapWorkerTask task = new BitmapWorkerTask(fileTransferImageLeft);
									task.execute(photoUrl);
								} else if (photoUrl.startsWith("http")){
	        								setImageTag(fileTransferImageLeft, photoUrl, null);
	        								initImageLoader().displayImage(photoUrl, fileTransferImageLeft);
	        							} else {
	        								myBitmap = BitmapFactory.decodeFile(photoUrl);
	        							}
 								ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) fileTransferImageLeft.getLayoutParams();
 								params.width  = 350;
 								params.height = 350;
 								fileTransferImageLeft.setLayoutParams(params);

	        							if(myBitmap != null){
	        								fileTransferImageLeft.setImageBitmap(myBitmap);
	        							}
								
								fileTransferImageLeft.setVisibility(View.VISIBLE);
								fileTransferImageLeft.setOnLongClickListener(longClickListener);
								fileTransferImageLeft.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v) {
										ArrayList<String> photoList = new ArrayList<String>();
										photoList.add(photoUrl);
										StateManager.getInstance().displayPhotoGallery(photoList,body);
									}
								});
								
							} catch(Exception e){
								Log.e(TAG, "Could not set up incoming photo message image", e);
							}
						}
				} else {
					if (spinnerLeft != null) {
						spinnerLeft.setText("");
						spinnerLeft.setVisibility(View.GONE);
					}
					if (fileTransferImageLeft != null) {
						fileTransferImageLeft.setVisibility(View.GONE);
					}
				}
			}else{
				mInflater.inflate(R.layout.chat_message_right, null);
				// Load the status_not_delivered icon as default and the set correct icon on message delivery

				String isDelivered        = cursor.getString(ChatContent.ChatMessage.Columns.IS_DELIVERED.getIndex());
				if(isDelivered != null && isDelivered.equals("1")){
					statusDeliveredImage.setImageResource(R.drawable.chat_delivered);
				}else{
					statusDeliveredImage.setImageResource(R.drawable.chat_not_delivered);
				}
				statusDeliveredImage.setVisibility(View.VISIBLE);
				// set profile photo for right side (outgoing)
				String profileImage = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getProfilePhotoUrl();
				if (!TextUtils.isEmpty(profileImage) )
				{
					setImageTag(profileImageViewRight, profileImage, profileImage);
					initImageLoader().displayImage(profileImage, profileImageViewRight);
				} 

				// Same own-profile handling as the outgoing avatar in newView.
				profileImageViewRight.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {

						int userIdint = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId();
						StateManager.getInstance().setSelectedTargetUserId(userIdint);
						StateManager.getInstance().setSelectedTargetUserDistance(0.0);
						if(userIdint == StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue())
						{
							StateManager.getInstance().displayUserProfile(8);
						} else  {
							StateManager.getInstance().callFullTargetUserDetailsWS(userIdint, null);
						}
					}
	             
	       });
					 String isPhotoMessage    = cursor.getString(ChatContent.ChatMessage.Columns.IS_PHOTO_MSG.getIndex());
					 // Outgoing photo rows mirror the incoming handling on the right-side label
					 // and picture.
					 if(isPhotoMessage != null && isPhotoMessage.equals("1")){
							 
							String progress       = cursor.getString(ChatContent.ChatMessage.Columns.PROGRESS.getIndex());
							 if(progress != null && spinner != null){
							 spinner.setText(progress);
							 spinner.setVisibility(View.VISIBLE);
							 }
							String photoUrl      = cursor.getString(ChatContent.ChatMessage.Columns.PHOTO_URL.getIndex());
							if(photoUrl != null && !"0".equals(photoUrl)){	
								Bitmap myBitmap = null;
								try {
									if(photoUrl.startsWith("content")){
										BitmapWorkerTask task = new BitmapWorkerTask(fileTransferImageRight);
										task.execute(photoUrl);
									} else if (photoUrl.startsWith("http")){
		        								setImageTag(fileTransferImageRight, photoUrl, null);
		        								initImageLoader().displayImage(photoUrl, fileTransferImageRight);
		        							} else {
		        								myBitmap = BitmapFactory.decodeFile(photoUrl);
		        							}
 									ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) fileTransferImageRight.getLayoutParams();
 									params.width  = 350;
 									params.height = 350;
 									fileTransferImageRight.setLayoutParams(params);
		        							if(myBitmap != null){
		        								fileTransferImageRight.setImageBitmap(myBitmap);
		        							}
									
									fileTransferImageRight.setVisibility(View.VISIBLE);
									fileTransferImageRight.setOnLongClickListener(longClickListener);
									fileTransferImageRight.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v) {
											ArrayList<String> photoList = new ArrayList<String>();
											photoList.add(photoUrl);
											StateManager.getInstance().displayPhotoGallery(photoList,body);
										}
									});
								} catch(Exception e){
									Log.e(TAG, "Could not set up outgoing photo message image", e);
								}
							}
					} else {
						if (spinner != null) {
							spinner.setText("");
							spinner.setVisibility(View.GONE);
						}
						if (fileTransferImageRight != null) {
							fileTransferImageRight.setVisibility(View.GONE);
						}
					}
			}
		}
	}
	/**
	 * Remembers one message's participant id, date and body, and on long press shows the
	 * delete/copy popup for that message.
	 */
	class MessageContextLongClickListener implements View.OnLongClickListener {
		private Context mContext;
		private String remoteParticipantId;
		private String dateReceived;
		private String messageBody;

		public MessageContextLongClickListener(Context context, String remoteParticipantId, String dateReceived, String body) {
			this.mContext = context;
			this.remoteParticipantId = remoteParticipantId;
			this.dateReceived = dateReceived;
			this.messageBody = body;
		}
		@Override
		public boolean onLongClick(View v) {
			PopupMenu menu = new PopupMenu(mContext);
			menu.setHeaderTitle(mContext.getString(R.string.select_an_action));
			// Menu selections go to the fragment's onItemSelected, which is why the message values
			// must be copied into fragment fields first.
			menu.setOnItemSelectedListener(ChatListPullToRefreshFragment.this);
			// Add delete menu item
			menu.add(DELETE_MESSAGE, R.string.delete_message).setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
	        
			// Add copy to clipboard menu item
			menu.add(COPY_MESSAGE, R.string.copy_message).setIcon(getResources().getDrawable(R.drawable.ic_menu_copy));
			
			// Written before the menu shows, so the menu and any confirmation dialog act on the
			// message last long-pressed.
			ChatListPullToRefreshFragment.this.selectedForActionRemoteUserId = this.remoteParticipantId;
			ChatListPullToRefreshFragment.this.selectedForActionMessageDateReceived = this.dateReceived;
			ChatListPullToRefreshFragment.this.selectedForActionMessageBody = this.messageBody;
			menu.show(v);
			return true;
		}
	} 
	
	@SuppressLint("ServiceCast")
	@Override
	public void onItemSelected (MenuItem item) {
	        switch (item.getItemId())
	        {
	            // Deletion is only done after the user confirms in a dialog.
	            case DELETE_MESSAGE:{
	            	final AlertDialog.Builder alertDialog;
	            	alertDialog = new AlertDialog.Builder(this.getActivity());

	            	// Setting Dialog Title
	            	alertDialog.setTitle(R.string.delete_conversation);
	            	// Setting Dialog Message
	            	alertDialog.setMessage(R.string.delete_conversation_prompt);
	            	// Setting Icon to Dialog
	            	alertDialog.setIcon(R.drawable.ic_delete);

	            	// Setting Positive "Yes" Button
	            	alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
	            	{

	            		public void onClick(DialogInterface dialog,int which)
	            		{
	            			// The message is matched on participant id, received date and body
	            			// together; two stored messages equal in all three would both be
	            			// deleted by one request.
	            			String messageSelection = ChatContent.ChatMessage.Columns.REMOTE_PARTICIPANT_ID.getName() + " = ? and "
		                  		+ ChatContent.ChatMessage.Columns.DATE_RECEIVED.getName() + " = ? and " + ChatContent.ChatMessage.Columns.BODY.getName() + " = ?";
	            			String[] messageSelectionArgs = {ChatListPullToRefreshFragment.this.selectedForActionRemoteUserId,ChatListPullToRefreshFragment.this.selectedForActionMessageDateReceived
	            					,ChatListPullToRefreshFragment.this.selectedForActionMessageBody};
	            			ChatListPullToRefreshFragment.this.getActivity().getContentResolver().delete(ChatContent.ChatMessage.CONTENT_URI, 
	            					messageSelection, messageSelectionArgs );
	            			
	            			// Check if we have any other messages sent to/received from that contact, and if not delete the chat conversation record as well
	            			String conversationCheckSelection = ChatContent.ChatMessage.Columns.REMOTE_PARTICIPANT_ID.getName() + " = ? ";
	            			// Checks whether any message with this participant is left after the
	            			// delete.
	            			String[] conversationCheckArgs = new String[]{ChatListPullToRefreshFragment.this.selectedForActionRemoteUserId};
		            		Cursor cursor = ChatListPullToRefreshFragment.this.getActivity().getContentResolver().query(
		            				ChatContent.ChatMessage.CONTENT_URI, ChatContent.ChatMessage.PROJECTION,
		            				conversationCheckSelection, conversationCheckArgs,
		            				null);

	            			// A null cursor or one with no first row means no messages remain, so
	            			// the conversation record for this participant is deleted as well.
	            			if(cursor == null || !cursor.moveToFirst()){
	            				String selection = ChatContent.ChatConversation.Columns.REMOTE_PARTICIPANT_ID.getName() + " = ?";
		            			 String[] selectionArgs = {ChatListPullToRefreshFragment.this.selectedForActionRemoteUserId};
		            			ChatListPullToRefreshFragment.this.getActivity().getContentResolver().delete(ChatContent.ChatConversation.CONTENT_URI, 
		 					        			 selection, selectionArgs );
	            			}
	            			// Closed only after the emptiness check, whichever branch was taken.
	            			if(cursor != null){
	            				cursor.close();
	            			}
	            		}
	            	});
	            	// Setting Negative "NO" Button
	            	alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
	            	{
	            		// The empty handler simply lets the dialog close with nothing deleted.
	            		public void onClick(DialogInterface dialog, int which)
	            		{
	            		}
	            	});

	            	// Showing Alert Message
	            	alertDialog.show();
	            

	                break;
	            }
	            case COPY_MESSAGE:{
	            	// Gets a handle to the clipboard service.
	            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	            		ClipboardManager clipboard = (ClipboardManager)  getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
		            	// Sets the clipboard's text value to the selected message body
	            		clipboard.setText(ChatListPullToRefreshFragment.this.selectedForActionMessageBody);
	            	}else{
	            		android.content.ClipboardManager clipboard = (android.content.ClipboardManager)  getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
		            	ClipData clip = ClipData.newPlainText("Past Message", ChatListPullToRefreshFragment.this.selectedForActionMessageBody);
		            	clipboard.setPrimaryClip(clip);
	            	}
	                break;
	            }
	            default:
	              break;
	        }
	    return;
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// The adapter inflates rows with this inflater, and onCreate runs before onCreateView
		// creates the adapter, so it is ready before any row is built.
		this.mInflater = getActivity().getLayoutInflater();
		initImageLoader();

	}

	/**
	 * Returns the application's shared image loader on every call; this fragment keeps no loader
	 * of its own.
	 */
	private ImageLoader initImageLoader(){
		ImageLoader imageLoader= NbsBaseApplication.getImageLoaderNew();
		return imageLoader;
	}
	/**
	 * Sets backUrl as the view's tag before the loader displays into it; callers pass the URL
	 * being shown as backUrl.
	 */
	private void setImageTag(ImageView imageView, String backUrl, String frontUrl){
		 imageView.setTag(backUrl);
	 }
	private void setImageTag(ImageView imageView, String frontUrl){
		 imageView.setTag(frontUrl);
	 }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		Log.d(TAG, "onCreateView");
		Activity activity = getActivity();
		if (activity != null)
		{
			// SkinSelector inflates the chat layout for the current theme, and rootView must be
			// set before the ad methods below, which look up the banner container in it.
			rootView = SkinSelector.getViewGroup(getThemeSelection(), this.getActivity(), inflater, container, R.layout.content_message_chat);

			// Ad network 2 is Facebook, 1 AdMob and 3 Millennial Media; when ads are disabled or
			// the network value is anything else, no banner is created.
			if(NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 2){
				showFacebookAdNetwork();
			} else if(NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 1){
				showAdMoblMedia();
			} else if(NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 3){
				showMillenMediaAdNetwork();
			}
			// Set the first name to the dist user we are chatting with
			distUserFirstnameTextView = (TextView) rootView.findViewById(R.id.distuserfirstname);
			distUserFirstnameTextView.setText(StateManager.getInstance().getSelectedChatName());
			// Tapping the name always requests the selected partner's full details, without the
			// own-profile check the row avatars make.
			distUserFirstnameTextView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {

			    	StateManager.getInstance().setSelectedTargetUserId(StateManager.getInstance().getSelectedRemoteChatUserId());
			    	StateManager.getInstance().setSelectedTargetUserDistance(0.0);
			    	StateManager.getInstance().callFullTargetUserDetailsWS(StateManager.getInstance().getSelectedRemoteChatUserId(), null);
	         }
	       });
			// Set the profile image of the dist user we are chatting with  (set handler to get to the userDetails fragment)
			String imageUrl = StateManager.getInstance().getSelectedChatProfileImageUrl();

				avatar = (ImageView) rootView.findViewById(R.id.chat_profile_photo);
				// A null URL leaves the layout's default picture, but the avatar is still shown
				// and clickable.
				if (imageUrl != null )
				{
						setImageTag(avatar, imageUrl, null);
						initImageLoader().displayImage(imageUrl,avatar);
				}
				avatar.setVisibility(View.VISIBLE);
				avatar.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {

				    	StateManager.getInstance().setSelectedTargetUserId(StateManager.getInstance().getSelectedRemoteChatUserId());
				    	StateManager.getInstance().setSelectedTargetUserDistance(0.0);
				    	StateManager.getInstance().callFullTargetUserDetailsWS(StateManager.getInstance().getSelectedRemoteChatUserId(), null);
	             
	           }
	         });
			
			mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list_chat);
			SkinSelector.applyDarkBackground(getThemeSelection(), rootView.findViewById(R.id.header));
			SkinSelector.applyDarkBackground(getThemeSelection(), rootView.findViewById(R.id.chat_footer));
			final TextView messageTextView = (TextView) rootView.findViewById(R.id.text_send_chat);
			Button refreshButton = (Button) rootView.findViewById(R.id.button_refresh);
			// Downloads archived messages for the selected partner only when the host activity is
			// a ControlActivity; otherwise the tap does nothing.
			refreshButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					try {
						if(getActivity() != null && getActivity() instanceof ControlActivity){
							ControlActivity controlActivity = (ControlActivity) getActivity();
							
							controlActivity.downloadArchivedMessages(false, String.valueOf(StateManager.getInstance().getSelectedRemoteChatUserId()));
					  		
					        // GA - archive messages download
							CommonUtils.sendEventGAnalytics("INSTANT_MESSAGES", "ARCHIVE_MESSAGE_DOWNLOAD_20", null);
					  		
						}
					} catch(Exception e){
						if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
					}		         
	           }
	         });
			Button sendButton = (Button) rootView.findViewById(R.id.button_send);
			sendButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {

					String message ="";
					boolean success = false;
					try {
						message = messageTextView.getText().toString();
						// Empty or whitespace-only text is never sent; for example, "   " trims to
						// "" and success stays false.
						if (!TextUtils.isEmpty(message) && (!message.trim().equals(""))){
						 success = StateManager.getInstance().sendChatMessage(message,
								String.valueOf(StateManager.getInstance().getSelectedRemoteChatUserId()),
								StateManager.getInstance().getSelectedChatName(),
								StateManager.getInstance().getSelectedChatProfileImageUrl());
						}
					} catch (XMPPException e) {
						if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						e.printStackTrace();
					}
					// The input is cleared only when sendChatMessage reports success, so a failed
					// send leaves the text for another attempt.
					if (success)
					{
						messageTextView.setText("");
					}
					// The sent-message analytics event is recorded on every tap, including taps
					// that sent nothing.
					CommonUtils.sendEventGAnalytics("INSTANT_MESSAGES", "TOTAL_SENT_MESSAGES", null);

	           }
	         });
			 Button attachButton = (Button) rootView.findViewById(R.id.btn_attach);
			 attachButton.setOnClickListener(new View.OnClickListener()
			 {
					@Override
					public void onClick(View v) {
						try {
							 // This only starts the friendship check between the logged-on user
							 // and the partner; notifyIsFriend below is this fragment's method
							 // that acts on a friendship result.
							 StateManager.getInstance().isFriend(String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()), String.valueOf(StateManager.getInstance().getSelectedRemoteChatUserId()));
						} catch (Exception e) {
							if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
								CommonUtils.sendCaughtExceptionToAcra(e);
							}
							e.printStackTrace();
						}
						CommonUtils.sendEventGAnalytics("INSTANT_MESSAGES", "TOTAL_SENT_FILES", null);
					}
				});
			// Would set the last-updated label on a pull, but the mode is disabled right after, so
			// the pull gesture is turned off.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
			{
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {

					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);


					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				}
			});

			/** Pull down refresh is disabled **/
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

			/**
			 * Actual ListView from the pull-to-refresh view.
			 */
			ListView actualListView = mPullRefreshListView.getRefreshableView();

			registerForContextMenu(actualListView);

			// create the adapter
			mListAdapter = new ChatListAdapter(getActivity());

			// Set the adapter onto the actual list view of the pullToRefreshListView.
			actualListView.setAdapter(mListAdapter); 
			// Row clicks do nothing; message actions come from the long-click listeners set on
			// each row's child views.
			actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				}
			});
		}

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG,"onPause");
		// Clearing the flag when the fragment pauses tells StateManager the chat is no longer
		// visible; onResume sets it again.
		StateManager.getInstance().setChatWindowOpen(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"onResume");
		StateManager.getInstance().setChatWindowOpen(true);
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		Log.d(TAG, "onCreateLoader and Loader ID is " + id);
		Loader<Cursor> loader = null;

		switch (id)
		{
			case CHAT_ITEMS_LOADER_ID:
			{

				String selection = ChatContent.ChatMessage.Columns.REMOTE_PARTICIPANT_ID.getName() + " = ?";
				// The partner id is read when the loader is created, which is why onStart restarts
				// an existing loader to pick up a newly selected chat.
				String[] selectionArgs = {String.valueOf(StateManager.getInstance().getSelectedRemoteChatUserId())};

				// A null sort order leaves row order to the content provider's default.
				loader = new CursorLoader(this.getActivity(), ChatContent.ChatMessage.CONTENT_URI,
						ChatContent.ChatMessage.PROJECTION,
						selection, selectionArgs,
						null);
				break;
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		Log.d(TAG, "onLoadFinished and loader ID is " + loader.getId() );
		switch (loader.getId())
		{
			case CHAT_ITEMS_LOADER_ID: {
				if(mListAdapter != null){
					// CursorAdapter.changeCursor closes the previous cursor, so old results are
					// released as new ones arrive.
					mListAdapter.changeCursor(data);
				}
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d(TAG, "onLoaderReset and loader ID is " + loader.getId() );
		switch (loader.getId())
		{
			case CHAT_ITEMS_LOADER_ID:
			{
				// Drops the adapter's reference before the loader closes the cursor, so the list
				// never reads a closed cursor.
				mListAdapter.changeCursor(null);
				break;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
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
		// Releases the Facebook banner created by showFacebookAdNetwork, if one was made.
		if (adView != null){
			adView.destroy();
		}
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
	}


	@Override
	public void onDestroyView() {
		// The AdMob banner is released and its field cleared when the view goes away.
		if (adViewGoogle != null){
			adViewGoogle.destroy();
			adViewGoogle = null;
		}
		super.onDestroyView();
		// The loader lives in the activity's loader manager, not the fragment's, so it is
		// destroyed here; otherwise it would outlive this view.
		getActivity().getSupportLoaderManager().destroyLoader(CHAT_ITEMS_LOADER_ID);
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
		Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(CHAT_ITEMS_LOADER_ID);
		if (loader == null) {
			getActivity().getSupportLoaderManager().initLoader(CHAT_ITEMS_LOADER_ID, null, this);
		} else {
			getActivity().getSupportLoaderManager().restartLoader(CHAT_ITEMS_LOADER_ID, null, this);
		}
		Log.d(TAG, "onStart");
		
		// GA
		CommonUtils.recordScreenViewGAnalytics("CHAT MESSAGES SEND SCREEN");
		
	}
	

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");

	}
	/**
	 * Public hook for stopping the list's refresh indicator; the null check covers calls before
	 * onCreateView has found the list.
	 */
	public void onRequestFinished() {
		if(mPullRefreshListView != null){
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	/**
	 * Chooses the widest Millennial Media placement that fits, 728 by 90, then 480 by 60, else the
	 * 320 by 50 in the fields, and requests a banner into the shared container.
	 */
	private void showMillenMediaAdNetwork() {
		try{						
			if(CommonUtils.canFit(728, getActivity())){
				placementWidth=728;
				placementHeight=90;
			} else if(CommonUtils.canFit(480, getActivity())){
				placementWidth=480;
				placementHeight=60;
			}
			adViewContainer = (RelativeLayout) rootView.findViewById(R.id.send_chat_msg_ad_banner);
			adViewMm = new MMAdView(this.getActivity());
			adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaSendChatMsgAdBanner());
			MMRequest request = new MMRequest();
			adViewMm.setMMRequest(request);
			adViewMm.setId(MMSDK.getDefaultAdId());
			adViewMm.setWidth(placementWidth);
			adViewMm.setHeight(placementHeight);
			// The container is shown before the request completes; the failure callback hides it
			// again.
			adViewContainer.addView(adViewMm);
			adViewMm.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);
			adViewMm.setListener(new RequestListener() {

				@Override
				public void requestFailed(MMAd arg0,
						MMException arg1) {
					// Failure only hides the banner; this network has no fallback branch.
					adViewContainer.setVisibility(View.GONE);
					CommonUtils.sendEventGAnalytics("ADS", "CHAT_SEND_MSG_BANNER_FAILED", null);
				}

				@Override
				public void requestCompleted(MMAd arg0) {
					adViewContainer.setVisibility(View.VISIBLE);
					CommonUtils.sendEventGAnalytics("ADS", "CHAT_SEND_MSG_BANNER_SUCCESS", null);
				}

				@Override
				public void onSingleTap(MMAd arg0) {
					CommonUtils.sendEventGAnalytics("ADS", "CHAT_SEND_MSG_BANNER_CLICKED", null);
				}


				@Override
				public void MMAdRequestIsCaching(MMAd arg0) {
				}

				@Override
				public void MMAdOverlayLaunched(MMAd arg0) {
					
				}

				@Override
				public void MMAdOverlayClosed(MMAd arg0) {
					
				}
			});
		
			// Starts the ad request configured above.
			adViewMm.getAd();	
			
			
		}
		catch(Exception e)
		{
			// Any exception is sent to the crash reporter only in debugging mode, and logged under
			// the "DoBackgroundTask" tag either way.
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
            // Tag used to filter the ADB logs...
        	Log.e("DoBackgroundTask", e.getMessage(), e);
		}

}
	
	/**
	 * Creates a 320 by 50 Facebook banner in the shared container, destroying any previous
	 * Facebook banner first.
	 */
	private void showFacebookAdNetwork(){
		try {
			adViewContainer = (RelativeLayout) rootView.findViewById(R.id.send_chat_msg_ad_banner);
			if (adView != null){
				adView.destroy();
			}
			adView = new AdView(getActivity(), NbsBaseApplication.getInstance().getSendChatMsgAdBanner(), AdSize.BANNER_320_50);
			adViewContainer.addView(adView);
			adView.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);

			adView.setAdListener(new AdListener() {
				@Override
				public void onError(Ad fbAd, AdError fbAdError) {
					// On error the container is hidden and the fallback network is tried: 3 shows
					// Millennial Media, 1 shows AdMob, and any other value stops.
					adViewContainer.setVisibility(View.GONE);
					CommonUtils.sendEventGAnalytics("ADS", "CHAT_SEND_MSG_BANNER_LOAD_FAILED", null);
					if(NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3){
						showMillenMediaAdNetwork();
					} else if(NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1){
						showAdMoblMedia();
					}
				}
				@Override
				public void onAdLoaded(Ad fbAd) {
					CommonUtils.sendEventGAnalytics("ADS", "CHAT_SEND_MSG_BANNER_LOAD_SUCCESS", null);
				}
				@Override
				public void onAdClicked(Ad fbAd) {
					CommonUtils.sendEventGAnalytics("ADS", "CHAT_SEND_MSG_BANNER_CLICKED", null);
				}
			});

			// Initiate a request to load an ad.
			adView.loadAd();
		}
		catch(Exception e)
		{
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
            // Tag used to filter the ADB logs...
        	Log.e("DoBackgroundTask", e.getMessage(), e);
		}
}
	
	/**
	 * Creates an AdMob banner in the shared container and keeps it in adViewGoogle so
	 * onDestroyView can release it.
	 */
	private void showAdMoblMedia()
	{
		try{
			adViewContainer = (RelativeLayout) rootView.findViewById(R.id.send_chat_msg_ad_banner);
			com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(this.getActivity());
			adViewGoogle = ad;
			ad.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
			ad.setAdUnitId(NbsBaseApplication.getInstance().getGoogleSendChatMsgAdBanner());
			AdRequest.Builder adRequest = new AdRequest.Builder();
			adViewContainer.addView(ad);
			ad.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);
			ad.setAdListener(new com.google.android.gms.ads.AdListener()
			{
				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
					// On failure the fallback network is tried: 3 shows Millennial Media, 2 shows
					// Facebook. For example, with network 2 and fallback 1, a failed Facebook
					// banner starts AdMob; if AdMob fails too, value 1 matches neither branch here
					// and the chain stops.
					adViewContainer.setVisibility(View.GONE);
					CommonUtils.sendEventGAnalytics("ADS", "CHAT_SEND_MSG_BANNER_FAILED", null);
					if(NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3){
						showMillenMediaAdNetwork();
					} else if(NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2){
						showFacebookAdNetwork();
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					// A banner being opened is counted as a click.
					CommonUtils.sendEventGAnalytics("ADS", "CHAT_SEND_MSG_BANNER_CLICKED", null);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
				CommonUtils.sendEventGAnalytics("ADS", "CHAT_SEND_MSG_BANNER_SUCCESS", null);
				}
			});
			ad.loadAd(adRequest.build());
		} catch(Exception e){
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			// Tag used to filter the ADB logs...
			Log.e("DoBackgroundTask", e.getMessage(), e);
		}

}  
	
	/**
	 * Decodes a content-URI photo off the UI thread and sets it on the row's picture view if that
	 * view has not been garbage collected.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private String data = null;
		
		public BitmapWorkerTask(ImageView imageView) {
	        // Use a WeakReference to ensure the ImageView can be garbage collected
	        imageViewReference = new WeakReference<ImageView>(imageView);
	    }
		// Decode image in background.
		@Override
		protected Bitmap doInBackground(String... params) {
			// Only the first parameter is used; each task is given exactly one URL.
			data = params[0];
		    return decodeSampledBitmapFromResource(data);
		}
		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
		    // A null bitmap, as returned after any decode failure, leaves the view unchanged.
		    if (imageViewReference != null && bitmap != null) {
		        final ImageView imageView = imageViewReference.get();
		        if (imageView != null) {
		            imageView.setImageBitmap(bitmap);
		        }
		    }
		}
		
		
	}
	/**
	 * Opens the URI read-only through the content resolver and decodes the whole image; any
	 * failure, including a detached fragment, is caught and gives null.
	 */
	private Bitmap getBitmapFromUri(Uri uri ) {
		Bitmap bm = null;
	    ParcelFileDescriptor parcelFileDescriptor = null;
	    try {
	        parcelFileDescriptor =
	                getActivity().getContentResolver().openFileDescriptor(uri, "r");
	        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
	        bm = BitmapFactory.decodeFileDescriptor(fileDescriptor);
	    } catch (Exception e) {
	    	if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
	        e.printStackTrace();
	    } finally {
	        // The descriptor is closed in every path, and a failure to close is only printed.
	        if (parcelFileDescriptor != null) {
	            try {
	                parcelFileDescriptor.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return bm;
	}
	/**
	 * Parses the stored URL text into a Uri and decodes the image at full size through
	 * getBitmapFromUri.
	 */
	public Bitmap decodeSampledBitmapFromResource(String photoUrl){
		Uri uri = Uri.parse(photoUrl);
	    return getBitmapFromUri(uri);
	}
	
	/**
	 * Sends the file if the user is a friend of the dist user he is chatting with,
	 * otherwise offers to send a friend request.
	 * @param isFriend
	 */
	public void notifyIsFriend(boolean isFriend) {
		// When they are friends, the file transfer is started for the selected chat; a failure is
		// only printed, with no message to the user.
		if(isFriend){
			// Send file to dist user
			try {
				StateManager.getInstance().transferFile(StateManager.getInstance().getSelectedChatName(),
						StateManager.getInstance().getSelectedChatProfileImageUrl());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		else 
		{
			//send him a friend request
			new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getActivity().getString(R.string.no_mutual_friends_dailog_title))
			.setMessage(getActivity().getString(R.string.no_mutual_friends_dailog_body))
			.setPositiveButton(getActivity().getString(R.string.no_mutual_friends_dailog_send_friend_request), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Sends a friend-request push message to the selected partner carrying the
						// logged-on user's first name, id and photo URL, typed "friend_request".
						StateManager.getInstance().sendGcmMessage(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getFirstName(), String.valueOf(StateManager.getInstance().getSelectedRemoteChatUserId()), String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()),StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getProfilePhotoUrl(),"Someone likes you",StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getFirstName() + " " + ChatListPullToRefreshFragment.this.getString(R.string.no_mutual_friends_dailog_friend_request),"friend_request",false,false,"nobodyexistsfbuser@facebook.com","nobodyexistsfbuser@facebook.com");
						StateManager.goToPrivateProfile = false;
						// Friend ids are kept as strings, so the partner's int id is converted
						// with String.valueOf before the lookup.
						Set<String> friends  =StateManager.getInstance().getCurrentLoggedOnUserWrapper().getFriends();
						// The make-friend service is called only when the partner is not already
						// in the logged-on user's friend set; a null or empty set counts as not a
						// friend.
						if(friends == null || friends.size() <= 0 || !friends.contains(String.valueOf(StateManager.getInstance().getSelectedRemoteChatUserId()))){
							StateManager.getInstance().callMakeFriendWs(true, StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId(), StateManager.getInstance().getSelectedRemoteChatUserId());
						}
						
						// Success is toasted after both calls; any exception from either shows the
						// failure toast instead.
						Toast.makeText(ChatListPullToRefreshFragment.this.getActivity(), R.string.request_sent, Toast.LENGTH_LONG).show();

					} catch (Exception e) {
						if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						e.printStackTrace();
						Toast.makeText(ChatListPullToRefreshFragment.this.getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
			         }
		         }
	         }).setNegativeButton(getActivity().getString(R.string.cancel), null).show();
		}	
		
	}
}
