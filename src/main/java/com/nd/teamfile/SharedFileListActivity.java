package com.nd.teamfile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the shared file list layout. Its options menu comes from the activity_shared_file_list
 * menu resource.
 */
public class SharedFileListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_file_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_shared_file_list, menu);
        return true;
    }
}
