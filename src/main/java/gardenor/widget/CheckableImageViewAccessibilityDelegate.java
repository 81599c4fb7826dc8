package gardenor.widget;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Always reports the owner as checkable, along with its current checked value. owner must be set
 * before any callback.
 */
class CheckableImageViewAccessibilityDelegate extends AccessibilityDelegateCompat {

	CheckableImageView owner;

	@Override
	public void a(View host, @NonNull AccessibilityNodeInfoCompat info) {
		super.a(host, info);

		info.c(true);
		info.d(owner.isChecked());
	}

	@Override
	public void b(View host, @NonNull AccessibilityEvent event) {
		super.b(host, event);

		event.setChecked(owner.isChecked());
	}
}
