package cz.jalmevel.cityguide.viewModel

import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.et_kutils.network.vo.Status
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** Search over the imported Room data: items (by normalised title or keywords) and sections, merged by title. */
@RunWith(RobolectricTestRunner::class)
class CityguideSearchTest {

    @Test
    fun searchMergesItemsAndSectionsByTitle() {
        StubServer.start()
        var status: Status? = null
        CityguidePreparatorRepository().import().observeForever { status = it.status }
        repeat(500) { if (status == Status.LOADING || status == null) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }

        val viewModel = CityguideViewModel()
        var found: List<ListItem>? = null
        viewModel.mediatorLiveData.observeForever { found = it }
        viewModel.searchText.value = "Radnice"
        repeat(100) { if ((found?.size ?: 0) < 2) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
        assertEquals(listOf("Radnice", "Úřad městské části Praha 13"), found!!.map { it.title })
    }
}
