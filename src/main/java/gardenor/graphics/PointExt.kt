/*
 * Euclidean distance from this point to a coordinate; for example (0,0) to (3,4) gives 5.0.
 */
package gardenor.graphics

import android.graphics.Point

import kotlin.math.sqrt

internal fun Point.distanceTo(destX: Int, destY: Int): Double {
    val dx = (x - destX).toDouble()
    val dy = (y - destY).toDouble()
    return sqrt(dx * dx + dy * dy)
}
