package com.belvevik.luul.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.BaseSlidingMenuActivity;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.activities.LoginActivity;
import com.belvevik.luul.activities.PinEntryView;
import com.belvevik.luul.activities.RequestPasswordActivity;
import com.belvevik.luul.activities.SplashActivity;
import com.belvevik.luul.data.model.BusinessWrapper;
import com.belvevik.luul.data.provider.CommentContent;
import com.belvevik.luul.data.requestmanager.NbsRequestManager;
import com.belvevik.luul.fragments.ChatListPullToRefreshFragment;
import com.belvevik.luul.fragments.CommentsListPullToRefreshFragment;
import com.belvevik.luul.fragments.ConnectionErrorDialogFragment;
import com.belvevik.luul.fragments.HomeFeedPullToRefreshFragment;
import com.belvevik.luul.fragments.MyJobsListPullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyBusinessCategoryFragment;
import com.belvevik.luul.fragments.NearbyBusinessesFragmentDetail;
import com.belvevik.luul.fragments.NearbyBusinessesFragmentFullMap;
import com.belvevik.luul.fragments.NearbyBusinessesPullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyPeoplePullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyUserFragmentFullMap;
import com.belvevik.luul.fragments.NewsFragment;
import com.belvevik.luul.fragments.PopularPeoplePullToRefreshFragment;
import com.belvevik.luul.fragments.PrivateUserProfileFragment;
import com.belvevik.luul.fragments.PublicUserProfileFragment;
import com.belvevik.luul.fragments.RegisterBusinessFragment;
import com.belvevik.luul.fragments.RegisterFragment;
import com.belvevik.luul.model.Article;
import com.belvevik.luul.model.User;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnPublishListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StateManager implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener {

	private BaseSlidingMenuActivity mActivity;

	public static boolean goToPrivateProfile = true;

	private NbsRequestManager mRequestManager;
	private NewsFragment newsFragment;
	private HomeFeedPullToRefreshFragment homeFeedPullToRefreshFragment;
	private ChatListPullToRefreshFragment chatListPullToRefreshFragment;
	private String commonPhotoName;
	private ArrayList<Request> mRequestList;
	private RegisterFragment registerFragment;
	private RequestPasswordActivity requestPasswordActivity;
	private PrivateUserProfileFragment privateUserProfileFragment;
	private PublicUserProfileFragment publicUserProfileFragment;
	private NearbyUserFragmentFullMap nearbyUserFragmentFullMap;
	private NearbyPeoplePullToRefreshFragment nearbyPeoplePullToRefreshFragment;
	private PopularPeoplePullToRefreshFragment popularPeoplePullToRefreshFragment;

	private CommentsListPullToRefreshFragment commentsListPullToRefreshFragment;

	private NearbyBusinessesPullToRefreshFragment nbBusinessesFragment;
	private NearbyBusinessCategoryFragment nbBusinessesCategoryFragment;
	private NearbyBusinessesFragmentDetail nearbyBusinessesFragmentDetail;
	private NearbyBusinessesFragmentFullMap nearbyBusinessesFragmentFullMap;
	private MyJobsListPullToRefreshFragment myJobsListPullToRefreshFragment;
	private RegisterBusinessFragment registerBusinessFragment;
	private SimpleFacebook mSimpleFacebook;
	private Activity loginActivity;
	private org.brickred.socialauth.Profile profile;
	Profile mSimpleFacebookProfile;
	private ArrayList<Article> newsArticles;
	private String emailFromUserId;
	private boolean upgradeAccountRequestedNow = false;
	private BusinessWrapper selectedBusinessWrapper;
	private int selectedCategoryTypeId = 25;
	private int selectedBusinessId;
	private double selectedBusinessDistance;
	final OnPublishListener onPublishListener;

	public void setSelectedCategoryTypeId(int selectedCategoryTypeId) {
		this.selectedCategoryTypeId = selectedCategoryTypeId;
	}

	public int getSelectedBusinessId() {
		return selectedBusinessId;
	}

	public void setSelectedBusinessId(int selectedBusinessId) {
		this.selectedBusinessId = selectedBusinessId;
	}

	public BusinessWrapper getSelectedBusinessWrapper() {
		return selectedBusinessWrapper;
	}

	public void setSelectedBusinessWrapper(BusinessWrapper selectedBusinessWrapper) {
		this.selectedBusinessWrapper = selectedBusinessWrapper;
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {

		try {
			if (mRequestList != null && mRequestList.contains(request)) {
				getLoadingDialog().hide(true);
				mRequestList.remove(request);
				mRequestManager.removeRequestListener(this);
			}
			switch (request.getRequestType()) {
				case 5:

					if (registerFragment != null) {

						registerFragment.onRegistrationComplete();

					} else if (profile != null || mSimpleFacebookProfile != null) {

						if (getUserSimpleServerResponse().getStatus().equals("success")) {

							SharedPrefUtils.putString("email", (String) getUserSimpleServerResponse().getResponseData().get("email"));
							SharedPrefUtils.putString("pwd", (String) getUserSimpleServerResponse().getResponseData().get("pwd"));

							SharedPrefUtils.putString("last_email_logged_in", (String) getUserSimpleServerResponse().getResponseData().get("email"));
							SharedPrefUtils.putString("last_requested_login_option", "AUTOMATIC_LOGIN");


							getInstance().getLoadingDialog().show(true);

							if (mSimpleFacebookProfile != null && mSimpleFacebookProfile != null && mSimpleFacebookProfile.getPicture() != null) {
								boolean setAsProfile = true;
								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								String mPath = mSimpleFacebookProfile.getPicture();
								nameValuePairs.add(new BasicNameValuePair("hs", CommonUtils.getHash("null", "HASH_SALT_PLACEHOLDER", "MD5")));
								nameValuePairs.add(new BasicNameValuePair("direct_download_link", mPath));
								nameValuePairs.add(new BasicNameValuePair("is_profile_photo", String.valueOf(setAsProfile)));
								commonPhotoName = "_" + (String) getUserSimpleServerResponse().getResponseData().get("user_id") + "_";
								nameValuePairs.add(new BasicNameValuePair("user_first_last_name_id", commonPhotoName));
								nameValuePairs.add(new BasicNameValuePair("user_id", (String) getUserSimpleServerResponse().getResponseData().get("user_id")));
								nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(getInstance().getLatitude())));
								nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(getInstance().getLongitude())));
								String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
								nameValuePairs.add(new BasicNameValuePair("appId", NbsBaseApplication.getInstance().getAppId()));
								nameValuePairs.add(new BasicNameValuePair("nativeCountryId", nativeCountryId));

								nameValuePairs.add(new BasicNameValuePair("image", mPath));
								ImageUploadTask uploadUserPhotoTask = new ImageUploadTask();

								uploadUserPhotoTask.execute(nameValuePairs);
							}
							else if (mActivity instanceof SplashActivity) {
								SharedPrefUtils.putBoolean("just_registered", true);
								getInstance().callLoginWS((String) getUserSimpleServerResponse().getResponseData().get("email"), (String) getUserSimpleServerResponse().getResponseData().get("pwd"), "false", ((SplashActivity) mActivity), "true");
							}

							CommonUtils.sendEventGAnalytics("REGISTRATION", "USER_REGISTRATION_SUCCESS_ANDROID-FACEBOOK", null);

						}

					}

					break;
				case 21:


					if (resultData != null && resultData.getBoolean("isSuccess")) {
						Toast.makeText(mActivity, R.string.feedback_sending_success, Toast.LENGTH_LONG).show();
						displayUserProfile(8);
					} else {
						Toast.makeText(mActivity, R.string.feedback_sending_failed, Toast.LENGTH_LONG).show();
					}

					break;
				case 4:

					newsFragment.newsResultReceived(newsArticles);

					break;
				case 6:
					if (getUserSimpleServerResponse() != null) {
						if (getUserSimpleServerResponse().getUserWrapper() != null
								&& getUserSimpleServerResponse().getUserWrapper().getUser() != null
								&& (TextUtils.isEmpty(getUserSimpleServerResponse().getUserWrapper().getUser().getAlternativeEmail())
								|| getUserSimpleServerResponse().getUserWrapper().getUser().getAlternativeEmail().equals(getUserSimpleServerResponse().getUserWrapper().getUser().getEmail()))) {

							String alternativeEmail = CommonUtils.getEmail(NbsBaseApplication.getContext());

							if (!TextUtils.isEmpty(alternativeEmail)) {
								getUserSimpleServerResponse().getUserWrapper().getUser().setAlternativeEmail(alternativeEmail);
								updateAlternativeEmail(String.valueOf(getUserSimpleServerResponse().getUserWrapper().getUser().getId()), alternativeEmail);
							} else { //always set an alternative email
								getUserSimpleServerResponse().getUserWrapper().getUser().setAlternativeEmail(getUserSimpleServerResponse().getUserWrapper().getUser().getEmail());
							}
							SharedPrefUtils.putString("alternative_email", getUserSimpleServerResponse().getUserWrapper().getUser().getAlternativeEmail());
						}

						if (loginActivity != null && loginActivity instanceof LoginActivity) {
							((LoginActivity) loginActivity).onLoginComplete();
						} else if (loginActivity != null && loginActivity instanceof SplashActivity) {
							getLoadingDialog().show(true);
							((SplashActivity) loginActivity).onLoginComplete();
						} else if (loginActivity != null && loginActivity instanceof PinEntryView) {
							((PinEntryView) loginActivity).onLoginComplete();
						} else {
							final FragmentManager fm = mActivity.getSupportFragmentManager();
							if (fm.getBackStackEntryCount() > 1) {
								fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							}
							FragmentTransaction ft = fm.beginTransaction();
							privateUserProfileFragment = PrivateUserProfileFragment.newInstance();
							ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
							ft.replace(R.id.base_fragment, privateUserProfileFragment);
							ft.addToBackStack(null);
							ft.commitAllowingStateLoss();
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setMessage(R.string.your_request_has_been_successful)
									.setCancelable(false)
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									});

							builder.setTitle(R.string.request_successful);
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
					break;
				case 20:
					if (resultData != null && resultData.getBoolean("isSuccess")) {
						mActivity.startActivity(CommonUtils.reorder(mActivity, ControlActivity.class));
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setMessage("Your account has been closed SUCCESSFULLY... All your data has been deleted. ")
								.setCancelable(false)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										if (getCurrentLoggedOnUserWrapper() != null && getCurrentLoggedOnUserWrapper().getUser() != null && !getCurrentLoggedOnUserWrapper().getUser().getIsSuperAdmin()) {

											try {
												getLoadingDialog().show(true);

												CommonUtils.clearApplicationData(mActivity, true);

												System.exit(0);
											} catch (Exception myException) {
												android.os.Process.killProcess(android.os.Process.myPid());
											}

										}

									}
								});

						builder.setTitle(R.string.request_successful);
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						Toast.makeText(mActivity, "Account Closing Failed", Toast.LENGTH_LONG).show();
					}
					break;
				case 19:

					if (resultData != null && resultData.getBoolean("isSuccess")) {
						Toast.makeText(mActivity, "Device Blacklisting Success", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mActivity, "Device Blacklist Failed", Toast.LENGTH_LONG).show();
					}
					break;
				case 8:
					requestPasswordActivity.onRequestPasswordComplete();

					break;
				case 9:

					if (SharedPrefUtils.getBoolean("pref_delete_account", false)) {

						CommonUtils.clearApplicationData(mActivity, true);
						mActivity.moveTaskToBack(true);
						System.exit(0);

					} else if (privateUserProfileFragment == null) {
						getLoadingDialog().hide(true);
						if (upgradeAccountRequestedNow) {
							upgradeAccountRequestedNow = false;
							String email = getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail();
							String pwd = getInstance().getCurrentLoggedOnUserWrapper().getUser().getPassword();

							if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
								String loginWithPin = "false";
								String automaticLogin = "true";
								SharedPrefUtils.putString("pwd", pwd);

								getInstance().callLoginWS(email, pwd, loginWithPin, (Activity) mActivity, automaticLogin);
							}

						}
					} else {
						privateUserProfileFragment.onRequestUpdateUserComplete();
					}

					break;
				case 22:
					getLoadingDialog().hide(true);

					if (resultData != null && resultData.size() > 0) {

						if ("true".equals(resultData.getString("facebook_publish_feed_recorded"))) {

							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setMessage(R.string.share_somaliapp_on_facebook_dialog_message)
									.setCancelable(false)
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

										}
									});

							builder.setTitle(R.string.request_successful);
							AlertDialog alert = builder.create();
							alert.show();

						} else if ("true".equals(resultData.getString("home_feed_comment_deleted"))) {

							Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();

							String selection = CommentContent.CommentMessage.Columns.COMMENT_ID.getName() + " = ?";
							String[] selectionArgs = new String[1];
							selectionArgs[0] = getInstance().getSelectedHomeFeedCommentId();

							mActivity.getContentResolver().delete(CommentContent.CommentMessage.CONTENT_URI, selection, selectionArgs);


							if (commentsListPullToRefreshFragment != null) {

								commentsListPullToRefreshFragment.onRequestFinished();
							}

						} else if ("false".equals(resultData.getString("home_feed_comment_deleted"))) {
							Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
						} else if ("true".equals(resultData.getString("is_cancel_publish_suggested"))) {


							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setMessage(R.string.facebook_feed_recently_published_body1)
									.setCancelable(false)
									.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											getLoadingDialog().show(true);

											String postingImageUrl = mActivity.getString(R.string.facebook_post_picture_url);
											if (NbsBaseApplication.getInstance().getFacebookPostingImage() != null) {
												postingImageUrl = NbsBaseApplication.getInstance().getFacebookPostingImage();
											}
											String facebookPostLink = mActivity.getString(R.string.facebook_post_app_link);
											if (NbsBaseApplication.getInstance().getFacebookPostingImage() != null) {
												facebookPostLink = NbsBaseApplication.getInstance().getAppStoreUrlForApp();

											}

											Feed feed = new Feed.Builder()
													.setMessage(mActivity.getString(R.string.facebook_post_message))
													.setName(mActivity.getString(R.string.facebook_post_name))
													.setCaption(mActivity.getString(R.string.facebook_post_caption))
													.setDescription(mActivity.getString(R.string.facebook_post_description))
													.setPicture(postingImageUrl)
													.setLink(facebookPostLink)
													.build();

											mSimpleFacebook.publish(feed, true, onPublishListener);
										}
									})
									.setNegativeButton(mActivity.getString(R.string.no),
											null);

							builder.setTitle(R.string.facebook_feed_recently_published_title);
							AlertDialog alert = builder.create();
							alert.show();
						} else if ("true".equals(resultData.getString("media_station_updated"))) {
							Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();
						} else if ("false".equals(resultData.getString("media_station_updated"))) {
							Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
						} else if ("false".equals(resultData.getString("is_cancel_publish_suggested"))) {
							try {
								getLoadingDialog().show(true);

								String postingImageUrl = mActivity.getString(R.string.facebook_post_picture_url);
								if (NbsBaseApplication.getInstance().getFacebookPostingImage() != null) {
									postingImageUrl = NbsBaseApplication.getInstance().getFacebookPostingImage();
								}
								String facebookPostLink = mActivity.getString(R.string.facebook_post_app_link);
								if (NbsBaseApplication.getInstance().getFacebookPostingImage() != null) {
									facebookPostLink = NbsBaseApplication.getInstance().getAppStoreUrlForApp();

								}

								Feed feed = new Feed.Builder()
										.setMessage(mActivity.getString(R.string.facebook_post_message))
										.setName(mActivity.getString(R.string.facebook_post_name))
										.setCaption(mActivity.getString(R.string.facebook_post_caption))
										.setDescription(mActivity.getString(R.string.facebook_post_description))
										.setPicture(postingImageUrl)
										.setLink(facebookPostLink)
										.build();

								mSimpleFacebook.publish(feed, true, onPublishListener);

							} catch (Exception myException) {
								getLoadingDialog().hide(true);
								Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
							}
						}
					}

					break;
				case 14:

					if (resultData != null && resultData.getBoolean("userExists")) {

						Intent intent = new Intent();
						intent.setClass(mActivity, SplashActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("loginWithFacebook", true);

						mActivity.startActivity(intent);

					} else if (mSimpleFacebookProfile != null) {
						User user = new User();
						if (!TextUtils.isEmpty(mSimpleFacebookProfile.getFirstName())) {
							user.setFirstName(mSimpleFacebookProfile.getFirstName());
						} else {
							user.setFirstName("...");
						}
						if (!TextUtils.isEmpty(mSimpleFacebookProfile.getLastName())) {
							user.setLastName(mSimpleFacebookProfile.getLastName());
						} else {
							user.setLastName("...");
						}
						if (!TextUtils.isEmpty(emailFromUserId)) {
							user.setEmail(emailFromUserId);
						} else {
							user.setEmail("...");
						}

						try {
							SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
							String dateString = "01/01/1980";
							if (mSimpleFacebookProfile.getBirthday() != null
									&& !"null".equalsIgnoreCase(mSimpleFacebookProfile.getBirthday())
									&& !"".equalsIgnoreCase(mSimpleFacebookProfile.getBirthday())) {
								dateString = mSimpleFacebookProfile.getBirthday();
							}


							user.setDateOfBirth(df.parse(dateString));
						} catch (ParseException e) {
							if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
								CommonUtils.sendCaughtExceptionToAcra(e);
							}
							e.printStackTrace();
						}

						user.setPurpose("seeking_other");
						if (!TextUtils.isEmpty(mSimpleFacebookProfile.getGender())) {
							if (mSimpleFacebookProfile.getGender().equalsIgnoreCase("Male")) {
								user.setIsMale(true);
							} else {
								user.setIsMale(false);
							}
						} else {
							user.setIsMale(true);
						}

						user.setRegistrationChannel("ANDROID-FACEBOOK");

						getInstance().callRegisterUserWS(user, null);
					} else if (profile != null) {
						User user = new User();
						if (!TextUtils.isEmpty(profile.getFirstName())) {
							user.setFirstName(profile.getFirstName());
						} else {
							user.setFirstName("...");
						}
						if (!TextUtils.isEmpty(profile.getLastName())) {
							user.setLastName(profile.getLastName());
						} else {
							user.setLastName("...");
						}
						if (!TextUtils.isEmpty(profile.getEmail())) {
							user.setEmail(profile.getEmail());
						} else {
							user.setEmail("...");
						}

						SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
						String dateString = "01/01/1970";
						if (profile.getDob() != null) {
							dateString = profile.getDob().toString();
						}

						try {
							user.setDateOfBirth(df.parse(dateString));
						} catch (ParseException e) {

							if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
								CommonUtils.sendCaughtExceptionToAcra(e);
							}
							e.printStackTrace();
						}

						user.setPurpose("seeking_other");
						if (!TextUtils.isEmpty(profile.getGender())) {
							if (profile.getGender().equalsIgnoreCase("Male")) {
								user.setIsMale(true);
							} else {
								user.setIsMale(false);
							}
						} else {
							user.setIsMale(true);
						}

						user.setRegistrationChannel("ANDROID-FACEBOOK");

						getInstance().callRegisterUserWS(user, null);
					}

					break;

				case 24:
					nearbyBusinessesFragmentDetail = NearbyBusinessesFragmentDetail.newInstance();
					if (nbBusinessesFragment != null) {
						nearbyBusinessesFragmentDetail.setSelectedBusinessSearchWord(nbBusinessesFragment.getSelectedBusinessSearchWord());
					}
					FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
					fragmentManager.popBackStack();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.commit();

					getInstance().callFullSingleBusinessDetailsWS(getInstance().getSelectedBusinessId());

					Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();

					break;
				case 1:
					if (selectedBusinessWrapper != null) {
						selectedBusinessWrapper.setDistance(selectedBusinessDistance);
					}
					displayBusinesses(3, null);
					break;
				case 23:

					if (resultData != null && resultData.getBoolean("isSuccess")) {
						Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();
						nbBusinessesCategoryFragment = null;
						nbBusinessesFragment = null;
						nearbyBusinessesFragmentDetail = null;
						nearbyBusinessesFragmentFullMap = null;
						displayBusinesses(1, null);
					} else {
						Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
					}

					break;
				case 25:

					// Notify about the new comment for these feed types
					if (getHomeFeedType() == 5
							|| getHomeFeedType() == 2
							|| getHomeFeedType() == 14
							|| getHomeFeedType() == 15
							|| getHomeFeedType() == 13
							|| getHomeFeedType() == 4) {

						String payloadId = getHomeFeedType() + ":::" + getHomeFeedId() + ":::" + getHomeFeedEntityId();

						sendGcmMessageProxy(String.valueOf(getHomeFeedEntityId()), "New Comment",
								payloadId, "feed_comment");
					}


					FragmentTransaction ft2 = mActivity.getSupportFragmentManager().beginTransaction();

					CommentsListPullToRefreshFragment commentsPullToRefreshFragment3 = CommentsListPullToRefreshFragment.newInstance();
					ft2.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
					ft2.replace(R.id.base_fragment, commentsPullToRefreshFragment3);
					ft2.addToBackStack(null);
					ft2.commit();


					break;

				case 3:

					registerBusinessFragment.existingBusinessCheckDone(resultData);
					break;

				case 29:
					if (resultData != null) {
						if (chatListPullToRefreshFragment != null) {
							chatListPullToRefreshFragment.notifyIsFriend(resultData.getBoolean("isFriend"));
						} else {
							chatListPullToRefreshFragment.notifyIsFriend(false);
						}
					}
					break;
				case 28:
					if (resultData != null && resultData.getBoolean("isSuccess")) {
						Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();
						displayUserProfile(26);
					} else {
						Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
					}
					break;
				case 26:

					if (commentsListPullToRefreshFragment != null) {


						commentsListPullToRefreshFragment.onRequestFinished();
					}
					break;
				case 0:
					if (nbBusinessesFragment != null) {
						nbBusinessesFragment.onRequestFinished();
					}

					break;
				case 10:


					if (nearbyPeoplePullToRefreshFragment != null) {


						nearbyPeoplePullToRefreshFragment.onRequestFinished();


					} else if (popularPeoplePullToRefreshFragment != null) {

						popularPeoplePullToRefreshFragment.onRequestFinished();
					}

					break;
				case 11:
					if (getInstance().getCurrentTargetUserWrapper() != null
							&& getCurrentTargetUserWrapper().getUser() != null
							&& !getCurrentTargetUserWrapper().getUser().getIsDeleted()
							&& !getCurrentTargetUserWrapper().getUser().getIsSuspended()) {
						displayPeople(19, null);
					} else {
						Toast.makeText(mActivity, R.string.get_full_user_detail_error, Toast.LENGTH_LONG).show();
					}
					break;
				case 12:
					if (goToPrivateProfile) {
						displayPeople(19, null);
					} else {
						goToPrivateProfile = true;
						Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();
					}
					break;
				case 13:
					displayPeople(19, null);
					break;
				case 15:
					displayPeople(19, null);
					break;
				case 27:

					if (myJobsListPullToRefreshFragment != null) {
						myJobsListPullToRefreshFragment.onRequestFinished();
					}
					break;
				case 17:

					if (homeFeedPullToRefreshFragment != null) {
						homeFeedPullToRefreshFragment.onRequestFinished();

					}
					break;
				case 18:

					if (publicUserProfileFragment != null &&
							resultData != null &&
							resultData.containsKey("latitude") &&
							!publicUserProfileFragment.isMovedForward()) {
						publicUserProfileFragment.onRequestFinished(resultData.getDouble("latitude"), resultData.getDouble("longitude"));

					} else if (nearbyUserFragmentFullMap != null &&
							resultData != null &&
							resultData.containsKey("latitude")) {
						nearbyUserFragmentFullMap.onRequestFinished(resultData.getDouble("latitude"), resultData.getDouble("longitude"));
					}
					break;
				default:
					break;

			}

		} catch (Exception myException) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(myException);
			}
		}

	}
}
