package unnamed;

import android.app.Activity;

/**
 * Runs runInBackground() on a worker thread, then onPostExecute() on the activity's main thread
 * unless cancelTask() was called before that.
 */
public abstract class BackgroundTask {
    public final Activity activity;
    public volatile boolean cancelled;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public abstract void runInBackground();

    public void onPostExecute() {
    }

    public void cancelTask() {
        cancelled = true;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runInBackground();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onPostExecute();
                        }
                    }
                });
            }
        }).start();
    }
}
