package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.provider.ChatContent.ChatConversation;
import com.belvevik.luul.data.provider.ChatContent.ChatMessage;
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

public class MessagesFragment extends BaseNavigationFragment implements LoaderManager.LoaderCallbacks<Cursor>, PopupMenu.OnItemSelectedListener {
	
    private static final int 
    	CHAT_ITEMS_LOADER_ID = 150,
    	DELETE_CONVERSATION = 0;   
    private static final String 
    	TAG = "MessagesFragment";   
    private AdView adView;
    private com.google.android.gms.ads.AdView adViewGoogle;
    RelativeLayout adViewContainer;
    MMAdView adViewMm;
	private ListView lv;
	private TextView empty;
    private ChatSessionsAdapter chatSessionsAdapter = null;
    private int totalUnreadMessages = 0;
    private boolean movedForward = false;
	private String selectedProfileImageUrl, selectedRemoteUserId;
	
	public static final MessagesFragment newInstance() {
		MessagesFragment f = new MessagesFragment();
		return f;
	}    
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader lives in the activity's LoaderManager, so it can outlast this fragment. If
        // one already exists under this id, it is restarted so a fresh query runs for this
        // instance. Otherwise initLoader creates it. Id 150 must not be reused by another loader
        // in the same activity.
        Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(CHAT_ITEMS_LOADER_ID);
        if (loader == null) {
            getActivity().getSupportLoaderManager().initLoader(CHAT_ITEMS_LOADER_ID, null, this);
        } else {
            getActivity().getSupportLoaderManager().restartLoader(CHAT_ITEMS_LOADER_ID, null, this);
        }
        initImageLoader();
    }
    
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> ret = null;

		Log.d(TAG, "onCreateLoader and Loader ID is " + id);
		switch (id) {
		case CHAT_ITEMS_LOADER_ID:
			ProviderCriteria queryCriteria = new ProviderCriteria();
			queryCriteria.addSortOrder(ChatConversation.Columns.LAST_MESSAGE_TIME, false);
			// Conversations are listed newest first, sorted by LAST_MESSAGE_TIME descending. There
			// is no selection, so every conversation row is returned.
			ret = new CursorLoader(getActivity(), ChatConversation.CONTENT_URI, ChatConversation.PROJECTION, null, null, queryCriteria.getOrderClause());
			break;
		}

		return ret;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Log.d(TAG, "onLoadFinished and loader ID is " + loader.getId());
		switch (loader.getId()) {
		case CHAT_ITEMS_LOADER_ID:
			// The adapter exists only once onCreateView has run bindViews. changeCursor closes the
			// cursor it held before.
			if (chatSessionsAdapter != null) {
				chatSessionsAdapter.changeCursor(data);
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d(TAG, "onLoaderReset and loader ID is " + loader.getId());

		switch (loader.getId()) {
		case CHAT_ITEMS_LOADER_ID:
			if (chatSessionsAdapter != null) {
				// Drops the adapter's cursor before the loader closes it, so the list never reads
				// a closed cursor.
				chatSessionsAdapter.changeCursor(null);
			}
			break;
		}
	}
	
	/**
	 * Any message whose data carries a non-null "REBUILD_LIST" string makes the list re-create its
	 * rows. The string's value is ignored. lv is assigned in bindViews, so messages must only
	 * arrive after the view exists.
	 */
	public Handler handlerRefreshUnreadMessagesUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			String rebuildList = msg.getData().getString("REBUILD_LIST");			
			if (rebuildList != null) {
				lv.setAdapter(chatSessionsAdapter);	
			}
		}
	};
	
    private ImageLoader initImageLoader() {
    	// Returns the image loader held by the application. The result is discarded in onCreate
    	// and onStart.
    	ImageLoader imageLoaderNew = NbsBaseApplication.getImageLoaderNew();
    	return imageLoaderNew;
    }
    
    private void setImageTag(ImageView imageView, String imageUrl, String companyId) {
    	imageView.setTag(imageUrl);
    }
    
    private void setImageTag(ImageView imageView, String imageUrl) {
    	imageView.setTag(imageUrl);
    }
	
    ViewGroup localViewGroup = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity != null) {        
            localViewGroup = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container, R.layout.main_new);
			// Network 2 is Facebook, 1 is AdMob and 3 is Millennial Media. Any other value, or ads
			// disabled, shows no banner. This must follow the assignment of localViewGroup,
			// because each show method looks up the banner container inside it.
			if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 2) {
				showFacebookAdNetwork();
			} else if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 1) {
				showAdMoblMedia();
			} else if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 3) {	
				showMillenMediaAdNetwork();							
			}				       
            bindViews(localViewGroup, inflater);
        }
        // Null when the fragment has no activity.
        return localViewGroup;
    }
    
    
    private void bindViews(View layout, LayoutInflater inflater) {
        SkinSelector.applyDarkBackground(getThemeSelection(), layout.findViewById(R.id.header));        
        lv = (ListView) layout.findViewById(android.R.id.list);
        empty = (TextView)layout.findViewById(android.R.id.empty);
        // The view returned by applyViewBackground is the one used from here on.
        empty = (TextView)SkinSelector.applyViewBackground(getThemeSelection(), inflater, empty);
        lv.setEmptyView(empty);
        lv = (ListView) SkinSelector.applyViewBackground(getThemeSelection(), inflater, lv);        
        // The adapter starts without a cursor. Rows appear only when onLoadFinished hands it the
        // loader's cursor.
        chatSessionsAdapter = new ChatSessionsAdapter(getActivity());
        lv.setAdapter(chatSessionsAdapter);        
        
    }       
    

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// movedForward is set when a conversation is opened. On coming back, the list is reloaded
		// so the cleared unread count shows.
		if (movedForward) {
			movedForward = false;                
            getActivity().getSupportLoaderManager().restartLoader(CHAT_ITEMS_LOADER_ID, null, this);
            initImageLoader();
		}
		
		CommonUtils.recordScreenViewGAnalytics("CHAT MESSAGES LIST SCREEN");
	}
	
	@Override
	public void onDestroy() {
		// adView holds only the Facebook banner. The AdMob banner in showAdMoblMedia is a local
		// variable of the same name.
		if (adView != null) {
			adView.destroy();
		}
		getActivity().getSupportLoaderManager().destroyLoader(CHAT_ITEMS_LOADER_ID);

		super.onDestroy();

	}	   

	@Override
	public void onDestroyView() {
		if (adViewGoogle != null) {
			adViewGoogle.destroy();
			adViewGoogle = null;
		}
		super.onDestroyView();
	}

    private void showFacebookAdNetwork() {
			try {
				// All three networks add their banner to this same container. A fallback after a
				// failure adds another view to it.
				adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.chat_msgs_list_ad_banner);
				if (adView != null) {
					adView.destroy();
				}
				adView = new AdView(getActivity(), NbsBaseApplication.getInstance().getChatMsgsListAdBanner(), AdSize.BANNER_320_50);
	
				adViewContainer.addView(adView);
				adView.setVisibility(View.VISIBLE);
				adViewContainer.setVisibility(View.VISIBLE);				
				adView.setAdListener(new AdListener() {
	
					@Override
					public void onError(Ad ad, AdError error) {
						// Hides the banner area, then tries the fallback network: 3 for Millennial
						// Media, 1 for AdMob, anything else for none. A fallback makes the
						// container visible again.
						adViewContainer.setVisibility(View.GONE);
						CommonUtils.sendEventGAnalytics("ADS", "CHAT_MSGS_LIST_BANNER_LOAD_FAILED", null);	
						if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
							showMillenMediaAdNetwork();
						} else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1) {
							showAdMoblMedia();
						}
					};
	
					@Override
					public void onAdLoaded(Ad ad) {
						CommonUtils.sendEventGAnalytics("ADS", "CHAT_MSGS_LIST_BANNER_LOAD_SUCCESS", null);	
					}
	
					@Override				
					public void onAdClicked(Ad ad) {
						CommonUtils.sendEventGAnalytics("ADS", "CHAT_MSGS_LIST_BANNER_CLICKED", null);	
					}										
				});
				adView.loadAd();
			} catch (Exception e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.e("DoBackgroundTask", e.getMessage(), e);
			}
    }

    private void showAdMoblMedia() {	
			try {    				
				adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.chat_msgs_list_ad_banner);
				com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView (getActivity()); 
				adViewGoogle = adView;
				adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
				adView.setAdUnitId(NbsBaseApplication.getInstance().getGoogleChatMsgsListAdBanner());
				AdRequest.Builder builder = new AdRequest.Builder();
				adViewContainer.addView(adView);
				adView.setVisibility(View.VISIBLE);
				adViewContainer.setVisibility(View.VISIBLE);				
				adView.setAdListener(new com.google.android.gms.ads.AdListener() {
					
					@Override
					public void onAdClosed() {
						super.onAdClosed();
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						// Hides the banner area, then tries the fallback network: 3 for Millennial
						// Media, 2 for Facebook, anything else for none.
						adViewContainer.setVisibility(View.GONE);
						CommonUtils.sendEventGAnalytics("ADS", "CHAT_MSGS_LIST_BANNER_FAILED", null);	
						if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
							showMillenMediaAdNetwork();
						} else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2) {
							showFacebookAdNetwork();
						}
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
						CommonUtils.sendEventGAnalytics("ADS", "CHAT_MSGS_LIST_BANNER_CLICKED", null);	
					}

					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						CommonUtils.sendEventGAnalytics("ADS", "CHAT_MSGS_LIST_BANNER_SUCCESS", null);	
					}
				});
			    adView.loadAd(builder.build());
			} catch (Exception e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.e("DoBackgroundTask", e.getMessage(), e);
			}
    }	
	    
	int placementWidth = 320, placementHeight = 50;
	private void showMillenMediaAdNetwork() {      		            
	          
			try {
				// Picks the widest banner that fits: 728x90, else 480x60, else the 320x50 default.
				// These are fields, so if neither check passes a later call keeps the size chosen
				// earlier.
				if (CommonUtils.canFit(728, getActivity())) {
					placementWidth = 728;
					placementHeight = 90;
				} else if (CommonUtils.canFit(480, getActivity())) {
					placementWidth = 480;
					placementHeight = 60;
				}		       				
				adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.chat_msgs_list_ad_banner);
				adViewMm = new MMAdView(getActivity());
				adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaChatMsgsListAdBanner());
				MMRequest mRequest = new MMRequest();
				adViewMm.setMMRequest(mRequest);
				adViewMm.setId(MMSDK.getDefaultAdId());
				adViewMm.setWidth(placementWidth);
				adViewMm.setHeight(placementHeight);
				adViewContainer.addView(adViewMm);
				adViewMm.setVisibility(View.VISIBLE);
				adViewContainer.setVisibility(View.VISIBLE);				
				adViewMm.setListener(new RequestListener() {

					@Override
					public void MMAdOverlayClosed(MMAd ad) {						
					}

					@Override
					public void MMAdOverlayLaunched(MMAd ad) {
					}

					@Override
					public void MMAdRequestIsCaching(MMAd ad) {
					}

					@Override
					public void onSingleTap(MMAd ad) {
						CommonUtils.sendEventGAnalytics("ADS", "CHAT_MSGS_LIST_BANNER_CLICKED", null);						
					}

					@Override
					public void requestCompleted(MMAd ad) {
						adViewContainer.setVisibility(View.VISIBLE);
						CommonUtils.sendEventGAnalytics("ADS", "CHAT_MSGS_LIST_BANNER_SUCCESS", null);						
					}

					@Override
					public void requestFailed(MMAd ad, MMException exception) {
						// Millennial Media has no fallback. A failure just hides the banner area.
						adViewContainer.setVisibility(View.GONE);
						CommonUtils.sendEventGAnalytics("ADS", "CHAT_MSGS_LIST_BANNER_FAILED", null);		
					}
				});			
				adViewMm.getAd();
			} catch (Exception e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.e("DoBackgroundTask", e.getMessage(), e);
			}
	        
	    }        
	   
    private class ChatSessionsAdapter extends CursorAdapter {
    	
        public ChatSessionsAdapter(Context context) {
            // No initial cursor and no auto-requery. Rows come only through changeCursor from the
            // loader.
            super(context, null, false);
            Log.d(TAG + ".BusinessListAdapter", "BusinessListAdapter()");
        }
        
        @Override
        public void bindView(View itemLayoutView, Context theContext, Cursor cur) {
            Log.d(TAG + ".BusinessListAdapter", "bindView to cursor and view is " + itemLayoutView.toString());

            // The tag is set in newView, so every row passed here carries its ViewHolder.
            ViewHolder vh = (ViewHolder) itemLayoutView.getTag();
            vh.populateView(cur);
        }

        @Override
        public View newView(Context theContext, Cursor cur, ViewGroup view) {
            Log.d(TAG + ".BusinessListAdapter", "newView and parent is " + view.toString());

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.item_chat_session, null);
            SkinSelector.applyBusinessCategorySummaryItemBackground(getThemeSelection(), layout);
            layout.setTag(new ViewHolder(layout));

            return layout;
        }        
    }
    
	class MessageContextLongClickListener implements OnLongClickListener {
		private Context mContext;
		private String remoteUserId;
		
		public MessageContextLongClickListener(Context paramContext, String remoteUserId) {
			this.mContext = paramContext;
			this.remoteUserId = remoteUserId;		
		}
		
		@Override
		public boolean onLongClick(View v) {
			PopupMenu menu = new PopupMenu(mContext);

			menu.setHeaderTitle(mContext.getString(R.string.select_an_action));
			menu.setOnItemSelectedListener(MessagesFragment.this);
			menu.add(0, R.string.delete_conversation).setIcon(getResources().getDrawable(R.drawable.ic_menu_delete));
			// onItemSelected receives only the menu item, so the chosen participant is kept on the
			// fragment for the delete dialog. The last long-press wins.
			MessagesFragment.this.selectedRemoteUserId = remoteUserId;
			menu.show(v);

			return true;
		}
		
	}

	@Override
	public void onItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// DELETE_CONVERSATION is 0, the same value passed first to menu.add in
		// MessageContextLongClickListener.
		case DELETE_CONVERSATION:
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());		
			alertDialog.setTitle(R.string.delete_conversation);
			alertDialog.setMessage(R.string.delete_conversation_prompt);
			alertDialog.setIcon(R.drawable.ic_delete);
			alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
			   		// Deletes the conversation row first, then every message with that
			   		// participant. String.valueOf turns a null id into the text "null".
			   		String selection = ChatConversation.Columns.REMOTE_PARTICIPANT_ID.getName() + " = ?";
	        		String[] selectionArgs = new String[] {
	        			String.valueOf(selectedRemoteUserId)
	        		};
	        		getActivity().getContentResolver().delete(ChatConversation.CONTENT_URI, selection, selectionArgs);
	        		
					String selectionMessages = ChatMessage.Columns.REMOTE_PARTICIPANT_ID.getName() + " = ?";
					String[] selectionMessagesArgs = new String[] {
						String.valueOf(selectedRemoteUserId)
					};
					getActivity().getContentResolver().delete(ChatMessage.CONTENT_URI, selectionMessages, selectionMessagesArgs);
			
				}
			});			
			alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
				}
			});
			alertDialog.show();
			break;
		}		
	}
	
	
	class ChatViewClickListener implements OnClickListener {
		private Context mContext;
		private int remoteUserId;
		private String selectedName;
		private String selectedProfileImageUrl;
		
		public ChatViewClickListener(Context paramContext, int remoteUserId, String selectedName, String selectedProfileImageUrl) {
			this.remoteUserId = remoteUserId;
			this.mContext = paramContext;
			this.selectedName = selectedName;
			this.selectedProfileImageUrl = selectedProfileImageUrl;		
		}
		
		@Override
		public void onClick(View v) {
			// Set before navigating so onStart reloads the list on return.
			movedForward = true;
			StateManager.getInstance().setSelectedRemoteChatUserId(remoteUserId);
			StateManager.getInstance().setSelectedChatProfileImageUrl(selectedProfileImageUrl);
			StateManager.getInstance().setSelectedChatName(selectedName);
	  		
	  		// Reset unread messages counter for this chat
	  		String selection = ChatConversation.Columns.REMOTE_PARTICIPANT_ID.getName() + " = ?";
    		String[] selectionArgs = new String[] {
    			(String.valueOf(remoteUserId))
    		};
    		
    		// Subtract this chat's unread messages from the global unread counter
			try {			
    			String selectionMessages = ChatConversation.Columns.REMOTE_PARTICIPANT_ID.getName() + " = ?";
    			String[] selectionMessagesArgs = new String[] {
    				(String.valueOf(remoteUserId))
    			};
    			Cursor c = getActivity().getContentResolver().query(ChatConversation.CONTENT_URI, ChatConversation.PROJECTION, selectionMessages, selectionMessagesArgs, null);
	  			if (c != null) {				      	        			
	  				try {
	      			while (c.moveToNext()) {
			        	String unreadMessages = c.getString(c.getColumnIndex(ChatConversation.Columns.NUM_OF_MESSAGES.getName()));
	  					if (unreadMessages != null && !unreadMessages.equals("0")) {
	  						// Integer.valueOf throws on non-numeric text. The catch below then
	  						// skips the rest of the subtraction.
	  						NbsBaseApplication.getInstance().removeNumOfUnreadConversations(Integer.valueOf(unreadMessages));
	  					}
	  				}	      				      			
	  				} finally {
	  					c.close();
	  				}
	  				
	  			}
			} catch (Exception ex) {
	  			Log.e(TAG, "Couldn't read unreadMessage", ex);
	  		}		            					
	  		
	  		ContentValues cv = new ContentValues();
	  		cv.put(ChatConversation.Columns.NUM_OF_MESSAGES.getName(), 0);
	  		getActivity().getContentResolver().update(ChatConversation.CONTENT_URI, cv, selection, selectionArgs);  		
			StateManager.getInstance().displayUserProfile(17);		
		}
		
	}
	
	
    class ViewHolder {
    	/**
    	 * Each holder has its own formatters, and they are used only from bindView. The stored
    	 * time must match "yyyy-MM-dd HH:mm:ss". It is shown as a medium date with a short time in
    	 * the device locale.
    	 */
    	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	DateFormat dateformatFinal = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    	private CharArrayBuffer mCharArrayBufferTimetext, mCharArrayBufferMessageText, mCharArrayBufferUsername, mCharArrayBufferMessageCounter;
    	public ImageView avatar;
        public TextView messageCounter;
        public TextView username;
        public TextView messageText;
        public TextView timetext;        

        public ViewHolder(View layout) {

            Log.d(TAG + ".ViewHolder", "ViewHolder() new row View and view is " + layout.toString());

            avatar = (ImageView) layout.findViewById(R.id.friendsicon);
            messageCounter = (TextView) layout.findViewById(R.id.newmessages);
            username = (TextView) layout.findViewById(R.id.textnames);
            messageText = (TextView) layout.findViewById(R.id.textmessage);
            timetext = (TextView) layout.findViewById(R.id.texttime);            
        }

		public void populateView(Cursor c) {
            // The buffers are recreated on every bind. copyStringToBuffer replaces data with a
            // larger array when the text does not fit.
            mCharArrayBufferMessageCounter = new CharArrayBuffer(50);
            mCharArrayBufferMessageText = new CharArrayBuffer(120);
            mCharArrayBufferTimetext = new CharArrayBuffer(50);  
            mCharArrayBufferUsername = new CharArrayBuffer(50);           
                                    
            // Set number of messages
            c.copyStringToBuffer(ChatConversation.Columns.NUM_OF_MESSAGES.getIndex(), mCharArrayBufferMessageCounter);
            messageCounter.setText(String.valueOf(mCharArrayBufferMessageCounter.data, 0, mCharArrayBufferMessageCounter.sizeCopied));
            messageCounter.setTypeface(null, Typeface.BOLD);
            messageCounter.setTextSize(14);
            messageCounter.setVisibility(View.VISIBLE);
	  		            				
            c.copyStringToBuffer(ChatConversation.Columns.FIRST_NAME.getIndex(), mCharArrayBufferUsername);
            username.setText(String.valueOf(mCharArrayBufferUsername.data, 0, mCharArrayBufferUsername.sizeCopied));
            username.setVisibility(View.VISIBLE);
										
			c.copyStringToBuffer(ChatConversation.Columns.LAST_MESSAGE.getIndex(), mCharArrayBufferMessageText);
            messageText.setText(String.valueOf(mCharArrayBufferMessageText.data, 0, mCharArrayBufferMessageText.sizeCopied));
            messageText.setVisibility(View.VISIBLE);
			
            c.copyStringToBuffer(ChatConversation.Columns.LAST_MESSAGE_TIME.getIndex(), mCharArrayBufferTimetext);
            String dateString = String.valueOf(mCharArrayBufferTimetext.data);
            // Shown when the stored time is missing or cannot be parsed.
            String dateFormated = "01-01-1970";
			try {
    	        // parse reads the leading date and ignores any characters after it.
    	        Date dateCreated = df.parse(dateString);
    	        dateFormated = dateformatFinal.format(dateCreated);
    		} catch (Exception e) {
    			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
    			e.printStackTrace();
    		}
            timetext.setText(dateFormated);
            timetext.setVisibility(View.VISIBLE);

            String imageUrl = c.getString(ChatConversation.Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getIndex());
            // A null or empty profile image falls back to the server's default contact picture.
            if (TextUtils.isEmpty(imageUrl)) {
            	imageUrl = NbsBaseApplication.getInstance().getServerUrl() + "/nbsimages/userimages/default_user_images/ic_contact_picture.png";
            }
	  		if (imageUrl != null) {
	  			// The avatar is tagged with its URL before displayImage is called on it.
	  			MessagesFragment.this.setImageTag(avatar, imageUrl);
	  			MessagesFragment.this.initImageLoader().displayImage(imageUrl, avatar);
	  		}
            
            // Rows are reused for different conversations, so the listeners are rebuilt on every
            // bind. The click listener takes the participant id as an int, and the long-click
            // listener takes it as a string. The username view gets neither listener.
            ChatViewClickListener cvcl = new ChatViewClickListener(getActivity(), c.getInt(ChatConversation.Columns.REMOTE_PARTICIPANT_ID.getIndex()) , c.getString(ChatConversation.Columns.FIRST_NAME.getIndex()), c.getString(ChatConversation.Columns.REMOTE_PARTICIPANT_PROFILE_IMAGE.getIndex()));
            String remoteUserId = c.getString(ChatConversation.Columns.REMOTE_PARTICIPANT_ID.getIndex());                         
	  		MessageContextLongClickListener mclcl = new MessageContextLongClickListener(getActivity(), remoteUserId);
            

            messageText.setOnClickListener(cvcl);
            messageText.setOnLongClickListener(mclcl);
	  		timetext.setOnClickListener(cvcl);
	  		timetext.setOnLongClickListener(mclcl);
	  		messageCounter.setOnClickListener(cvcl);
	  		messageCounter.setOnLongClickListener(mclcl);
	  		avatar.setOnClickListener(cvcl);
	  		avatar.setOnLongClickListener(mclcl);
	  		avatar.setVisibility(View.VISIBLE);
        }
    }
}
