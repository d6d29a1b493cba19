/*
 * Resolves an image request into the Resources that hold the image and its numeric resource id,
 * failing with FileNotFoundException when either cannot be found.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Reads android.resource: addresses, written as android.resource://package/type/name or
 * android.resource://package/id.
 */
public class RequestUtils {

    public static Resources getResources(Context context, Request request) throws FileNotFoundException {
        String packageName = request.uri.getAuthority();
        // A given resource id, an address without a package, or this app's own package all use the
        // app's resources; any other package is looked up by name.
        if (request.resourceId != 0 || packageName == null || packageName.equals(context.getPackageName())) {
            return context.getResources();
        }
        try {
            return context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("No package for " + request.uri);
        }
    }

    public static int getResourceId(Resources resources, Request request) throws FileNotFoundException {
        if (request.resourceId != 0) {
            return request.resourceId;
        }
        List<String> segments = request.uri.getPathSegments();
        int id = 0;
        if (segments.size() == 1) {
            try {
                id = Integer.parseInt(segments.get(0));
            } catch (NumberFormatException e) {
                id = 0;
            }
        } else if (segments.size() == 2) {
            id = resources.getIdentifier(segments.get(1), segments.get(0), request.uri.getAuthority());
        }
        if (id == 0) {
            throw new FileNotFoundException("No resource for " + request.uri);
        }
        return id;
    }
}
