package com.dormevio.zhiyue.android.utils;

/**
 * Reads places: a place as the app writes it is its city, then, after a space, the rest of the
 * address.
 */
public class LocationDetecter {

	/**
	 * The city of the place; null for none.
	 */
	public static String getCity(String loc) {
		if (StringUtils.isBlank(loc)) {
			return null;
		}
		// Trimming first keeps a leading space from giving an empty city.
		loc = loc.trim();
		int space = loc.indexOf(' ');
		// E.g. "CityA Road 5" gives "CityA"; a place without a space is returned whole.
		return space < 0 ? loc : loc.substring(0, space);
	}
}
