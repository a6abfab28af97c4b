/*
 * Sets up the app process: onCreate builds the dependency graph into the companion's component,
 * then starts SDKs and observers in a fixed order. The companion exposes that graph to code that
 * has no context. As activity lifecycle callbacks, it tracks the resumed activity for the graph
 * and reports screens to analytics. It also attaches one shared RedirectReceiver to each resumed,
 * non-exempt activity, so that a local "re-login" broadcast opens the login screen once. A
 * counter, recreateStamp, lets activities notice after a login that they must recreate.
 */
package app.norvator.tv.norvator

import core.AppComponent
import core.ConsentManager
import core.DaggerAppComponent
import core.NotificationFilter
import core.PushManager
import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.multidex.MultiDexApplication
import app.norvator.tv.norvator.login.LoginActivity
import com.obteria.kplus.activity.ActivitySplash
import cache.Caches
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import analytics.AnalyticsHost
import config.AppConfig
import config.FlavorConstants
import util.isReloginExempt
import io.reactivex.exceptions.UndeliverableException
import download.DownloadServiceInjectable
import store.ViewModelStoreController
import store.StatsProvider
import data.DataProvider
import emarsys.EmarsysTracker
import locale.LocaleManager
import player.PlayerSetup
import retrofit2.HttpException
import rx.RxHooks
import startup.StartupTasks
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import ui.NoReloginScreen

open class ExApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks, DownloadServiceInjectable {

    private lateinit var dp: DataProvider
    /**
     * One receiver is shared by all activities; it is registered on resume and unregistered on
     * pause, so it points at most at the latest resumed activity.
     */
    private val redirectReceiver = RedirectReceiver()
    /**
     * Set when an activity starts and cleared only when that same activity is destroyed, so a
     * merely stopped activity stays here.
     */
    var currentStartedActivity: Activity? = null
        private set

    companion object {
        private const val TAG = "ExApplication"

        /**
         * Assigned once in onCreate; dependencies, settings, statsProvider and the other accessors
         * read it on every call and throw if used before then.
         */
        lateinit var component: AppComponent

        val dependencies: DataProvider
            get() = component.dataProvider()

        val settings: FlavorConstants get() = component.flavorConstants()

        lateinit var viewModelStoreController: ViewModelStoreController

        private lateinit var application: ExApplication

        fun instance(): ExApplication = application

        /** The graph's analytics part (its tracker) and the location permission's helper, as screens reach them. */
        fun analyticsComponent(): AppComponent = component

        fun permissionComponent(): PermissionHelper = PermissionHelper

        val statsProvider: StatsProvider
            get() = component.statsProvider()

        /**
         * An activity that kept an older value than this counter recreates itself in
         * recreateIfStale.
         */
        var recreateStamp = 0

        /**
         * Set by RedirectReceiver when it opens the login screen and reset in onLoggedIn, so
         * further re-login broadcasts are ignored meanwhile.
         */
        var redirectIsBeingHandled = false

        /**
         * Example: an activity saved stamp 0 and a login bumped recreateStamp to 1, so this
         * schedules a recreate and returns true; with equal stamps it returns false and does
         * nothing.
         */
        fun recreateIfStale(activity: Activity, stamp: Int): Boolean {
            return if (stamp != recreateStamp) {
                Log.i(TAG, "will recreate activity $activity")
                scheduleRecreate(activity)
                true
            } else false
        }

        /**
         * Caches are cleared first so the recreated activity loads fresh data; the recreate is
         * posted to the calling thread's looper, so it runs after the current callback returns and
         * needs a looper thread.
         */
        fun scheduleRecreate(activity: Activity) {
            component.sessionCache().clear()
            Caches.clear()

            Handler().post { restartActivity(activity) }
        }

        private fun restartActivity(activity: Activity) {
            activity.recreate()
        }

        private fun handleRxError(exception: Throwable) {
            // An UndeliverableException is replaced by its cause when it has one; otherwise the
            // throwable is kept as is.
            val exception = exception.let { it as? UndeliverableException }?.cause ?: exception

            // Redirect responses are not treated as crashes.
            if (exception is HttpException && exception.code() == 302) {
                return
            }

            // Everything else goes to the current thread's uncaught-exception handler; if none is
            // set, the error is dropped.
            val t = Thread.currentThread()
            t.uncaughtExceptionHandler?.uncaughtException(t, exception)
        }

        fun config(): AppConfig = component.appConfig()

        /**
         * A new AppServices is built on each call around the current stats provider.
         */
        @JvmStatic
        fun getAppServices(): core.AppServices = core.AppServices(statsProvider)

        /** A user has logged in: a later re-login opens the login screen again, and screens reload with the new session. */
        @JvmStatic
        fun onLoggedIn() {
            redirectIsBeingHandled = false
            component.sessionCache().clear()
            recreateSuspendedActivities()
        }

        @JvmStatic
        fun recreateSuspendedActivities() {
            // Only the counter changes here; activities recreate when they next call
            // recreateIfStale.
            recreateStamp++
            Log.i(TAG, "recreate suspended activities")
        }
    }

    /**
     * Created on the first call to usabilla(), not at startup.
     */
    private val usabilla by lazy { com.usabilla.sdk.ubform.Usabilla(this) }

    /** The feedback forms' SDK. */
    fun usabilla(): com.usabilla.sdk.ubform.Usabilla = usabilla

