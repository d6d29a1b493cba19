/*
 * Hosts five fragment pages in a ViewPager kept in step with a bottom navigation bar, starts a
 * floating overlay service and a player service once drawing over other apps is allowed, and runs
 * IronSource banner and interstitial ads based on values read from AppSettings. onCreate works in
 * a fixed order: loading dialog, settings, navigation, overlay check, pager, ad setup and first
 * load, broadcast receiver, and finally an update dialog driven by a version string from the
 * launching intent. Broadcasts whose actions start with "action.mwave" link it to the player. A
 * track-playing broadcast removes the banner, a back-player broadcast triggers a one-time
 * interstitial load, and the back key sends float or close broadcasts. The activity is also
 * IronSource's interstitial listener, so a loaded interstitial is shown from
 * onInterstitialAdReady.
 */
package com.callevex.tubemusic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdSettings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.callevex.tubemusic.helper.PlayerService;
import com.callevex.tubemusic.helper.ServiceFloating;
import com.callevex.tubemusic.ui.BaseMainActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.UpdateDialogFragment;
import unnamed.SearchFragment;
import unnamed.MainPagerAdapter;
import unnamed.HistoryFragment;
import unnamed.RelatedFragment;
import unnamed.GenreFragment;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.PlaylistFragment;
import unnamed.AppSettings;
import unnamed.SleepTimerDialogFragment;

public class MainActivity extends BaseMainActivity implements InterstitialListener {
    /**
     * Semicolon-separated string taken from the "strVersionApp" extra; checkForUpdates reads only
     * its first field. It stays "" when the intent carries no extras.
     */
    public String versionApp = "";
    /**
     * These five fragments are created in initViewPager, and their page order there fixes the
     * indices used by navigationListener and onPageSelected. onBackPressed relies on
     * playlistFragment being set.
     */
    public HistoryFragment historyFragment;
    public RelatedFragment relatedFragment;
    public GenreFragment genreFragment;
    public PlaylistFragment playlistFragment;
    public SearchFragment searchFragment;

    public ViewPager viewPager;
    public MainPagerAdapter pagerAdapter;
    public BottomNavigationView bottomNavigation;
    /**
     * Menu item checked by the last onPageSelected call. It is null until the first page change,
     * and in that case item 0 is the one unchecked.
     */
    public MenuItem currentMenuItem;
    /**
     * Built once by createLoadingDialog; showLoadingDialog and dismissLoadingDialog do nothing
     * while it is null.
     */
    public AlertDialog loadingDialog;
    /**
     * Passed to IronSource.init through initIronSourceDefault and initIronSource.
     */
    public final String appKey = "YOUR_IRONSOURCE_APP_KEY";
    public final String logTag = "MainActivity";
    /**
     * Assigned in onCreate and read by the receiver, the back key, onResume and every ad rule, so
     * it must be set before any of them run.
     */
    public AppSettings settings;

    public MainActivity() {

    }

