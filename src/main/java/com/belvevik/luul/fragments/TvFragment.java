/*
 * Plays one TV channel's stream in a VideoView and shows a banner ad from one of three ad
 * networks, with a single fallback network when a banner fails. The channel name from newInstance
 * is the key into the application's media station map, and every step uses it: the stream URL, the
 * menu state, the messaging calls and the analytics labels. onCreateView inflates the layout,
 * starts the ad and calls prepare; onResume calls createPlayer again. createPlayer forces
 * landscape and starts a polling loop through updatePlayerTime and hRefresh that shows the
 * progress bar until the video plays. The options menu lets the station's owner open or close its
 * message line, and lets other users message the station.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment for tv playing
 */
public class TvFragment extends BaseNavigationFragment {
    
    /**
     * Banner container shared by all three ad methods; each one re-finds it, adds its own ad view
     * and hides the container again when loading fails.
     */
    RelativeLayout adViewContainer2;
    private AdView adView2;
    private com.google.android.gms.ads.AdView adViewGoogle;
    MMAdView adViewMm;
    private static final String TAG = "TvFragment";
    private static final String ARG_CHANNEL_NAME = "channelName";
    private String channelName;
    TextView bufferpercent;
    private int orientation;
    private AudioManager am;
    VideoView videoHolder;
    Context ct;
    Display display;
    /**
     * Millennial Media banner size in pixels, 320x50 by default; showMillenMediaAdNetwork may
     * overwrite it with a larger size, and the new size stays in these fields.
     */
    int placementWidth = 320;
    int placementHeight = 50;
    Thread firstThread;
    /**
     * Root view returned by onCreateView; createPlayer and the ad methods find their views through
     * it, so they need onCreateView to have run with an attached activity.
     */
    ViewGroup localViewGroup = null;
    boolean playFlag = false;
    
    Menu optionsMenu;
    ProgressBar pbar;
    FrameLayout tvlayout;
    int oldOrientation;
    int verticalCurrentSelect;
    /**
     * Set once the first successful playback is logged and never reset, so each fragment instance
     * sends the success event at most once.
     */
    boolean sentGAnalyticsSuccess = false;
    
    /**
     * Receives the messages posted by updatePlayerTime; msg.what is not read. While the video
     * plays it hides the loading dialog, progress bar and buffer text; otherwise it shows them and
     * starts another round, so the loop runs until isPlaying returns true and then posts nothing
     * more.
     */
    private Handler hRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (videoHolder.isPlaying()) {
                    StateManager.getInstance().getLoadingDialog().hide(true);
                    pbar.setVisibility(View.INVISIBLE);
                    bufferpercent.setVisibility(View.INVISIBLE);
                    if (videoHolder.getBufferPercentage() == 100 || videoHolder.isPlaying()) {
                        
                    } else {
                        bufferpercent.setVisibility(View.INVISIBLE);
                    }
                    // The success event carries the channel name, for example TV_PLAYING_SUCCESS_
                    // followed by the name.
                    if (!sentGAnalyticsSuccess){

                        CommonUtils.sendEventGAnalytics("TV_AND_RADIOS", "TV_PLAYING_SUCCESS_" + channelName, null);
                        sentGAnalyticsSuccess = true;
                    
                    }
                } else {
                    
                    if (!videoHolder.isPlaying()) {
                        // Starts the next round of the loop; without it the progress bar would
                        // stay visible even after playback begins.
                        updatePlayerTime();
                    }
                    pbar.setVisibility(View.VISIBLE);
                    bufferpercent.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Each call starts a new thread that posts one empty message to hRefresh and then sleeps 100
     * ms before it ends; the lock on the class object covers only the creation and start of that
     * thread.
     */
    private void updatePlayerTime() {
        try {
            synchronized (getClass()) {
                
                firstThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The message is posted before the 100 ms sleep, so the handler runs
                            // as soon as the main thread gets to it.
                            hRefresh.sendEmptyMessage(1);
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                    }
                });
                firstThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The channel name is kept in a field and in the arguments Bundle, so a fragment recreated by
     * the system reads it back in onCreate.
     */
    public static final TvFragment newInstance(String channelName) {
        
        TvFragment f = new TvFragment();
        f.setChannelName(channelName);
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_NAME, channelName);
        f.setArguments(args);
        return f;
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A fragment built by newInstance already has the name in its field; one recreated by the
        // system through the default constructor has a null field and reads the name from the
        // arguments Bundle.
        if (channelName == null && getArguments() != null) {
            channelName = getArguments().getString(ARG_CHANNEL_NAME);
        }
        setTitle(channelName);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity != null) {
            // If there is no activity, none of the setup below runs and the method returns the
            // null localViewGroup.
            localViewGroup = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container,
                    R.layout.tv_fragment);
            
