/*
 * Hosts one WebView that loads a start page and connects page actions to native Android features.
 * Boolean switches fixed in the field declarations decide, in onCreate and initView, which
 * features are wired up: pull-to-refresh, progress bar, long-press saving, downloads, a user-agent
 * suffix, screenshot blocking, an update check, and script injections that run after each page
 * finishes. Every navigation goes through handlerWebURL, which sends APK and document links to an
 * OkGo download, payment and map schemes to outside apps, and plain http(s) links back to the
 * WebView. Pages call native code through the JsInterface bridge. Results from the camera, album
 * and QR scanner come back through onActivityResult to the stored upload callbacks. A second
 * WebView made for popup windows is kept in newWebView and shares the back-key, cache and
 * injection logic with the main one.
 */
package com.quadato.lflyapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.quadato.lflyapp.utils.DialogUtils;
import com.quadato.lflyapp.utils.GlideEngine;
import com.quadato.lflyapp.widget.DialogHelper;
import com.quadato.lflyapp.widget.RxRoundProgressBar;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.necer.ndialog.NDialog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 初始化WebView配置
 */
public class WebActivity extends BaseActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
     * the next press against it. Starting at 0 puts the first press more than 2000 ms after it, so
     * that press only shows the toast.
     */
    private long exitTime=0;
    public Context context;
    /**
     * Passed to both setSavePassword and setSaveFormData in initWebViewSettings, so with false the
     * WebView keeps neither passwords nor typed form values.
     */
    private boolean isAccount = false;

    //---1js中的标签：<input type="file"/> 选择图片时  使用
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Match-parent params that showCustomView uses twice: to put the video view into its black
     * holder, and to put the holder onto the window's decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * ButterKnife fills these four views in onCreate, and onCreate then looks up the same ids
     * again with findViewById, so the fields hold the same views either way.
     */
    @BindView(R.id.web_content)
    WebView webContent;
    @BindView(R.id.progressbar)
    ProgressBar h_progressbar;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout refreshLayout;

    /**
     * Settings object of the main WebView. onCreate takes it before initWebViewSettings and
     * initView run; both read it and would fail on null if called earlier.
     */
    private WebSettings webSettings;

   
    //各种配置:
    /*******************************************************************************************/
    //--============================正常流程配置==========================================================
    private String NaviTitle;
    /**
     * Only read in autoLoginAPP, to log the cookies the CookieManager holds for this address.
     */
    private String CookieDormain = "https://cookie.example";
    /**
     * Start page. onCreate swaps in the "URL" extra when the intent has one; initData puts it
     * first in loadHistoryUrls and initWebview loads it.
     */
    private String normalWebURL = "https://app.example";
    /**
     * Set by the main WebView's onPageStarted for every page, redirects included. Pull-to-refresh
     * reloads this value, so it reloads the page that started last rather than the start page.
     */
    private String currentWebURL;
    /**
     * Fetched by checkVersionUpdate when isAPPUpdate is on; the reply must be JSON with a "code"
     * string and a "data" object.
     */
    private String checkUpdateURL = "https://update.example/app.json";
    /**
     * Referer header value that handlerWebURL attaches when isPay is true; setting it to null
     * hands plain http(s) navigation back to the WebView.
     */
    private String mReffer = "http://referer.example";
    /**
     * Decides toolbar visibility in initNavi. It is set to true only when the launching intent
     * carries a "URL" extra, as showWebview and the QR scan result do.
     */
    private boolean isNaVi = false;
    /**
     * When true, injectHiddenUpdate runs 500 ms after each main page finishes and hides the first
     * elements with the classes mask and container.
     */
    private boolean hiddenjsAPPUpdate = false;
    /**
     * Turns on pull-to-refresh in initView; when false the SwipeRefreshLayout is disabled and its
     * listeners are never set.
     */
    private boolean isFresh = false;
    /**
     * Gates showing the thin progress bar, both at startup and in the handler's OPEN_DIALOG case;
     * the CLOSE_DIALOG case hides the bar whatever this flag says.
     */
    private boolean isProgress = false;
    /**
     * Shows the blocking loading dialog in initView and lets dismissLoading close it when a page
     * finishes or fails.
     */
    private boolean isLoading = true;
    /**
     * Enables picturelongPressSave, which finds the pressed element through WebView hit testing;
     * isWebImgSave does the same job by injecting script into the page.
     */
    private boolean isImgSave = false;
    /**
     * Runs checkVersionUpdate at the end of initView.
     */
    private boolean isAPPUpdate = false;
    /**
     * Together with a non-null mReffer, makes handlerWebURL load http(s) links itself with a
     * referer header and report them as handled.
     */
    private boolean isPay=true;
    /**
     * When false, autoLoginAPP returns at once and the cookie settings stay at the WebView
     * defaults.
     */
    private boolean isAutoLogin = false;

    //--============================特殊场景配置==========================================================
    private boolean isShortCut = false;
    /**
     * When true, injectImgClick runs 700 ms after each main page finishes and attaches a
     * script-based long press to every img element.
     */
    private boolean isWebImgSave = false;
    /**
     * Read before setContentView, so the fullscreen window flag is set before the layout is
     * inflated.
     */
    private boolean isFullScreen=false;
    /**
     * Adds FLAG_KEEP_SCREEN_ON, so the screen stays lit while this activity is in front.
     */
    private boolean isAlive = false;
    /**
     * Locks the activity to landscape and sets the fullscreen flag in initView; hideCustomView
     * later forces portrait whatever this flag says.
     */
    private boolean isLandscape = false;
    /**
     * Requests storage, camera and coarse location at startup through askPermission.
     */
    private boolean isAuth=false;
    /**
     * Defaults to true, so each onCreate deletes the app cache directory and clears the main
     * WebView's history and form data.
     */
    private boolean isClearCache = true;
    /**
     * Lets handlerWebURL send http(s) links ending in .apk to download. It is also one of three
     * flags that install the WebView DownloadListener.
     */
    private boolean isAPKDownload = false;
    /**
     * One of the three flags that make initView install the DownloadListener. handlerWebURL
     * downloads document links whether or not this flag is set.
     */
    private boolean isFileDownload = false;
    /**
     * Picks the English exit message and error page in initData; it wins over isFanti when both
     * are true.
     */
    private boolean isEn=false;
    /**
     * Picks the alternate error page in initData, but only when isEn is false.
     */
    private boolean isFanti=false;
    //--============================后期优化配置==========================================================


    private boolean isWXLinkShare = false;
    /**
     * When true, injectWXScaneClick runs 1000 ms after each main page finishes and binds the scan
     * button; pressing it saves the page image and then opens WeChat.
     */
    private boolean isWXScane = false;
    /**
     * When true, injectIMGShareClick runs 1000 ms after each main page finishes and binds the
     * image-share button to shareWXImage.
     */
    private boolean isWXImageShare = false;
    /**
     * Allows choosing several images, both in the PictureSelector gallery and in the chooser that
     * openAlbum builds.
     */
    private boolean isIMGMutable=true;
    /**
     * Enables appending UAID to the WebView's user agent in initView.
     */
    private boolean isUA=true;
    /**
     * Injects the long-press video handler after each page and installs the DownloadListener.
     */
    private boolean isVideoSave = false;
    /**
     * For file inputs on Android 5 and later, picks openAlbum's camera-or-album chooser instead of
     * PictureSelector.
     */
    private boolean isAlbum=false;
    /**
     * Lets a long press on an editable field copy the hit-test extra to the clipboard. It is only
     * read inside picturelongPressSave's listener, so it works only when isImgSave is on.
     */
    private boolean isPaste=false;
    /**
     * When false, initView sets the cache mode to LOAD_DEFAULT explicitly; when true, the cache
     * mode is left as the WebView set it.
     */
    private boolean isBackFresh = false;
    //--UA配置
    private String UAID = "demo-app";


    //--============================其他变量==========================================================

    private ArrayList<String> loadHistoryUrls = new ArrayList<>();
    Context mcontext = this;

    //=====================================================================================

    /**
     * 主页面WebViewClient
     */
    public class MyWebViewClient extends WebViewClient {
        /**
         * handlerWebURL decides what happens to each main-page navigation; a true result means the
         * WebView does not load the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("url======", url);
            return handlerWebURL(view, url);
        }

        /**
         * Records the address for pull-to-refresh. Only the main WebView reports here; popup pages
         * do not.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("webview", "onPageStarted---url======" + url);
            currentWebURL = url;

        }

        /**
         * Saves the failing address so the error page can retry it through errorReload, then loads
         * the bundled error page chosen in initData.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismissLoading();
            errorWebURL = failingUrl;
            Log.e("webview", "failingUrl======" + failingUrl);
            Log.e("webview", "" + errorCode);
            //加载错误页面
            view.loadUrl(errLoadURL);
            // Adds the error page to the history unless it is already the last entry, so repeated
            // failures add it only once in a row.
            if (loadHistoryUrls.size() > 0 & !loadHistoryUrls.get(loadHistoryUrls.size() - 1).contains(errLoadURL)) {
                loadHistoryUrls.add(errLoadURL);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished load, so the loading dialog closes after the first page no
            // matter which injections are scheduled.
            dismissLoading();
            Log.e("url======加载完成----", url);
            super.onPageFinished(view, url);
            // Each injection is posted with a delay so the page's own scripts can build the target
            // elements first: 500 ms for video and hiding, 700 ms for images, 1000 ms for the
            // three share features. If a page rebuilds the scan or link-share buttons later, it
            // can call refreshDomFun to bind them again.
            if (isVideoSave){
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                injectVideoClick();

                            }
                        },500);
            }
            if (hiddenjsAPPUpdate){
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                injectHiddenUpdate();

                            }
                        },500);
            }

            // Runs the cookie setup again after each load, so cookies the page set are flushed to
            // persistent storage.
            autoLoginAPP();
            if (isWebImgSave){
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                injectImgClick();
                            }
                        },700);

            }
            if (isWXLinkShare){
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                injectLinkShareClick();

                            }
                        },1000);
            }

            if (isWXImageShare){
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                injectIMGShareClick();
                            }
                        },1000);
            }
            if (isWXScane){
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                injectWXScaneClick();
                            }
                        },1000);
            }





        }

        /**
         * Every SSL error is cancelled, so a page with a certificate problem fails to load instead
         * of being shown.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    /**
     * 支持多窗口
     */
    public class MyChromeClient extends WebChromeClient {

        /**
         * Keeps at most one popup. Any earlier popup is cleared and removed from the container,
         * then a new WebView is handed back through the WebViewTransport in the message. The
         * transport must be set before sendToTarget, and returning true tells the opener that a
         * window now exists.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {

            if (newWebView != null) {
                newWebView.clearFormData();
                newWebView.clearHistory();
                flContainer.removeView(newWebView);
            }

            newWebView = new WebView(WebActivity.this);
            // Popup navigations go through the same handlerWebURL as the main page, using the
            // WebResourceRequest overload.
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    Log.e("onCreateWindow加载地址----", url);
                    return handlerWebURL(view, url);
                }

                /**
                 * 对该窗口定义返回方法
                 * @param view
                 * @param url
                 */
                @Override
                public void onPageFinished(WebView view, String url) {
                    dismissLoading();
                    Log.e("url==onPageFinished----", url);
                    super.onPageFinished(view, url);
                    // After each popup page finishes, the back-icon script is injected, so tapping
                    // that image calls backPage and closes the popup.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    injectBackPageClick();
                                }
                            },500);
                }

            });
            // The popup gets its own shorter list of settings; zoom, the user-agent suffix,
            // geolocation and mixed-content settings of the main WebView are not copied.
            WebSettings webSettings = newWebView.getSettings();
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // The popup sits on top of the main WebView in flContainer and covers it until it is
            // removed.
            flContainer.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
            transport.setWebView(newWebView);
            message.sendToTarget();
            // Popups register the bridge only under "jsinterface", not under "ykAPP".
            newWebView.addJavascriptInterface(new JsInterface(), "jsinterface");
            return true;
        }

        /**
         * Removes the popup view but keeps the newWebView reference, so the next back press still
         * takes the popup branch of onKeyDown.
         */
        @Override
        public void onCloseWindow(WebView view) {
            super.onCloseWindow(view);
            Log.e("onCloseWindow----", "");
            if (newWebView != null) {
                flContainer.removeView(newWebView);
            }
        }

        //地理位置信息
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            Log.e("定位", "+++++++");
            Log.e("定位---origin---", origin);
            // Origin and callback are kept for initPermission and onRequestPermissionsResult,
            // which answer the page once the runtime permission is known.
            locationCallback = callback;
            locationOrigin = origin;
            initPermission();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * Drives both the refresh spinner and the thin progress bar from the WebView's load
         * percentage.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            System.out.println("进度：" + newProgress);
            if (newProgress == 100) { // 加载完成
                if (refreshLayout!=null && refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false); // 结束刷新并隐藏进度圆圈
                }

            }
            // At 100 the bar is shown full, then hidden 300 ms later by closeDialog, which also
            // resets it to 0; any lower value shows the bar at that value. Example: 35 sets 35;
            // 100 sets 100 and hides the bar after 300 ms.
            if (newProgress==100){
                openDialog(newProgress);
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                closeDialog();

                            }
                        },300);

            }else{
                openDialog(newProgress);
            }

        }

        /**
         * Returns an empty full-size frame, so nothing is drawn while a video buffers.
         */
        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(WebActivity.this);
            frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        /**
         * Both fullscreen callbacks hand off to the activity, which keeps the video view state in
         * customView.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }

        /**
         * Asks the user before granting a page's camera or microphone request. The dialog cannot
         * be cancelled, so one of its buttons must be pressed; a value of 1 grants every resource
         * the page asked for, and any other value denies the request.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            //经用户确认后授予网页请求的资源权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NDialog nDialog = new NDialog(WebActivity.this);
                nDialog.setTitle("温馨提示")
                        .setTitleColor(Color.parseColor("#333333"))
                        .setTitleSize(18)
                        .setTitleCenter(false)
                        .setMessageCenter(false)
                        .setMessage(String.valueOf(request.getOrigin()) + " 请求使用摄像头/麦克风，是否允许？")
                        .setMessageSize(16)
                        .setMessageColor(Color.parseColor("#555555"))
                        .setNegativeTextColor(Color.parseColor("#8B8B89"))
                        .setPositiveTextColor(Color.parseColor("#333333"))
                        .setButtonCenter(false)
                        .setButtonSize(14)
                        .setCancleable(false)
                        .setOnConfirmListener(new NDialog.OnConfirmListener() {
                            @Override
                            public void onClick(int which) {
                                if (which == 1) {
                                    request.grant(request.getResources());
                                } else {
                                    request.deny();
                                }
                            }
                        }).create(100).show();
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }


        /**
         * Logs the alert text and keeps the WebView's default alert handling.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.e("message", message);

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);

        }

        //旧版WebView的文件选择
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Older WebView releases call openFileChooser methods with these signatures by name;
            // all three overloads end in the two-argument one.
            openFileChooser(uploadMsg, "");
        }

        /**
         * Stores the single-Uri callback for the pre-Lollipop branch of onActivityResult and opens
         * an image picker. acceptType is ignored, so only images are offered.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i;
            // Below KitKat a GET_CONTENT intent with an image type is used; from KitKat on, a PICK
            // intent on the external image collection.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
            } else {
                i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);

        }

        /**
         * capture is ignored, so this path does not offer camera capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);

        }


        // For Android  > 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true means the page waits until uploadMessage is called. The value comes
            // from selectMulti's callback or from onActivityResult through chooseAbove, depending
            // on isAlbum.
            uploadMessage = filePathCallback;
            if (isAlbum) {
                openAlbum();
            } else {
                selectMulti(isIMGMutable);
            }
            return true;
        }

    }

    /**
     * Black container for fullscreen video. onTouchEvent returns true for every event, so touches
     * the video view does not consume stop here and never reach the views beneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Message codes for handler; they only need to differ from each other.
     */
    private static final int OPEN_DIALOG = 273;
    private static final int CLOSE_DIALOG = 274;

    /**
     * Created on the main thread, so its messages change the progress bar there. OPEN_DIALOG shows
     * the bar only when isProgress is true; CLOSE_DIALOG hides it in every case.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OPEN_DIALOG:
                    if (h_progressbar != null) {
                        if (isProgress){
                            h_progressbar.setVisibility(View.VISIBLE);
                        }

                    }
                    break;
                case CLOSE_DIALOG:
                    if (h_progressbar != null) {
                        h_progressbar.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * A 3.4-second countdown with 100 ms ticks whose callbacks do nothing; onCreate starts it and
     * onDestroy cancels it.
     */
    private CountDownTimer timer = new CountDownTimer(3400, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * The hide goes through the handler while the progress reset happens right away, so the bar
     * can briefly show 0 before it disappears.
     */
    private void closeDialog() {
        if (h_progressbar != null) {
            handler.sendEmptyMessage(CLOSE_DIALOG);
            h_progressbar.setProgress(0);
        }
    }

    /**
     * Progress is set directly; only the visibility change goes through the handler.
     */
    private void openDialog(int progress) {
        if (h_progressbar != null) {
            handler.sendEmptyMessage(OPEN_DIALOG);
            h_progressbar.setProgress(progress);
        }
    }


    /**
     * The order of calls matters. regToWx registers the broadcast receiver that onDestroy
     * unregisters. The fullscreen flag must come before setContentView. webSettings must exist
     * before initWebViewSettings and initView. autoLoginAPP runs before initWebview issues the
     * first loadUrl, and showUpdate inside initView prepares the dialog that download needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regToWx();
        if (isFullScreen){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        // A "URL" extra replaces the start page, takes the toolbar title from "title" and shows
        // the toolbar.
        Bundle arguments = getIntent().getExtras();
        if (arguments!=null && arguments.containsKey("URL")) {
            normalWebURL = arguments.getString("URL");
            NaviTitle = arguments.getString("title");
            isNaVi = true;
        }

        setStatusBar();
        setStatusBarDarkTheme(this, true);
        getIntent().getStringExtra("url");
        webContent = findViewById(R.id.web_content);
        h_progressbar = findViewById(R.id.progressbar);
        flContainer = findViewById(R.id.fl_container);
        refreshLayout = findViewById(R.id.swipe_refresh);
        webSettings = webContent.getSettings();
        initWebViewSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);

        initNavi(NaviTitle);
        autoLoginAPP();
        initWebview();
        initView();
        initData();
        timer.start();


        webContent.setWebViewClient(new MyWebViewClient());
        webContent.setWebChromeClient(new MyChromeClient());

    }

    /**
     * A null title keeps the toolbar's own title. The navigation icon finishes the activity
     * outright instead of stepping back through WebView history.
     */
    private void initNavi(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (title != null) {
            toolbar.setTitle(title);
        }
        if (isNaVi) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("cs", "click toolbar 被点击了");
                finish();
            }
        });
    }

    /**
     * 根据各项开关初始化页面功能：
     * 下拉刷新、加载框、权限、长按保存图片、进度条、横屏、常亮、
     * 缓存、文件下载、UA标识、防截屏、检测更新
     */
    private void initView() {
        if (isFresh){
            refreshLayout.setColorSchemeResources(R.color.colorPrimary);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads the page recorded by onPageStarted; the spinner stops when
                    // onProgressChanged reaches 100.
                    webContent.loadUrl(currentWebURL); // 刷新页面
                }
            });

            refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                @Override
                public boolean canChildScrollUp( SwipeRefreshLayout parent,  View child) {
                    // Returning true means the child can still scroll up, so the layout lets the
                    // WebView take the pull. Example: scrollY 0 gives false, so pulling down
                    // starts a refresh; scrollY 240 gives true, so the same gesture scrolls the
                    // page.
                    return webContent.getScrollY() > 0; // WebView未滚动到顶端时不触发下拉刷新
                }
            });
        }

        // The dialog stays up until dismissLoading runs from onPageFinished or onReceivedError.
        if (isLoading){
            showLoading();
        }

        if (isFresh) {
            refreshLayout.setEnabled(true);// 添加滑动刷新
        } else {
            refreshLayout.setEnabled(false);// 禁止滑动刷新
        }

        if (isAuth){
            askPermission();
        }

        if (isImgSave){
            picturelongPressSave();
        }
        // 实时进度条
        if (isProgress){
            h_progressbar.setVisibility(View.VISIBLE);
        }else{
            h_progressbar.setVisibility(View.GONE);
        }

        // Landscape mode also hides the status bar through the fullscreen flag.
        if (isLandscape){
            //设置横屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (isAlive){
            //播放一直亮屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (!isBackFresh){
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // 清除缓存
        if (isClearCache){
            clearWebviewCache();
        }

        // Builds the download progress dialog whatever the flags say. download uses helper,
        // dialogTvTitle, dialogTvRate and progressBar, so this must run before any download
        // starts, including one that handlerWebURL starts for a document link.
        showUpdate();
        if (isFileDownload || isAPKDownload || isVideoSave){
            initDownload();
        }
        // 设置UA标识
        if (isUA && UAID != null) {
            String oldUA = webSettings.getUserAgentString();
            if (!oldUA.endsWith(UAID)) {
                oldUA += UAID;
            }
            webSettings.setUserAgentString(oldUA);
            Log.e("oldUA===", webSettings.getUserAgentString());
        }
        // FLAG_SECURE blocks screenshots and keeps the window content out of screen recordings.
        if (isShortCut){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (isAPPUpdate){
            checkVersionUpdate();
        }



    }


    /**
     * Goes on only when "code" is "200"; then the three fields of "data" go to
     * DialogUtils.showUpdateDialog. Any other code, and any network error, is dropped without a
     * message. A missing "code" becomes the text "null" through String.valueOf and fails the
     * comparison. tag(this) ties the request to this activity in OkGo.
     */
    private void checkVersionUpdate() {
        GetRequest<String> stringGetRequest = OkGo.<String>get(checkUpdateURL).tag(this);
        stringGetRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                String code = String.valueOf(jsonObject.getString("code"));
                if (code !=null && code.equals("200")){
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    System.out.print(jsonData);
                    // 开始解析
                    String androidVersion = jsonData.getString("androidVersion");
                    String versionTip = jsonData.getString("versionTip");
                    String androidDownloadUrl = jsonData.getString("androidDownloadUrl");
                    DialogUtils.showUpdateDialog(WebActivity.this,1,androidVersion,versionTip,androidDownloadUrl);

                }
            }

            @Override
            public void onError(Response<String> response) {
            }
        });
    }
    /**
     * Seeds the history with the start URL and picks the exit toast and error page. Both must be
     * set before the first back press or load error, because those use them directly.
     */
    private void initData() {

        loadHistoryUrls.add(normalWebURL);

        if (isEn){
            exitMsg = "Press again to exit the APP";
            errLoadURL = "file:///android_asset/error_en.html";
        }else if (isFanti){
            exitMsg = "再按一次退出APP";
            errLoadURL = "file:///android_asset/error_fan.html";
        }else{
            exitMsg = "再按一次退出APP";
            errLoadURL= "file:///android_asset/error.html";
        }
    }


    /**
     * Applied once to the main WebView in onCreate; popups built in onCreateWindow get their own
     * shorter list.
     */
    private void initWebViewSettings() {
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webContent.getSettings().setDefaultTextEncodingName("UTF-8");
        webContent.setHorizontalScrollBarEnabled(false);
        webContent.setVerticalScrollBarEnabled(false);
        webSettings.setJavaScriptEnabled(true);

        // Wide viewport together with overview mode scales pages that have no viewport tag so they
        // fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDefaultTextEncodingName("GBK");
        webContent.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Multiple-window support is what makes the WebView call onCreateWindow for window.open
        // and target="_blank".
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(isAccount);
        webSettings.setSaveFormData(isAccount);
        webSettings.setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        // The geolocation database goes in the app's private "database" directory, which getDir
        // creates if it is missing.
        String appCachePath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(appCachePath);
        // Lets media start playing without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //支持http/https 混合模式（只放行图片、音视频，不放行脚本）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources, such as images and media, load
            // on https pages, while insecure scripts stay blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Both are set in initData from the language flags; onKeyDown shows exitMsg and
     * onReceivedError loads errLoadURL.
     */
    private String exitMsg;
    private String errLoadURL;

    /**
     * 自动登录Web账号
     */
    private void autoLoginAPP() {

        if (!isAutoLogin) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        //允许Cookie
        cookieManager.setAcceptCookie(true);
        //适配5.0及以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are switched on only on Lollipop and later, where this API
            // exists; earlier releases accept them by default.
            cookieManager.setAcceptThirdPartyCookies(webContent, true);
        }
        Log.i("afterLoadLayout1", "url======afterLoadLayout1: " + CookieManager.getInstance().getCookie(CookieDormain));
        //适配5.0以下版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop, CookieSyncManager.sync writes cookies out; from Lollipop on, flush
            // does the same.
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }


    private void initWebview() {
        // The same bridge class is exposed under two names, so page script can call either
        // window.jsinterface or window.ykAPP.
        webContent.addJavascriptInterface(new JsInterface(), "jsinterface");
        webContent.addJavascriptInterface(new JsInterface(), "ykAPP");
        webContent.loadUrl(normalWebURL);
    }


    /**
     * For each download the WebView reports, XXPermissions first asks for both storage
     * permissions, and download is called only when all are granted. Partial grants and denials
     * end with a toast, and a permanent denial also opens the app's permission settings. Only the
     * URL is used; user agent, disposition, MIME type and length are ignored.
     */
    private void initDownload() {
        //----------------设置下载监听--------------------
        webContent.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                System.out.print("----------------");
                XXPermissions.with(WebActivity.this)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                System.out.print("1111111");
                                if (allGranted) {
                                    download(url);
                                } else {
                                    Toast.makeText(WebActivity.this, "获取部分权限成功，但部分权限未正常授予", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                if (doNotAskAgain) {
                                    Toast.makeText(WebActivity.this, "被永久拒绝授权，请手动授予定位权限", Toast.LENGTH_LONG).show();
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(WebActivity.this, permissions);
                                } else {
                                    Toast.makeText(WebActivity.this, "获取存储权限失败", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

            }
        });
        //----------------------------------------------
    }

    /**
     * Unregistering must pair with the registerReceiver call in regToWx, which runs at the start
     * of onCreate.
     */
    @Override
    protected void onDestroy() {
        //页面销毁时，取消timer
        timer.cancel();
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }


    /**
     * Static entry point that starts this activity on a given page. It sets the extras that
     * onCreate reads, so the toolbar is shown with the title.
     */
    public static void showWebview(Context context,String url,String title){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("URL",url);
        intent.putExtra("title",title);
        Log.e("111111", "onClick: "+url);
        context.startActivity(intent);
    }


    private String picUrl;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 400;


    /**
     * Kept from the long press until the dialog is confirmed, so the confirm reads the element
     * that was pressed.
     */
    private WebView.HitTestResult hitTestResult;

    /**
     * The listener consumes the long press by returning true only for images, links and, with
     * isPaste, editable fields; for any other element it returns false and the WebView's own
     * long-press behaviour runs. For SRC_ANCHOR_TYPE the extra is the link address, which
     * urlToBitMap then puts through its suffix check.
     */
    private void picturelongPressSave() {
        if (!isImgSave) {
            return;
        }
        webContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                hitTestResult = webContent.getHitTestResult();

                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    // 如果是图片类型或者是链接类型
                    showBottomDialog();
                    return true;
                } else if (isPaste && hitTestResult.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE){
                    ClipboardManager cmb = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies whatever extra the hit test reports for the editable element.
                    cmb.setText(hitTestResult.getExtra());
                    Toast.makeText(WebActivity.this, "文本已复制，快去粘贴吧~", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * A confirm value of 1 reads the pressed element's address from hitTestResult and decodes it
     * on a new thread, because urlToBitMap may do network I/O, which Android does not allow on the
     * main thread.
     */
    private void showBottomDialog() {
        NDialog nDialog = new NDialog(this);
                nDialog.setTitle("温馨提示")
                        .setTitleColor(Color.parseColor("#333333"))
                        .setTitleSize(18)
                        .setTitleCenter(false)
                        .setMessageCenter(false)
                        .setMessage("是否要保存图片？")
                        .setMessageSize(16)
                        .setMessageColor(Color.parseColor("#555555"))
                        .setNegativeTextColor(Color.parseColor("#8B8B89"))
                        .setPositiveTextColor(Color.parseColor("#333333"))
                        .setButtonCenter(false)
                        .setButtonSize(14)
                        .setCancleable(true)
                        .setOnConfirmListener(new NDialog.OnConfirmListener() {
                            @Override
                            public void onClick(int which) {
                                if (which == 1){

                                    picUrl = hitTestResult.getExtra();
                                    System.out.print("picUrl:" + picUrl);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            urlToBitMap(picUrl);
                                        }
                                    }).start();

                                }else {

                                    Toast.makeText(WebActivity.this, "取消保存", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).create(100).show();
    }

    private boolean isAvilablePic(String url) {

        boolean isAvailable = false;

        if (TextUtils.isEmpty(url)) {
            isAvailable = false;
        } else {
            if (url.toLowerCase().endsWith("png") || url.toLowerCase().endsWith("jpg")
                    || url.toLowerCase().endsWith("bmp") || url.toLowerCase().endsWith("dib")
                    || url.toLowerCase().endsWith("jpeg") || url.toLowerCase().endsWith("jfif")
                    || url.toLowerCase().endsWith("jpe") || url.toLowerCase().endsWith("tif")
                    || url.toLowerCase().endsWith("tiff") || url.toLowerCase().endsWith("gif")
                    || url.toLowerCase().endsWith("swf") || url.toLowerCase().endsWith("svg")) {
                isAvailable = true;
            }
        }
        return isAvailable;

    }

    /**
     * Runs off the main thread, so every toast is posted with runOnUiThread. An address that fails
     * isAvilablePic is treated as a data URL: literal backslash-n sequences are removed, spaces
     * turn back into '+', and the part after the first comma is decoded. Example:
     * "data:image/png;base64,AAAA" decodes "AAAA"; a string with no comma makes split[1] throw,
     * which ends in the failure toast.
     */
    private void urlToBitMap(String url) {
        Log.e("图片保存", url);
        if (!isAvilablePic(url)) {
            // 非图片后缀按base64数据处理
            try {
                String content = url.replaceAll( "\\\\n", "" );
                content = content.replaceAll(" ", "+");
                String[] split = content.split(",");
                String b64code = split[1] ;
                byte[] bytes = Base64.decode(b64code);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                saveImageToGallery(bitmap);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return;
        }
        try {
            Bitmap bitmap;
            URL myUrl = new URL(url);
            URLConnection conn = myUrl.openConnection();
            // The length only sizes the read buffer: a 52,000-byte image gets a 52,000-byte
            // buffer, and an unknown length (-1) falls back to 8192. The cast works only for
            // http(s) connections; other schemes throw here and end in the failure toast.
            int lengthOfFile = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, lengthOfFile > 0 ? lengthOfFile : 8192);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();

            // If BitmapFactory cannot decode the image it returns null, and the method ends
            // without any toast.
            if (bitmap != null) {
                Log.e("图片保存-bitmap成功----", url);
                saveImageToGallery(bitmap);
            }

        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            });

            e.printStackTrace();
        }
    }


    private static String generateFileName() {
        return UUID.randomUUID().toString();
    }


    /**
     * Below Android 10 the file is written straight to external storage and the result is toasted;
     * from Android 10 on, saveImage29 writes through MediaStore. On the older path the scanner
     * shortcut runs whatever the outcome; on the newer path it runs only after success.
     */
    private void saveImageToAlbum(Bitmap bitmap) {
        Log.e("图片保存--版本号---",String.valueOf(Build.VERSION.SDK_INT));
        Log.e("图片保存--系统版本号---",String.valueOf(Build.VERSION_CODES.Q));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.e("图片保存", "Android 10以下");
            boolean success = saveImage(this, bitmap);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        Log.e("图片保存---isSuccess---", String.valueOf(success));
                        Toast.makeText(WebActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(WebActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                    //打开微信进行扫一扫
                    if (isOpenWXScane){
                        // WeChat is opened 2000 ms later and the static flag is cleared at that
                        // point, so a later plain save does not open it again.
                        System.out.print("打开微信扫一扫-----分享链接");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                openWeixinQRCode(WebActivity.this);
                                isOpenWXScane = false;
                            }
                        }, 2000);

                    }
                }
            });
        } else {
            Log.e("图片保存", "Android 10以上");
            saveImage29(bitmap);
        }
    }


    /**
     * 启动微信
     *
     * @param context
     */
    public static void openWeixinAPP(Context context) {
        // getLaunchIntentForPackage returns null when the app is not installed; the exception that
        // follows is caught and printed, so nothing visible happens. Both WeChat launchers behave
        // this way.
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage("com.tencent.mm");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动微信扫一扫
     *
     * @param context
     */
    public static void openWeixinQRCode(Context context) {
        // Same as openWeixinAPP, plus one extra on the launch intent.
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage("com.tencent.mm");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 低版本保存方式
     *
     * @param context
     * @param bitmap
     * @return
     */
    public static boolean saveImage(Context context, Bitmap bitmap) {
        // Writes a JPEG at quality 60 into a "savedpics" folder at the external storage root,
        // named by the current time in milliseconds plus ".jpg". mkdir creates only that last
        // folder. The media-scan broadcast is sent even when compress fails; true is returned only
        // when compress succeeded and nothing threw.
        Log.e("图片保存", "Android-- saveImage");
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "savedpics";//注意此处作为文件夹名

        //判断文件夹是否存在，不存在则创建
        File appDir = new File(savePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        //生成文件名
        String fileName = System.currentTimeMillis() + ".jpg";
        //创建图片文件
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //压缩并保存图片
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);

            fos.flush();
            fos.close();

            //发送广播通知更新图库
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            if (isSuccess) {
                Log.e("图片保存", "Android----isSuccess - saveImage");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 安卓10及以上保存图片
     *
     * @param bitmap
     */
    private void saveImage29(Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // Inserts an empty row into the external image collection; the JPEG (quality 90) is then
        // written to that row's URI.
        Uri insert = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Log.e("图片保存", "保存失败!"+"----saveImage29---");

        try {
            OutputStream os = getContentResolver().openOutputStream(insert, "rw");
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            if (isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(insert);
                        sendBroadcast(intent);
                        // Writes IS_PENDING 0 into the row after the data is written and the scan
                        // broadcast is sent.
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        getContentResolver().update(insert, values, null, null);
                        //打开微信进行扫一扫
                       if (isOpenWXScane){
                           System.out.print("打开微信扫一扫-----分享链接");
                           new Handler().postDelayed(new Runnable() {
                               public void run() {
                                   openWeixinQRCode(WebActivity.this);
                                   isOpenWXScane = false;
                               }
                           }, 2000);

                       }

                    }
                });

            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "保存失败!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    //-----------------------------

    /**
     * 图片保存
     *
     * @param bitmap
     */
    private void saveImageToGallery(Bitmap bitmap) {

        // On Android 6 and later a permission request is sent, but it is asynchronous:
        // saveImageToAlbum runs at once, whatever the user answers later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("图片保存----版本----%d", "高版本");
            //申请储存权限
            askPermission();
        }
        //尝试保存
        saveImageToAlbum(bitmap);

    }

    /**
     * 请求权限
     */
    private void askPermission() {
        // shouldShowRequestPermissionRationale is true for a permission the user denied before
        // without choosing "don't ask again". The four results are joined with a bitwise or, so
        // all four are checked, and the request goes out only when none is true. Example: camera
        // denied once makes needRequest true, and nothing is requested. Results come back with
        // code 0, which onRequestPermissionsResult ignores.
        boolean needRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                | ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                | ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                | ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        Log.e("msg", Boolean.toString(needRequest));

        if (!needRequest) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    /**
     * Non-null while a page video is fullscreen; onKeyDown checks it before anything else.
     */
    private View customView;
    /**
     * Holder that showCustomView adds to the decor view; hideCustomView removes it.
     */
    private FrameLayout fullscreenContainer;
    /**
     * The WebView's callback, used to tell it the fullscreen view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * 视频播放全屏
     *
     * @param view
     * @param callback
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // A second fullscreen request while one is already showing is refused by reporting the
            // new view as hidden right away.
            callback.onCustomViewHidden();
            return;
        }
        //设置横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //用全屏容器装载视频视图并加到DecorView上
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // The holder goes onto the window's decor view, above the whole activity layout, so it
        // covers the toolbar too; the status bar is hidden and landscape is forced.
        fullscreenContainer = new FullscreenHolder(WebActivity.this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);

        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;

    }


    /**
     * Uses setFlags with FLAG_FULLSCREEN as the mask: visible true passes 0 and clears the flag,
     * false passes the flag and sets it.
     */
    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 显示之前隐藏的视图，并且销毁自定义视图
     */
    private void hideCustomView() {
        // Orientation goes back to portrait, not to what isLandscape chose. The callback is told
        // last, after the holder is removed and the fields are cleared, so the WebView can put its
        // inline player back.
        if (customView == null) {
            return;
        }

        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setStatusBarVisibility(true);

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webContent.setVisibility(View.VISIBLE);

    }

    public void injectHiddenUpdate(){
        String jsCode = "(function(){   var ele1 = document.getElementsByClassName('mask')[0]; var ele2 = document.getElementsByClassName('container')[0]; ele1.setAttribute('style','display:none;');ele2.setAttribute('style','display:none;');  })()";

        // A javascript: URL runs the script in the current page without navigating. If no element
        // has the class mask, ele1 is undefined and the script stops with an error before it
        // reaches container.
        webContent.loadUrl("javascript:" + jsCode);
    }
    /**
     * 微信扫一扫
     */
    public void injectWXScaneClick(){
        // Binds a click on the first 'scan-code-wx' element. When the first 'showimg' image has a
        // src, the click calls shareWXScane with the success text; otherwise it passes a failure
        // text, which the bridge shows as a toast. Each click also clears the local btn variable.
        String jsCode = "(function(){   var btn = document.getElementsByClassName('scan-code-wx')[0]; var img = document.getElementsByClassName('showimg')[0];   btn.onclick=function(){ console.log('js---分享链接---图片扫一扫'+img.src);  if(img.src){ window.jsinterface.shareWXScane(img.src ,'分享成功');btn =null; }else{ window.jsinterface.shareWXScane(img.src ,'参数异常，分享失败'); btn =null; }  }; })()";
        // Defines a global refreshDomFun that the page can call after it rebuilds its DOM. It
        // calls reinjectJSFunc, which runs this method and injectLinkShareClick again.
        String reInjectCode = "function refreshDomFun(){ console.log('wx.share--000---111'); window.jsinterface.reinjectJSFunc(); }";
        webContent.loadUrl("javascript:" + jsCode);
        webContent.loadUrl("javascript:" + reInjectCode);

    }

    /**
     * 微信分享图片
     */
    public void injectIMGShareClick(){
        // Same pattern for the first 'share-2d-img' button: the src of the first 'showimg' goes to
        // shareWXImage, which downloads and shares it.
        String jsCode = "(function(){var btn = document.getElementsByClassName('share-2d-img')[0]; var img = document.getElementsByClassName('showimg')[0];   btn.onclick=function(){ console.log('js---分享链接---图片分享'+img.src);  if(img.src){ window.jsinterface.shareWXImage(img.src ,'分享成功'); }else{ window.jsinterface.shareWXImage(img.src ,'参数异常，分享失败'); }  }; })()";
        webContent.loadUrl("javascript:" + jsCode);

    }
    /**
     * 微信分享链接
     */
    public void injectLinkShareClick(){
        // Three optional buttons, each bound only if the page has one. 'search-key-wx' sends the
        // inner text of the first 'pl-1' element to shareOpenWX. 'search-link-wx' sends
        // shareWXLink a title (the last 'font-w700' element whose text starts with '推广【') and the
        // value of the first 'verLink' input. 'share-join-wx' sends an empty title with the first
        // 'thisUserLink' value, and an empty title makes shareWXLink fall back to a text share.
        String jsCode = "(function(){ " +
                "var btns = document.getElementsByClassName('search-key-wx'); var btn0 = null; if(btns.length){ btn0 = btns[0];  } " +
                "var btn2s = document.getElementsByClassName('search-link-wx'); var btn =null; if(btn2s.length){ btn= btn2s[0]; }  " +
                "var btn2 = null;  var btn22s = document.getElementsByClassName('share-join-wx');  if(btn22s.length){ btn2= btn22s[0]; } " +
                " var input = document.getElementsByClassName('verLink')[0]; var divEL =document.getElementsByClassName('pl-1')[0]; " +

                " if(!(btn0==null||btn0==undefined)) { btn0.onclick = function(){ " +
                " var input = document.getElementsByClassName('pl-1')[0];  " +
                " var content = null; if(input){ content = input.innerText;} " +
                " console.log('js---分享链接----链接分享--搜素--'+content);  " +
                " window.jsinterface.shareOpenWX('' ,content||'','分享成功'); " +
                " }}; " +
                "if(!(btn==null||btn==undefined)) { btn.onclick = function(){ " +
                "var sharetitle = null; var divs = document.getElementsByClassName('font-w700'); " +
                "for(var i=0;i<divs.length;i++){var obj = divs[i]; var txt =obj.innerText; var subtxt= txt.substr(0,3);" +
                " if(subtxt=='推广【'){ sharetitle = txt; } } " +
                "var content = null;  " +
                " if(input){ content = input.value;} " +
                "console.log('js---分享链接----链接分享-链接--'+content);   " +
                "window.jsinterface.shareWXLink(sharetitle||'' ,content||'','分享成功');  " +
                "}}; " +
                " if(!(btn2==null||btn2==undefined)){ " +
                " btn2.onclick=function(){ " +
                " var content = null;var input2 = null; var userVal = document.getElementsByClassName('thisUserLink'); if(userVal.length){ input2 = userVal[0]; } if(content==null){ content =input2.value; } console.log('js---分享链接----我的链接分享---'+content);  window.jsinterface.shareWXLink('' ,content||'','分享成功');  }; }  " +
                " })()";
        webContent.loadUrl("javascript:" + jsCode);

    }

    public void injectVideoClick(){
        // Attaches a 500 ms long press to each 'uni-video-container' element. touchstart starts
        // the timer, touchmove cancels it, and touchend clears it and runs the tap callback if no
        // long press fired. A long press passes the element's src to downloadvideo.
        String videoLongClick = "(function(){" +
                "var videos = document.getElementsByClassName('uni-video-container'); " +
                "var longPress = function (dom, longPressCallBack, touchCallBack) { " +
                "var timer = undefined; var isLongPress = false; " +
                "var setEvent = function (e){ " +
                "e.addEventListener('touchstart', function(event) { timer = setTimeout(function () { isLongPress = true; longPressCallBack && longPressCallBack(e);}, 500);}, false); " +
                "e.addEventListener('touchmove', function(event) { clearTimeout(timer);}, false);" +
                "e.addEventListener('touchend', function(event) { if(!isLongPress) touchCallBack && touchCallBack(); clearTimeout(timer);isLongPress = false;}, false);}; " +
                "if(dom.constructor === Array&&dom.length){ for (var i = 0; i < dom.length; i++) { setEvent(dom[i]); } } else { setEvent(dom); }};  " +
                "for(var i = 0; i < videos.length; i++) { var el =videos[i]; " +
                " longPress( el, function (element) { console.log('longPress');  window.jsinterface.downloadvideo(element.src); }, function () { console.log('touch'); }); } })()";
        webContent.loadUrl("javascript:" + videoLongClick);
    }


    public void injectImgClick(){
        // Same long-press helper on every img element, passing its src to downloadimg. Each
        // element is passed alone, so the helper's Array branch is not taken.
        String jsCode = "(function(){var imgs = document.getElementsByTagName('img'); " +
                "var longPress = function (dom, longPressCallBack, touchCallBack) { " +
                "var timer = undefined; var isLongPress = false; " +
                "var setEvent = function (e){ " +
                "e.addEventListener('touchstart', function(event) { timer = setTimeout(function () { isLongPress = true; longPressCallBack && longPressCallBack(e);}, 500);}, false); " +
                "e.addEventListener('touchmove', function(event) { clearTimeout(timer);}, false);" +
                "e.addEventListener('touchend', function(event) { if(!isLongPress) touchCallBack && touchCallBack(); clearTimeout(timer);isLongPress = false;}, false);}; " +
                "if(dom.constructor === Array&&dom.length){ for (var i = 0; i < dom.length; i++) { setEvent(dom[i]); } } else { setEvent(dom); }};  " +
                "for(var i = 0; i < imgs.length; i++) { var el =imgs[i]; " +
                " longPress(el, function (element) { console.log('longPress');  console.log(element.src); window.jsinterface.downloadimg(element.src); }, function () { console.log('touch'); }); } })()";
        webContent.loadUrl("javascript:" + jsCode);

    }
    public void injectBackPageClick(){
        // Scans all images and keeps the last one whose src contains '/tp/fhsyy.png'; clicking it
        // calls backPage. It runs only in the popup WebView, so newWebView must be non-null when
        // this fires.
        String jsCode = "(function(){ var list = document.getElementsByTagName('img'); var backEl = null; for(var index=0; index < list.length;index++){  var src = list[index].src;  if(!(src == null || src == undefined ) && ( src.indexOf('/tp/fhsyy.png') != -1)){  backEl = list[index]; } } if(backEl !=null ){ backEl.onclick = function(){  window.jsinterface.backPage();};} })()";
        newWebView.loadUrl("javascript:" + jsCode);

    }

    /**
     * Bridge object for page script. WebView calls these methods on its own background thread, so
     * the methods that touch views or dialogs first post to a Handler on the main looper; scan,
     * phone and the two location methods do not post.
     */
    class JsInterface {

        /**
         * Called from the bundled error page; reloads the last failing address if there is one.
         */
        @JavascriptInterface
        public void errorReload() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (errorWebURL != null) {
                        webContent.loadUrl(errorWebURL);
                    }
                }
            });
        }

        /**
         * Steps the popup back and removes it from the container; as in onCloseWindow, newWebView
         * keeps its reference.
         */
        @JavascriptInterface
        public void backPage() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (newWebView != null) {
                        newWebView.goBack();
                        flContainer.removeView(newWebView);
                    }
                }
            });
        }
        /**
         * Target of the page's refreshDomFun: binds the scan and link-share buttons again.
         */
        @JavascriptInterface
        public void reinjectJSFunc() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    System.out.print("分享成功---重新注入js方法");
                    injectWXScaneClick();
                    injectLinkShareClick();
                }
            });
        }

        /**
         * The decoded content comes back to onActivityResult under REQUEST_CODE_SCAN.
         */
        @JavascriptInterface
        public void scan() {
            Log.e("scan====", "scan");
            Intent intent = new Intent(WebActivity.this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }

        /**
         * The phone argument is ignored; this opens the same scanner as scan.
         */
        @JavascriptInterface
        public void phone(String phone) {
            Log.e("scan====", "phone");
            Intent intent = new Intent(WebActivity.this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);

        }

        /**
         * Both location methods just run location(), which logs the last known position; nothing
         * is returned to the page.
         */
        @JavascriptInterface
        public void getLatitude() {
            Log.e("scan====", "scan");
            location();
        }

        @JavascriptInterface
        public void getlongitude() {
            Log.e("scan====", "scan");
            location();
        }

        /**
         * Sets the static isOpenWXScane before the save, so whichever save path finishes opens the
         * scanner afterwards. The image is fetched on a new thread because urlToBitMap does
         * network I/O.
         */
        @JavascriptInterface
        public void shareWXScane(String link,final String message){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    if (message.contains("分享成功")){
                        System.out.print("分享成功---11111分享链接"+link);
                        //保存图片后跳转到微信扫一扫
                        isOpenWXScane =  true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                urlToBitMap(link);
                            }
                        }).start();


                    }else{
                        //分享失败，返回异常参数
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                }
            });

        }
        /**
         * The share needs the image downloaded first, which cannot run on the main thread, so it
         * runs on a new thread.
         */
        @JavascriptInterface
        public void shareWXImage(String link,final String message){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.e("分享链接-----安卓",link);
                    if (message.contains("分享成功")){
                        //下载图片需在子线程进行
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                openWXChatImageShare(link);
                            }
                        }).start();
                    }else{
                        //分享失败，返回异常参数
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                }
            });

        }

        @JavascriptInterface
        public void shareWXLink(final String title,String link,final String message){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    System.out.print("分享链接----Android---"+link);
                    if (message.contains("分享成功")){
                        if (isValidHttp(link) && title.length()>1){
                            openWXChatLinkShare(title,link);
                        }else{
                            openWXChatTextShare(title,link);
                        }

                    }else{
                        //分享失败，返回异常参数
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                }
            });

        }
        /**
         * The first argument is ignored and link is only logged; on success this only opens
         * WeChat.
         */
        @JavascriptInterface
        public void shareOpenWX(String s,String link,final String message){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    System.out.print("分享链接----Android搜索---"+link);
                    if (message.contains("分享成功")){
                        //直接打开微信APP
                        openWeixinAPP(WebActivity.this);
                    }else{
                        //分享失败，返回异常参数
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                }
            });

        }


        /**
         * Asks before saving; a confirm value of 1 fetches and saves the image on a new thread
         * through urlToBitMap.
         */
        @JavascriptInterface
        public void downloadimg(final String picUrl) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NDialog nDialog = new NDialog(WebActivity.this);
                    nDialog.setTitle("温馨提示")
                            .setTitleColor(Color.parseColor("#333333"))
                            .setTitleSize(18)
                            .setTitleCenter(false)
                            .setMessageCenter(false)
                            .setMessage("是否要下载当前图片？")
                            .setMessageSize(16)
                            .setMessageColor(Color.parseColor("#555555"))
                            .setNegativeTextColor(Color.parseColor("#8B8B89"))
                            .setPositiveTextColor(Color.parseColor("#333333"))
                            .setButtonCenter(false)
                            .setButtonSize(14)
                            .setCancleable(true)
                            .setOnConfirmListener(new NDialog.OnConfirmListener() {
                                @Override
                                public void onClick(int which) {
                                    if (which == 1){

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                urlToBitMap(picUrl);
                                            }
                                        }).start();

                                    }else {

                                        Toast.makeText(WebActivity.this, "取消保存", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).create(100).show();
                }
            });


        }

        /**
         * A confirm value of 1 calls download directly; unlike the DownloadListener path, no
         * storage permission is asked for first.
         */
        @JavascriptInterface
        public void downloadvideo(final String url) {
            System.out.print("longPress----url:=" + url);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    NDialog nDialog = new NDialog(WebActivity.this);
                    nDialog.setTitle("温馨提示")
                            .setTitleColor(Color.parseColor("#333333"))
                            .setTitleSize(18)
                            .setTitleCenter(false)
                            .setMessageCenter(false)
                            .setMessage("是否要下载当前视频？")
                            .setMessageSize(16)
                            .setMessageColor(Color.parseColor("#555555"))
                            .setNegativeTextColor(Color.parseColor("#8B8B89"))
                            .setPositiveTextColor(Color.parseColor("#333333"))
                            .setButtonCenter(false)
                            .setButtonSize(14)
                            .setCancleable(true)
                            .setOnConfirmListener(new NDialog.OnConfirmListener() {
                                @Override
                                public void onClick(int which) {
                                    if (which == 1) {
                                        download(url);

                                    } else {

                                        Toast.makeText(WebActivity.this, "取消保存", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).create(100).show();
                }
            });

        }


    }


    /**
     * 从相册选择图片
     *
     * @param multiple 是否多选
     */
    public void selectMulti(boolean multiple) {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(multiple ? SelectModeConfig.MULTIPLE : SelectModeConfig.SINGLE)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    /**
                     *
                     * @param result 选择结果
                     */
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        List<Uri> list = new ArrayList<>();
                        for (int i = 0; i < result.size(); i++) {
                            String cutPath = result.get(i).getAvailablePath();
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                                cutPath = "file:///".concat(cutPath);
                            }
                            list.add(Uri.parse(cutPath));
                        }
                        uploadMessage.onReceiveValue(list.toArray(new Uri[0]));
                    }

                    @Override
                    public void onCancel() {
                        uploadMessage.onReceiveValue(null);
                    }
                });
    }

    public void showLoading() {
        Dialog.showProgressingDialog(this);
    }

    public void hideLoading() {
        Dialog.dismissProgressDialog();
    }

    /**
     * When isLoading is false the dialog was never shown, so hideLoading is skipped.
     */
    public void dismissLoading() {
        if (isLoading) {
            hideLoading();
        }
    }

    /**
     * Request code of openAlbum's chooser; both branches of onActivityResult pass it to
     * chooseAbove.
     */
    private static final int REQUEST_CODE_CAMERA = 200;


    /**
     * Last address that failed to load, reused by errorReload.
     */
    private String errorWebURL;
    /**
     * Removes the app's cache directory with everything in it, the directory itself included.
     */
    private void clearCache(){
        deleteFile(getCacheDir().getAbsoluteFile());
    }
    //循环删除文件夹
    public  void deleteFile(File file){
        // Works depth-first: children are removed before their folder, because File.delete only
        // removes empty directories. This overloads Context.deleteFile(String) with a File
        // parameter.
        if (file.exists()){//判断文件是否存在
            if (file.isFile()){//判断是否是文件
                file.delete();//删除文件
            }else if (file.isDirectory()){//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                for (int i = 0;i < files.length;i++) {//遍历目录下所有的文件
                    deleteFile(files[i]);//把每个文件用这个方法进行迭代
                }
            }
            file.delete();//删除文件夹
        }
    }

    /**
     * 清除缓存、历史记录和表单数据
     */
    private void clearWebviewCache() {
        // At onCreate newWebView is still null, so only the main WebView is cleared then.
        clearCache();
        webContent.clearHistory();
        webContent.clearFormData();

        if (newWebView !=null){
            newWebView.clearHistory();
            newWebView.clearFormData();
        }
    }

    /**
     * Returns null if the package manager is missing or the lookup throws; install reads
     * packageName from the result.
     */
    public PackageInfo getAppPackageInfo() {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        if (pm != null) {
            try {
                pi = pm.getPackageInfo(this.getPackageName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pi;
    }

    private boolean isValidAPK(String url) {
        return isValidHttp(url) && url.endsWith(".apk");
    }
    private boolean isValidHttp(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Views of the dialog that showUpdate builds; download writes progress to them.
     */
    private TextView dialogTvTitle;
    private TextView dialogTvRate;
    private DialogHelper helper;
    private RxRoundProgressBar progressBar;
    FileOutputStream fos;
    File appDir;


    public void download(String url) {
        String fileName = "";
        try {
            fileName = new File(URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1), "UTF-8")).getName();// 使用URLDecoder处理中文，只取文件名
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkGo
                .<File>get(url)//
                .tag(this)//
                .execute(new FileCallback(fileName) {  //文件下载时，需要指定下载的文件目标文件夹的父目录，和文件名
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        helper.show();
                        try {
                            dialogTvTitle.setText("正在下载" + URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        progressBar.setProgress(0);
                        helper.dismiss();
                        System.out.print("下载完成");

                        handleDownloadFile(response.body());
                    }

                    @Override
                    public void onError(Response<File> response) {
                        Toast.makeText(WebActivity.this, "下载出错", Toast.LENGTH_LONG).show();
                        progressBar.setProgress(0);
                        helper.dismiss();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        System.out.println(progress);
                        long currentSize = progress.currentSize;
                        long totalSize = progress.totalSize;
                        progressBar.setProgress(currentSize);
                        progressBar.setMax(totalSize);
                        // Integer percentage. Example: 3,145,728 of 10,485,760 bytes gives
                        // 314,572,800 / 10,485,760 = 30, shown as "30%".
                        dialogTvRate.setText(currentSize * 100 / totalSize + "%");

                    }
                });
    }


    /**
     * Returns false only for a non-null file without the .apk suffix. From Android 7 on, a
     * FileProvider content URI with authority packageName + ".fileProvider" is used, which must
     * match a provider declared for the app, and read access is granted; earlier releases get a
     * plain file URI.
     */
    public boolean install(File file) {
        if (file != null && !file.getName().endsWith(".apk")) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(
                    this,
                    getAppPackageInfo().packageName + ".fileProvider",
                    file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(intent);

        return true;
    }

    /**
     * Returns false only when the file is missing or is not a regular file. An APK goes straight
     * to the installer. PDF, doc, docx and xlsx files are also sent to the media scanner. Every
     * saved non-APK file ends with a toast showing its path.
     */
    private boolean handleDownloadFile(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return false;
        }
        if (file.getName().endsWith(".apk")) {
            install(file);
            return true;
        }
        if (isFileURL(file.getPath())) {
            scanFileAsync(getApplicationContext(), file.getPath());

            Toast.makeText(getApplicationContext(), "文件已保存至：".concat(file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
            return true;
        }
        Toast.makeText(getApplicationContext(), "文件已保存至：".concat(file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
        return true;
    }


    private boolean isFileURL(String url) {
        boolean isFile = false;
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getLastPathSegment();
            String fileName = (path == null) ? "" : path.toLowerCase();
                if (fileName.endsWith(".pdf") || fileName.endsWith(".doc")  || fileName.endsWith(".docx")  || fileName.endsWith(".xlsx")) {
                isFile = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFile;
    }

    /**
     * Asks the media scanner to index one file through its file URI.
     */
    public void scanFileAsync(Context ctx, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        ctx.sendBroadcast(scanIntent);
    }

    /**
     * Decides who handles a navigation; true means the WebView does not load the URL. The checks
     * run in order: APK with isAPKDownload, document suffix, payment schemes, map schemes,
     * about:blank, any non-http(s) scheme, and only then plain web links. Example: "tel:123" fails
     * isValidHttp and returns true, so nothing opens.
     */
    public boolean handlerWebURL(WebView view, String url) {
        // When isAPKDownload is off, APK links fall through to the web branch.
        if (isValidAPK(url) && isAPKDownload) {
            Log.e("onCreateWindow", "下载文件");
            download(url);
            return true;
        }
        // Document links are downloaded whatever isFileDownload says.
        if (isFileURL(url)) {
            download(url);
            return true;
        }

        // Payment-scheme links go to the system. If no app takes them, the exception is printed
        // and the WebView still does not load them.
        if (isPayURL(url)) {
            Log.e("onCreateWindow", "调出微信支付");

            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        if (isMapURL(url)) {
            return true;
        }

        if (url != null && url.contentEquals("about:blank")) {
            return true;
        }

        if (!isValidHttp(url)) {
            return true;
        }
        if (isValidHttp(url)) {
            Log.e("onCreateWindow", "加载网页");

            // With isPay and a referer, the page is loaded here with that header and true is
            // returned, so the WebView does not load it a second time; otherwise false lets the
            // WebView load it normally.
            if (isPay && mReffer!=null){
                HashMap<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("referer", mReffer);
                view.loadUrl(url, extraHeaders);
            }


            // Every http(s) link is recorded, whichever branch loads it.
            loadHistoryUrls.add(url);

        }
        return isPay && mReffer!=null;
    }


    /**
     * Lets the system open the URL; this throws if nothing can handle it, and the try block in
     * isMapURL absorbs that.
     */
    private void openURL(final String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        this.startActivity(intent);
    }
    /**
     * True for the three map-app schemes, which open the installed app or else its store page. Any
     * other scheme gives false, and so does a string with no scheme, whose null getScheme throws
     * inside the try.
     */
    private boolean isMapURL(final String url) {

        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();

            if (scheme.equals("amapuri")) {
                // 高德地图
                String pkgName = "com.autonavi.minimap";
                if (isInstalled(pkgName)) {
                    openURL(url);
                } else {
                    goToMarket(this, pkgName);
                }
                return true;
            }

            if (scheme.equals("qqmap")) {
                // 腾讯地图
                String pkgName = "com.tencent.map";
                if (isInstalled(pkgName)) {
                    openURL(url);
                } else {
                    goToMarket(this, pkgName);
                }
                return true;
            }

            if (scheme.equals("baidumap")) {
                // 百度地图
                String pkgName = "com.baidu.BaiduMap";
                if (isInstalled(pkgName)) {
                    openURL(url);
                } else {
                    goToMarket(this, pkgName);
                }
                return true;
            }

        } catch (Exception ignored) {
        }
        return false;
    }

    // 判断应用是否存在
    private boolean isInstalled(String pkgName) {
        // Walks the full list of installed packages and compares names exactly.
        Context context = getApplicationContext();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo p : packages) {
                if (p.packageName.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plain prefix checks on three payment-app schemes.
     */
    private boolean isPayURL(final String url) {
        return (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("alipayqr://"));
    }

    // 跳转到应用市场
    public void goToMarket(Context context, String pkgName) {
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (Exception e) {

        }

    }

    /**
     * 下载进度弹窗
     */
    public void showUpdate() {
        // Builds the dialog and keeps its three views without showing it; download shows and
        // dismisses it.
        helper = new DialogHelper().init(this, Gravity.CENTER)
                .setContentView(R.layout.dialog_upgrade)
                .setOnClickListener(R.id.iv_close, null)
                .cancelOutside(false);
        dialogTvTitle = (TextView) helper.getView(R.id.tv_title);
        dialogTvRate = (TextView) helper.getView(R.id.tv_rate);
        progressBar = (RxRoundProgressBar) helper.getView(R.id.progressbar);
    }


    private static final int REQUEST_CODE_SCAN = 300;

    /**
     * 定位相关权限
     */
    GeolocationPermissions.Callback locationCallback;
    /**
     * Origin and callback from the latest geolocation prompt; a new prompt overwrites both.
     */
    String locationOrigin;
    String[] permissions;

    /**
     * Below Android 6, or when fine location is already granted, the page is answered at once with
     * allow and retain both true. Otherwise a request with code 1 goes out; both branches of the
     * rationale check send the same request.
     */
    private void initPermission() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // 判断用户是否 点击过不再提示并拒绝了权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
                Log.d("定位:", "-----get--Permissions--success--1-");
            } else {
                // 申请授权。
                Log.d("定位:", "-----get--Permissions--success--2-");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

            }
        } else {
            locationCallback.invoke(locationOrigin, true, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1 is handled, the code initPermission uses; askPermission's code 0 results are
        // ignored. Each returned permission answers the saved callback, and since only one
        // permission is requested, that is one answer.
        if (requestCode == 1) {//requestCode保持一致
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("定位:", "-----get--Permissions--success--3-");
                    locationCallback.invoke(locationOrigin, true, true);//同意定位请求，启动定位
                } else {
                    // A denial passes allow false with retain true, and a toast points the user to
                    // system settings.
                    locationCallback.invoke(locationOrigin, false, true);
                    Toast.makeText(this, "请在设置中更改定位权限", Toast.LENGTH_SHORT).show();
                    Log.d("定位:", "-----get--Permissions--success--4-");
                }
            }
        }
    }


    /**
     * Registers this app with the WeChat SDK under APP_ID, then listens for the SDK's refresh
     * broadcast to register again. onDestroy unregisters the receiver, so this must run once per
     * onCreate.
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }
    private IWXAPI api;
    private BroadcastReceiver broadcastReceiver;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Side length in pixels of the square thumbnail made in openWXChatImageShare, 150 by 150.
     */
    private static final int THUMB_SIZE = 150;


    /**
     * Static, so it outlives the activity instance that set it. shareWXScane sets it, and the save
     * paths clear it when they open the scanner 2000 ms after saving.
     */
    private static boolean isOpenWXScane=false;
    /**
     * File URI of the camera output; openAlbum creates it and chooseAbove and updatePhotos read
     * it.
     */
    private Uri imageUri;
    /**
     * Callback for the old single-file chooser, answered in the pre-Lollipop branch of
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Callback for onShowFileChooser; selectMulti, chooseAbove and the REQUEST_SELECT_FILE branch
     * answer it.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Request code for the old chooser, checked only in the pre-Lollipop branch.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private File image;

    /*选择图片*/
    private void openAlbum(){
        // 指定拍照存储路径
        String imageFileName = Environment.getExternalStorageDirectory()+ File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        // The folder is Pictures under the external storage root, and hh is the 12-hour clock.
        // Example: a shot taken at 15:04:05 gets "030405" in its name, the same as one taken at
        // 03:04:05.
        String fileName =
                "IMG_" +DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        image = new File(imageFileName + fileName);
        imageUri = Uri.fromFile(image);

        //调用拍照
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        //创建选择图片的intent
        Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        //将拍照的intent和选择图片的intent封装到一个数组内
        Intent cameraAndAlbum = Intent.createChooser(album, "选择照片");
        // The album picker is the chooser's main intent, and the camera is offered beside it
        // through EXTRA_INITIAL_INTENTS; the camera writes to imageUri.
        cameraAndAlbum.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{camera});

        if(isIMGMutable){
            cameraAndAlbum.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);// 是否支持多选
        }
        // The result comes back under REQUEST_CODE_CAMERA and goes to chooseAbove.
        startActivityForResult(cameraAndAlbum, REQUEST_CODE_CAMERA);
    }

    //处理选择的照片
    private void chooseAbove(int resultCode, Intent data) {
        // Any result other than RESULT_OK answers the page with null.
        if (RESULT_OK == resultCode) {
            // Scans imageUri on every successful result, album picks included.
            updatePhotos();
            // 自动选择图片后直接赋值
            if (null != data) {
                System.out.print("处理选择的照片");

                // When data is returned, the picked URI is resolved to a file path and
                // ImageCompressUtils receives that path; with no data, the camera file at imageUri
                // is used. A null URI inside the data answers null.
                Uri result = data.getData();
                if(result!=null){
                    try {
                        Uri compress = ImageCompressUtils.compressBmpFromBmp(uriToString(result));

                        uploadMessage.onReceiveValue(new Uri[]{compress});
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If this fails, the page gets no answer on this path; only write
                        // permission is requested.
                        requestWritePermission();
                    }
                }else{
                    uploadMessage.onReceiveValue(null);
                }

            } else {

                try {
                    Uri compress = ImageCompressUtils.compressBmpFromBmp(imageUri.getPath());
                    uploadMessage.onReceiveValue(new Uri[]{compress});

                } catch (Exception e) {
                    e.printStackTrace();
                    requestWritePermission();

                }
            }
        } else {
            uploadMessage.onReceiveValue(null);
        }
        // Cleared after every result, so the next request starts with a new callback.
        uploadMessage = null;
    }

    private void requestWritePermission(){
        // Asks only for write storage, with request code 0.
        if (WebActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(WebActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }
    /**
     * Returns a file path for content URIs and null for any other scheme. Examples: an
     * external-storage document "primary:DCIM/a.jpg" becomes the external root plus "/DCIM/a.jpg";
     * a media document "image:42" queries the image collection for _id 42; a downloads document id
     * is parsed as a number and looked up in public downloads. Non-primary volumes give null.
     */
    private String uriToString(Uri uri) {
        String filePath = null;
        if ("content".equals(uri.getScheme())) {
            if (DocumentsContract.isDocumentUri(this, uri)) {
                // 如果是document类型的 uri, 则通过document id处理
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) { // ExternalStorageProvider
                    String[] split = docId.split(":");
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {// DownloadsProvider

                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    filePath = getDataColumn(this, contentUri, null, null);
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {// MediaProvider
                    String[] split = docId.split(":");
                    String type = split[0];
                    Uri selectedUri = null;
                    if ("image".equals(type)) {
                        selectedUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        selectedUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        selectedUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{split[1]};

                    filePath = getDataColumn(this, selectedUri, selection, selectionArgs);
                }
            } else {
                // Plain content URIs, such as those from the album picker, are read through the
                // DATA column.
                filePath = getRealPathFromUri(this, uri);
            }
        }
        return filePath;
    }

    /**
     * Reads the DATA column of the first row; the cursor is closed in finally.
     */
    private String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String getDataColumn(Context context, Uri uri, String selection,
                                 String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // Returns null when the query gives no cursor or no rows.
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    //更新相册操作
    private void updatePhotos() {
        // Broadcasts a media scan for the camera output file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        sendBroadcast(intent);
    }


    /***
     * 手机支付
     * **/
    public boolean parseScheme(String url) {
        // True when the URL contains that platform API prefix anywhere in it.
        if (url.contains("alipays://platformapi")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Among enabled providers, network is preferred over GPS. Only the last known fix is read, no
     * new fix is requested, and the coordinates are only logged. Missing permission or no fix ends
     * with a toast.
     */
    private void location() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // 查找服务信息
        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

        criteria.setAccuracy(Criteria.ACCURACY_MEDIUM); //中等精度
        String provider = "";

        // getProviders(true) lists only enabled providers, and this list, not the Criteria,
        // decides the provider.
        List<String> providerList = locationManager.getProviders(true);
        if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
            //网络定位
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providerList.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            // 没有可用的位置提供器
            Toast.makeText(this, "provider 获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this
                , Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("providerList===", "location3");
            Toast.makeText(this, "权限未授权，请先授权AppDemo定位权限", Toast.LENGTH_SHORT).show();
            return;
        }

        Location location = locationManager.getLastKnownLocation(provider);
        if (null != location) {
            double longitude = location.getLongitude();//经度
            double latitude = location.getLatitude();// 纬度
            Log.e("TAG", "longitude = " + longitude);
            Log.e("TAG", "latitude = " + latitude);
        } else {
            Toast.makeText(this, "AppDemo 定位失败", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * 分享文本内容
     */
    private void openWXChatTextShare(String title,String text){

        // 初始化一个WXTextObject对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        // title is not used; the text goes into both the text object and the description.
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // 发送文本类型的消息时，title字段不起作用
        msg.description = text;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // No scene or transaction is set on the request, so the SDK's defaults apply.
        req.message= msg;
        api.sendReq(req);

        System.out.print("分享链接结束----"+text);
    }


    /**
     * Runs on a background thread because it downloads the image. The thumbnail sent is the app
     * launcher icon, not a scaled copy of the image. Any failure, including a non-http address,
     * ends in a toast.
     */
    private void openWXChatImageShare(String link){
        try {

            // 创建一个图片消息对象, 必须传入一个位图
            Bitmap bitmap;
            URL myUrl = new URL(link);
            URLConnection conn = myUrl.openConnection();
            int lengthOfFile = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // Buffer sized from the content length, or 8192 when the length is unknown, as in
            // urlToBitMap.
            BufferedInputStream bis = new BufferedInputStream(is, lengthOfFile > 0 ? lengthOfFile : 8192);

            bitmap = BitmapFactory.decodeStream(bis);

            WXImageObject imageObject = new WXImageObject(bitmap);

            // 创建一个WXMediaMessage对象, 填上前面创建的图片对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            // 设置thumbData图片缩略图(大小不能超过32K)，缩略图使用应用图标
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            bitmap.recycle();
            msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            api.sendReq(req);
            bis.close();
            is.close();
        }catch (Exception e){
           // 分享失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WebActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    /**
     * The title is also used as the description; the thumbnail comes from the share_icon drawable.
     */
    private void openWXChatLinkShare(String title,String link){
        System.out.print("分享链接----" + link);

        // 初始化一个WXWebpageObject对象
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = link;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = title;
        // 缩略图使用工程里的图片资源
        msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.share_icon), true);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        api.sendReq(req);

        System.out.print("分享链接结束----" + link);
    }
    /**
     * Reads the DATA column of the first row for the old file-chooser path.
     */
    private String getImagePath(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri,
                proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * 处理文件选择、拍照和扫码的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On Lollipop and later three request codes are handled; older releases also handle
        // FILECHOOSER_RESULTCODE and toast on anything else.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult====", "onActivityResult");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) {
                    return;
                }
                Uri[] results = null;
                if (data != null && resultCode == RESULT_OK) {
                    Uri result = data.getData();
                    if (result != null) {
                        results = new Uri[]{result};
                    }
                }
                if (results != null) {
                    uploadMessage.onReceiveValue(results);
                } else {
                    // If nothing was picked, the page gets an empty array rather than null.
                    uploadMessage.onReceiveValue(new Uri[]{});
                }
                uploadMessage = null;
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                if (uploadMessage != null) {
                    chooseAbove(resultCode, data);
                } else {
                    Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();

                }

            } else if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
                // A scan result opens a new WebActivity with the scanned text as its start URL and
                // a fixed toolbar title; the pre-Lollipop branch only shows the text in a toast.
                Log.e("content====", "扫描二维码/条码回传");
                if (data != null) {
                    String content = data.getStringExtra(com.yzq.zxinglibrary.common.Constant.CODED_CONTENT);
                    Log.e("content====", content);
                    showToast(content);
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("URL", content);
                    intent.putExtra("title", "扫描二维码");
                    startActivity(intent);
                }
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage)
                    return;
                Uri result;
                if (data == null || resultCode != RESULT_OK) {
                    result = null;
                } else {
                    result = data.getData();
                }
                // Turns the picked content URI into a file URI through the DATA column.
                String path = getImagePath(result);
                File file = new File(path);
                result = Uri.fromFile(file);
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                if (uploadMessage != null) {
                    chooseAbove(resultCode, data);
                } else {
                    Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();

                }
            } else if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
                Log.e("content====", "扫描二维码/条码回传");
                if (data != null) {
                    String content = data.getStringExtra(com.yzq.zxinglibrary.common.Constant.CODED_CONTENT);
                    Log.e("content====", content);
                    showToast(content);
                }
            } else {
                Toast.makeText(getApplicationContext(), "文件上传失败", Toast.LENGTH_LONG).show();

            }
        }
    }


    /**
     * 返回事件监听
     * 1.全屏视频时退出全屏
     * 2.新窗口可返回则返回，否则关闭新窗口
     * 3.主页面可返回则返回上一个页面
     * 4.再按一次退出APP
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.print(customView);
        // Back is handled in this order: fullscreen video, popup, main history, then the double
        // press to exit.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && customView != null) {
            hideCustomView();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && newWebView != null) {
                // A popup that cannot go back is removed and newWebView is set to null; this is
                // the only place that clears it.
                if (newWebView.canGoBack()) {
                    newWebView.goBack();
                } else {
                    //关闭当前窗口
                    if (newWebView != null) {
                        flContainer.removeView(newWebView);
                        newWebView = null;
                    }
                }
                return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && webContent.canGoBack()) {
                System.out.print("/返回上个页面");
                webContent.goBack();
                return true;
        }else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Example: a press at 10,000 ms shows the toast. A press at 11,500 comes 1,500 ms
                // later, within 2,000, so the app finishes and exits. A press at 13,000 instead
                // would come 3,000 ms later and only show the toast again, starting a new window.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(getApplicationContext(), exitMsg, Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    // System.exit ends the whole process after finish.
                    System.exit(0);
                }
                return true;
            }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * The current popup WebView, or null; onCreateWindow creates it, and only onKeyDown sets it
     * back to null.
     */
    private WebView newWebView;

}
