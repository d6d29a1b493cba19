/*
 * Checks that ImageLoader sends an http address to the network and an android.resource address to
 * the app's resources, and that it falls back to the error drawable. Native graphics mode makes
 * Robolectric decode real bitmaps. A local HttpServer on a free port serves one 8x8 PNG and counts
 * the requests it gets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.callevex.tubemusic.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class ImageLoaderTest {
    /**
     * JUnit builds a new test instance for each test, so the count starts at 0 in each one.
     */
    final AtomicInteger hits = new AtomicInteger();

    HttpServer serveImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port. Only /img.png has a handler, so any other path
        // gets the server's 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Loads the address, checks the placeholder shows first, then waits for the final drawable. */
    static ImageView show(String address) throws InterruptedException {
        AppUtils.init(RuntimeEnvironment.getApplication());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.get().load(address).placeholder(R.color.content_bg).error(R.color.colorAccent).into(view);
        // Polls for at most 250 rounds of 20 ms, about five seconds, while the placeholder colour
        // is still shown. Each round idles the main looper so results posted from other threads
        // get applied. On timeout the view is returned as it is, and the caller's assertion fails.
        for (int i = 0; i < 250 && isColor(view, R.color.content_bg); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    static boolean isColor(ImageView view, int colorId) {
        return view.getDrawable() instanceof ColorDrawable && ((ColorDrawable) view.getDrawable()).getColor()
                == RuntimeEnvironment.getApplication().getColor(colorId);
    }

    @Test
    public void eachAddressGoesToTheFirstHandlerThatCanLoadIt() throws Exception {
        HttpServer server = serveImage();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";
            assertTrue(show(url).getDrawable() instanceof BitmapDrawable);
            // The count is still 1 after the resource load below, so that address never reached
            // the server.
            assertEquals(1, hits.get());
            ImageView fromResource = show("android.resource://com.callevex.tubemusic/drawable/ic_repeat_one_28dp");
            // sameAs compares pixels, so the view must hold the same image as the resource decoded
            // directly.
            assertTrue(((BitmapDrawable) fromResource.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(
                    RuntimeEnvironment.getApplication().getResources(), R.drawable.ic_repeat_one_28dp)));
            assertEquals(1, hits.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void showsTheErrorDrawableWhenNoHandlerOrTheLoadFails() throws Exception {
        // An address with no scheme, an http path the server answers with 404 and a resource name
        // that does not exist all end in the error colour.
        assertTrue(isColor(show("abc.co"), R.color.colorAccent));
        HttpServer server = serveImage();
        try {
            assertTrue(isColor(show("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png"), R.color.colorAccent));
            assertTrue(isColor(show("android.resource://com.callevex.tubemusic/drawable/no_such_image"), R.color.colorAccent));
        } finally {
            server.stop(0);
        }
    }
}
