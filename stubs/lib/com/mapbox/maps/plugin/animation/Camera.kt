// Stand-in for Mapbox Maps v10's camera animations plugin (not served by the Maven registry): moves the camera at once and reports the animation's end after its duration.
package com.mapbox.maps.plugin.animation

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap

enum class CameraAnimatorType { CENTER }

interface CameraAnimationsLifecycleListener {
    fun onAnimatorStarting(type: CameraAnimatorType, animator: ValueAnimator, owner: String?)
    fun onAnimatorInterrupting(type: CameraAnimatorType, runningAnimator: ValueAnimator, runningAnimatorOwner: String?, newAnimator: ValueAnimator, newAnimatorOwner: String?)
    fun onAnimatorEnding(type: CameraAnimatorType, animator: ValueAnimator, owner: String?)
    fun onAnimatorCancelling(type: CameraAnimatorType, animator: ValueAnimator, owner: String?)
}

fun interface Cancelable {
    fun cancel()
}

class MapAnimationOptions private constructor(val duration: Long?) {
    class Builder {
        private var duration: Long? = null
        fun duration(duration: Long) = apply { this.duration = duration }
        fun build() = MapAnimationOptions(duration)
    }

    companion object {
        fun mapAnimationOptions(block: Builder.() -> Unit) = Builder().apply(block).build()
    }
}

class CameraAnimationsPlugin internal constructor(private val map: MapboxMap) {

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<CameraAnimationsLifecycleListener>()
    private var running: Pair<ValueAnimator, Runnable>? = null

    fun addCameraAnimationsLifecycleListener(listener: CameraAnimationsLifecycleListener) {
        listeners.add(listener)
    }

    fun removeCameraAnimationsLifecycleListener(listener: CameraAnimationsLifecycleListener) {
        listeners.remove(listener)
    }

    fun easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null): Cancelable {
        cancel()
        val animator = ValueAnimator.ofFloat(0f, 1f)
        val end = Runnable {
            running = null
            ArrayList(listeners).forEach { it.onAnimatorEnding(CameraAnimatorType.CENTER, animator, null) }
        }
        running = animator to end
        map.setCamera(cameraOptions)
        // Listeners here hear of one CENTER animator that is never started, whatever the options
        // change; Mapbox reports a separate animator for each camera property it animates.
        ArrayList(listeners).forEach { it.onAnimatorStarting(CameraAnimatorType.CENTER, animator, null) }
        handler.postDelayed(end, animationOptions?.duration ?: 300L)
        return Cancelable { if (running?.second === end) cancel() }
    }

    internal fun cancel() {
        val (animator, end) = running ?: return
        running = null
        handler.removeCallbacks(end)
        ArrayList(listeners).forEach { it.onAnimatorCancelling(CameraAnimatorType.CENTER, animator, null) }
    }
}

val MapView.camera: CameraAnimationsPlugin
    get() = cameraPlugin

fun MapboxMap.easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) =
    view.camera.easeTo(cameraOptions, animationOptions)
