/*
 * Hosts a WebView that loads a URL taken from the intent extras, with a header title, a progress
 * indicator and an optional bottom toolbar for back, forward, reload and jump-to-first-page.
 * _onCreate reads the option extras before initComponent, because footer visibility and zoom
 * settings are applied during setup. Load start and completion reach the UI through the handler:
 * message 0 shows the progress bar, and message 1 hides it and refreshes the toolbar button
 * states. Downloads started by the page go through DownloadModule, with the session id appended
 * when the download host matches the page host.
 */
package com.nd.android.u.cloud.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.helper.DownloadModule;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.cloud.helper.utils.FileUtils;
import com.nd.android.u.cloud.ui.base.Activity;
import com.nd.android.u.oap.sass.R;

import java.util.UUID;

public class WebViewActivity extends Activity {
    private final String TAG = "WebViewActivity";
    /**
     * These are intent extra keys read in _onCreate. The URL and RETURN keys are read without a
     * containsKey check, and the other keys leave their field defaults in place when absent.
     */
    public static String EXTARS_WEBVIEW_URL = "extars_webview_url";
    public static String EXTARS_WEBVIEW_NEED_TITLE = "extars_webview_title";
    public static String EXTARS_WEBVIEW_RETURN = "extars_webview_return";
    public static String EXTARS_WEBVIEW_BOTTOMHIDE = "extars_webview_bottomhide";
    public static String EXTARS_WEBVIEW_REFRESH = "extars_webview_refresh";
    public static String EXTARS_WEBVIEW_HASCOOKIE = "extars_webview_hascookie";
    public static String EXTARS_WEBVIEW_ZOOMSUPPORT = "extars_webview_zoomsupport";
    /**
     * This flag is set only here, so the back key always tries WebView history first.
     */
    private boolean webviewCanBack = true;
    private boolean webViewBottomHide = false;
    private boolean webViewRefresh = false;
    private ProgressBar progressBar;
    private TextView activitytitle;
    /**
     * The empty default makes onReceivedTitle fall back to the page's own title.
     */
    private String needTitle = "";
    private String url;
    private ViewGroup footViewGroup;
    private WebView wv;
    private Button backapppage;
    private boolean hasCookie = false;
    /**
     * Zoom stays enabled unless the extra turns it off.
     */
    private boolean zoomsupport = true;

    private ImageView refresh_page;
    private ImageView backpage;
    private ImageView forwardpage;
    private ImageView reloadpage;
    private ImageView homepage;

