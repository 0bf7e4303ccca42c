/*
 * Loads the item named by the guid in its arguments out of the local database, and rebuilds the
 * whole widget list on every change. The list starts with the title in the color passed in. The
 * attributes follow in sortIndex order: each question starts a group, and the answers after it
 * become tappable rows. A tap stores the answer in chosen and renders again, so the marks follow
 * that map. Sending checks that every question has an answer and that the e-mail is valid, then
 * posts questions and answers as indexed pairs. On success it sets sent, and from then on render
 * shows only the title and a note that the survey was sent.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.ButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

// A survey item: its questions, each followed by its answers to pick one of, an e-mail and sending
// the answers to the survey service.
class SurveyDetailFragment : BaseDynamicWidgetFragmentV2(false) {

    companion object {
        private const val GUID = "GUID"
        private const val COLOR = "COLOR"

        fun newInstance(guid: Long, color: Int) = SurveyDetailFragment().apply {
            arguments = Bundle().apply { putLong(GUID, guid); putInt(COLOR, color) }
        }
    }

    /**
     * Maps each question text to the picked answer, which is null until one is picked. Insertion
     * order keeps the order of the questions, and send turns that order into indexes. Entries are
     * keyed by text, so two questions with the same text share one entry.
     */
    private val chosen = LinkedHashMap<String, String?>()
    /**
     * Kept as a field so the typed address survives the re-renders that follow each answer tap.
     */
    private val email = EditTextWidget("email").apply { hint = appContext.getString(R.string.survey_email) }
    /**
     * Set only by a successful send; from then on render skips the form.
     */
    private var sent = false

    override fun showData() {
        super.showData()
        // The observer calls render on each database change; a null item leaves the screen as it
        // is.
        App.database.itemDao().loadByGuid(requireArguments().getLong(GUID)).observe(viewLifecycleOwner) { it?.let { item -> render(item) } }
    }

    private fun render(item: ItemFull) {
        sectionTitle = item.title.orEmpty()
        val model = MyDynamicWidgetListModel()
        model.add(TextWidget().apply { setText(item.title); setTextColor(requireArguments().getInt(COLOR)) })
        if (sent) {
            model.add(TextWidget().apply { setText(getString(R.string.survey_sent)) })
            w.adapter?.updateData(model)
            return
        }
        var question: String? = null
        // An answer belongs to the nearest question above it in sortIndex order. Answers that come
        // before any question are skipped, and so are attributes without text.
        item.attributes.sortedBy { it.sortIndex }.forEach { a ->
            val text = a.text ?: return@forEach
            if (a.type == AttributeType.QUESTION.type) {
                question = text
                // Keeps an answer already picked when the item is rendered again.
                if (!chosen.containsKey(text)) chosen[text] = null
                model.add(TextWidget().apply { setText(text); paddingTopPx = 16 })
            } else if (a.type == AttributeType.ANSWER.type) {
                val q = question ?: return@forEach
                model.add(TextWidget().apply {
                    setText((if (chosen[q] == text) "● " else "○ ") + text)
                    onClickListener = { chosen[q] = text; render(item) }
                })
            }
        }
        model.add(email)
        model.add(ButtonWidget("send").apply {
            setText(getString(R.string.send))
            onClickListener = { send(item) }
        })
        w.adapter?.updateData(model)
    }

    private fun send(item: ItemFull) {
        val mail = email.textValue ?: ""
        if (chosen.values.any { it == null } || !ValidatorUtil.isEmailValid(mail)) {
            toast(this, getString(R.string.survey_incomplete))
            return
        }
        val qaa = HashMap<String, String>()
        // Example: chosen {Q1→A, Q2→B} gives questions[0]=Q1, answers[0]=A, questions[1]=Q2 and
        // answers[1]=B. The !! holds because the check above returned on any null answer.
        chosen.entries.forEachIndexed { i, e -> qaa["questions[$i]"] = e.key; qaa["answers[$i]"] = e.value!! }
        val instanceId = CityguidePrefs.instanceIdFromToken ?: ""
        CityguideClient.surveyInstance.sendSurvey(RC.oldSurveysUrl, mail, item.title ?: "", qaa, item.time ?: "", instanceId, instanceId)
            .observe(viewLifecycleOwner) {
                if (it is ApiSuccessResponse) { sent = true; render(item) } else toast(this, getString(R.string.survey_failed))
            }
    }
}
