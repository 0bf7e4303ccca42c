/*
 * A dialog that shows a title and a list of widgets built from a JSON string of blocks. showDialog
 * stores both strings in the arguments and shows the fragment. onCreateDialog then turns the JSON
 * into widgets with BlockRenderer, feeds them to a widget adapter, and uses a vertical
 * RecyclerView as the dialog's content, with a single close button.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext

// A title over text blocks (BlockRenderer's JSON).
class HtmlBlocksDialogFragment : DialogFragment() {
    companion object {
        private const val TITLE = "TITLE"
        private const val BLOCKS = "BLOCKS"

        /**
         * Passing the strings through the arguments lets a recreated dialog build the same content
         * again.
         */
        fun showDialog(fm: FragmentManager, title: String, blocks: String) = HtmlBlocksDialogFragment().apply {
            arguments = Bundle().apply {
                putString(TITLE, title)
                putString(BLOCKS, blocks)
            }
        }.show(fm, "dialog_html_blocks")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val adapter = MyDynamicWidgetRecyclerAdapter(requireContext(), MyMapperContext())
        // A missing BLOCKS argument hands an empty string to BlockRenderer.
        adapter.updateData(MyDynamicWidgetListModel().apply { addAll(BlockRenderer.getWidgetsFromJson(requireArguments().getString(BLOCKS, ""))) })
        val list = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        return AlertDialog.Builder(requireContext()).setTitle(requireArguments().getString(TITLE)).setView(list)
            .setPositiveButton("Zavřít", null).create()
    }
}
