/*
 * Adapts an array of File objects to list rows that show a folder or file icon, the name and the
 * formatted modification time. Rows are recycled, and a ViewHolder stored in each row's tag caches
 * its child views. setData only swaps the array, so the caller must refresh the list afterwards.
 */
package com.nd.teamfile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.teamfile.R;
import com.nd.teamfile.util.Util;

import java.io.File;

public class FileExplorerAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private File[] mFiles;
    public FileExplorerAdapter(Context context){
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null array reports zero rows, so the list shows nothing before setData is called or
        // when it is given null.
        return null == mFiles ? 0 : mFiles.length;
    }

    @Override
    public File getItem(int position) {
        return null == mFiles ? null : mFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated and given a holder only when no recycled view is offered; a reused
        // view keeps its holder in the tag.
        if(null == convertView){
            convertView = mInflater.inflate(R.layout.file_explorer_list_item, null);
            convertView.setTag(createViewHolder(convertView));
        }
        
        File file = getItem(position);
        ViewHolder vh = (ViewHolder) convertView.getTag();
        if(file.isDirectory()){
            vh.imgFileTypeIcon.setImageResource(R.drawable.folder);
        }else{
            vh.imgFileTypeIcon.setImageResource(R.drawable.file);
        }
        vh.txtFileName.setText(file.getName());
        vh.txtFileModifyTime.setText(Util.formateMillisTime(file.lastModified()));
        return convertView;
    }

    /**
     * The array is stored as passed, and the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setData(File[] files) {
        mFiles = files;
    }

    private ViewHolder createViewHolder(View convertView){
        ViewHolder vh = new ViewHolder();
        vh.imgFileTypeIcon = (ImageView)convertView.findViewById(R.id.file_type_icon);
        vh.txtFileName = (TextView)convertView.findViewById(R.id.file_name);
        vh.txtFileModifyTime = (TextView)convertView.findViewById(R.id.file_modify_time);
        return vh;
    }

    /**
     * Caches the three child views of a row so that getView skips repeated findViewById lookups.
     */
    private class ViewHolder{
        ImageView imgFileTypeIcon;
        TextView txtFileName;
        TextView txtFileModifyTime;
    }
}
