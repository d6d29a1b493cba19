/*
 * Builder fills a single HttpRequest in place, and build returns that same object, so builder
 * calls made after build still change it. Headers keep their insertion order, and a header name
 * given twice keeps its last value. A body set through post turns the request into a form POST
 * when HttpClient executes it.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request, or a POST of a form once post() is given one.
 */
public class HttpRequest {
    public String url;
    public RequestForm body;
    public Map<String, String> headers = new LinkedHashMap<>();

    public static class Builder {
        public final HttpRequest request = new HttpRequest();

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder header(String name, String value) {
            request.headers.put(name, value);
            return this;
        }

        public Builder post(RequestForm body) {
            request.body = body;
            return this;
        }

        public HttpRequest build() {
            return request;
        }
    }
}
