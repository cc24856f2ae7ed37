/*
 * Click listener that opens an edit dialog prefilled with a text view's content. The title,
 * handler, view id and maximum length are fixed when it is built and passed unchanged to a new
 * dialog on each click.
 */
package com.nd.android.u.cloud.ui.event;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.cloud.ui.dialog.MyDetailDialog;

public class MyDetailOnClickListener implements View.OnClickListener {
    private static final String TAG = "MyDetailOnClickListener";

    private Context context;

    private Handler handler;
    private String title;
    private TextView textview;
    private int viewId;
    private int maxlen;
    MyDetailDialog dialog = null;


    public MyDetailOnClickListener(Context context, Handler handler, String title, TextView textview, int viewId, int maxlen) {
        super();
        this.context = context;
        this.handler = handler;
        this.title = title;
        this.textview = textview;
        this.viewId = viewId;
        this.maxlen = maxlen;

    }

    @Override
    public void onClick(View v) {
        // The text is read at click time, so the dialog shows the view's current content.
        String value = textview.getText().toString();

        dialog = new MyDetailDialog(context, handler, title, value, viewId, maxlen);
        dialog.create();
        dialog.show();

    }


}
