/*
 * Holds one public static mutable flag, false by default.
 */
package com.brisabex.sitce.utilities;

public class FragmentUtils {

	public static boolean sDisableFragmentAnimations = false;

}
