/*
 * Shows a registration web page for creating an organisation, then logs the user in to the new
 * unit once the page reports success. _onCreate builds the WebView and dialogs, adds the session
 * id to the URL and starts the load. Page JavaScript calls create_unit_succeed through the "myjs"
 * bridge. That starts a worker thread which refreshes the bound-user list, picks the user id for
 * the new unit and sends logout and login commands. The login outcome returns through
 * myprocesslistener, which opens the main screen or shows an error via mHandler.
 */
package com.nd.android.u.cloud.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.android.u.chat.ims.ImsSendCommand;
import com.nd.android.u.chat.utils.ToastUtils;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.proxy.LoginCallbackListener;
import com.nd.android.u.cloud.ui.base.HeaderActivity;
import com.nd.android.u.http.HttpException;
import com.nd.android.u.oap.sass.R;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 创建企业
 * 
 */
public class CreateUnitActivity extends HeaderActivity implements View.OnTouchListener, GestureDetector.OnGestureListener
{
    private final String TAG = "CreateUnitActivity";
    protected WebView mWebView;
    protected ProgressDialog mProgressDialog;
    private ProgressDialog mInitDialog;
    private ProgressDialog mDialog;

    /**
     * Base page address; initWebView appends "&sid=..." to it before loadurl reads it, so each
     * call to initWebView appends one more sid.
     */
    protected String url = "http://oa.example/m_login/register_submit?type=91uandroid&h=0";

    /**
     * Handles login progress: what 1 shows the login error toast, and any other value (the worker
     * sends 2) shows the "logging in" dialog.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
                ToastUtils.display(CreateUnitActivity.this, getString(R.string.oap_login_error));
            else
            {
                onBegin();
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public boolean _onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.create_unit);

        initComponent();

        initEvent();

        // Runs after initComponent, so the URL already carries the session id and the WebView and
        // progress dialog exist.
        loadurl(this.mWebView, url);
        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        this.initComponentValue();
    }

    @Override
    protected void initComponent()
    {
        super.initComponent();

        this.initWebView();

        // mProgressDialog is only created at the end of initWebView, so the initWebView call above
        // must come first or this line throws NullPointerException.
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getResources().getString(R.string.wait));

        mInitDialog = new ProgressDialog(this);
        mInitDialog.setMessage(getString(R.string.init_logging));
        mInitDialog.setIndeterminate(true);
        mInitDialog.setCancelable(true);
        // Cancelable, so a back press closes the dialog, and the key listener also sets the login
        // stop flag.
        mInitDialog.setOnKeyListener(new DialogOnKeyListener());

    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        this.mWebView.setOnTouchListener(this);
        this.mWebView.setLongClickable(true);

        // Registers the listener that receives the result of the login started in
        // create_unit_succeed.
        LoginCallbackListener.setLoginProcessListener(this.myprocesslistener);
    }

    @SuppressLint("SetJavaScriptEnabled")
	public void initWebView()
    {

        mWebView = (WebView) this.findViewById(R.id.create_unit_webView);

        mWebView.clearCache(true);
        mWebView.clearHistory();// 可选

        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
        // Clearing the cache and bypassing it means each visit fetches the registration page
        // fresh.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);

        if (GlobalVariable.getInstance().getSysconfiguration() != null)
        {
            // The sid is added only when a system configuration exists; otherwise the page loads
            // without it.
            url += "&sid=" + GlobalVariable.getInstance().getSysconfiguration().getSessionId();
        }

        // Exposes RunJavaScript to page scripts as window.myjs, which lets the page call
        // create_unit_succeed.
        mWebView.addJavascriptInterface(new RunJavaScript(), "myjs");
        mProgressDialog = new ProgressDialog(this);

    }

    /**
     * Bridge object whose annotated methods page JavaScript can call; these calls are not made on
     * the UI thread.
     */
    class RunJavaScript
    {

