/*
 * Collects name and value pairs into form-encoded text and freezes that text into a RequestForm.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A form body, application/x-www-form-urlencoded.
 */
public class RequestForm {
    public String content;

    public static class Builder {
        public final StringBuilder content = new StringBuilder();

        public Builder add(String name, String value) {
            // Pairs after the first are joined with '&'; add("q", "a b") then add("n", "1&2")
            // gives "q=a+b&n=1%262".
            if (content.length() > 0) {
                content.append('&');
            }
            try {
                content.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this line is not expected to run.
                throw new IllegalStateException(e);
            }
            return this;
        }

        public RequestForm build() {
            RequestForm form = new RequestForm();
            form.content = content.toString();
            return form;
        }
    }
}
