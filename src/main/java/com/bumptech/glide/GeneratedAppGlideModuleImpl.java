package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import gardenor.GardenorGlideModule;
import java.util.Collections;
import java.util.Set;

/**
 * Hands the app's {@link GardenorGlideModule} to Glide, which looks this class up by name (Glide's
 * annotation processor writes it in a build that runs the processor; this build runs none).
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
	private final GardenorGlideModule appGlideModule = new GardenorGlideModule();

	public GeneratedAppGlideModuleImpl(Context context) {}

	@Override
	public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
		appGlideModule.registerComponents(context, glide, registry);
	}

	@Override
	public boolean isManifestParsingEnabled() {
		return appGlideModule.isManifestParsingEnabled();
	}

	@NonNull
	@Override
	Set<Class<?>> getExcludedModuleClasses() {
		return Collections.emptySet();
	}
}
