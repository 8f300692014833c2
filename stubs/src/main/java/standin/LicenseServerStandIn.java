// Stand-in for the licence server: inside this JVM, every request to the plug-in's licence host is
// answered with HTTP 200 and a body that does not mark the key active, so every key is refused.
// Any other http(s) address fails at once: the stand-in reaches no network.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;

public final class LicenseServerStandIn implements URLStreamHandlerFactory {
    static final String HOST = "license-check.example";
    private static boolean installed;

    private LicenseServerStandIn() {
    }

    public static synchronized void install() {
        if (!installed) {
            URL.setURLStreamHandlerFactory(new LicenseServerStandIn());
            installed = true;
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!protocol.equals("http") && !protocol.equals("https")) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOST.equals(url.getHost())) {
                    throw new IOException("The stand-in server reaches no network: " + url.getHost());
                }
                return new HttpURLConnection(url) {
                    @Override
                    public void connect() {
                        connected = true;
                    }

                    @Override
                    public int getResponseCode() {
                        return HTTP_OK;
                    }

                    @Override
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream("{\"active\":false,\"reason\":\"unknown key\"}"
                                .getBytes(StandardCharsets.UTF_8));
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        };
    }
}
