/*
 * Opens a dialog that lets the user set a section's map filter: either one map style or any set of
 * layers. showFilterDialog packs the section GUID, colour and FilterUsage into the fragment's
 * arguments. The fragment reads its options from the activity's CityguideViewModel and builds one
 * radio or switch row per option. Each toggle is saved through FilterPrefs, and changed() is
 * called straight after.
 */
package cz.jalmevel.cityguide.filters

import android.app.Dialog
import android.os.Bundle
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.cityguide.widget.MapBoxMapFilterRowWidget
import cz.jalmevel.cityguide.widget.MapboxRadioButtonFilterWidget
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext

// Which map filter a dialog sets: one style of several, or any of the layers.
enum class FilterUsage(val postfix: String, val singleChoice: Boolean) {
    /**
     * postfix is passed to FilterPrefs as customPostfix and uses FilterTree's own constants, so
     * the dialog and the tree read the same saved choice; singleChoice switches the rows to radio
     * buttons.
     */
    MAPBOX_STYLE(FilterTree.STYLES, true), MAPBOX_LAYER(FilterTree.LAYERS, false)
}

object FilterHelper {
    /**
     * The arguments go in a Bundle so the fragment still has them after recreation; the tag
     * includes the usage name, so the style dialog and the layer dialog get different tags.
     */
    fun showFilterDialog(sectionGuid: Long, color: Int, fm: FragmentManager, usage: FilterUsage, height: Int? = null) {
        FilterDialogFragment().apply {
            arguments = Bundle().apply {
                putLong(GUID, sectionGuid)
                putInt(COLOR, color)
                putSerializable(USAGE, usage)
                height?.let { putInt(HEIGHT, it) }
            }
        }.show(fm, "dialog_filter_${usage.name}")
    }
}

const val GUID = "GUID"
const val COLOR = "COLOR"
const val USAGE = "USAGE"
const val HEIGHT = "HEIGHT"

// A section's map filter as switches (radio buttons for one choice); each change is saved in FilterPrefs at once.
open class FilterDialogFragment : DialogFragment() {
    /**
     * Scoped to the activity, so this is the same view model the screens use, and its trees are
     * what changed() makes emit.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity())[CityguideViewModel::class.java] }
    open val sectionGuid: Long get() = requireArguments().getLong(GUID)
    open val usage: FilterUsage get() = requireArguments().getSerializable(USAGE) as FilterUsage
    /**
     * Stays empty until the chosen tree has a value.
     */
    open val options: List<Option>
        get() = (if (usage == FilterUsage.MAPBOX_STYLE) viewModel.styleFilterTree else viewModel.layerFilterTree).value?.options.orEmpty()

    // The same section again makes the activity's filter trees emit, read from the saved choice.
    open fun changed() {
        viewModel.sectionGuid.value = viewModel.sectionGuid.value
    }

    /**
     * Open so that a subclass can save under another key, or under none by returning null.
     */
    open val postfix: String? get() = usage.postfix

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Declared var because every toggle replaces prefs with the object the add or remove call
        // returns; the lambdas below always read the current one.
        var prefs = FilterPrefs.loadFromSharedPrefs(sectionGuid, options, customPostfix = postfix)
        val model = MyDynamicWidgetListModel()
        val radios = ArrayList<MapboxRadioButtonFilterWidget>()
        // Options without a value are skipped, because there is nothing to store for them.
        options.filter { it.value != null }.forEach { option ->
            val value = option.value!!
            val change = { isChecked: Boolean ->
                prefs = when {
                    // Unchecking removes the value in both modes.
                    !isChecked -> prefs.removeAndCLone(value)
                    // With one choice, this value is added and every other value removed; for
                    // example, with options a, b and c, checking b adds b and removes a and c.
                    usage.singleChoice -> prefs.addRemoveAndClone(value, options.mapNotNull { it.value } - value)
                    else -> prefs.addAndClone(value)
                }
                changed()
            }
            if (usage.singleChoice) model.add(MapboxRadioButtonFilterWidget(sectionGuid, option).apply {
                text = option.name.orEmpty()
                checked = prefs.isChecked(option)
                radios.add(this)
                onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, isChecked ->
                    radios.forEach { it.switchFromParent(it === this && isChecked) }
                    change(isChecked)
                }
            }) else model.add(MapBoxMapFilterRowWidget(sectionGuid, option).apply {
                text = option.name.orEmpty()
                checked = prefs.isChecked(option)
                onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, isChecked ->
                    checked = isChecked
                    change(isChecked)
                }
            })
        }
        val recycler = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = MyDynamicWidgetRecyclerAdapter(context, MyMapperContext()).apply { updateData(model) }
        }
        // The OK button has no listener and only closes the dialog, because each toggle was
        // already saved.
        return AlertDialog.Builder(requireContext()).setTitle(R.string.filter).setView(recycler)
            .setPositiveButton(android.R.string.ok, null).create()
    }
}
