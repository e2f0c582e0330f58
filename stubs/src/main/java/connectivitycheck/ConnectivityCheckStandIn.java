// Stands in for the connectivity check server (https://connectivitycheck.gstatic.com/generate_204) on this machine: 204, empty body.
package connectivitycheck;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class ConnectivityCheckStandIn {
    /** While this system property is "true" the check finds no connection, as with the network down. */
    public static final String OFFLINE_PROPERTY = "connectivitycheck.offline";
    /** While this system property is "true" the server takes the connection but never answers. */
    public static final String SILENT_PROPERTY = "connectivitycheck.silent";

    private ConnectivityCheckStandIn() {
    }

    /** Routes https URLs to this stand-in; the check's host answers 204, every other host goes to the platform. */
    public static void install() {
        try {
            URL platform = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler(platform) : null);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        } catch (Error alreadyInstalled) {
            // The JVM takes one factory only; an earlier install already routes https here.
        }
    }

    static final class Handler extends URLStreamHandler {
        /** A URL made before the factory, so URLs made with it as their context keep the platform's handler. */
        private final URL platform;

        Handler(URL platform) {
            this.platform = platform;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!"connectivitycheck.gstatic.com".equals(url.getHost())) {
                return new URL(platform, url.toExternalForm()).openConnection();
            }
            return new HttpURLConnection(url) {
                @Override
                public void connect() throws IOException {
                    if (Boolean.getBoolean(OFFLINE_PROPERTY)) {
                        throw new IOException("Unable to resolve host " + url.getHost());
                    }
                    connected = true;
                }

                @Override
                public int getResponseCode() throws IOException {
                    connect();
                    if (Boolean.getBoolean(SILENT_PROPERTY)) {
                        // The read waits for its time-out, or for ever without one.
                        try {
                            Thread.sleep(getReadTimeout() == 0 ? Long.MAX_VALUE : getReadTimeout());
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                        throw new SocketTimeoutException("Read timed out");
                    }
                    return HTTP_NO_CONTENT;
                }

                @Override
                public int getContentLength() {
                    return 0;
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    connect();
                    return new ByteArrayInputStream(new byte[0]);
                }

                @Override
                public void disconnect() {
                    connected = false;
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }
            };
        }
    }
}
