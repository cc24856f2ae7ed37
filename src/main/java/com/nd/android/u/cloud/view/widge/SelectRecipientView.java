/*
 * Shows one contact as a row with a name, a signature line, a head image and a checkbox, and keeps
 * a shared recipient list in step with that checkbox. initComponentValue binds a SearchContract
 * and swaps in the list's instance when one with the same fid is already selected, so the checkbox
 * follows that instance's checked flag. The row click and the checkbox listener refuse contacts
 * whose fid appears in the group list, cap the list at 20 entries, and otherwise add or remove the
 * bound contact. No Handler is involved; the list itself is the only state shared with the caller.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.com.base.OapImageSupportCom;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectRecipientView extends LinearLayout {
    private LinearLayout userLayout;

    private TextView usernameText;
    
    private TextView phoneText;

    private ImageView faceImg;

    private CheckBox recipient_cb;

    private Context mcontext;

    /**
     * Passed to the head image cache manager with each image request made in initComponentValue.
     */
    private ProfileHeadImageCacheCallback callback;

    private SearchContract user;

    private ArrayList<SearchContract> selectcontractlist;

    /**
     * Existing group relations; a contact whose fid matches any of them cannot be selected. It may
     * be null, in which case no contact is blocked.
     */
    private List<OapGroupRelation> grouplist;
    
    /**
     * With the size > 19 check, an add is allowed at 19 entries (making 20) and refused at 20.
     */
    private static final int maxnum = 19;


    public SelectRecipientView(Context context,
    		ProfileHeadImageCacheCallback callback, ArrayList<SearchContract> selectcontractlist, List<OapGroupRelation> grouplist) {
        super(context);
        this.grouplist = grouplist;
        this.selectcontractlist = selectcontractlist;
        mcontext = context;
        this.callback = callback;
        getView();
    }

    public void getView() {
        LayoutInflater.from(mcontext).inflate(R.layout.select_recipient_item,
                this, true);

        userLayout = (LinearLayout) super
                .findViewById(R.id.user_item_layout);
        usernameText = (TextView) super.findViewById(R.id.phonecontact_item_tx_name);

        faceImg = (ImageView) super.findViewById(R.id.user_item_img_face);
        
        phoneText = (TextView) super.findViewById(R.id.phonecontact_item_tx_phoneNumber);

        recipient_cb = (CheckBox) super.findViewById(R.id.recipient_cb);

        userLayout.setOnClickListener(myonclicklistener);
        recipient_cb.setOnCheckedChangeListener(myCheckedListener);

    }

    /**
     * Linear scan by fid that returns true on the first match; a null grouplist gives false.
     */
    private boolean isGroupContainUser(SearchContract user) {
        if (grouplist != null) {
            Iterator<OapGroupRelation> iterator = grouplist.iterator();
            OapGroupRelation groupdetail = null;
            while (iterator.hasNext()) {
                groupdetail = iterator.next();
                if (user.getFid() == groupdetail.getFid()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void initComponentValue(SearchContract contract) {
        if (contract != null) {
        	long fid = contract.getFid();
            // Unlike the class and section rows, the incoming contract's checked flag is not reset
            // first, so an unmatched contract shows whatever flag it already carries.
            for(SearchContract user : selectcontractlist) {
            	if(fid == user.getFid()) {
            		contract = user;
            		break;
            	}
            }

            // user is set before the checkbox is toggled, so myCheckedListener acts on this
            // contact when setChecked fires it.
            user = contract;

            usernameText.setText(TextHelper.getFliteStr(user.getUsername()));
            
            phoneText.setText(TextHelper.getFliteStr(user.getSignature()));

            // For a nonzero fid the cache manager returns a bitmap at once from the system avatar
            // and face URL; a zero fid shows the default bitmap.
            if (fid != 0l) {
                faceImg.setImageBitmap(OapApplication
                        .getmProfileHeadImageCacheManager().get(fid, user.getSysavatar(),
                        		OapImageSupportCom.getFaceurl(fid), false, callback));
            } else {
                faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
            }

            if (user.isChecked() == true) {
            	recipient_cb.setChecked(true);;
            } else {
            	recipient_cb.setChecked(false);
            }
        }
    }

    protected View.OnClickListener myonclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A checked row is always allowed to be unchecked; the group and size checks apply
            // only when adding.
            if (recipient_cb.isChecked()) {
                user.setChecked(false);
                if (selectcontractlist.contains(user)) {
                    selectcontractlist.remove(user);
                }
                recipient_cb.setChecked(false);
            } else {
                // A group member is refused and the checkbox is forced off, which leaves the list
                // unchanged.
                if (isGroupContainUser(user)) {
                	recipient_cb.setChecked(false);
                    ToastUtils.display(mcontext, R.string.one_exist_in_the_group);
                } else {
                    if (!selectcontractlist.contains(user)) {
                    	// At 20 entries the add is refused before the contact is marked checked or
                    	// stored.
                    	if(selectcontractlist.size() > maxnum) {
                        	recipient_cb.setChecked(false);
                        	ToastUtils.display(mcontext, R.string.group_member_max_20);
                        	return;
                        }
                        user.setChecked(true);
                        selectcontractlist.add(user);
                    }
                    recipient_cb.setChecked(true);
                }
            }

        }
    };

    /**
     * Runs for user taps and for setChecked calls in this view. The forced setChecked(false) on a
     * refusal comes back here as an uncheck, which finds nothing in the list to remove.
     */
    CompoundButton.OnCheckedChangeListener myCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (isGroupContainUser(user)) {
                    recipient_cb.setChecked(false);
                    ToastUtils.display(mcontext, R.string.one_exist_in_the_group);
                } else {
                    if (!selectcontractlist.contains(user)) {
                    	if(selectcontractlist.size() > maxnum) {
                        	recipient_cb.setChecked(false);
                        	ToastUtils.display(mcontext, R.string.group_member_max_20);
                        	return;
                        }
                        user.setChecked(true);
                        selectcontractlist.add(user);
                    }
                }
            } else {
                    user.setChecked(false);
                    if (selectcontractlist.contains(user)) {
                        selectcontractlist.remove(user);
                    }
                
            }
        }
    };



}
