package gardenor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager whose builders are GlideRequest instances, so loads started here get the
 * narrowed return types.
 */
public class GlideRequests extends RequestManager {
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Bitmap> d() {
    return (GlideRequest<Bitmap>) super.d();
  }

  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> e() {
    return (GlideRequest<Drawable>) super.e();
  }

  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public <ResourceType> GlideRequest<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    // The only place this class creates builders. The casts in d, e and the load overrides hold
    // only if the superclass gets its builders through this method.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  /**
   * @see RequestManager#load(Integer)
   */
  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(
      @DrawableRes @Nullable @RawRes Integer resourceId) {
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  /**
   * @see RequestManager#load(Object)
   */
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Object model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  // Wraps plain options so that builders created here carry GlideOptions.
  @Override
  protected void a(@NonNull RequestOptions toSet) {
    // Options that are already GlideOptions pass through as they are. Others are applied onto a
    // fresh GlideOptions, so the stored options always have that class.
    if (toSet instanceof GlideOptions) {
      super.a(toSet);
    } else {
      super.a(new GlideOptions().apply(toSet));
    }
  }
}
