/*
 * Loads bitmaps from Android resources for the image loader. canHandleRequest accepts a request
 * with a resource id or an android.resource URI; load resolves the Resources and id through
 * RequestUtils, decodes with options built from the request, and reports the result as loaded from
 * disk.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class ResourceBitmapRequestHandler extends RequestHandler {
   public final Context context;

   public ResourceBitmapRequestHandler(Context context) {
      this.context = context;
   }

   public static Bitmap decodeResource(Resources resources, int resourceId, Request request) {
      BitmapFactory.Options options = RequestHandler.createBitmapOptions(request);
      // When a sample size is needed, a first decode runs with the same options and its returned
      // bitmap is discarded; calculateInSampleSize then adjusts the options against the target
      // width and height before the real decode.
      if (RequestHandler.requiresInSampleSize(options)) {
         BitmapFactory.decodeResource(resources, resourceId, options);
         RequestHandler.calculateInSampleSize(request.targetWidth, request.targetHeight, options, request);
      }

      return BitmapFactory.decodeResource(resources, resourceId, options);
   }

   @Override
   public boolean canHandleRequest(Request data) {
      // A nonzero resourceId is enough; the URI scheme is consulted only when the id is 0.
      if (data.resourceId != 0) {
         return true;
      } else {
         return "android.resource".equals(data.uri.getScheme());
      }
   }

   @Override
   public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
      Resources res = RequestUtils.getResources(this.context, request);
      int id = RequestUtils.getResourceId(res, request);
      // Resource bitmaps are always tagged LoadedFrom.DISK, whatever the network policy.
      return new RequestHandler.Result(decodeResource(res, id, request), ImageLoader.LoadedFrom.DISK);
   }
}
