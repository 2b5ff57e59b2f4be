/*
 * Gives a TrackSink for each track id and type, and receives the end of track setup and the seek
 * info.
 */
package extractor

interface OutputSink {
    fun openTrack(id: Int, trackType: Int): TrackSink

    fun finishTracks()

    fun setSeekInfo(seekInfo: SeekInfo)
}
