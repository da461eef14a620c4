package com.belvevik.luul.managers;

import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.BaseSlidingMenuActivity;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.fragments.ChatListPullToRefreshFragment;
import com.belvevik.luul.fragments.ConnectionErrorDialogFragment;
import com.belvevik.luul.fragments.FeedbackFragment;
import com.belvevik.luul.fragments.GroupChatListPullToRefreshFragment;
import com.belvevik.luul.fragments.GroupChatRoomFragment;
import com.belvevik.luul.fragments.HomeFeedPullToRefreshFragment;
import com.belvevik.luul.fragments.MessagesFragment;
import com.belvevik.luul.fragments.MyJobsListPullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyBusinessCategoryFragment;
import com.belvevik.luul.fragments.NearbyBusinessesFragmentDetail;
import com.belvevik.luul.fragments.NearbyBusinessesFragmentFullMap;
import com.belvevik.luul.fragments.NearbyBusinessesPullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyPeoplePullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyUserFragmentFullMap;
import com.belvevik.luul.fragments.NewsFragment;
import com.belvevik.luul.fragments.PlacesAutocompleteFragment;
import com.belvevik.luul.fragments.PopularPeoplePullToRefreshFragment;
import com.belvevik.luul.fragments.PrivateUserProfileFragment;
import com.belvevik.luul.fragments.PublicUserProfileFragment;
import com.belvevik.luul.fragments.RegisterBusinessFragment;
import com.belvevik.luul.fragments.UpgradeAccountFragment;
import com.belvevik.luul.utils.CommonUtils;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * Manages the state of the application
 */
