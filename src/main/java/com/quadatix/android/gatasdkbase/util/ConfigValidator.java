package com.quadatix.android.gatasdkbase.util;

import android.text.TextUtils;

/**
 * Checks on saved and loaded settings.
 */
public class ConfigValidator {

	/**
	 * True for null as well as for an empty string.
	 */
	public static boolean isEmpty(String value) {
		return TextUtils.isEmpty(value);
	}
}
