/*
 * Reports the owning CheckableImageView to accessibility services as checkable, together with its
 * current checked flag, on node info and on events.
 */
package gardenor.widget;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

class CheckableImageViewAccessibilityDelegate extends AccessibilityDelegateCompat {

	CheckableImageView owner;

	@Override
	public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);

		// Always checkable, because CheckableImageView has no switch to turn checking off.
		info.setCheckable(true);
		info.setChecked(owner.isChecked());
	}

	@Override
	public void onInitializeAccessibilityEvent(View host, @NonNull AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);

		event.setChecked(owner.isChecked());
	}
}
