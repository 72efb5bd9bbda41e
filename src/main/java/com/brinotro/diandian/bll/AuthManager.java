/*
 * Signs a user in through the inherited login call and keeps the returned profile (account,
 * category, display name, validation flag, phone) as fields on this instance. Sign-in also builds
 * a Restaurant when the reply names one. checkUpdate downloads restaurant data into a fixed cache
 * file and imports it into the application's session store. It maps the HTTP status of that
 * download to a return value or an exception.
 */
package com.brinotro.diandian.bll;

import android.content.Context;

import com.brinotro.diandian.api.ApiClient;
import com.brinotro.diandian.api.NotSignInException;
import com.brinotro.diandian.api.ProgressListener;
import com.brinotro.diandian.api.UserNotFoundException;
import com.brinotro.diandian.api.WrongPasswordException;
import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.model.Restaurant;
import com.brinotro.diandianmenu.MyApp;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthManager extends ApiClient {
    private final Context context;
    /**
     * Set to true only after a reply has been fully parsed, and reset to false when login returns
     * no reply.
     */
    private boolean loggedIn = false;
    private String account;
    /**
     * Stays -1 until a sign-in succeeds and stores the reply's UserCategory.
     */
    private int userCategory = -1;
    private String displayName;
    private boolean validated = false;
    private String cellPhone = null;

    public AuthManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the reply has no RestaurantID, so a non-null user result and a null
     * restaurant are both normal outcomes.
     */
    public Restaurant signIn(String account, String password)
            throws IOException, JSONException, UserNotFoundException, WrongPasswordException {
        Restaurant restaurant = null;
        JSONObject json = login(account, password);
        if (json == null) {
            loggedIn = false;
            throw new IOException();
        } else {
            // A missing UserCategory, or a RestaurantID without LastVersion or AuthPassword,
            // throws JSONException here before any field of this object changes.
            int userCategory = json.getInt("UserCategory");
            String name = json.isNull("Name") ? null : json.getString("Name");
            if (!json.isNull("RestaurantID")) {
                restaurant = new Restaurant(json.getString("RestaurantID"));
                restaurant.setLastVersion(json.getInt("LastVersion"));
                restaurant.setAuthPassword(json.getString("AuthPassword"));
            }
            // An absent or null Validated counts as false; only the integer 1 counts as validated.
            validated = !json.isNull("Validated") && json.getInt("Validated") == 1;
            cellPhone = json.isNull("UserCellPhone") ? null : json.getString("UserCellPhone");
            loggedIn = true;
            this.account = account;
            this.userCategory = userCategory;
            this.displayName = name;
            return restaurant;
        }
    }

    /**
     * Synchronized because every call writes the same update.dat file in the cache directory, so
     * two overlapping downloads would overwrite each other's data.
     */
    public synchronized boolean checkUpdate(String restaurantID, int lastVersion, ProgressListener listener) throws NotSignInException, IOException, NoSuchAlgorithmException {
        File tmpFile = new File(context.getCacheDir(), "update.dat");
        switch (downloadRestaurantData(restaurantID, lastVersion, tmpFile, listener)) {
            // A 202 reply returns true at once and imports nothing; only a 200 reply touches the
            // store.
            case HttpURLConnection.HTTP_ACCEPTED:
                return true;
            case HttpURLConnection.HTTP_OK:
                LocalStore session = ((MyApp) context.getApplicationContext()).getSession();
                // Without a session store the download is still discarded and the call reports
                // false.
                boolean result = session != null && session.importBackup(tmpFile);
                tmpFile.delete();
                return result;
            // A 401 becomes NotSignInException, so callers can tell an expired sign-in apart from
            // a plain false.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new NotSignInException();
            default:
                return false;
        }
    }
}
