/*
 * Compares the music stream volume on each change notification with the last value it saw,
 * starting from the volume read at construction, and calls the listener only when the number
 * differs. Notifications arrive on the handler given to the constructor.
 */
package gardenor.ui.player

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler

/**
 * Watches the system settings and reports the music stream volume to [listener] whenever it
 * changes.
 */
class VolumeContentObserver(
    context: Context,
    handler: Handler,
    private val listener: OnAudioVolumeChangedListener
) : ContentObserver(handler) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // A settings change that leaves the volume the same, e.g. 7 then 7, is dropped.
        if (currentVolume != previousVolume) {
            previousVolume = currentVolume
            listener.onAudioVolumeChanged(currentVolume)
        }
    }

    interface OnAudioVolumeChangedListener {
        fun onAudioVolumeChanged(currentVolume: Int)
    }
}
