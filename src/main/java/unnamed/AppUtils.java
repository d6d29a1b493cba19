package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.callevex.tubemusic.R;
import com.callevex.tubemusic.model.VideoObject;

import java.util.ArrayList;

public class AppUtils {
    /**
     * The application context, kept by init for helpers that are given none.
     */
    public static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * No decoder: the text is handed back as it is, so an address given in this form is not
     * reachable and its caller's error handling runs.
     */
    public static String decode(String text) {
        return text;
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Asks PlayerService to play the list from the given row.
     */
    public static void playVideo(Activity activity, ArrayList<VideoObject> videos, int position) {
        Intent intent = new Intent("action.mwave.ACTION_ITEM_LISTVIEW_CLICKED");
        intent.putParcelableArrayListExtra("videoLists", videos);
        intent.putExtra("videoPosition", position);
        activity.sendBroadcast(intent);
    }

    public static int getNavBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The height of a 16:9 video of the given width.
     */
    public static int getVideoHeight(int width) {
        return width * 9 / 16;
    }

    public static ColorStateList getSwitchTintList(Context context) {
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{ContextCompat.getColor(context, R.color.colorAccent), ContextCompat.getColor(context, R.color.switch_off)});
    }

    public static int getOverlayWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }
}
