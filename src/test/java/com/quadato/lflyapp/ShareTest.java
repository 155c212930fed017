/*
 * These tests drive WebActivity through its JavaScript bridge and WebView listeners, and check
 * what the user would see: toasts, confirm dialogs, started activities, the clipboard and the
 * requests handed to the WeChat API. Each test gets a fresh local HttpServer from serve() and
 * stop(), which serves one small PNG two ways. Support starts the activity with chosen fields set.
 * Support also gives the bridge, answers the latest dialog, and runs the main looper until the
 * expected toast appears. Work the app does on other threads only shows up once the main looper
 * runs, so each check comes after an idle step.
 */
package com.quadato.lflyapp;

import static com.quadato.lflyapp.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Saving images, QR scanning, WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private HttpServer server;
    private String image;
    /**
     * The PNG is an 8×8 bitmap from 64 zeroed ints, so every pixel is fully transparent; it only
     * has to decode as an image.
     */
    private final byte[] png = png(Bitmap.createBitmap(new int[64], 8, 8, Bitmap.Config.ARGB_8888));

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void serve() throws Exception {
        // This route sends its body with a fixed Content-Length.
        server = Support.serve("/img/code.png", 200, png);
        image = base(server) + "/img/code.png";
        // A length of 0 in sendResponseHeaders makes HttpServer send the body chunked, with no
        // Content-Length, so the downloader cannot know the total size in advance.
        server.createContext("/chunked.png", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void downloadImgAsksThenSavesAWebOrDataImageToTheGallery() {
        WebActivity activity = start();
        String data = "data:image/png;base64," + android.util.Base64.encodeToString(png, android.util.Base64.NO_WRAP);
        // Both a chunked HTTP image and an inline data: URI must reach the success toast after the
        // user confirms.
        for (String url : new String[]{base(server) + "/chunked.png", data}) {
            bridge(activity).downloadimg(url);
            answerDialog(AlertDialog.BUTTON_POSITIVE);
            idleUntilToast("保存成功");
            // The reset clears the toast record, so the next round's wait cannot pass on the toast
            // left by this one.
            ShadowToast.reset();
        }
        // A data: URI that is not an image must end in the failure toast, not the success one.
        bridge(activity).downloadimg("data:text/plain;base64,aGVsbG8=");
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntilToast("保存失败");
        bridge(activity).downloadimg(image);
        // With the negative button, the cancel toast is already there when answerDialog returns,
        // so no waiting loop is needed.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("取消保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressSavesAnImageOrCopiesAFieldsText() {
        // Both switches are set on the activity before it is set up, so the long-press listener
        // sees them.
        WebActivity activity = start("isImgSave", true, "isPaste", true);
        shadowOf(activity.webContent).setHitTestResult(
                org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // The listener must return true to consume the long press; for an image hit it opens the
        // same confirm dialog as downloadimg.
        assertTrue(shadowOf(activity.webContent).getOnLongClickListener().onLongClick(activity.webContent));
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntilToast("保存成功");
        shadowOf(activity.webContent).setHitTestResult(
                org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, "邀请码 42"));
        assertTrue(shadowOf(activity.webContent).getOnLongClickListener().onLongClick(activity.webContent));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 42", clipboard.getText().toString());
    }

    private static Uri pictureOf(String content, File file) throws Exception {
        // With null content, every pixel stays 0 (transparent), so the picture holds no code for
        // the scanner to find.
        int[] pixels = new int[200 * 200];
        if (content != null) {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200);
            for (int i = 0; i < pixels.length; i++) {
                // The pixels run row by row: index i is column i % 200 and row i / 200, so i = 401
                // is pixel (1, 2).
                pixels[i] = matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The scanner as the user drives it: it asks for a picture, the user picks the one given. */
    private static CaptureActivity scan(Intent start, Uri picture) {
        // This is the scanner library's own activity. setup() runs it to resumed, and at that
        // point it must have asked for a picture with ACTION_GET_CONTENT.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Handing back the picture as the pick result makes the scanner decode it, and it must
        // finish in both the found and not-found cases.
        shadowOf(capture).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(capture.isFinishing());
        return capture;
    }

    @Test
    public void scannedCodeIsShownAndOpenedInATitledPage() throws Exception {
        WebActivity activity = start();
        bridge(activity).scan();
        Intent start = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), start.getComponent().getClassName());
        CaptureActivity capture = scan(start, pictureOf("https://app.example/qr", new File(activity.getCacheDir(), "qr.png")));
        // Robolectric does not route results between activities, so the scanner's result code and
        // intent are passed back to the caller by hand.
        shadowOf(activity).receiveResult(start, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("https://app.example/qr", ShadowToast.getTextOfLatestToast());
        // The decoded URL must also start a second WebActivity. It is built from that intent to
        // check its loaded URL and toolbar title.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("https://app.example/qr", lastUrl(page));
        assertEquals("扫描二维码", ((androidx.appcompat.widget.Toolbar) page.findViewById(R.id.toolbar)).getTitle());

        bridge(activity).phone("10086");
        // phone() must also start an activity for result; its intent drives the scanner here with
        // a blank picture.
        start = shadowOf(activity).getNextStartedActivityForResult().intent;
        capture = scan(start, pictureOf(null, new File(activity.getCacheDir(), "blank.png")));
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
    }

    /** Records each request the app hands to the WeChat API, which still gets it. */
    private static List<BaseReq> recordWeChat(WebActivity activity) {
        // The private api field is read and replaced by reflection, so this must run after start()
        // has set it.
        IWXAPI api = get(activity, "api");
        List<BaseReq> sent = new ArrayList<>();
        set(activity, "api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    // Every call, sendReq included, still reaches the original API, so the app
                    // behaves as it would without the recorder.
                    return method.invoke(api, args);
                }));
        return sent;
    }

    private static int thumbColor(BaseReq req) {
        byte[] thumb = ((SendMessageToWX.Req) req).message.thumbData;
        // Only the pixel at (24, 24) of the decoded thumbnail is read; its colour tells which icon
        // the app attached.
        return BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getPixel(24, 24);
    }

    @Test
    public void linksShareAsWebPagesOrTextAndImagesWithTheIcon() {
        WebActivity activity = start();
        List<BaseReq> sent = recordWeChat(activity);
        bridge(activity).shareWXLink("推广标题", "https://app.example/join", "分享成功");
        // A one-character title must go as a text message, not a web page.
        bridge(activity).shareWXLink("推", "https://app.example/join", "分享成功");
        bridge(activity).shareWXLink("推广标题", "邀请码 42", "分享成功");
        // Four calls produce only three requests; the latest toast must carry this fourth call's
        // message.
        bridge(activity).shareWXLink("推广标题", "https://app.example/join", "参数异常，分享失败");
        ShadowLooper.idleMainLooper();
        assertEquals("参数异常，分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals(3, sent.size());
        SendMessageToWX.Req link = (SendMessageToWX.Req) sent.get(0);
        assertEquals("https://app.example/join", ((WXWebpageObject) link.message.mediaObject).webpageUrl);
        assertEquals("推广标题", link.message.title);
        assertEquals(Color.rgb(0x07, 0xC1, 0x60), thumbColor(link));
        assertTrue(((SendMessageToWX.Req) sent.get(1)).message.mediaObject instanceof WXTextObject);
        assertEquals("邀请码 42", ((WXTextObject) ((SendMessageToWX.Req) sent.get(2)).message.mediaObject).text);

        bridge(activity).shareWXImage(base(server) + "/chunked.png", "分享成功");
        // The image is fetched off the main thread, so the test keeps idling until a fourth
        // request arrives rather than idling once.
        idleUntil(() -> sent.size() == 4);
        assertTrue(((SendMessageToWX.Req) sent.get(3)).message.mediaObject instanceof WXImageObject);
        assertEquals(Color.rgb(0x21, 0x96, 0xF3), thumbColor(sent.get(3)));
    }

    @Test
    public void scanShareSavesTheImageThenOpensWeChatsScanner() {
        WebActivity activity = start();
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // An activity with a MAIN/LAUNCHER filter is registered under WeChat's package, so a
        // launch intent for that package resolves in the test.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(weChat, launcher);

        // Even with empty arguments, shareOpenWX must start an activity in WeChat's package.
        bridge(activity).shareOpenWX("", "", "分享成功");
        ShadowLooper.idleMainLooper();
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        bridge(activity).shareWXScane(image, "分享成功");
        idleUntilToast("保存成功");
        // After saving, the scanner is opened only after a delay, so two seconds of looper time
        // pass before checking.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", scanner.getComponent().getPackageName());
        // The extra on WeChat's launcher intent is what asks WeChat to open its scanner rather
        // than its home screen.
        assertTrue(scanner.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));

        ShadowToast.reset();
        // A plain save must start nothing afterwards, so the queue head before and after two
        // seconds must be the same intent.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        bridge(activity).downloadimg(image);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntilToast("保存成功");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertSame(started, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void finishedPagesGetTheScriptsThatBindTheirShareButtons() {
        // Each pair gives a switch field and a marker that must appear in the script injected for
        // it.
        String[][] cases = {{"isWXLinkShare", "search-link-wx"}, {"isWXImageShare", "share-2d-img"}, {"isWXScane", "refreshDomFun"}};
        for (String[] option : cases) {
            WebActivity activity = start(option[0], true);
            client(activity).onPageFinished(activity.webContent, "https://app.example");
            // The script is loaded with a delay after the page finishes, hence one second of
            // looper time.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(option[0], lastUrl(activity).startsWith("javascript:") && lastUrl(activity).contains(option[1]));
        }
        WebActivity activity = start();
        // With no switch set, an explicit reinjectJSFunc call must still load the link-share
        // script.
        bridge(activity).reinjectJSFunc();
        ShadowLooper.idleMainLooper();
        assertTrue(lastUrl(activity).contains("search-link-wx"));
    }
}
