/*
 * Reads a PaymentInfo from the arguments and turns it into an SPD text with spd(). The image view
 * shows that text as a QR bitmap built by qr(), and the text view shows the same payment as
 * readable lines. Without a payment, only the unavailable message is shown.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.PaymentInfo

// A QR payment (the Czech "SPD" payment string) to scan with a banking app, and its details in words.
class QrCodeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_qr_code, container, false)
        // A missing argument, or one that is not a PaymentInfo, leaves pay null and takes the else
        // branch.
        val pay = arguments?.getSerializable(PAYMENT) as? PaymentInfo
        // A null TITLE falls back to the generic QR payment title.
        sectionTitle = arguments?.getString(TITLE) ?: getString(R.string.qr_payment)
        if (pay != null) {
            view.findViewById<ImageView>(R.id.qrImageView).setImageBitmap(qr(spd(pay)))
            // Only non-null parts become lines; account "A", amount 150 and no currency give "A"
            // and "150 CZK".
            view.findViewById<TextView>(R.id.qrTextView).text = listOfNotNull(
                pay.account, pay.amount?.let { "$it ${pay.currency ?: "CZK"}" }, pay.vs?.let { "VS: $it" }, pay.message
            ).joinToString("\n")
        } else {
            // The image view stays empty in this case.
            view.findViewById<TextView>(R.id.qrTextView).setText(R.string.unavailable_content)
        }
        return view
    }

    companion object {
        private const val PAYMENT = "PAYMENT"
        private const val TITLE = "TITLE"

        fun newInstance(pay: PaymentInfo?, title: String?) = QrCodeFragment().apply {
            arguments = Bundle().apply {
                putSerializable(PAYMENT, pay)
                putString(TITLE, title)
            }
        }

        /**
         * Fields are joined with "*", so stars are stripped from the message. ACC and CC are
         * always present, with CZK when the currency is null. For example, account "A", amount 150
         * and message "Hi*" give "SPD*1.0*ACC:A*AM:150*CC:CZK*MSG:Hi".
         */
        fun spd(p: PaymentInfo) = listOfNotNull(
            "SPD*1.0", "ACC:${p.account ?: ""}", p.amount?.let { "AM:$it" }, "CC:${p.currency ?: "CZK"}",
            p.vs?.let { "X-VS:$it" }, p.message?.let { "MSG:${it.replace("*", "")}" }
        ).joinToString("*")

        private fun qr(text: String): Bitmap {
            // A 512×512 module matrix; the UTF-8 hint lets non-ASCII message characters encode.
            val m = MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
            // RGB_565 has no alpha channel, which is enough for a bitmap that is only black and
            // white.
            return Bitmap.createBitmap(m.width, m.height, Bitmap.Config.RGB_565).apply {
                // Copies the matrix pixel by pixel: set modules become black and the rest white.
                for (x in 0 until m.width) for (y in 0 until m.height) setPixel(x, y, if (m.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }
    }
}
