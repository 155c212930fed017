/*
 * Starts the app the way a launcher would, in Robolectric. It asks the package manager for the
 * launch intent, builds the activity that intent names through setup(), then prints the activity
 * class, the URL its WebView last loaded, the toolbar state, the user agent and whether a loading
 * dialog is showing. It asserts nothing, so it fails only if a step throws, for instance when no
 * launch intent exists.
 */
package com.quadato.lflyapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host does: the launcher intent, then the activity it names.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() carries the activity through create, start and resume, so the first page load
        // has been requested by now.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        WebView web = activity.findViewById(R.id.web_content);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // If no dialog was shown, getLatestDialog gives null; the null check in the last print
        // covers that.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        System.out.println("activity:        " + activity.getClass().getName());
        System.out.println("loaded URL:      " + shadowOf(web).getLastLoadedUrl());
        System.out.println("toolbar shown:   " + toolbar.isShown() + ", title: " + toolbar.getTitle());
        System.out.println("user agent:      " + web.getSettings().getUserAgentString());
        System.out.println("loading dialog:  " + (loading != null && loading.isShowing()));
    }
}
