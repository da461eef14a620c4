/*
 * Shows a list of Facebook photos in a three-column pull-to-refresh grid and uploads the one
 * tapped. setPhotos hands over the list, which PhotosAdapter reads directly on every draw, so
 * pulling the grid only re-reads it. A tap makes uploadPhoto build the form fields from
 * StateManager's selected photo entity and type and the logged-on user, show the loading dialog
 * and start UploadTask, which posts the fields as multipart to user/upload_user_photos. On success
 * the back stack is popped and either the business is reloaded or the user is logged in again.
 */
package com.belvevik.luul.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.MySSLSocketFactory;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.brickred.socialauth.Photo;

/**
 * Grid of the user's Facebook photos. Tapping one uploads it (the server fetches it from
 * "direct_download_link") as a photo of the user or of the business being edited, depending on
 * StateManager's currently selected photo type. Photos of further albums keep arriving in the
 * same list after the grid opens; pulling the grid shows them.
 */
public class AlbumThumbNailPullToRefreshFragment extends BaseNavigationFragment {

    private static final String TAG = "AlbumThumbNailPullToRefreshFragment";

    /**
     * Stays null until setPhotos is called; the adapter then reports zero items.
     */
    private List<Photo> photos;
    private PullToRefreshGridView mPullRefreshGridView;
    private PhotosAdapter mAdapter;

    public static final AlbumThumbNailPullToRefreshFragment newInstance() {
        return new AlbumThumbNailPullToRefreshFragment();
    }

    /**
     * Keeps the caller's list object itself, so photos the caller adds to it later appear after
     * the adapter is notified.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup localViewGroup = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container,
                R.layout.pull_to_refresh_gridview);
        mPullRefreshGridView = (PullToRefreshGridView) localViewGroup.findViewById(R.id.pull_refresh_grid);

        mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A refresh makes no network call; it only redraws from the list as it is now.
                mAdapter.notifyDataSetChanged();
                // Completing inside the callback would be ignored, so it is posted.
                mPullRefreshGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshGridView.onRefreshComplete();
                    }
                });
            }
        });

        GridView gridView = mPullRefreshGridView.getRefreshableView();
        // Three columns match getView, which sizes each cell to a third of the screen width.
        gridView.setNumColumns(3);
        mAdapter = new PhotosAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                uploadPhoto((Photo) mAdapter.getItem(position));
            }
        });

        return localViewGroup;
    }

    private void uploadPhoto(Photo photo) {
        // The large image is preferred; the thumbnail is used when the large URL is null or empty.
        String photoUrl = !TextUtils.isEmpty(photo.getLargeImage()) ? photo.getLargeImage() : photo.getThumbImage();
        int entityId = StateManager.getInstance().getCurrentlySelectedPhotoEntityId();
        // For an entity id of 42 this gives "_42_", which is sent as a field and also starts the
        // upload's file name.
        String commonPhotoName = "_" + entityId + "_";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("photo_upload_method", "photo_upload_method_facebook"));
        nameValuePairs.add(new BasicNameValuePair("hs", CommonUtils.getHash("null", "YOUR_HASH_SALT", "MD5")));
        nameValuePairs.add(new BasicNameValuePair("appId", NbsBaseApplication.getInstance().getAppId()));
        nameValuePairs.add(new BasicNameValuePair("nativeCountryId",
                SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId())));
        nameValuePairs.add(new BasicNameValuePair("entity_id", String.valueOf(entityId)));
        nameValuePairs.add(new BasicNameValuePair("photo_type", String.valueOf(StateManager.getInstance().getCurrentlySelectedPhotoType())));
        nameValuePairs.add(new BasicNameValuePair("is_profile_photo", String.valueOf(StateManager.getInstance().isProfilePhoto())));
        nameValuePairs.add(new BasicNameValuePair("user_first_last_name_id", commonPhotoName));
        // Requires a logged-on user; the id comes from that user's wrapper.
        nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId())));
        nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(StateManager.getInstance().getLatitude())));
        nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(StateManager.getInstance().getLongitude())));
        nameValuePairs.add(new BasicNameValuePair("direct_download_link", photoUrl));

        // The dialog shown here is hidden in onPostExecute after both success and failure.
        StateManager.getInstance().getLoadingDialog().show(true);
        new UploadTask(commonPhotoName).execute(nameValuePairs);
    }

    class PhotosAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid can be drawn before setPhotos.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, since photos carry no numeric id used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as it is; size and scaling are set only when a new view is
            // created.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getActivity());
                // Each cell is square, a third of the screen width: on a 1080-pixel-wide screen,
                // 360 by 360 pixels.
                int size = getResources().getDisplayMetrics().widthPixels / 3;
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // The grid always shows the thumbnail, even when a large image exists.
            NbsBaseApplication.getImageLoaderNew().displayImage(photos.get(position).getThumbImage(), imageView);
            return imageView;
        }
    }

    /**
     * Posts the photo parts; the image part is a placeholder under the generated file name.
     */
    class UploadTask extends AsyncTask<List<NameValuePair>, Void, String> {
        private String commonPhotoName;
        /**
         * Set on the background thread when the post throws, then read by onPostExecute to skip
         * the follow-up steps.
         */
        private boolean failed;

