package gardenor.api.internal;

@SuppressWarnings("unused")
final public class BuildConfig {
}
