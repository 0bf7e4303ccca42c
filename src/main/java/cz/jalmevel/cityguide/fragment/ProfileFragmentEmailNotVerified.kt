package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import com.google.firebase.auth.FirebaseAuth

// The profile while the account is not signed in or its e-mail not verified; after sign-in it can
// load a new MPLA card.
class ProfileFragmentEmailNotVerified : BaseDynamicWidgetFragmentV2(false) {

    companion object {
        private const val LOAD_MPLA_CARD = "LOAD_MPLA_CARD"

        fun newInstanceShouldLoadNewMplaCard() = ProfileFragmentEmailNotVerified().apply {
            arguments = Bundle().apply { putBoolean(LOAD_MPLA_CARD, true) }
        }
    }

    override fun showData() {
        super.showData()
        val user = FirebaseAuth.getInstance().currentUser
        val model = MyDynamicWidgetListModel()
        model.add(TextWidget().apply {
            setText(getString(if (user == null) R.string.profile_not_signed_in else R.string.profile_email_not_verified))
            paddingTopPx = 24.dp
        })
        if (arguments?.getBoolean(LOAD_MPLA_CARD) == true) {
            model.add(TextWidget().apply { setText(getString(R.string.profile_mpla_card_after_sign_in)) })
        }
        w.adapter?.updateData(model)
    }
}
