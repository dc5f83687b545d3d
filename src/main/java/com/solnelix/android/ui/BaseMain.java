package com.solnelix.android.ui;

/**
 * Base of the main screens, which host the app's pages as fragments.
 */
public class BaseMain extends Base {
}
