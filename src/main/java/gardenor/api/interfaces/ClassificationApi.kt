/*
 * Retrofit service that posts an InterestsRequest as JSON and returns a Single list of interests,
 * with page and size fixed in the path.
 */
package gardenor.api.interfaces

import io.reactivex.Single
import gardenor.api.model.dashboard.Interest
import gardenor.api.model.dashboard.InterestsRequest
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ClassificationApi {

    @POST("/api/v1/categories?page=0&size=31")
    @Headers("Content-Type: application/json")
    fun fetchInterests(@Body interestsRequest: InterestsRequest): Single<List<Interest>>

}
