/*
 * Handles a tap in the TV station list. It skips placeholder rows, dismisses the dialog, may start
 * an interstitial ad in the background, then either starts a parse task to resolve a stream
 * address or launches the player directly. The station is found in the application's station map
 * by the tapped row's text. Stations whose logo URL holds the marker "inapp_parse" go to a parse
 * task: three named stations have their own tasks, and any other station goes to
 * TvStreamParseTask.
 */
package com.belvevik.luul.utils;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.model.MediaStation;

class TvStationClickListener implements AdapterView.OnItemClickListener {
    private final String[] listArray;
    private final AlertDialog dialogDetails;
    private final ControlActivity context;

    TvStationClickListener(String[] listArray, AlertDialog dialogDetails, ControlActivity activity) {
        this.listArray = listArray;
        this.dialogDetails = dialogDetails;
        this.context = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stays null when listArray is null or empty; then only the dialog is dismissed.
        String longName = null;

        if ((this.listArray != null) && (this.listArray.length > 0)) {
            // position must lie within listArray.
            longName = this.listArray[position];
            // entries starting with "..." cannot be selected
            if ((longName != null) && (longName.startsWith("..."))) {
                // Returning before the dismiss below keeps the dialog open and starts nothing.
                return;
            }
        }

        if (this.dialogDetails != null) {
            this.dialogDetails.dismiss();
        }

        if ((this.listArray != null) && (this.listArray.length > 0)) {
            // Ads start only when both the AdMob flag and the secondary interstitial flag are
            // enabled.
            if ((NbsBaseApplication.getInstance().isEnableAdmob()) && (NbsBaseApplication.getInstance().isEnableSecondaryInterstitialAds())) {
                Thread timer = new Thread(new InterstitialAdThread(this.context));
                timer.start();
            }
            MediaStation mediaStation = NbsBaseApplication.getInstance().getMediaStationList().get(longName);

            // Any exception from the lookup, starting a task or launching the player is discarded,
            // leaving the dialog already dismissed.
            try {
                // The named checks come first, so Puntland TV, SBC TV and Royal TV never reach the
                // generic inapp_parse branch.
                if ((mediaStation != null) && ("Puntland TV".equals(mediaStation.getLongName())) && (mediaStation.getLogoUrl() != null) && (mediaStation.getLogoUrl().equals("inapp_parse"))) {
                    String navUrl = "http://www.puntlandtvradio.com/";
                    new PuntlandTvParseTask(this, mediaStation, longName, this.context)
                            .execute(new String[] {mediaStation.getLongName(), navUrl});
                } else if ((mediaStation != null) && ("SBC TV".equals(mediaStation.getLongName())) && (mediaStation.getLogoUrl() != null) && (mediaStation.getLogoUrl().equals("inapp_parse"))) {
                    String navUrl = "http://allsbc.com/";
                    new SbcTvParseTask(this, mediaStation, longName, this.context)
                            .execute(new String[] {mediaStation.getLongName(), navUrl});
                } else if ((mediaStation != null) && ("Royal TV".equals(mediaStation.getLongName())) && (mediaStation.getLogoUrl() != null) && (mediaStation.getLogoUrl().equals("inapp_parse"))) {
                    // Royal TV parses from its own streaming URL, unlike the two fixed pages
                    // above.
                    String navUrl = mediaStation.getStreamingUrl();
                    new RoyalTvParseTask(this, mediaStation, longName, this.context)
                            .execute(new String[] {mediaStation.getLongName(), navUrl});
                } else if ((mediaStation != null) && (mediaStation.getLogoUrl() != null) && (mediaStation.getLogoUrl().equals("inapp_parse"))) {
                    String navUrl = mediaStation.getStreamingUrl();
                    new TvStreamParseTask(this, mediaStation, longName, this.context)
                            .execute(new String[] {mediaStation.getLongName(), navUrl});
                } else {
                    // Stations without the marker, including a null lookup result, are launched
                    // directly with false.
                    CommonUtils.launchTvPlayer(mediaStation, this.listArray[position], this.context, false);
                }
            } catch (Exception e) {
                // nothing to do here..
            }
        }
    }
}
