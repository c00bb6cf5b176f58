/*
 * Robolectric tests of the app's ads, driven through real process lifecycle events and checked by
 * the load and show counts that AdStandIn keeps for the application. App-open ads follow the
 * stored count of app starts and the no-ads setting. The interstitial controller is checked for a
 * single pending load, a reload after a show, the no-ads gate and a retry after a failed load.
 * Each test starts from a reset process lifecycle, so starts left by earlier tests do not count.
 */
package com.galrivia.wastickerapps.emojidom.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerContentProvider;
import com.galrivia.wastickerapps.emojidom.free.ui.EntryActivity;
import com.galrivia.wastickerapps.emojidom.free.utils.AppOpenManager;
import com.galrivia.wastickerapps.emojidom.free.utils.PreferencesStore;
import com.google.android.gms.ads.AdStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.AdController;

/** Ads as the app wires them: app-open ad by app starts, interstitial behind the no-ads gate. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String PACKAGE = "com.galrivia.wastickerapps.emojidom.free";

    private WastickerApplication app;
    private PreferencesStore settings;

    @Before
    public void setUp() {
        AdStandIn.reset();
        app = (WastickerApplication) RuntimeEnvironment.getApplication();
        settings = app.getSettings();
        freshProcess();
        // the observer that this app's AppOpenManager added on creation
        ProcessLifecycleOwner.get().getLifecycle().addObserver(ReflectionHelpers.getField(app, "appOpenManager"));
        // Starts are counted from zero, so the fetch on the fourth start and the show on the fifth
        // line up with each test's own startApp calls.
        settings.setAppOpenEventsAmount(0);
        // What Android does for the manifest's lifecycle-process provider: ProcessLifecycleOwner
        // now follows this app's activities.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, PACKAGE + ".lifecycle-process");
    }

    @After
    public void tearDown() {
        AdStandIn.reset();
        freshProcess();
    }

    /**
     * ProcessLifecycleOwner and AppOpenManager.isShowing are one per JVM: earlier tests left their
     * apps' observers and started activities in them. Back to a process just started.
     */
    private static void freshProcess() {
        LifecycleOwner process = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "mRegistry", new LifecycleRegistry(process));
        ReflectionHelpers.setField(process, "mStartedCounter", 0);
        ReflectionHelpers.setField(process, "mResumedCounter", 0);
        // Pause and stop are marked as already sent, so the next activity start counts as a fresh
        // ON_START, as after a cold launch.
        ReflectionHelpers.setField(process, "mPauseSent", true);
        ReflectionHelpers.setField(process, "mStopSent", true);
        ReflectionHelpers.setStaticField(AppOpenManager.class, "isShowing", false);
    }

    private int count(String action, String format) {
        return AdStandIn.count(app, action, format);
    }

    /** One app start: an activity comes to the front (process ON_START), then the app goes away. */
    private void startApp() {
        // Start and stop take the started counter from 1 back to 0; ON_STOP must go out before the
        // next call, or the next startApp brings no new ON_START.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        // ProcessLifecycleOwner sends ON_STOP 700 ms after the last activity stopped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void appOpenAdIsFetchedBeforeTheFifthStartAndShownOnIt() {
        // Starts 1 to 3 load nothing, the fourth fetches the ad, and the fifth shows it and leaves
        // the stored start count at 0.
        for (int start = 1; start <= 3; start++) startApp();
        assertEquals(0, count("load", AdStandIn.APP_OPEN));
        startApp();
        assertEquals(1, count("load", AdStandIn.APP_OPEN));
        assertEquals(0, count("show", AdStandIn.APP_OPEN));
        startApp();
        assertEquals(1, count("show", AdStandIn.APP_OPEN));
        assertEquals(0, settings.getAppOpenEventsAmount());
    }

    @Test
    public void noAppOpenAdWithNoAds() {
        settings.setNoAdsPurchased(true);
        for (int start = 1; start <= 5; start++) startApp();
        // Starts are still counted with no-ads bought; only the loading and showing stop.
        assertEquals(5, settings.getAppOpenEventsAmount());
        assertEquals(0, count("load", AdStandIn.APP_OPEN) + count("show", AdStandIn.APP_OPEN));
    }

    @Test
    public void entryActivityWaitsWhileTheAppOpenAdShows() {
        Robolectric.setupContentProvider(StickerContentProvider.class, PACKAGE + ".stickercontentprovider");
        List<Runnable> background = new ArrayList<>();
        // Background tasks are held in this list instead of run, so the test picks when they
        // finish: while the ad is up.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // With 3 starts stored, this startApp is the fourth, which fetches the ad, and
        // EntryActivity's launch is the fifth, which shows it.
        settings.setAppOpenEventsAmount(3);
        startApp();
        // Set after the fetch and before the show; the test then expects EntryActivity to wait
        // until 10 seconds of main-looper time have passed.
        AdStandIn.displayMillis = 10_000;
        ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
        assertEquals(1, count("show", AdStandIn.APP_OPEN));

        // the packs are loaded while the ad is on screen: EntryActivity keeps them
        for (Runnable task : background) task.run();
        ShadowLooper.idleMainLooper();
        // The packs are loaded but the ad is still up: no next screen is started and EntryActivity
        // stays.
        assertNull(shadowOf(entry.get()).getNextStartedActivity());
        assertFalse(entry.get().isFinishing());

        // Once the ad's time has passed, EntryActivity starts the next screen and finishes.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotNull(shadowOf(entry.get()).getNextStartedActivity());
        assertTrue(entry.get().isFinishing());
    }

    @Test
    public void interstitialIsShownOnceAndReloadedAfterDismissal() {
        Activity activity = activity();
        AdController ads = app.getInterstitialAdController();
        assertFalse(ads.showAd(activity));
        ads.loadAd();
        // A second load while the first ad is still held makes no new request.
        ads.loadAd();
        assertEquals(1, count("load", AdStandIn.INTERSTITIAL));

        assertTrue(ads.showAd(activity));
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("show", AdStandIn.INTERSTITIAL));
        // After the show and the idle, a second load has been made, which is why the next showAd
        // succeeds.
        assertEquals(2, count("load", AdStandIn.INTERSTITIAL));
        assertTrue(ads.showAd(activity));
    }

    @Test
    public void interstitialGateLoadsAndShowsNothingWithNoAds() {
        Activity activity = activity();
        AdController ads = app.getInterstitialAdController();
        settings.setNoAdsPurchased(true);
        ads.loadAd();
        assertEquals(0, count("load", AdStandIn.INTERSTITIAL));

        settings.setNoAdsPurchased(false);
        ads.loadAd();
        // An ad loaded while ads were allowed is still held back once no-ads is bought: the gate
        // is checked again at show time.
        settings.setNoAdsPurchased(true);
        assertFalse(ads.showAd(activity));
        assertEquals(0, count("show", AdStandIn.INTERSTITIAL));
    }

    @Test
    public void failedInterstitialLoadIsRetriedByTheNextLoad() {
        Activity activity = activity();
        AdController ads = app.getInterstitialAdController();
        // Only the next interstitial load fails; the following loadAd must request again and not
        // stay stuck.
        AdStandIn.failNextLoad(AdStandIn.INTERSTITIAL);
        ads.loadAd();
        assertFalse(ads.showAd(activity));
        ads.loadAd();
        assertTrue(ads.showAd(activity));
    }
}
