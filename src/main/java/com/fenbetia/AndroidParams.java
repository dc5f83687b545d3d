package com.fenbetia;

import android.content.Context;

/** The Android {@link ServiceParams}: the context to get the telephony service from. */
public class AndroidParams implements ServiceParams {
    private final Context context;

    public AndroidParams(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
