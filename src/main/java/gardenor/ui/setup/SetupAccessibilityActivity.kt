/*
 * Guides the user to turn on the accessibility service and closes once the service is connected.
 * Two listeners can end it. A local broadcast carrying
 * GardenorAccessibilityService.connectedAction finishes it directly. The enabled-services observer
 * brings this activity back to the front when the service appears in the list, and onResume then
 * re-checks it through updateView. Both listeners are registered in onCreate and removed in
 * onDestroy, so they keep working while the user is away in system settings. When the service is
 * enabled but isPermittedAndConnected is false, updateView switches the screen to an
 * "accessibility down" variant with a close button.
 */
package gardenor.ui.setup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import gardenor.R
import gardenor.analytics.SetupAccessibilityEvent
import gardenor.service.accessibility.GardenorAccessibilityService
import gardenor.ui.BaseActivity
import gardenor.utils.AccessibilityServicesObserver
import gardenor.utils.PermissionsUtil
import gardenor.utils.getThemeColor
import gardenor.view.setClickAction
import gardenor.view.show
import gardenor.widget.CompositeBadgeView

class SetupAccessibilityActivity : BaseActivity() {

    /**
     * Any broadcast that matches the connected-action filter ends the screen, whatever the intent
     * carries.
     */
    private val accessibilityServiceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    private val localBroadcastManager by lazy(LazyThreadSafetyMode.NONE) {
        LocalBroadcastManager.getInstance(this)
    }

    // Brings this screen back to the front once our service is among the enabled ones
    private val servicesObserver = AccessibilityServicesObserver(this) { _, enabledServices ->
        if (enabledServices.contains(GardenorAccessibilityService::class.java.name)) {
            startActivity(
                Intent(
                    this@SetupAccessibilityActivity,
                    SetupAccessibilityActivity::class.java
                ).apply {
                    // SINGLE_TOP with CLEAR_TOP reuses the existing instance instead of stacking a
                    // copy, so the resume that follows runs updateView again.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                })
        }
    }

    /**
     * True when the service is switched on in system settings but isPermittedAndConnected still
     * reports false.
     */
    private fun isAccessibilitySetupNeeded() =
        PermissionsUtil.isAccessibilityServiceEnabled(this) && !GardenorAccessibilityService.isPermittedAndConnected(
            this
        )

    private fun updateView() {
        // Checked first, so a resume after the service has connected closes the screen without
        // touching any views.
        if (GardenorAccessibilityService.isPermittedAndConnected(this)) {
            finish()
            return
        }
        // Only the enabled-but-not-connected case rewrites the views; otherwise the layout's own
        // text and badge stay as they are.
        if (isAccessibilitySetupNeeded()) {
            findViewById<ImageButton>(R.id.setupAccessibilityClose).show()
            findViewById<ImageButton>(R.id.setupAccessibilityClose).setClickAction {
                finish()
            }

            val compositeBadgeView = findViewById<CompositeBadgeView>(R.id.setupAccessibilityBadge)
            compositeBadgeView.mini.background = getDrawable(R.drawable.circle_red)
            compositeBadgeView.mini.icon = getDrawable(R.drawable.ic_close)
            compositeBadgeView.mini.color = getThemeColor(
                this,
                R.attr.colorOnRedDefaultHigh
            )

            findViewById<TextView>(R.id.setupAccessibilityTitle).text =
                resources.getString(R.string.setupscreen_accessibilitydown_title)

            findViewById<TextView>(R.id.setupAccessibilityDescription).text =
                resources.getString(R.string.setupscreen_accessibilitydown_description)

            findViewById<Button>(R.id.setupAccessibilityActionButton).text =
                resources.getString(R.string.ok)
        }

        // Set in both cases, so the action button always opens system accessibility settings with
        // request code 42 and logs a SetupAccessibilityEvent on each tap.
        findViewById<Button>(R.id.setupAccessibilityActionButton).setOnClickListener {
            startActivityForResult(
                Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),
                42
            )
            analytics.trackEvent(SetupAccessibilityEvent())
        }
    }

    /**
     * Every exit path goes through here, including the receiver, the observer-triggered resume and
     * the close button, so each one plays the slide-down animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setup_accessibility_activity)

        servicesObserver.register()
        localBroadcastManager.registerReceiver(
            accessibilityServiceReceiver,
            IntentFilter(GardenorAccessibilityService.connectedAction)
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // Matches the registrations in onCreate, so neither listener outlives the activity.
        servicesObserver.unregister()
        localBroadcastManager.unregisterReceiver(accessibilityServiceReceiver)
    }

    override fun onResume() {
        super.onResume()
        updateView()
    }
}
