/*
 * Declares an empty public class with no fields or methods.
 */
package com.solnelix.android.ui;

public class ItemListenerHelper {

}
