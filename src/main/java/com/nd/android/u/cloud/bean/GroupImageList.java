/*
 * Groups album images under a year and time label; imageList starts null.
 */
package com.nd.android.u.cloud.bean;

import java.util.ArrayList;

public class GroupImageList {
	public ArrayList<Image> imageList = null;
	public int year;
	public String time;
}
