/*
 * Takes a SectionFull from the arguments and pages through its items in a ViewPager2, where each
 * page is a DetailFragment and each tab shows an item's title. The TabLayoutMediator keeps the
 * tabs and pages in step. The pager starts at the item whose guid was passed in.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionFull

// A section's items as tabs, each tab the item's detail; opens at the item that was tapped.
class SectionViewPagerFragment : BaseFragment() {

    companion object {
        private const val SECTION = "SECTION"
        private const val ITEM_GUID = "ITEM_GUID"

        fun newInstance(section: SectionFull, itemGuid: Long) = SectionViewPagerFragment().apply {
            arguments = Bundle().apply {
                putSerializable(SECTION, section)
                putLong(ITEM_GUID, itemGuid)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_section_view_pager, container, false)
        // Throws if the fragment was built without newInstance, since both the arguments and the
        // SECTION entry are required.
        val section = requireArguments().getSerializable(SECTION) as SectionFull
        val items = section.items
        sectionTitle = section.title.orEmpty()
        val pager = view.findViewById<ViewPager2>(R.id.sectionViewPager)
        // Passing this fragment ties the pages to its child fragment manager and lifecycle.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = items.size
            override fun createFragment(position: Int) = DetailFragment.newInstance(items[position])
        }
        // attach() builds one tab per page and keeps selection in step in both directions.
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.sectionTabLayout), pager) { tab, position -> tab.text = items[position].title }.attach()
        // A guid that is not in the list gives -1, which is raised to 0, so the first item opens.
        // false skips the scroll animation.
        pager.setCurrentItem(items.indexOfFirst { it.guid == requireArguments().getLong(ITEM_GUID) }.coerceAtLeast(0), false)
        return view
    }
}
