/*
 * Robolectric tests of the TV API repository taken from ExApplication.dependencies, run against
 * one TvApiStandIn server shared by the whole class through a JUnit class rule. Before each test a
 * session token is stored, local broadcasts are reset and the redirect flag is cleared, so what a
 * 401 in one test left behind does not reach the next. Tests read channels, EPG, lineup and
 * programmes through the repository, parse lineup and LPVR JSON with TvApiGson directly, and check
 * that an expired session opens the login screen.
 */
package data

import android.app.Activity
import android.os.Looper
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.TvApiStandIn
import app.norvator.tv.norvator.resetLocalBroadcasts
import app.norvator.tv.norvator.ds.network.interceptor.UnauthenticatedResponseException
import app.norvator.tv.norvator.model.LpvrRecordingsResponse
import app.norvator.tv.norvator.model.channel.Type
import app.norvator.tv.norvator.login.LoginActivity
import config.FlavorConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class TvApiRepositoryTest {

    companion object {
        @JvmField @ClassRule
        val standIn = TvApiStandIn()
        private val tvApi get() = standIn.server
    }

    /**
     * Looked up on each access, so every use goes through the application's current dependencies.
     */
    private val repository get() = ExApplication.dependencies.tvApi()

    private fun session() = TvApiSession(RuntimeEnvironment.getApplication())

    @Before
    fun logIn() {
        session().token = "session-token-1"
        resetLocalBroadcasts()
        ExApplication.redirectIsBeingHandled = false
    }

    @Test
    fun channelsAreReadWithTheirStreamSources() {
        val channels = repository.channels()
        assertEquals(listOf("ch1", "ch2", "ch3"), channels.map { it.channelAsset.id })
        val news = channels[0]
        assertEquals(1, news.channelAsset.logicalChannelNumber)
        assertEquals(Type.OTT, news.qos.type)
        assertEquals("hls", news.qos.params)
        assertEquals("video", news.qos.mediaType)
        assertTrue(news.hasOttStream)
        assertFalse(channels[1].hasOttStream)

        // The ott filter leaves out ch2, the channel shown above to have no OTT stream.
        assertEquals(listOf("ch1", "ch3"), repository.channels("ott").map { it.channelAsset.id })
    }

    @Test
    fun epgHoldsTheProgrammesOverlappingTheWindow() {
        val channels = repository.channels()
        val start = Instant.parse("2026-01-10T06:45:00Z").toEpochMilli()
        val end = Instant.parse("2026-01-10T07:10:00Z").toEpochMilli()

        // The window is 25 minutes; ch1's first programme starts 45 minutes before it and is kept
        // because it ends inside it. A channel with nothing in the window gets no key at all
        // rather than an empty list.
        val epg = repository.epg(channels, start, end)

        assertEquals(listOf("Morning News", "Weather"), epg.getValue("ch1").map { it.title })
        assertEquals(listOf("Football Live"), epg.getValue("ch2").map { it.title })
        assertFalse(epg.containsKey("ch3"))
        val news = epg.getValue("ch1")[0]
        assertEquals(Instant.parse("2026-01-10T06:00:00Z").toEpochMilli(), news.startTime)
        assertEquals(Instant.parse("2026-01-10T07:00:00Z").toEpochMilli(), news.endTime)
        assertTrue(news.isRestartAvailable)
    }

    @Test
    fun lineupKeepsAllowedChannelsWithTheirOfferFlags() {
        val lineup = repository.lineup()
        assertEquals(3L, lineup.version)
        assertEquals(7, lineup.days)
        assertEquals(listOf("ch1", "ch2", "ch3"), lineup.channels.map { it.id })
        val (news, sport, kids) = lineup.channels
        assertTrue(news.canUserPlayIt)
        assertTrue(news.isReplayOnCommunityLevel)
        assertTrue(news.isMobileDataAllowedInOffer)
        assertTrue(sport.canUserPlayIt)
        assertTrue(sport.availablePickMix)
        assertFalse(kids.canUserPlayIt)

        // The same lineup file parsed with pinAllowed false yields only ch1 and ch2, so the
        // deserializer itself drops channels by flavour.
        val noPins = TvApiGson.create(FlavorConstants(pinAllowed = false))
            .fromJson(RuntimeEnvironment.getApplication().javaClass.getResource("/tvapi/lineup.json")!!.readText(),
                app.norvator.tv.norvator.model.channel.Epg::class.java)
        assertEquals(listOf("ch1", "ch2"), noPins.channels.map { it.id })
    }

    @Test
    fun programTimesComeFromItsLocId() {
        // The locId parts are station, start and end in epoch millis: station 20, and duration
        // 1768033800000 − 1768026600000 = 7,200,000 ms.
        val programme = repository.program("20_1768026600000_1768033800000")
        assertEquals("Football Live", programme.title)
        assertEquals(20L, programme.stationId)
        assertEquals(1768026600000L, programme.startTime)
        assertEquals(7_200_000L, programme.duration)

        try {
            repository.program("99_1_2")
            fail("an unknown programme must fail the call")
        } catch (expected: retrofit2.HttpException) {
            assertEquals(404, expected.code())
        }
    }

    @Test
    fun lpvrAnswersAreReadAsRecordingsOrAsAFailure() {
        val gson = TvApiGson.create(FlavorConstants())
        val ok = gson.fromJson("""{"succeeded":true,"recordings":[{"start":"2026-01-10T06:00:00Z","title":"Morning News"}]}""",
            LpvrRecordingsResponse::class.java)
        assertTrue(ok.isSuccess)
        assertEquals(Instant.parse("2026-01-10T06:00:00Z").toEpochMilli(), ok.recordings.single().startTime)

        // The same response type reads an object or a bare string; the string "recorder timeout"
        // becomes a failure whose error is timeout.
        val timeout = gson.fromJson("\"recorder timeout\"", LpvrRecordingsResponse::class.java)
        assertFalse(timeout.isSuccess)
        assertEquals("timeout", timeout.error)
    }

    @Test
    fun anExpiredSessionOpensTheLoginOnTheScreenInFront() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        // The token "expired" gets a 401; the call throws, and after idling, the login is started
        // for result from the activity in front.
        session().token = "expired"
        try {
            repository.lineup()
            fail("a 401 answer must fail the call")
        } catch (expected: UnauthenticatedResponseException) {
            assertEquals("session expired", expected.message)
        }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(LoginActivity::class.java.name,
            shadowOf(screen.get()).nextStartedActivityForResult.intent.component?.className)
        // Torn down so this activity does not stay in front for later tests.
        screen.pause().stop().destroy()
    }
}
