package chrome

import java.net.URL
import java.net.URLConnection

/**
 * Opens connections to the song hosts. The system property "songServer" (e.g.
 * "http://127.0.0.1:8080") points them at another server, such as a local stand-in: a URL on one of
 * hosts is then opened on that server with the same path and query. Any other URL, and every URL
 * when the property is unset, is opened as written. The URLs themselves (the ones shown and shared)
 * do not change.
 */
object SongHosts {
    const val PROPERTY = "songServer"
    val hosts = setOf("songs.example", "songpages.example")

    @JvmStatic
    fun open(url: URL): URLConnection {
        val server = System.getProperty(PROPERTY)
        if (server.isNullOrEmpty() || url.host !in hosts) return url.openConnection()
        return URL(URL(server), url.file).openConnection()
    }
}
