/*
 * Inflates club member rows and forwards row clicks to a handler supplied by the caller. Each row
 * keeps its holder under the tag_first key and a payload object under tag_second; the shared click
 * listener reads tag_second and sends it as message what 0 to the handler. getCount returns 0, so
 * a list bound to this adapter asks for no rows.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

public class TransferClubAdpater extends BaseAdapter {

	private Context mContext;
	/**
	 * Receives every row click as a message; the caller's handler decides what it means.
	 */
	private Handler actionHanlder;

	public TransferClubAdpater(Context context, Handler actionHanlder) {
		this.mContext = context;
		this.actionHanlder = actionHanlder;
	}
	
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.club_member_view, null);
            holder = new ViewHolder();
            holder.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            // The holder sits under a keyed tag so tag_second can carry separate per-row data.
            convertView.setTag(R.id.tag_first, holder);

            // Attached once at inflate time; recycled views keep the same listener.
            convertView.setOnClickListener(doSelect);
        }
        else {
        	holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, new or recycled, so the click payload follows the row's latest
        // binding.
        convertView.setTag(R.id.tag_second, new Object());

        return convertView;
    }

    
    class ViewHolder {
        ImageView ivHeader;
        TextView tvName;
    }
    
    private View.OnClickListener doSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag(R.id.tag_second);
            
            // Message what 0 carries the row payload; it is handled on the thread of the handler's
            // looper.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = object;
            
            actionHanlder.sendMessage(msg);
        }
    };
    
}
