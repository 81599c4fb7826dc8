/*
 * Narrows Glide's RequestOptions so each chained setter returns GlideOptions instead of the base
 * type, and callers can keep chaining on this subclass. Every override delegates to the superclass
 * and casts the result; none adds state or changes behaviour. The casts hold as long as the
 * superclass returns this object or an object of the same runtime class.
 * GlideRequests.setRequestOptions relies on this, wrapping plain options in a GlideOptions that
 * keeps its type through the chain.
 */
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
 * Declares Cloneable so clone() can be narrowed to GlideOptions; a copy made through the inherited
 * clone keeps the runtime class, which is what lets the cast in clone() succeed.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
  /**
   * @see RequestOptions#lock()
   */
  @Override
  @NonNull
  public GlideOptions lock() {
    // The superclass result is dropped and this is returned directly, so no cast is needed and the
    // caller gets the very object it locked.
    super.lock();
    return this;
  }

  /**
   * @see RequestOptions#optionalCenterCrop()
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalCenterCrop() {
    // Like every setter below, the result is cast back to GlideOptions; if a different class ever
    // came back, the cast would throw ClassCastException at the call site.
    return (GlideOptions) super.optionalCenterCrop();
  }

  /**
   * @see RequestOptions#optionalCenterInside()
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  /**
   * @see RequestOptions#optionalCircleCrop()
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions optionalCircleCrop() {
    return (GlideOptions) super.optionalCircleCrop();
  }

  /**
   * @see RequestOptions#skipMemoryCache(boolean)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
    // The flag is forwarded unchanged, so a later call with false replaces an earlier true on the
    // same options.
    return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
  }

  /**
   * @see RequestOptions#clone()
   */
  @Override
  @CheckResult
  public GlideOptions clone() {
    return (GlideOptions) super.clone();
  }

  /**
   * @see RequestOptions#placeholder(int)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions placeholder(@DrawableRes int placeholderResourceId) {
    return (GlideOptions) super.placeholder(placeholderResourceId);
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
   * @see RequestOptions#error(int)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions error(@DrawableRes int resourceId) {
    return (GlideOptions) super.error(resourceId);
  }

  /**
   * @see RequestOptions#onlyRetrieveFromCache(boolean)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideOptions) super.onlyRetrieveFromCache(flag);
  }

  /**
   * @see RequestOptions#override(int, int)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions override(int width, int height) {
    // Width and height are passed as given; this class does no range check, so any validation is
    // left to the superclass.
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
    // Generic over Y, so the value must match the Option's type at compile time; the cast back
    // happens after the superclass stores the pair.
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
   * @see RequestOptions#transform(Transformation)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
    // This overload takes only Bitmap transformations, matching the parameter type of the
    // superclass method it overrides.
    return (GlideOptions) super.transform(transformation);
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
    // Merges another options object into this one; GlideRequests calls it on a fresh GlideOptions
    // to wrap plain RequestOptions.
    return (GlideOptions) super.apply(requestOptions);
  }

  /**
   * @see RequestOptions#autoClone()
   */
  @SuppressWarnings("CheckResult")
  @Override
  @NonNull
  public GlideOptions autoClone() {
    // Like lock(), it has no @CheckResult, so ignoring the returned object draws no lint warning.
    return (GlideOptions) super.autoClone();
  }
}
