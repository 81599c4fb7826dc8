/*
 * Narrows Glide's RequestBuilder so that every chained option setter, listener and load call
 * returns GlideRequest with its TranscodeType, and callers can chain without casts. Each override
 * delegates to RequestBuilder and casts the result; no state of its own is kept. The casts hold as
 * long as the superclass returns this builder or an object of the same runtime class. Builders are
 * made by GlideRequests.as, the one caller of the package-private constructor in these files.
 */
package gardenor;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * @param <TranscodeType> The type of resource that responses will be decoded to (ie
 *                       {@link android.graphics.Bitmap}, {@link android.graphics.drawable.Drawable}).
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
        implements Cloneable {
  /**
   * Package-private, so code outside gardenor cannot create builders directly and must go through
   * GlideRequests; all four arguments are forwarded unchanged.
   */
  GlideRequest(
      @NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context
  ) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * @see RequestOptions#optionalCenterCrop()
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    // Because of erasure, this unchecked cast verifies only that the object is a GlideRequest, not
    // that its TranscodeType matches.
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  /**
   * @see RequestOptions#optionalCenterInside()
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  /**
   * @see RequestOptions#optionalCircleCrop()
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  /**
   * @see RequestOptions#skipMemoryCache(boolean)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
  }

  /**
   * @see RequestOptions#placeholder(int)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int placeholderResourceId) {
    // Takes a drawable resource id; @DrawableRes lets lint flag ids of other resource kinds, but
    // the value itself is not checked here.
    return (GlideRequest<TranscodeType>) super.placeholder(placeholderResourceId);
  }

  /**
   * @see RequestBuilder#clone()
   */
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    // The copy comes from RequestBuilder's clone, and the cast holds because a clone keeps the
    // runtime class of this builder.
    return (GlideRequest<TranscodeType>) super.clone();
  }

  /**
   * @see RequestOptions#sizeMultiplier(float)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    // The multiplier is passed straight through; this class does no range check on it and leaves
    // that to the superclass.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  /**
   * @see RequestOptions#diskCacheStrategy(DiskCacheStrategy)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
  }

  /**
   * @see RequestOptions#priority(Priority)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  /**
   * @see RequestOptions#error(int)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  /**
   * @see RequestOptions#onlyRetrieveFromCache(boolean)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
    // The flag is forwarded unchanged, so false undoes an earlier true on the same builder.
    return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
  }

  /**
   * @see RequestOptions#override(int, int)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Width and height go to the superclass as given; nothing here rejects zero or negative sizes.
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  /**
   * @see RequestOptions#signature(Key)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
    return (GlideRequest<TranscodeType>) super.signature(signature);
  }

  /**
   * @see RequestOptions#set(Option, Y)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
    // The generic Y ties the value type to the Option at compile time; at run time only the
    // GlideRequest part of the cast is checked.
    return (GlideRequest<TranscodeType>) super.set(option, value);
  }

  /**
   * @see RequestOptions#decode(Class)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> decode(@NonNull Class<?> resourceClass) {
    // The resource class is handed on unchanged; the cast back does not depend on which class is
    // given.
    return (GlideRequest<TranscodeType>) super.decode(resourceClass);
  }

  /**
   * @see RequestOptions#downsample(DownsampleStrategy)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  /**
   * @see RequestOptions#transform(Transformation)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    // Accepts only Bitmap transformations, the same parameter type as the superclass method it
    // overrides.
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  /**
   * @see RequestOptions#apply(BaseRequestOptions)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> apply(
      @NonNull BaseRequestOptions<?> requestOptions) {
    // Merges an options object into this builder's options; any BaseRequestOptions subclass is
    // accepted, not only GlideOptions.
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  /**
   * @see RequestBuilder#listener(RequestListener)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> listener(
      @Nullable RequestListener<TranscodeType> requestListener) {
    // Like the other overrides, this casts the superclass result. The listener may be null.
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  /**
   * @see RequestBuilder#load(Object)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    // Same pattern as the listener setter: the model may be null, and the superclass result is
    // returned.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  /**
   * @see RequestBuilder#load(Integer)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> load(
      @DrawableRes @Nullable @RawRes Integer resourceId) {
    // Integer rather than int, so null is allowed, matching @Nullable; the three annotations let
    // lint accept both drawable and raw resource ids.
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }
}
