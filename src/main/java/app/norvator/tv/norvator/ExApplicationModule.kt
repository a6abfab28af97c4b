/*
 * Dagger module that builds the app-wide object graph from the ExApplication it is given. Most
 * providers are singletons; Context, DeepLinkValidator, the analytics tracker, the ExoPlayer, the
 * pause use case and the coroutine scope are unscoped and are called again on each injection. The
 * network objects form a chain: TvApiSession and the unauthenticated and backoff interceptors make
 * up the OkHttpClient, Retrofit builds TvApiService on that client, and TvApiRepository wraps the
 * service together with the SessionCache. Lifecycle observers are told apart by @Named qualifiers,
 * and each gets its own main-thread SupervisorJob scope.
 */
package app.norvator.tv.norvator

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import analytics.AnalyticsTracker
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.session.SetLangWatcher
import app.norvator.tv.norvator.marketing.emarsys.EmarsysEvent
import app.norvator.tv.norvator.model.consumable.Consumable
import app.norvator.tv.norvator.network.DeepLinkValidator
import kotlinx.coroutines.flow.MutableStateFlow
import invalidation.SessionInvalidator
import kotlinx.coroutines.flow.MutableSharedFlow
import language.LangHelper
import sessionhandling.SessionHandler
import settings.SettingsManager
import app.norvator.tv.norvator.ds.network.interceptor.UnauthenticatedInterceptor
import cache.SessionCache
import com.google.gson.Gson
import com.obteria.kplus.R
import common.DownloadProgressEvent
import common.FullStorageEvent
import common.NotificationResourcesProvider
import config.FlavorConstants
import core.CurrentActivityHolder
import dagger.Module
import dagger.Provides
import data.DataProvider
import data.TvApiGson
import data.TvApiRepository
import data.TvApiService
import data.TvApiSession
import emarsys.EmarsysHelper
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import listener.NetworkListener
import okhttp3.OkHttpClient
import player.PlayerSettings
import player.PlayerSetup
import broadcast.BroadcastIntentMap
import config.AppConfig
import firebase.FirebaseInitializer
import repository.DownloadToGoRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import store.StatsProvider
import usecase.PauseDownloadUseCase

/**
 * Provides the app-wide objects of [core.AppComponent].
 */
@Module
class ExApplicationModule(private val application: ExApplication) {

    /**
     * Unscoped, but it always returns the same application object, which lives as long as the
     * process.
     */
    @Provides fun context(): Context = application

    @Provides @Singleton fun flavorConstants() = FlavorConstants()

    /**
     * A single StatsProvider is shared by every tracker that records into the app's stats.
     */
    @Provides @Singleton fun statsProvider() = StatsProvider()

    @Provides @Singleton fun sessionCache() = SessionCache()

    @Provides @Singleton fun currentActivityHolder() = CurrentActivityHolder()

    @Provides @Singleton fun emarsysHelper() = EmarsysHelper()

    /** The start is done once its last step (the player set-up) has run. */
    @Provides @Singleton fun appConfig() = AppConfig(application) { PlayerSetup.isInitialized }

    @Provides @Singleton fun broadcastIntentMap() = BroadcastIntentMap()

    /** The server's texts by key; none are loaded yet, so each key reads as itself. */
    @Provides @Singleton fun translator() = translation.Translator()

    @Provides @Singleton fun firebaseInitializer() = FirebaseInitializer(application)

    /**
     * Unscoped: each injection gets a fresh validator.
     */
    @Provides fun deepLinkValidator() = DeepLinkValidator()

    @Provides @Singleton fun appSharedPrefs() = prefs.AppSharedPrefs(application)

    /**
     * Delegates to the singleton DataProvider, so the tracker comes from the one built in
     * dataProvider rather than from a new AnalyticsTracker here.
     */
    @Provides fun analyticsTracker(dataProvider: DataProvider) = dataProvider.analytics()

    /** The last marketing event, waiting for the screen that handles it. */
    @Provides @Singleton fun emarsysEventFlow(): MutableStateFlow<Consumable<EmarsysEvent>> = MutableStateFlow(Consumable(null))

    /**
     * A single daemon thread named "io" runs its tasks one at a time in submission order; as a
     * daemon it does not keep the JVM alive.
     */
    @Provides @Singleton @Named("io") fun ioExecutor(): Executor =
        Executors.newSingleThreadExecutor { Thread(it, "io").apply { isDaemon = true } }

    /**
     * The user agent joins the app name and the installed versionName with a slash; it is read
     * once, because the provider is a singleton.
     */
    @Provides @Singleton fun playerSettings(): PlayerSettings =
        PlayerSettings(userAgent = "${application.getString(R.string.app_name)}/${application.packageManager
            .getPackageInfo(application.packageName, 0).versionName}")

    /**
     * Gson configured for the TV API by flavor; the same instance serves the Retrofit converter
     * and the backoff interceptor.
     */
    @Provides @Singleton fun tvApiGson(flavorConstants: FlavorConstants): Gson = TvApiGson.create(flavorConstants)

    @Provides @Singleton fun tvApiSession() = TvApiSession(application)