            // The ad network number selects the banner: 2 uses Facebook, 1 uses Google AdMob and 3
            // uses Millennial Media, each only while both enable flags are on; any other value
            // shows no banner.
            if (NbsBaseApplication.getInstance().isEnableAdmob()
                    && NbsBaseApplication.getInstance().getAdNetwork() == 2
                    && NbsBaseApplication.getInstance().isEnableTvRadioBannerAds()) {
                showFacebookAdNetwork();
            } else if (NbsBaseApplication.getInstance().isEnableAdmob()
                    && NbsBaseApplication.getInstance().getAdNetwork() == 1
                    && NbsBaseApplication.getInstance().isEnableTvRadioBannerAds()) {
                showAdMoblMedia();
                
            } else if (NbsBaseApplication.getInstance().isEnableAdmob()
                    && NbsBaseApplication.getInstance().getAdNetwork() == 3
                    && NbsBaseApplication.getInstance().isEnableTvRadioBannerAds()) {
                showMillenMediaAdNetwork();
                
            }
            // The AudioManager is cached for dispatchKeyEvent and the context for the error Toast
            // in createPlayer.
            am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            ct = getActivity();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            display = wm.getDefaultDisplay();
            getActivity().setProgressBarVisibility(true);
            pbar = (ProgressBar) localViewGroup.findViewById(R.id.tv_progress);
            bufferpercent = (TextView) localViewGroup.findViewById(R.id.bufferpercent);
            tvlayout = (FrameLayout) localViewGroup.findViewById(R.id.tv_framelayout);
            // Saves the orientation the activity requested before createPlayer forces landscape;
            // onDestroy and the player's error listener restore it.
            orientation = getActivity().getRequestedOrientation();
            // Starts playback while the view is built; onResume then calls createPlayer again, so
            // on first display the player is set up twice.
            prepare();
        }
        
        return localViewGroup;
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
        // Restarts playback each time the fragment resumes, on the same VideoView found again in
        // localViewGroup.
        createPlayer();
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
        // The screen name includes the channel, for example TV SCREEN_ followed by the name.
        CommonUtils.recordScreenViewGAnalytics("TV SCREEN_" + channelName);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the Facebook banner is destroyed here; the Google banner is destroyed in
        // onDestroyView.
        if (adView2 != null) {
            adView2.destroy();
        }
        // Any exception from stopping playback or restoring orientation is caught and its stack
        // trace printed, so teardown goes on.
        try {
            if (videoHolder != null) {
                videoHolder.stopPlayback();
                videoHolder = null;
            }
            // restore the orientation the activity had before playback
            getActivity().setRequestedOrientation(orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroyView() {
        if (adViewGoogle != null) {
            adViewGoogle.destroy();
            adViewGoogle = null;
        }
        super.onDestroyView();
    }
    
    /**
     * Stops the player only for the back key and returns true for every key. The event argument is
     * not read, so the error listener in createPlayer passes null.
     */
    public boolean onKeyDown(int keycode, KeyEvent e) {
        if (keycode == KeyEvent.KEYCODE_BACK) {
            try {
                stopPlayer();
                
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        
        return true;
    }
    
    public void prepare() {
        try {
            // Stopping first means that a player left from an earlier call stops before
            // createPlayer finds the view and starts it again.
            stopPlayer();
            createPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void stopPlayer() {
        try {
            if (videoHolder != null) {
                videoHolder.setKeepScreenOn(false);
                videoHolder.stopPlayback();
                // Clearing the field is harmless to a later restart, because createPlayer looks
                // the VideoView up again in localViewGroup.
                videoHolder = null;
            }
            // Asks for garbage collection twice, through System and through Runtime; both are only
            // hints that the VM may ignore.
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /** Adjusts the music stream volume for key events other than the volume keys. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Volume keys are not consumed here, so they get their normal handling.
            return false;
        default:
            // The event goes to the activity first; the volume change below follows for any
            // non-volume key.
            getActivity().dispatchKeyEvent(event);
            // ACTION_UP raises the music stream by 3 and every other action lowers it by 3; a full
            // key press sends ACTION_DOWN then ACTION_UP, so from volume 7 the stream goes to 4
            // and back to 7.
            if (action == KeyEvent.ACTION_UP) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC) + 3,
                        AudioManager.FLAG_SHOW_UI);
                
            } else {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC) - 3,
                        AudioManager.FLAG_SHOW_UI);
            }
            return true;
        }
    }
    
    public void createPlayer() {
        try {
            
            // The view is found afresh on each call because stopPlayer clears the field.
            videoHolder = (VideoView) localViewGroup.findViewById(R.id.video_view);
            videoHolder.setVisibility(View.VISIBLE);
            
            // On a playback error it shows a Toast, restores the saved orientation, stops the
            // player, calls onKeyDown with a non-back code and logs the failure. Returning true
            // marks the error as handled, so VideoView shows no error dialog of its own.
            videoHolder.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(ct, R.string.request_failed, Toast.LENGTH_LONG).show();
                    getActivity().setRequestedOrientation(orientation);
                    stopPlayer();
                    onKeyDown(11, null);
                    
                    CommonUtils.sendEventGAnalytics("TV_AND_RADIOS", "TV_PLAYING_FAILED_" + channelName, null);

                    return true;
                }
            });
            videoHolder.seekTo(-1);
            // Playback always runs in landscape; the earlier orientation saved in onCreateView is
            // restored later.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // If no station is stored under channelName, get returns null and the call fails; the
            // outer catch prints the exception and nothing plays.
            String url = NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getStreamingUrl();
            
            // A null or empty URL skips setVideoURI, but start and the polling loop still run.
            if (!TextUtils.isEmpty(url)) {
                videoHolder.setVideoURI(Uri.parse(url));
            }
            videoHolder.start();
            videoHolder.requestFocus();
            // Starts the loop that keeps the progress bar shown until the video plays.
            updatePlayerTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clearing first keeps repeated calls from adding the inflated items twice.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.media_stations_menu, menu);
            optionsMenu = menu;
            
            MenuItem sendMessageTitleMenuItem = menu.findItem(R.id.send_message_menu);
            MenuItem messageControlTitleMenuItem = menu.findItem(R.id.message_control_menu);
            
            MenuItem messagingOffMenuItem = menu.findItem(R.id.messaging_off);
            MenuItem messagingOnMenuItem = menu.findItem(R.id.messaging_on);
            
            // The current user owns this station when both ids have the same int value; the owner
            // gets the messaging on/off items and never the send-message item.
            if (NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getUserId()
                    .intValue() == StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()
                    .intValue()) {
                // flag is 1 when the station's message line is open and 0 when it is closed; it
                // picks which radio item is checked and which title the control item shows.
                int flag = 0;
                sendMessageTitleMenuItem.setVisible(false);
                if (NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getMessageLineOpened()) {
                    flag = 1;
                } else {
                    flag = 0;
                }
                
                switch (flag) {
                case 0:
                    messagingOffMenuItem.setChecked(true);
                    if (messageControlTitleMenuItem != null) {
                        // Titles end in four spaces, here and in every title set below.
                        messageControlTitleMenuItem.setTitle(getString(R.string.messaging_off) + "    ");
                    }
                    break;
                case 1:
                    messagingOnMenuItem.setChecked(true);
                    if (messageControlTitleMenuItem != null) {
                        messageControlTitleMenuItem.setTitle(getString(R.string.messaging_on) + "    ");
                    }
                    break;
                default:
                    break;
                }
            } else {
                // Other users never see the on/off items; they see the send-message item only when
                // the line is open and the station has a positive user id, titled with the
                // station's short name.
                messagingOffMenuItem.setVisible(false);
                messagingOnMenuItem.setVisible(false);
                messageControlTitleMenuItem.setVisible(false);
                if (NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getMessageLineOpened()
                        && (NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getUserId()) > 0) {
                    
                    sendMessageTitleMenuItem.setTitle(getString(R.string.send_message_to) + " "
                            + NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getShortName()
                            + "    ");
                    
                } else {
                    sendMessageTitleMenuItem.setVisible(false);
                }
                
            }
            
        } catch (Exception e) {
            
            // A missing station or a null menu item lands here, leaving the menu as far as it was
            // set up.
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // optionsMenu comes from onCreateOptionsMenu, which must have run before any item can be
        // selected.
        MenuItem messageControlTitleMenuItem = optionsMenu.findItem(R.id.message_control_menu);
        
        // The map is only filled and sent by the two messaging cases.
        Map<String, String> updatedData = new HashMap<String, String>();
        
        switch (item.getItemId()) {
        
        case R.id.send_message_menu:
            
            int userId = (NbsBaseApplication.getInstance().getMediaStationList().get(channelName)).getUserId();
            
            // A positive station user id switches to portrait, stores the chat target in
            // StateManager and opens it; an id of 0 or less only shows the request_failed Toast.
            if (userId > 0) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                StateManager.getInstance().setSelectedRemoteChatUserId(userId);
                StateManager.getInstance().setSelectedChatName(channelName);
                StateManager.getInstance().setSelectedChatProfileImageUrl(
                        NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getLogoUrl());
                StateManager.getInstance().displayUserProfile(17);
                
                CommonUtils.sendEventGAnalytics("TV_AND_RADIOS", "TV_MESSAGES_SENT_TO_" + channelName, null);
                 
                
            } else {
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
            }
            break;
        
        case R.id.messaging_on:
            item.setChecked(true);
            if (messageControlTitleMenuItem != null) {
                messageControlTitleMenuItem.setTitle(getString(R.string.messaging_on) + "    ");
            }
            // The station's flag is changed in the shared model first, and then the same change is
            // sent through callCommonApisWS with five keys, the last one carrying true.
            NbsBaseApplication.getInstance().getMediaStationList().get(channelName).setMessageLineOpened(true);
            updatedData.put("user_action", "update_media_station_message_on_off");
            updatedData.put("user_id",
                    String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
            updatedData.put("email",
                    String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
            updatedData.put("media_station_id",
                    String.valueOf(NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getId()));
            updatedData.put("message_line_opened", "true");
            StateManager.getInstance().callCommonApisWS(updatedData);
            
            CommonUtils.sendEventGAnalytics("TV_AND_RADIOS", "TV_MESSAGING_ON_" + channelName, null);

            
            break;
        
        case R.id.messaging_off:
            item.setChecked(true);
            if (messageControlTitleMenuItem != null) {
                messageControlTitleMenuItem.setTitle(getString(R.string.messaging_off) + "    ");
                
            }
            // Mirrors the messaging_on case with the flag and the message_line_opened value set to
            // false.
            NbsBaseApplication.getInstance().getMediaStationList().get(channelName).setMessageLineOpened(false);
            updatedData.put("user_action", "update_media_station_message_on_off");
            updatedData.put("user_id",
                    String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
            updatedData.put("email",
                    String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
            updatedData.put("media_station_id",
                    String.valueOf(NbsBaseApplication.getInstance().getMediaStationList().get(channelName).getId()));
            updatedData.put("message_line_opened", "false");
            StateManager.getInstance().callCommonApisWS(updatedData);
            
            CommonUtils.sendEventGAnalytics("TV_AND_RADIOS", "TV_MESSAGING_OFF_" + channelName, null);

            
            break;
        default:
            break;
        
        }
        
        // Every item, handled or not, is passed on to the base class, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
    
    private void showFacebookAdNetwork() {
        try {
            
            adViewContainer2 = (RelativeLayout) localViewGroup.findViewById(R.id.tv_ad_banner);
            // An older Facebook banner is destroyed first, so adView2 holds only the newest one.
            if (adView2 != null) {
                adView2.destroy();
            }
            adView2 = new AdView(getActivity(), NbsBaseApplication.getInstance().getTvAdBanner(), AdSize.BANNER_320_50);
            // Add the adView2 to the view hierarchy. The view will have no size
            // until the ad is loaded.
            adViewContainer2.addView(adView2);
            adView2.setVisibility(View.VISIBLE);
            adViewContainer2.setVisibility(View.VISIBLE);
            // Set an AdListener on the adView2 to track the ad events
            adView2.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    // Hide the banner and try the fallback ad network
                    adViewContainer2.setVisibility(View.GONE);
                    
                    CommonUtils.sendEventGAnalytics("ADS", "TV_BANNER_LOAD_FAILED", null);

                    // With fallback 1, a failed Facebook banner moves to AdMob, and if AdMob also
                    // fails its own check finds neither 3 nor 2 and stops, so a chain switches
                    // networks at most once.
                    if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
                        showMillenMediaAdNetwork();
                    } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1) {
                        showAdMoblMedia();
                        
                    }
                    
                }
                
                @Override
                public void onAdLoaded(Ad ad) {
                    CommonUtils.sendEventGAnalytics("ADS", "TV_BANNER_LOAD_SUCCESS", null);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    CommonUtils.sendEventGAnalytics("ADS", "TV_BANNER_CLICKED", null);
                    
                }
            });
            
            // Initiate a request to load an ad.
            adView2.loadAd();
        } catch (Exception e) {
            // Exceptions go to ACRA only when its debug flag is on; they are always written to the
            // log.
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }
    }
    
    private void showAdMoblMedia() {
        try {
            
            adViewContainer2 = (RelativeLayout) localViewGroup.findViewById(R.id.tv_ad_banner);
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(getActivity());
            // Kept in a field so that onDestroyView can destroy it.
            adViewGoogle = adView;
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            adView.setAdUnitId(NbsBaseApplication.getInstance().getGoogleTvAdBanner());
            AdRequest.Builder adRequest = new AdRequest.Builder();
            
            adViewContainer2.addView(adView);
            adView.setVisibility(View.VISIBLE);
            adViewContainer2.setVisibility(View.VISIBLE);
            // Set an AdListener on the adView to track the ad events
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
                
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed AdMob banner hides the container and tries Millennial Media for
                    // fallback 3 or Facebook for fallback 2; with fallback 2, a Facebook failure
                    // then finds no fallback it handles and stops.
                    adViewContainer2.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "TV_BANNER_LOAD_FAILED", null);
                    
                    if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
                        showMillenMediaAdNetwork();
                    } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2) {
                        showFacebookAdNetwork();
                    }
                    
                }
                
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Opening the ad is logged under a click event name.
                    CommonUtils.sendEventGAnalytics("ADS", "TV_BANNER_LOAD_CLICKED", null);
                    
                }
                
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
                
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    CommonUtils.sendEventGAnalytics("ADS", "TV_BANNER_LOAD_SUCCESS", null);
                }
                
            });
            
            // Initiate a request to load an ad.
            adView.loadAd(adRequest.build());
            
        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }
    }
    
    private void showMillenMediaAdNetwork() {
        try {
            // Picks the largest size that CommonUtils.canFit accepts for this activity, 728x90 and
            // then 480x60; if neither fits, the size stays as the fields already hold it, 320x50
            // on a first call.
            if (CommonUtils.canFit(728, getActivity())) {
                placementWidth = 728;
                placementHeight = 90;
            } else if (CommonUtils.canFit(480, getActivity())) {
                placementWidth = 480;
                placementHeight = 60;
            }

            adViewContainer2 = (RelativeLayout) localViewGroup.findViewById(R.id.tv_ad_banner);
            // Create a new ad
            adViewMm = new MMAdView(getActivity());

            adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaTvAdBanner());

            // Create the request metadata
            MMRequest request = new MMRequest();

            adViewMm.setMMRequest(request);
            adViewMm.setId(MMSDK.getDefaultAdId());
            adViewMm.setWidth(placementWidth);
            adViewMm.setHeight(placementHeight);
            adViewContainer2.addView(adViewMm);

            adViewMm.setVisibility(View.VISIBLE);
            adViewContainer2.setVisibility(View.VISIBLE);
            adViewMm.setListener(new RequestListener() {

            	@Override
				public void requestFailed(MMAd arg0, MMException e) {
					// A failed Millennial Media banner only hides the container; this network has
					// no fallback.
					adViewContainer2.setVisibility(View.GONE);
					CommonUtils.sendEventGAnalytics("ADS", "TV_BANNER_FAILED", null);
				}
				@Override
				public void requestCompleted(MMAd arg0) {
					// A completed request makes the container visible again, in case an earlier
					// failure had hidden it.
					adViewContainer2.setVisibility(View.VISIBLE);
					CommonUtils.sendEventGAnalytics("ADS", "TV_BANNER_SUCCESS", null);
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
				
				@Override
				public void onSingleTap(MMAd arg0) {
                    CommonUtils.sendEventGAnalytics("ADS", "TV_BANNER_CLICKED", null);
				}
			});

            // Request ad request
            adViewMm.getAd();
        
        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }
    }
}
