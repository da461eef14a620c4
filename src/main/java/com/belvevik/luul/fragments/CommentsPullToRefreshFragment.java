/*
 * Shows one feed item's header (owner image, optional feed image, title, category, dates,
 * distance, likes count and description) above a comment box whose send button posts a comment for
 * the feed item currently held by StateManager. The static factory stores each value through a
 * setter. onCreateView copies the values into the views, showing a field only when its paired int
 * equals View.VISIBLE. onSaveInstanceState and onCreate move the same sixteen values through a
 * Bundle under matching string keys, so a rebuilt fragment shows what the original showed. The
 * other lifecycle overrides only log, except onStart, which records an analytics screen view.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonImageLoadingListener;
import com.belvevik.luul.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class CommentsPullToRefreshFragment extends BaseNavigationFragment {

	private static final String TAG = "CommentsPullToRefreshFragment";

	private LayoutInflater mInflater;

	private ImageView ownerImageView;
	private ImageView feedImageView;
	private ImageView avatar;
	private ImageView moreImageView;

	private TextView mTextViewFeedTitle;
	
	private TextView mTextViewCategoryTitle;
	private TextView mTextViewDate;
	private TextView mTextViewCreatedDateLabel;
	private TextView mTextViewStartDate;
	private TextView mTextViewEndDate;
	private TextView mTextViewStartDateLabel;
	private TextView mTextViewEndDateLabel;
	private TextView mTextViewDistance;
	private TextView mTextViewDistanceLabel;
	private TextView mTextViewLikesCount;
	private TextView mTextViewLikesCountLabel;
	
	private TextView mTextViewFeedDescription;
	
	private LinearLayout mCreatedDateLayout;
	private LinearLayout mStartDateLayout;
	private LinearLayout mEndDateLayout;
	private LinearLayout mDistanceLayout;
	private LinearLayout mLikesCountLayout;
	
	/**
	 * These strings are filled only by the setters (through newInstance) or by the Bundle restore
	 * in onCreate; onCreateView reads them once, so changing one after the view exists does not
	 * update the screen.
	 */
	private String date;
	String startDate;
	String endDate;
	String distance;
	String likesCount;
	String feedDescription;
	String categoryTitle;
	
	private String feedTitle;
	private String imageUrlf;
	private String fallbackUrlf;
	/**
	 * Each visibility int is compared against View.VISIBLE only; any other value, including
	 * View.INVISIBLE, hides its label and value with View.GONE.
	 */
	private int dateVisible;
	int startDateVisible;
	int endDateVisible;
	int distanceVisible;
	int likesCountVisible;
	int feedDescriptionVisible;
	
	
	public String getDistance() {
		return distance;
	}


	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	
	public int getDistanceVisible() {
		return distanceVisible;
	}


	public void setDistanceVisible(int distanceVisible) {
		this.distanceVisible = distanceVisible;
	}


	public String getLikesCount() {
		return likesCount;
	}


	public void setLikesCount(String likesCount) {
		this.likesCount = likesCount;
	}
	
	
	public int getLikesCountVisible() {
		return likesCountVisible;
	}


	public void setLikesCountVisible(int likesCountVisible) {
		this.likesCountVisible = likesCountVisible;
	}


	public String getFeedDescription() {
		return feedDescription;
	}


	public void setFeedDescription(String feedDescription) {
		this.feedDescription = feedDescription;
	}


	public int getFeedDescriptionVisible() {
		return feedDescriptionVisible;
	}


	public void setFeedDescriptionVisible(int feedDescriptionVisible) {
		this.feedDescriptionVisible = feedDescriptionVisible;
	}


	public String getStartDate() {
		return startDate;
	}


	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}


	public int getStartDateVisible() {
		return startDateVisible;
	}


	public void setStartDateVisible(int startDateVisible) {
		this.startDateVisible = startDateVisible;
	}


	public String getEndDate() {
		return endDate;
	}


	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}


	public int getEndDateVisible() {
		return endDateVisible;
	}


	public void setEndDateVisible(int endDateVisible) {
		this.endDateVisible = endDateVisible;
	}
	
	
	public String getCategoryTitle() {
		return categoryTitle;
	}


	public void setCategoryTitle(String categoryTitle) {
		this.categoryTitle = categoryTitle;
	}
	
	
	/**
	 * Every value is kept in a plain field rather than in the fragment arguments.
	 * onSaveInstanceState writes them and onCreate reads them back when the fragment is rebuilt.
	 */
	public static final CommentsPullToRefreshFragment newInstance(
			String categoryTitle, 
			String imageUrlFinal,
			String fallBackUrlFinal, 
			String feedTitle, 
			String date,
			int dateVisible,
			String startDate,
			int startDateVisible,
			String endDate,
			int endDateVisible,
			String distance,
			int distanceVisible,
			String likesCount,
			int likesCountVisible,
			String feedDescription,
			int feedDescriptionVisible 
			
			) {

		// No view exists yet, so the setters below only store values; onCreateView is what reads
		// them.
		CommentsPullToRefreshFragment GroupChatListPullToRefreshFragment = new CommentsPullToRefreshFragment();

		GroupChatListPullToRefreshFragment.setCategoryTitle(categoryTitle);
		GroupChatListPullToRefreshFragment.setImageUrlf(imageUrlFinal);
		GroupChatListPullToRefreshFragment.setFallbackUrlf(fallBackUrlFinal);
		GroupChatListPullToRefreshFragment.setFeedTitle(feedTitle);
		GroupChatListPullToRefreshFragment.setDate(date);
		GroupChatListPullToRefreshFragment.setDateVisible(dateVisible);
		GroupChatListPullToRefreshFragment.setStartDate(startDate);
		GroupChatListPullToRefreshFragment.setStartDateVisible(startDateVisible);
		GroupChatListPullToRefreshFragment.setEndDate(endDate);
		GroupChatListPullToRefreshFragment.setEndDateVisible(endDateVisible);
		GroupChatListPullToRefreshFragment.setDistance(distance);
		GroupChatListPullToRefreshFragment.setDistanceVisible(distanceVisible);
		GroupChatListPullToRefreshFragment.setLikesCount(likesCount);
		GroupChatListPullToRefreshFragment.setLikesCountVisible(likesCountVisible);
		GroupChatListPullToRefreshFragment.setFeedDescription(feedDescription);
		GroupChatListPullToRefreshFragment.setFeedDescriptionVisible(feedDescriptionVisible);
		
		


		Log.d(TAG, "newInstance and the instance is "
				+ GroupChatListPullToRefreshFragment);

		return GroupChatListPullToRefreshFragment;

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// The Bundle is null on first creation, so the values set by newInstance are kept. When
		// the framework rebuilds the fragment it uses the no-argument constructor, so every field
		// starts empty and must be read back here. The keys must match onSaveInstanceState
		// exactly. getInt returns 0 for a missing key, and 0 equals View.VISIBLE, so a lost flag
		// shows its field.
		if (savedInstanceState != null) {
			categoryTitle = savedInstanceState.getString("categoryTitle");
			imageUrlf = savedInstanceState.getString("imageUrlf");
			fallbackUrlf = savedInstanceState.getString("fallbackUrlf");
			feedTitle = savedInstanceState.getString("feedTitle");
			date = savedInstanceState.getString("date");
			dateVisible = savedInstanceState.getInt("dateVisible");
			startDate = savedInstanceState.getString("startDate");
			startDateVisible = savedInstanceState.getInt("startDateVisible");
			endDate = savedInstanceState.getString("endDate");
			endDateVisible = savedInstanceState.getInt("endDateVisible");
			distance = savedInstanceState.getString("distance");
			distanceVisible = savedInstanceState.getInt("distanceVisible");
			likesCount = savedInstanceState.getString("likesCount");
			likesCountVisible = savedInstanceState.getInt("likesCountVisible");
			feedDescription = savedInstanceState.getString("feedDescription");
			feedDescriptionVisible = savedInstanceState.getInt("feedDescriptionVisible");
		}
		

		setTitle(getActivity().getResources().getString(R.string.comments));

		mInflater = getActivity().getLayoutInflater();
		
		initImageLoader();
	}

	
	/**
	 * Returns the application's shared ImageLoader and does no configuration of its own; each
	 * image load below calls it again rather than keeping a reference.
	 */
	private ImageLoader initImageLoader() {
		ImageLoader imageLoader = NbsBaseApplication.getImageLoaderNew();

		return imageLoader;
	}
	

	/**
	 * Only the primary uri is stored as the view tag; the backup uri goes to the loading listener
	 * instead.
	 */
	private void setImageTag(ImageView imageView, String uri, String uriBackup) {
		imageView.setTag(uri);
	}
	private void setImageTag(ImageView imageView, String uri) {
		imageView.setTag(uri);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		ViewGroup rootView = null;
		

		// When the fragment is not attached, no layout is inflated: the method returns null and
		// every view field stays null.
		if (getActivity() != null) {
			
			// SkinSelector picks the layout variant for the current theme selection; the footer
			// and main layout then get theme backgrounds.
			rootView = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container,
					R.layout.comments_pulltorefreshlist);
						
			SkinSelector.applyDarkBackground(getThemeSelection(), rootView.findViewById(R.id.comments_pull_to_refresh_footer));
			
			// Final so the click listener below can read and clear the typed comment.
			final TextView messageTextView = (TextView) rootView.findViewById(
	        		R.id.comments_pull_to_refresh_send);
			
			SkinSelector.applyViewBackground(getThemeSelection(), null, rootView.findViewById(R.id.comments_pulltorefresh_layout));
			
			//Setup button
			final Button sendButton = (Button) rootView.findViewById(R.id.comments_button_send);
			// Builds a string map from the typed text, the logged-on user and StateManager's
			// current feed, hands it to callCommentWS, then clears the box. Any exception is
			// caught here, so a failed send never crashes the screen.
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Map<String, String> editInfo = new HashMap<String, String>();
						
						String comment = messageTextView.getText().toString();
						// TextUtils.isEmpty is true for null and "", so nothing is sent then.
						// Whitespace such as " " is not empty and is sent as typed.
						if(!TextUtils.isEmpty(comment)) {
							// The feed id and type come from StateManager, not from this
							// fragment's fields, so the comment is attached to whatever feed
							// StateManager holds when the button is pressed.
							String homeFeedId = String.valueOf(StateManager.getInstance().getHomeFeedId());
							String homeFeedType = String.valueOf(StateManager.getInstance().getHomeFeedType());
							
							// If the user wrapper or user is null, this chain throws, and the
							// catch block below handles it before anything is sent.
							editInfo.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
							editInfo.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
							editInfo.put("home_feed_id", homeFeedId);
							editInfo.put("comment", comment);
							editInfo.put("home_feed_type", homeFeedType);
															
							// The text box is cleared only when this call returns without
							// throwing; on an exception the typed comment stays for another try.
							StateManager.getInstance().callCommentWS(editInfo);
													
							//Reset text-box
							messageTextView.setText("");
						}
						
					} catch(Exception e){
						// The ACRA report is sent only when the application's debugging flag is
						// on; the stack trace is printed in every case.
						if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						e.printStackTrace();
					}
				}
			});
			
			mTextViewCategoryTitle = (TextView) rootView.findViewById(R.id.comment_category_title);
			mTextViewCategoryTitle.setText(categoryTitle);
			mTextViewCategoryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sliding_menu_icon_rate, 0, 0, 0);
			
			ownerImageView = (ImageView) rootView
					.findViewById(R.id.comment_owner_user_icon);
			
			feedImageView = (ImageView) rootView
					.findViewById(R.id.comment_feed_image);
			
			mTextViewCreatedDateLabel = (TextView) rootView.findViewById(R.id.comment_feed_date_label);
			mCreatedDateLayout = (LinearLayout ) rootView.findViewById(R.id.comment_feed_date_layout);

			
			mTextViewStartDateLabel = (TextView) rootView.findViewById(R.id.comment_start_date_label);
			mStartDateLayout = (LinearLayout ) rootView.findViewById(R.id.comment_start_date_layout);
			
			mTextViewEndDateLabel = (TextView) rootView.findViewById(R.id.comment_end_date_label);
			mEndDateLayout = (LinearLayout ) rootView.findViewById(R.id.comment_end_date_layout);
			
			mTextViewDistanceLabel = (TextView) rootView.findViewById(R.id.comment_feed_distance_label);
			mDistanceLayout = (LinearLayout ) rootView.findViewById(R.id.comment_distance_layout);
			
			// The owner image loads only when a primary url exists. The listener receives the
			// fallback url and the same view. With a null url the owner view is left as the layout
			// defines it.
			if (getImageUrlf() != null) {

				setImageTag(ownerImageView, getImageUrlf(), getFallbackUrlf());
				initImageLoader().displayImage(getImageUrlf(), ownerImageView,
						new CommonImageLoadingListener(getFallbackUrlf(),
								ownerImageView));
				
				
				// The feed image is shown only when the feed type is none of 1, 2, 3, 4 or 9. For
				// example, type 5 loads the same url as the owner image into feedImageView, while
				// type 9 hides it.
				if( StateManager.getInstance().getHomeFeedType() != 3 
						&&  StateManager.getInstance().getHomeFeedType() != 1 
						&&  StateManager.getInstance().getHomeFeedType() != 4
						&&  StateManager.getInstance().getHomeFeedType() != 9
						&& StateManager.getInstance().getHomeFeedType() != 2 ) {
					
					setImageTag(feedImageView, getImageUrlf(), getFallbackUrlf());
					initImageLoader().displayImage(getImageUrlf(), feedImageView,
							new CommonImageLoadingListener(getFallbackUrlf(),
									feedImageView));
					feedImageView.setVisibility(View.VISIBLE);
					
				} else {
					
					feedImageView.setVisibility(View.GONE);
					
				}
			} else {
				// Without a primary url the feed image is always hidden, whatever the feed type.
				feedImageView.setVisibility(View.GONE);
			}
			
			mTextViewDistance = (TextView) rootView.findViewById(R.id.comment_feed_distance);
			
			mTextViewLikesCount = (TextView) rootView.findViewById(R.id.comment_feed_total_votes);
			
			mTextViewFeedDescription = (TextView) rootView.findViewById(R.id.comment_feed_description);
			
			// Each label is its string resource followed by " : "; the value views below supply
			// their own leading space.
			mTextViewCreatedDateLabel.setText(getString(R.string.date) + " : ");
			mTextViewStartDateLabel.setText(getString(R.string.start_date) + " : ");
			mTextViewEndDateLabel.setText(getString(R.string.end_date) + " : ");
			// Cleared here and filled again only when the distance flag is VISIBLE.
			mTextViewDistance.setText("");
			mTextViewDistanceLabel.setText(getString(R.string.distance)  + " : ");
			
			
			moreImageView = (ImageView) rootView
					.findViewById(R.id.comment_ic_more);

			mTextViewFeedTitle = (TextView) rootView
					.findViewById(R.id.comment_feed_title);

			mTextViewFeedTitle.setText(getFeedTitle());

			mTextViewDate = (TextView) rootView
					.findViewById(R.id.comment_feed_date);
			// Unlike the other values, the date is set without a leading space. The label and
			// value are shown or hidden together.
			if(getDateVisible() == View.VISIBLE) {
				mTextViewDate.setText(getDate());
				mTextViewDate.setVisibility(View.VISIBLE);
				mTextViewCreatedDateLabel.setVisibility(View.VISIBLE);
			} else {
				mTextViewDate.setVisibility(View.GONE);
				mTextViewCreatedDateLabel.setVisibility(View.GONE);
			}


			mTextViewStartDate = (TextView) rootView.findViewById(R.id.comment_start_date);
			if(getStartDateVisible() == View.VISIBLE) {
				// The leading space separates value from label. For example, a start date of
				// "12/05" is shown as " 12/05" after the label.
				mTextViewStartDate.setText(" " + getStartDate());
				mTextViewStartDateLabel.setVisibility(View.VISIBLE);
				mTextViewStartDate.setVisibility(View.VISIBLE);
			} else {
				mTextViewStartDate.setVisibility(View.GONE);
				mTextViewStartDateLabel.setVisibility(View.GONE);
			}

			mTextViewEndDate = (TextView) rootView.findViewById(R.id.comment_end_date);
			
			// Looked up before the end-date block but used only by the likes-count block further
			// down.
			mTextViewLikesCountLabel = (TextView) rootView.findViewById(R.id.comment_feed_total_votes_label);
			mLikesCountLayout = (LinearLayout ) rootView.findViewById(R.id.comment_total_votes_layout);
			
			// Same pattern as the start date: the label and value become VISIBLE together, or both
			// GONE.
			if(getEndDateVisible() == View.VISIBLE) {
				mTextViewEndDate.setText(" " + getEndDate());
				mTextViewEndDate.setVisibility(View.VISIBLE);
				mTextViewEndDateLabel.setVisibility(View.VISIBLE);
			} else {
				mTextViewEndDate.setVisibility(View.GONE);
				mTextViewEndDateLabel.setVisibility(View.GONE);
			}
			
			
			// When hidden, the text stays "" from the reset above.
			if(getDistanceVisible() == View.VISIBLE) {
				mTextViewDistance.setText(" " + getDistance());
				mTextViewDistance.setVisibility(View.VISIBLE);
				mTextViewDistanceLabel.setVisibility(View.VISIBLE);
			} else {
				mTextViewDistance.setVisibility(View.GONE);
				mTextViewDistanceLabel.setVisibility(View.GONE);
			}
			
			
			if(getLikesCountVisible() == View.VISIBLE) {
				// The likes count arrives as a String, so it is shown as given with no number
				// formatting; a null value is shown as " null".
				mTextViewLikesCount.setText(" " + getLikesCount());
				mTextViewLikesCount.setVisibility(View.VISIBLE);
				mTextViewLikesCountLabel.setVisibility(View.VISIBLE);
			} else {
				mTextViewLikesCount.setVisibility(View.GONE);
				mTextViewLikesCountLabel.setVisibility(View.GONE);
			}
			
			
			// The description has no label, so only its own view is toggled.
			if(getFeedDescriptionVisible() == View.VISIBLE) {
				mTextViewFeedDescription.setText(" " + getFeedDescription());
				mTextViewFeedDescription.setVisibility(View.VISIBLE);
			} else {
				mTextViewFeedDescription.setVisibility(View.GONE);
			}
			
			
		}

		// Null when the fragment was not attached; otherwise the fully populated themed layout.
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
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
	}

	@Override
	public void onDestroyView() {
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
		// Every key written here must match a read in onCreate; a field added to one and not the
		// other is lost on recreation.
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState");
		outState.putString("categoryTitle", categoryTitle);
		outState.putString("imageUrlf", imageUrlf);
		outState.putString("fallbackUrlf", fallbackUrlf);
		outState.putString("feedTitle", feedTitle);
		outState.putString("date", date);
		outState.putInt("dateVisible", dateVisible);
		outState.putString("startDate", startDate);
		outState.putInt("startDateVisible", startDateVisible);
		outState.putString("endDate", endDate);
		outState.putInt("endDateVisible", endDateVisible);
		outState.putString("distance", distance);
		outState.putInt("distanceVisible", distanceVisible);
		outState.putString("likesCount", likesCount);
		outState.putInt("likesCountVisible", likesCountVisible);
		outState.putString("feedDescription", feedDescription);
		outState.putInt("feedDescriptionVisible", feedDescriptionVisible);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");

		// Runs on every start, including a return from the background, so one visit can record
		// several screen views.
		CommonUtils.recordScreenViewGAnalytics("FEED COMMENTS LIST SCREEN");

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	
	/**
	 * The image url getters are read by onCreateView when the view is built, not when the value is
	 * set.
	 */
	public String getImageUrlf() {
		return imageUrlf;
	}

	public void setImageUrlf(String imageUrlf) {
		this.imageUrlf = imageUrlf;
	}

	public String getFallbackUrlf() {
		return fallbackUrlf;
	}

	public void setFallbackUrlf(String fallbackUrlf) {
		this.fallbackUrlf = fallbackUrlf;
	}


	public String getFeedTitle() {
		return feedTitle;
	}

	public void setFeedTitle(String feedTitle) {
		this.feedTitle = feedTitle;
	}

	public String getDate() {
		return date;
	}


	public void setDate(String date) {
		this.date = date;
	}
	
	
	public int getDateVisible() {
		return dateVisible;
	}


	public void setDateVisible(int dateVisible) {
		this.dateVisible = dateVisible;
	}
	
	
}
