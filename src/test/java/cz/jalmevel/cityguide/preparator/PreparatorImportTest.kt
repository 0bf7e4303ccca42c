/*
 * Checks that a second preparator import against the local stub server updates stored rows and
 * keeps a hidden item hidden. The first import runs on the handler's base data. An item is then
 * hidden and the handler is switched to a diff before the second import. The finally block reloads
 * the base data so later tests start from it.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.DB
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.PreparatorHandler
import stubserver.StubServer

/** The preparator JSON import: a second import applies the server's changes and keeps hidden items hidden. */
@RunWith(RobolectricTestRunner::class)
class PreparatorImportTest {

    /**
     * Pumps the main looper every 10 ms for up to 500 rounds, about five seconds in all, and
     * returns the first value whose status is not LOADING; otherwise it fails.
     */
    private fun <T> LiveData<Resource<T>>.await(): Resource<T> {
        var last: Resource<T>? = null
        observeForever { last = it }
        repeat(500) {
            ShadowLooper.idleMainLooper()
            last?.takeIf { it.status != Status.LOADING }?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("import did not finish")
    }

    @Test
    fun secondImportAppliesChangesAndKeepsHiddenItemsHidden() {
        StubServer.start()
        PreparatorHandler.load()
        assertEquals(Status.SUCCESS, CityguidePreparatorRepository().import().await().status)
        assertEquals("Radnice", DB.sectionDao().getList(listOf(4L)).single().title)
        assertEquals("+420235011111", DB.itemDao().getListFull(listOf(401L)).single().contacts.first().value)

        DB.itemDao().setHidden(1101L)
        PreparatorHandler.apply("release/diff-2")
        try {
            assertEquals(Status.SUCCESS, CityguidePreparatorRepository().import().await().status)
            val items = DB.itemDao().getListFull(listOf(1101L, 1002L, 1003L, 1103L)).associateBy { it.guid }
            assertEquals(true, items[1101L]!!.hidden)
            assertEquals("Koncert v KD Mlejn – nový termín", items[1002L]!!.title)
            // Four guids are asked for and only three come back, so 1003 is absent after the diff.
            assertEquals(setOf(1101L, 1002L, 1103L), items.keys)
        } finally {
            PreparatorHandler.load()
        }
    }
}
