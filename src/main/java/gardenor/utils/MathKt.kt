/*
 * Logistic function 1/(1+e^-x); for example, sigmoid(0) gives 0.5.
 */
@file:JvmName("MathKt")

package gardenor.utils

fun sigmoid(x: Double) = 1.0 / (1.0 + Math.pow (Math.E, -x))
fun sigmoidFloat(x: Float) = sigmoid(x.toDouble()).toFloat()
