/*
 * Shows a dialog with a QR code built from a template string whose placeholders are filled from
 * the fragment arguments. The code is redrawn on a timer so a time-based one-time code inside it
 * stays current. showDialog stores the values in the arguments bundle and shows the dialog under a
 * fixed tag. onViewCreated starts a coroutine loop that calls refreshQRCode, which fills the
 * template, renders it with stringToQrCode and sets the image. onDestroyView cancels that loop.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import cz.jalmevel.cityguide.R
import dev.turingcomplete.kotlinonetimepassword.GoogleAuthenticator
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class QrCodeDialogFragment : DialogFragment() {

    /**
     * Invoked from onDismiss after the base class has handled dismissal. It lives only on this
     * instance and is not stored in the arguments bundle.
     */
    var onDismissListener: (() -> Unit)? = null

    /**
     * Handle to the refresh loop, cancelled in onDestroyView so the loop stops once the view is
     * gone.
     */
    private var timerJob: Job? = null
    /**
     * Bundle keys that showDialog writes and refreshQRCode reads.
     */
    companion object {
        const val TOTP_SECRET = "TOTP_SECRET"
        const val CARD_NUMBER = "CARD_NUMBER"
        const val QR_CODE_SCHEME = "QR_CODE_SCHEME"
        const val ID = "ID"
        const val CODE = "CODE"

        /**
         * Null values are left out of the bundle, so later reads of those keys return null and
         * their placeholders stay unfilled.
         */
        fun showDialog(
            childFragmentManager: FragmentManager,
            totpSecret: String?,
            cardNumber: String?,
            qrCodeScheme: String,
            code: String? = null,
            id: String? = null,
            onDismiss: (() -> Unit)? = null
        ) {
            val fragmentManager = childFragmentManager.beginTransaction()
            // The same tag is passed to show, so a second call while this dialog is already added
            // returns without showing a duplicate.
            if (childFragmentManager.findFragmentByTag("dialog_card_qr_code") != null) return
            val dialog = QrCodeDialogFragment()
            dialog.onDismissListener = onDismiss
            val bundle = Bundle()
            if (totpSecret != null) {
                bundle.putString(TOTP_SECRET, totpSecret)
            }
            if (cardNumber != null) {
                bundle.putString(CARD_NUMBER, cardNumber)
            }
            if (code != null) {
                bundle.putString(CODE, code)
            }
            if (id != null) {
                bundle.putString(ID, id)
            }
            bundle.putString(QR_CODE_SCHEME, qrCodeScheme)
            dialog.arguments = bundle
            dialog.show(fragmentManager, "dialog_card_qr_code")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background lets the inflated layout draw its own shape, and a dim
        // amount of 0.6 darkens the screen behind the dialog.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setDimAmount(0.6f)
        return inflater.inflate(R.layout.dialog_qr_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismissing here goes through onDismiss, so onDismissListener still runs.
        requireView().findViewById<ImageButton>(R.id.closeButton).setOnClickListener { dialog?.dismiss() }
        startQrUpdating()
    }

    private fun startQrUpdating() {
        // The coroutine runs in the fragment's lifecycleScope, and the first refresh happens
        // immediately.
        timerJob = lifecycleScope.launch {
            while (isActive) {
                refreshQRCode()
                // The next refresh falls on the start of the next 30-second TOTP window.
                delay(30_000 - System.currentTimeMillis() % 30_000)
            }
        }
    }

    /**
     * Placeholders are replaced in this order: {totp}, {card_number}, then {code} and
     * {voucher_code} from code, or from the card number when code is absent, and finally {id}. For
     * example, "{card_number}:{totp}" with card "123" and TOTP "456789" becomes "123:456789". A
     * placeholder with no matching value stays in the text as written.
     */
    fun refreshQRCode() {
        val arguments = arguments
        var formatString = arguments?.getString(QR_CODE_SCHEME)
        val code = arguments?.getString(CODE)
        // A fresh TOTP is generated on every call, and only when a secret is present.
        val totp = if (arguments?.getString(TOTP_SECRET) != null) generateTotpCode() else null
        val digits = arguments?.getString(CARD_NUMBER)
        val id = arguments?.getString(ID)

        if (totp != null) {
            formatString = formatString?.replace("{totp}", totp)
        }
        if (digits != null) {
            formatString = formatString?.replace("{card_number}", digits)
        }
        if (code != null) {
            formatString = formatString?.replace("{code}", code)?.replace("{voucher_code}", code)
        } else if (digits != null) {
            formatString = formatString?.replace("{code}", digits)?.replace("{voucher_code}", digits)
        }
        if (id != null) {
            formatString = formatString?.replace("{id}", id)
        }
        // A missing scheme encodes the empty string. If the writer rejects it, the bitmap is null
        // and the image is cleared.
        val encodeString = formatString ?: ""
        // requireContext and requireView throw if the fragment has no context or view.
        val qrBitmap = stringToQrCode(encodeString, 1024, 1024, requireContext())
        requireView().findViewById<ImageView>(R.id.qrImageView).setImageBitmap(qrBitmap)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        timerJob?.cancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }

    /**
     * Returns null only when ZXing throws IllegalArgumentException for the given content.
     */
    fun stringToQrCode(content: String, qrWidth: Int, qrHeight: Int, context: Context): Bitmap? {
        // Attempt to encode the content into a BitMatrix. If it fails, return null.
        val multiFormatWriter = MultiFormatWriter()
        val bitMatrix: BitMatrix = try {
            multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, qrWidth, qrHeight, null)
        } catch (e: IllegalArgumentException) {
            return null
        }

        // Get the width and height of the BitMatrix to use them for creating the Bitmap.
        val bmWidth = bitMatrix.width
        val bmHeight = bitMatrix.height
        // Create an IntArray to hold the pixel data for the QR code.
        val pixels = IntArray(bmWidth * bmHeight)

        // Fill the pixel data array based on the BitMatrix.
        for (y in 0 until bmHeight) {
            // Pixels are stored row by row, so (x, y) maps to index y*width+x. At width 1024, the
            // pixel (3, 2) is at index 2051.
            val offset = y * bmWidth
            for (x in 0 until bmWidth) {
                pixels[offset + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }

        // Create a Bitmap from the pixel data.
        val bitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888)
        // A stride of bmWidth matches the row-major layout used to fill the array.
        bitmap.setPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bmHeight)

        // Return the generated QR Code Bitmap.
        return bitmap
    }

    /**
     * Returns "" when no secret is set, though refreshQRCode only calls it when one exists. The
     * secret string's bytes go to GoogleAuthenticator, and generate() uses the current time.
     */
    fun generateTotpCode(): String {
        val arguments = arguments
        val totpSecret = arguments?.getString(TOTP_SECRET)
        return if (totpSecret != null) {
            GoogleAuthenticator(totpSecret.toByteArray()).generate()
        } else {
            ""
        }
    }

}
