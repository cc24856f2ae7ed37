/*
 * Shows one friend group row with its name and a bracketed count. The count depends on whether the
 * group is the online group.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.data.IMSGlobalVariable;
import com.nd.android.u.oap.sass.R;

/**
 * 好友分组的显示对象
 */
public class FriendGroupView extends LinearLayout{

    private TextView groupNameText;
    private TextView groupCountText;
    private Context mcontext;
    /**
     * 好友分组对象
     */
    private OapFriendGroup friendGroup;

    public FriendGroupView(Context context){
        super(context);
        mcontext= context;

        getView();
    }

    /**
     * Inflates the row layout into this LinearLayout and keeps the two text views for
     * initComponentValue.
     */
    public void getView(){
        LayoutInflater mLayoutInflater = LayoutInflater.from(mcontext);
        mLayoutInflater.inflate(R.layout.friendlist_group_item, this, true);

        groupNameText = (TextView)findViewById(R.id.friendlist_group_name);

        groupCountText = (TextView)findViewById(R.id.friendlist_group_count);
    }

    /**
     * 初始化组件数据.
     */
    public void initComponentValue(OapFriendGroup friendGroup) {

        this.friendGroup=friendGroup;

        groupNameText.setText(friendGroup.getName());

        // The online group is recognised by fgid -1 or by a name equal to the online title string.
        // It shows child count over total friends, e.g. 3 online of 20 gives "[3/20]", and "[0/0]"
        // when offline or groups are not loaded. Other groups show their member list size, e.g.
        // "[5]", or "[0]" with no list.
        if (friendGroup.getFgid() == -1||this.getResources().getString(R.string.friendgroup_title_online).equals(friendGroup.getName())){
            if (IMSGlobalVariable.getInstance().isOnline()&&GlobalVariable.getInstance().getFriendGroups()!=null){
                groupCountText.setText("["+friendGroup.getChildSize()+"/"+GlobalVariable.getInstance().getFriendGroups().getCountFriend()+"]");
            }else{
                groupCountText.setText("[0/0]");
            }
        } else {
            if (friendGroup.getFidList()!=null){
                groupCountText.setText("["+friendGroup.getFidList().size()+"]");
            }else{
                groupCountText.setText("[0]");
            }
        }
    }
}
