package cz.jalmevel.et_kutils.fragments

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

/** The host of the developer dialog. */
interface IDevModeDelegate

/** The developer info dialog: a title, a text, then the version rows and the footer rows. */
class DevDialogFragment : DialogFragment() {
    private var delegate: IDevModeDelegate? = null
    private var widgets: List<MyDynamicWidget<*>> = emptyList()

    companion object {
        fun newInstance(
            title: String, text: String, delegate: IDevModeDelegate?,
            versionWidgets: List<MyDynamicWidget<*>>, footerWidgets: List<MyDynamicWidget<*>>
        ) = DevDialogFragment().apply {
            arguments = Bundle().apply { putString("title", title) }
            this.delegate = delegate
            widgets = listOf(TextWidget().apply { setText(text) }) + versionWidgets + footerWidgets
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created (turned, restored), it has lost its rows and their handlers: it closes rather than show
        // only its title, and the settings open it anew.
        if (widgets.isEmpty()) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val model = MyDynamicWidgetListModel().apply { addAll(widgets) }
        val recycler = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = MyDynamicWidgetRecyclerAdapter(context, MyMapperContext()).apply { updateData(model) }
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments?.getString("title"))
            .setView(recycler)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
