/*
 * Sends one request per Call over HttpURLConnection. newCall wraps an HttpRequest, and execute
 * copies its headers, posts the form body if there is one, reads the whole answer as UTF-8 and
 * returns it as an HttpResponse. The connection is disconnected in the finally block whether or
 * not reading succeeds.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A small HTTP client on HttpURLConnection: newCall(request).execute() sends the request and reads
 * the whole answer.
 */
public class HttpClient {

    public Call newCall(HttpRequest request) {
        return new Call(request);
    }

    public static class Call {
        public final HttpRequest request;

        public Call(HttpRequest request) {
            this.request = request;
        }

        /**
         * Throws IOException for a malformed or unreachable address and for an HTTP error status.
         */
        public HttpResponse execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            try {
                // A stalled server ends in a SocketTimeoutException, an IOException, after 15 s
                // instead of holding the calling thread indefinitely.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // setDoOutput(true) makes HttpURLConnection send a POST; without a body the
                // request stays a GET.
                if (request.body != null) {
                    connection.setDoOutput(true);
                    // Set after the builder's headers, so it overrides any Content-Type given
                    // there.
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(request.body.content.getBytes("UTF-8"));
                    out.close();
                }
                // getInputStream throws IOException for an error status (400 and above), so error
                // bodies are never read.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
                // The body is decoded as UTF-8 whatever charset the server declares.
                return new HttpResponse(buffer.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        }
    }
}
