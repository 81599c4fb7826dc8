/*
 * Hands out one MLDictionary per classifier kind, building it on first request from that kind's
 * pair of key and value array resources and caching it in a map. Both methods synchronize on the
 * factory, so concurrent callers share a single instance per kind, and because the lock is
 * reentrant getDictionary can call createDictionary without deadlock. Building is light, since a
 * dictionary reads no resources until it is first queried.
 */
package gardenor.ml

import android.content.res.Resources

import gardenor.R

internal class AndroidMLDictionaryFactory(private val resources: Resources) : MLDictionary.Factory {
    private val cache = HashMap<MLClassifier.Kind, MLDictionary>()

    @Synchronized
    private fun createDictionary(kind: MLClassifier.Kind) = when (kind) {
        MLClassifier.Kind.USERNAME -> AndroidMLDictionary(resources, R.array.ml_username_keys, R.array.ml_username_values)
        MLClassifier.Kind.PASSWORD -> AndroidMLDictionary(resources, R.array.ml_password_keys, R.array.ml_password_values)
        MLClassifier.Kind.PHONE -> AndroidMLDictionary(resources, R.array.ml_phone_number_keys, R.array.ml_phone_number_values)
        MLClassifier.Kind.EMAIL -> AndroidMLDictionary(resources, R.array.ml_email_keys, R.array.ml_email_values)
        MLClassifier.Kind.SEARCH -> AndroidMLDictionary(resources, R.array.ml_search_keys, R.array.ml_search_values)
        MLClassifier.Kind.SIGNIN -> AndroidMLDictionary(resources, R.array.ml_signin_keys, R.array.ml_signin_values)
        MLClassifier.Kind.SIGNUP -> AndroidMLDictionary(resources, R.array.ml_signup_keys, R.array.ml_signup_values)
    }

    @Synchronized
    override fun getDictionary(kind: MLClassifier.Kind) = cache[kind] ?: createDictionary(kind).also { cache[kind] = it }
}
