package com.solnelix.android.ui;

/**
 * The main screen while the app is under the store's check (AppContext.afterCheck() false).
 */
public class MainDrawerAppStrore extends MainDrawer {
}
