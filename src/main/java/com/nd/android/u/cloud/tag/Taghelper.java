/*
 * Loads tag definitions once from the raw tags XML resource, in the constructor of the eagerly
 * created singleton, and keeps them grouped for lookup. Each tagitem element becomes a TagInfo
 * appended to the list stored under its groupname. The first item of a new group also records the
 * group name, and that item's comment, at the same index. This keeps groupNames and comments
 * parallel. getGroupName and getComment read those lists by index and return an empty string once
 * the index is past the end.
 */
package com.nd.android.u.cloud.tag;

import android.util.Xml;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.helper.RegexUtils;
import com.nd.android.u.oap.sass.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 标签处理类
 */
public class Taghelper {
	/**
	 * Group name to its tags, in document order within each group.
	 */
	private HashMap<String, ArrayList<TagInfo>> tagMaps = new HashMap<String, ArrayList<TagInfo>>(); 
	private ArrayList<String> groupNames = new ArrayList<String>();
	/**
	 * One entry per group, taken from the comment attribute of that group's first tagitem; later
	 * items' comments are ignored.
	 */
	private ArrayList<String> comments = new ArrayList<String>();
	private static final String TAG = "Taghelper";
	
	public HashMap<String, ArrayList<TagInfo>> getTagMaps() {
		return tagMaps;
	}

	public void setTagMaps(HashMap<String, ArrayList<TagInfo>> tagMaps) {
		this.tagMaps = tagMaps;
	}

	public ArrayList<String> getGroupNames() {
		return groupNames;
	}

	public void setGroupNames(ArrayList<String> groupNames) {
		this.groupNames = groupNames;
	}

	private static Taghelper instance = new Taghelper();
	
	private Taghelper(){
		this.initTagDataByXml();
	}
	
	public static Taghelper getInstance(){
		if(instance == null){
			instance = new Taghelper();
		}
		return instance;
	}

	/**
	 * 从标签配置文件读取标签数据
	 * @return
	 */
	public List<TagInfo> initTagDataByXml(){
		InputStream inStream = OapApplication.getContext().getResources().openRawResource(R.raw.tags);
		List<TagInfo> tagList = null;
		TagInfo currentTag = null;
		// 获取XmlPullParser的实例
		XmlPullParser xmlPull = Xml.newPullParser();
		try {
			// 设置输入流
			xmlPull.setInput(inStream, "UTF-8");
			// 获取事件类型
			int eventCode = xmlPull.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					tagList = new ArrayList<TagInfo>();
					break;
				case XmlPullParser.START_TAG:
					if (xmlPull.getName().equalsIgnoreCase("tagitem")) {
						currentTag = new TagInfo();
						String tidStr = xmlPull.getAttributeValue(null, "tid");
						// tagid is set only when the attribute is numeric; otherwise the TagInfo
						// keeps its default id.
						if(RegexUtils.isNumeric(tidStr)){
						    currentTag.setTagid((new Integer(tidStr)));
						}
						currentTag.setTagname(xmlPull.getAttributeValue(null, "tagname"));
						currentTag.setGroupname(xmlPull.getAttributeValue(null, "groupname"));
						// A missing groupname yields a null key, which HashMap accepts, so such
						// items are grouped together as well.
						if(tagMaps.containsKey(currentTag.getGroupname())){
							tagMaps.get(currentTag.getGroupname()).add(currentTag);
						}else{
							 ArrayList<TagInfo> list = new ArrayList<TagInfo>();
							 list.add(currentTag);
							 tagMaps.put(currentTag.getGroupname(), list);
							 groupNames.add(currentTag.getGroupname());
							 comments.add(xmlPull.getAttributeValue(null, "comment"));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The tag is added to the returned list only on the closing tagitem, after it
					// has already been added to its group.
					if (currentTag != null) {
						if (xmlPull.getName().equalsIgnoreCase("tagitem")) {
							tagList.add(currentTag);
							currentTag = null;
						}
					}
					break;
				}
				eventCode = xmlPull.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} finally {
			// The resource stream is closed whether parsing succeeded or not.
			try {
				inStream.close();
			} catch (IOException e) {
			}
		}
		return tagList;
	}

	public ArrayList<String> getComments() {
		return comments;
	}

	public void setComments(ArrayList<String> comments) {
		this.comments = comments;
	}

	public String getGroupName(int currentNo) {
		if(this.groupNames!=null&&currentNo<groupNames.size())
		    return groupNames.get(currentNo);
		return "";
	}
	
	public String getComment(int currentNo){
		if(this.comments!=null&&currentNo<comments.size())
		    return comments.get(currentNo);
		return "";
	}
	
	
	
}
