// Stand-in for the device's WebView provider, which Robolectric lacks: the installed WebView package
// that Capacitor's Bridge checks, and the service worker controller it hands its client to.
// Registered for the tests and the start in src/test/resources/robolectric.properties.
package stubs;

import android.content.pm.PackageInfo;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

public final class DeviceWebView {
    private DeviceWebView() {}

    @Implements(WebView.class)
    public static class Provider extends ShadowWebView {
        @Implementation
        protected static PackageInfo getCurrentWebViewPackage() {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.android.webview";
            info.versionName = "130.0.6723.102";
            return info;
        }
    }

    @Implements(ServiceWorkerController.class)
    public static class Controller {
        private static final ServiceWorkerController INSTANCE = new ServiceWorkerController() {
            @Override
            public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                return null;
            }

            @Override
            public void setServiceWorkerClient(ServiceWorkerClient client) {
            }
        };

        @Implementation
        protected static ServiceWorkerController getInstance() {
            return INSTANCE;
        }
    }
}
