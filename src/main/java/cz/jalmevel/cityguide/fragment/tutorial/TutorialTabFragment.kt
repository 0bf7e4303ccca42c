/*
 * Inflates its layout and fills a ViewPager2 with one centered text page for each entry of the
 * tutorial_pages array. It also ties the tab layout to the pager, so the tab layout shows one tab
 * per page. The next button moves on by one page while a page remains, and otherwise navigates to
 * the dashboard.
 */
package cz.jalmevel.cityguide.fragment.tutorial

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseFragment
import cz.jalmevel.et_kutils.dp

// The tutorial tab: its pages one by one; the button leads on and, after the last, to the dashboard.
class TutorialTabFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tutorial_tab, container, false)
        val pages = resources.getStringArray(R.array.tutorial_pages)
        val pager = view.findViewById<ViewPager2>(R.id.tutorialViewPager)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Each page is a plain TextView that fills the pager, because ViewPager2 needs
            // full-size pages.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                gravity = Gravity.CENTER
                setPadding(32.dp, 32.dp, 32.dp, 32.dp)
            }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = pages[position]
            }

            override fun getItemCount() = pages.size
        }
        // The tab configurer does nothing, so the tabs carry no text and only mark the page.
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.tutorialTabLayout), pager) { _, _ -> }.attach()
        view.findViewById<Button>(R.id.tutorialNextButton).setOnClickListener {
            // Example: with 3 pages, taps on pages 0 and 1 move on, and a tap on page 2 opens the
            // dashboard.
            if (pager.currentItem < pages.size - 1) pager.currentItem = pager.currentItem + 1 else navigator?.navigateToDashboard()
        }
        return view
    }
}