    /**
     * Runs at construction, before attachBaseContext and onCreate.
     */
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * Needs the component, so injection only works after onCreate has run.
     */
    override fun injectDownloadService(downloadService: NorvatorDownloadService) {
        component.inject(downloadService)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        LocaleManager.attach(this)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Matching uses hashCode; when a different activity is destroyed, both references stay
        // untouched.
        if (currentStartedActivity.hashCode() == activity.hashCode()) {
            currentStartedActivity = null
            redirectReceiver.clearActivity(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // No activity is current between a pause and the next resume.
        component.currentActivityHolder().setActivity(null)
        Log.v("DataChangeService", "onActivityPaused: ${activity.javaClass}")
        if (shouldSkipRedirect(activity)) return

        // Unregistering on pause means broadcasts reach the receiver only while a non-exempt
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(redirectReceiver)
    }

    override fun onActivityResumed(activity: Activity) {
        component.currentActivityHolder().setActivity(activity)

        // A screen is tracked only when the host gives a non-empty name; details are sent only
        // when it says it has them.
        if (activity is AnalyticsHost) {
            if (!TextUtils.isEmpty(activity.getScreenName())) {
                dp.analytics().trackScreen(activity, activity.getScreenName())
                if (activity.hasScreenDetails()) {
                    dp.analytics().trackScreenDetails(activity.getScreenName(), activity.getScreenDetails())
                }
            }
        } else {
            // Activities that are not hosts are only logged as an error; nothing is tracked for
            // them.
            logMissingStatsEngagement(activity)
        }

        // Exempt and splash screens are skipped, as in onActivityPaused.
        if (shouldSkipRedirect(activity)) return
        // The receiver's activity is set before registering, so a broadcast arriving at once has a
        // target.
        redirectReceiver.setActivity(activity)
        LocalBroadcastManager.getInstance(activity).registerReceiver(redirectReceiver, IntentFilter("re-login"))
    }

    override fun onActivityStarted(activity: Activity) {
        currentStartedActivity = activity
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onCreate() {
        super.onCreate()

        // The graph must exist before anything below, since dependencies, settings and the other
        // accessors read it.
        component = buildComponent()
        application = this

        dp = dependencies

        component.startupInitializer().initialize()

        component.preloader().preload()

        // not to send Crashlytics in debug builds
        val isReleaseBUild = "release" != "dev"
        // Firebase and Crashlytics collection are set up only when the flavor enables Crashlytics
        // and isReleaseBUild holds.
        if (settings.isCrashlyticsEnabled() && isReleaseBUild) {
            FirebaseApp.initializeApp(this)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isReleaseBUild)
        }

        EmarsysTracker.init(component.emarsysHelper())

        // Consent, the notification filter and push each start only when the flavor's constants
        // switch them on.
        if (settings.isConsentEnabled()) {
            ConsentManager.init(this)
        }

        if (settings.isNotificationFilterEnabled()) {
            NotificationFilter.setBuildType("release")
            NotificationFilter.setResources(resources)
        }

        if (settings.isPushEnabled()) {
            PushManager.init(this, false)
        }

        // From here on, this object receives every activity lifecycle callback.
        registerActivityLifecycleCallbacks(this)

        // register the existing observers now
        registerLifecycleObservers()

        StartupTasks.run()
        // From here on, Rx errors routed to the hook pass through handleRxError.
        setupRxErrorHandler()

        viewModelStoreController = ViewModelStoreController()

        PlayerSetup.init(this, dp.playerSettings())
    }

    private fun buildComponent(): AppComponent =
        DaggerAppComponent.builder().exApplicationModule(ExApplicationModule(this)).build()

    private fun shouldSkipRedirect(activity: Activity): Boolean {
        // Exempt activities and the splash screen never get the re-login receiver.
        return activity.isReloginExempt() || ActivitySplash::class.java.isInstance(activity)
    }

    private fun setupRxErrorHandler() {
        RxHooks.setErrorHandler { throwable -> handleRxError(throwable) }
    }

    private fun registerLifecycleObservers() {
        // These observers follow the whole process's lifecycle rather than a single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(component.appStateObserver())
        ProcessLifecycleOwner.get().lifecycle.addObserver(component.sessionObserver())
        ProcessLifecycleOwner.get().lifecycle.addObserver(component.playbackObserver())
        ProcessLifecycleOwner.get().lifecycle.addObserver(component.syncObserver())
        ProcessLifecycleOwner.get().lifecycle.addObserver(component.errorObserver())
        // NotificationFilter may return no callbacks, in which case nothing extra is registered.
        NotificationFilter.lifecycleCallbacks()?.let { registerActivityLifecycleCallbacks(it) }
    }

    private fun logMissingStatsEngagement(activity: Activity) {
        Log.e(TAG, "Activity: $activity must implement StatsEngagement !!!")
    }

    private class RedirectReceiver : BroadcastReceiver() {

        private var currentActivity: Activity? = null

        fun clearActivity(activity: Activity) {
            if (currentActivity == activity) {
                currentActivity = null
            }
        }

        fun setActivity(activity: Activity?) {
            currentActivity = activity
        }

        override fun onReceive(context: Context, intent: Intent) {
            Log.d(ExApplication.TAG, "Received re-login")
            // No login is opened when no activity is set, when the activity is a NoReloginScreen,
            // or when a re-login is already under way.
            val activeActivity = currentActivity.takeUnless {
                it == null || it is NoReloginScreen || redirectIsBeingHandled
            }

            activeActivity?.let {
                // The flag is set before login starts, so later broadcasts are dropped until
                // onLoggedIn resets it.
                redirectIsBeingHandled = true
                LoginActivity.startForRelogin(it, 1)
            }
        }
    }
}
