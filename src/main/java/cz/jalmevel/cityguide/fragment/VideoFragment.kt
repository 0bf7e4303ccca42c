/*
 * Builds its view in code as a VideoView with a MediaController anchored to it, and points it at
 * the URL in the video_url string. Playback starts as soon as the video is prepared, and leaving
 * the screen pauses it.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView
import cz.jalmevel.cityguide.R

// The city's video, streamed from the server, with play controls.
class VideoFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VideoView(inflater.context).apply {
            id = R.id.videoView
            setMediaController(MediaController(inflater.context).also { it.setAnchorView(this) })
            setVideoURI(Uri.parse(getString(R.string.video_url)))
            // Playback begins on its own once the video is ready, with no tap needed.
            setOnPreparedListener { start() }
        }

    override fun onPause() {
        super.onPause()
        (view as? VideoView)?.pause()
    }
}
