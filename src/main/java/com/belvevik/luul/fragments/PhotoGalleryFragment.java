/*
 * Shows a list of photo URLs one per page in a ViewPager, with each page a zoomable PhotoView
 * filled by the application's image loader. The list is set from outside through setPhotoList and
 * is read by the pager adapter on every call. It hides the delete, set-as-profile and lock
 * controls of the shared layout; subclasses use the protected pager to learn which photo is shown.
 */
package com.belvevik.luul.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.ui.view.custom.HackyViewPager;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen, zoomable gallery of photos given by URL (photos sent in chat). A value that is a
 * plain file path is shown from the file.
 */
public class PhotoGalleryFragment extends BaseNavigationFragment {

    private static final String TAG = "PhotoGalleryFragment";

    /**
     * Set by the caller. setPhotoList does not notify the pager, so a list set after the pager is
     * built is not announced to it.
     */
    private List<String> photoList;

    /**
     * Protected so subclasses can read the current item, the index of the photo on screen.
     */
    protected ViewPager mViewPager;

    public static PhotoGalleryFragment newInstance() {
        PhotoGalleryFragment f = new PhotoGalleryFragment();
        Log.d(TAG, "newInstance and the instance is " + f);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout photosContainer = (RelativeLayout) inflater.inflate(R.layout.private_user_profile_photo_viewer, container, false);

        mViewPager = (HackyViewPager) photosContainer.findViewById(R.id.user_photos_view_pager);
        mViewPager.setAdapter(new PhotoGalleryPagerAdapter());

        // The photo actions belong to the user gallery; a subclass may show one again.
        photosContainer.findViewById(R.id.delete_button).setVisibility(View.INVISIBLE);
        // All three controls are hidden with INVISIBLE, so they keep their place in the layout.
        photosContainer.findViewById(R.id.set_as_profile_button).setVisibility(View.INVISIBLE);
        photosContainer.findViewById(R.id.private_photo_control_lock).setVisibility(View.INVISIBLE);

        return photosContainer;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    class PhotoGalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list gives zero pages, so instantiateItem is never asked for a position and
            // never reads the null list.
            return getPhotoList() == null ? 0 : getPhotoList().size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());

            String url = getPhotoList().get(position);
            if (url != null && url.startsWith("/")) {
                url = "file://" + url;
            }
            NbsBaseApplication.getImageLoaderNew().displayImage(url, photoView);

            // Each page fills the whole pager.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's own view, the object instantiateItem returned.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself serves as the page's key object.
            return view == object;
        }
    }
}
