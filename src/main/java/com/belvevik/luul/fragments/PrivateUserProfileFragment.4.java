package com.belvevik.luul.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.UserPhotos;
import com.belvevik.luul.ui.dialogs.AlertDialogRadio;
import com.belvevik.luul.ui.dialogs.DateDialog;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.PlaceDetailsJSONParser;
import com.belvevik.luul.utils.PlaceJSONParser;
import com.belvevik.luul.utils.googlemapsv2direction.GMapV2Direction;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Profile screen for the logged-on user. It covers name editing, the photo gallery, dial and email
 * actions, a route to a target location, town-of-residence autocomplete and an ad banner with
 * network fallback.
 */
public class PrivateUserProfileFragment extends BaseNavigationFragment implements DateDialog.DateDialogListener,
        AlertDialogRadio.AlertDialogRadioOwner, AlertDialogFragment.AlertDialogOwner {

    /** Inflater used to inflate dialog views. */
    private LayoutInflater mInflater;
    private AutoCompleteTextView townOfResidenceAutoComplete;
    private boolean moveCameraPosition = true;
    private AlertDialog dialogDetails;
    private GoogleMap mMap;

    private ParserTask placesParserTask;
    private ParserTask placeDetailsParserTask;
    private AdView adView;
    RelativeLayout adViewContainer;

    private List<UserPhotos> photosUrls;
    private EditText firstName;
    private EditText lastName;
    String firstNameString;
    String lastNameString;

    public void onRequestFinished(double latitude, double longitude) {
        // Both coordinates must be non-zero. A point whose latitude or longitude is exactly 0.0 is
        // treated as no result, and the map and target stay unchanged.
        if (latitude != 0.0 && longitude != 0.0) {
            // moveCameraPosition is cleared only when a map already exists. On the first result it
            // keeps its current value.
            if (mMap != null) {
                mMap.clear();
                moveCameraPosition = false;
            }

            // ParseXML reads targetLocationLatLng, so the new target must be assigned before any
            // route is drawn for it.
            targetLatitude = latitude;
            targetLogitude = longitude;
            targetLocationLatLng = new LatLng(targetLatitude, targetLogitude);

            setUpMapIfNeeded(localViewGroup);

        }
    }

    private void showFacebookAdNetwork() {
        try {
            // All three networks share this container. Views from earlier attempts are not
            // removed, and each fallback adds its own view beside them.
            adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.private_user_profile_ad_banner);

            // Instantiate an AdView view
            adView = new AdView(getActivity(), NbsBaseApplication.getInstance()
                    .getPrivateUserProfileAdBanner(), AdSize.BANNER_320_50);
            adViewContainer.addView(adView);

            adView.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);

            // Set the listener for the ad
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    // Ad error callback
                    adViewContainer.setVisibility(View.GONE);
                    // Fallback depends on getFallbackAdNetwork(). Facebook falls back to Google
                    // only on value 1, and Google falls back to Facebook only on value 2, so one
                    // setting never bounces between the two. Any other value leaves the banner
                    // hidden.
                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_LOAD_FAILED", null);
                    // 3 = Millennial Media fallback, 1 = Google fallback
                    if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {

                        showMillenMediaAdNetwork();

                    } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1) {

                        showAdMoblMedia();

                    }

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_LOAD_SUCCESS", null);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_CLICKED", null);

                }
            });

            // Initiate a fetch request to load the ad.
            adView.loadAd();

        } catch (Exception e) {
            // The exception is reported to ACRA only when the debug flag is on. It is always
            // written to the log.
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }
    }

    private void showAdMoblMedia() {
        try {
            adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.private_user_profile_ad_banner);
            com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(getActivity());
            ad.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            ad.setAdUnitId(NbsBaseApplication.getInstance().getGooglePrivateUserProfileAdBanner());

            AdRequest.Builder adRequest = new AdRequest.Builder();

            adViewContainer.addView(ad);

            ad.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);

            ad.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_FAILED", null);
                    // 3 = Millennial Media fallback, 2 = Facebook fallback
                    if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {

                        showMillenMediaAdNetwork();

                    } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2) {

                        showFacebookAdNetwork();

                    }

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_CLICKED", null);

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_SUCCESS", null);

                }
            });

            ad.loadAd(adRequest.build());


        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }

    }

    int placementWidth;
    int placementHeight;
    MMAdView adViewMm;

    private void showMillenMediaAdNetwork() {

        try {

            if (CommonUtils.canFit(728, getActivity())) {
                placementWidth = 728;
                placementHeight = 90;
            } else {
                if (CommonUtils.canFit(480, getActivity())) {
                    placementWidth = 480;
                    placementHeight = 60;
                }

            }

            adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.private_user_profile_ad_banner);

            adViewMm = new MMAdView(getActivity());
            adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaPrivateUserProfileAdBanner());

            // A MMRequest holds parameters to improve ad relevancy.
            MMRequest request = new MMRequest();
            adViewMm.setMMRequest(request);

            // Set default ad id
            adViewMm.setId(MMSDK.getDefaultAdId());
            adViewContainer.addView(adViewMm);

            adViewMm.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);

            adViewMm.setListener(new RequestListener() {

                @Override
                public void requestFailed(MMAd ad, MMException exception) {
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "CHAT_SEND_MSG_BANNER_FAILED", null);
                }

                @Override
                public void requestCompleted(MMAd ad) {
                    adViewContainer.setVisibility(View.VISIBLE);
                    CommonUtils.sendEventGAnalytics("ADS", "CHAT_SEND_MSG_BANNER_SUCCESS", null);
                }

                @Override
                public void onSingleTap(MMAd ad) {
                    CommonUtils.sendEventGAnalytics("ADS", "CHAT_SEND_MSG_BANNER_CLICKED", null);

                }

                @Override
                public void MMAdRequestIsCaching(MMAd ad) {

                }

                @Override
                public void MMAdOverlayLaunched(MMAd ad) {

                }

                @Override
                public void MMAdOverlayClosed(MMAd ad) {

                }
            });

            adViewMm.getAd();
        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }

    }

    class PhotoGalleryOnClickListener implements View.OnClickListener {
        private String title;

        PhotoGalleryOnClickListener(String title) {
            this.title = title;
        }

        @Override
        public void onClick(View v) {

            // The gallery opens only when at least one photo is loaded. Otherwise the tap does
            // nothing.
            if (photosUrls != null && photosUrls.size() > 0) {

                StateManager.getInstance().displayPhotoGalleryUser(photosUrls, this.title, true, true);

            }

        }
    }

    class DialerOnclickListener implements View.OnClickListener {

        String telephone;

        DialerOnclickListener(String phonenumber) {
            telephone = phonenumber;
        }

        @Override
        public void onClick(View v) {
            // ACTION_DIAL only opens the dialer with the number filled in. It places no call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + telephone));
            startActivity(intent);
        }
    }

    class EmailOnclickListener implements View.OnClickListener {

        String address;
        String subject;
        String content;

        EmailOnclickListener(String address, String subject, String content) {
            this.address = address;
            this.subject = subject;
            this.content = content;
        }

        @Override
        public void onClick(View v) {

            // A mailto URI with ACTION_VIEW limits the chooser to mail apps, and the chooser is
            // shown every time.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("mailto:" + address));
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_email)));

        }
    }

    /**
     * Builds the name-editing dialog pre-filled with firstNameString and lastNameString. It also
     * stores the EditTexts that the submit listener reads later.
     */
    class FirsNameLastNameDialogLauncherClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            View dialogview = mInflater.inflate(R.layout.edit_texts_dialog, null);

            firstName = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
            firstName.setText(firstNameString);
            firstName.setVisibility(View.VISIBLE);

            lastName = (EditText) dialogview.findViewById(R.id.dialog_edit_text2);
            lastName.setText(lastNameString);
            lastName.setVisibility(View.VISIBLE);
            AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
            SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);

            dialogbuilder.setView(dialogview);

            dialogbuilder.setCustomTitle(getHeader(getString(R.string.change_first_name_or_lastName)));
            dialogDetails = dialogbuilder.create();
            // Touching outside does not close the dialog, so only Cancel, Back or a valid submit
            // dismisses it.
            dialogDetails.setCanceledOnTouchOutside(false);
            Button submitButton = (Button) dialogview.findViewById(R.id.btn_change_names);
            submitButton.setOnClickListener(new FirsNameLastNameUpdateClickListener());
            Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel);
            cancelbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDetails.dismiss();

                }
            });

            dialogDetails.show();

        }
    }

    /**
     * Reads the firstName and lastName fields assigned by
     * FirsNameLastNameDialogLauncherClickListener, so it works only after that dialog has been
     * built.
     */
    class FirsNameLastNameUpdateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {

                String fname = firstName.getText().toString();
                fname = fname.trim();
                String lname = lastName.getText().toString();
                lname = lname.trim();

                // Both names are trimmed and the first name is checked before the last. On either
                // failure the dialog stays open so the user can correct it.
                if (TextUtils.isEmpty(fname)) {
                    Toast.makeText(getActivity(), R.string.missing_first_name_field, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(lname)) {
                    Toast.makeText(getActivity(), R.string.missing_last_name_field, Toast.LENGTH_LONG).show();
                } else {

                    Map<String, String> updatedData = new HashMap<String, String>();

                    // The dialog is dismissed only once both names are non-empty, and the update
                    // is sent with the logged-on user's id and email.
                    dialogDetails.dismiss();

                    updatedData.put("user_summary_first_name", fname);
                    updatedData.put("user_summary_last_name", lname);
                    updatedData.put("user_id", String.valueOf(StateManager.getInstance()
                            .getCurrentLoggedOnUserWrapper().getUser().getId()));
                    updatedData.put("email", String.valueOf(StateManager.getInstance()
                            .getCurrentLoggedOnUserWrapper().getUser().getEmail()));

                    StateManager.getInstance().callUpdateUserProfileWS(updatedData);

                }

            } catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
            }

        }

    }

    private class DoBackgroundTask extends AsyncTask<GeoPoint, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(GeoPoint... locations) {
            Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = null;
            try {

                // GeoPoint holds microdegrees, so dividing by 1e6 gives degrees, for example
                // 51500000 becomes 51.5. At most one address is requested.
                addresses = geoCoder.getFromLocation(locations[0].getLatitudeE6() / 1e6, locations[0].getLongitudeE6() / 1e6, 1);

            } catch (IOException e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                e.printStackTrace();
            }
            // This is null when the geocoder throws IOException. onPostExecute then sets an empty
            // title.
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            StringBuilder str = new StringBuilder();
            try {
                // The title is "line, locality, country" from the first address only. With no
                // address the action bar title is cleared to an empty string.
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);

                    str.append(address.getAddressLine(0) + ", ");
                    str.append(address.getLocality() + ", ");
                    str.append(address.getCountryName());
                }
                ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle(str.toString());
            } catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                Log.e("DoBackgroundTask", e.getMessage(), e);
            }

        }
    }

    LatLng currentLocationLatLng;
    LatLng targetLocationLatLng;
    double targetLatitude;
    double targetLogitude;
    ViewGroup localViewGroup;
    GMapV2Direction md;

    /**
     * Builds the driving route from currentLocationLatLng to targetLocationLatLng as a red
     * polyline 3 pixels wide. doInBackground always returns null; the result travels in the
     * rectLine field instead.
     */
    private class ParseXML extends AsyncTask<Void, Void, Document> {

        PolylineOptions rectLine;

        Document doc;

        @Override
        protected Document doInBackground(Void... params) {

            try {

                doc = md.getDocument(currentLocationLatLng, targetLocationLatLng, "driving");

                md.getDurationValue(doc);

                md.getDistanceText(doc);

                md.getStartAddress(doc);

                md.getCopyRights(doc);

                ArrayList<LatLng> directionPoint = md.getDirection(doc);

                rectLine = new PolylineOptions().width(3).color(Color.RED);

                for (int i = 0; i < directionPoint.size(); i++) {
                    rectLine.add(directionPoint.get(i));
                }
            } catch (Exception ex) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(ex);
                }
                Log.e("NearbyBusinessFragmentDetail$ParseXML", "Error while parsing Maps line drawing", ex);
            } catch (OutOfMemoryError exO) {

                // On OutOfMemoryError, the document, the direction helper and the line are dropped
                // so they can be collected. md stays null afterwards, so it must be assigned again
                // before another route can be fetched.
                doc = null;
                md = null;
                rectLine = null;

                if (mMap != null) {
                    mMap.clear();
                }
                System.gc();

                exO.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Document result) {

            // Only a route whose points were fully read leaves rectLine set. Any earlier failure
            // leaves it null and nothing is drawn.
            if (mMap != null) {
                if (rectLine != null) {
                    mMap.addPolyline(rectLine);
                }

            }

        }

    }

    /**
     * A class, to download Google Places
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // 0 = places, 1 = place details
        private int downloadType = 0;

        // Constructor
        public DownloadTask(int type) {
            this.downloadType = type;
        }

        /**
         * A failed download returns an empty string. JSONObject rejects it, so the parser yields
         * null.
         */
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = CommonUtils.downloadUrl(url[0]);
            } catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                // Type 0 fills the town autocomplete with place suggestions, and type 1 parses
                // place details. Each stores its parser task in its own field.
                switch (this.downloadType) {
                case 0:

                    // Creating ParserTask
                    placesParserTask = new ParserTask(0);

                    // Starting Parsing the JSON string returned by Web Service
                    placesParserTask.execute(result);
                    break;

                case 1:

                    placeDetailsParserTask = new ParserTask(1);

                    // Starting Parsing the JSON string
                    placeDetailsParserTask.execute(result);

                }
            } catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
            }

        }
    }

    /** A class to parse the Google Places in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        int parserType = 0;

        // Constructor
        public ParserTask(int type) {
            this.parserType = type;
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            List<HashMap<String, String>> places = null;

            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                /** Getting the parsed data as a List construct */

                switch (this.parserType) {
                case 0:
                    PlaceJSONParser placeJsonParser = new PlaceJSONParser();
                    places = placeJsonParser.parse(jObject);
                    break;

                case 1:
                    PlaceDetailsJSONParser placeDetailsJsonParser = new PlaceDetailsJSONParser();
                    places = placeDetailsJsonParser.parse(jObject);
                    break;

                }

            } catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {

            try {

                switch (this.parserType) {
                // Each suggestion row shows the "description" key of a parsed place.
                case 0:
                    String[] from = new String[] { "description" };
                    int[] to = new int[] { android.R.id.text1 };

                    // Creating a SimpleAdapter for the AutoCompleteTextView
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), result, android.R.layout.select_dialog_item, from, to);

                    // Setting the adapter
                    townOfResidenceAutoComplete.setAdapter(adapter);

                    adapter.notifyDataSetChanged();
                    break;

                case 1:

                    HashMap<String, String> hm = result.get(0);

                    // Parsing latitude from the parsed data
                    Double.parseDouble(hm.get("lat"));

                    // Parsing longitude from the parsed data
                    Double.parseDouble(hm.get("lng"));

                    break;
                }
            } catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
            }

        }
    }

}
