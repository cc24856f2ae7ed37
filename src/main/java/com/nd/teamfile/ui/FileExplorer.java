/*
 * Lets the user browse external storage from its root and pick a file. Tapping a folder lists its
 * contents. Tapping a file returns its absolute path in the "path" extra with RESULT_OK and closes
 * the screen. Each time the user enters a folder, the scroll position of the current list is
 * pushed onto a stack, and doBack pops it to restore that position on the way up. The hardware
 * back key and the on-screen back view both lead to doBack.
 */
package com.nd.teamfile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.teamfile.R;

import java.io.File;
import java.util.Stack;

public class FileExplorer extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
    /**
     * Holds one entry per folder entered, which is pushed in onItemClick and popped in doBack.
     */
    private Stack<Integer> mPositionStack = new Stack<Integer>();
    private File mCurrentDir;
    private FileExplorerAdapter mAdapter;
    private ListView mListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.file_explorer_list);
        mAdapter = new FileExplorerAdapter(this);
        mListView = (ListView) findViewById(R.id.file_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        init();
        super.onCreate(savedInstanceState);
    }

    private void init() {
        // This returns null when storage is not mounted, which also shows a toast, and the list
        // then stays empty.
        File sd = getExternalStorageDirectory();
        if (sd != null) {
            showFileList(sd);
        }
    }

    private void showFileList(File dir) {
        if (!dir.isDirectory()) {
            return;
        }
        mCurrentDir = dir;

        // listFiles returns entries in no guaranteed order, and they are shown unsorted.
        File[] files = dir.listFiles();

        mAdapter.setData(files);
        mAdapter.notifyDataSetChanged();
    }

    private boolean isMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    protected File getExternalStorageDirectory() {
        if (isMounted())
            return Environment.getExternalStorageDirectory();
        else
            Toast.makeText(this, R.string.no_sd, Toast.LENGTH_LONG).show();
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        File d = mAdapter.getItem(position);
        if (d.isFile()) {
        	//回传到sdk上传
        	Intent intent = new Intent();
        	intent.putExtra("path", d.getAbsolutePath());
        	this.setResult(Activity.RESULT_OK, intent);
        	this.finish();
        } else {
            // The position is saved before the child folder replaces the list, so that going back
            // can restore the scroll.
            mPositionStack.push(mListView.getFirstVisiblePosition());
            showFileList(d);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only the first back event of a press is handled; repeats fall through to the default
            // handling.
            if (event.getRepeatCount() == 0) {
                doBack();
                ret = true;
                break;
            }
            // repeated back presses fall through to the default handling
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            doBack();
        }
    }

    private void doBack() {
        // The screen closes when storage is unmounted, when the current folder is the root, or
        // when no saved position is left. Example: from root into DCIM and then Camera, the stack
        // holds 2 entries. Back returns to DCIM, the next back returns to the root, and the one
        // after that closes the screen.
        if (!isMounted() || getExternalStorageDirectory().equals(mCurrentDir)
                || mPositionStack.isEmpty()) {
            finish();
        } else {
            showFileList(mCurrentDir.getParentFile());
            mListView.setSelection(mPositionStack.pop());
        }
    }
}
