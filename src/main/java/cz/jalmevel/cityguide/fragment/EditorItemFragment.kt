/*
 * A form that creates or edits an item in the editor service. It has two text fields, an optional
 * single-choice category list and a save button. The arguments decide the mode: an existing
 * EditorItem means update, while an item type plus a section slug means create. Tapping a category
 * stores its key in the category field and rebuilds the whole list through showData. save checks
 * the title, sends one request, and on success closes the screen.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.EditorItemRequestContainer
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.EditorItem
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.ButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

// The user's own item in the editor service: a new one in a section, or one of theirs edited; title, text, category.
class EditorItemFragment : BaseDynamicWidgetFragmentV2(false) {

    companion object {
        private const val ITEM = "ITEM"
        private const val TYPE = "TYPE"
        private const val SLUG = "SLUG"
        private const val CATEGORIES = "CATEGORIES"

        /**
         * Edit mode. categories may be null, and then no category heading or rows are shown.
         */
        fun newInstance(item: EditorItem, categories: HashMap<String, String>?) = EditorItemFragment().apply {
            arguments = Bundle().apply { putSerializable(ITEM, item); putSerializable(CATEGORIES, categories) }
        }

        /**
         * Create mode. The type is stored as its int value and read back in save.
         */
        fun newInstance(itemType: ItemType, sectionSlug: String, categories: HashMap<String, String>?) = EditorItemFragment().apply {
            arguments = Bundle().apply { putInt(TYPE, itemType.value); putString(SLUG, sectionSlug); putSerializable(CATEGORIES, categories) }
        }
    }

    private val item get() = requireArguments().getSerializable(ITEM) as? EditorItem
    @Suppress("UNCHECKED_CAST")
    private val categories get() = requireArguments().getSerializable(CATEGORIES) as? HashMap<String, String>
    /**
     * The selected category key. It is not kept in the arguments, so it starts as null each time
     * the fragment is created and is not filled in from the edited item.
     */
    private var category: String? = null
    /**
     * The input widgets are fields rather than being built inside showData, so typed text survives
     * the rebuilds that category taps trigger.
     */
    private val title = EditTextWidget("title").apply { hint = appContext.getString(R.string.editor_title_hint) }
    private val text = EditTextWidget("text").apply { hint = appContext.getString(R.string.editor_text_hint) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = getString(if (item != null) R.string.editor_edit else R.string.editor_new)
        // Only the title is pre-filled from the item. In create mode item is null, so the title's
        // textValue is set to null.
        title.textValue = item?.title
    }

    override fun showData() {
        super.showData()
        val model = MyDynamicWidgetListModel()
        model.add(title)
        model.add(text)
        categories?.let { model.add(TextWidget().apply { setText(getString(R.string.editor_category)) }) }
        categories?.forEach { (key, name) ->
            model.add(TextWidget("category$key").apply {
                // A filled dot marks the selected key. For example, with category "2" selected,
                // key 2 shows "● name" and every other key shows "○ name".
                setText((if (category == key) "● " else "○ ") + name)
                // Re-running showData redraws all the dots with the new selection.
                onClickListener = { category = key; showData() }
            })
        }
        model.add(ButtonWidget("save").apply {
            setText(getString(R.string.editor_save))
            onClickListener = { save() }
        })
        w.adapter?.updateData(model)
    }

    private fun save() {
        val titleText = title.textValue
        // A null or blank title stops here with a toast, and no request is sent.
        if (titleText.isNullOrBlank()) {
            toast(this, getString(R.string.editor_title_missing))
            return
        }
        val creator = CityguidePrefs.instanceIdFromToken ?: ""
        // takeIf sends the type only when creating; in edit mode it becomes null.
        val body = EditorItemRequestContainer(titleText, text.textValue, category, requireArguments().getInt(TYPE).takeIf { item == null }, creator)
        val id = item?.id
        w.showLoading()
        (if (id != null) CityguideClient.editorInstance.updateItem(id, creator, body)
        else CityguideClient.editorInstance.createItem(requireArguments().getString(SLUG) ?: "", body)).observe(viewLifecycleOwner) {
            w.hideLoading()
            if (it is ApiSuccessResponse) {
                toast(this, getString(R.string.editor_saved))
                // Success closes the screen through a back press. Any other response only shows
                // the failure toast and leaves the form filled.
                activity?.onBackPressed()
            } else {
                toast(this, getString(R.string.editor_failed))
            }
        }
    }
}
