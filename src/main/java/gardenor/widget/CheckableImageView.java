/*
 * An image view with a checked state that reaches drawables as state_checked and survives
 * instance-state save and restore. Unlike CheckableImageButton it has no checkable switch and no
 * listener. setChecked refreshes drawables and sends an accessibility event only when the value
 * actually changes. toggle and restore both go through setChecked.
 */
package gardenor.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.customview.view.AbsSavedState;

public class CheckableImageView extends AppCompatImageView implements Checkable {
    
    /**
     * Parcel layout is the parent state followed by one int, 1 for checked and 0 otherwise;
     * readValues must match writeToParcel's order.
     */
    static class SavedState extends AbsSavedState {
    
        boolean checked;
    
        public static final Creator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            
            @NonNull
            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
            
            @NonNull
            @Override
            public SavedState createFromParcel(@NonNull Parcel source, ClassLoader loader)
            {
                return new SavedState(source, loader);
            }
            
            @NonNull
            @Override
            public SavedState createFromParcel(@NonNull Parcel source)
            {
                return new SavedState(source, null);
            }
        };
        
        SavedState(Parcelable superState) {
            super(superState);
        }
        
        private void readValues(@NonNull Parcel in)
        {
            checked = (in.readInt() == 1);
        }
        
        @Override
        public void writeToParcel(@NonNull Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeInt(checked ? 1 : 0);
        }
        
        SavedState(@NonNull Parcel source, ClassLoader loader)
        {
            super(source, loader);
            readValues(source);
        }
    }
    
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
    
    private boolean checked;
    
    @Override
    public boolean isChecked()
    {
        return checked;
    }
    
    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        final int[] drawableState;
        if (checked) {
            // Reserves one extra slot from super and then adds state_checked to it.
            drawableState = mergeDrawableStates(super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length), CHECKED_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            // Goes through setChecked, so drawables refresh and an event is sent only when the
            // saved value differs from the current one.
            setChecked(ss.checked);
        }
    }
    
    @NonNull
    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.checked = this.checked;
        return ss;
    }
    
    @Override
    public void setChecked(boolean checked)
    {
        // Unchanged values return early, with no redraw or event.
        if (this.checked != checked) {
            this.checked = checked;
            
            refreshDrawableState();
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }
    
    @Override
    public void toggle()
    {
        setChecked(!isChecked());
    }

    protected CheckableImageView() {
        super(null);
    }
}
