/*
 * Repeats the numbers 5, 86400, 0 and 60 from UrlConst's cache constants under other names,
 * without the -1 value.
 */
package com.dt.ecnup.globals;

public class ValidIntervals {
	public static final int VI_MINTIME = 5;
	public static final int VI_MAXTIME = 24 * 60 * 60;
	public static final int VI_NOCACHE = 0;
	public static final int VI_ONEMINUTETIME = 60;
}
