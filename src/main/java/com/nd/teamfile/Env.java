/*
 * Static fields shared across the app: a fixed login type and mutable group identifiers.
 */
package com.nd.teamfile;

public class Env {
	public static final int LOGIN_TYPE = 1;

	public static int category;
	public static long gid;
	public static long qid;
	public static long founderUid;
}
