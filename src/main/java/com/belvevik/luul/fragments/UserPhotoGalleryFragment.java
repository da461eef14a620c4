/*
 * Pages through a user's photos one per screen and, when editable, lets the user delete the shown
 * photo, make it the profile photo, or switch it between private and public. A caller gets an
 * instance from newInstance and supplies the list and the two flags through setters.
 * onSaveInstanceState stores them, and onCreate reads them back when the system re-creates the
 * fragment. The inner pager adapter builds one PhotoView per list entry, dimming or hiding private
 * photos. Each action fills a string map and passes it to StateManager.callUpdateUserProfileWS.
 * The privacy action first shows an AlertDialogRadio, keeping the photo id in selectedPhotoId
 * until onAlertDialogRadioItemSelected builds the request.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.UserPhotos;
import com.belvevik.luul.ui.dialogs.AlertDialogRadio;
import com.belvevik.luul.ui.view.custom.HackyViewPager;
import com.belvevik.luul.utils.CommonImageLoadingListener;
import com.belvevik.luul.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class UserPhotoGalleryFragment extends BaseNavigationFragment implements PhotoViewAttacher.OnPhotoTapListener, AlertDialogRadio.AlertDialogRadioOwner {

    private static final String TAG = "PhotoGalleryFragment";

    /**
     * One pager page per entry, in list order. It must be set before the view is created, because
     * the adapter calls size() and get() on it and a null list would throw.
     */
    private List<UserPhotos> photoList;

    private ViewPager mViewPager;

    /**
     * Read only in onCreateView. When false, the delete, profile-photo and lock buttons are made
     * invisible and get no listeners, so it must be set before the view is built.
     */
    private boolean isEditable;

    /**
     * Id of the photo shown when the lock was tapped. It is kept here because the radio dialog's
     * answer arrives later through a callback, not in the click handler.
     */
    private int selectedPhotoId;

    /**
     * Chooses how private photos are drawn. When true they are dimmed to alpha 150 of 255, and
     * when false they are made fully transparent over the placeholder.
     */
    private boolean isFromPrivateProfile;

    /**
     * Takes no arguments, so the photo list and the flags must be set through the setters after
     * this call.
     */
    public static final UserPhotoGalleryFragment newInstance() {
        UserPhotoGalleryFragment f = new UserPhotoGalleryFragment();
        Log.d(TAG, "newInstance and the instance is " + f);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // A fragment made again by the system gets its photos from the saved state
        if (savedInstanceState != null) {
            // The unchecked cast relies on onSaveInstanceState having stored the same list under
            // this key. Without saved state, the fields keep whatever the setters gave them.
            photoList = (List<UserPhotos>) savedInstanceState.getSerializable("photoList");
            isEditable = savedInstanceState.getBoolean("isEditable");
            isFromPrivateProfile = savedInstanceState.getBoolean("isFromPrivateProfile");
        }

        initImageLoader();

    }

    /**
     * Returns the application-wide loader from NbsBaseApplication. Each page calls this again to
     * get the loader it displays with.
     */
    private ImageLoader initImageLoader() {

        ImageLoader il = NbsBaseApplication.getImageLoaderNew();

        return il;
    }

    /**
     * Only desc becomes the view's tag.
     */
    private void setImageTag(ImageView imgView, String desc, String url) {
        imgView.setTag(desc);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        RelativeLayout photosContainer = (RelativeLayout) inflater.inflate(R.layout.private_user_profile_photo_viewer, container, false);

        FrameLayout imageArea = (FrameLayout) photosContainer.findViewById(R.id.main_image_area);

        // The view is declared in the layout as a HackyViewPager and kept through the plain
        // ViewPager type.
        mViewPager = (HackyViewPager) photosContainer.findViewById(R.id.user_photos_view_pager);

        // getCount runs against photoList when the pager lays out, so the list has to be in place
        // by now.
        mViewPager.setAdapter(new PhotoGalleryPagerAdapter());

        final ImageView deletePhoto = (ImageView) photosContainer.findViewById(R.id.delete_button);
        if (isEditable) {

            deletePhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The "no" button has a null listener, so it only closes the dialog and
                    // nothing is sent.
                    new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.delete_photo_title))
                            .setMessage(getString(R.string.delete_photo)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Find out what photo id you are handling

                                    int currentId = mViewPager.getCurrentItem();

                                    // The pager's current page index is also the list index,
                                    // because the adapter maps page position straight to
                                    // photoList.get(position).
                                    UserPhotos currentUser = photoList.get(currentId);

                                    Log.i("UserPhotoGallary", "current user" + currentUser);

                                    if (currentUser != null) {

                                        Map<String, String> updatedData = new HashMap<String, String>();

                                        // State the intent of the change
                                        updatedData.put("user_action", "user_action_delete_photo");

                                    	// With an album present, the user id comes from the
                                    	// album's owner. Without one, it falls back to the
                                    	// logged-on user's id. The email and photo id are sent the
                                    	// same way on both paths.
                                    	if (currentUser.getAlbumId()!=null){
                                            // Send the user's id
                                            updatedData.put("user_id", String.valueOf(currentUser.getAlbumId().getUserId()));

                                             updatedData.put("email",
                                               String.valueOf(StateManager.getInstance().
                                            getCurrentLoggedOnUserWrapper().getUser().getEmail()));

                                         updatedData.put("user_photo_id", String.valueOf(currentUser.getId()));

                                    	}else{

                                    		 // Send the user's id
                                            updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser()
                                                    .getId()));

                                           updatedData.put("email",
                                            String.valueOf(StateManager.getInstance().
                                         getCurrentLoggedOnUserWrapper().getUser().getEmail()));

                                                updatedData.put("user_photo_id", String.valueOf(currentUser.getId()));

                                    	}

                                        // Every profile-photo request made from this screen also
                                        // carries StateManager's current coordinates as strings.
                                        updatedData.put("latitude", String.valueOf(StateManager.getInstance().getLatitude()));
                                        updatedData.put("longitude", String.valueOf(StateManager.getInstance().getLongitude()));

                                        // The request goes to StateManager and the screen is not
                                        // changed here. Any refresh of the list has to come from
                                        // elsewhere.
                                        StateManager.getInstance().callUpdateUserProfileWS(updatedData);

                                    }

                                }

                            }).setNegativeButton(getString(R.string.no), null).show();

                }
            });

        } else {
            // INVISIBLE rather than GONE, so the button keeps its space in the layout.
            deletePhoto.setVisibility(View.INVISIBLE);
        }

        ImageView setMyProfile = (ImageView) photosContainer.findViewById(R.id.set_as_profile_button);
        if (isEditable) {

            setMyProfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Follows the same confirm-then-send flow as delete, with the action
                    // "user_action_set_profile_photo" and the same rule for choosing user_id.
                    new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.set_my_profile_photo_title))
                            .setMessage(getString(R.string.set_my_profile_photo)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Find out what photo id you are handling

                                    int currentId = mViewPager.getCurrentItem();

                                    UserPhotos currentUser = photoList.get(currentId);
                                    Log.i("UserPhotoGallary", "current user" + currentUser);

                                    if (currentUser != null) {

                                        Map<String, String> updatedData = new HashMap<String, String>();

                                        // State the intent of the change
                                        updatedData.put("user_action", "user_action_set_profile_photo");

                                        // The album owner's id is used when an album is set,
                                        // otherwise the logged-on user's id.
                                        if (currentUser.getAlbumId()!=null){
                                            // Send the user's id
                                            updatedData.put("user_id", String.valueOf(currentUser.getAlbumId().getUserId()));

                                            updatedData.put("email",
                                            String.valueOf(StateManager.getInstance().
                                            getCurrentLoggedOnUserWrapper().getUser().getEmail()));

                                            updatedData.put("user_photo_id", String.valueOf(currentUser.getId()));

                                                }else{

                                            // Send the user's id
                                            updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser()
                                                    .getId()));

                                            updatedData.put("email",
                                            String.valueOf(StateManager.getInstance().
                                            getCurrentLoggedOnUserWrapper().getUser().getEmail()));

                                                    updatedData.put("user_photo_id", String.valueOf(currentUser.getId()));

                                        }

                                        // The coordinates are added after the branch, so both
                                        // user-id cases send them.
                                        updatedData.put("latitude", String.valueOf(StateManager.getInstance().getLatitude()));
                                        updatedData.put("longitude", String.valueOf(StateManager.getInstance().getLongitude()));

                                        StateManager.getInstance().callUpdateUserProfileWS(updatedData);

                                    }

                                }

                            }).setNegativeButton(getString(R.string.no), null).show();

                }
            });

        } else {
            setMyProfile.setVisibility(View.INVISIBLE);
        }

        ImageView privatePhotoControlLock = (ImageView) photosContainer.findViewById(R.id.private_photo_control_lock);
        if (isEditable) {

            privatePhotoControlLock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reads the page on screen at tap time, and that photo is the one the later
                    // radio answer applies to.
                    int currentId = mViewPager.getCurrentItem();

                    UserPhotos currentUser = photoList.get(currentId);
                    Log.i("UserPhotoGallary", "current user" + currentUser);

                    // Stored before the dialog is shown, so the callback still targets this photo
                    // even if the user swipes afterwards.
                    selectedPhotoId = currentUser.getId();

                    // A showing (public) photo gets the make-private choices under tag
                    // PHOTO_IS_PUBLIC. A hidden one gets the make-public choices under
                    // PHOTO_IS_PRIVATE. Both open with position 0 selected.
                    if (currentUser != null && currentUser.getIsShowing()) {

                        showAlertDialogRadio("PHOTO_IS_PUBLIC", getResources().getString(R.string.select_an_action),
                                CommonUtils.getMakePhotoPublicteList(getActivity()), 0, getString(R.string.change), getString(R.string.cancel));
                    } else if (currentUser != null && !currentUser.getIsShowing()) {

                        showAlertDialogRadio("PHOTO_IS_PRIVATE", getResources().getString(R.string.select_an_action),
                                CommonUtils.getMakePhotoPrivateList(getActivity()), 0, getString(R.string.change), getString(R.string.cancel));
                    }

                }
            });

        } else {
            privatePhotoControlLock.setVisibility(View.INVISIBLE);
        }

        FrameLayout loadingProgress = (FrameLayout) photosContainer.findViewById(R.id.loading_progress);

        return photosContainer;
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
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
        // The cast needs the list given to setPhotoList to be a Serializable implementation such
        // as ArrayList, otherwise it throws ClassCastException.
        outState.putSerializable("photoList", (Serializable) photoList);
        outState.putBoolean("isEditable", isEditable);
        outState.putBoolean("isFromPrivateProfile", isFromPrivateProfile);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    public List<UserPhotos> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<UserPhotos> photoList) {
        this.photoList = photoList;
    }

    /**
     * Reads the list through getPhotoList on every call, so getCount and instantiateItem always
     * see the fragment's current list.
     */
    class PhotoGalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = getPhotoList().size();
            return count;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is made for each page the pager asks for, and destroyItem drops it
            // again when the page leaves the pager's range.
            PhotoView photoView = new PhotoView(container.getContext());

            UserPhotos targetPhoto = getPhotoList().get(position);

            // Private photos get a placeholder background, and the image drawn over it is then
            // dimmed or hidden.
            if (!targetPhoto.getIsShowing()) {

                photoView.setBackgroundResource(R.drawable.private_photo_placeholder);

                // Private photos are dimmed on the private profile and hidden elsewhere
                try {

                    // Below API 11 there is no view alpha setter, so a zero-length AlphaAnimation
                    // with fillAfter holds the alpha instead. For example, 150 / 255f is about
                    // 0.59. The animation fades the whole view, placeholder included.
                    if (android.os.Build.VERSION.SDK_INT < 11) {
                        AlphaAnimation alpha;

                        if (isFromPrivateProfile()) {
                            alpha = new AlphaAnimation(150 / 255f, 150 / 255f);
                        } else {
                            alpha = new AlphaAnimation(0, 0);
                        }

                        alpha.setDuration(0);
                        alpha.setFillAfter(true);
                        photoView.startAnimation(alpha);
                    } else {
                        if (isFromPrivateProfile()) {
                            // From API 16, setImageAlpha changes only the image. Below that, the
                            // int overload of ImageView.setAlpha does the same on the same 0 to
                            // 255 scale. Either way the placeholder background stays fully
                            // visible.
                            if (Build.VERSION.SDK_INT > 15) {
                                photoView.setImageAlpha(150);
                            } else {
                                photoView.setAlpha(150);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT > 15) {
                                photoView.setImageAlpha(0);
                            } else {
                                photoView.setAlpha(0);
                            }
                        }

                    }
                } catch (Exception e) {
                    // A failure is only logged, and the page is still shown, without the dimming.
                    Log.e(TAG, "Error", e);
                }

            }

            final String desc = targetPhoto.getPhotoDescription();

            // With a non-empty description, the description is the URI given to the loader and the
            // view's tag. Otherwise the base URL joined to the relative URL is used for both. The
            // listener gets the joined URL in both cases.
            if (!TextUtils.isEmpty(desc)) {
                //Loading the image from network start
                setImageTag(photoView, desc, targetPhoto.getPhotoBaseUrl() + targetPhoto.getPhotoRelativeUrl());
                initImageLoader().displayImage(desc, photoView,
                        new CommonImageLoadingListener(targetPhoto.getPhotoBaseUrl() + targetPhoto.getPhotoRelativeUrl(), photoView));
                //Loading the image from network Finish

            } else {
                //Loading the image from network start
                setImageTag(photoView, targetPhoto.getPhotoBaseUrl() + targetPhoto.getPhotoRelativeUrl(), targetPhoto.getPhotoBaseUrl() + targetPhoto.getPhotoRelativeUrl());
                initImageLoader().displayImage(targetPhoto.getPhotoBaseUrl() + targetPhoto.getPhotoRelativeUrl(), photoView,
                        new CommonImageLoadingListener(targetPhoto.getPhotoBaseUrl() + targetPhoto.getPhotoRelativeUrl(), photoView));
                //Loading the image from network Finish
            }

            // Taps reach onPhotoTap, which does nothing.
            photoView.setOnPhotoTapListener(UserPhotoGalleryFragment.this);

            // Added to the pager at full width and height, and returned as the page's key object.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view instantiateItem added, because that view is also the key
            // object.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works as an identity check because instantiateItem returns the view itself as the
            // key.
            return view == object;
        }

    }

    @Override
    public void onPhotoTap(View view, float x, float y) {

    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * Passes this fragment as the dialog's owner, so the chosen position comes back to
     * onAlertDialogRadioItemSelected with the same tag.
     */
    public void showAlertDialogRadio(String tag, CharSequence title, CharSequence[] radioButtonContentList, int defaultSelectedRadioPosition, CharSequence positiveButtonText,
            CharSequence cancelButtonText) {
        AlertDialogRadio.show(getFragmentManager(), tag, title, radioButtonContentList, defaultSelectedRadioPosition, positiveButtonText, cancelButtonText, this);
    }

    @Override
    public void onAlertDialogRadioItemSelected(int which, String tag) {

        // The tag picks which resource value array to read, and which indexes into it. The values
        // array must therefore line up with the choice list shown. For example, choosing the
        // second entry sends privateArray[1].
        if (tag != null && tag.equalsIgnoreCase("PHOTO_IS_PRIVATE")) {
            String[] privateArray = getResources().getStringArray(R.array.private_photo_array_values);

            // An empty array sends nothing.
            if (privateArray != null && privateArray.length > 0) {

                String newVal = privateArray[which];

                Map<String, String> updatedData = new HashMap<String, String>();

                // A photo that was private sends its choice under the private-to-public key, and
                // the public branch below uses the opposite key.
                updatedData.put("private_to_public_photo_change_action", newVal);
                updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
                // Uses the id saved when the lock was tapped, not the page now on screen.
                updatedData.put("user_photo_id", String.valueOf(selectedPhotoId));
                updatedData.put("latitude", String.valueOf(StateManager.getInstance().getLatitude()));
                updatedData.put("longitude", String.valueOf(StateManager.getInstance().getLongitude()));

                StateManager.getInstance().callUpdateUserProfileWS(updatedData);
            }

        } else if (tag != null && tag.equalsIgnoreCase("PHOTO_IS_PUBLIC")) {
            String[] publicArray = getResources().getStringArray(R.array.public_photo_array_values);

            if (publicArray != null && publicArray.length > 0) {

                String newVal = publicArray[which];

                Map<String, String> updatedData = new HashMap<String, String>();

                // Apart from the action key and the array it reads, this request matches the
                // private branch.
                updatedData.put("public_to_private_photo_change_action", newVal);
                updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
                updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
                updatedData.put("user_photo_id", String.valueOf(selectedPhotoId));
                updatedData.put("latitude", String.valueOf(StateManager.getInstance().getLatitude()));
                updatedData.put("longitude", String.valueOf(StateManager.getInstance().getLongitude()));

                StateManager.getInstance().callUpdateUserProfileWS(updatedData);
            }

        }

    }

    /**
     * Read while each page is built, so it should be set before the pager creates its pages.
     */
    public boolean isFromPrivateProfile() {
        return isFromPrivateProfile;
    }

    /**
     * Only pages built after this call take the new value, because alpha is applied in
     * instantiateItem.
     */
    public void setFromPrivateProfile(boolean isFromPrivateProfile) {
        this.isFromPrivateProfile = isFromPrivateProfile;
    }

}
