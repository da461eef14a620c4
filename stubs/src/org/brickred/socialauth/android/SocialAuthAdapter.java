/*
 * Stand-in for SocialAuth for Android's SocialAuthAdapter (org.brickred.socialauth.android), which
 * no registry serves. A sign-in stand-in: it opens no web dialog and contacts no provider.
 * authorize(context, FACEBOOK) signs in the one local identity of the identity file: the path in
 * the Java system property "luul.facebook.identity", else "stubs/facebook-identity.properties"
 * relative to the working directory (UTF-8 properties; keys id, first_name, last_name, name,
 * username, email, birthday as MM/dd/yyyy, gender, picture (URL), albums (album ids,
 * comma-separated), album.<id>.name, album.<id>.photos (image URLs, comma-separated)). With no
 * file, or no id in it, DialogListener.onError is called instead of onComplete.
 * getUserProfileAsync and getAlbumsAsync answer from that identity (albums: empty list when none)
 * with the real socialauth core Profile/Album/Photo classes; before sign-in they call onError.
 * signOut forgets the identity. All listeners are called on the main thread.
 */
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.brickred.socialauth.Album;
import org.brickred.socialauth.Photo;
import org.brickred.socialauth.Profile;
import org.brickred.socialauth.util.BirthDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SocialAuthAdapter {

    /** Java system property with the path of the identity file. */
    public static final String IDENTITY_FILE_PROPERTY = "luul.facebook.identity";
    /** Identity file used when the property is not set (relative to the working directory). */
    public static final String DEFAULT_IDENTITY_FILE = "stubs/facebook-identity.properties";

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
        final Properties identity = loadIdentity();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    mIdentity = null;
                    mDialogListener.onError(new SocialAuthError("No " + provider + " identity set (see "
                            + identityFile().getPath() + ")", null));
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

    public void getUserProfileAsync(final SocialAuthListener<Profile> listener) {
        final Properties identity = mIdentity;
        final Provider provider = mProvider;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    listener.onError(new SocialAuthError("Not signed in", null));
                    return;
                }
                Profile profile = new Profile();
                profile.setValidatedId(identity.getProperty("id"));
                profile.setFirstName(identity.getProperty("first_name"));
                profile.setLastName(identity.getProperty("last_name"));
                profile.setFullName(identity.getProperty("name"));
                profile.setDisplayName(identity.getProperty("username"));
                profile.setEmail(identity.getProperty("email"));
                profile.setGender(identity.getProperty("gender"));
                profile.setProfileImageURL(identity.getProperty("picture"));
                profile.setProviderId(provider.toString());
                profile.setDob(birthDate(identity.getProperty("birthday")));
                listener.onExecute(provider.toString(), profile);
            }
        });
    }

    public void getAlbumsAsync(final SocialAuthListener<List<Album>> listener) {
        final Properties identity = mIdentity;
        final Provider provider = mProvider;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    listener.onError(new SocialAuthError("Not signed in", null));
                    return;
                }
                List<Album> albums = new ArrayList<Album>();
                for (String id : split(identity.getProperty("albums"))) {
                    Album album = new Album();
                    album.setId(id);
                    album.setName(identity.getProperty("album." + id + ".name"));
                    List<Photo> photos = new ArrayList<Photo>();
                    for (String url : split(identity.getProperty("album." + id + ".photos"))) {
                        Photo photo = new Photo();
                        photo.setId(id + "_" + (photos.size() + 1));
                        photo.setLink(url);
                        photo.setThumbImage(url);
                        photo.setSmallImage(url);
                        photo.setMediumImage(url);
                        photo.setLargeImage(url);
                        photos.add(photo);
                    }
                    album.setPhotos(photos);
                    album.setPhotosCount(photos.size());
                    if (!photos.isEmpty()) {
                        album.setCoverPhoto(photos.get(0).getThumbImage());
                    }
                    albums.add(album);
                }
                listener.onExecute(provider.toString(), albums);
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

    private static File identityFile() {
        return new File(System.getProperty(IDENTITY_FILE_PROPERTY, DEFAULT_IDENTITY_FILE));
    }

    /**
     * @return the identity of the identity file, or null when there is no file or no id in it.
     */
    private static Properties loadIdentity() {
        Properties identity = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(identityFile());
            identity.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
        String id = identity.getProperty("id");
        return id == null || id.trim().length() == 0 ? null : identity;
    }
}
