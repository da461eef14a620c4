/*
 * Fetches a stream address for Puntland TV off the UI thread, then opens the TV player. AsyncTask
 * calls onPreExecute on the UI thread to show the shared loading dialog, runs doInBackground on a
 * worker thread, then calls onPostExecute back on the UI thread, which stores the result and hides
 * the dialog.
 */
package com.belvevik.luul.utils;

import android.os.AsyncTask;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.MediaStation;

class PuntlandTvParseTask extends AsyncTask<String, Void, String> {
    private final MediaStation mediaStation;
    private final String name;
    private final ControlActivity context;

    PuntlandTvParseTask(TvStationClickListener parent, MediaStation mediaStation, String name, ControlActivity activity) {
        this.mediaStation = mediaStation;
        this.name = name;
        this.context = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the station long name and params[1] the page URL, in the order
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
        // A null result leaves the stored streaming URL unchanged, but the player is still
        // launched below.
        if (result != null) {
            MediaStation puntTv = nbsBaseApplication.getMediaStationList().get("Puntland TV");
            puntTv.setStreamingUrl(result);
        }

        // The player opens before the dialog is hidden; true is passed here, where
        // TvStationClickListener's direct path passes false.
        CommonUtils.launchTvPlayer(mediaStation, name, context, true);
        StateManager.getInstance().getLoadingDialog().hide(true);
    }
}
