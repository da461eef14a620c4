/*
 * Base fragment for navigation screens that sets the action-bar title each time the fragment
 * resumes. It also holds the photo-pick request codes and a selected business search word for
 * subclasses. A subclass sets the title through setTitle, and onResume then applies it to the
 * support action bar.
 */
package com.belvevik.luul.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class BaseNavigationFragment extends BaseFragmentNew{
    /**
     * Request codes that subclasses can use to tell a gallery pick from a camera capture when a
     * result comes back.
     */
    public final static int PICK_EXISTING_PHOTO_RESULT_CODE     = 2;

    public final static int TAKE_PICTURE_WITH_CAMERA_RESULT_CODE = 4;

    private String title;

    private String selectedBusinessSearchWord;

    public String getTitle() {
        return title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Left empty here, so a subclass that launches the photo requests must override it to receive
     * their results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void onRefresh() {

    }

    /**
     * The title is applied on every resume, so setTitle must be called before the fragment resumes
     * for the change to show. An empty or null title clears both the title and the subtitle. The
     * attachment check skips the update while no activity is attached.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getSherlockActivity() != null) {

            getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
            if (!TextUtils.isEmpty(getTitle())) {
                getSherlockActivity().getSupportActionBar().setTitle(getTitle());
            }else{
                getSherlockActivity().getSupportActionBar().setSubtitle(null);
                getSherlockActivity().getSupportActionBar().setTitle("");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

    }

    /**
     * Stores the title only; the action bar shows it on the next onResume.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Posts to the UI thread so it can be called from a worker thread. The options menu is rebuilt
     * via invalidateOptionsMenu. Attachment is checked before posting and again when the
     * runnable runs.
     */
    public void startRefreshMenuItemAnimation() {
        if (getSherlockActivity() != null) {
            this.getSherlockActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getSherlockActivity() != null) {
                        getSherlockActivity().invalidateOptionsMenu();
                    }
                }
            });
        }
    }

    public String getSelectedBusinessSearchWord() {
        return selectedBusinessSearchWord;
    }

    public void setSelectedBusinessSearchWord(String selectedBusinessSearchWord) {
        this.selectedBusinessSearchWord = selectedBusinessSearchWord;
    }
}
