/*
 * Dagger component over ExApplicationModule. Its provision methods hand objects of the graph to
 * code that can't take constructor injection. Its inject methods fill the @Inject members of
 * instances the platform creates, such as services, activities, views and the Glide module.
 * @Singleton on the component ties singleton-scoped bindings to this one instance, so repeated
 * calls answer the same object for those bindings.
 */
package core

import androidx.lifecycle.LifecycleObserver
import app.norvator.tv.norvator.ExApplicationModule
import app.norvator.tv.norvator.ds.common.GlideModule
import broadcast.BroadcastIntentMap
import cache.SessionCache
import app.norvator.tv.norvator.fcm.InAppMessagingDeepLinkActivity
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService
import app.norvator.tv.norvator.introduction.IntroductionActivity
import analytics.AnalyticsTracker
import prefs.AppSharedPrefs
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.qr.ScannerInformationActivity
import app.norvator.tv.norvator.pick_mix.PickMixPinActivity
import app.norvator.tv.norvator.stb.StbPinActivity
import app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView
import repository.ProgramsRepository
import config.AppConfig
import config.FlavorConstants
import data.DataProvider
import data.TvApiSession
import translation.Translator
import emarsys.EmarsysHelper
import javax.inject.Named
import javax.inject.Singleton
import startup.Preloader
import startup.StartupInitializer
import store.StatsProvider
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

/**
 * The TV app's dependency graph; ExApplication builds it once in onCreate.
 */
@Singleton
@dagger.Component(modules = [ExApplicationModule::class])
interface AppComponent {
    /**
     * Each provision method answers whatever the module binds for its return type; for unscoped
     * bindings each call may build a new object.
     */
    fun dataProvider(): DataProvider
    fun flavorConstants(): FlavorConstants
    fun statsProvider(): StatsProvider
    fun sessionCache(): SessionCache
    fun currentActivityHolder(): CurrentActivityHolder
    fun startupInitializer(): StartupInitializer
    fun preloader(): Preloader
    fun emarsysHelper(): EmarsysHelper
    fun appConfig(): AppConfig
    fun broadcastIntentMap(): BroadcastIntentMap
    fun translator(): Translator
    fun tvApiSession(): TvApiSession
    fun tracker(): AnalyticsTracker
    fun appSharedPrefs(): AppSharedPrefs

    @Named("appState") fun appStateObserver(): LifecycleObserver
    @Named("session") fun sessionObserver(): LifecycleObserver
    @Named("error") fun errorObserver(): LifecycleObserver
    /**
     * These are unqualified, so the graph holds exactly one binding for each of these event types.
     */
    fun backoffEvent(): events.BackoffEvent
    fun fullStorageEvent(): common.FullStorageEvent
    @Named("playback") fun playbackObserver(): LifecycleObserver
    @Named("sync") fun syncObserver(): LifecycleObserver

    fun inject(downloadService: NorvatorDownloadService)
    fun inject(glideModule: GlideModule)
    fun inject(messagingService: MyFirebaseMessagingService)
    /**
     * Members-injection methods may carry any name; Dagger goes by the single parameter and the
     * Unit result.
     */
    fun injectDeepLink(activity: InAppMessagingDeepLinkActivity)
    fun injectIntroduction(activity: IntroductionActivity)
    fun inject(activity: app.norvator.tv.norvator.banner.OpenXActivity)
    fun inject(view: app.norvator.tv.norvator.banner.BannerView)
    fun inject(activity: ForceUpdateActivity)
    fun inject(activity: ScannerInformationActivity)
    fun inject(view: app.norvator.tv.norvator.player.suggestions.SuggestionsView)
    fun inject(view: app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView)
    fun inject(view: app.norvator.tv.norvator.player.ui.controls.PlayerControlsView)
    fun inject(view: app.norvator.tv.norvator.player.ui.controls.PlayerToolbarView)
    fun inject(activity: app.norvator.tv.norvator.webpage.WebPageActivity)
    fun inject(activity: app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity)
    fun inject(activity: app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity)
    fun inject(activity: app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginCodeActivity)
    fun inject(activity: app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity)
    fun inject(view: app.norvator.tv.norvator.cast.CastView)
    fun downloadToGoRepository(): repository.DownloadToGoRepository
    fun inject(activity: StbPinActivity)
    fun inject(activity: PickMixPinActivity)
    fun inject(view: SlotMachineGuideProgramsItemView)
    fun programsRepository(): ProgramsRepository
}
