/*
 * Defines the contract a UI uses for one authenticator (id, icon, registration and enabled state,
 * UI, settings) and a helper that collects every available one. Adapters.getAll loads two manager
 * classes by name through reflection, gets an object from each one's static instance method, asks
 * it for its adapter list and joins the results. A failure in either source is logged and skipped,
 * so the result may hold one source's adapters or none.
 */
package com.garletra.android.framework.service;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.dorrotro.android.client.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public interface IAuthenticatorUIAdapter {
    String getId();
    Drawable getIcon();
    boolean isTokenRegistered();
    boolean isEnabled();
    void setEnabled(boolean isEnabled);
    GetUIOut getUI();
    void openSettings(String username);

    public static class Adapters
    {
        protected static final String TAG = IAuthenticatorUIAdapter.class.getSimpleName();

        /**
         * The synchronized static method locks on the Adapters class, so concurrent callers build
         * their lists one at a time.
         */
        public synchronized static List<IAuthenticatorUIAdapter> getAll(Activity mainActivity)
        {
            List<IAuthenticatorUIAdapter> list = new ArrayList<IAuthenticatorUIAdapter>();

            // Add OSTP authenticators:
            try
            {
                // Get the OSTP TokenManager instance through reflection:
                Class<?> tokenManagerClass = Class.forName("com.garletra.android.framework.service.TokenManager");
                Method method =  tokenManagerClass.getDeclaredMethod("instance");
                // The receiver is null because instance is called as a static method.
                Object tokenManagerObject = method.invoke(null);
                Method method2 =  tokenManagerClass.getDeclaredMethod("tokenUIAdapters", String.class);
                // The cast is unchecked, so element types are not verified here. A null list makes
                // addAll throw, which the catch below logs.
                List<IAuthenticatorUIAdapter> AuthenticatorUIAdapters = (List<IAuthenticatorUIAdapter>)method2.invoke(tokenManagerObject, "");
                list.addAll(AuthenticatorUIAdapters);
            }
            catch (Exception e)
            {
                Logger.e(TAG, "Failed to get the list of all authenticators OSTP.", e);
            }

            // Add UAF authenticators:
            try
            {
                // Get the UAF AuthenticatorManager instance through reflection:
                Class<?> authenticatorManagerClass = Class.forName("com.dorrotro.android.uaf.framework.service.AuthenticatorManager");
                Method method =  authenticatorManagerClass.getDeclaredMethod("instance", Activity.class);
                // The activity is passed as the single argument to the UAF instance method.
                Object authenticatorManagerObject = method.invoke(null, new Object[] {mainActivity});
                Method method2 =  authenticatorManagerClass.getDeclaredMethod("getAuthenticatorUIAdapters", String.class);
                List<IAuthenticatorUIAdapter> AuthenticatorUIAdapters = (List<IAuthenticatorUIAdapter>)method2.invoke(authenticatorManagerObject, "");
                list.addAll(AuthenticatorUIAdapters);
            }
            catch (Exception e)
            {
                Logger.e(TAG, "Failed to get the list of all authenticators UAF", e);
            }

            return list;
        }

        public static IAuthenticatorUIAdapter getAuthenticator(String authenticatorID, Activity mainActivity)
        {
            // Every lookup rebuilds the full list through reflection.
            List<IAuthenticatorUIAdapter> tokens = getAll(mainActivity);
            for (IAuthenticatorUIAdapter token : tokens) {
                // authenticatorID must be non-null; the first adapter with a matching id wins, and
                // no match returns null.
                if (authenticatorID.equals(token.getId())) {
                    return token;
                }
            }
            return null;
        }
    }
}
