package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import okhttp3.OkHttpClient
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun View.visible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Shows the view, growing it from no height to its measured height. */
fun View.expand() {
    measure(
        View.MeasureSpec.makeMeasureSpec((parent as? View)?.width ?: 0, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    val target = measuredHeight
    layoutParams.height = 0
    visibility = View.VISIBLE
    startAnimation(object : Animation() {
        override fun applyTransformation(t: Float, tr: Transformation?) {
            layoutParams.height = if (t == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (target * t).toInt()
            requestLayout()
        }
    }.apply { duration = 200 })
}

/** Shrinks the view to no height, then hides it. */
fun View.collapse() {
    val initial = measuredHeight
    startAnimation(object : Animation() {
        override fun applyTransformation(t: Float, tr: Transformation?) {
            if (t == 1f) visibility = View.GONE
            else layoutParams.height = initial - (initial * t).toInt()
            requestLayout()
        }
    }.apply { duration = 200 })
}

/** Runs [block] only when both values are non-null. */
inline fun <T1 : Any, T2 : Any, R> lets(p1: T1?, p2: T2?, block: (T1, T2) -> R): R? =
    if (p1 != null && p2 != null) block(p1, p2) else null

fun String?.notBlank(): String? = takeUnless { it.isNullOrBlank() }

/** "123" -> "1 2 3", so a screen reader reads numbers and codes one character at a time. */
fun String?.spaceAfterChar(): String = this?.toList()?.joinToString(" ") ?: ""

/** Lower case without diacritics, for searching. */
fun String.normalize(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD).replace("\\p{Mn}+".toRegex(), "").lowercase(Locale.ROOT)

fun String.toDate(format: String): Date? =
    try { SimpleDateFormat(format, Locale.getDefault()).parse(this) } catch (e: Exception) { null }

fun Date.toString(format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(this)

/** Delivers the first value to [observer], then stops observing. */
fun <T> LiveData<T>.observeOnce(observer: (T) -> Unit) {
    observeForever(object : Observer<T> {
        override fun onChanged(t: T) {
            removeObserver(this)
            observer(t)
        }
    })
}

/** Starts [intent] from [fragment] when some activity can handle it. */
fun Any.startSafe(fragment: Fragment, intent: Intent) {
    fragment.context?.let { IntentUtils.startSafe(it, intent) }
}

fun navigateFromHeretoB(activity: Activity, latitude: Double, longtitude: Double, locationName: String?) =
    IntentUtils.navigateFromHeretoB(activity, latitude, longtitude, locationName)

fun navigateFromHeretoB(fragment: Fragment, activity: Activity, latitude: Double, longtitude: Double, locationName: String?) =
    IntentUtils.navigateFromHeretoB(activity, latitude, longtitude, locationName)

fun View.navigateFromHeretoB(activity: Activity, latitude: Double, longtitude: Double, locationName: String?) =
    IntentUtils.navigateFromHeretoB(activity, latitude, longtitude, locationName)

/** The network inspector is a debug tool not built here: the client is left as it is. */
fun OkHttpClient.Builder.addFlipperInterceptor(): OkHttpClient.Builder = this
