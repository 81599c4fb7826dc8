/*
 * Reports the owning CheckableImageButton's checkable and checked flags to accessibility services,
 * on node info and on events, after the default setup has run.
 */
package gardenor.widget;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

class CheckableImageButtonAccessibilityDelegate extends AccessibilityDelegateCompat {

	CheckableImageButton owner;

	@Override
	public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);

		info.setCheckable(owner.isCheckable());
		info.setChecked(owner.isChecked());
	}

	@Override
	public void onInitializeAccessibilityEvent(View host, @NonNull AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);

		// Events carry only the checked flag; checkability is reported on the node info.
		event.setChecked(owner.isChecked());
	}
}
