package cz.jalmevel.cityguide.fragment

import kotlin.jvm.internal.Lambda

// Opens the list of the user's own items of the same section
internal class CreateOptionsMenuNavigateLambda(private val fragment: MPListFragment) :
    Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // Opens the same slug with the user-list flag set; the title is "Moje" followed by the
        // section title in lower case.
        fragment.navigator?.navigate(
            MPListFragment.newInstance(
                fragment.arguments?.getString("SLUGNAME"),
                "Moje ${fragment.sectionTitle.toLowerCase()}",
                true
            )
        )
    }
}
