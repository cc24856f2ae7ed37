/*
 * Shows a team's shared files as list rows and turns row taps into download, open or share
 * requests. Rows are split into two view types by getItemViewType: an item is an uploading row
 * when its state is 0 and its creator is the logged-in user, and it gets a greyed, action-free
 * layout. The other rows show size, creator, time and a progress bar, and they carry their
 * FileInfo as the tag of the download and share buttons so the shared click listeners can read it.
 * The background service reports progress and completion through setDonwloadProgress and
 * setDownloadFinish, which change the shared FileInfo objects in place. Callers then have to
 * refresh the list themselves, since none of the mutators notify.
 */
package com.nd.teamfile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.rj.common.login.DataDef.NdLoginConst;
import com.nd.teamfile.Env;
import com.nd.teamfile.R;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.FileType;
import com.nd.teamfile.service.FileService;
import com.nd.teamfile.util.Util;

/**
 * 显示文件的以列表的形式显示的适配器
 * 
 */
public class FileListAdapter extends BaseAdapter {
    private static final String TAG = "FileListAdapter";

    private LayoutInflater mInflater;

    private Context mContext;

    private static final int TYPE_UPLOADING = 0;

    private static final int TYPE_OTHER = 1;

    private FileInfoList mFileInfoList;

    /**
     * Receives the request messages built by the click listeners: what=1 opens and what=0 shares,
     * with the local cache path in obj. Null means those requests are silently dropped.
     */
    private Handler mHandler;

	public FileListAdapter(Context context) {
	    mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public int getCount() {
        return mFileInfoList == null ? 0 : mFileInfoList.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return mFileInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so stable ids can't tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        FileInfo fileInfo = getItem(position);
        // Calls getItem, so an unset list fails here as it would in getItem. The creator check
        // repeats in getView, so both methods must agree on who counts as the current user.
        return (fileInfo.getState() == 0)
                && (fileInfo.getCreaterUid() == NdLoginConst.getUserInfo(Env.LOGIN_TYPE, mContext).getOapUid()) ? TYPE_UPLOADING : TYPE_OTHER;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two TYPE_ constants, so the list only hands back a recycled row to items
        // of the same type.
        return 2;
    }
	
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_shared_file_list_item, null);

            // The holder is stored once on each new row so later reuse skips the findViewById
            // lookups.
            convertView.setTag(createViewHolder(convertView));
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        FileInfo fileInfo = getItem(position);

        FileType fileType;
        // A cached local path, when present, decides the icon, which can differ from what the
        // server-side name suggests.
        if (fileInfo.getLocalCachePath() != null) {
            fileType = new FileType(fileInfo.getLocalCachePath());
        } else {
            fileType = new FileType(fileInfo.getName());
        }

