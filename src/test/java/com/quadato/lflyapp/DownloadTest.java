/*
 * Robolectric tests of file downloads and of the update check, run against a local HTTP server
 * that starts before each test and stops after it. Document links, the download listener and the
 * downloadvideo bridge save files and report the saved path in a toast. Apk links and a confirmed
 * update open the package installer through the app's file provider. The update dialog appears
 * only for a newer version with code 200.
 */
package com.quadato.lflyapp;

import static com.quadato.lflyapp.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Downloads (document links, .apk, the download listener, downloadvideo) and the update check. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Body of the served PDF, compared byte for byte with the saved file.
     */
    private static final byte[] PDF = "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Each path maps to a status and a body, and the missing document answers 500 so the error
        // path can be checked.
        server = Support.serve("/docs/report.pdf", 200, PDF, "/app/new.apk", 200, new byte[4096],
                "/missing.pdf", 500, new byte[1]);
        base = Support.base(server);
        // The update replies differ only in code and version, and /update/gone is left unrouted so
        // that request fails.
        route(server, "/update/new", 200, update("200", "2.0.1"));
        route(server, "/update/same", 200, update("200", "1.0"));
        route(server, "/update/refused", 200, update("500", "2.0.1"));
    }

    private byte[] update(String code, String version) {
        // Builds the JSON the update check reads: a code, and under data the version, the tip text
        // and a download url that points at the served apk.
        return ("{\"code\":\"" + code + "\",\"data\":{\"androidVersion\":\"" + version
                + "\",\"versionTip\":\"修复了问题\",\"androidDownloadUrl\":\"" + base + "/app/new.apk\"}}").getBytes(StandardCharsets.UTF_8);
    }

    @After
    public void stop() {
        // A delay of zero means the server doesn't wait for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void documentLinkIsFetchedWithTheProgressDialogAndSaved() throws Exception {
        WebActivity activity = start();
        assertTrue(client(activity).shouldOverrideUrlLoading(activity.webContent, base + "/docs/report.pdf"));
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog names the file after the last path segment of the url.
        assertEquals("正在下载report.pdf", ((TextView) progress.findViewById(R.id.tv_title)).getText().toString());
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件已保存至："));
        // The saved location is read back from the toast text that follows its fixed prefix.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("文件已保存至：".length()));
        assertArrayEquals(PDF, Files.readAllBytes(saved.toPath()));
        // The rate reads 100% and the dialog has closed once saving finished.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_rate)).getText().toString());
        assertFalse(progress.isShowing());
        // The encoded slash in the last segment is decoded before naming, so the file is saved as
        // copy.pdf in the same folder as the first one.
        activity.download(base + "/docs/report.pdf%2Fcopy.pdf");
        idleUntilToast("文件已保存至：" + new File(saved.getParent(), "copy.pdf"));
    }

    @Test
    public void failedDownloadSaysSo() {
        WebActivity activity = start();
        activity.download(base + "/missing.pdf");
        // A 500 reply gives the error toast and still closes the progress dialog.
        idleUntilToast("下载出错");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** External storage holds the public Download folder, as on a device; FileProvider drops earlier tests' roots. */
    @Before
    public void storage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Waits for the asynchronous download by polling until an activity start is queued. It then
     * checks that the start is a view of the apk type through a content uri from the app's file
     * provider.
     */
    private static void assertInstalls(WebActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.quadato.lflyapp.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void apkLinkIsInstalledThroughTheFileProviderWhenOn() {
        WebActivity activity = start("isAPKDownload", true);
        // With isAPKDownload on, the link is taken over and ends in an install.
        assertTrue(client(activity).shouldOverrideUrlLoading(activity.webContent, base + "/app/new.apk"));
        assertInstalls(activity);
        WebActivity off = start();
        // Without the option, the link is still reported as handled.
        assertTrue(client(off).shouldOverrideUrlLoading(off.webContent, base + "/app/new.apk"));
    }

    @Test
    public void videoDownloadAsksFirst() {
        WebActivity activity = start();
        bridge(activity).downloadvideo(base + "/docs/report.pdf");
        // The bridge asks in a dialog first: cancelling shows a toast, and confirming saves the
        // file.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("取消保存", ShadowToast.getTextOfLatestToast());
        bridge(activity).downloadvideo(base + "/docs/report.pdf");
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件已保存至："));
    }

    @Test
    public void downloadListenerDownloadsOnceStorageIsGranted() {
        WebActivity activity = start("isFileDownload", true);
        shadowOf(activity.webContent).getDownloadListener()
                .onDownloadStart(base + "/docs/report.pdf", "agent", "", "application/pdf", PDF.length);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件已保存至："));

        WebActivity refused = start("isFileDownload", true);
        // After a denial, the activity shows the toast for a permanent refusal and opens the app
        // details settings screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(refused.webContent).getDownloadListener()
                .onDownloadStart(base + "/docs/report.pdf", "agent", "", "application/pdf", PDF.length);
        asked = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("被永久拒绝授权，请手动授予定位权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(refused).getNextStartedActivity().getAction());
    }

    private WebActivity checkUpdate(String path) {
        // With isAPPUpdate on, starting the activity runs the update check against the given
        // endpoint.
        return start("isAPPUpdate", true, "checkUpdateURL", base + path);
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseConfirmInstalls() {
        WebActivity activity = checkUpdate("/update/new");
        // The loading dialog is a ProgressDialog, so any other alert becoming the latest means the
        // update dialog has arrived.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        // The dialog text must contain the new version and the tip from the reply.
        assertTrue(shown, shown.contains("2.0.1") && shown.contains("修复了问题"));
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming downloads the apk and installs it, which shows the dialog uses the url from
        // the reply.
        assertInstalls(activity);
    }

    @Test
    public void sameVersionRefusedCodeOrFailedRequestShowNothing() throws Exception {
        for (String path : new String[]{"/update/same", "/update/refused", "/update/gone"}) {
            checkUpdate(path);
            // After settling, the latest alert is still the loading one, so none of the three
            // replies produced an update dialog.
            settle();
            assertTrue(path, ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        }
    }

    @Test
    public void hiddenUpdateScriptHidesThePagesOwnMask() {
        WebActivity activity = start("hiddenjsAPPUpdate", true);
        // The hide script runs some time after the page loads, and 500 ms of idle time covers that
        // wait. The last load must then be a javascript: url that refers to 'mask'.
        client(activity).onPageFinished(activity.webContent, "https://app.example");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(lastUrl(activity).startsWith("javascript:") && lastUrl(activity).contains("'mask'"));
    }
}
