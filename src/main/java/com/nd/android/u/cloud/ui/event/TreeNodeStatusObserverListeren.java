/*
 * Tracks selected ids in one static list shared by every instance and by the static contains
 * check. Building an instance clears the list for everyone. upadate adds an id for status 1,
 * removes it for status 0 and ignores other statuses. Adding skips id 0 and duplicates.
 */
package com.nd.android.u.cloud.ui.event;

import java.util.ArrayList;

public class TreeNodeStatusObserverListeren {

    public  TreeNodeStatusObserverListeren() {
    	selectedList.clear();
    }

	public   static  ArrayList<Long>  selectedList=new ArrayList<Long>();  //保存的已选择的过滤

	//添加已选中的id
	 public  void  updateAddSelected(long id) {

          if(id   !=   0  &&   !selectedList.contains(id)) {
        	  selectedList.add(id);         	
          }
         
	 }
	 
	 
	 //判断是否已选择 
	 public    static boolean contains(long id) {  
		return selectedList.contains(id);
       }

	//删除已选中的id
	public  void  updateDeleteSelected(long id) {
		if(selectedList.contains(id)) {
			// A long can't narrow to the int index overload, so the id is boxed to Long and
			// removed by value.
			selectedList.remove(id);
		}
	}
	
	
	
	public void upadate(long id, int status) {		
		if(status == 1   ) { 
				updateAddSelected(id);
			} else  if(status == 0   ) { 
			updateDeleteSelected(id);

		}
		
	}

}
