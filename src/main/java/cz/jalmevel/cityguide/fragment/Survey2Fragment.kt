/*
 * Loads the survey whose id is in the arguments into a fragment-scoped view model and redraws the
 * whole widget list every time that value changes. A place-bound survey that is still locked shows
 * only a notice and a location-check button. The button opens a map as a child fragment in an
 * overlay frame and makes this screen the primary navigation fragment until the child back stack
 * empties. Otherwise every question gets a text field, and send posts the answers, then leaves on
 * success or shows an error dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.repository.Survey2Repository
import cz.jalmevel.cityguide.viewModel.Survey2DetailViewModel
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget

// A survey: its questions to answer and send; one bound to a place first asks for the location check.
class Survey2Fragment : BaseDynamicWidgetFragmentV2(false) {

    /**
     * Scoped to this fragment, so a loaded survey outlives view recreation, and showData can skip
     * the fetch.
     */
    val survey2DetailViewModel by lazy { ViewModelProvider(this)[Survey2DetailViewModel::class.java] }

    override var sectionTitle = "Anketa"

    /**
     * The base list comes first and the empty map frame is added after it, so the frame sits above
     * the list.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            addView(super.onCreateView(inflater, this, savedInstanceState))
            addView(FrameLayout(context).apply { id = R.id.survey2MapFrameLayout })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every new survey value, including a changed unlock state, rebuilds the list through
        // showSurvey.
        survey2DetailViewModel.survey2.observe(viewLifecycleOwner) { showSurvey(it) }
        // Back from the location check: back is the activity's again, and so is the survey's toolbar (showToolbar takes it back).
        childFragmentManager.addOnBackStackChangedListener {
            if (childFragmentManager.backStackEntryCount == 0) {
                parentFragmentManager.beginTransaction().setPrimaryNavigationFragment(null).commit()
                activity?.let { prepareNavigation(it) }
            }
        }
    }

    override fun showData() {
        // A survey already in the view model is not fetched again.
        if (survey2DetailViewModel.survey2.value != null) return
        Survey2Repository.surveys().observeOnceWhenFinished(viewLifecycleOwner) { res ->
            if (res.status == Status.LOADING) return@observeOnceWhenFinished
            // The survey must match the SURVEY_ID argument. If none does, a dialog shows the
            // response message, or "not found" when there is none.
            res.data?.body?.list?.firstOrNull { it.id == requireArguments().getString(SURVEY_ID) }?.let { survey2DetailViewModel.survey2.value = it }
                ?: context?.showOkDialog("Chyba", res.message ?: "Anketa nenalezena")
        }
    }

    private fun showSurvey(survey: Survey2) {
        val model = MyDynamicWidgetListModel()
        model.add(W.detailHeaderWidget(survey.title.orEmpty()))
        // The location check is required only when the survey has a latitude and is still locked.
        if (survey.latitude != null && !survey.geolocationUnlocked) {
            model.add(W.baseTextWidget("Tato anketa je vázána na polohu. Odemkne se na místě, kterého se týká."))
            model.add(button("Ověřit polohu") { showLocationCheck() })
        } else {
            // One text field per question, keyed by the question id.
            val answers = survey.questions.orEmpty().map { q ->
                q to EditTextWidget(q.id).apply {
                    hint = q.text
                    inputTypeEditText = InputType.TYPE_CLASS_TEXT
                    imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
                }
            }
            // Each question's text comes directly before its field.
            answers.forEach { model.add(W.baseTextWidget(it.first.text.orEmpty())); model.add(it.second) }
            model.add(button("Odeslat") {
                // Answers are read when Send is tapped; an empty field may pass a null textValue.
                send(survey, answers.map { (q, edit) -> Survey2AnswerData(q.id, edit.textValue) })
            })
        }
        w.adapter?.updateData(model)
    }

    private fun button(text: String, onClick: () -> Unit) = RoundedButtonWidget(text).apply {
        this.text = text
        fillColor = sectionColor
        textColorRes = R.color.white
        // Full width, the same as the widthPx = -1 used in other screens.
        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
        setOnClickListener { onClick() }
    }

    // The map check runs as this screen's child, which takes back while it shows; back (or the unlock) returns here.
    private fun showLocationCheck() {
        // Being the primary navigation fragment sends back presses to this fragment's child back
        // stack first.
        parentFragmentManager.beginTransaction().setPrimaryNavigationFragment(this).commit()
        // Added to the back stack, so the first back press pops the map, and the listener in
        // onViewCreated then restores normal back handling.
        childFragmentManager.beginTransaction()
            .replace(R.id.survey2MapFrameLayout, Survey2GeolocationMapFragment.newInstance())
            .addToBackStack(null)
            .commit()
    }

    private fun send(survey: Survey2, answers: List<Survey2AnswerData>) {
        // LOADING emissions are ignored; success shows a toast and leaves the screen, and any
        // other status shows the message in a dialog.
        Survey2Repository.sendAnswer(survey, answers).observeOnceWhenFinished(viewLifecycleOwner) { res ->
            if (res.status == Status.LOADING) return@observeOnceWhenFinished
            if (res.status == Status.SUCCESS) {
                toast(this, "Odpovědi odeslány")
                activity?.onBackPressed()
            } else context?.showOkDialog("Chyba", res.message ?: "")
        }
    }

    companion object {
        private const val SURVEY_ID = "SURVEY_ID"

        fun newInstance(surveyId: String) = Survey2Fragment().apply { arguments = Bundle().apply { putString(SURVEY_ID, surveyId) } }
    }
}
