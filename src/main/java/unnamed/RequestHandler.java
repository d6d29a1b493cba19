package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Loads the images of the addresses it can handle. ImageLoader asks its handlers in order and uses
 * the first whose canHandleRequest returns true.
 */
public abstract class RequestHandler {

    public static class Result {
        public final Bitmap bitmap;
        public final ImageLoader.LoadedFrom loadedFrom;

        public Result(Bitmap bitmap, ImageLoader.LoadedFrom loadedFrom) {
            this.bitmap = bitmap;
            this.loadedFrom = loadedFrom;
        }
    }

    public abstract boolean canHandleRequest(Request data);

    public abstract Result load(Request request, int networkPolicy) throws IOException;

    /**
     * When the request asks for a size, the options first read only the image's bounds.
     */
    public static BitmapFactory.Options createBitmapOptions(Request request) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = request.targetWidth > 0 || request.targetHeight > 0;
        return options;
    }

    public static boolean requiresInSampleSize(BitmapFactory.Options options) {
        return options != null && options.inJustDecodeBounds;
    }

    /**
     * Halves the image while it stays at least the wanted size (a wanted side of 0 never limits),
     * then turns the options back to a full decode.
     */
    public static void calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options, Request request) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
    }
}
