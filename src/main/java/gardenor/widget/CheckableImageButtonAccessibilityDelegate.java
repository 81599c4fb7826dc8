package gardenor.widget;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Copies the owner's isCheckable and isChecked into accessibility data. owner must be set before
 * the first callback.
 */
class CheckableImageButtonAccessibilityDelegate extends AccessibilityDelegateCompat {

	CheckableImageButton owner;

	@Override
	public void a(View host, @NonNull AccessibilityNodeInfoCompat info) {
		super.a(host, info);

		info.c(owner.isCheckable());
		info.d(owner.isChecked());
	}

	@Override
	public void b(View host, @NonNull AccessibilityEvent event) {
		super.b(host, event);

		// Events carry the current checked value.
		event.setChecked(owner.isChecked());
	}
}
