/*
 * Stand-in for Simple Facebook's SimpleFacebook (com.sromku.simple.fb), which no registry serves.
 * A sign-in stand-in: it does not contact Facebook. login() signs in the one local identity named
 * by the identity file: the path in the Java system property "luul.facebook.identity", else
 * "stubs/facebook-identity.properties" relative to the working directory. Keys: id, first_name,
 * last_name, name, username, email, birthday (MM/dd/yyyy), gender, picture (URL), albums (album
 * ids, comma-separated); UTF-8. With no file, or no id in it, login fails through onFail.
 * getProfile answers the asked fields from that identity, getAlbums its albums (empty list when
 * none), publish gives a new post id "<id>_<time>" (no dialog is shown). Each action calls
 * onThinking at once and its outcome later on the main thread; an action before login fails
 * through onFail. getSession gives the Facebook SDK's active Session (null when there is none).
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnAlbumsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class SimpleFacebook {

    /** Java system property with the path of the identity file. */
    public static final String IDENTITY_FILE_PROPERTY = "luul.facebook.identity";
    /** Identity file used when the property is not set (relative to the working directory). */
    public static final String DEFAULT_IDENTITY_FILE = "stubs/facebook-identity.properties";

    private static final String NOT_LOGGED_IN = "You are not logged in";

    private static SimpleFacebook sInstance;
    private static SimpleFacebookConfiguration sConfiguration;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    /** The signed-in identity, or null. */
    private Properties mIdentity;

    private SimpleFacebook() {
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        sConfiguration = configuration;
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new SimpleFacebook();
        }
        sInstance.mActivity = activity;
        return sInstance;
    }

    public void login(final OnLoginListener listener) {
        listener.onThinking();
        final Properties identity = loadIdentity();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    mIdentity = null;
                    listener.onFail("No Facebook identity set (see " + identityFile().getPath() + ")");
                } else {
                    mIdentity = identity;
                    listener.onLogin();
                }
            }
        });
    }

    public void getProfile(Profile.Properties properties, final OnProfileListener listener) {
        listener.onThinking();
        final Properties identity = mIdentity;
        final Map<String, String> fields = new HashMap<String, String>();
        if (identity != null) {
            for (String name : properties.getProperties()) {
                if (identity.getProperty(name) != null) {
                    fields.put(name, identity.getProperty(name));
                }
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    listener.onFail(NOT_LOGGED_IN);
                } else {
                    listener.onComplete(new Profile(fields));
                }
            }
        });
    }

    public void getAlbums(final OnAlbumsListener listener) {
        listener.onThinking();
        final Properties identity = mIdentity;
        final List<Album> albums = new ArrayList<Album>();
        if (identity != null) {
            for (String id : identity.getProperty("albums", "").split(",")) {
                if (id.trim().length() > 0) {
                    albums.add(new Album(id.trim()));
                }
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    listener.onFail(NOT_LOGGED_IN);
                } else {
                    listener.onComplete(albums);
                }
            }
        });
    }

    public void publish(Feed feed, boolean withDialog, final OnPublishListener listener) {
        listener.onThinking();
        final Properties identity = mIdentity;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    listener.onFail(NOT_LOGGED_IN);
                } else {
                    listener.onComplete(identity.getProperty("id") + "_" + System.currentTimeMillis());
                }
            }
        });
    }

    public Session getSession() {
        return Session.getActiveSession();
    }

    /**
     * The stand-in's login opens no activity, so there is no result to take.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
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
