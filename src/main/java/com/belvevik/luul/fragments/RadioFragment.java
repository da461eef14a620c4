/*
 * Plays a radio stream for one named channel, shows a banner from one of three ad libraries, and
 * builds an options menu for the channel's messaging line. The channel name keys the
 * application-wide media station map, which supplies the stream URL, owner id, messaging flag,
 * short name and logo. onCreateView inflates the skinned layout, picks an ad library from the
 * application's settings, wires the views in init, then builds a fresh MediaPlayer and starts
 * asynchronous preparation. The Play and Pause buttons alternate between startPlaying and
 * stopPlaying; stopping releases the player and builds an unprepared replacement, so the next Play
 * prepares it again. A failed banner load can hand over to a fallback ad library named by the
 * application's settings.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.MediaStation;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A fragment for RADIO.
 *
 */
public class RadioFragment extends BaseNavigationFragment implements android.view.View.OnClickListener {
  private static final String TAG ="RadioFragment";
  private static final String ARG_CHANNEL_NAME = "channelName";

  /**
   * The one player for this fragment; stopPlaying replaces it with a new instance and onDestroy
   * releases it, so any older reference to it must not be reused.
   */
  private MediaPlayer player;
  private ProgressBar progressBar;
  /**
   * Only one of the two is shown and enabled at a time: startPlaying shows Stop, stopPlaying shows
   * Start.
   */
  private Button btnStart, btnStop;
  private TextView status, title;
  /**
   * Key into the media station map; the stream URL, owner, messaging flag and logo are all looked
   * up by this exact name.
   */
  private String channelName;
  private View rootView;

  // AD REALTED
  private AdView adView2;
  /**
   * Kept so onDestroyView can destroy the Google banner; the com.facebook.ads banner in adView2 is
   * destroyed in onDestroy instead.
   */
  private com.google.android.gms.ads.AdView adViewGoogle;
  /**
   * Banner container shared by all three ad paths; each path adds its own view, and the failure
   * listeners hide the container.
   */
  RelativeLayout adViewContainer2;

  MMAdView adViewMm;
  /**
   * Default MMAdView size of 320 by 50; showMillenMediaAdNetwork overwrites these fields when the
   * screen fits a wider banner, and the new values stay for later calls.
   */
  int placementWidth = 320, placementHeight = 50;
  /**
   * Set by onCreateOptionsMenu so onOptionsItemSelected can find the title item; it stays null
   * until the menu has been created.
   */
  Menu optionsMenu;
  /**
   * Makes the playing-success event go out once per fragment instance, even when playback is
   * restarted with Play.
   */
  boolean sentGAnalyticsSuccess = false;

