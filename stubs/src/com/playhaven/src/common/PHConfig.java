/* Stand-in for PlayHaven's settings. */
package com.playhaven.src.common;

public class PHConfig {
	public static String token;
	public static String secret;
}
