/*
 * An auto-complete text field that can be switched between editable and read-only. It reports
 * drawable state changes to an optional listener. When it has no hint of its own, it gives the
 * input method the hint of an enclosing WithHint parent.
 */
package gardenor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.WithHint;

public class AutoCompleteTextInputEditText extends AppCompatAutoCompleteTextView {

    /**
     * Returned by getDefaultEditable; true unless setEditable(false) is called.
     */
    private boolean editable = true;
    private OnDrawableStateListener drawableStateListener;

    @Override
    protected boolean getDefaultEditable() {
        return editable;
    }

    @Override
    protected void drawableStateChanged() {
        // Super runs first, so getDrawableState already holds the new state when the listener
        // reads it.
        super.drawableStateChanged();
        if (drawableStateListener != null) {
            drawableStateListener.onDrawableStateChanged(this, getDrawableState());
        }
    }

    /**
     * Turning editing off also drops focusability in both modes and hides the cursor; turning it
     * on restores all three.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setCursorVisible(editable);
    }

    public void setOnDrawableStateListener(OnDrawableStateListener listener) {
        this.drawableStateListener = listener;
    }

    public AutoCompleteTextInputEditText(Context context) {
        super(context);
    }

    public AutoCompleteTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        return super.convertSelectionToString(selectedItem);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // A null connection leaves outAttrs unchanged, so no hint is looked up.
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        if (ic != null && outAttrs.hintText == null) {
            // If we don't have a hint, use the hint of the nearest parent implementing WithHint
            for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    final WithHint ti = (WithHint) parent;
                    outAttrs.hintText = ti.getHint();
                    break;
                }
            }
        }
        return ic;
    }
}
