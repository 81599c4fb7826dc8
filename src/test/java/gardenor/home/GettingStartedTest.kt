/*
 * Covers the getting-started screen and the video player. home() logs in and clears the queued
 * start intents, so the onboarding request never reaches followNext(). One test opens each
 * checklist card's screen and checks that the extension step makes the server record a mail
 * request. The other opens the player from the password tab's zero state and toggles the mute on
 * the music stream.
 */
package gardenor.home

import android.content.Context
import android.media.AudioManager
import android.view.View
import com.google.android.material.tabs.TabLayout
import gardenor.AppTest
import gardenor.R
import gardenor.ui.getting_started.GettingStartedCreateAliasActivity
import gardenor.ui.getting_started.GettingStartedFragment
import gardenor.ui.getting_started.GettingStartedInstallExtActivity
import gardenor.ui.getting_started.GettingStartedWidgetActivity
import gardenor.ui.home.HomeActivity
import gardenor.ui.player.ExoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Getting started and the video player. */
class GettingStartedTest : AppTest() {

    private fun home(sub: String): HomeActivity =
        (login(withKeyStore(sub)) as HomeActivity).also { shadowOf(app).clearNextStartedActivities() }

    @Test
    fun checklistCardsOpenTheirFlowsAndExtensionMailReachesServer() {
        val home = home("gina")
        val card = home.findViewById<View>(R.id.gettingStartedCard)
        // The card shows on the dashboard, and its button opens getting started.
        waitFor("getting-started card") { card.isShown }
        card.findViewById<View>(R.id.button).performClick()
        waitFor("getting started") { home.current() is GettingStartedFragment }
        // The getting-started screen has two tabs.
        assertEquals(2, home.findViewById<TabLayout>(R.id.gsTabsLayout).tabCount)

        // Each checklist entry starts its own activity, which followNext() builds and returns.
        home.findViewById<View>(R.id.gsSaveAccount).performClick()
        assertTrue(followNext() is GettingStartedWidgetActivity)
        home.findViewById<View>(R.id.gtCreateAlias).performClick()
        assertTrue(followNext() is GettingStartedCreateAliasActivity)
        home.findViewById<View>(R.id.gsInstallExt).performClick()
        val ext = followNext() as GettingStartedInstallExtActivity
        click(ext, R.id.gsInstallExtButton)
        // The server's outbox must hold exactly one request, named CROSS_ON_BOARDING.
        waitFor("e-mail request") { servers.user("gina").outbox == listOf("CROSS_ON_BOARDING") }
        waitFor("back from the extension screen") { ext.isFinishing }
    }

    @Test
    fun playerOpensFromZeroStateAndTogglesSound() {
        val home = home("paul")
        home.selectTab(HomeActivity.Tab.PASSWORD)
        waitFor("password zero state") { home.findViewById<View>(R.id.placeHolderPlay)?.isShown == true }
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A nonzero volume makes the stream start unmuted, so the first toggle must mute it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        click(home, R.id.placeHolderPlay)
        val player = followNext() as ExoPlayerActivity
        // The loading view being gone is taken as the player being ready.
        waitFor("player ready") { player.findViewById<View>(R.id.loading).visibility == View.GONE }
        assertTrue(!audio.isStreamMute(AudioManager.STREAM_MUSIC))
        // Each press flips the mute on the music stream.
        click(player, R.id.soundExoPlayer)
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        click(player, R.id.soundExoPlayer)
        assertTrue(!audio.isStreamMute(AudioManager.STREAM_MUSIC))
    }
}
