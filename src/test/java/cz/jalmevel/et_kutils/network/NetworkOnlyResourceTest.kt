package cz.jalmevel.et_kutils.network

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.sun.net.httpserver.HttpServer
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.util.LiveDataCallAdapterFactory
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import java.net.InetSocketAddress

/** The Kotlin screens load through NetworkOnlyResource and observe until the request finishes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkOnlyResourceTest {

    interface Api {
        @GET("{path}")
        fun get(@Path("path") path: String): LiveData<ApiResponse<List<String>>>
    }

    private lateinit var server: HttpServer
    private lateinit var api: Api

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val (code, body) = if (ex.requestURI.path == "/ok") 200 to "[\"a\",\"b\"]" else 404 to "{\"error\":\"missing\"}"
            ex.sendResponseHeaders(code, body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        api = Retrofit.Builder().baseUrl("http://127.0.0.1:${server.address.port}/")
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create())
            .build().create(Api::class.java)
    }

    @After
    fun tearDown() = server.stop(0)

    private fun load(path: String): List<Resource<List<String>>> {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle() = registry
        }
        val seen = ArrayList<Resource<List<String>>>()
        val live = object : NetworkOnlyResource<List<String>>() {
            override fun createCall() = api.get(path)
        }.asLiveData()
        live.observeOnceWhenFinished(owner) { seen.add(it) }
        val end = System.currentTimeMillis() + 5000
        while (seen.last().status == Status.LOADING && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(false, live.hasObservers())
        return seen
    }

    @Test
    fun loadDeliversLoadingThenSuccess() {
        val seen = load("ok")
        assertEquals(listOf(Status.LOADING, Status.SUCCESS), seen.map { it.status })
        assertEquals(listOf("a", "b"), seen[1].data)
    }

    @Test
    fun loadErrorCarriesCodeAndServerMessage() {
        val error = load("nothing").last()
        assertEquals(Status.ERROR, error.status)
        assertEquals(404, error.code)
        assertEquals("{\"error\":\"missing\"}", error.message)
    }
}
