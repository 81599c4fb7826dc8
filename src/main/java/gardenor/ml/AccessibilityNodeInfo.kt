/*
 * Guesses what kind of credential an accessibility node's field holds. A declared input type that
 * matches a known case decides alone, giving one result scored 1.0; otherwise the node's collected
 * tokens go to the classifier for username, email, phone and password, highest score first.
 */
package gardenor.ml

import android.view.accessibility.AccessibilityNodeInfo

import gardenor.text.InputType
import gardenor.text.PhoneInputType
import gardenor.text.TextInputType
import gardenor.text.isTextOrNumberVariant
import gardenor.utils.collectTokens

internal fun AccessibilityNodeInfo.classifyField(classifier: MLClassifier): List<MLClassifier.Result> {
    // An input type of zero, or one matching none of the checks below, falls through to the
    // classifier.
    if (inputType != 0) {
        // A declared input type settles the kind without running the classifier
        val type = InputType.fromFlags(inputType)
        if (type.isTextOrNumberVariant()) return listOf(MLClassifier.Result(MLClassifier.Kind.PASSWORD, 1.0f))
        if (type is PhoneInputType) return listOf(MLClassifier.Result(MLClassifier.Kind.PHONE, 1.0f))
        if (type is TextInputType && (TextInputType.isEmail(type.value) || TextInputType.isWebEmail(type.value))) return listOf(MLClassifier.Result(MLClassifier.Kind.EMAIL, 1.0f))
    }
    return classifier.classify(collectTokens(), MLClassifier.Kind.USERNAME, MLClassifier.Kind.EMAIL, MLClassifier.Kind.PHONE, MLClassifier.Kind.PASSWORD)
}