public class StateManager implements RequestManager.RequestListener,
		ConnectionErrorDialogFragment.ConnectionErrorDialogListener {

	/**
	 * References to the most recently shown fragment of each kind. Most branches replace them with
	 * a new instance on every navigation; only the two full-map fragments are created once and
	 * reused.
	 */
	private NewsFragment newsFragment ;
	private NearbyBusinessesPullToRefreshFragment nbBusinessesFragment ;
	private NearbyBusinessesFragmentDetail nearbyBusinessesFragmentDetail ;
	private NearbyBusinessesFragmentFullMap nearbyBusinessesFragmentFullMap;
	private NearbyBusinessCategoryFragment nbBusinessesCategoryFragment ;
	private NearbyUserFragmentFullMap nearbyUserFragmentFullMap;
	private NearbyPeoplePullToRefreshFragment nearbyPeoplePullToRefreshFragment;
	private PopularPeoplePullToRefreshFragment popularPeoplePullToRefreshFragment;
	private PublicUserProfileFragment publicUserProfileFragment ;
	private PrivateUserProfileFragment privateUserProfileFragment ;
	private RegisterBusinessFragment registerBusinessFragment ;
	private PlacesAutocompleteFragment placesAutocompleteFragment ;
	private MessagesFragment mMessagesFragment ;
	private GroupChatRoomFragment mGroupChatRoomFragment ;
	private GroupChatListPullToRefreshFragment groupChatListPullToRefreshFragment ;
	private ChatListPullToRefreshFragment chatListPullToRefreshFragment ;
	private UpgradeAccountFragment upgradeAccountFragment ;
	private HomeFeedPullToRefreshFragment homeFeedPullToRefreshFragment ;
	private MyJobsListPullToRefreshFragment myJobsListPullToRefreshFragment;

	private ActionBar mActionBar ;
	private String mTabState ;
	private int mSelectedTabIndex ;

	private BaseSlidingMenuActivity mActivity ;
	/**
	 * -1 until a feed type is chosen; it is passed unchanged to each new home feed fragment.
	 */
	private int currentFeedType = -1 ;
	/**
	 * Copied into mSelectedTabIndex by most display methods, so the stored tab index is always
	 * this value rather than a position.
	 */
	private int selectedCategoryTypeId = 25;
	private boolean isShowOnlineUserCall ;

	/**
	 * The app starts on the messages section.
	 */
	public void showFirstFragment () {
		displayMessagesSection();
	}

	/**
	 * Callable from any thread: the fragment transaction is posted to the UI thread. Does nothing
	 * when no activity is attached. A screen value with no branch begins a transaction that is
	 * never committed, so the display does not change.
	 */
	public void displayUserProfile (final int screen) {
		cleanUpActionBar();

		mTabState = "state profile";

		mSelectedTabIndex = selectedCategoryTypeId ;

		// mActionBar is used inside the runnable without a check, so it must be set whenever
		// mActivity is.
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

					FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
					if (screen == 7) {
						placesAutocompleteFragment = PlacesAutocompleteFragment.newInstance() ;
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, placesAutocompleteFragment);
						// Each pushed screen goes on the back stack, so Back returns to the
						// previous fragment.
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 8) {
						privateUserProfileFragment = PrivateUserProfileFragment.newInstance() ;
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, privateUserProfileFragment);
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 9) {
						// photos screen: nothing to show
					} else if (screen == 10) {
						mMessagesFragment = MessagesFragment.newInstance() ;
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, mMessagesFragment);
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 17) {
						chatListPullToRefreshFragment = ChatListPullToRefreshFragment.newInstance() ;
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, chatListPullToRefreshFragment);
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 21) {
						upgradeAccountFragment = UpgradeAccountFragment.newInstance();
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_out_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, upgradeAccountFragment);
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 22) {
						homeFeedPullToRefreshFragment = HomeFeedPullToRefreshFragment.newInstance();
						homeFeedPullToRefreshFragment.setCurrentlySelectedFeedType(currentFeedType );
						ft.replace(R.id.base_fragment, homeFeedPullToRefreshFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 26) {
						myJobsListPullToRefreshFragment = MyJobsListPullToRefreshFragment.newInstance();
						ft.replace(R.id.base_fragment, myJobsListPullToRefreshFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					}

				}
			});
		}
	}

	/**
	 * The search word is used only by screen 2; the other screens ignore it.
	 */
	public void displayBusinesses (final int screen, final String search) {
		cleanUpActionBar();

		mTabState = "state business";

		mSelectedTabIndex = selectedCategoryTypeId ;

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

					FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();

					if (screen == 1) {
						nbBusinessesCategoryFragment = NearbyBusinessCategoryFragment.newInstance() ;
						ft.replace(R.id.base_fragment, nbBusinessesCategoryFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 2) {
						nbBusinessesFragment = NearbyBusinessesPullToRefreshFragment.newInstance(false);
						nbBusinessesFragment.setSelectedBusinessSearchWord (search);
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, nbBusinessesFragment);
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 3) {
						nearbyBusinessesFragmentDetail = NearbyBusinessesFragmentDetail.newInstance() ;
						// Carries over the search word from the last business list, if one was
						// shown; otherwise the detail fragment keeps its own default.
						if (nbBusinessesFragment != null) {
							nearbyBusinessesFragmentDetail.setSelectedBusinessSearchWord (nbBusinessesFragment.getSelectedBusinessSearchWord()) ;
						}
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, nearbyBusinessesFragmentDetail);
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 6) {
						// The map fragment is reused across visits instead of being rebuilt,
						// unlike the list fragments.
						if (nearbyBusinessesFragmentFullMap == null) {
							nearbyBusinessesFragmentFullMap = NearbyBusinessesFragmentFullMap.newInstance();
						}
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, nearbyBusinessesFragmentFullMap);
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 4) {
						// The true flag distinguishes this list from screen 2's; no search word is
						// set here.
						nbBusinessesFragment = NearbyBusinessesPullToRefreshFragment.newInstance(true);
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, nbBusinessesFragment);
						ft.addToBackStack(null);
						ft.commit();

					}

					// This is tested apart from the chain above. Screen values there never equal
					// 11, so at most one branch commits.
					if (screen == 11) {
						registerBusinessFragment = RegisterBusinessFragment.newInstance() ;
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, registerBusinessFragment);
						ft.addToBackStack(null);
						ft.commit();

					}
				}
			});
		}
	}

	/**
	 * Screen 18 chooses between the popular and nearby people lists by action. Screens 24 and 25
	 * do chat work on a worker thread before switching fragments.
	 */
	public void displayPeople (final int screen, final String action) {
		cleanUpActionBar();

		mTabState = "state people";

		mSelectedTabIndex = selectedCategoryTypeId;

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

					FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();

					if (screen == 18) {

						// A null action or any other value falls through to the nearby people
						// list.
						if (action != null && action.equals("display_action_people_list_popular_list")) {

							if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().isEnableSecondaryInterstitialAds()) {
								// The worker thread only posts back to the UI thread. Any ad
								// failure is swallowed so it cannot stop the list from opening.
								Thread t = new Thread(new Runnable() {
									@Override
									public void run() {
										getControlActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													getControlActivity().loadInterstitialAd(false,false);
												} catch (Exception e) {
												}
											}
										});
									}
								});
								t.start();
							}

							popularPeoplePullToRefreshFragment = PopularPeoplePullToRefreshFragment.newInstance() ;
							popularPeoplePullToRefreshFragment.setAction(action);
							ft.replace(R.id.base_fragment, popularPeoplePullToRefreshFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
							ft.addToBackStack(null);
							ft.commit();

						} else {

							// Unlike the popular list, the nearby list shows an ad only while the
							// online-user flag is set.
							if (isShowOnlineUserCall() && NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().isEnableSecondaryInterstitialAds()) {
								Thread t = new Thread(new Runnable() {
									@Override
									public void run() {
										getControlActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													getControlActivity().loadInterstitialAd(false,false);
												} catch (Exception e) {
												}
											}
										});

									}
								});
								t.start();
							}

							nearbyPeoplePullToRefreshFragment = NearbyPeoplePullToRefreshFragment.newInstance() ;
							nearbyPeoplePullToRefreshFragment.setAction(action);
							ft.replace(R.id.base_fragment, nearbyPeoplePullToRefreshFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
							ft.addToBackStack(null);
							ft.commit();
						}

					} else if (screen == 19) {
						publicUserProfileFragment = PublicUserProfileFragment.newInstance() ;
						ft.replace(R.id.base_fragment, publicUserProfileFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 20) {
						if (nearbyUserFragmentFullMap == null) {
							nearbyUserFragmentFullMap = NearbyUserFragmentFullMap.newInstance();
						}
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, nearbyUserFragmentFullMap);
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 23) {
						// nothing to show for this screen

					} else if (screen == 24) {

						// Drops the people list references when entering chat, so later code sees
						// null rather than stale fragments.
						popularPeoplePullToRefreshFragment = null ;
						nearbyPeoplePullToRefreshFragment = null ;

						// The dialog stays up until the room list has been fetched and the
						// fragment committed on the UI thread.
						getLoadingDialog().show(true);

						// The room list is fetched off the UI thread; the transaction is committed
						// back on the UI thread after the fetch returns.
						Thread t = new Thread (new Runnable () {

							@Override
							public void run() {

								if (mActivity != null && mActivity instanceof ControlActivity) {
									((ControlActivity)mActivity).getGroupChatRoomList(NbsBaseApplication.getInstance().getXmppServiceName(),true);
								}

								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
										mGroupChatRoomFragment = GroupChatRoomFragment.newInstance() ;
										ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
										ft.replace(R.id.base_fragment, mGroupChatRoomFragment);
										ft.addToBackStack(null);
										ft.commit();

										getLoadingDialog().hide(true);
									}
								});
							}
						});
						t.start();

					} else if (screen == 25) {

						popularPeoplePullToRefreshFragment = null ;
						nearbyPeoplePullToRefreshFragment = null ;


						getLoadingDialog().show(true);

						Thread t = new Thread (new Runnable () {

							@Override
							public void run() {

								if (mActivity != null && mActivity instanceof ControlActivity) {

									// The current room is left before joining another. The opened
									// flag is set before the join attempt and cleared again only
									// if the join fails.
									leaveGroupChatRoom();

									setGroupChatroomIsOpened(true) ;

									// Blocks this worker thread until the join returns; its result
									// decides whether the chat list or an error toast is shown.
									boolean proceed = ((ControlActivity)mActivity).joinGroupChatRoom (getSelectedChatProfileImageUrl(),String.valueOf(getCurrentLoggedOnUserWrapper().getUser().getId()));

									if (proceed) {

										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Any failure while committing is only logged, and
												// the hide call after the commit is then skipped.
												try {
													FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
													groupChatListPullToRefreshFragment = GroupChatListPullToRefreshFragment.newInstance() ;
													ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
													ft.replace(R.id.base_fragment, groupChatListPullToRefreshFragment);
													ft.addToBackStack(null);
													ft.commit();

													getLoadingDialog().hide(true);
												} catch (Exception e) {
													Log.e ("error","error",e);
												}

											}
										});


									} else {
										// Failure path: the toast and hiding the dialog are posted
										// to the UI thread. The reconnect call that follows runs
										// on this worker thread.
										setGroupChatroomIsOpened(false) ;

										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {

												Toast.makeText(mActivity, R.string.no_chat_server_available, Toast.LENGTH_LONG).show();

												getLoadingDialog().hide(true);
											}
										});

										((ControlActivity)mActivity).tryReconnect(true,false);
									}

								}
							}
						});
						t.start();
					}
				}
			});
		}
	}

	/**
	 * Always builds a new feedback fragment; no reference to it is kept.
	 */
	public void displayFeedback () {
		cleanUpActionBar();

		mTabState = "state feedback";

		mSelectedTabIndex = selectedCategoryTypeId ;

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

					FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
					FeedbackFragment feedbackFragment = FeedbackFragment.newInstance() ;
					ft.replace(R.id.base_fragment, feedbackFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
					ft.addToBackStack(null);
					ft.commit();
				}
			});
		}
	}

	/**
	 * Unlike the other display methods, this one leaves mSelectedTabIndex unchanged.
	 */
	public void displayNewsAndEvents (final int screen) {
		cleanUpActionBar();

		mTabState = "state news";

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

					FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
					// Screens 12, 13, 16, 29 and 30 share one fragment class and differ only by
					// the category string passed in.
					if (screen == 12) {
						newsFragment = NewsFragment.newInstance();
						newsFragment.setNewsLanguage("English");
						ft.replace(R.id.base_fragment, newsFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 13) {
						newsFragment = NewsFragment.newInstance();
						newsFragment.setNewsLanguage("Somali");
						ft.replace(R.id.base_fragment, newsFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 16) {
						newsFragment = NewsFragment.newInstance();
						newsFragment.setNewsLanguage("Jobs");
						ft.replace(R.id.base_fragment, newsFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 29) {
						newsFragment = NewsFragment.newInstance();
						newsFragment.setNewsLanguage("Sports");
						ft.replace(R.id.base_fragment, newsFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 30) {
						newsFragment = NewsFragment.newInstance();
						newsFragment.setNewsLanguage("About_Women");
						ft.replace(R.id.base_fragment, newsFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 27) {
						// Screens 27 and 28 open a list with a header instead of a fragment
						// transaction. The cast requires mActivity to be a ControlActivity, or a
						// ClassCastException is thrown.
						LinearLayout header = CommonUtils.getHeader(mActivity.getString(R.string.select_a_radio), mActivity);

						String themeName = mActivity.getmThemeSelection();

						CommonUtils.showRadioList((ControlActivity)mActivity, header, themeName);
					} else if (screen == 28) {
						LinearLayout header = CommonUtils.getHeader(mActivity.getString(R.string.select_a_tv), mActivity);

						String themeName = mActivity.getmThemeSelection();

						CommonUtils.showTVsList((ControlActivity)mActivity, header, themeName);
					}
				}
			});
		}
	}

	/**
	 * The stored tab state is checked first. Then the tabbed view id selects the profile
	 * sub-screen. With no match, all action bar tabs are removed.
	 */
	public void recreateState () {
		if ("state profile".equals(mTabState)) {
			displayUserProfile(8);
		} else if ("my_info".equals(getTabbedViewObjectId())) {
			displayUserProfile(8);
		} else if ("my_photos".equals(getTabbedViewObjectId())) {
			// Screen 9 has no branch that shows anything, so this path commits nothing.
			displayUserProfile(9);
		} else if ("my_messages".equals(getTabbedViewObjectId())) {
			displayUserProfile(10);
		} else {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mActionBar.removeAllTabs();
					}
				});
			}
		}
	}

	public int getSelectedCategoryTypeId() {
		return selectedCategoryTypeId;
	}

}
