/*
 * Signs a resident in through the NIA flow served by StubServer, sets a PIN, and then checks the
 * cards, the card detail, the vouchers, redeeming and the QR contents. signedOut() clears the
 * stored NIA registration, the token, the PIN and the authorization before building the activity,
 * so every test starts signed out on the cards screen. signIn() is the shared precondition for
 * every test. QR checks read the dialog's bitmap with ZXing and compare the text with TOTP codes
 * made from the secret that was passed to the QR dialog fragment.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.vouchers.VoucherDetailFragment
import cz.jalmevel.cityguide.model.VoucherRedeemReq
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import dev.turingcomplete.kotlinonetimepassword.GoogleAuthenticator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.util.Date

/** Resident cards: NIA sign-in through the stand-in, the PIN, the cards and their detail, the vouchers, redeem and QR codes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CardsTest {

    private lateinit var activity: MainActivity

    /**
     * Collects only leaf TextViews, in tree order; cardDetailShowsNumberAndQr relies on that order
     * to read a value right after its label.
     */
    private fun texts(v: View): List<TextView> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull(v as? TextView)

    /**
     * The search is limited to the container, so texts inside dialogs are never included here.
     */
    private fun shown() = texts(activity.findViewById(R.id.container)).filter { it.isShown }.map { it.text.toString() }

    private fun waitFor(what: () -> Boolean) = repeat(500) { if (!what()) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }

    /**
     * Waits and then asserts; the failure message lists everything that is shown.
     */
    private fun waitForText(text: String) = waitFor { shown().contains(text) }.also { assertTrue(shown().toString(), shown().contains(text)) }

    private fun tap(text: String) {
        // Needs an exact text match, unlike a prefix; first() throws if no shown view has that
        // text.
        var v: View = texts(activity.findViewById(R.id.container)).first { it.isShown && it.text == text }
        // Climbs to the nearest clickable ancestor; the cast to View throws if the root is passed
        // without finding a listener.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Presses the latest dialog's positive button and then idles the looper so its handler runs.
     */
    private fun ok() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { ShadowLooper.idleMainLooper() }

    /**
     * The !! fails the test if the container is empty.
     */
    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.container)!!

    @Before
    fun signedOut() {
        StubServer.start()
        // Everything is reset before the activity is built, so startup cannot see sign-in state
        // left from an earlier test.
        NiaPrefs.niaRegRes = null
        NiaPrefs.niaJWTTokenRes = null
        CityguidePrefs.pin = null
        CityguidePrefs.authorized = false
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.navigator.isDashboardAdded() }
        // The deep link is sent only after the dashboard has been added.
        activity.navigator.navigate("cityguide://cards")
        ShadowLooper.idleMainLooper()
    }

    // Sign-in, then the PIN set twice; the cards, the voucher row and the resident show.
    private fun signIn() {
        waitForText("Přihlásit se")
        tap("Přihlásit se")
        // Confirms the dialog that the sign-in tap opens.
        ok()
        // The confirm field shows only in the set-PIN dialog, which tells it apart from plain PIN
        // entry.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.pinConfirmEditText)?.isShown == true }
        dialog().findViewById<EditText>(R.id.pinEditText)!!.setText("1234")
        dialog().findViewById<EditText>(R.id.pinConfirmEditText)!!.setText("1234")
        ok()
        waitForText("Rezidentní karta Prahy 13")
    }

    private fun <T> result(data: androidx.lifecycle.LiveData<Resource<T>>): Resource<T> {
        var r: Resource<T>? = null
        // The observer is never removed; r keeps the latest value delivered.
        data.observeForever(Observer { r = it })
        // Loading states are skipped; the first non-LOADING value is returned, and r!! throws if
        // none arrives within the polls.
        waitFor { r?.status?.let { it != Status.LOADING } == true }
        return r!!
    }

    private fun qrText(dialogHost: Fragment): String {
        // The QR dialog lives in the host fragment's child fragment manager under this tag; !!
        // fails if it was not opened.
        val qr = dialogHost.childFragmentManager.findFragmentByTag("dialog_card_qr_code")!!
        val bmp = (qr.requireView().findViewById<ImageView>(R.id.qrImageView).drawable as BitmapDrawable).bitmap
        // Copies the bitmap into ARGB ints, row by row, with the stride equal to the width, as
        // RGBLuminanceSource expects.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // decode throws if no QR code is found in the image.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
    }

    // The codes of this TOTP window and the one before (the QR may have been made just before the window turned).
    private fun totps(qrHost: Fragment) = GoogleAuthenticator(
        qrHost.childFragmentManager.findFragmentByTag("dialog_card_qr_code")!!.requireArguments().getString(QrCodeDialogFragment.TOTP_SECRET)!!.toByteArray()
    ).let { g -> listOf(g.generate(), g.generate(Date(System.currentTimeMillis() - 30_000))) }

    @Test
    fun signInSetPinAndSeeCards() {
        signIn()
        // The resident's details and the count of active vouchers must be shown after sign-in.
        assertTrue(shown().toString(), shown().containsAll(listOf("Jana Nováková", "Kupóny", "2 aktivní kupóny", "Informace o uživateli", "12.4.1985", "Odhlásit")))
    }

    @Test
    fun pinAskedAgainWrongOneRefused() {
        signIn()
        // Only the authorization is cleared and the PIN is kept, so reopening asks for that PIN
        // and not for a new one.
        CityguidePrefs.authorized = false
        activity.navigator.navigate("cityguide://cards")
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.pinEditText)?.isShown == true && ShadowDialog.getLatestDialog()?.isShowing == true }
        dialog().findViewById<EditText>(R.id.pinEditText)!!.setText("9999")
        ok()
        // A wrong PIN keeps the dialog open and sets an error on the field; the right PIN then
        // lets the user in.
        assertTrue(dialog().isShowing)
        assertEquals("Nesprávný PIN", dialog().findViewById<EditText>(R.id.pinEditText)!!.error)
        dialog().findViewById<EditText>(R.id.pinEditText)!!.setText("1234")
        ok()
        waitForText("Rezidentní karta Prahy 13")
    }

    @Test
    fun cardDetailShowsNumberAndQr() {
        signIn()
        tap("Rezidentní karta Prahy 13")
        waitForText("Číslo karty")
        assertTrue(current() is CardDetailFragment)
        // The card number is the text that directly follows its label in tree order.
        val number = shown()[shown().indexOf("Číslo karty") + 1]
        tap("Zobrazit QR kód")
        val text = qrText(current())
        // The QR must read "P13CARD:<number>:<code>", with the code from the current or the
        // previous window.
        assertTrue(text, totps(current()).map { "P13CARD:$number:$it" }.contains(text))
        activity.onBackPressed()
        waitForText("Kupóny")
    }

    @Test
    fun vouchersRedeemOnceThenRefused() {
        signIn()
        tap("Kupóny")
        waitForText("Vstup do bazénu zdarma")
        assertTrue(shown().containsAll(listOf("Káva za polovic", "Aquapark Lužiny", "Platí do: 31.12.2027")))
        // Only active vouchers are listed, and "Lístek do kina" is not among them.
        assertFalse(shown().contains("Lístek do kina"))
        tap("Vstup do bazénu zdarma")
        // Redeemed once the detail has loaded, as a user would: a detail answered after the redeem would show it unredeemed.
        waitForText("Jeden vstup na 90 minut.")
        // The history section appears only after a redeem, and the redeem button then disappears.
        assertFalse(shown().contains("Historie uplatnění"))
        tap("Uplatnit kupón")
        ok()
        waitForText("Historie uplatnění")
        assertTrue(shown().contains("Uplatněn"))
        assertFalse(shown().contains("Uplatnit kupón"))

        // A second redeem sent straight through NiaRepository is refused with 409.
        val again = result(NiaRepository.voucherRedeem("bazen", VoucherRedeemReq("bazen", null, null)))
        assertEquals(Status.ERROR, again.status)
        assertEquals(409, again.code)
        // A redeem of kava that carries that code is refused with 403.
        assertEquals(403, result(NiaRepository.voucherRedeem("kava", VoucherRedeemReq("kava", null, "000000"))).code)
    }

    @Test
    fun voucherQrFillsSchemeWithTotp() {
        signIn()
        tap("Kupóny")
        waitForText("Káva za polovic")
        tap("Káva za polovic")
        waitForText("Zobrazit QR kód")
        assertTrue(current() is VoucherDetailFragment)
        // The detail shows the usage counter and the voucher code that the QR text embeds.
        assertTrue(shown().toString(), shown().containsAll(listOf("Použito", "0 z 5", "Kód kupónu", "KAVA-13")))
        tap("Zobrazit QR kód")
        val text = qrText(current())
        // The QR must read "P13VOUCHER:<id>:<code>:<totp>".
        assertTrue(text, totps(current()).map { "P13VOUCHER:kava:KAVA-13:$it" }.contains(text))
    }
}
