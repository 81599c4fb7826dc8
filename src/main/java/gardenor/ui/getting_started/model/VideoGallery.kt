/*
 * Holds a video's title, thumbnail resource and video id.
 */
package gardenor.ui.getting_started.model

data class VideoGallery(
    val title: String,
    val thumbnail: Int,
    val videoId: String,
)
