/*
 * Shows one group chat room as a scrolling list of its messages and lets the user send new ones,
 * copy a message or leave the room. A CursorLoader with the fixed id CHAT_ITEMS_LOADER_ID reads
 * the combined group-message table; onLoadFinished hands each cursor to GroupChatListAdapter, and
 * each row's ViewHolder turns one cursor row into the sender name, body, date, age/distance line
 * and avatar. A long press on a row copies that row's values into the selectedForAction fields
 * before a popup menu calls back into onItemSelected, which reads them. onCreateView also inserts
 * one banner ad into the footer container, picking the network from the application settings, with
 * a second network tried when the first fails.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.data.provider.GroupChatContentCombined;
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

import org.jivesoftware.smack.XMPPException;

/**
 * Acts as the loader callback for the chat cursor and as the item listener for every popup menu
 * raised by MessageContextLongClickListener.
 */
public class GroupChatListPullToRefreshFragment extends BaseNavigationFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, PopupMenu.OnItemSelectedListener {

	private static final String TAG = "GroupChatListPullToRefreshFragment";

	/**
	 * Takes no arguments; all room state is read later from the StateManager singleton.
	 */
	public static final GroupChatListPullToRefreshFragment newInstance() {
		GroupChatListPullToRefreshFragment f = new GroupChatListPullToRefreshFragment();
		Log.d(TAG, "newInstance and the instance is " + f);
		return f;
	}

	/**
	 * Captured in onCreate and used by the adapter to inflate rows, so rows can only be built
	 * after onCreate has run.
	 */
	private LayoutInflater mInflater;
	private PullToRefreshListView mPullRefreshListView;
	private GroupChatListAdapter mListAdapter;
	/**
	 * Used for initLoader, restartLoader and destroyLoader on the activity's LoaderManager, and
	 * checked in every loader callback so that callbacks for other ids are ignored.
	 */
	private static final int CHAT_ITEMS_LOADER_ID = 1127;
	/**
	 * Both ids are popup item ids matched in onItemSelected; only COPY_MESSAGE is added to the
	 * popup built in onLongClick.
	 */
	private static final int COPY_MESSAGE = 1;

	private static final int DELETE_MESSAGE = 0;
	private ImageView avatar;
	private TextView distUserFirstnameTextView;
	/**
	 * Filled from the long-pressed row just before the popup opens, so they always describe the
	 * most recently long-pressed message.
	 */
	private String selectedForActionMessageBody;
	private String selectedForActionMessageDateReceived;
	private String selectedForActionRemoteUserId;