        int type = getItemViewType(position);
        if (type == TYPE_UPLOADING) {
            // Uploading rows hide every action and detail view and set no tags, so their buttons
            // can't trigger a click handler.
            viewHolder.imgTypeIcon.setImageResource(fileType.getSourceId());
            viewHolder.txtFileName.setText(fileInfo.getName());
            viewHolder.txtFileName.setTextColor(mContext.getResources().getColor(R.color.grey));
            viewHolder.txtFileSize.setVisibility(View.GONE);
            viewHolder.txtFileCreator.setVisibility(View.GONE);
            viewHolder.txtTime.setVisibility(View.GONE);
            viewHolder.pbDownload.setVisibility(View.GONE);
            viewHolder.download.setVisibility(View.GONE);
            viewHolder.share.setVisibility(View.GONE);
        }
        else {
            viewHolder.download.setVisibility(View.VISIBLE);
            viewHolder.share.setVisibility(View.GONE);
            // Both buttons get the current item as tag because the same listener instances serve
            // every row and read the item back from the clicked view.
            viewHolder.download.setTag(fileInfo);
            viewHolder.share.setTag(fileInfo);
            
            // Progress is drawn only while the item is flagged as downloading; setDonwloadProgress
            // sets that flag and setDownloadFinish clears it.
            if (fileInfo.isDownloading()) {
                viewHolder.pbDownload.setVisibility(View.VISIBLE);
                viewHolder.pbDownload.setProgress(fileInfo.getCurrentUpLoadOrDownloadProgress());
                Log.d(TAG, "file download progress:" + fileInfo.getCurrentUpLoadOrDownloadProgress());
            }
            else {
                viewHolder.pbDownload.setVisibility(View.GONE);
            }
            viewHolder.imgTypeIcon.setImageResource(fileType.getSourceId());
            if (fileInfo.getCreaterUid() == NdLoginConst.getUserInfo(Env.LOGIN_TYPE, mContext).getOapUid()) {
                viewHolder.txtFileCreator.setText(R.string.myself_name);
            }
            else {
                viewHolder.txtFileCreator.setText(fileInfo.getCreateUsername());
            }
            
            viewHolder.txtFileName.setText(fileInfo.getName());
            // Size goes through Util.getSize (for example 1536 becomes "1.5KB") and the creation
            // time is treated as epoch seconds.
            viewHolder.txtFileSize.setText(Util.getSize(fileInfo.getSize()));
            viewHolder.txtTime.setText(Util.formateEpochTime(fileInfo.getCreateTime()));

        }
        return convertView;
    }

    public void setData(FileInfoList fileInfoList) {
        // Replaces the list reference without copying; later progress updates change these same
        // objects.
        mFileInfoList = fileInfoList;
    }

    public void addItem(FileInfo fileInfo) {
        if (mFileInfoList == null) {
            mFileInfoList = new FileInfoList();
        }
        // 新增文件放入第一个
        mFileInfoList.add(0, fileInfo);
    }

    /**
     * Deletes the first record whose keyId matches; no match leaves the list unchanged.
     */
    public void deleteItem(int keyId) {
        // 根据keyId删除该文件记录
        for (FileInfo fileInfo : mFileInfoList) {
            if (fileInfo.getKeyId() == keyId) {
                mFileInfoList.remove(fileInfo);
                // Stopping right after the removal matters, since continuing the for-each over a
                // list just changed would make the iterator throw.
                break;
            }
        }
    }

    /**
     * 设置下载进度
     * @param fid 文件id
     * @param progress 进度
     * @return true-成功,false-失败
     */
    public boolean setDonwloadProgress(String fid, int progress) {
        boolean ret = false;
        if (mFileInfoList != null) {
            for (FileInfo fileInfo : mFileInfoList) {
                if (fileInfo.getId().equals(fid)) {
                    if (fileInfo.getCurrentUpLoadOrDownloadProgress() < progress) {
                        fileInfo.setDownloading(true);
                        fileInfo.setCurrentUpLoadOrDownloadProgress(progress);
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    public void setDownloadFinish(String fid, String localPath) {
        // Clearing the downloading flag hides the progress bar on the next getView, and setting
        // the path lets the down and share listeners treat the file as downloaded.
        for (FileInfo fileInfo : mFileInfoList) {
            if (fileInfo.getId().equals(fid)) {
                fileInfo.setDownloading(false);
                fileInfo.setLocalCachePath(localPath);
                break;
            }
        }

    }

    private class ViewHolder {
        ImageView imgTypeIcon;

        TextView txtFileName;

        TextView txtFileSize;

        TextView txtFileCreator;

        TextView txtTime;

        ProgressBar pbDownload;

        ImageView download;

        ImageView share;
    }

    /**
     * Both listeners are attached here only once per inflated row; what changes between bindings
     * is just the tag set in getView.
     */
    private ViewHolder createViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgTypeIcon = (ImageView) convertView.findViewById(R.id.icon_type);
        viewHolder.txtFileName = (TextView) convertView.findViewById(R.id.file_name);
        viewHolder.txtFileSize = (TextView) convertView.findViewById(R.id.file_size);
        viewHolder.txtFileCreator = (TextView) convertView.findViewById(R.id.create_name);
        viewHolder.txtTime = (TextView) convertView.findViewById(R.id.create_time);
        viewHolder.pbDownload = (ProgressBar) convertView.findViewById(R.id.upload_download_progress_bar);
        viewHolder.download = (ImageView) convertView.findViewById(R.id.download);
        viewHolder.share = (ImageView) convertView.findViewById(R.id.share);
        viewHolder.download.setOnClickListener(down);
        viewHolder.share.setOnClickListener(share);
        
        return viewHolder;
    }
    
    /**
     * Hands the download to FileService as an intent with fid, gid, name and the global category;
     * progress comes back later through the adapter's update methods.
     */
    private void doDown(FileInfo fileInfo) {
        Intent intent = new Intent(mContext, FileService.class);
        intent.setAction(FileService.ACTION_DOWNLOAD_FILE);
        intent.putExtra("fid", fileInfo.getId());
        intent.putExtra("gid", fileInfo.getGid());
        intent.putExtra("name", fileInfo.getName());
        intent.putExtra("category", Env.category);

        mContext.startService(intent);
    }
    
    private OnClickListener down = new OnClickListener() {       
        @Override
        public void onClick(View v) {
            final FileInfo fileInfo = (FileInfo)v.getTag();
            
            if (fileInfo == null) {
                Log.e(TAG, "click down fileInfo is null");
            }
            else {
                // A file still downloading only shows a toast, so a second tap can't start a
                // duplicate download.
                if (fileInfo.isDownloading()) {
                    Toast.makeText(mContext, R.string.file_downloading, Toast.LENGTH_SHORT).show();
                }
                else {
                    // 如果有本地缓存，直接打开该文件
                    if (fileInfo.isDownloaded()) {
                        // Sends open requests as what=1 with the cached path, and only when a
                        // handler has been set.
                        if (mHandler != null) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = fileInfo.getLocalCachePath();
                            mHandler.sendMessage(message);
                        }
                    }
                    else {
                        // 文件尚未下载，则先下载文件
                        doDown(fileInfo);
                    }
                }
            }
        }
    };
    
    private OnClickListener share = new OnClickListener() {       
        @Override
        public void onClick(View v) {
            final FileInfo fileInfo = (FileInfo)v.getTag();
            if (fileInfo == null) {
                Log.e(TAG, "click share fileInfo is null");
            }
            else {
                // 文件已经下载，通知handler进行分享
                if (fileInfo.isDownloaded()) {
                    if (mHandler != null) {
                        Message message = new Message();
                        // Share requests use what=0, the same channel as open requests but a
                        // different code.
                        message.what = 0;
                        message.obj = fileInfo.getLocalCachePath();
                        mHandler.sendMessage(message);
                    }
                }
                else {
                    // 文件尚未下载，提示先下载文件再分享
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.share_remind);
                    builder.setMessage(R.string.share_after_download);
                    // The positive button is labelled cancel and only closes the dialog; the
                    // negative button labelled download starts the download through doDown.
                    builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton(R.string.download, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doDown(fileInfo);
                        }
                    });
                    builder.show();
                }
            }

        }
    };
}
