/*
 * A confirmation dialog that starts the NIA registration when the user accepts. The result is
 * observed with the parent fragment as its owner, so the callback is tied to the parent rather
 * than to this dialog, which closes on the button press. Success calls registrationDone on the
 * parent, and an error shows a toast through the parent's context.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.toast

// The NIA sign-in; the parent (an IEshopRegistrationDelegate) hears when it is done.
class EshopRegistrationFragment : DialogFragment() {
    companion object {
        fun showDialog(fm: FragmentManager) = EshopRegistrationFragment().show(fm, "dialog_eshop_registration")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle("Přihlášení")
        .setMessage("Přihlaste se přes Národní identitní autoritu (NIA).")
        .setPositiveButton("Přihlásit se") { _, _ ->
            val parent = requireParentFragment()
            NiaRepository.register().observeOnceWhenFinished(parent) {
                when (it.status) {
                    // A parent that does not implement IEshopRegistrationDelegate gets no callback
                    // on success.
                    Status.SUCCESS -> (parent as? IEshopRegistrationDelegate)?.registrationDone()
                    Status.ERROR -> parent.context?.toast("Přihlášení se nezdařilo")
                    else -> {}
                }
            }
        }
        .setNegativeButton("Zrušit", null)
        .create()
}