	/**
	 * Runs when a popup item is picked. COPY_MESSAGE puts the body stored by the last long press
	 * on the clipboard; DELETE_MESSAGE shows a yes/no dialog.
	 */
	@Override
	@SuppressLint("ServiceCast")
	public void onItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		case DELETE_MESSAGE:
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					getActivity());
			alertDialog.setTitle(R.string.delete_conversation);
			alertDialog.setMessage(R.string.delete_conversation_prompt);
			alertDialog.setIcon(R.drawable.ic_delete);
			// Both buttons only let the dialog close; neither changes any data.
			alertDialog.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int which) {
							// Just close the window.

						}
					});
			alertDialog.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int which) {
							// Just close the window.
						}
					});
			alertDialog.show();
			break;

		// Reads selectedForActionMessageBody, which onLongClick set before showing the popup, so
		// the copied text is always the body of the row that opened the menu.
		case COPY_MESSAGE:
			// Below API 11 only the older android.text.ClipboardManager exists, so plain setText
			// is used there; newer devices get a ClipData labelled "Past Message".
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(selectedForActionMessageBody);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData
						.newPlainText("Past Message",
								selectedForActionMessageBody);
				clipboard.setPrimaryClip(clip);
			}
			break;

		}
	}

	/**
	 * The title comes from the selected chat name in StateManager, so a room must be selected
	 * there before this fragment is created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setHasOptionsMenu(true);

		final String roomName = StateManager.getInstance()
				.getSelectedChatName();
		setTitle(CommonUtils.getGroupChatRoomTitle(roomName, getActivity()));
		// Must be set here, before onCreateView builds the adapter, because newView and
		// populateView inflate through this field.
		mInflater = getActivity().getLayoutInflater();
		initImageLoader();
	}

	/**
	 * Fetches the shared loader from NbsBaseApplication each time; populateView calls it per row
	 * rather than keeping a reference.
	 */
	private ImageLoader initImageLoader() {
		final ImageLoader imageLoader = NbsBaseApplication
				.getImageLoaderNew();
		return imageLoader;
	}

	/**
	 * Only the first URL ends up as the tag; the second argument is not used.
	 */
	private void setImageTag(final ImageView imageView,
			final String imageFirstUrl, final String imageSecondUrl) {
		imageView.setTag(imageFirstUrl);

	}

	/**
	 * Tags the image view with its current URL, or with null when the row has no photo.
	 */
	private void setImageTag(final ImageView imageView,
			final String imageFirstUrl) {

		imageView.setTag(imageFirstUrl);

	}

	/**
	 * Kept as a field because the three ad methods look up the banner container through it, so
	 * they can only run after onCreateView has assigned it.
	 */
	ViewGroup localViewGroup = null;

	/**
	 * Returns null when no activity is attached. Otherwise it inflates the skinned layout, starts
	 * at most one ad network, wires the send button and prepares the list and adapter.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		final Activity act = getActivity();
		if (act != null) {
			localViewGroup = SkinSelector.getViewGroup(getThemeSelection(),
					getActivity(), inflater, container,
					R.layout.group_content_message_chat);

			// Ads load only when isEnableAdmob is true; getAdNetwork then picks the network: 2
			// runs showFacebookAdNetwork, 1 runs showAdMoblMedia and 3 runs
			// showMillenMediaAdNetwork. Any other value shows no banner.
			if (NbsBaseApplication.getInstance().isEnableAdmob()
					&& NbsBaseApplication.getInstance().getAdNetwork() == 2) {

				showFacebookAdNetwork();

			} else if (NbsBaseApplication.getInstance().isEnableAdmob()
					&& NbsBaseApplication.getInstance().getAdNetwork() == 1) {

				showAdMoblMedia();
			} else if (NbsBaseApplication.getInstance().isEnableAdmob()
					&& NbsBaseApplication.getInstance().getAdNetwork() == 3) {

				showMillenMediaAdNetwork();
			}

			// The returned value is not kept.
			StateManager.getInstance()
					.getSelectedChatProfileImageUrl();

			mPullRefreshListView = (PullToRefreshListView) localViewGroup
					.findViewById(R.id.group_pull_refresh_list_chat);



			// Gives the footer holding the text box and send button the background that matches
			// the current theme selection.
			SkinSelector.applyDarkBackground(getThemeSelection(),
					localViewGroup.findViewById(R.id.group_chat_footer));

			final TextView messageTextView = (TextView) localViewGroup
					.findViewById(R.id.group_text_send_chat);

			final Button sendButton = (Button) localViewGroup
					.findViewById(R.id.group_button_send);
			// The text is read when the button is clicked, not when the listener is attached, so
			// each click sends whatever the box holds at that moment.
			sendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final String messageText = messageTextView.getText()
							.toString();

					// An empty box sends nothing. The box is cleared and the analytics event sent
					// only after sendGroupChatMessage returns, so when an XMPPException is thrown
					// the typed text stays in place.
					try {
						// Validate non-empty message
						if (!TextUtils.isEmpty(messageText)) {

							// The StateManager value getSelectedChatProfileImageUrl is passed as
							// the first argument together with the text; the leave-room menu item
							// passes the same value to leaveGroupChatRoom.
							StateManager
									.getInstance()
									.sendGroupChatMessage(
											StateManager
													.getInstance()
													.getSelectedChatProfileImageUrl(),
											messageText);
							messageTextView.setText("");

							CommonUtils
									.sendEventGAnalytics(
											"INSTANT_MESSAGES",
											"GROUP_CHAT_MESSAGES_SENT "
													+ StateManager
															.getInstance()
															.getSelectedChatName(),
											null);

						}

					} catch (final XMPPException e) {

						// The exception goes to ACRA only when that debug level is switched on;
						// the stack trace is printed either way.
						if (NbsBaseApplication.getInstance()
								.isEnableLogLevelAcraDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						e.printStackTrace();
					}
				}
			});
			// Set a listener to be invoked when the list should be refreshed.
			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onRefresh(
								final PullToRefreshBase<ListView> refreshView) {
							// Only the "last updated" label is changed here; new rows reach the
							// list through the loader, not through this callback.
							final String label = DateUtils.formatDateTime(
									getActivity(), System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
						}
					});

			// Pull-to-refresh gestures are switched off, so the refresh listener above is not
			// triggered by the user pulling the list.
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			final ListView actualListView = mPullRefreshListView
					.getRefreshableView();

			// The inner ListView is registered, but per-message actions come from the long-click
			// listeners that populateView puts on each row's text views.
			registerForContextMenu(actualListView);

			// Created with no cursor; rows appear once onLoadFinished calls changeCursor.
			mListAdapter = new GroupChatListAdapter(getActivity());
			actualListView.setAdapter(mListAdapter);
			actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {
				}
			});
			// TRANSCRIPT_MODE_NORMAL scrolls to the newest row when the data changes, but only if
			// the list was already showing its last item, so the user's reading position is kept
			// while they scroll back.
			actualListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

		}

		// Null when no activity was attached at the start of this method.
		return localViewGroup;
	}
	

	/**
	 * Together with onResume this keeps StateManager's chat-window flag true only while the
	 * fragment is in the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");

		StateManager.getInstance()
				.setChatWindowOpen(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		StateManager.getInstance().setChatWindowOpen(true);

	}

	/**
	 * Ids other than CHAT_ITEMS_LOADER_ID get a null loader. The chat loader queries the combined
	 * message table with no selection, so every stored group message is loaded, ordered by
	 * DATE_RECEIVED.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		Log.d(TAG, "onCreateLoader and Loader ID is " + id);
		Loader<Cursor> loader = null;
		switch (id) {
		case CHAT_ITEMS_LOADER_ID:
			final ProviderCriteria msgCriteria = new ProviderCriteria();

			// The true flag is handed to ProviderCriteria, whose getOrderClause produces the sort
			// clause passed to the CursorLoader below.
			msgCriteria.addSortOrder(
					GroupChatContentCombined.GroupChatMessageCombined.Columns.DATE_RECEIVED,
					true);

			loader = new CursorLoader(
					(Context) getActivity(),
					GroupChatContentCombined.GroupChatMessageCombined.CONTENT_URI,
					GroupChatContentCombined.GroupChatMessageCombined.PROJECTION,
					null, null, msgCriteria.getOrderClause());
			break;
		default:

			break;
		}
		return loader;
	}

	/**
	 * changeCursor swaps in the new cursor and closes the previous one, so the adapter always owns
	 * exactly one open cursor.
	 */
	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		Log.d(TAG, "onLoadFinished and loader ID is " + loader.getId());

		switch (loader.getId()) {
		case CHAT_ITEMS_LOADER_ID:
			// The null check guards the case where no adapter was built because onCreateView ran
			// without an activity.
			if (mListAdapter != null) {
				mListAdapter.changeCursor(cursor);
			}

			// Call onRefreshComplete when the list has been refreshed.

			mPullRefreshListView.onRefreshComplete();

			break;

		default:
			break;
		}

	}

	/**
	 * Drops the adapter's cursor when the loader is reset, so the list stops reading from data
	 * that is about to be invalidated.
	 */
	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		Log.d(TAG, "onLoaderReset and loader ID is " + loader.getId());
		switch (loader.getId()) {
		case CHAT_ITEMS_LOADER_ID:
			mListAdapter.changeCursor(null);
			break;

		default:
			break;
		}

	}

	/**
	 * Binds message rows from the loader's cursor. It is created with a null cursor and
	 * autoRequery false; fresh data comes only through changeCursor from the loader callbacks.
	 */
	class GroupChatListAdapter extends CursorAdapter {

		public GroupChatListAdapter(final Context context) {
			// The null cursor and false flag mean the adapter shows nothing and registers no
			// observers of its own until the loader delivers data.
			super(context, null, false);
			Log.d("GroupChatListPullToRefreshFragment.GroupChatListAdapter",
					"GroupChatListAdapter()");
		}

		/**
		 * Relies on newView having stored a ViewHolder as the view's tag; recycled rows reuse that
		 * holder and only repopulate it.
		 */
		@Override
		public void bindView(final View view, final Context context,
				final Cursor cursor) {
			Log.d("GroupChatListPullToRefreshFragment.GroupChatListAdapter",
					"bindView to cursor and view is " + view.toString());

			((ViewHolder) view.getTag()).populateView(cursor);
		}

		/**
		 * Returns 1 when IS_INCOMING holds exactly "1" and 0 for any other string.
		 */
		private int getItemViewType(final Cursor cursor) {
			return cursor.getString(
					GroupChatContentCombined.GroupChatMessageCombined.Columns.IS_INCOMING
							.getIndex()).equals("1") ? 1 : 0;
		}

		/**
		 * getItem moves the adapter's cursor to the position and returns it, so the private
		 * overload reads that row.
		 */
		@Override
		public int getItemViewType(final int position) {
			final Cursor c = (Cursor) getItem(position);
			return getItemViewType(c);
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		/**
		 * Both branches inflate group_chat_message_left, so incoming and other messages get the
		 * same row layout.
		 */
		@Override
		public View newView(final Context context, final Cursor cursor,
				final ViewGroup parent) {
			Log.d("GroupChatListPullToRefreshFragment.GroupChatListAdapter",
					"newView and parent is " + parent.toString());
			View view = null;
			final String isLocalString = cursor
					.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.IS_INCOMING
							.getIndex());

			if (isLocalString != null && isLocalString.equals("1")) {
				view = mInflater.inflate(R.layout.group_chat_message_left, null);
			} else {
				view = mInflater.inflate(R.layout.group_chat_message_left, null);
			}

			// The holder is created once per inflated view and found through getTag in bindView.
			view.setTag(new ViewHolder(view));
			return view;
		}

	}

	/**
	 * Holds one message's participant id, date and body, and hands them to the fragment's
	 * selectedForAction fields only when a long press actually happens.
	 */
	class MessageContextLongClickListener implements View.OnLongClickListener {
		private Context mContext;
		private String localSelectedForActionPartipantId;
		private String localDateReceived;
		private String messageBody;

		public MessageContextLongClickListener(final Context ctx,
				final String participantId, final String dateReceived,
				final String bodyMessage) {
			this.mContext = ctx;
			localSelectedForActionPartipantId = participantId;
			localDateReceived = dateReceived;
			messageBody = bodyMessage;

		}

		/**
		 * The three fields are copied into the fragment before show, because onItemSelected reads
		 * them from there when an item is picked. Returning true consumes the long press so no
		 * further click handling runs.
		 */
		@Override
		public boolean onLongClick(final View v) {
			// Create a popup menu with the message actions
			final PopupMenu contextMenu = new PopupMenu(mContext);
			contextMenu.setHeaderTitle(mContext
					.getString(R.string.select_an_action));
			// update the listener
			contextMenu
					.setOnItemSelectedListener(GroupChatListPullToRefreshFragment.this);
			// Copy Message
			contextMenu.add(COPY_MESSAGE, R.string.copy_message).setIcon(
					getResources().getDrawable(R.drawable.ic_menu_copy));
			// These assignments overwrite whatever an earlier long press stored, so only the
			// latest message can be copied.
			selectedForActionRemoteUserId = localSelectedForActionPartipantId;
			selectedForActionMessageDateReceived = localDateReceived;
			selectedForActionMessageBody = messageBody;
			contextMenu.show(v);
			return true;
		}

	}

	/**
	 * Caches one row's child views and, in populateView, fills them from the current cursor row
	 * and attaches that row's listeners.
	 */
	class ViewHolder {
		/**
		 * Parses the stored DATE_RECEIVED text, which must start with the pattern yyyy-MM-dd
		 * HH:mm:ss.
		 */
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/**
		 * Output uses the device locale with a medium date and a short time.
		 */
		DateFormat dateformatFinal = DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.SHORT);
		private TextView mTextViewTextBody;
		private TextView mTextViewdateAndTime;
		/**
		 * Replaced by a new 50-character buffer on every populateView call.
		 */
		private CharArrayBuffer mCharArrayBufferDateAndTime;
		private ImageView profileImageView;

		private TextView groupAgeDist;

		/**
		 * Looks up the four child views once, so populateView does no view lookups while the list
		 * scrolls.
		 */
		public ViewHolder(final View listRowView) {
			Log.d("GroupChatListPullToRefreshFragment.ViewHolder",
					"ViewHolder() new row View and view is "
							+ listRowView.toString());
			mTextViewdateAndTime = (TextView) listRowView
					.findViewById(R.id.group_dateandtime);
			mTextViewTextBody = (TextView) listRowView
					.findViewById(R.id.group_textbody);

			groupAgeDist = (TextView) listRowView
					.findViewById(R.id.group_age_dist);
			profileImageView = (ImageView) listRowView
					.findViewById(R.id.group_chat_profile_photo);

		}

		/**
		 * Must be called with the cursor already moved to the row to show, as bindView guarantees.
		 * Every field is set on each call, so a recycled row keeps nothing from the message it
		 * showed before.
		 */
		public void populateView(final Cursor c) {
			mCharArrayBufferDateAndTime = new CharArrayBuffer(50);
			Log.d("GroupChatListPullToRefreshFragment.ViewHolder",
					"populateView");

			// Copies the date column into a character buffer; String.valueOf then turns the
			// buffer's whole data array into text.
			c.copyStringToBuffer(
					GroupChatContentCombined.GroupChatMessageCombined.Columns.DATE_RECEIVED
							.getIndex(), mCharArrayBufferDateAndTime);
			// The string can carry unused buffer characters after the date, but
			// DateFormat.parse(String) reads only from the start and ignores what follows a
			// complete match.
			String dateString2 = String.valueOf(mCharArrayBufferDateAndTime.data);
			// Fallback text shown when the stored date cannot be parsed.
			String formatedDate2 = "01-01-1970";
			
			// On any parse failure formatedDate2 keeps its fallback; the error goes to ACRA only
			// when that debug setting is enabled.
			try {
				final Date date = df.parse(dateString2);
				formatedDate2 = dateformatFinal.format(date);
			} catch (final Exception e) {

				if (NbsBaseApplication.getInstance()
						.isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				e.printStackTrace();
			}
			mTextViewdateAndTime.setText(formatedDate2);
			String BodyToDisplay = c
					.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.BODY
							.getIndex());
			// Plain message text, offered for copying
			final String messageBody = BodyToDisplay;
			
			// The markers presenceavailable and presenceunavailable are replaced by the joined or
			// left strings in bold green or red; messageBody above still holds the raw value, so
			// copying one of these rows copies the marker itself.
			if (BodyToDisplay!=null && BodyToDisplay.equals("presenceavailable")) {
				BodyToDisplay = "<font size='4' color='#336600'> <b>"
						+ getString(R.string.joined_the_room) + "</b> </font>";

			} else if (BodyToDisplay!=null && BodyToDisplay.equals("presenceunavailable")) {
				BodyToDisplay = "<font size='4' color='#FF0000'> <b> "
						+ getString(R.string.left_the_room) + "</b> </font>";

			} else {
				// Ordinary text is HTML-escaped before it is wrapped in a font tag, so markup
				// characters typed by users appear literally instead of being interpreted by
				// Html.fromHtml. A null body becomes the text "null".
				BodyToDisplay = "<font size='4' color='#990000'> "
						+ TextUtils.htmlEncode(String.valueOf(BodyToDisplay)) + "</font>";

			}

			// The sender's first name is escaped as well, then shown in bold before the body and
			// separated from it by non-breaking spaces.
			mTextViewTextBody
					.setText(Html
							.fromHtml(
									"<b> "
											+ TextUtils.htmlEncode(String.valueOf(c.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.FIRST_NAME
													.getIndex())))
											+ " : &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;    </b> "

											+ BodyToDisplay

											));
			
			// Read here for the long-press listener; the avatar click listener reads the same
			// column again as userId.
			final String remoteParticipantId = c
					.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.REMOTE_PARTICIPANT_ID
							.getIndex());

			// Builds the grey detail line from up to three optional parts joined by commas. For
			// example, with showMyAge "true", a DATE_OF_BIRTH value of 25, distance shown with
			// value 3 and a native place X, the result is "25 years, 3 km, X".
			String ageDist = "";
			final String showMyAge = c
					.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.SHOW_MY_AGE
							.getIndex());

			// The age part is added only when SHOW_MY_AGE equals "true", ignoring case; any other
			// value, or an empty one, leaves the line without age.
			if (!TextUtils.isEmpty(showMyAge)
					&& showMyAge.equalsIgnoreCase("true")) {

				final String tempAgeDistance = c
						.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.DATE_OF_BIRTH
								.getIndex());
				ageDist = tempAgeDistance + " " + getString(R.string.years);

			}

			final String showDistance = c
					.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.MAP_DISTANCE_VIEWER
							.getIndex());

			// The distance part is added only when MAP_DISTANCE_VIEWER matches the literal
			// somaliapp_users, ignoring case.
			if (!TextUtils.isEmpty(showDistance)
					&& showDistance.equalsIgnoreCase("somaliapp_users")) {

				String tempAgeDistance = c
						.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.DISTANCE
								.getIndex());

				// With no age before it, the distance starts with a single space, for example " 3
				// km".
				if (TextUtils.isEmpty(ageDist)) {
					ageDist += " " + tempAgeDistance + " km";

				} else {
					ageDist += ", " + tempAgeDistance + " km";
				}
			}

			final String nativePlaceResFrmDb = c
					.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.NATIVE_PLACE
							.getIndex());

			// An empty native place adds nothing; otherwise it is appended directly or after a
			// comma when earlier parts exist.
			if (!TextUtils.isEmpty(nativePlaceResFrmDb)) {

				if (TextUtils.isEmpty(ageDist)) {
					ageDist += "" + nativePlaceResFrmDb;
				} else {
					ageDist += ", " + nativePlaceResFrmDb;
				}
			}

			// Always set, even to an empty string, so a recycled row never shows the previous
			// message's details.
			groupAgeDist.setText(ageDist);

			final String dateRced = c
					.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.DATE_RECEIVED
							.getIndex());
			
			
			// A new listener is made for every bind, and both the body and the date view get it,
			// so a long press on either opens the menu for this row's message.
			final MessageContextLongClickListener mMessageContextClickListener = new MessageContextLongClickListener(
					getActivity(), remoteParticipantId, dateRced,
					messageBody);
			mTextViewTextBody
					.setOnLongClickListener(mMessageContextClickListener);
			mTextViewdateAndTime
					.setOnLongClickListener(mMessageContextClickListener);
			final String profileImageUrl = c
					.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.PROFILE_PHOTO_URL
							.getIndex());

			// Tagging the view with its URL before displayImage records which photo the row is
			// meant to show.
			if (!TextUtils.isEmpty(profileImageUrl)) {
				setImageTag(this.profileImageView, profileImageUrl);
				initImageLoader().displayImage(profileImageUrl,
						this.profileImageView);

			} else {
				// Any pending load is cancelled before the placeholder is set, so a download
				// started for the message a recycled row showed earlier cannot replace the
				// placeholder later.
				initImageLoader().cancelDisplayTask(this.profileImageView);
				setImageTag(this.profileImageView, null);
				this.profileImageView.setImageResource(R.drawable.ic_contact_picture);
			}

			final String isLocalString = c
					.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.IS_INCOMING
							.getIndex());

			// The inflated view is not stored or attached anywhere.
			if (isLocalString != null && isLocalString.equals("1")) {
				mInflater.inflate(R.layout.group_chat_message_left, null);
			}
			final String userId = c
					.getString(GroupChatContentCombined.GroupChatMessageCombined.Columns.REMOTE_PARTICIPANT_ID
							.getIndex());

			// Tapping the avatar opens a profile; the id read from this row is captured in userId
			// for the click.
			profileImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// REMOTE_PARTICIPANT_ID must hold a decimal integer, since Integer.valueOf
					// throws NumberFormatException for anything else.
					final int userIdint = Integer.valueOf(userId);
					StateManager.getInstance().setSelectedTargetUserId(
							userIdint);
					StateManager.getInstance()
							.setSelectedTargetUserDistance((double) 0);
					// Compared with the logged-on user's id: a match opens the user's own profile
					// through displayUserProfile(8), any other id asks StateManager to fetch that
					// user's full details.
					if (userIdint == StateManager.getInstance()
							.getCurrentLoggedOnUserWrapper().getUser()
							.getId().intValue()) {
						StateManager
								.getInstance()
								.displayUserProfile(8);
					} else {

						StateManager.getInstance().callFullTargetUserDetailsWS(
								userIdint, null);
					}
				}
			});

		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}

	/**
	 * Destroys the view created by showFacebookAdNetwork, if any, before the fragment goes away.
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
	}

	/**
	 * Destroys the view created by showAdMoblMedia, if any, and destroys the chat loader so no
	 * load result arrives after the list and its pull-to-refresh view are gone.
	 */
	@Override
	public void onDestroyView() {
		if (adViewGoogle != null) {
			adViewGoogle.destroy();
			adViewGoogle = null;
		}
		// Uses the activity's LoaderManager, the same one onStart used to create the loader.
		getActivity().getSupportLoaderManager().destroyLoader(CHAT_ITEMS_LOADER_ID);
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

	/**
	 * Marks the group room as open in StateManager, then makes sure the chat loader is running;
	 * onStop clears the flag.
	 */
	@Override
	public void onStart() {
		super.onStart();
		StateManager.getInstance().setGroupChatroomIsOpened(true);

		final android.support.v4.app.LoaderManager lm = getActivity()
				.getSupportLoaderManager();
		Loader<Cursor> loader = lm.getLoader(CHAT_ITEMS_LOADER_ID);
		// The first start creates the loader; later starts restart it with a fresh query, because
		// onDestroyView destroys the loader only when the view itself is torn down.
		if (loader == null) {
			// Make a new loader and initialise it
			lm.initLoader(CHAT_ITEMS_LOADER_ID, null, this);
		} else {
			// Refresh a loader that already exists
			lm.restartLoader(CHAT_ITEMS_LOADER_ID, null, this);
		}
		Log.d(TAG, "onStart");
		CommonUtils.recordScreenViewGAnalytics("CHAT GROUP MESSAGES SEND SCREEN");

	}

	@Override
	public void onStop() {
		super.onStop();

		StateManager.getInstance().setGroupChatroomIsOpened(false);

		Log.d(TAG, "onStop");
	}

	/**
	 * Ends any refresh animation still running; the null check covers calls made before
	 * onCreateView or when no view was built.
	 */
	public void onRequestFinished() {
		if (mPullRefreshListView != null) {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Clearing first drops items left by other fragments before the group chat menu is inflated.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.group_chat_messages_menu, menu);
	}

	/**
	 * Every path ends in the superclass handler, so items handled here are still passed up.
	 */
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {

		case R.id.group_more_menu: {
			break;
		}
		// When StateManager has a selected value, it is passed to the activity's
		// leaveGroupChatRoom and an analytics event is sent. The switch to the people list below
		// happens whether or not that value was set.
		case R.id.group_leave_the_room: {

			// Leave the room

			if (StateManager.getInstance()
					.getSelectedChatProfileImageUrl() != null) {
				// send the leave message
				((ControlActivity) getActivity())
						.leaveGroupChatRoom(StateManager.getInstance()
								.getSelectedChatProfileImageUrl());
				CommonUtils
						.sendEventGAnalytics(
								"GENERIC_EVENTS",
								"GROUP_CHAT_LEAVE_ROOM "
										+ StateManager
												.getInstance()
												.getSelectedChatName(),
								null);
			}
			// Moves the app to the people list with the fixed arguments 24 and
			// display_action_people_list_nearby_people.
			StateManager
					.getInstance()
					.displayPeople(24,
							"display_action_people_list_nearby_people");
			break;
		}

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The looked-up item is not used and the superclass is not called, so the menu is left as
	 * onCreateOptionsMenu built it.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.group_leave_the_room);
	}

	/**
	 * Shared by all three ad methods; each one adds its view to this same container and shows it,
	 * and the Facebook and Google failure listeners hide it again.
	 */
	RelativeLayout adViewContainer;
	private AdView adView;
	private com.google.android.gms.ads.AdView adViewGoogle;
	MMAdView adViewMm;
	/**
	 * Millennial banner size in pixels, defaulting to 320 by 50; showMillenMediaAdNetwork may
	 * widen it, and the new size stays in these fields for later calls.
	 */
	int placementWidth = 320;
	int placementHeight = 50;

	/**
	 * Any earlier Facebook banner is destroyed first and the new one is stored in adView, which
	 * onDestroy releases. Any exception is logged and leaves the screen without this banner.
	 */
	private void showFacebookAdNetwork() {
		try {

			adViewContainer = (RelativeLayout) localViewGroup
					.findViewById(R.id.group_chat_send_msg_ad_banner);
			if (adView != null) {
				adView.destroy();
			}
			adView = new AdView(
					getActivity(),
					NbsBaseApplication.getInstance()
							.getGroupChatSendMsgAdBanner(),
					AdSize.BANNER_320_50);
			adViewContainer.addView(adView);
			adView.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);
			// Set an Ad Listener
			adView.setAdListener(new AdListener() {

				// Hides the container, then tries the fallback network: 3 runs
				// showMillenMediaAdNetwork and 1 runs showAdMoblMedia. Value 2 is not checked
				// here, so a failing Facebook banner never requests itself again.
				public void onError(final Ad ad, final AdError error) {
					adViewContainer.setVisibility(View.GONE);
					CommonUtils.sendEventGAnalytics(
							"ADS",
							"GROUP_CHAT_SEND_BANNER_LOAD_FAILED",
							null);

					// The fallback network comes from application settings and is read at failure
					// time, not when the banner was requested.
					if (NbsBaseApplication.getInstance()
							.getFallbackAdNetwork() == 3) {
						showMillenMediaAdNetwork();
					} else if (NbsBaseApplication.getInstance()
							.getFallbackAdNetwork() == 1) {
						showAdMoblMedia();
					}
				}

				public void onAdLoaded(final Ad ad) {
					// Ad successfully loaded.
					CommonUtils.sendEventGAnalytics(
							"ADS",
							"GROUP_CHAT_SEND_BANNER_LOAD_SUCCESS",
							null);

				}

				public void onAdClicked(final Ad ad) {
					CommonUtils.sendEventGAnalytics(
							"ADS",
							"GROUP_CHAT_SEND_BANNER_CLICKED",
							null);
				}
			});
			// Request an ad
			adView.loadAd();
		} catch (final Exception e) {

			if (NbsBaseApplication.getInstance()
					.isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("DoBackgroundTask", e.getMessage(), e);

		}
	}

	/**
	 * Builds a standard Google banner with the configured unit id, stores it in adViewGoogle so
	 * onDestroyView can destroy it, and requests an ad with an empty AdRequest.
	 */
	private void showAdMoblMedia() {

		try {

			adViewContainer = (RelativeLayout) localViewGroup
					.findViewById(R.id.group_chat_send_msg_ad_banner);
			// The local name hides the Facebook adView field, so that field is left untouched
			// here.
			final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(
					getActivity());
			adViewGoogle = adView;
			adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
			adView.setAdUnitId(NbsBaseApplication.getInstance()
					.getGoogleGroupChatSendMsgAdBanner());

			// The builder has no options set, so a plain ad request is sent.
			final AdRequest.Builder builder = new AdRequest.Builder();
			adViewContainer.addView(adView);
			adView.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);
			adView.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				// On failure the container is hidden and the fallback is tried: 3 runs
				// showMillenMediaAdNetwork and 2 runs showFacebookAdNetwork. Value 1 is not
				// checked, so this banner never requests itself again.
				@Override
				public void onAdFailedToLoad(final int errorCode) {
					super.onAdFailedToLoad(errorCode);
					adViewContainer.setVisibility(View.GONE);
					CommonUtils
							.sendEventGAnalytics(
									"ADS",
									"GROUP_CHAT_SEND_BANNER_FAILED",
									null);

					// Another banner from the fallback network goes into the same container, which
					// that method makes visible again.
					if (NbsBaseApplication.getInstance()
							.getFallbackAdNetwork() == 3) {
						showMillenMediaAdNetwork();
					} else if (NbsBaseApplication.getInstance()
							.getFallbackAdNetwork() == 2) {
						showFacebookAdNetwork();
					}

				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					CommonUtils
							.sendEventGAnalytics(
									"ADS",
									"GROUP_CHAT_SEND_BANNER_CLICKED",
									null);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					CommonUtils
							.sendEventGAnalytics(
									"ADS",
									"GROUP_CHAT_SEND_BANNER_SUCCESS",
									null);
				}
			});

			adView.loadAd(builder.build());
		} catch (final Exception e) {
			if (NbsBaseApplication.getInstance()
					.isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("DoBackgroundTask", e.getMessage(), e);

		}

	}

	/**
	 * Picks the largest banner size the screen can hold, adds a Millennial Media view to the
	 * shared container and requests an ad. Unlike the other two networks, a failure here only
	 * hides the container and tries no fallback.
	 */
	private void showMillenMediaAdNetwork() {

		try {
			// Checked widest first: if 728 fits the banner is 728 by 90, else if 480 fits it is
			// 480 by 60, else it keeps the current field values, which start at 320 by 50.
			if (CommonUtils.canFit(728, getActivity())) {
				placementWidth = 728;
				placementHeight = 90;
			} else if (CommonUtils.canFit(480, getActivity())) {
				placementWidth = 480;
				placementHeight = 60;
			}


			// The container is looked up from localViewGroup again, so this method works whether
			// it is called from onCreateView or from another network's failure listener.
			adViewContainer = (RelativeLayout) localViewGroup
					.findViewById(R.id.group_chat_send_msg_ad_banner);
			// adViewMm is replaced on each call.
			adViewMm = new MMAdView(getActivity());

			adViewMm.setApid(NbsBaseApplication.getInstance()
					.getMillenMediaGroupChatSendMsgAdBanner());

			final MMRequest request = new MMRequest();
			// Set the MMAdView object to request an ad
			adViewMm.setMMRequest(request);

			// The SDK's default ad id is set as the view's id.
			adViewMm.setId(MMSDK.getDefaultAdId());
			adViewMm.setWidth(placementWidth);
			adViewMm.setHeight(placementHeight);

			adViewContainer.addView(adViewMm);
			adViewMm.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);
			adViewMm.setListener(new RequestListener() {

				@Override
				public void MMAdRequestIsCaching(final MMAd ad) {

				}

				@Override
				public void MMAdOverlayLaunched(final MMAd ad) {

				}

				@Override
				public void MMAdOverlayClosed(final MMAd ad) {

				}

				// A failed request hides the whole banner area and records a failure event.
				@Override
				public void requestFailed(final MMAd ad,
						final MMException exception) {

					adViewContainer.setVisibility(View.GONE);
					CommonUtils.sendEventGAnalytics("ADS",
							"CHAT_SEND_MSG_BANNER_FAILED", null);
				}

				// Shows the container again after a successful request.
				@Override
				public void requestCompleted(final MMAd arg0) {
					adViewContainer.setVisibility(View.VISIBLE);
					CommonUtils
							.sendEventGAnalytics("ADS",
									"CHAT_SEND_MSG_BANNER_SUCCESS",
									null);
				}

				@Override
				public void onSingleTap(final MMAd arg0) {
					CommonUtils.sendEventGAnalytics("ADS",
							"CHAT_SEND_MSG_BANNER_CLICKED", null);
				}

			});

			// Starts the request built from the MMRequest set above; its result arrives through
			// the RequestListener callbacks.
			adViewMm.getAd();
		} catch (final Exception e) {
			// Any exception while building or requesting the banner is logged and, when that debug
			// level is on, sent to ACRA; the rest of the screen still works without the ad.
			if (NbsBaseApplication.getInstance()
					.isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("DoBackgroundTask", e.getMessage(), e);

		}

	}

}