  /**
   * The name goes both into the field and into the arguments bundle: the field serves this
   * instance at once, and the bundle restores it after the system recreates the fragment through
   * the no-argument constructor.
   */
  public static final RadioFragment newInstance(String channelName) {
    RadioFragment fragment = new RadioFragment();
    fragment.setChannelName(channelName);
    Bundle args = new Bundle();
    args.putString(ARG_CHANNEL_NAME, channelName);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
    // fragment.
    this.setHasOptionsMenu(true);
    // channelName is read back from the arguments that newInstance stores, so it survives
    // recreation of the fragment.
    if (channelName == null && getArguments() != null) {
      channelName = getArguments().getString(ARG_CHANNEL_NAME);
    }
    // The channel name doubles as the screen title.
    setTitle(channelName);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Activity activity = getActivity();
    if (activity != null) {
      // The layout comes through SkinSelector for the current theme, so each skin's layout must
      // hold the ids that init and the ad methods look up.
      rootView = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container,
        R.layout.radio_fragment);

      // A banner needs both the global ad switch and the TV/radio banner switch; the network code
      // then picks the library: 2 for com.facebook.ads, 1 for the Google AdView, 3 for MMAdView,
      // and any other code shows no banner.
      if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 2 && NbsBaseApplication.getInstance().isEnableTvRadioBannerAds()) {
        showFacebookAdNetwork();
      } else if ((NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 1 && NbsBaseApplication.getInstance().isEnableTvRadioBannerAds())) {
        showAdMoblMedia();
      } else if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 3 && NbsBaseApplication.getInstance().isEnableTvRadioBannerAds()) {
        showMillenMediaAdNetwork();
      }

      // init must run before startPlaying, which uses the buttons and progress bar it looks up.
      init();
      // A player can remain from an earlier view of this same fragment instance; it is released
      // before a new one is built.
      if (player != null) {
        player.release();
        player = null;
      }
      initMediaPlayer();
      // Playback starts as soon as the view exists, without waiting for a Play tap.
      startPlaying();
    }
    return rootView;
  }

  /**
   * Looks up the controls in rootView and registers this fragment as their click listener; if a
   * lookup fails, the exception is caught and the fields after it stay unset.
   */
  private void init() {
    try {
      progressBar = ((ProgressBar) rootView.findViewById(R.id.radio_progress));

      btnStart = (Button) rootView.findViewById(R.id.play);
      btnStop = (Button) rootView.findViewById(R.id.pause);

      btnStart.setOnClickListener(this);
      btnStop.setOnClickListener(this);

      status = (TextView) rootView.findViewById(R.id.status);
      title = (TextView) rootView.findViewById(R.id.title);
      title.setText(channelName);
    } catch (Exception e) {

    }
  }

  /**
   * Always creates a new player, but gives it a data source only when the channel name, the
   * station map, the station and a non-empty streaming URL are all present; otherwise the player
   * stays idle, and prepareAsync in startPlaying throws inside its own try block.
   */
  private void initMediaPlayer() {
    player = new MediaPlayer();
    try {
      if (channelName != null) {
        if (player != null) {
          if (NbsBaseApplication.getInstance().getMediaStationList() != null) {
            // The lookup is by exact name; an unknown channel yields null and the player gets no
            // source.
            MediaStation mediaStation = NbsBaseApplication.getInstance().getMediaStationList().get(channelName);
            if (mediaStation != null) {
              String radioStreamingUrl = mediaStation.getStreamingUrl();
              if (!TextUtils.isEmpty(radioStreamingUrl)) {
                player.setDataSource(radioStreamingUrl);
              }
            }
          }
        }
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // The buffering listener only logs the percentage and changes no UI.
    player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
      public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d("TemplateRadioStreaming", "MainActivity.initMediaPlayer().new OnBufferingUpdateListener() {...}: "
          + percent);
      }
    });
  }

  @Override
  public void onRefresh() {

  }

  @Override
  public void onResume() {
    super.onResume();
  }


  public String getChannelName() {
    return channelName;
  }

  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }

  @Override
  public void onStart() {
    super.onStart();


    // The screen name is a fixed prefix plus the channel, so channel "Jazz" is recorded as "RADIO
    // SCREEN_Jazz".
    CommonUtils.recordScreenViewGAnalytics("RADIO SCREEN_" + channelName);
  }

  /**
   * Destroys the com.facebook.ads banner, then stops and releases the player. stop has its own try
   * because MediaPlayer throws IllegalStateException when stopped from an idle or already stopped
   * state, and release must still run after that.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (adView2 != null) {
      adView2.destroy();
    }
    try {
      if (player != null) {
        try {
          player.stop();
        } catch (IllegalStateException e) {
        }
        player.release();
        player = null;
      }
    } catch (Exception e) {

    }
  }

  @Override
  public void onDestroyView() {
    // The Google banner is destroyed along with the view that holds it, and the reference is
    // cleared so a recreated view builds a new one.
    if (adViewGoogle != null) {
      adViewGoogle.destroy();
      adViewGoogle = null;
    }
    super.onDestroyView();
  }

  /**
   * Switches the UI to the playing state with the spinner shown, then starts asynchronous
   * preparation; it expects a freshly built player, as onCreateView and stopPlaying leave it. When
   * preparation ends, the listener hides the loading dialog and spinner, sets the status text and
   * starts playback.
   */
  private void startPlaying() {
    try {
      // Start is hidden and disabled first, so a second tap cannot call prepareAsync again while
      // the player is already preparing.
      btnStart.setEnabled(false);
      btnStart.setVisibility(View.GONE);
      btnStop.setVisibility(View.VISIBLE);
      btnStop.setEnabled(true);
      progressBar.setVisibility(View.VISIBLE);

      player.prepareAsync();

      player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

          try {
            // The shared loading dialog from StateManager stays up until the stream is ready.
            StateManager.getInstance().getLoadingDialog().hide(true);
            progressBar.setVisibility(View.GONE);
            status.setText(R.string.playing);
            player.start();

            if (!sentGAnalyticsSuccess) {
              CommonUtils.sendEventGAnalytics("TV_AND_RADIOS", "TV_PLAYING_SUCCESS_" + channelName, null);
              sentGAnalyticsSuccess = true;
            }
          } catch (Exception e) {
          }
        }
      });

    } catch (Exception e) {

    }
  }

  /**
   * Tears down the current player and puts a fresh, unprepared one in its place, then flips the
   * buttons back to Play.
   */
  private void stopPlaying() {
    try {
      // While the stream is still preparing, isPlaying() is false. The player is then released
      // without stop and the buttons flip back to Play.
      if (player.isPlaying()) {
        status.setText(R.string.paused);

        player.stop();
      }
      // release runs whether or not the stream was playing, so a player that is still preparing is
      // dropped too.
      player.release();
      progressBar.setVisibility(View.GONE);

      // A released MediaPlayer cannot be reused, so startPlaying needs this new instance to call
      // prepareAsync on.
      initMediaPlayer();

      btnStart.setEnabled(true);
      btnStart.setVisibility(View.VISIBLE);
      btnStop.setVisibility(View.GONE);
      btnStop.setEnabled(false);
    } catch (Exception e) {

    }
  }

  @Override
  public void onClick(View v) {
    // Dispatches on the view id; the two ids belong to the buttons registered in init.
    switch (v.getId()) {

      case R.id.play:
        startPlaying();
        break;
      case R.id.pause:
        stopPlaying();
        break;
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    try {
      // Clearing first removes items already in the menu, so only this fragment's items remain
      // after the inflate.
      menu.clear();
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.media_stations_menu, menu);
      this.optionsMenu = menu;

      MenuItem sendMessageTitleMenuItem = menu.findItem(R.id.send_message_menu);
      MenuItem messageControlTitleMenuItem = menu.findItem(R.id.message_control_menu);
      MenuItem messagingOffMenuItem = menu.findItem(R.id.messaging_off);
      MenuItem messagingOnMenuItem = menu.findItem(R.id.messaging_on);

// IF OWNER THEN CONTROLS MESSAGING
      if (NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getUserId().intValue() == StateManager
        .getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue()) {
        // Owners do not message themselves, so the send item is hidden and the checked toggle
        // mirrors the station's messaging flag.
        sendMessageTitleMenuItem.setVisible(false);
        Boolean isMessageLineOpened = NbsBaseApplication.getInstance().getMediaStationList().get(channelName)
          .getMessageLineOpened();
        // false maps to 0 and true to 1; a null flag throws on unboxing, and the catch skips the
        // rest of the menu setup.
        int optionMenuToShow = ((isMessageLineOpened) ? 1 : 0);
// SELECT THE RIGHT MENU OPTION TO SHOW
        switch (optionMenuToShow) {
          case 0: // MESSAGING OFF
            messagingOffMenuItem.setChecked(true);
            if (messageControlTitleMenuItem != null) {
              messageControlTitleMenuItem
                .setTitle(getString(R.string.messaging_off) + "    ");
            }
            break;
          case 1: // MESSAGING ON
            messagingOnMenuItem.setChecked(true);
            if (messageControlTitleMenuItem != null) {
              messageControlTitleMenuItem
                .setTitle(getString(R.string.messaging_on) + "    ");
            }
            break;
        }
// IF NOT THE OWNER CAN SEND MESSAGE TO OWNER, BUT MUST HAVE AN OWNER AND MESSAGING ENABLED
      } else {
        // Non-owners never see the owner's toggles or title item.
        messagingOffMenuItem.setVisible(false);
        messagingOnMenuItem.setVisible(false);
        messageControlTitleMenuItem.setVisible(false);
        // The send item shows only when the line is open and the owner id is positive; for
        // example, owner id 0 hides it even with messaging open.
        if (NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getMessageLineOpened()
          && NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getUserId() > 0) {
          sendMessageTitleMenuItem.setTitle(getString(R.string.send_message_to) + " "
            + NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getShortName()
            + "    ");
        } else {
          sendMessageTitleMenuItem.setVisible(false);
        }
      }
    } catch (Exception e) {

    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    MenuItem messageControlTitleMenuItem = optionsMenu.findItem(R.id.message_control_menu);
    // Field map for the request: action name, the user's id and email, the station id, and the new
    // flag as the text "true" or "false".
    Map<String, String> updatedData = new HashMap<String, String>();
    switch (item.getItemId()) {
      case R.id.message_control_menu:
        break;
      case R.id.messaging_on:
        item.setChecked(true);
        if (messageControlTitleMenuItem != null) {
          messageControlTitleMenuItem.setTitle(getString(R.string.messaging_on)
            + "    ");
        }
        // The cached station is changed directly, so the next menu rebuild reads the new state
        // from the map.
        NbsBaseApplication.getInstance().getMediaStationList().get(channelName).setMessageLineOpened(true);
        updatedData.put("user_action", "update_media_station_message_on_off");
        updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser()
          .getId()));
        updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser()
          .getEmail()));
        updatedData.put("media_station_id", String.valueOf(NbsBaseApplication.getInstance().getMediaStationList()
          .get(channelName).getId()));
        updatedData.put("message_line_opened", "true");
        StateManager.getInstance().callCommonApisWS(updatedData);
        CommonUtils.sendEventGAnalytics("TV_AND_RADIOS", "RADIO_MESSAGING_ON " + channelName, null);
        break;
      case R.id.messaging_off:
        item.setChecked(true);
        if (messageControlTitleMenuItem != null) {
          messageControlTitleMenuItem.setTitle(getString(R.string.messaging_off)
            + "    ");
        }
        NbsBaseApplication.getInstance().getMediaStationList().get(channelName).setMessageLineOpened(false);
        updatedData.put("user_action", "update_media_station_message_on_off");
        updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser()
          .getId()));
        updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser()
          .getEmail()));
        updatedData.put("media_station_id", String.valueOf(NbsBaseApplication.getInstance().getMediaStationList()
          .get(channelName).getId()));
        updatedData.put("message_line_opened", "false");
        StateManager.getInstance().callCommonApisWS(updatedData);
        CommonUtils.sendEventGAnalytics("TV_AND_RADIOS", "RADIO_MESSAGING_OFF " + channelName, null);
        break;
      case R.id.send_message_menu:
        // Unboxes the owner id; an id of 0 or less means nobody to message, and a toast reports
        // failure.
        int mediaOwnerId = NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getUserId();
        if (mediaOwnerId > 0) {
          // Locks the activity to portrait, then records the owner id, channel name and logo in
          // StateManager before displayUserProfile is called.
          getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

// SET WHO YOU ARE MESSAGING
          StateManager.getInstance().setSelectedRemoteChatUserId(mediaOwnerId);
          StateManager.getInstance().setSelectedChatName(channelName);
          StateManager.getInstance().setSelectedChatProfileImageUrl(
            NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getLogoUrl());
          StateManager.getInstance().displayUserProfile(17);
          CommonUtils.sendEventGAnalytics("TV_AND_RADIOS", "RADIO_MESSAGES_SENT_TO " + channelName, null);
        } else {
          Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
        }
        break;
    }
    // Every item, handled or not, still goes to the superclass, which decides the return value.
    return super.onOptionsItemSelected(item);
  }

  /**
   * Puts a new 320 by 50 com.facebook.ads banner into the shared container and loads it,
   * destroying any earlier one first. On error, the container is hidden and the fallback code
   * picks 3 for MMAdView or 1 for the Google AdView; code 2 is not checked here, so this handler
   * never starts this library again.
   */
  private void showFacebookAdNetwork() {
    try {
      // The container is looked up on each call because this method can also run from another
      // library's failure callback.
      adViewContainer2 = (RelativeLayout) rootView.findViewById(R.id.radio_ad_banner);
      if (adView2 != null) {
        adView2.destroy();
      }
      adView2 = new AdView(getActivity(), NbsBaseApplication.getInstance().getRadioAdBanner(), AdSize.BANNER_320_50);
      adViewContainer2.addView(adView2);
      adView2.setVisibility(View.VISIBLE);
      adViewContainer2.setVisibility(View.VISIBLE);

      adView2.setAdListener(new AdListener() {

        @Override
        public void onError(Ad ad, AdError error) {
          adViewContainer2.setVisibility(View.GONE);
          CommonUtils.sendEventGAnalytics("ADS", "RADIO_BANNER_LOAD_FAILED", null);
          if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
            showMillenMediaAdNetwork();
          } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1) {
            showAdMoblMedia();
          }
        }

        @Override
        public void onAdLoaded(Ad ad) {
          CommonUtils.sendEventGAnalytics("ADS", "RADIO_BANNER_LOAD_SUCCESS", null);
        }

        @Override
        public void onAdClicked(Ad ad) {
          CommonUtils.sendEventGAnalytics("ADS", "RADIO_BANNER_CLICKED", null);
        }

      });

      adView2.loadAd();
    } catch (Exception e) {
      if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
        CommonUtils.sendCaughtExceptionToAcra(e);
      }
      Log.e("DoBackgroundTask", e.getMessage(), e);
    }
  }

  /**
   * Builds a Google banner in the standard BANNER size, keeps it in adViewGoogle for
   * onDestroyView, adds it to the shared container and loads it with a plain request. On failure,
   * the container is hidden and the fallback code picks 3 for MMAdView or 2 for the Facebook
   * banner, never this library again.
   */
  private void showAdMoblMedia() {
    try {
      adViewContainer2 = (RelativeLayout) rootView.findViewById(R.id.radio_ad_banner);
      com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(getActivity());
      adViewGoogle = ad;
      ad.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
      ad.setAdUnitId(NbsBaseApplication.getInstance().getGoogleRadioAdBanner());
      // Create an ad request.
      AdRequest.Builder adRequest = new AdRequest.Builder();
      adViewContainer2.addView(ad);
      ad.setVisibility(View.VISIBLE);
      adViewContainer2.setVisibility(View.VISIBLE);
      ad.setAdListener(new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdClosed() {
          super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
          super.onAdFailedToLoad(errorCode);
          adViewContainer2.setVisibility(View.GONE);
          CommonUtils.sendEventGAnalytics("ADS", "RADIO_BANNER_LOAD_FAILED", null);
          if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
            showMillenMediaAdNetwork();
          } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2) {
            showFacebookAdNetwork();
          }
        }

        @Override
        public void onAdOpened() {
          super.onAdOpened();
          // Opening the ad is logged under the clicked event name.
          CommonUtils.sendEventGAnalytics("ADS", "RADIO_BANNER_LOAD_CLICKED", null);
        }

        @Override
        public void onAdLeftApplication() {
          super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          CommonUtils.sendEventGAnalytics("ADS", "RADIO_BANNER_LOAD_SUCCESS", null);
        }

      });
      // Start loading the ad.
      ad.loadAd(adRequest.build());
    } catch (Exception e) {
      if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
        CommonUtils.sendCaughtExceptionToAcra(e);
      }
      Log.e("DoBackgroundTask", e.getMessage(), e);
    }
  }

  /**
   * Picks the widest banner the screen fits: 728 wide gives 728 by 90, else 480 wide gives 480 by
   * 60, else the 320 by 50 defaults stay. For example, canFit(728) false and canFit(480) true
   * sizes the view 480 by 60. This library has no fallback, so a failure only hides the container.
   */
  private void showMillenMediaAdNetwork() {
    try {
      if (CommonUtils.canFit(728, getActivity())) {
        placementWidth = 728;
        placementHeight = 90;
      } else if (CommonUtils.canFit(480, getActivity())) {
        placementWidth = 480;
        placementHeight = 60;
      }
      adViewContainer2 = (RelativeLayout) rootView.findViewById(R.id.radio_ad_banner);
      adViewMm = new MMAdView(getActivity());
      adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaRadioAdBanner());
      final MMRequest request = new MMRequest();
      adViewMm.setMMRequest(request);
      adViewMm.setId(MMSDK.getDefaultAdId());
      adViewMm.setWidth(placementWidth);
      adViewMm.setHeight(placementHeight);

      adViewContainer2.addView(adViewMm);
      adViewMm.setVisibility(View.VISIBLE);
      adViewContainer2.setVisibility(View.VISIBLE);
      adViewMm.setListener(new RequestListener() {

        @Override
        public void requestFailed(MMAd mmAd, MMException mmException) {
          adViewContainer2.setVisibility(View.GONE);
          CommonUtils.sendEventGAnalytics("ADS", "RADIO_BANNER_FAILED", null);
        }

        @Override
        public void requestCompleted(MMAd mmAd) {
          // The container is shown again once a request completes.
          adViewContainer2.setVisibility(View.VISIBLE);
          CommonUtils.sendEventGAnalytics("ADS", "RADIO_BANNER_SUCCESS", null);
        }

        @Override
        public void MMAdOverlayLaunched(MMAd mmAd) {

        }

        @Override
        public void MMAdRequestIsCaching(MMAd mmAd) {

        }

        @Override
        public void onSingleTap(MMAd mmAd) {
          CommonUtils.sendEventGAnalytics("ADS", "RADIO_BANNER_CLICKED", null);
        }

        @Override
        public void MMAdOverlayClosed(MMAd mmAd) {

        }

      });
      // getAd starts the request; its outcome arrives through the listener set above.
      adViewMm.getAd();
    } catch (Exception e) {
      if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
        CommonUtils.sendCaughtExceptionToAcra(e);
      }
      Log.e("DoBackgroundTask", e.getMessage(), e);
    }
  }
}
