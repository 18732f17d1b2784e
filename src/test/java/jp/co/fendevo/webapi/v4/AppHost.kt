package jp.co.fendevo.webapi.v4

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigStorageClient
import jp.co.fendevo.webapi.v4.core.interactor.ResultCallback
import jp.co.fendevo.webapi.v4.core.interactor.UseCase
import kotlinx.coroutines.runBlocking
import org.junit.ClassRule
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

/**
 * The host's part that the start (StartApp) and the tests share. As a class rule it starts the stand-in server and
 * points the app's base URL setting at it, before Robolectric creates the application. As a rule it does for each
 * test's application what Android does before the first activity and Robolectric doesn't: it creates the content
 * providers the manifest declares (androidx.startup's provider runs the initializers named there), in a process that
 * keeps nothing of an earlier test's application. Firebase's calls to its servers go to the stand-in ([FirebaseHosts]).
 * Test classes take it by extending [StandInTest].
 */
class AppHost : TestRule {
    lateinit var server: StubServer
        private set

    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() {
            if (!description.isSuite) {
                createProviders()
                return base.evaluate()
            }
            server = StubServer.start(0)
            System.setProperty("api.base_url", server.baseUrl())
            FirebaseHosts
            try {
                base.evaluate()
            } finally {
                System.clearProperty("api.base_url")
                server.stop()
            }
        }
    }

    private fun createProviders() {
        val app = RuntimeEnvironment.getApplication()
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
        providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }
}

/**
 * Sends the Firebase SDK's calls to Installations and Remote Config (which open `https://<host>/...` URLs) to the
 * stand-in under the base URL setting (`firebaseinstallations/...`, `firebaseremoteconfig/...`), as an emulator host
 * would; other URLs go on with the JVM's own https handler. The JVM takes one such handler factory, set here once.
 */
private object FirebaseHosts {
    private val hosts = setOf("firebaseinstallations.googleapis.com", "firebaseremoteconfig.googleapis.com")
    // Made before the factory is set: a URL made in its context keeps the JVM's own https handler.
    private val https = URL("https://localhost/")

    init {
        val handler = object : URLStreamHandler() {
            override fun openConnection(u: URL): URLConnection = openConnection(u, null)
            override fun openConnection(u: URL, proxy: Proxy?): URLConnection {
                val target = if (u.host in hosts) URL(System.getProperty("api.base_url") + u.host.substringBefore('.') + u.file)
                    else URL(https, u.toExternalForm())
                return if (proxy == null) target.openConnection() else target.openConnection(proxy)
            }
            override fun getDefaultPort() = 443
        }
        // Refused (an Error) where another class loader of the tests has set it: that one reads the same setting.
        runCatching { URL.setURLStreamHandlerFactory { if (it == "https") handler else null } }
    }
}

/** A test class run against the stand-in server, with the host's part done for each of its tests. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    companion object {
        @get:ClassRule @JvmStatic val host = AppHost()
    }

    @get:Rule val eachTest = host
    protected val server get() = host.server

    /** Posts the form to the stand-in from outside the app (a web page, a set-top box, an admin, its test switches); its answer. */
    protected fun post(path: String, form: String = ""): String {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(form.toByteArray()) }
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    /** The use case's result; a failure fails the test. */
    protected fun <T, P> UseCase<T, P>.result(params: P): T = runBlocking {
        when (val r = run(params)) {
            is ResultCallback.SuccessResult -> r.value
            is ResultCallback.ErrorResult -> throw AssertionError("failed: ${r.value}")
        }
    }
}

/**
 * Each test's application is a new process on Android: Robolectric keeps one class loader for all tests, so before it
 * creates an application the libraries' process-wide state of an earlier test goes (registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
 */
class NewProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        setField(AppInitializer::class.java, null, "sInstance", null)
        setField(WorkManagerImpl::class.java, null, "sDelegatedInstance", null)
        setField(WorkManagerImpl::class.java, null, "sDefaultInstance", null)
        // the Firebase app and Remote Config's clients, which keep the values an earlier test fetched
        FirebaseApp.clearInstancesForTest()
        ConfigStorageClient.clearInstancesForTest()
        ConfigCacheClient.clearInstancesForTest()
        val owner = ProcessLifecycleOwner.get()
        setField(ProcessLifecycleOwner::class.java, owner, "registry", LifecycleRegistry(owner))
        setField(ProcessLifecycleOwner::class.java, owner, "startedCounter", 0)
        setField(ProcessLifecycleOwner::class.java, owner, "resumedCounter", 0)
        setField(ProcessLifecycleOwner::class.java, owner, "pauseSent", true)
        setField(ProcessLifecycleOwner::class.java, owner, "stopSent", true)
    }

    private fun setField(type: Class<*>, target: Any?, name: String, value: Any?) =
        type.getDeclaredField(name).apply { isAccessible = true }.set(target, value)
}
