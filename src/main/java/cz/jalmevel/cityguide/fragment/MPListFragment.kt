/*
 * Lists a marketplace section's items from an MpItemsViewModel owned by this fragment. Setting
 * slugname in showData starts a load, and each emission of filteredItems, observed from onCreate,
 * rebuilds the list and hides the loader. The options menu opens the filter dialog, the map, the
 * user's own list and the creation form. The user's-own-list entry is left out when that list is
 * already showing, and creation is gated by the ADD action's authorization type.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.lifecycle.ViewModelProvider

import cz.jalmevel.cityguide.model.MPActionType
import cz.jalmevel.cityguide.model.MPAuthorizationType
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.viewModel.BaseViewModelFactory
import cz.jalmevel.cityguide.viewModel.MpItemsViewModel
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

// A marketplace section's items as a list (or the user's own ones): filter, map, add.
class MPListFragment : BaseDynamicWidgetFragmentV2(), MpItemsViewModelInterface {

    /**
     * Lazy, so the ViewModel is created on first use with a factory fed by a lambda wrapper around
     * this fragment.
     */
    override val mpItemsViewModel: MpItemsViewModel by lazy {
        ViewModelProvider(this, BaseViewModelFactory(MpItemsViewModelLambda(this))).get(MpItemsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = arguments?.getString(TITLE) ?: sectionTitle
        // The fragment itself is the owner here, not its view, so the observer stays active from
        // onCreate until the fragment is destroyed.
        mpItemsViewModel.filteredItems.observe(this) { showItems(it) }
    }

    // Loads the items again (on opening and on pull to refresh).
    override fun showData() {
        // Without a SLUGNAME argument this returns early and nothing is loaded.
        mpItemsViewModel.slugname.value = arguments?.getString(SLUGNAME) ?: return
    }

    private fun showItems(items: List<MPItem>) {
        val categories = mpItemsViewModel.filterConf.value?.categories.orEmpty()
        val model = MyDynamicWidgetListModel()
        items.forEach { item ->
            model.add(W.basicButtonWidget().apply {
                title = item.title.orEmpty()
                // The subtitle joins whichever of the category title and price exist. For example,
                // "Books" and "100" give "Books · 100"; only a price gives just "100"; neither
                // gives an empty subtitle.
                subtitle = listOfNotNull(categories.firstOrNull { it.id == item.category }?.title, item.price).joinToString(" · ")
                setOnClickListener {
                    navigator?.navigate(MpItemDetailFragment.newInstance(item, mpItemsViewModel.basicConf.value, mpItemsViewModel.filterConf.value, true))
                }
            })
        }
        // The placeholder row keeps an empty result from showing a blank list.
        if (items.isEmpty()) model.add(W.baseTextWidget("Žádné položky"))
        w.adapter?.updateData(model)
        w.hideLoading()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        createMenuItem("Filtr", null, onClickItemListener = CreateOptionsMenuFilterLambda(this))
        createMenuItem("Mapa", null) {
            navigator?.navigate(MPItemsMapFragment.newInstance(arguments?.getString(SLUGNAME) ?: "", sectionTitle))
        }
        // The "Moje" entry is added only when this list is not already the user's own list.
        if (arguments?.getBoolean(IS_USER_LIST) != true) createMenuItem("Moje", null, onClickItemListener = CreateOptionsMenuNavigateLambda(this))
        createMenuItem("Přidat", null) {
            val add = mpItemsViewModel.basicConf.value?.actionsAvailable?.firstOrNull { it.actionType == MPActionType.ADD }
            // LOGIN_REQUIRED hands createItem to FirebaseAuthUtils.showLoginOrDoFunc. Any other
            // type calls createItem directly. Without an ADD action the tap does nothing.
            if (add?.authorizationType == MPAuthorizationType.LOGIN_REQUIRED) {
                FirebaseAuthUtils.showLoginOrDoFunc(context, this::createItem, navigator)
            } else if (add != null) createItem()
        }
    }

    fun createItem() {
        // Nothing opens until the filter configuration has loaded.
        mpItemsViewModel.filterConf.value?.let {
            navigator?.navigate(MpItemCreateFragment.newInstance(it, arguments?.getString(SLUGNAME) ?: "", sectionTitle, mpItemsViewModel.basicConf.value))
        }
    }

    fun showFilterDialog() {
        // The tag check stops repeated taps from stacking two filter dialogs.
        if (childFragmentManager.findFragmentByTag("dialog_mp_filter") == null) {
            MPFilterDialogFragment.newInstance().show(childFragmentManager, "dialog_mp_filter")
        }
    }

    companion object {
        const val SLUGNAME = "SLUGNAME"
        const val TITLE = "TITLE"
        const val IS_USER_LIST = "IS_USER_LIST"

        fun newInstance(slug: String?, title: String, isUserList: Boolean) = MPListFragment().apply {
            arguments = Bundle().apply {
                putString(SLUGNAME, slug)
                putString(TITLE, title)
                putBoolean(IS_USER_LIST, isUserList)
            }
        }
    }
}
