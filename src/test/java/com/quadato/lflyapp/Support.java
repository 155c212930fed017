package com.quadato.lflyapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** What the tests share: the app built with its switches set, its clients and bridge, a local server. */
class Support {

    /** Builds WebActivity, sets the named fields (name, value, ...) as a test's settings, then starts it. */
    static WebActivity start(Object... settings) {
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class);
        // Settings come in name, value pairs, set before setup so onCreate already sees them; an
        // odd count throws.
        for (int i = 0; i < settings.length; i += 2) {
            set(controller.get(), (String) settings[i], settings[i + 1]);
        }
        return controller.setup().get();
    }

    static void set(Object target, String name, Object value) {
        try {
            // Only fields declared on the runtime class itself are found; a missing name fails the
            // test.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // Unchecked: a wrong type fails only where the caller assigns the result.
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static WebViewClient client(WebActivity activity) {
        return shadowOf(activity.webContent).getWebViewClient();
    }

    static WebChromeClient chrome(WebActivity activity) {
        return shadowOf(activity.webContent).getWebChromeClient();
    }

    static WebActivity.JsInterface bridge(WebActivity activity) {
        // The name must match the one the activity registers its bridge under.
        return (WebActivity.JsInterface) shadowOf(activity.webContent).getJavascriptInterface("jsinterface");
    }

    static String lastUrl(WebActivity activity) {
        return shadowOf(activity.webContent).getLastLoadedUrl();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back to it. */
    static void idleUntil(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives background threads time to post before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idleUntilToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks a button of the latest NDialog: AlertDialog.BUTTON_POSITIVE (confirm) or BUTTON_NEGATIVE. */
    static void answerDialog(int which) {
        // Idling first lets a dialog posted to the looper appear; with no dialog shown, getButton
        // throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All the text that a view tree shows. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** A server on 127.0.0.1 answering each path with the status and body given (path, status, body, ...). */
    static HttpServer serve(Object... routes) throws Exception {
        // Port 0 takes a free port; base reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Routes come in path, status, body triples; a short last triple throws.
        for (int i = 0; i < routes.length; i += 3) {
            route(server, (String) routes[i], (Integer) routes[i + 1], (byte[]) routes[i + 2]);
        }
        server.start();
        return server;
    }

    static void route(HttpServer server, String path, int status, byte[] body) {
        server.createContext(path, exchange -> {
            // An empty body gives length 0, which HttpServer takes as chunked rather than empty.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** Lets other threads hand their work back to the main looper, for checks that nothing happened. */
    static void settle() throws InterruptedException {
        // 40 rounds of 25 ms is about one second of waiting.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
