/*
 * Narrows Glide's RequestManager so the builders it hands out are GlideRequest and the options it
 * stores are GlideOptions. asBitmap, asDrawable and both load methods only cast what the
 * superclass returns. setRequestOptions wraps any plain options in GlideOptions before storing
 * them.
 */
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

public class GlideRequests extends RequestManager {
  /**
   * All four arguments go to RequestManager unchanged; this class does no setup of its own.
   */
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @SuppressWarnings("CheckResult")
  @Override
  @CheckResult
  @NonNull
  public <ResourceType> GlideRequest<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    // The only place this class creates builders. The casts in asBitmap, asDrawable and the load overrides hold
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
    // The model may be null and is handed to the superclass as is; only the returned builder is
    // cast.
    return (GlideRequest<Drawable>) super.load(model);
  }

  // Wraps plain options so that builders created here carry GlideOptions.
  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // Options already of this type are stored as given. Anything else, such as a plain
    // RequestOptions with a placeholder set, becomes a fresh GlideOptions with that placeholder
    // copied in through apply.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }
}
