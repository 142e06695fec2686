/*
 * Stores the context switcher's state in shared preferences through one process-wide storage
 * object: the current context type, the context it was switched from, and the ECR and want-ECR
 * flags. Context types are saved as their string value and read back with `valueOf`, so every
 * stored string must match an enum constant name exactly. Each getter reads storage on every call;
 * nothing is cached here.
 */
package com.sdk.common.processing;

import android.content.Context;

import com.torrovik.common.preferences.SharedPreferencesStorage;

public class ContextStorage {
    private final String tag = ContextStorage.class.getCanonicalName();
    private final SharedPreferencesStorage preferences;
    /**
     * Volatile so that the unlocked first read in `getInstance` sees a fully constructed object
     * published by another thread.
     */
    private volatile static ContextStorage instance;
    private static final Object LOCK = new Object();
    /**
     * Each pair of keys is passed as the first and last arguments of the preferences calls; the
     * last one is always the matching `*SwitcherKey` or legacy key.
     */
    private final String contextSwitcherKey = "CONTEXT_SWITCHER";
    private final String contextTypeKey = "CONTEXT_TYPE";
    private final String preContextSwitcherKey = "PRE_CONTEXT_SWITCHER";
    private final String preContextTypeKey = "PRE_CONTEXT_TYPE";
    private final String ecrKey = "IS_ECR";
    private final String ecrLegacyKey = "IS_ECR";
    private final String wantEcrKey = "IS_WANT_ECR";
    private final String wantEcrLegacyKey = "IS_WANT_ECR";

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the field is
     * re-read inside it so two racing threads build just one instance.
     */
    public static ContextStorage getInstance() {
        ContextStorage instance = ContextStorage.instance;
        if (instance == null) {
            synchronized (LOCK) {
                instance = ContextStorage.instance;
                if (instance == null) {
                    ContextStorage.instance = instance = new ContextStorage();
                }
            }
        }
        return instance;
    }

    public ContextStorage() {
        this.preferences = SharedPreferencesStorage.getInstance();
    }

    public void setContextType(Context ctx, ContextSwitcher.ContextType contextType) {
        preferences.saveSharedPrefString(
                contextTypeKey, contextType.getValue(), ctx, contextSwitcherKey);
    }

    /**
     * Falls back to ONLINE when nothing or an empty string is stored, so a fresh install starts
     * online. An unknown stored string makes `valueOf` throw `IllegalArgumentException`.
     */
    public ContextSwitcher.ContextType getContextType(Context ctx) {
        String stringValue = preferences.getSharedPrefString(contextTypeKey, ctx, contextSwitcherKey);
        if (stringValue != null && !stringValue.isEmpty()) {
            return ContextSwitcher.ContextType.valueOf(stringValue);
        }
        return ContextSwitcher.ContextType.ONLINE;
    }

    public void setPreContextType(Context ctx, ContextSwitcher.ContextType contextType) {
        preferences.saveSharedPrefString(
                preContextTypeKey, contextType.getValue(), ctx, preContextSwitcherKey);
    }

    /**
     * Unlike `getContextType`, this gives null when no previous context has been saved.
     */
    public ContextSwitcher.ContextType getPreContextType(Context ctx) {
        String stringValue = preferences.getSharedPrefString(preContextTypeKey, ctx, preContextSwitcherKey);
        if (stringValue != null && !stringValue.isEmpty()) {
            return ContextSwitcher.ContextType.valueOf(stringValue);
        }
        return null;
    }

    public void setEcr(Context ctx, boolean flag) {
        preferences.saveSharedPrefBoolean(ecrKey, flag, ctx, ecrLegacyKey);
    }

    public boolean isEcr(Context ctx) {
        return preferences.getSharedPrefBoolean(ecrKey, ctx, ecrLegacyKey);
    }

    public void setWantEcr(Context ctx, boolean flag) {
        preferences.saveSharedPrefBoolean(wantEcrKey, flag, ctx, wantEcrLegacyKey);
    }


    public boolean isWantEcr(Context ctx) {
        return preferences.getSharedPrefBoolean(wantEcrKey, ctx, wantEcrLegacyKey);
    }

    /**
     * Tells whether an ECR flag was ever written, which `isEcr` alone cannot show because a
     * missing flag and a stored false look the same there.
     */
    public boolean hasEcr(Context ctx) {
        return preferences.hasSharedPref(ecrKey, ctx, ecrLegacyKey);
    }
}