    /**
     * Interceptors see the request in the order they are added: session first, then the
     * unauthenticated check, then backoff, so the later two receive requests already changed by
     * the session.
     */
    @Provides @Singleton fun okHttpClient(session: TvApiSession, backoffEvent: events.BackoffEvent, gson: Gson): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(session)
        .addInterceptor(UnauthenticatedInterceptor(application))
        .addInterceptor(app.norvator.tv.norvator.ds.network.interceptor.BackoffInterceptor(backoffEvent, gson))
        .build()

    /**
     * The base url is read once, at first injection, and responses are parsed with the TV API
     * Gson.
     */
    @Provides @Singleton fun tvApiService(client: OkHttpClient, gson: Gson): TvApiService = Retrofit.Builder()
        .baseUrl(TvApiRepository.baseUrl())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(TvApiService::class.java)

    @Provides @Singleton fun tvApiRepository(service: TvApiService, sessionCache: SessionCache) =
        TvApiRepository(service, sessionCache)

    /**
     * The tracker is built here around the shared StatsProvider rather than coming from the
     * analyticsTracker provider.
     */
    @Provides @Singleton fun dataProvider(statsProvider: StatsProvider, playerSettings: PlayerSettings,
                                          tvApiRepository: TvApiRepository) =
        DataProvider(AnalyticsTracker(statsProvider), playerSettings, tvApiRepository)

    @Provides @Singleton fun networkReceiver(): NetworkReceiver {
        // lateinit lets the listener lambda refer to the receiver it is itself passed to; the
        // variable is assigned as soon as the constructor returns.
        lateinit var receiver: NetworkReceiver
        // The receiver keeps the connection type the system reports, so awaitConnected knows it.
        receiver = NetworkReceiver(application,
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            NetworkListener { receiver.setCurrentConnectionType(it) })
        return receiver
    }

    @Provides @Singleton fun appStateEvent(statsProvider: StatsProvider) = appstate.AppStateEvent(statsProvider)

    /** Reports each move of the app to the foreground or background, and keeps notification blocking with the stored state. */
    @Provides @Singleton @Named("appState") fun appStateObserver(flavorConstants: FlavorConstants, sharedPrefs: prefs.AppSharedPrefs,
                                                                appStateEvent: appstate.AppStateEvent): LifecycleObserver =
        app.norvator.tv.norvator.common.AppLifecycleListener(application, flavorConstants, sharedPrefs,
            CoroutineScope(SupervisorJob() + Dispatchers.Main), appStateEvent)

    /** Applies a language changed in the user's settings when the app comes back, and reloads. */
    @Provides @Singleton @Named("session") fun sessionObserver(repository: TvApiRepository, sessionCache: SessionCache,
                                                               session: TvApiSession): LifecycleObserver =
        SetLangWatcher(SettingsManager(repository), LangHelper(application), SessionInvalidator(sessionCache),
            SessionHandler(session), CoroutineScope(SupervisorJob() + Dispatchers.Main), MutableSharedFlow(),
            Dispatchers.IO)

    /**
     * One BackoffEvent is shared by the backoff interceptor and the error observer.
     */
    @Provides @Singleton fun backoffEvent() = events.BackoffEvent()

    /** Shows the backoff, full-storage and progress dialogs on the current screen, and the no-connection screen when the network is lost. */
    @Provides @Singleton @Named("error") fun errorObserver(backoffEvent: events.BackoffEvent, translator: translation.Translator,
                                                           fullStorageEvent: FullStorageEvent, networkReceiver: NetworkReceiver): LifecycleObserver {
        // The SupervisorJob keeps one failed child coroutine from cancelling the observer's
        // others.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // API 24 and later watch the network through the ConnectivityManager; older versions use
        // the NetworkReceiver instead.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            app.norvator.tv.norvator.stats.errors.ErrorHandlerImpApi24(application, backoffEvent, scope, translator, fullStorageEvent,
                application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        else app.norvator.tv.norvator.stats.errors.ErrorHandlerImpApi19(application, backoffEvent, scope, translator, fullStorageEvent, networkReceiver)
    }

    /**
     * Playback and sync observers do nothing, since every DefaultLifecycleObserver callback is
     * empty by default.
     */
    @Provides @Singleton @Named("playback") fun playbackObserver(): LifecycleObserver = object : DefaultLifecycleObserver {}

    @Provides @Singleton @Named("sync") fun syncObserver(): LifecycleObserver = object : DefaultLifecycleObserver {}

    @Provides @Singleton fun downloadToGoRepository() = DownloadToGoRepository(application)

    /** A player for each screen that plays on its own (the offline player releases it). */
    @Provides fun exoPlayer(): com.google.android.exoplayer2.ExoPlayer =
        com.google.android.exoplayer2.ExoPlayer.Builder(application).build()

    @Provides @Singleton fun notificationResourcesProvider() = NotificationResourcesProvider(application)

    @Provides @Singleton fun downloadProgressEvent() = DownloadProgressEvent()

    @Provides @Singleton fun fullStorageEvent() = FullStorageEvent()

    /**
     * Unscoped, but the repository it wraps is the singleton DownloadToGoRepository.
     */
    @Provides fun pauseDownloadUseCase(repository: DownloadToGoRepository) = PauseDownloadUseCase(repository)

    /** A new scope for each download service; the service cancels it when it is destroyed. */
    @Provides fun coroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
