/*
 * Handles every station marked "inapp_parse" other than the three named ones: it parses from the
 * station's own streaming URL in the background, stores any result and opens the player. Showing
 * and hiding the loading dialog bracket the work through the AsyncTask callbacks on the UI thread.
 */
package com.belvevik.luul.utils;

import android.os.AsyncTask;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.MediaStation;

class TvStreamParseTask extends AsyncTask<String, Void, String> {
    private final MediaStation mediaStation;
    private final String name;
    private final ControlActivity context;

    TvStreamParseTask(TvStationClickListener parent, MediaStation mediaStation, String name, ControlActivity activity) {
        this.mediaStation = mediaStation;
        this.name = name;
        this.context = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the long name and params[1] the streaming URL to parse, in the order
        // TvStationClickListener passes them.
        String htmlMedia = CommonUtils.getParsedTV(params[0], params[1]);
        return htmlMedia;
    }

    @Override
    protected void onPreExecute() {
        StateManager.getInstance().getLoadingDialog().show(true);
    }

    @Override
    protected void onPostExecute(String result) {
        // get local instance
        NbsBaseApplication nbsBaseApplication = NbsBaseApplication.getInstance();
        if (result != null) {
            // The entry is looked up by the station's own long name, unlike the fixed keys used by
            // the named tasks.
            MediaStation tvMedia = nbsBaseApplication.getMediaStationList().get(mediaStation.getLongName());
            tvMedia.setStreamingUrl(result);
        }

        CommonUtils.launchTvPlayer(mediaStation, name, context, true);
        StateManager.getInstance().getLoadingDialog().hide(true);
    }
}
