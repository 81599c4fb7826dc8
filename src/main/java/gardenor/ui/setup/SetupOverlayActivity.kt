/*
 * Shows a setup screen that asks for the draw-over-other-apps permission while a demo clip from a
 * raw resource plays in a 16:9 view. The action button opens the system overlay settings page and
 * starts a 200 ms polling loop on the shared handler. Once the permission appears, the loop
 * relaunches this activity, and onResume or onActivityResult then closes it with a slide-down
 * exit. The ExoPlayer instance is rebuilt in every onResume and released in onPause on API 23 and
 * below, or in onStop above it; releasePlayer runs before each rebuild, so one player is held at a
 * time.
 */
package gardenor.ui.setup

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.widget.FrameLayout
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import kotlinx.android.synthetic.main.setup_overlay_activity.*
import gardenor.R
import gardenor.analytics.SetupSmartFieldIconEvent
import gardenor.ui.BaseActivity
import gardenor.utils.PermissionsUtil

class SetupOverlayActivity : BaseActivity() {

    companion object

    /**
     * Bound to the main looper because the activity is created on the UI thread; every poll goes
     * through this one handler, so onDestroy can remove them all with a single call.
     */
    private val handler = Handler()
    /**
     * Assigned in onCreate; the click listener and onDestroy both read it, so neither may run
     * before onCreate.
     */
    private lateinit var runnable: Runnable
    /**
     * Null until initVideoView runs, and null again after releasePlayer.
     */
    private var player: SimpleExoPlayer? = null

    /**
     * Every finish path, including both permission checks, leaves through this slide-down
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
    }

    private fun initVideoView() {
        // Sizes the video to 16:9 from the container width: a 1080 px container gives 1080 * 9 /
        // 16 = 607 px high, with the fraction dropped by integer division.
        val lp = setupOverlayVideoView.layoutParams as FrameLayout.LayoutParams
        lp.height = setupOverlayVideoContainer.width * 9 / 16
        lp.width = setupOverlayVideoContainer.width
        setupOverlayVideoView.layoutParams = lp

        val renderersFactory = DefaultRenderersFactory(applicationContext)
        val trackSelector =
            DefaultTrackSelector(AdaptiveTrackSelection.Factory(DefaultBandwidthMeter()))
        val loadControl = DefaultLoadControl()
        // Releases any player left from an earlier onResume before building a new one, so repeated
        // resumes never keep two players alive.
        releasePlayer()
        player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl)

        setupOverlayVideoView.player = player
        setupOverlayVideoView.useController = false
        val dataSpec = DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.video_fi_setup))
        val rawResourceDataSource = RawResourceDataSource(applicationContext)
        // Opened here so rawResourceDataSource.uri is read before it is passed to createMediaSource
        // below; closed again so the extractor can reopen it.
        var rawUri: Uri? = null
        try {
            rawResourceDataSource.open(dataSpec)
            rawUri = rawResourceDataSource.uri
            rawResourceDataSource.close()
        } catch (e: RawResourceDataSource.RawResourceDataSourceException) {
            e.printStackTrace()
        }

        // The factory returns the same data source on every call: the instance that was opened and
        // closed above.
        val dataSourceFactory =
            DataSource.Factory { rawResourceDataSource }
        val audioSource =
            ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(rawUri)

        player?.playWhenReady = true
        player?.repeatMode = 1

        player?.prepare(audioSource)
    }

    private fun releasePlayer() {
        player?.release()
        player = null
    }

    @SuppressLint("InlinedApi")
    private fun setupActionButton() {
        // setOnClickListener replaces the previous listener, so calling this on every resume still
        // leaves a single listener.
        setupOverlayActionButton.setOnClickListener {
            // Starts polling before leaving for the settings screen; the runnable keeps re-posting
            // itself until the permission is granted or onDestroy.
            handler.postDelayed(runnable, 200)
            startActivityForResult(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(
                        "package:$packageName"
                    )
                ), 40
            )
            analytics.trackEvent(SetupSmartFieldIconEvent())
        }
    }

    /**
     * Runs on return from the settings page whatever the request code or result code is; only the
     * current permission state decides whether to close.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (PermissionsUtil.hasOverlayPermission(this)) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.setup_overlay_activity)

        // Polls the overlay permission and brings this screen back once it is granted
        runnable = Runnable {
            if (PermissionsUtil.hasOverlayPermission(this)) {
                // This branch does not re-post, which ends the polling loop.
                val intent = Intent()
                intent.setClass(this, SetupOverlayActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this activity rather
                // than stacking a new one; its onResume then sees the permission and finishes.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .or(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .or(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                startActivity(intent)
            } else {
                // Re-posted every 200 ms until the permission is granted or onDestroy removes it.
                handler.postDelayed(runnable, 200)
            }
        }
    }

    override fun onDestroy() {
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    override fun onPause() {
        // Release is split by API level: up to 23 it happens here, above 23 in onStop. Either way,
        // onResume builds a fresh player afterwards.
        if (Util.SDK_INT <= 23) {
            releasePlayer()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Posted so that initVideoView runs on a later message, after layout has given the
        // container a width; read directly in onResume, the width could still be zero.
        setupOverlayActionButton.post {
            initVideoView()
        }

        setupActionButton()

        // If the permission is already granted, for example after the polling relaunch, the screen
        // closes at once.
        if (PermissionsUtil.hasOverlayPermission(this)) {
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) {
            releasePlayer()
        }
    }
}
