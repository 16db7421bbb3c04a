/*
 * Configures the Capacitor host activity: on creation it registers the app's notification
 * channels, then makes the bridge WebView draw edge-to-edge. Channel setup is gated by an integer
 * version kept in SharedPreferences. When the stored version is older, it deletes the listed
 * channel ids before creating four channels with raw-resource sounds, vibration patterns and light
 * colors. The edge-to-edge step pads the WebView by the system bar insets and pushes those insets,
 * in dp, into the page as CSS variables on every insets pass.
 */
package com.prilatia.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    private static final String PREF_CANAL_VER  = "prilatia_canal_ver";
    /**
     * Compared with the stored value in crearCanalNotificaciones; raising it makes the listed
     * channel ids be deleted once more on the next launch.
     */
    private static final int    CANAL_VERSION   = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first because configurarEdgeToEdge reads the WebView through getBridge(), which the
        // bridge sets up here.
        super.onCreate(savedInstanceState);
        crearCanalNotificaciones();
        configurarEdgeToEdge();
    }

    /**
     * Edge-to-edge aplicado sobre el WebView del bridge.
     *
     * El WebView recibe como padding los insets de las barras del sistema, de modo que
     * el contenido web no queda bajo ellas. El color de fondo (#317000) rellena esas zonas.
     *
     * Las variables CSS --real-safe-top / --real-safe-bottom (en dp) se inyectan via
     * evaluateJavascript para que la web pueda leerlas.
     */
    private void configurarEdgeToEdge() {
        // Lets the window draw behind the status and navigation bars, so the insets listener below
        // must pad the WebView itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Pintar el WebView con color sólido
        View webView = getBridge().getWebView();
        webView.setBackgroundColor(Color.parseColor("#317000"));

        // Called on each insets dispatch, such as rotation or bars showing and hiding, so the
        // padding and CSS variables follow the current bar sizes.
        ViewCompat.setOnApplyWindowInsetsListener(webView, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Padding dentro del WebView = viewport CSS independiente de barras de sistema
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            // Inyectar variables CSS con los insets reales en dp
            float density  = getResources().getDisplayMetrics().density;
            // Converts pixels to dp, which WebView treats as CSS px; a 72 px top inset at density
            // 3.0 becomes 24, injected as '24px'.
            int   safeTopDp    = Math.round(insets.top    / density);
            int   safeBottomDp = Math.round(insets.bottom  / density);
            ((WebView) view).evaluateJavascript(
                "document.documentElement.style.setProperty('--real-safe-top', '"    + safeTopDp    + "px');" +
                "document.documentElement.style.setProperty('--real-safe-bottom', '"  + safeBottomDp + "px');",
                null
            );

            // Returning the insets unconsumed leaves them available to other listeners and
            // children.
            return windowInsets;
        });

        // Forzar una pasada extra de insets tras el init del WebView
        webView.post(() -> ViewCompat.requestApplyInsets(webView));
    }

    private void crearCanalNotificaciones() {
        // Channels exist only from Android 8.0; on older versions the method returns before
        // reading or saving the preference.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager nm = getSystemService(NotificationManager.class);
        SharedPreferences prefs = getSharedPreferences("prilatia_prefs", Context.MODE_PRIVATE);
        // Defaults to 0 on a fresh install, so the deletion block also runs on first launch.
        int verGuardada = prefs.getInt(PREF_CANAL_VER, 0);

        // Deletes listed ids whose stored settings may be outdated, including ones recreated
        // below, because creating an existing channel id does not change its sound or vibration.
        if (verGuardada < CANAL_VERSION) {
            nm.deleteNotificationChannel("prilatia_pedidos");
            nm.deleteNotificationChannel("prilatia_motocarguero");
            nm.deleteNotificationChannel("prilatia_mandados");
            nm.deleteNotificationChannel("prilatia_motocarguero_v2");
            nm.deleteNotificationChannel("prilatia_mandados_v2");
            nm.deleteNotificationChannel("prilatia_general");
            nm.deleteNotificationChannel("prilatia_usuario");
        }

        AudioAttributes audioAttrs = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();

        // Android reads this as alternating off and on durations in milliseconds: no delay, then
        // three 800 ms pulses separated by 200 ms pauses.
        long[] vibPatron = { 0, 800, 200, 800, 200, 800 };

        // ── Canal driver motocarguero ──────────────────────────────────────────
        NotificationChannel canalDriver = new NotificationChannel(
            "prilatia_motocarguero_v2",
            "MotocarGo — Nuevos pedidos",
            NotificationManager.IMPORTANCE_HIGH
        );
        canalDriver.setDescription("Alertas de nuevos pedidos MotocarGo");
        canalDriver.enableVibration(true);
        canalDriver.setVibrationPattern(vibPatron);
        canalDriver.enableLights(true);
        canalDriver.setLightColor(0xFFD4F000);
        // The sound is resolved from the app's raw resources by package name, so the file must
        // stay in res/raw under this name.
        canalDriver.setSound(
            Uri.parse("android.resource://" + getPackageName() + "/raw/hey_motocarguero"),
            audioAttrs
        );
        nm.createNotificationChannel(canalDriver);

        // ── Canal driver mandados / hey rungo ──────────────────────────────────
        NotificationChannel canalMandados = new NotificationChannel(
            "prilatia_mandados_v2",
            "RunGo — Nuevos mandados",
            NotificationManager.IMPORTANCE_HIGH
        );
        canalMandados.setDescription("Alertas de nuevos pedidos RunGo / Mandados");
        canalMandados.enableVibration(true);
        canalMandados.setVibrationPattern(vibPatron);
        canalMandados.enableLights(true);
        canalMandados.setLightColor(0xFFCC3366);
        canalMandados.setSound(
            Uri.parse("android.resource://" + getPackageName() + "/raw/hey_rungo"),
            audioAttrs
        );
        nm.createNotificationChannel(canalMandados);

        // ── Canal cliente/empresa: estado del pedido ───────────────────────────
        // IMPORTANCE_HIGH + sonido → notificación heads-up.
        NotificationChannel canalUsuario = new NotificationChannel(
            "prilatia_usuario",
            "PrilaTia — Estado de tu pedido",
            NotificationManager.IMPORTANCE_HIGH
        );
        canalUsuario.setDescription("Notificaciones sobre el estado de tu solicitud");
        canalUsuario.enableVibration(true);
        // A shorter pattern than the driver channels: two 400 ms pulses with a 150 ms pause.
        canalUsuario.setVibrationPattern(new long[] { 0, 400, 150, 400 });
        canalUsuario.enableLights(true);
        canalUsuario.setLightColor(0xFF317000);
        // Reuses the same raw sound as the motocarguero driver channel.
        canalUsuario.setSound(
            Uri.parse("android.resource://" + getPackageName() + "/raw/hey_motocarguero"),
            audioAttrs
        );
        nm.createNotificationChannel(canalUsuario);

        // ── Canal general (alertas del sistema) ───────────────────────────────
        NotificationChannel canalGeneral = new NotificationChannel(
            "prilatia_general",
            "Alertas PrilaTia",
            NotificationManager.IMPORTANCE_DEFAULT
        );
        canalGeneral.setDescription("Notificaciones generales de PrilaTia");
        canalGeneral.enableVibration(true);
        canalGeneral.setVibrationPattern(new long[] { 0, 300 });
        // IMPORTANCE_DEFAULT with no setSound call, so this channel uses the system's default
        // notification sound and does not show heads-up.
        nm.createNotificationChannel(canalGeneral);

        // Saved only after all channels are created, so the deletion block runs once per version
        // bump; apply() writes the value asynchronously.
        prefs.edit().putInt(PREF_CANAL_VER, CANAL_VERSION).apply();
    }
}
