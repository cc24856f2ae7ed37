/*
 * Shows one grade as a checkable row and keeps a shared selection list, passed in by the caller,
 * in step with the checkbox. initComponentValue binds a grade and reuses the list's instance when
 * one with the same grade id is already selected. The row click and the checkbox listener add or
 * remove the bound grade, cap the list at 20 entries, and send Handler message 2 when the list
 * reaches one item and message 1 when it becomes empty.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.utils.TextHelper;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.OapGrade;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

public class SelectSectionView extends LinearLayout {
    private LinearLayout userLayout;

    private Context mcontext;

    private TextView section_name;
    
    private CheckBox section_radio;

    private Handler myHandler;

    private OapGrade oapclass;

    private ArrayList<OapGrade> selectcontractlist;


    /**
     * Adds are refused once the list already holds 20: at 19 entries an add goes through because
     * 19 > 19 is false.
     */
    private static final int maxnum = 19;

    private static final String TAG = "SelectClassView";


    public SelectSectionView(Context context, ArrayList<OapGrade> selectcontractlist, Handler myHandler) {
        super(context);
        this.myHandler = myHandler;
        this.selectcontractlist = selectcontractlist;
        mcontext = context;
        getView();
    }

    public void getView() {
        LayoutInflater.from(mcontext).inflate(R.layout.select_section_item,
                this, true);

        userLayout = (LinearLayout) super
                .findViewById(R.id.classitem_layout);
        section_name = (TextView) super.findViewById(R.id.section_name);

        section_radio = (CheckBox) super.findViewById(R.id.select_class_item_checkbox);

        userLayout.setOnClickListener(myonclicklistener);
        section_radio.setOnCheckedChangeListener(myCheckedListener);

    }

    public void initComponentValue(OapGrade user) {
        if (user != null) {
            // The incoming grade starts unchecked; it is shown as selected only when its grade id
            // matches an entry already in the list.
            user.setChecked(false);
            int sectionid = user.getGradeid();
            for(OapGrade olduser : selectcontractlist) {
            	if(sectionid == olduser.getGradeid()) {
            		// Matching is by numeric grade id, and the stored instance is kept so that
            		// contains and remove act on the object in the list.
            		user = olduser;
            		user.setChecked(true);
            		break;
            	}
            }

            // Set before the checkbox is toggled, since setChecked can fire myCheckedListener,
            // which reads oapclass.
            oapclass = user;

            section_name.setText(TextHelper.getFliteStr(oapclass.getGradename()));

            if (user.isChecked() == true) {
                section_radio.setChecked(true);
            } else {
            	section_radio.setChecked(false);
            }
        }
    }

    protected View.OnClickListener myonclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Removing the grade from the list before setChecked(false) means myCheckedListener
            // then finds nothing left to remove.
            if (section_radio.isChecked()) {
                oapclass.setChecked(false);
                if (selectcontractlist.contains(oapclass)) {
                    selectcontractlist.remove(oapclass);
                }
                section_radio.setChecked(false);

                // Message 1 tells the handler the selection is now empty; message 2 is sent when
                // the first grade is added.
                if (selectcontractlist.size() == 0 && myHandler != null) {
                    myHandler.sendEmptyMessage(1);
                }

            } else {
                Log.v(TAG, "MyOnClickListeren checked");
                if (!selectcontractlist.contains(oapclass)) {
                    // A refused add shows a toast and unchecks the box, and returns before the
                    // grade is marked or stored.
                    if(selectcontractlist.size() > maxnum) {
                    	section_radio.setChecked(false);
                    	ToastUtils.display(mcontext, R.string.select_period_max_20);
                    	return;
                    }
                    
                    oapclass.setChecked(true);
                    selectcontractlist.add(oapclass);
                }
                section_radio.setChecked(true);

                if (selectcontractlist.size() == 1 && myHandler != null) {
                    myHandler.sendEmptyMessage(2);
                }
            }

        }
    };

    /**
     * Covers direct checkbox taps and the setChecked calls made by this view, with the same cap
     * and the same Handler messages as the row click.
     */
    CompoundButton.OnCheckedChangeListener myCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                    if (!selectcontractlist.contains(oapclass)) {
                    	if(selectcontractlist.size() > maxnum) {
                        	section_radio.setChecked(false);
                        	ToastUtils.display(mcontext, R.string.select_period_max_20);
                        	return;
                        }
                    	
                        oapclass.setChecked(true);
                        selectcontractlist.add(oapclass);
                    }

                if (selectcontractlist.size() == 1 && myHandler != null) {
                    myHandler.sendEmptyMessage(2);
                }

            } else {
                    oapclass.setChecked(false);
                    if (selectcontractlist.contains(oapclass)) {
                        selectcontractlist.remove(oapclass);
                    }
                    if (selectcontractlist.size() == 0 && myHandler != null) {
                        myHandler.sendEmptyMessage(1);
                    }
                
            }
        }
    };



}
