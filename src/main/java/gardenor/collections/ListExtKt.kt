package gardenor.collections

import java.util.Collections

/**
 * Replaces only the first equal element; returns false and leaves the list unchanged when absent.
 */
fun <T> MutableList<T>.replaceElement(o: T, nawElement: T): Boolean {
  val index = indexOf(o)
  if (index == -1) {
    return false
  }
  set(index, nawElement)
  return true
}

// Always replaces in a copy: on the JVM every List passes `is MutableList`, read-only ones too,
// so the caller's list is never changed.
fun <T> List<T>.replaceInCopy(o: T, nawElement: T): List<T> {
  return toMutableList().apply { replaceElement(o, nawElement) }.toList()
}

/**
 * Null gives an empty list, anything else an immutable one-element list.
 */
fun <T : Any> T?.singletonOrEmpty(): List<T> = if (this == null) emptyList() else Collections.singletonList(this)
