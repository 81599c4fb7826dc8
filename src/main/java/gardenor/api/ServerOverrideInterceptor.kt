package gardenor.api

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * When the system property "gardenor.server" is set (e.g. "http://127.0.0.1:8080"), sends every
 * request to that server, keeping path and query, with the original host in the "Host" header.
 */
class ServerOverrideInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val server = System.getProperty("gardenor.server")?.let { HttpUrl.get(it) } ?: return chain.proceed(request)
        val url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
        return chain.proceed(request.newBuilder().url(url).header("Host", request.url().host()).build())
    }
}