        UploadTask(String commonPhotoName) {
            this.commonPhotoName = commonPhotoName;
        }

        @Override
        protected String doInBackground(List<NameValuePair>... nameValuePairs) {
            try {
                // The file name is the "_id_" prefix, then characters generated from the given
                // pattern, then ".jpg".
                String filename = commonPhotoName + CommonUtils.generateRandomCharacters("RRRRRRRRRRRRRR") + ".jpg";
                HttpClient client = MySSLSocketFactory.getNewHttpClient();
                HttpPost httpPost = new HttpPost(NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/upload_user_photos");
                MultipartEntity reqEntity = new MultipartEntity();
                for (NameValuePair pair : nameValuePairs[0]) {
                    // A null value is sent as an empty string, since each part needs a string
                    // body.
                    reqEntity.addPart(pair.getName(), new StringBody(pair.getValue() == null ? "" : pair.getValue()));
                }
                reqEntity.addPart("image", new ByteArrayBody("placehoderforImage".getBytes(), filename));
                httpPost.setEntity(reqEntity);
                HttpResponse resp = client.execute(httpPost);
                // BasicResponseHandler throws for a status of 300 or above, which the catch below
                // turns into a failure; otherwise the body is returned as a string.
                return new BasicResponseHandler().handleResponse(resp);
            } catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                Log.e(TAG, "Upload failed", e);
                failed = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            StateManager.getInstance().getLoadingDialog().hide(true);
            // Nothing more happens after a failed upload or when the fragment is no longer
            // attached to an activity.
            if (failed || getActivity() == null) {
                return;
            }
            // Popping the back stack leaves this grid once the upload has succeeded.
            getActivity().getSupportFragmentManager().popBackStack();
            // As after any upload: a business photo reloads the business, a user photo logs in
            // again so the profile shows it.
            if (StateManager.getInstance().getCurrentlySelectedPhotoType() == 2) {
                // The entity id doubles as the business id, and the distance is reset to 0.0
                // before the full business details are requested again.
                int bId = StateManager.getInstance().getCurrentlySelectedPhotoEntityId();
                StateManager.getInstance().setSelectedBusinessId(bId);
                StateManager.getInstance().setSelectedBusinessDistance(0.0);
                StateManager.getInstance().callFullSingleBusinessDetailsWS(bId);
            } else {
                String email = SharedPrefUtils.getString("email", null);
                String password = SharedPrefUtils.getString("pwd", null);
                String userSelectedLoginOption = SharedPrefUtils.getUserLoginOption();
                // The login repeats only when both an email and a password are stored and the
                // saved option equals "AUTOMATIC_LOGIN", ignoring case; otherwise nothing is
                // refreshed.
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)
                        && userSelectedLoginOption != null && userSelectedLoginOption.equalsIgnoreCase("AUTOMATIC_LOGIN")) {
                    // The requested option is recorded before the login call starts.
                    SharedPrefUtils.putString("last_requested_login_option", "AUTOMATIC_LOGIN");
                    StateManager.getInstance().callLoginWS(email, password, "false", getActivity(), "true");
                }
            }
        }
    }
}
