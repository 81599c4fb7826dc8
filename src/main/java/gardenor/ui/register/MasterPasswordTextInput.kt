/*
 * Master password field that keeps error display enabled and always shows its second button as a
 * master key icon tinted with the theme color.
 */
package gardenor.ui.register

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet

import gardenor.R
import gardenor.ui.common.PasswordTextInput
import gardenor.view.getThemeAttribute
import gardenor.view.show

class MasterPasswordTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : PasswordTextInput(context, attrs, defStyle) {

  init {
    setErrorEnabled(true)
    button[1].setImageResource(R.drawable.ic_master_key)
    // SRC_IN keeps the icon's shape but paints it in that color.
    button[1].setColorFilter(getThemeAttribute(R.attr.colorOnSurface900Default), PorterDuff.Mode.SRC_IN)

    // Always show master key button
    button[1].show()
  }

}
