package com.gardenor.common.utility;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import gardenor.view.ViewExtKt;

public class KeyboardUtil
{
    public static void showSoftKeyboard( Context context, EditText editText )
    {
        ViewExtKt.setSoftInputVisible( editText, true );
    }

    /**
     * True while an input method is attached to a text field, which is when the soft keyboard is up.
     */
    public static boolean isSoftKeyboardUP( Context context )
    {
        InputMethodManager imm = ( InputMethodManager ) context.getSystemService( Context.INPUT_METHOD_SERVICE );
        return imm != null && imm.isAcceptingText();
    }
}
