/*
 * Holds drawable resource ids for eight main-menu icons and five secondary-menu icons, as public
 * constant arrays in a fixed order.
 */
package com.solnelix.android.ui;

import com.quariro.mooding.R;

public class Icon {

	// 主菜单
	public static final int[] MENU_ICON = {
			R.drawable.menu_notes,
			R.drawable.menu_users,
			R.drawable.menu_letters,
			R.drawable.menu_discover,
			R.drawable.menu_photos,
			R.drawable.menu_events,
			R.drawable.menu_myspace,
			R.drawable.menu_settings
	};
	
	// 次级菜单
		public static final int[] MENU_ICON2 = {
				R.drawable.menu_letters,
				R.drawable.menu2_notes,
				R.drawable.menu2_users,
				R.drawable.menu2_discover,
				R.drawable.menu2_photos
	};
}
