package com.solnelix.android.ui;

/**
 * Fixed tables of drawable resource ids for the menus, kept in menu order.
 */
public class Icon {

	// 主菜单
	public static final int[] MENU_ICON = {
			2130837928,
			2130837927,
			2130837919,
			2130837920,
			2130837914,
			2130837890,
			2130837986,
			2130837950
	};
	
	// 次级菜单
		public static final int[] MENU_ICON2 = {
				2130837919,
				2130837963,
				2130838026,
				2130837947,
				2130837966
	};
}
