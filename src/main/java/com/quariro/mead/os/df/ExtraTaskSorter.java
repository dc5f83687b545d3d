package com.quariro.mead.os.df;

import java.util.Comparator;

/**
 * Orders an ad's extra tasks by type, which is their day (second day before third day).
 */
class ExtraTaskSorter {

	@SuppressWarnings("deprecation")
	static Comparator<AppExtraTaskObject> comparator() {
		return new Comparator<AppExtraTaskObject>() {
			@Override
			public int compare(AppExtraTaskObject a, AppExtraTaskObject b) {
				return Integer.compare(a.getType(), b.getType());
			}
		};
	}
}