    /**
     * Maps each menu id to pager index 0 to 4, in the same order the fragments are added in
     * initViewPager; changing one order requires changing the other. Returning true lets the bar
     * mark the item selected, and an unknown id returns false, so the selection does not change.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.nav_genre:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.nav_search:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.nav_playlist:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.nav_history:
                    viewPager.setCurrentItem(3);
                    return true;
                case R.id.nav_related:
                    viewPager.setCurrentItem(4);
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Built before initAds and loadAdsIfNeeded run, because the week rule may show this dialog
        // during onCreate.
        createLoadingDialog();
        settings = new AppSettings(this);
        // The running flag is set here and in onResume, and cleared in onDestroy and by the exit
        // dialog's Exit button.
        settings.setActivityRunning(true);
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        findViewById(R.id.btn_sleep_timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SleepTimerDialogFragment().show(getSupportFragmentManager(), "sleeptimer");
            }
        });
        // The overlay permission exists only from API 23 (M). Below that it is granted at install,
        // so the services start directly. Request code 1234 is matched in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1234);
            } else {
                // ServiceFloating starts at once, while PlayerService follows about 100 ms later
                // through startFloatingService.
                startService(new Intent(this, ServiceFloating.class));
                startFloatingService();
            }
        } else {
            startService(new Intent(this, ServiceFloating.class));
            startFloatingService();
        }
        initViewPager();
        AppUtils.init(this);

        // Test devices are registered with the Audience Network AdSettings before initAds starts
        // mediation.
        List<String> testDevices = new ArrayList<>();
        testDevices.add("YOUR_TEST_DEVICE_ID_1");
        testDevices.add("YOUR_TEST_DEVICE_ID_2");
        AdSettings.addTestDevices(testDevices);

        // initAds must run before loadAdsIfNeeded: it finds bannerFooter and sets this activity as
        // the interstitial listener before any load is requested.
        initAds();
        loadAdsIfNeeded();
        registerTrackReceiver();

        Bundle bundle = getIntent().getExtras();
        // If the extra is missing, getString returns null. TextUtils.isEmpty treats null as empty,
        // so checkForUpdates shows nothing.
        if (bundle != null) {
            versionApp = bundle.getString("strVersionApp");
        }
        checkForUpdates();
    }

    private void registerTrackReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.mwave.INTENT_CURRENT_TRACK_PLAYING");
        filter.addAction("action.mwave.INTENT_SHOW_ADS_BACK_PLAYER");
        // activity is set in onCreate before this runs. The receiver is unregistered in
        // onDestroy, and the two calls must stay paired.
        activity.registerReceiver(trackReceiver, filter);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can touch views. A
     * track-playing broadcast destroys the banner only while settings hold a non-empty playing id.
     * The back-player broadcast goes to loadInterstitialOnFirstRun, which acts only while the
     * stored count is 0.
     */
    public BroadcastReceiver trackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.mwave.INTENT_CURRENT_TRACK_PLAYING".equals(action)) {
                if (!TextUtils.isEmpty(settings.getIdPlaying())) {
                    hideBanner();
                }
            } else if ("action.mwave.INTENT_SHOW_ADS_BACK_PLAYER".equals(action)) {
                loadInterstitialOnFirstRun();
            }
        }
    };


    /**
     * Example: "3;x" splits to ["3","x"], and 3 is nonzero, so a non-cancelable
     * UpdateDialogFragment opens with the whole string as its argument. "0;x" shows nothing.
     * "abc;x" throws NumberFormatException, which is caught and printed, so no dialog appears.
     */
    public final void checkForUpdates() {
        // Runs on the main thread, where fragment transactions belong.
        Runnable check = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(versionApp)) {
                    try {
                        String[] data = versionApp.split(";");

                        // The length check matters because ";".split(";") drops trailing empty
                        // strings and returns an empty array, so data[0] would throw.
                        if (data.length > 0 && (Integer.parseInt(data[0]) !=0 )) {
                            UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment();

                            Bundle bundle = new Bundle();
                            bundle.putString("strVersionApp", versionApp);
                            updateDialogFragment.setArguments(bundle);
                            updateDialogFragment.setCancelable(false);
                            updateDialogFragment.show(MainActivity.this.getSupportFragmentManager(), "dialogupdates");
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        runOnUiThread(check);
    }

    /**
     * Inflated with a null parent because the dialog supplies its own container. It is not
     * cancelable, so the back key cannot dismiss it, and the transparent window background leaves
     * only the inflated layout visible.
     */
    public final void createLoadingDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.view_dialog_loading, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(v);
        loadingDialog = builder.create();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * The listener is set before init so that interstitial callbacks reach this activity. A banner
     * loads only when isServices is false and showBanner is 1 or 2; every other case hides the
     * footer. bannerFooter must already be found, which initAds does first.
     */
    public final void initIronSource(String appKey, String userId) {
        IronSource.setInterstitialListener(this);
        IronSource.setUserId(userId);
        IronSource.init(this, appKey);
        Log.e("init Main", "" + settings.isServices());
        if (!settings.isServices()) {
            if (settings.getShowBanner() == 1) {
                Log.e("init Main 1", "" + settings.isServices());
                loadBanner();
            } else if (settings.getShowBanner() == 2) {
                Log.e("init Main 2", "" + settings.isServices());
                loadBanner();
            } else {
                bannerFooter.setVisibility(View.GONE);
            }
        } else {
            bannerFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Page indices follow the add order below: genre 0, search 1, playlist 2, history 3, related
     * 4.
     */
    public final void initViewPager() {
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        List<Fragment> fragments = new ArrayList<>();
        genreFragment = new GenreFragment();
        searchFragment = new SearchFragment();
        playlistFragment = new PlaylistFragment();
        historyFragment = new HistoryFragment();
        relatedFragment = new RelatedFragment();
        fragments.add(genreFragment);
        fragments.add(searchFragment);
        fragments.add(playlistFragment);
        fragments.add(historyFragment);
        fragments.add(relatedFragment);

        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The offscreen limit equals the page count (5), so every page stays attached instead of
        // having distant pages destroyed while swiping.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Unchecks the previous item, then checks the one for the new position. Each
                // position must be a valid menu index, so the menu needs at least as many items as
                // there are pages.
                if (currentMenuItem != null) {
                    currentMenuItem.setChecked(false);
                } else {
                    bottomNavigation.getMenu().getItem(0).setChecked(false);
                }
                bottomNavigation.getMenu().getItem(position).setChecked(true);
                currentMenuItem = bottomNavigation.getMenu().getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Ads
     */
    public FrameLayout bannerFooter;

    /**
     * Created by loadBanner and removed from the footer by destroyBannerView.
     */
    public IronSourceBannerLayout bannerLayout;

    public final void findBannerFooter() {
        bannerFooter = findViewById(R.id.banner_footer);
    }

    /**
     * Values 1 and 2 both show the loading dialog and request an interstitial; any other value
     * does nothing. loadInterstitialAd dismisses the dialog again right after sending the request.
     */
    public final void loadAdsByWeekRule() {
        if (settings.getShowHomeInters() == 1) {
            showLoadingDialog();
            loadInterstitialAd();
        } else if (settings.getShowHomeInters() == 2) {
            showLoadingDialog();
            loadInterstitialAd();
        }
    }

    /**
     * Same two-value rule as loadAdsByWeekRule but driven by the back-player setting; it is
     * reached only through loadInterstitialOnFirstRun.
     */
    public final void loadAdsByVersionRule() {
        if (settings.getShowIntersBackPlayer() == 1) {
            showLoadingDialog();
            loadInterstitialAd();
        } else if (settings.getShowIntersBackPlayer() == 2) {
            showLoadingDialog();
            loadInterstitialAd();
        }
    }

    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public final void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }


    /**
     * Removes the banner from the footer and hides it. A later loadBanner creates a new layout
     * rather than reusing this one.
     */
    public final void destroyBannerView() {
        IronSource.destroyBanner(bannerLayout);
        if (bannerFooter != null) {
            bannerFooter.removeView(bannerLayout);
            bannerFooter.setVisibility(View.GONE);
        }
    }

    public final void initAds() {
        Log.e("MainActivity ", "firstInitIronsourceAds 01");
        // Checks the mediation setup at startup and reports the result in the log.
        IntegrationHelper.validateIntegration(MainActivity.this);
        // Must run before initIronSourceDefault, because initIronSource changes bannerFooter's
        // visibility or adds the banner to it.
        findBannerFooter();
        initIronSourceDefault();

    }

    public final void initIronSourceDefault() {
        // The advertiser id is used as the IronSource user id.
        String userId = IronSource.getAdvertiserId(this);
        initIronSource(appKey, userId);

        // Get the Advertiser ID
        IronSource.getAdvertiserId(this);

        // Lets the SDK follow network state changes.
        IronSource.shouldTrackNetworkState(this, true);
    }

    public final void loadInterstitialAd() {
        // The load is asynchronous; the result arrives later in onInterstitialAdReady or
        // onInterstitialAdLoadFailed.
        IronSource.loadInterstitial();
        dismissLoadingDialog();
        Log.e(logTag, "loadInterstitialAdsIronSource 0001");
    }

    public final void loadBanner() {
        // The banner fills the footer at child index 0. The footer becomes visible only in
        // onBannerAdLoaded; a failed load is only logged and leaves the footer's visibility
        // unchanged.
        bannerLayout = IronSource.createBanner(this, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bannerFooter.addView(bannerLayout, 0, layoutParams);
        if (bannerLayout != null) {
            bannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    Log.d(logTag, "onBannerAdLoaded");
                    // banner loaded - present banner on activity
                    bannerFooter.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    Log.d(logTag, "onBannerAdLoadFailed " + error);
                }

                @Override
                public void onBannerAdClicked() {
                    Log.d(logTag, "onBannerAdClicked");
                }

                @Override
                public void onBannerAdScreenPresented() {
                    Log.d(logTag, "onBannerAdScreenPresented");
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    Log.d(logTag, "onBannerAdScreenDismissed");
                }

                @Override
                public void onBannerAdLeftApplication() {
                    Log.d(logTag, "onBannerAdLeftApplication");
                }
            });
            IronSource.loadBanner(bannerLayout);
        } else {
            Toast.makeText(this, "Banner null", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from the track-playing broadcast; the banner stays gone until loadBanner runs again.
     */
    public final void hideBanner() {
        destroyBannerView();
    }

    @Override
    public void onBackPressed() {
        // While the player is full screen (float status above 0), the back key broadcasts that
        // status to show the float and does not leave.
        // Otherwise nothing happens unless playlistFragment.canExit() is true.
        if (settings.getFloatStatus() > 0) {
            Intent intent = new Intent("action.mwave.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", settings.getFloatStatus());
            sendBroadcast(intent);
        } else {
            // When isServices is true, an enabled float (value above 0) lets the activity finish
            // while the services keep running. Otherwise a close-notification broadcast is sent
            // and the activity stays. When isServices is false, the exit dialog is shown instead.
            if (playlistFragment.canExit()) {
                if (settings.isServices()) {
                    if (settings.getFloatEnabled() > 0) {
                        finish();
                    } else {
                        Intent intent = new Intent("action.mwave.ACTION_NOTIFICATION_CLOSE");
                        sendBroadcast(intent);
                    }
                } else {
                    showExitDialog();
                }
            }
        }
    }

    /**
     * Exit clears the running flag before finishing, and onDestroy clears it again. Ok opens this
     * package's store page through AppUtils.openUrl. The dialog is cancelable, so tapping outside
     * only closes it.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).setTitle("Rate for us").setMessage(activity.getResources().getString(R.string.exit_app_messager)).setCancelable(true).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                settings.setActivityRunning(false);
                finish();
            }
        });
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=" + getPackageName());
            }
        });
        builder.create().show();
    }

    /**
     * The start-of-session interstitial rule applies only while isServices is false.
     */
    public void loadAdsIfNeeded() {
        if (!settings.isServices()) {
            loadAdsByWeekRule();
        }
    }

    /**
     * Loads at most once while the stored count stays nonzero. The count is set to 1 right after
     * the rule runs, even when the rule's setting is neither 1 nor 2 and nothing was requested.
     */
    public final void loadInterstitialOnFirstRun() {
        if (settings.getCountAdsBackPlayer() == 0) {
            loadAdsByVersionRule();
            settings.setCountAdsBackPlayer(1);
        }
    }

    /**
     * Shows the ad only if the SDK reports it ready; otherwise it only logs the ready state.
     */
    public void showInterstitialAd() {

        if (IronSource.isInterstitialReady()) {
            Log.e(logTag, "showInterstitial 777");
            IronSource.showInterstitial();
        }

        Log.e(logTag, "ready 99 = " + IronSource.isInterstitialReady());
    }

    /**
     * The closed, show-failed and load-failed callbacks each dismiss the loading dialog, so it
     * cannot stay on screen after the ad flow ends.
     */
    @Override
    public void onInterstitialAdClosed() {
        dismissLoadingDialog();
        Log.e(logTag, "AdClosed = " + IronSource.isInterstitialReady());
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onInterstitialAdOpened() {
        Log.e(logTag + " ", "AdOpened = " + IronSource.isInterstitialReady());

    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        Log.e(logTag, "AdShowSucceeded = " + IronSource.isInterstitialReady());
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        Log.e(logTag, "ShowFailed = " + IronSource.isInterstitialReady());
        dismissLoadingDialog();
    }

    @Override
    public void onInterstitialAdClicked() {
        Log.e(logTag, "AdClicked = " + IronSource.isInterstitialReady());
    }

    /**
     * Setting values 0, 1 and 2 show the ad as soon as it loads. Any other value leaves the loaded
     * ad unshown.
     */
    @Override
    public void onInterstitialAdReady() {
        Log.e(logTag, "onInterstitialAdReady 0002");
        if (settings.getShowIntersBackPlayer() == 0) {
            showInterstitialAd();
        } else if (settings.getShowIntersBackPlayer() == 1) {
            showInterstitialAd();
        } else if (settings.getShowIntersBackPlayer() == 2) {
            showInterstitialAd();
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        dismissLoadingDialog();
        Log.e(logTag + " ", "AdLoadFailed Failed = " + IronSource.isInterstitialReady());
    }


    /**
     * Destroy
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before unregistering; unregisterReceiver fails if trackReceiver was never
        // registered.
        settings.setActivityRunning(false);
        unregisterReceiver(trackReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        settings.setActivityRunning(true);
        // On every resume while isServices is false, both services are started again once overlays
        // are allowed. startService on a running service only delivers a new start command.
        // Without the permission nothing starts here; the request path from onCreate covers that
        // case.
        if (!settings.isServices()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    startService(new Intent(this, ServiceFloating.class));
                    startService(new Intent(activity, PlayerService.class));
                }
            } else {
                startService(new Intent(this, ServiceFloating.class));
                startService(new Intent(activity, PlayerService.class));
            }
        }
    }


    @SuppressLint("LongLogTag")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the overlay request code 1234 from onCreate are handled here.
        if (requestCode == 1234) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // Ask again until the overlay permission is granted
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1234);
                } else {
                    startService(new Intent(this, ServiceFloating.class));
                    startFloatingService();
                }
            }
        }
    }

    /**
     * runInBackground sleeps about 100 ms, and the post-execute step then starts PlayerService. An
     * interrupted sleep is caught and printed, so runInBackground still returns normally.
     */
    public final void startFloatingService() {
        new BackgroundTask(this) {
            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                MainActivity.this.startService(new Intent(activity, PlayerService.class));
            }
        }.start();
    }
}
