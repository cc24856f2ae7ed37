/*
 * Turns a flat contact list into an indexed list for display. It sorts the contacts, then puts a
 * header entry before the first contact of each initial, plus a single "#" header for contacts
 * whose initial is not one letter. Each header stores its own index in the output list.
 */
package com.nd.android.u.cloud.helper;

import com.nd.android.u.cloud.bean.PhoneContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 *
 * @功能描述：处理手机联系人的辅助类
 *
 */
public class PhoneContacthelper {
	
	private static final String TAG = "PhoneContacthelper";
	
	public static List<PhoneContact> phonecontactConverGroup(List<PhoneContact> listContact){
		List<PhoneContact> listGroup = new ArrayList<PhoneContact>();
		String preStr ="";

		PhoneContact currentPhoneContact = null;
		if(listContact != null){
			// The caller's list is sorted in place. For initials A, A, A, B: header A goes to
			// index 0 (position 0 + i 0), then three contacts, then header B at index 4 (position
			// 1 + i 3). So position + i is the header's index in listGroup.
			Collections.sort(listContact,new ComparatorPhoneContact());
			int position= 0;
			for(int i =0;i<listContact.size();i++){
				PhoneContact phonecontact = listContact.get(i);
				if(validate(phonecontact.getFirstPinyin())){
					if(phonecontact.getFirstPinyin().equals(preStr)){
						listGroup.add(phonecontact);
					}else{
						PhoneContact phonecontactGroup = new PhoneContact(phonecontact.getFirstPinyin());
						phonecontactGroup.setPosition(position+i);
						listGroup.add(phonecontactGroup);
						listGroup.add(phonecontact);
						preStr = phonecontact.getFirstPinyin();
						position+=1;
					}
				}else{
					// Only the first non-letter contact creates the "#" header; later ones are
					// appended after whichever header came last.
					if(currentPhoneContact == null){
						currentPhoneContact = new PhoneContact("#");
						currentPhoneContact.setPosition(position+i);
						listGroup.add(currentPhoneContact);
						listGroup.add(phonecontact);
						preStr = phonecontact.getFirstPinyin();
						position+=1;
					}else{
						listGroup.add(phonecontact);
					}
				}
			}
			return listGroup;
		}
		
		return listGroup;	
	}
	
	/**
	 * 判断开头字母是不是A～Z的大小写字母
	 * @param str
	 * @return
	 */
	public static boolean validate(String str){
		// matches must cover the whole string, so only a one-character ASCII letter passes; "Ab"
		// or "" fails.
		String reg = "[a-zA-Z]";
		boolean flog = str.matches(reg);
		return flog;
	}
}
