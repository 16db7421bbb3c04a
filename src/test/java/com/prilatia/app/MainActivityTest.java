/*
 * Tests under Robolectric what launching MainActivity sets up. It checks that the bridge's WebView
 * loads the bundled page through its local server, and that four notification channels get sounds
 * taken from raw resources. It checks a one-time removal of an older channel, gated by a version
 * stored in SharedPreferences, and that system-bar insets become WebView padding and CSS
 * variables. Each test builds a fresh activity through launch; the cleanup test relies on the
 * notification manager and preferences keeping their state across two launches.
 */
package com.prilatia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import java.io.InputStream;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Prefix of android.resource URIs for this package's raw resources; each channel sound must
     * equal it plus the resource name.
     */
    private static final String RAW = "android.resource://com.prilatia.app/raw/";

    private static MainActivity launch() {
        // setup() runs the activity through create, start and resume, so channels, preferences and
        // the WebView exist before any assertion.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static byte[] read(InputStream in) throws Exception {
        // Try-with-resources on the passed stream closes it after all bytes are read.
        try (in) {
            return in.readAllBytes();
        }
    }

    @Test
    public void opensTheWebAppFromAssets() throws Exception {
        MainActivity activity = launch();
        assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());

        // The root request goes straight to the local server's interceptor, so "/" must resolve to
        // the asset page without any network.
        String page = new String(read(activity.getBridge().getLocalServer().shouldInterceptRequest(new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://localhost/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }).getData()));
        assertTrue(page, page.contains("<body><h1>PrilaTia</h1></body>"));
    }

    @Test
    public void createsTheFourChannelsWithTheirSounds() throws Exception {
        MainActivity activity = launch();
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Starts at once, then three 800 ms buzzes separated by 200 ms pauses; shared by the two
        // driver channels.
        long[] driver = {0, 800, 200, 800, 200, 800};
        checkChannel(nm, "prilatia_motocarguero_v2", NotificationManager.IMPORTANCE_HIGH, driver, 0xFFD4F000, "hey_motocarguero");
        checkChannel(nm, "prilatia_mandados_v2", NotificationManager.IMPORTANCE_HIGH, driver, 0xFFCC3366, "hey_rungo");
        checkChannel(nm, "prilatia_usuario", NotificationManager.IMPORTANCE_HIGH, new long[] {0, 400, 150, 400}, 0xFF317000, "hey_motocarguero");
        // The general channel is checked only for importance and vibration, not light or sound.
        NotificationChannel general = nm.getNotificationChannel("prilatia_general");
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, general.getImportance());
        assertArrayEquals(new long[] {0, 300}, general.getVibrationPattern());

        // Comparing bytes shows the sound URI resolves through the content resolver to the real
        // raw resource.
        assertArrayEquals(read(activity.getResources().openRawResource(R.raw.hey_motocarguero)),
            read(activity.getContentResolver().openInputStream(Uri.parse(RAW + "hey_motocarguero"))));
        assertArrayEquals(read(activity.getResources().openRawResource(R.raw.hey_rungo)),
            read(activity.getContentResolver().openInputStream(Uri.parse(RAW + "hey_rungo"))));
    }

    private static void checkChannel(NotificationManager nm, String id, int importance, long[] vibration, int light, String sound) {
        NotificationChannel channel = nm.getNotificationChannel(id);
        assertEquals(importance, channel.getImportance());
        assertArrayEquals(vibration, channel.getVibrationPattern());
        assertEquals(light, channel.getLightColor());
        assertEquals(Uri.parse(RAW + sound), channel.getSound());
    }

    @Test
    public void deletesOlderChannelsOnlyWhileTheStoredVersionIsBelowSeven() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Created before the first launch to look like a channel left by an earlier install.
        NotificationChannel old = new NotificationChannel("prilatia_pedidos", "Pedidos", NotificationManager.IMPORTANCE_HIGH);
        nm.createNotificationChannel(old);
        launch();
        assertNull(nm.getNotificationChannel("prilatia_pedidos"));
        // The first launch stores version 7, which is what turns the removal off afterwards.
        assertEquals(7, app.getSharedPreferences("prilatia_prefs", Context.MODE_PRIVATE).getInt("prilatia_canal_ver", 0));

        // With version 7 already stored, a second launch must keep the recreated channel.
        nm.createNotificationChannel(old);
        launch();
        assertNotNull(nm.getNotificationChannel("prilatia_pedidos"));
    }

    /**
     * xxhdpi gives density 3.0, so the pixel insets are divided by three when passed to the page.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void padsTheWebViewByTheSystemBarsAndTellsThePageInDp() {
        WebView webView = launch().getBridge().getWebView();
        assertEquals(Color.parseColor("#317000"), shadowOf(webView).getBackgroundColor());

        // Insets are dispatched straight to the WebView; all four sides are expected back as
        // padding, but only top and bottom reach the page.
        ViewCompat.dispatchApplyWindowInsets(webView, new WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(12, 71, 24, 142)).build());
        assertArrayEquals(new int[] {12, 71, 24, 142},
            new int[] {webView.getPaddingLeft(), webView.getPaddingTop(), webView.getPaddingRight(), webView.getPaddingBottom()});
        // At density 3.0, 71 px rounds up to 24 dp and 142 px down to 47 dp.
        assertEquals("document.documentElement.style.setProperty('--real-safe-top', '24px');"
            + "document.documentElement.style.setProperty('--real-safe-bottom', '47px');", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
