/*
 * Runs master password authentication in an alert dialog and passes the resulting MessageDecoder
 * to a callback. show() and authenticate() both build a DefaultAuthenticationController and store
 * it through showSegment before opening the dialog. onStart then pushes that segment into the
 * content view and observes the host lifecycle until onStop. The companion create functions call
 * back at once with a cached decoder when the master key mode allows it and one is present,
 * returning a no-op DialogInterface; otherwise they open a new dialog.
 */
package gardenor.ui.mpf

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import org.koin.core.qualifier.TypeQualifier
import gardenor.R
import gardenor.app.Segment
import gardenor.di.android.scopeOf
import gardenor.security.MessageDecoder
import gardenor.security.lockscreen.MessageDecoderCache
import gardenor.settings.UserSettings
import gardenor.ui.mpf.controller.DefaultAuthenticationController
import gardenor.utils.Provider
import gardenor.utils.getValue
import gardenor.view.setSecureFlag

/**
 * Displays a [MasterPasswordAuthenticationView] inside a [Dialog].
 */
class MasterPasswordAuthenticationDialog(context: Context, private val lifecycle: Lifecycle) :
    AlertDialog(context), LifecycleObserver {

    var dismissDelay: Long = 250
        private set

    /**
     * Resolved lazily because findViewById only finds the view after onCreate has set the content
     * view; the !! throws if the layout lacks it.
     */
    private val authenticationView: MasterPasswordAuthenticationView by lazy {
        findViewById<MasterPasswordAuthenticationView>(com.gardenor.application.R.id.masterPasswordView)!!
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        authenticationView.pauseSegments()
        dismiss()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        authenticationView.resumeSegments()
    }

    constructor(fragment: Fragment) : this(fragment.requireContext(), fragment.lifecycle)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate, since window features can only be requested before the
        // content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        setTitle(R.string.a11y_masterkey_window_opening)
        setContentView(R.layout.dialog_master_password_authentication)

        window!!.run {
            setSecureFlag(true)
            // AlertDialog may set these when its content has no input view at build time; clearing
            // them lets the password field take focus and raise the soft keyboard.
            clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
        }
    }

    override fun onStart() {
        super.onStart()
        // requireNotNull throws if the dialog reached onStart without going through showSegment,
        // the only place that sets segment.
        authenticationView.pushSegment(requireNotNull(segment))
        lifecycle.addObserver(this)
    }

    override fun onStop() {
        lifecycle.removeObserver(this)
        super.onStop()
    }

    private var segment: Segment? = null

    fun dismissAfter(delay: Long) {
        // Posted on the authentication view so the dismissal runs on the UI thread after delay
        // milliseconds, for example 250 ms with the default dismissDelay.
        authenticationView.postDelayed({
            dismiss()
        }, delay)
    }

    override fun show() {
        authenticate {}
    }

    fun authenticate(callback: (decoder: MessageDecoder) -> Unit) {
        val controller = DefaultAuthenticationController(
            object : DefaultAuthenticationController.Callback {
                override fun onSuccess(decoder: MessageDecoder) {
                    callback(decoder)
                    dismissAfter(dismissDelay)
                }

                override fun onCancel() {
                    dismiss()
                }
            }
        )
        showSegment(controller)
    }

    fun showSegment(segment: Segment) {
        // Stored before super.show() because showing the dialog triggers onStart, which reads this
        // field.
        this.segment = segment
        super.show()
    }

    companion object {
        /**
         * Returned when a cached decoder was used; its cancel and dismiss do nothing, since no
         * dialog was opened.
         */
        private val dummyDialog = object : DialogInterface {
            override fun cancel() {
            }

            override fun dismiss() {
            }
        }

        fun create(
            fragment: Fragment,
            callback: (decoder: MessageDecoder) -> Unit
        ): DialogInterface {
            val mode: UserSettings.MasterKeyMode by fragment.scopeOf()
                .get<Provider<UserSettings.MasterKeyMode>>(TypeQualifier(UserSettings.MasterKeyMode::class))

            return create(fragment, mode.usePrivateKeyInCache, callback)
        }

        fun authenticate(fragment: Fragment, callback: (decoder: MessageDecoder) -> Unit) = create(fragment, callback)

        fun create(
            fragment: Fragment,
            usePrivateKeyInCache: Boolean,
            callback: (decoder: MessageDecoder) -> Unit
        ): DialogInterface {
            // With the cache allowed and holding a decoder, the callback runs synchronously and no
            // dialog appears; a null cache entry falls through to the password dialog.
            if (usePrivateKeyInCache) {
                val decoder = fragment.scopeOf().get<MessageDecoderCache>().get()
                if (decoder != null) {
                    callback(decoder)
                    return dummyDialog
                }
            }

            val dialog = MasterPasswordAuthenticationDialog(fragment)
            dialog.authenticate(callback)
            return dialog
        }
    }
}
