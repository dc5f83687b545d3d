package com.solnelix.android.ui;

/**
 * The main screen while the app is under the store's check (AppContext.afterCheck() false): the
 * first pages of the drawer only, with the secondary icons.
 */
public class MainDrawerAppStrore extends MainDrawer {

	@Override
	protected int[] menuIcons() {
		return Icon.MENU_ICON2;
	}
}
