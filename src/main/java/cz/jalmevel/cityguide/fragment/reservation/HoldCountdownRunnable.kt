/*
 * Refreshes a countdown label once per second until a hold expires, then hides the countdown
 * container and clears the fragment's top padding.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.view.View
import android.widget.TextView

private class HoldCountdownRunnable(
    private val holdExpiresAtMillis: Long?,
    private val countdownText: TextView,
    private val fragment: ReservationTimeSlotsFragment,
    private val countdownContainer: View
) : Runnable {
    override fun run() {
        // Remaining time is clamped at zero, so an already-passed expiry shows zero and ends the
        // loop at once.
        val remainingMillis = (holdExpiresAtMillis!! - System.currentTimeMillis()).coerceAtLeast(0L)
        countdownText.text = fragment.toCountdownText(remainingMillis)

        if (remainingMillis > 0L) {
            countdownText.postDelayed(this, 1000L)
        } else {
            countdownContainer.visibility = View.GONE
            fragment.updateRecyclerTopPadding(null)
        }
    }
}
