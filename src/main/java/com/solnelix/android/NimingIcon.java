/*
 * Both arrays hold the same single drawable, so either one gives the same avatar.
 */
package com.solnelix.android;

import com.quariro.mooding.R;

// Avatars for anonymous commenters.
public class NimingIcon {

	public static final int[] BOY = { R.drawable.img_niming };

	public static final int[] GIRL = { R.drawable.img_niming };

}