    private LinearLayout backpagely;
    private LinearLayout forwardpagely;
    private LinearLayout reloadpagely;
    private LinearLayout homepagely;
    boolean redesk = false;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        // Setup happens only when the base _onCreate returns true; otherwise nothing is built and
        // false is returned.
        if ((super._onCreate(savedInstanceState))) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.webview);
            url = getIntent().getExtras().getString(EXTARS_WEBVIEW_URL);
            if (getIntent().getExtras().containsKey(EXTARS_WEBVIEW_NEED_TITLE)) {
                needTitle = getIntent().getExtras().getString(EXTARS_WEBVIEW_NEED_TITLE);
            }
            redesk = getIntent().getExtras().getBoolean(EXTARS_WEBVIEW_RETURN);
            if (getIntent().getExtras().containsKey(EXTARS_WEBVIEW_BOTTOMHIDE)) {
                webViewBottomHide = getIntent().getExtras().getBoolean(EXTARS_WEBVIEW_BOTTOMHIDE);
            }
            if (getIntent().getExtras().containsKey(EXTARS_WEBVIEW_REFRESH)) {
                webViewRefresh = getIntent().getExtras().getBoolean(EXTARS_WEBVIEW_REFRESH);
            }
            if (getIntent().getExtras().containsKey(EXTARS_WEBVIEW_HASCOOKIE)) {
                hasCookie = getIntent().getExtras().getBoolean(EXTARS_WEBVIEW_HASCOOKIE);
            }
            if (getIntent().getExtras().containsKey(EXTARS_WEBVIEW_ZOOMSUPPORT)) {
                zoomsupport = getIntent().getExtras().getBoolean(EXTARS_WEBVIEW_ZOOMSUPPORT);
            }
            // initComponent must follow the extras because it reads webViewBottomHide and
            // zoomsupport. The title and loadurl come after it because they need activitytitle and
            // wv to be assigned.
            initComponent();
            activitytitle.setText(needTitle);
            loadurl(wv, url);
            super.initEvent();
            return true;
        }
        return false;
    }

    @Override
    public void initComponent() {
        super.initComponent();
        backapppage = (Button) findViewById(R.id.app_header_btn_left);
        activitytitle = (TextView) findViewById(R.id.app_text_title);
        progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
        refresh_page = (ImageView) findViewById(R.id.refresh_page);
        homepage = (ImageView) findViewById(R.id.home_page);
        backpage = (ImageView) findViewById(R.id.back_page);
        forwardpage = (ImageView) findViewById(R.id.forward_page);
        reloadpage = (ImageView) findViewById(R.id.reload_page);
        footViewGroup = (ViewGroup) findViewById(R.id.webview_foot);
        homepagely = (LinearLayout) findViewById(R.id.home_page_layout);
        backpagely = (LinearLayout) findViewById(R.id.back_page_layout);
        forwardpagely = (LinearLayout) findViewById(R.id.forward_page_layout);
        reloadpagely = (LinearLayout) findViewById(R.id.reload_page_layout);
        refresh_page.setOnClickListener(imgOnClick);
        homepagely.setOnClickListener(imgOnClick);
        backpagely.setOnClickListener(imgOnClick);
        forwardpagely.setOnClickListener(imgOnClick);
        reloadpagely.setOnClickListener(imgOnClick);
        backapppage.setOnClickListener(imgOnClick);
        wv = (WebView) findViewById(R.id.webview);
        // The footer toolbar is hidden entirely when the caller asks for it; otherwise it is
        // shown.
        if (webViewBottomHide) {
            footViewGroup.setVisibility(View.GONE);
        } else {
            footViewGroup.setVisibility(View.VISIBLE);
        }
        initWebViewComponent();
    }

    /**
     * 初始化浏览器控件
     */
    public void initWebViewComponent() {
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.getSettings().setSupportZoom(zoomsupport);
        wv.getSettings().setBuiltInZoomControls(zoomsupport);
        // The cache is bypassed, so every load and reload fetches from the network.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link navigation posts message 0 to show progress. Returning the super
                // result lets the WebView load the URL itself.
                handler.sendEmptyMessage(0);
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Only the final value 100 triggers message 1; intermediate progress is ignored.
                if (progress == 100) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A caller-supplied title takes precedence; the page title is used only when
                // needTitle is null or empty.
                if (needTitle != null && needTitle.length() > 0) {
                    activitytitle.setText(needTitle);
                } else {
                    activitytitle.setText(title);
                }
            }

        });
        wv.setDownloadListener(new MyWebViewDownLoadListener());
    }

    /**
     * Enables cookies and sets "Client-Type=mobile" for the page URL, then syncs. loadurl calls
     * this on its worker thread before posting the load, so the cookie is in place before loadUrl
     * runs.
     */
    public void setCookie() {
        CookieSyncManager synccookie = CookieSyncManager.createInstance(wv.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "Client-Type=mobile");
        synccookie.sync();
    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage can touch
     * views even when messages come from loadurl's worker thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        progressBar.setVisibility(View.VISIBLE);
                        refresh_page.setVisibility(View.GONE);
                        break;
                    // Case 1 falls through into default, which only breaks, so the fall-through
                    // has no effect.
                    case 1:
                        initToolbarImg();
                        progressBar.setVisibility(View.GONE);
                        refresh_page.setVisibility(View.VISIBLE);
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }

    };

    private View.OnClickListener imgOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_header_btn_left:
                    finish();
                    break;
                case R.id.back_page_layout:
                    if (wv.canGoBack()) {
                        wv.goBack();
                    }
                    break;
                case R.id.forward_page_layout:
                    if (wv.canGoForward()) {
                        wv.goForward();
                    }
                    break;
                case R.id.reload_page_layout:
                case R.id.refresh_page:
                    reloadurl(wv);
                    break;
                case R.id.home_page_layout:
                    // Counts how far back history goes. Starting at -1, count decreases while that
                    // many steps back is possible, so it ends one past the oldest entry and count
                    // + 1 reaches the first page. With two pages behind, -1 and -2 succeed, -3
                    // fails, and goBackOrForward(-2) runs. With no history it becomes
                    // goBackOrForward(0).
                    int count = -1;
                    while (wv.canGoBackOrForward(count)) {
                        count--;
                    }
                    wv.goBackOrForward(count + 1);
                    break;
            }

        }
    };

    //更新后退/前进按钮的图片和可点击状态
    private void initToolbarImg() {
        // Runs after each completed load. The back and forward layouts are made unclickable when
        // there is no history in that direction, and onClick's canGoBack/canGoForward checks stay
        // as a second guard.
        if (wv.canGoBack()) {
            backpage.setImageResource(R.drawable.toolbar_back_normal);
            backpagely.setClickable(true);
        } else {
            backpage.setImageResource(R.drawable.toolbar_back_disable);
            backpagely.setClickable(false);
        }
        if (wv.canGoForward()) {
            forwardpage.setImageResource(R.drawable.toolbar_forward_normal);
            forwardpagely.setClickable(true);
        } else {
            forwardpage.setImageResource(R.drawable.toolbar_forward_disable);
            forwardpagely.setClickable(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through page history while possible; only then is it passed to
        // the base class.
        if (webviewCanBack) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
                wv.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void loadurl(final WebView view, final String url) {
        // A worker thread sends message 0 and sets the cookie if requested. The actual loadUrl is
        // posted to the view's thread, because WebView calls must run on the thread that created
        // it.
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                try {
                    if (hasCookie) {
                        setCookie();
                    }
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(url);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Uses the same pattern as loadurl but without the cookie step, posting reload to the view's
     * thread after showing progress.
     */
    public void reloadurl(final WebView view) {
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                try {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.reload();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            //开始下载
            Log.i("tag", "url=" + url);
            // The session id is appended only for downloads on the page's own host, using "&" when
            // the URL already has a query and "?" otherwise. For example, /file?id=1 becomes
            // /file?id=1&sid=<session>, and /file becomes /file?sid=<session>.
            if (isPageHost(url)) {
                startDownload(url + (url.contains("?") ? "&" : "?") + "sid=" + GlobalVariable.getInstance().getSysconfiguration().getSessionId());
            } else {
                startDownload(url);
            }
        }

    }

    private boolean isPageHost(String downloadUrl) {
        // Returns false if either URL is null or the page URL has no host. Hosts are compared
        // without regard to case.
        if (url == null || downloadUrl == null) {
            return false;
        }
        String pageHost = Uri.parse(url).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(Uri.parse(downloadUrl).getHost());
    }

    private void startDownload(String url) {
        // Files go into a download folder under Configuration.PATH. Each file gets a random UUID
        // as its name, so repeated downloads of one URL do not overwrite each other.
        String strVoicePath = FileUtils.getSDFilePath(Configuration.PATH + "/download/");
        DownloadModule downloadmdl = new DownloadModule(this);
        downloadmdl.setSoftName(PubFunction.getResourcesString(R.string.app_download));
        downloadmdl.setDownloadDirPath(strVoicePath);
        downloadmdl.setDownloadFileName(UUID.randomUUID().toString());
        downloadmdl.setIntentClassName(null);
        downloadmdl.setSoftUrl(url);
        downloadmdl.setDownloadIco(R.drawable.uu_1);
        downloadmdl.setNuseProxy(true);
        downloadmdl.setSoftUid(10001);
        downloadmdl.Start();
    }

}