        @JavascriptInterface
        public void create_unit_succeed(String unitidstr, String unitName)
        {
            // A non-numeric id throws NumberFormatException here, before any thread starts.
            final int unitid = Integer.valueOf(unitidstr);
            new Thread()
            {
                @Override
                public void run()
                {
                    // Posts to the UI thread to show the init dialog while this worker does the
                    // network calls.
                    mHandler.sendEmptyMessage(2);
                    // Fallback: if the fetch fails or no binding matches, login uses the current
                    // global uid.
                    long mUid = GlobalVariable.getInstance().getUid();
                    ArrayList<BindUser> resulList = null;
                    try
                    {
                        // Refreshes the bindings and stores them globally; on an HTTP or JSON
                        // error the error is printed, the stored list is left as it was, and
                        // resulList stays null.
                        resulList = OapRequestProcessImpl.getInstance().getBindUserList(-1);
                        GlobalVariable.getInstance().setBind_users_list(resulList);
                    }
                    catch (HttpException e)
                    {
                        e.printStackTrace();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    if (null != resulList)
                    {
                        // Takes the uid of the first binding for the new unit. For example,
                        // unitidstr "12" and a binding with unit 12 and uid 345 leads to a login
                        // with "12" and "345".
                        for (int i = 0; i < resulList.size(); i++)
                        {
                            BindUser bindUser = resulList.get(i);
                            if (bindUser.getUnitid() == unitid)
                            {
                                mUid = bindUser.getUid();
                                break;
                            }
                        }
                    }
                    // Ends the current session and resets login state before logging in under the
                    // new identity; the result arrives at myprocesslistener.
                    ImsSendCommand.getInstance().sendDoLogoutCode();
                    ImsSendCommand.getInstance().sendInitLogOffCode();
                    ImsSendCommand.getInstance().sendDoLoginCodeByIdentity("" + unitid, "" + mUid, 1);
                }
            }.start();

        }
    }

    class DialogOnKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            // Only the first back press (repeat count 0) sets the stop flag; returning false
            // leaves the normal dialog cancel in place.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            {
                GlobalVariable.getInstance().setLoginStopFlag(true);
                return false;
            }
            return false;
        }

    }
    

    public void setCookie()
    {

    }

    /**
     * Starts loading off the UI thread: it shows the loading indicator, runs setCookie, then posts
     * loadUrl back to the view's UI thread.
     */
    public void loadurl(final WebView view, final String url2)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // Message 0 sets the loading title and shows mProgressDialog.
                handler.sendEmptyMessage(0);
                try
                {
                    setCookie();
                    // WebView methods must run on the UI thread, so the load is posted to the view
                    // rather than called from this worker.
                    view.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            view.loadUrl(url2);
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void onBegin()
    {
        if (mInitDialog != null)
            mInitDialog.show();
    }

    @Override
    public void initComponentValue()
    {
        super.initComponentValue();
    }

    @Override
    protected void onDestroy()
    {
        // Closes any dialog still open so none outlives the activity window.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.cancel();
        }
        if (mInitDialog != null)
        {
            mInitDialog.cancel();
        }
        if (mDialog != null)
        {
            mDialog.cancel();
        }
        super.onDestroy();
    }

    WebChromeClient mWebChromeClient = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            {
                // Full progress hides the spinner that navigation or loadurl opened.
                if (newProgress == 100)
                {
                    handler.sendEmptyMessage(1);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);

            // The activity header shows the title of the page that is loaded.
            setActivityTitle(title);

        }

    };

    private WebViewClient mWebViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Each in-page navigation shows the spinner again; returning the default lets the
            // WebView load the link itself.
            handler.sendEmptyMessage(0);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

        }
    };

    /**
     * UI-thread handler for the page-loading spinner: 0 shows it with a loading title, and 1
     * dismisses it.
     */
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (Thread.currentThread().isInterrupted())
            {
                return;
            }
            switch (msg.what)
            {
                case 0:
                    setActivityTitle(R.string.loading);
                    if (mProgressDialog != null && !mProgressDialog.isShowing())
                    try {
                        // show can throw if the window is no longer valid, so the error is caught
                        // and the dialog is cancelled.
                        mProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mProgressDialog != null) {
                            mProgressDialog.cancel();
                        }
                    }
                    break;
                case 1:
                    mProgressDialog.dismiss();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Detects gestures on touches that onTouch passes from the WebView.
     */
    GestureDetector mygesture = new GestureDetector(this);

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Every gesture callback below returns false, so touches are not consumed and the WebView
        // still scrolls and zooms.
        return mygesture.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }
    
    protected LoginCallbackListener.ILoginProListener myprocesslistener = new LoginCallbackListener.ILoginProListener()
    {

        @Override
        public void onLoginSucessProcess(String sExtInfo)
        {
            // On a successful login, the dialog closes and the main screen opens with CLEAR_TOP,
            // which removes activities above it in the task; this activity then finishes.
            if (mInitDialog != null)
            {
                mInitDialog.dismiss();
            }
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(CreateUnitActivity.this, MainFrameActivty.class);
            startActivity(intent);
            CreateUnitActivity.this.finish();
        }

        @Override
        public void onLoginFailProcess(int nStatusCode)
        {
            
            if (mInitDialog != null)
            {
                mInitDialog.dismiss();
            }
            // Failure is routed to mHandler, which shows the login error toast.
            mHandler.sendEmptyMessage(1);
        }

    };
}
