/*
 * An image button with a checked state that can change only while the button is checkable. The
 * checked state reaches drawables as state_checked and survives instance-state save and restore
 * through SavedState. Every actual change sends an accessibility event and calls an optional
 * Listener. toggle, restore and direct calls all go through setChecked, so they all follow the
 * same rules.
 */
package gardenor.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.customview.view.AbsSavedState;

import org.jetbrains.annotations.NotNull;

public class CheckableImageButton extends AppCompatImageButton implements Checkable {

	public interface Listener {
		void onCheckedChanged(Checkable view, boolean isChecked);
	}

	/**
	 * Parcel layout is the parent state followed by one int, 1 for checked and 0 otherwise;
	 * readValues must read in the order writeToParcel writes.
	 */
	static class SavedState extends AbsSavedState {
		boolean checked;

		/**
		 * Both create methods use the loader constructor; the one without a loader passes null.
		 */
		public static final Creator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {

			@NonNull
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}

			@NonNull
			@Override
			public SavedState createFromParcel(@NonNull Parcel source, ClassLoader loader) {
				return new SavedState(source, loader);
			}

			@NonNull
			@Override
			public SavedState createFromParcel(@NonNull Parcel source) {
				return new SavedState(source, null);
			}
		};

		public SavedState(Parcelable superState) {
			super(superState);
		}

		private void readValues(@NonNull Parcel in) {
			checked = in.readInt() == 1;
		}

		@Override
		public void writeToParcel(@NonNull Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(checked ? 1 : 0);
		}

		public SavedState(@NonNull Parcel source, ClassLoader loader) {
			super(source, loader);
			readValues(source);
		}
	}

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checkable;

	private boolean checked;

	private Listener checkedChangeListener;

	public boolean isCheckable() {
		return checkable;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;
		if (checked) {
			// Asks super for room for one more state and then adds state_checked to the returned
			// array.
			drawableState = mergeDrawableStates(super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length), CHECKED_STATE_SET);
		} else {
			drawableState = super.onCreateDrawableState(extraSpace);
		}
		return drawableState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// States this class did not create go straight to super.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			// Restoring goes through setChecked, so the value is dropped while the button is not
			// checkable and the listener fires when the value changes.
			setChecked(ss.checked);
		}
	}

	@NonNull
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.checked = this.checked;
		return ss;
	}

	@Override
	public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {

	}

	public void setCheckable(boolean checkable) {
		if (this.checkable != checkable) {
			this.checkable = checkable;
			// Tells accessibility services to re-read the node, whose checkable flag comes from
			// isCheckable.
			sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// Has no effect when not checkable or when the value is unchanged, so those cases cause no
		// redraw, event or callback.
		if (checkable && this.checked != checked) {
			this.checked = checked;

			refreshDrawableState();
			sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);

			if (checkedChangeListener != null) {
				checkedChangeListener.onCheckedChanged(this, checked);
			}
		}
	}

	/**
	 * Only one listener is held; a new one replaces the old.
	 */
	public void setOnCheckedChangeListener(@NotNull Listener listener) {
		checkedChangeListener = listener;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}

	protected CheckableImageButton() {
		super(null);
	}
}
