/*
 * Lets the user choose a map location and hands it back to the parent fragment. newInstance stores
 * the starting coordinates, onCreate reads them, and onMapReady centres the camera there. Unless
 * useLocationPicketStaticPin is set, onMapReady also places a draggable marker. The button built
 * by addFab picks either the camera centre (static pin) or the marker's point. onPicked then posts
 * it as a Location to the parent's DefectViewModel and EventViewModel and to the parent's
 * ILocationPickerFragment callback, and the screen goes back. onDestroyView releases the
 * annotation manager and drops the marker and button references.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.plugin.annotation.Annotation
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationDragListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.gestures.gestures

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.defects.DefectViewModel
import cz.jalmevel.et_kutils.events.EventViewModel

class LocationPickerFragment : MapBoxMapFragment() {
    /**
     * Created only once by addFab; cleared in onDestroyView so a recreated view gets a new button.
     */
    var fab: AppCompatButton? = null

    var pointAnnotationManager: PointAnnotationManager? = null
    /**
     * Stays null in static pin mode; when it is null outside that mode, a click falls back to
     * defLat and defLng.
     */
    var draggableAnnotation: PointAnnotation? = null

    /**
     * Starting coordinates; overwritten from the arguments in onCreate.
     */
    var defLat = RC.general.defaultLocation.lat
    var defLng = RC.general.defaultLocation.lon

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        view?.findViewById<LinearLayoutCompat>(R.id.fabLinearLayout)?.visible(false)
        view?.findViewById<AppCompatImageButton>(R.id.backButton)?.setOnClickListener {
            activity.onBackPressed()
        }

        requireView().findViewById<CardView>(R.id.toolbarCardView).visible(true)
        requireView().findViewById<Toolbar>(R.id.fragmentToolbar).title = sectionTitle.trim()

        (activity as MainActivity).setSupportActionBar(requireView().findViewById(R.id.fragmentToolbar))

        (activity as MainActivity).handleBottomNavigation(false)

        // The fixed-pin frame shows only in static pin mode, matching the camera-centre pick done
        // by the button click.
        requireView().findViewById<FrameLayout>(R.id.locationPickerFrameLayout).visible(c.useLocationPicketStaticPin)
    }

    companion object {
        fun newInstance(lat: Double?, lng: Double?): LocationPickerFragment {
            val f = LocationPickerFragment()

            val b = Bundle()
            // Missing coordinates fall back to the default location, so both keys are always
            // present when the fragment is built here.
            b.putDouble("lat", lat ?: RC.general.defaultLocation.lat)
            b.putDouble("lng", lng ?: RC.general.defaultLocation.lon)
            f.arguments = b

            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            // Bundle.getDouble returns 0.0 for a missing key, so arguments not built by
            // newInstance and lacking "lat" start at latitude 0.
            defLat = this.getDouble("lat")
        }

        arguments?.apply {
            defLng = this.getDouble("lng")
        }
    }

    override fun onMapReady(savedInstanceState: Bundle?) {
        hideLoading()

        // Rotation is disabled, keeping the map orientation fixed while picking.
        mapView?.gestures?.rotateEnabled = false

        // Point takes longitude first, so defLng precedes defLat.
        val point = Point.fromLngLat(defLng, defLat)
        val cameraOptions = CameraOptions.Builder().center(point).zoom(15.0).build()
        mapboxMap?.apply {
            setCamera(cameraOptions)
        }

        // The marker bitmap is registered under this image id only when the style has no image by
        // that name yet.
        mapboxMap?.getStyle { style ->
            style.getStyleImage("iconToRefactor") ?:
                style.addImage("iconToRefactor", requireContext().getETBitmap(R.drawable.ic_map_marker))

            if (!c.useLocationPicketStaticPin) {
                // Kept in a field so onDestroyView can delete the annotations and destroy the
                // manager.
                pointAnnotationManager = view?.findViewById<MapView>(R.id.mapBoxMapView)?.annotations?.createPointAnnotationManager()?.apply {
                    draggableAnnotation = create(PointAnnotationOptions().withPoint(point)
                        .withIconImage(requireContext().getETBitmap(R.drawable.ic_map_marker))
                        .withIconAnchor(IconAnchor.BOTTOM)
                        .withDraggable(true))

                    addDragListener(object : OnPointAnnotationDragListener {
                        override fun onAnnotationDragStarted(annotation: Annotation<*>) {
                            // Keeps a reference to the dragged marker; the button click reads its
                            // point at click time.
                            draggableAnnotation = annotation as? PointAnnotation
                        }

                        override fun onAnnotationDrag(annotation: Annotation<*>) {
                        }

                        override fun onAnnotationDragFinished(annotation: Annotation<*>) {
                        }
                    })
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without an attached activity, no button is added.
        activity ?: return

        addFab(requireContext())
    }

    fun onPicked(point: Point?) {
        // Nothing is delivered without a parent fragment, because the view models are scoped to
        // it.
        parentFragment?.let {
            if (point != null) {
                // Only latitude and longitude are filled in; no other Location fields are set.
                val loc = Location("")
                loc.latitude = point.latitude()
                loc.longitude = point.longitude()
                // postValue delivers the value to observers on the main thread later, possibly
                // after this fragment has already gone back.
                ViewModelProvider(requireParentFragment()).get(DefectViewModel::class.java).apply {
                    position.postValue(loc)
                }
                ViewModelProvider(requireParentFragment()).get(EventViewModel::class.java).apply {
                    position.postValue(loc)
                }

                (parentFragment as? ILocationPickerFragment)?.locationPicked(point.latitude(), point.longitude())
            }
        }
    }

    fun onPickedStaticMid() {
        // The camera centre is taken as the picked point; nothing is delivered if the map or its
        // camera state is missing.
        mapboxMap?.cameraState?.center?.let {
            onPicked(it)
        }
    }

    fun addFab(context: Context) {
        fab ?: run {
            // Inflated without a parent, so the layout params adjusted below are the ones addView
            // assigns.
            fab = LayoutInflater.from(context).inflate(R.layout.layout_fab, null) as AppCompatButton

            fab?.apply {
                text = "Hotovo"

                view?.findViewById<CoordinatorLayout>(R.id.frameLayout)?.apply {
                    addView(fab)
                }

                // Turns the button into a full-width bar 50 dp high, 32 dp above the bottom with
                // 16 dp side margins.
                layoutParams = (layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
                    gravity = (Gravity.BOTTOM)
                    bottomMargin = 32.getDp()
                    rightMargin = 16.getDp()
                    leftMargin = 16.getDp()

                    width = CoordinatorLayout.LayoutParams.MATCH_PARENT
                    height = 50.getDp()
                }

                // In static pin mode the camera centre is picked; otherwise the marker point is
                // used, or the start point if there is no marker. Either way, the screen then
                // closes through back handling.
                setOnClickListener {
                    if (c.useLocationPicketStaticPin) onPickedStaticMid()
                    else draggableAnnotation?.let { onPicked(it.point) } ?: onPicked(Point.fromLngLat(defLng, defLat))

                    activity?.onBackPressed()
                }

                val colorPrimary = appContext.getThemeColor(R.attr.colorPrimary)
                background = GradientDrawable().apply {
                    setColor(colorPrimary)
                    // A 25 dp radius on a 50 dp high bar gives fully rounded ends.
                    cornerRadius = 25.0f.getDp().toFloat()
                }

                visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroyView() {
        // Clearing the manager, marker and button lets a recreated view build them fresh, since
        // addFab skips creation while fab is set.
        pointAnnotationManager?.deleteAll()
        pointAnnotationManager?.onDestroy()
        pointAnnotationManager = null
        draggableAnnotation = null
        fab = null

        super.onDestroyView()
    }
}
