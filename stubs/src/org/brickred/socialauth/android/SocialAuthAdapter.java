/*
 * Stand-in for SocialAuth for Android's SocialAuthAdapter (org.brickred.socialauth.android), which
 * no registry serves. A sign-in stand-in: it opens no web dialog and contacts no provider.
 * authorize(context, FACEBOOK) signs in the one local identity of the identity file that the
 * Simple Facebook stand-in reads (SimpleFacebook.loadIdentity(); keys used here: id, first_name,
 * last_name, email, birthday as MM/dd/yyyy, gender, picture (URL), albums (album ids,
 * comma-separated), album.<id>.photos (image URLs, comma-separated)). With no file, or no id in
 * it, DialogListener.onError is called instead of onComplete.
 * getUserProfileAsync and getAlbumsAsync answer from that identity (albums: empty list when none)
 * with the real socialauth core Profile/Album/Photo classes; before sign-in they call onError.
 * signOut forgets the identity. All listeners are called on the main thread.
 */
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.SimpleFacebook;

import org.brickred.socialauth.Album;
import org.brickred.socialauth.Photo;
import org.brickred.socialauth.Profile;
import org.brickred.socialauth.util.BirthDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SocialAuthAdapter {

    public enum Provider {
        FACEBOOK("facebook");

        private final String mName;

        Provider(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    private final DialogListener mDialogListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Provider mProvider;
    /** The signed-in identity, or null. */
    private Properties mIdentity;

    public SocialAuthAdapter(DialogListener listener) {
        mDialogListener = listener;
    }

    public void authorize(Context context, final Provider provider) {
        final Properties identity = SimpleFacebook.loadIdentity();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    mIdentity = null;
                    mDialogListener.onError(new SocialAuthError("No " + provider + " identity set (see "
                            + SimpleFacebook.identityFile() + ")"));
                } else {
                    mIdentity = identity;
                    mProvider = provider;
                    Bundle values = new Bundle();
                    values.putString("provider", provider.toString());
                    mDialogListener.onComplete(values);
                }
            }
        });
    }

    public boolean signOut(Context context, String providerName) {
        if (mProvider != null && mProvider.toString().equals(providerName)) {
            mIdentity = null;
            mProvider = null;
            return true;
        }
        return false;
    }

    public void getUserProfileAsync(SocialAuthListener<Profile> listener) {
        Profile profile = null;
        if (mIdentity != null) {
            profile = new Profile();
            profile.setFirstName(mIdentity.getProperty("first_name"));
            profile.setLastName(mIdentity.getProperty("last_name"));
            profile.setEmail(mIdentity.getProperty("email"));
            profile.setGender(mIdentity.getProperty("gender"));
            profile.setProfileImageURL(mIdentity.getProperty("picture"));
            profile.setDob(birthDate(mIdentity.getProperty("birthday")));
        }
        answer(listener, profile);
    }

    public void getAlbumsAsync(SocialAuthListener<List<Album>> listener) {
        List<Album> albums = null;
        if (mIdentity != null) {
            albums = new ArrayList<Album>();
            for (String id : split(mIdentity.getProperty("albums"))) {
                List<Photo> photos = new ArrayList<Photo>();
                for (String url : split(mIdentity.getProperty("album." + id + ".photos"))) {
                    Photo photo = new Photo();
                    photo.setThumbImage(url);
                    photo.setLargeImage(url);
                    photos.add(photo);
                }
                Album album = new Album();
                album.setPhotos(photos);
                albums.add(album);
            }
        }
        answer(listener, albums);
    }

    /** On the main thread: onExecute with the result, or onError when there is none (not signed in). */
    private <T> void answer(final SocialAuthListener<T> listener, final T result) {
        final Provider provider = mProvider;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onError(new SocialAuthError("Not signed in"));
                } else {
                    listener.onExecute(provider.toString(), result);
                }
            }
        });
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<String>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (item.trim().length() > 0) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    /**
     * @param birthday MM/dd/yyyy, as Facebook gives it
     * @return the date, or null when there is none or it has another form
     */
    private static BirthDate birthDate(String birthday) {
        if (birthday == null) {
            return null;
        }
        String[] parts = birthday.trim().split("/");
        if (parts.length != 3) {
            return null;
        }
        try {
            BirthDate date = new BirthDate();
            date.setMonth(Integer.parseInt(parts[0]));
            date.setDay(Integer.parseInt(parts[1]));
            date.setYear(Integer.parseInt(parts[2]));
            return date;
        } catch (NumberFormatException e) {
            return null;
        }
    }

}
