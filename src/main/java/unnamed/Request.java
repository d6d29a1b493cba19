package unnamed;

import android.net.Uri;

/**
 * One image to load: an address, or a resource id when it is not 0, and the size wanted. A target
 * size of 0 keeps the image's own size.
 */
public class Request {
    public final Uri uri;
    public final int resourceId;
    public final int targetWidth;
    public final int targetHeight;

    public Request(Uri uri, int resourceId, int targetWidth, int targetHeight) {
        this.uri = uri;
        this.resourceId = resourceId;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }
}
