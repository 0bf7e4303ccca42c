// Stand-in for Mapbox Maps v10's viewport states (not served by the Maven registry).
package com.mapbox.maps.plugin.viewport.state

import com.mapbox.maps.plugin.viewport.data.FollowPuckViewportStateOptions

interface ViewportState

class FollowPuckViewportState internal constructor(val options: FollowPuckViewportStateOptions) : ViewportState
