package gardenor.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import gardenor.api.deserializer.AuthTokenDeserializer
import gardenor.api.deserializer.DateDeserializer
import gardenor.api.deserializer.EventTypeDeserializer
import gardenor.api.deserializer.SchemeDeserializer
import gardenor.api.deserializer.SchemeSerializer
import gardenor.api.exception.HttpException
import gardenor.api.model.Event
import gardenor.api.model.SecureMessage
import gardenor.api.model.auth.AuthToken
import java.lang.reflect.Type
import java.util.Date

/**
 * Builds the Retrofit interfaces of the API.
 *
 * - Bodies are JSON through Gson with the api/deserializer adapters; a `Single<String>` body is a
 *   JSON string literal (`"name"`).
 * - `Single`/`Completable` methods run through RxJava 2: the call runs on the io scheduler and the
 *   result is delivered on the main thread (callers touch views in their callbacks); a non-2xx
 *   status fails them with
 *   [gardenor.api.exception.HttpClientException] (4xx) or
 *   [gardenor.api.exception.HttpServerException] (5xx), whose `code` is the status.
 * - Server events: a response of any status may carry the header `X-Gardenor-Event` whose value is
 *   an event type name ([Event.Type], e.g. `X-Gardenor-Event: BLOCK_EXTENSION`; other names read
 *   as UNKNOWN). Each such response hands one [Event] to the processor given to [with], on the
 *   main thread.
 */
class ApiBuilder(private val client: OkHttpClient) {

    private var processor: ApiEventProcessor? = null

    fun with(processor: ApiEventProcessor): ApiBuilder {
        this.processor = processor
        return this
    }

    fun <T> build(baseUrl: String, service: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(processor?.let { client.newBuilder().addInterceptor(eventInterceptor(it)).build() } ?: client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(HttpErrorCallAdapterFactory())
            .build()
            .create(service)
    }

    private fun eventInterceptor(processor: ApiEventProcessor) = okhttp3.Interceptor { chain ->
        val response = chain.proceed(chain.request())
        response.header(EVENT_HEADER)?.let { type ->
            val event = gson.fromJson(JsonObject().apply { addProperty("eventType", type) }, Event::class.java)
            AndroidSchedulers.mainThread().scheduleDirect { processor.publish(event) }
        }
        response
    }

    /**
     * Wraps the RxJava 2 adapters so their retrofit2.HttpException becomes the API's own
     * HttpException, and delivers on the main thread.
     */
    private class HttpErrorCallAdapterFactory : CallAdapter.Factory() {
        private val rx = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())

        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            @Suppress("UNCHECKED_CAST")
            val delegate = rx.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
            val map = { e: Throwable ->
                (e as? retrofit2.HttpException)?.response()?.let { HttpException.create(it, retrofit) } ?: e
            }
            return object : CallAdapter<Any, Any> {
                override fun responseType(): Type = delegate.responseType()

                @Suppress("UNCHECKED_CAST")
                override fun adapt(call: Call<Any>): Any = when (val adapted = delegate.adapt(call)) {
                    is Single<*> -> (adapted as Single<Any>).onErrorResumeNext(Function<Throwable, SingleSource<Any>> { Single.error(map(it)) })
                        .observeOn(AndroidSchedulers.mainThread())
                    is Completable -> adapted.onErrorResumeNext(Function<Throwable, CompletableSource> { Completable.error(map(it)) })
                        .observeOn(AndroidSchedulers.mainThread())
                    else -> adapted
                }
            }
        }
    }

    private companion object {
        const val EVENT_HEADER = "X-Gardenor-Event"

        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(AuthToken::class.java, AuthTokenDeserializer())
            .registerTypeAdapter(Date::class.java, DateDeserializer())
            .registerTypeAdapter(Event.Type::class.java, EventTypeDeserializer())
            .registerTypeAdapter(SecureMessage.Scheme::class.java, SchemeDeserializer())
            .registerTypeAdapter(SecureMessage.Scheme::class.java, SchemeSerializer())
            .create()
    }
}
