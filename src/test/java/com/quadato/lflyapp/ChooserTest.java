/*
 * Robolectric tests of the page's device hooks: the file chooser through the image picker or
 * through a camera-or-album chooser, geolocation prompts, the location bridge, and camera and
 * microphone requests. Each test starts a WebActivity and drives its chrome client or bridge as a
 * page would. It then answers the intent, permission request or dialog that follows and checks
 * what the page receives.
 */
package com.quadato.lflyapp;

import static com.quadato.lflyapp.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.quadato.lflyapp.utils.GlideEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** File chooser, location, camera and microphone for a page. */
@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

    /**
     * Every value the page's file callback receives is added here in order, and a null entry means
     * the choice was cancelled.
     */
    private final List<Uri[]> page = new ArrayList<>();
    private final ValueCallback<Uri[]> fileInput = page::add;

    @Test
    public void fileInputOpensTheGalleryAndHandsThePickedImagesToThePage() throws Exception {
        // Runs both picker modes, because the isIMGMutable option chooses between multiple and
        // single selection.
        for (boolean multiple : new boolean[]{true, false}) {
            WebActivity activity = start("isIMGMutable", multiple);
            SystemClock.sleep(1000);
            assertTrue(chrome(activity).onShowFileChooser(activity.webContent, fileInput, null));
            // The picker opens as its own activity, and its options are read back from the shared
            // selector config.
            assertEquals(PictureSelectorSupporterActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
            assertEquals(multiple ? SelectModeConfig.MULTIPLE : SelectModeConfig.SINGLE, config.selectionMode);
            LocalMedia media = new LocalMedia();
            media.setPath("content://media/external/images/media/7");
            // One picked image followed by a cancel gives two callbacks: the first carries the
            // content uri and the second carries null.
            config.onResultCallListener.onResult(new ArrayList<>(List.of(media)));
            config.onResultCallListener.onCancel();
            assertEquals(Uri.parse("content://media/external/images/media/7"), page.get(0)[0]);
            assertNull(page.get(1));
            // Cleared so the next round again reads its results from index 0.
            page.clear();

            // A real 16 by 16 PNG on disk gives the picker's image engine something to decode,
            // which shows that grid thumbnails go through GlideEngine.
            File picture = new File(activity.getCacheDir(), "gallery.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageView cell = new ImageView(activity);
            config.imageEngine.loadGridImage(activity, picture.getPath(), cell);
            assertTrue(config.imageEngine instanceof GlideEngine);
            // Glide loads asynchronously, so the test waits until the cell has a drawable.
            idleUntil(() -> cell.getDrawable() != null);
        }
    }

    @Test
    public void albumOptionOffersCameraAndAlbumAndHandsOverACompressedCopy() throws Exception {
        WebActivity activity = start("isAlbum", true);
        chrome(activity).onShowFileChooser(activity.webContent, fileInput, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser wraps an album pick as its main intent and offers the camera as an extra
        // initial choice.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
        // The file held in the activity's image field is where the camera result is expected, so
        // the test writes that file itself instead of running a camera.
        File photo = get(activity, "image");
        photo.getParentFile().mkdirs();
        // Seeded noise gives a repeatable photo that JPEG compresses poorly, so the quality-100
        // file is large and the copy handed to the page must come out smaller.
        int[] noise = new Random(7).ints(400 * 400).toArray();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(noise, 400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The result carries no data intent, so the page's answer has to come from the file
        // written above.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        File copy = new File(page.get(0)[0].getPath());
        assertTrue(copy.exists() && copy.length() < photo.length());

        chrome(activity).onShowFileChooser(activity.webContent, fileInput, null);
        // A cancelled result still answers the page, with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(page.get(1));
    }

    @Test
    public void geolocationPromptAsksForLocationAndTellsThePageTheAnswer() {
        WebActivity activity = start();
        List<Object> told = new ArrayList<>();
        // Records the origin and the allow value of each answer and ignores retain.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> told.addAll(List.of(origin, allow));
        chrome(activity).onGeolocationPermissionsShowPrompt("https://app.example", callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // The same request is answered twice, first granted and then denied, which gives true and
        // then false for the origin.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // With the permission already held, the next prompt answers true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome(activity).onGeolocationPermissionsShowPrompt("https://app.example", callback);
        assertEquals(List.of("https://app.example", true, "https://app.example", false, "https://app.example", true), told);
        // The latest toast is still the one from the denial, so the later grant added no toast.
        assertEquals("请在设置中更改定位权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationReadsTheLastFixOrSaysWhatIsMissing() {
        WebActivity activity = start();
        // The order of these checks matters: without permission the bridge reports that, and once
        // permission is granted but there is no last known fix it reports a failure.
        bridge(activity).getLatitude();
        assertEquals("权限未授权，请先授权AppDemo定位权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        bridge(activity).getlongitude();
        assertEquals("AppDemo 定位失败", ShadowToast.getTextOfLatestToast());
        // Reset so the next check can prove that a successful read shows no toast at all.
        ShadowToast.reset();
        LocationManager manager = activity.getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        bridge(activity).getLatitude();
        assertNull(ShadowToast.getLatestToast());
        // A disabled GPS provider gives its own message even though a fix is stored.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        bridge(activity).getLatitude();
        assertEquals("provider 获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesCameraRequestIsGrantedOnConfirmAndDeniedOnCancel() {
        WebActivity activity = start();
        // Video and audio are requested together, as a page asking for the camera and the
        // microphone would.
        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        List<Object> answers = new ArrayList<>();
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://app.example"); }
            public String[] getResources() { return resources; }
            public void grant(String[] granted) { answers.add(granted); }
            public void deny() { answers.add("denied"); }
        };
        chrome(activity).onPermissionRequest(request);
        // Each request opens a dialog: confirming grants exactly the requested array, and
        // cancelling calls deny.
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        chrome(activity).onPermissionRequest(request);
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(resources, "denied"), answers);
    }
}
