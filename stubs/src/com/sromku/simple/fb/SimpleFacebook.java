/*
 * Stand-in for Simple Facebook's SimpleFacebook (com.sromku.simple.fb), which no registry serves.
 * A sign-in stand-in: it does not contact Facebook. login() signs in the one local identity named
 * by the identity file: the path in the Java system property "luul.facebook.identity", else
 * "stubs/facebook-identity.properties" relative to the working directory. Keys: id, first_name,
 * last_name, email, birthday (MM/dd/yyyy), gender, picture (URL), albums (album ids,
 * comma-separated); UTF-8. With no file, or no id in it, login fails through onFail.
 * getProfile answers the asked fields from that identity, getAlbums its albums (empty list when
 * none), publish gives a new post id "<id>_<time>" (no dialog is shown). Each action calls
 * onThinking at once and its outcome later on the main thread; an action before login fails
 * through onFail. getSession gives the Facebook SDK's active Session (null when there is none).
 * The SocialAuth stand-in (org.brickred.socialauth.android.SocialAuthAdapter) reads the same
 * identity through loadIdentity().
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
import com.sromku.simple.fb.listeners.OnActionListener;
import com.sromku.simple.fb.listeners.OnAlbumsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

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

    private static final String NOT_LOGGED_IN = "You are not logged in";

    private static SimpleFacebook sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The signed-in identity, or null. */
    private Properties mIdentity;

    private SimpleFacebook() {
    }

    /** Nothing in the configuration is used: the stand-in does not contact Facebook. */
    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new SimpleFacebook();
        }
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
                    listener.onFail("No Facebook identity set (see " + identityFile() + ")");
                } else {
                    mIdentity = identity;
                    listener.onLogin();
                }
            }
        });
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        Map<String, String> fields = new HashMap<String, String>();
        if (mIdentity != null) {
            for (String name : properties.getProperties()) {
                fields.put(name, mIdentity.getProperty(name));
            }
        }
        answer(listener, new Profile(fields));
    }

    public void getAlbums(OnAlbumsListener listener) {
        List<Album> albums = new ArrayList<Album>();
        if (mIdentity != null) {
            for (String id : mIdentity.getProperty("albums", "").split(",")) {
                if (id.trim().length() > 0) {
                    albums.add(new Album(id.trim()));
                }
            }
        }
        answer(listener, albums);
    }

    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        answer(listener, mIdentity == null ? null : mIdentity.getProperty("id") + "_" + System.currentTimeMillis());
    }

    /** Calls onThinking, then on the main thread onComplete with the result, or onFail before login. */
    private <T> void answer(final OnActionListener<T> listener, final T result) {
        listener.onThinking();
        final boolean loggedIn = mIdentity != null;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    listener.onComplete(result);
                } else {
                    listener.onFail(NOT_LOGGED_IN);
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

    /**
     * @return the path of the identity file: the Java system property "luul.facebook.identity",
     *         else "stubs/facebook-identity.properties" (relative to the working directory)
     */
    public static String identityFile() {
        return System.getProperty("luul.facebook.identity", "stubs/facebook-identity.properties");
    }

    /**
     * @return the identity of the identity file, or null when there is no file or no id in it.
     */
    public static Properties loadIdentity() {
        Properties identity = new Properties();
        try (InputStream in = new FileInputStream(identityFile())) {
            identity.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            return null;
        }
        String id = identity.getProperty("id");
        return id == null || id.trim().length() == 0 ? null : identity;
    }
}
