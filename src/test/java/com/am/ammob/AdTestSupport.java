/*
 * Helpers the ad tests share: statics reset by reflection, manifest meta-data written through
 * Robolectric's package manager shadow, and canned HTTP answers from the JDK server.
 */
package com.am.ammob;

import android.app.Application;

import com.am.ammob.ads.Layer;
import com.am.ammob.services.BService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * AMMob and BService keep their state in statics, which outlive one test's application: reset()
 * starts each test as a new process would. startServer() stands a test's own HTTP server in for
 * the ad network, on a free loopback port that the server address setting then names.
 */
public class AdTestSupport {

    public static void reset() throws Exception {
        set(AMMob.class, "instance", null);
        set(AMMob.class, "amIBanner", null);
        set(AMMob.class, "appId", null);
        set(AMMob.class, "stopInterstitials", false);
        set(AMMob.class, "visibleLayer", new Layer(0));
        // geoInfo is set directly, while the other statics go through reflection.
        AMMob.geoInfo = null;
        // These three maps are cleared in place rather than replaced, so AMMob keeps the same map
        // objects.
        for (String map : new String[]{"bannersList", "connectionBroadcasts", "amBannerBroadcasts"}) {
            Field field = AMMob.class.getDeclaredField(map);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        set(BService.class, "bannersParser", null);
    }

    public static void setMetaData(String name, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes into the package manager's live package info, so later meta-data reads in the
        // same test see the value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(name, value);
    }

    public static HttpServer startServer(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        setMetaData(BService.SERVER_URL, "http://localhost:" + server.getAddress().getPort());
        return server;
    }

    public static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // A length of 0 would mean a chunked body of unknown length, so an empty body is sent as
        // -1, meaning no body at all.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        // Closing the body stream completes the exchange.
        out.close();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible opens private fields, and the null target works because every field set
        // here is static.
        field.setAccessible(true);
        field.set(null, value);
    }
}
