/*
 * Callback used by AutoCompleteTextInputEditText to pass on its drawable state after each change.
 */
package gardenor.widget;

import android.view.View;

interface OnDrawableStateListener {
    void onDrawableStateChanged(View view, int[] drawableState);
}
