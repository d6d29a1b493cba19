package unnamed;

/**
 * execute() reads the body whole, so the response serves as its own body.
 */
public class HttpResponse {
    public final String text;

    public HttpResponse(String text) {
        this.text = text;
    }

    public HttpResponse body() {
        return this;
    }

    public String string() {
        return text;
    }
}
