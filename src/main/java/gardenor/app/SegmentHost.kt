/*
 * Receives the Segment to display and is the host passed to onAttach.
 */
package gardenor.app

interface SegmentHost {
    fun showSegment(segment: Segment)
}
