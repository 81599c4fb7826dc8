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

// Replaces in place when the list is mutable, otherwise in a copy.
fun <T> List<T>.replaceInCopy(o: T, nawElement: T): List<T> {
  return if (this is MutableList) {
    replaceElement(o, nawElement)
    this
  } else {
    toMutableList().apply { replaceElement(o, nawElement) }.toList()
  }
}

/**
 * Null gives an empty list, anything else an immutable one-element list.
 */
fun <T : Any> T?.singletonOrEmpty(): List<T> = if (this == null) emptyList() else Collections.singletonList(this)
