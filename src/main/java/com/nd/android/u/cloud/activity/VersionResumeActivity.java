/*
 * Shows a static page titled version_resume, using HeaderActivity's shared header components and
 * events.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;

import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.oap.sass.R;

public class VersionResumeActivity extends HeaderActivity{

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        if (super._onCreate(savedInstanceState)) {
            setContentView(R.layout.version_resume);
            super.initComponent();
            setActivityTitle(getString(R.string.version_resume));
            super.initEvent();
            return true;
        }
        // Returns false when the base setup fails; no views are set.
        return false;
    }
}
