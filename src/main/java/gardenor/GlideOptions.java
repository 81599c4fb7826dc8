package gardenor;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Every override narrows the return type to GlideOptions so chained calls keep it. The casts hold
 * only while the superclass methods return an instance of this class. Otherwise they throw
 * ClassCastException.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
  /**
   * @see RequestOptions#F()
   */
  @Override
  @NonNull
  public GlideOptions F() {
    // Unlike the other overrides, this ignores the superclass result and returns this object
    // itself.
    super.F();
    return this;
  }

  /**
   * @see RequestOptions#G()
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions G() {
    return (GlideOptions) super.G();
  }

  /**
   * @see RequestOptions#H()
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions H() {
    return (GlideOptions) super.H();
  }

  /**
   * @see RequestOptions#I()
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions I() {
    return (GlideOptions) super.I();
  }

  /**
   * @see RequestOptions#b(boolean)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions b(boolean skipMemoryCache) {
    return (GlideOptions) super.b(skipMemoryCache);
  }

  /**
   * @see RequestOptions#clone()
   */
  @Override
  @CheckResult
  public GlideOptions clone() {
    // The cast needs the copy to keep this object's runtime class, as Object.clone copies do.
    return (GlideOptions) super.clone();
  }

  /**
   * @see RequestOptions#b(int)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions b(@DrawableRes int placeholderResourceId) {
    return (GlideOptions) super.b(placeholderResourceId);
  }

  /**
   * @see RequestOptions#sizeMultiplier(float)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  /**
   * @see RequestOptions#diskCacheStrategy(DiskCacheStrategy)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  /**
   * @see RequestOptions#priority(Priority)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions priority(@NonNull Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  /**
   * @see RequestOptions#a(int)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions a(@DrawableRes int resourceId) {
    return (GlideOptions) super.a(resourceId);
  }

  /**
   * @see RequestOptions#a(boolean)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions a(boolean isLoggingRequestOriginsEnabled) {
    return (GlideOptions) super.a(isLoggingRequestOriginsEnabled);
  }

  /**
   * @see RequestOptions#override(int, int)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions override(int width, int height) {
    // Width and height go to the superclass unchanged. Any range check is left to it.
    return (GlideOptions) super.override(width, height);
  }

  /**
   * @see RequestOptions#signature(Key)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions signature(@NonNull Key signature) {
    return (GlideOptions) super.signature(signature);
  }

  /**
   * @see RequestOptions#set(Option, Y)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y value) {
    // Both option and value must be non-null. The type parameter ties the value's type to the
    // option's type.
    return (GlideOptions) super.set(option, value);
  }

  /**
   * @see RequestOptions#decode(Class)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions decode(@NonNull Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  /**
   * @see RequestOptions#downsample(DownsampleStrategy)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  /**
   * @see RequestOptions#a(Transformation)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions a(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.a(transformation);
  }

  /**
   * @see RequestOptions#apply(BaseRequestOptions)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions apply(
      @NonNull BaseRequestOptions<?> requestOptions) {
    // Settings from the argument are merged into this object by the superclass. The argument may
    // be any BaseRequestOptions, not only GlideOptions.
    return (GlideOptions) super.apply(requestOptions);
  }

  /**
   * @see RequestOptions#a()
   */
  @SuppressWarnings("CheckResult")
  @Override
  @NonNull
  public GlideOptions a() {
    // Unlike most overrides here, this is not marked CheckResult, so callers may ignore the
    // returned object.
    return (GlideOptions) super.a();
  }
}
