// Stand-in for the app's two remote addresses (ad config, app index): a loopback file server
// plus an https router, so https://HOST/PATH is served from FOLDER/HOST/PATH.
package stubserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

object RemoteStub {
    // Kept in system properties, which are shared by every class loader (Robolectric sandboxes
    // each load their own copy of this object), so server and router exist once per JVM.
    private const val FOLDER = "stubserver.folder"
    private const val PORT = "stubserver.port"

    /** Serves [folder] from now on; the first call starts the server and installs the router. */
    fun serve(folder: File) {
        synchronized(System::class.java) {
            System.setProperty(FOLDER, folder.absolutePath)
            if (System.getProperty(PORT) == null) start()
        }
    }

    private fun start() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val file = File(System.getProperty(FOLDER), exchange.requestURI.path)
            val body = if (file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        // Started from a daemon thread, so the server's own thread is a daemon too and never
        // keeps the JVM alive.
        Thread { server.start() }.apply { isDaemon = true; start(); join() }
        System.setProperty(PORT, server.address.port.toString())
        URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") HttpsRouter else null }
    }

    /** https://HOST/PATH?QUERY -> http://127.0.0.1:PORT/HOST/PATH (the query is dropped). */
    private object HttpsRouter : URLStreamHandler() {
        override fun openConnection(url: URL): URLConnection {
            val port = System.getProperty(PORT).toInt()
            return URL("http", "127.0.0.1", port, "/" + url.host + url.path).openConnection()
        }
    }
}
