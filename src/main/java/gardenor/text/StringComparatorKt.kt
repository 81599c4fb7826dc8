/*
 * Picks NFD and NFC normalizer functions once, when the file loads, by SDK level.
 */
@file:JvmName("StringComparatorKt")

package gardenor.text

import android.icu.text.Normalizer2
import android.os.Build
import java.text.Normalizer

// Uses android.icu on API 24 and above, java.text otherwise
private val normalizer: (String) -> String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            { value: String -> Normalizer2.getNFDInstance().normalize(value) }
        } else {
            { value: String -> Normalizer.normalize(value, Normalizer.Form.NFD) }
        }

private val nfcNormalizer: (String) -> String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            { value: String -> Normalizer2.getNFCInstance().normalize(value) }
        } else {
            { value: String -> Normalizer.normalize(value, Normalizer.Form.NFC) }
        }

/**
 * Returns the NFD function, which StringComparator uses by default.
 */
fun getNormalizer() = normalizer
