/*
 * Click listener that asks for confirmation before removing a member from a group. setFid must be
 * called first with the member id and group id. A click shows an inner confirmation dialog whose
 * cancel button only closes it. Its OK button sends a remove-member command, records the pending
 * request under a sequence number, schedules a timeout message on the handler and shows the
 * progress dialog.
 */
package com.nd.android.u.cloud.ui.event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.nd.android.u.cloud.ui.dialog.MyDialog;
import com.nd.android.u.com.impl.CallPlatformIImpl;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.ims.utils.impl.AssemblyIMSCmdImpl;
import com.nd.android.u.oap.sass.R;

import java.util.Map;

public class GroupMemberDeleteOnClickListeren implements View.OnClickListener {
	private static final String TAG = "GroupMemberDeleteOnClickListeren";
    private Context context;
    private MyDialog dialog=null;
    private String groupkeypre;
    private long gid;
    private long fid;
    private Handler handler;
    private ProgressDialog init_dialog;
    private String grouptitle;


    public GroupMemberDeleteOnClickListeren(Context context, Handler handler, ProgressDialog init_dialog) {
        super();
        this.handler = handler;
        this.context = context;
        this.init_dialog = init_dialog;
    }


    
    
    
    public void setFid(long fid, long gid,String groupkeypre) 
    {
       this.groupkeypre = groupkeypre;
       this.fid = fid;
       this.gid = gid;
    }

    @Override
    public void onClick(View v) {
       // A new dialog is built on every click; the field keeps only the latest one.
       dialog =  new MyDeleteGroupDialog(this.context, context.getResources().getString(R.string.delete_group_member));      
	   dialog.create();
	   dialog.show();
    }
    
    
    
  /**
   * Non-static inner class, so its OK handler can call doDeleteGroupMember with the outer gid and
   * fid.
   */
  class MyDeleteGroupDialog extends  MyDialog{
 	

	public MyDeleteGroupDialog(Context context, String title) {
		super(context, title,"");
		
	}

	@Override
	public void setListener() {
        setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
		
                    @Override
                    public void onClick(DialogInterface dialog,
   					int which) {
                       dialog.dismiss();
                    }
		
                });
        setPositiveButton(com.nd.teamfile.R.string.ok,
   				new DialogInterface.OnClickListener() {
			
                    @Override
                    public void onClick(DialogInterface dialog,
		   					int which) {
                    	doDeleteGroupMember();

	                    }
			
                 });
            
	}

	@Override
	public void getView() {
		  setMessage(R.string.sure_delete_group_member);
	}
  	 
  }

 
     
	/**
	 * 
	 * 描述：删除群成员
	 */
	private void doDeleteGroupMember()
	{
	    // The same sequence number is used for the command, the map key and the delayed message's
	    // what, which ties the three together.
	    int wseq = AssemblyIMSCmdImpl.getInstance().getWseq();
	    
	    CallPlatformIImpl.getInstance().group_cmd_c2n_remove_member("" + gid, 0, fid, wseq);
	    
	    Map<Integer, String> map = IMSGlobalVariable.getInstance().getWsqMap();
	    // The value is "fid,gid" as text; for example, fid 42 and gid 7 give "42,7".
	    map.put(wseq,  "" + fid + "," + gid);
	    
	    // The handler gets a message whose what is the sequence number after 12000 ms, unless it
	    // is removed before then.
	    handler.sendEmptyMessageDelayed(wseq, 12000);
	       
	    onBegin();

	}
	
	private void onBegin()
	{
		// The progress dialog is optional; a null one is skipped.
		if(null != init_dialog){
			init_dialog.show();
		}
	}
 
 
    
}
