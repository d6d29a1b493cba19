/*
 * Loads bitmaps into ImageViews. into first checks an in-memory cache keyed by address; otherwise
 * it shows the placeholder, picks the first handler that accepts the address, records the request
 * in targets and loads on a three-thread pool. The result is posted to the main thread, where it
 * is cached and shown only if the view still waits for that same request. targets and the cache
 * are thus shared between into and the posted callbacks.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shows images in ImageViews: ImageLoader.get().load(address).placeholder(id).error(id).into(view).
 * Images load on worker threads and are shown on the main thread.
 */
public class ImageLoader {

    public enum LoadedFrom {DISK, NETWORK}

    public static ImageLoader instance;
    public final Context context;
    public final ArrayList<RequestHandler> handlers = new ArrayList<>();
    /**
     * With LruCache's default sizeOf each entry counts as 1, so this holds 30 bitmaps of any size.
     */
    public final LruCache<String, Bitmap> memoryCache = new LruCache<>(30);
    /**
     * The request each view waits for; touched on the main thread only.
     */
    public final WeakHashMap<ImageView, Request> targets = new WeakHashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A fixed pool of three threads with an unbounded queue; allowCoreThreadTimeOut lets idle
     * threads end after 1 s.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public ImageLoader(Context context) {
        this.context = context;
        executor.allowCoreThreadTimeOut(true);
        // findHandler takes the first handler that accepts, so this order decides which one runs.
        handlers.add(new ResourceBitmapRequestHandler(context));
        handlers.add(new NetworkRequestHandler());
    }

    /**
     * The one loader, built on AppUtils.appContext (set by MainActivity.onCreate); it is built again
     * if that context changes.
     */
    public static synchronized ImageLoader get() {
        // Compares references, so any different context object builds a new loader with an empty
        // cache.
        if (instance == null || instance.context != AppUtils.appContext) {
            instance = new ImageLoader(AppUtils.appContext);
        }
        return instance;
    }

    public Builder load(String path) {
        // null becomes "" because LruCache throws NullPointerException on a null key.
        return new Builder(path == null ? "" : path);
    }

    public RequestHandler findHandler(Request request) {
        for (RequestHandler handler : handlers) {
            if (handler.canHandleRequest(request)) {
                return handler;
            }
        }
        return null;
    }

    public class Builder {
        public final String path;
        public int placeholderId;
        public int errorId;

        public Builder(String path) {
            this.path = path;
        }

        public Builder placeholder(int placeholderId) {
            this.placeholderId = placeholderId;
            return this;
        }

        public Builder error(int errorId) {
            this.errorId = errorId;
            return this;
        }

        /**
         * Shows the placeholder, then the image, or the error drawable when no handler takes the
         * address or loading fails.
         */
        public void into(final ImageView view) {
            // Removing the entry first means an earlier load still pending for this view will not
            // overwrite what this call shows, cache hit included.
            targets.remove(view);
            Bitmap cached = memoryCache.get(path);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            view.setImageResource(placeholderId);
            // The target size is the view's current size, 0 by 0 before layout.
            final Request request = new Request(Uri.parse(path), 0, view.getWidth(), view.getHeight());
            final RequestHandler handler = findHandler(request);
            if (handler == null) {
                view.setImageResource(errorId);
                return;
            }
            targets.put(view, request);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        // A thrown exception and a Result without a bitmap both leave null, which
                        // shows the error drawable.
                        bitmap = handler.load(request, 0).bitmap;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final Bitmap result = bitmap;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A view that was given another address meanwhile (a reused row)
                            // keeps that one.
                            if (targets.get(view) != request) {
                                return;
                            }
                            targets.remove(view);
                            if (result != null) {
                                // Only successful loads are cached, so a failed address is tried
                                // again on the next into.
                                memoryCache.put(path, result);
                                view.setImageBitmap(result);
                            } else {
                                view.setImageResource(errorId);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads http and https addresses.
     */
    public static class NetworkRequestHandler extends RequestHandler {
        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme);
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                byte[] data = out.toByteArray();
                // When a sample size is needed, the bytes are decoded once with these options so
                // calculateInSampleSize can set it from the target size, then decoded again for
                // the bitmap.
                BitmapFactory.Options options = createBitmapOptions(request);
                if (requiresInSampleSize(options)) {
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    calculateInSampleSize(request.targetWidth, request.targetHeight, options, request);
                }
                // decodeByteArray returns null for bytes it can't decode, which into shows as the
                // error drawable.
                return new Result(BitmapFactory.decodeByteArray(data, 0, data.length, options), LoadedFrom.NETWORK);
            } finally {
                // Runs also when reading or decoding throws, so the connection is always released.
                connection.disconnect();
            }
        }
    }
}
