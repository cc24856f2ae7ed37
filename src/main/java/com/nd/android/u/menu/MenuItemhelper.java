/*
 * Singleton that opens a raw resource through the application context and parses it as XML,
 * turning each menuitem element into a MenuItem.
 */
package com.nd.android.u.menu;

import android.util.Xml;

import com.nd.android.u.cloud.OapApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 读取 raw 目录下的菜单配置（&lt;menuitem title="…"/&gt;），得到菜单项列表
 */
public class MenuItemhelper {
	private static MenuItemhelper instance = new MenuItemhelper();

	private MenuItemhelper() {
	}

	public static MenuItemhelper getInstance() {
		return instance;
	}

	public List<MenuItem> getMenuItemList(int rawId) {
		List<MenuItem> list = new ArrayList<MenuItem>();
		InputStream in = OapApplication.getContext().getResources().openRawResource(rawId);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Each id is the list size before adding, so ids run 0, 1, 2 in document order; a
				// missing title attribute gives null.
				if (event == XmlPullParser.START_TAG && "menuitem".equals(parser.getName()))
					list.add(new MenuItem(list.size(), parser.getAttributeValue(null, "title")));
			}
		} catch (Exception e) {
			// On a parse error the items read so far are still returned.
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return list;
	}
}
