/*
 * Draws a rounded tooltip bubble with a triangular arrow on one side and a drop shadow, as a
 * ShapeDrawable whose path is built lazily. Setters convert values to pixels, clear cachedShape,
 * recompute padding where it depends on them, and invalidate. draw rebuilds the shape from the
 * current bounds whenever the cache is empty. From Android P the shadow is a shadow layer on the
 * main paint; earlier versions draw the shape again with shadowPaint beneath it.
 */
package gardenor.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.ColorInt;

public class TooltipDrawable extends ShapeDrawable {
    private int gravity;
    private Path path;
    private DisplayMetrics metrics;

    /**
     * These are pixel values; offset moves the arrow along its edge from the start, or from the
     * centre when alignCenter holds.
     */
    private float radius, offset, arrowSize;
    private float shadowDx, shadowDy;
    /**
     * Shadow extent on each axis: the shift plus the blur radius, carrying the shift's sign.
     * buildShape keeps this area free, and the padding grows by it.
     */
    private float shadowOffsetX, shadowOffsetY;
    private Paint shadowPaint;

    /**
     * Caller padding stored before the shadow and arrow additions.
     */
    private Rect padding = new Rect();
    private PathShape cachedShape = null;

    public TooltipDrawable(Context context) {
        super();

        // metrics must be set before the setters below, because they convert units through it.
        metrics = context.getResources().getDisplayMetrics();

        // This sets the colour of the main fill paint to white, not of shadowPaint.
        setShadowColor(Color.WHITE);
        setArrowSize(15.f, TypedValue.COMPLEX_UNIT_DIP);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Half-transparent black shadow
        setShadow(4.f, 2.f, 2.f, Integer.MIN_VALUE, TypedValue.COMPLEX_UNIT_DIP);
    }

    private PathShape buildShape() {
        Rect rect = getBounds();

        // The bubble and arrow fit inside the bounds minus the shadow extent. For example, 200x100
        // bounds with a 6 px shadow on each axis leave 194x94.
        float width = rect.width() - Math.abs(shadowOffsetX);
        float height = rect.height() - Math.abs(shadowOffsetY);
        float visualArrowSize = arrowSize;

        // LEFT and RIGHT contain the CENTER_HORIZONTAL bit, and TOP and BOTTOM contain
        // CENTER_VERTICAL. So this is true whenever gravity names both axes; the default RIGHT |
        // CENTER_VERTICAL passes it.
        boolean alignCenter = (gravity & Gravity.CENTER) == Gravity.CENTER;

        path = new Path();
        Path arrow = new Path();

        // Sides are tested in the order TOP, LEFT, RIGHT, BOTTOM, and the first match wins. With
        // no side, the arrow stays empty and the union leaves the plain rectangle.
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            float top = height - arrowSize;
            // Example: width 194 and arrow 15 give ctr 97 - 7.5 = 89.5, so the arrow's base spans
            // 89.5 to 104.5, centred.
            float ctr = alignCenter ? (width/2 - arrowSize/2) : 0;

            path.addRoundRect(0, 0, width, top, radius, radius, Path.Direction.CW);

            // The tip points into negative y; after the union the whole path moves down by
            // arrowSize.
            arrow.lineTo(arrowSize/2, -arrowSize);
            arrow.lineTo(arrowSize, 0);
            arrow.close();

            arrow.offset(offset + ctr, 0);
        } else if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            float left = width - arrowSize;
            float ctr = alignCenter ? (height/2 - arrowSize/2) : 0;

            path.addRoundRect(0, 0, left, height, radius, radius, Path.Direction.CW);

            arrow.lineTo(-arrowSize, arrowSize/2);
            arrow.lineTo(0, arrowSize);
            arrow.close();

            arrow.offset(0, offset + ctr);
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            float right = width - arrowSize;
            float ctr = alignCenter ? (height/2 - arrowSize/2) : 0;

            path.addRoundRect(0, 0, right, height, radius, radius, Path.Direction.CW);

            arrow.lineTo(arrowSize, arrowSize/2);
            arrow.lineTo(0, arrowSize);
            arrow.close();

            // The base lies on the rectangle's right edge at width - arrowSize, and the tip
            // reaches width. With height 94, the centred arrow starts at 39.5.
            arrow.offset(width - arrowSize, offset + ctr);
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            float bottom = height - arrowSize;
            float ctr = alignCenter ? (width/2 - arrowSize/2) : 0;

            path.addRoundRect(0, 0, width, bottom, radius, radius, Path.Direction.CW);

            arrow.lineTo(arrowSize/2, arrowSize);
            arrow.lineTo(arrowSize, 0);
            arrow.close();

            // The base sits on the rectangle's bottom edge, and the tip points down to height.
            arrow.offset(offset + ctr, height - arrowSize);
        } else {
            path.addRoundRect(0, 0, width, height, radius, radius, Path.Direction.CW);
        }

        // Merging the arrow into one outline lets the fill and shadow treat bubble and arrow as a
        // single shape.
        path.op(arrow, Path.Op.UNION);

        // Only the TOP and LEFT arrows extend into negative coordinates, so only they are shifted
        // back.
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            path.offset(0, visualArrowSize);
        }
        else if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            path.offset(visualArrowSize, 0);
        }

        // A negative shadow extent falls to the top or left, so the shape moves away from it. A
        // positive extent uses the space already trimmed on the right or bottom.
        if (shadowOffsetX < 0 || shadowOffsetY < 0) {
            if (shadowOffsetX < 0 && shadowOffsetY < 0) {
                path.offset(-shadowOffsetX, -shadowOffsetY);
            } else if (shadowOffsetY < 0) {
                path.offset(0, -shadowOffsetY);
            } else if (shadowOffsetX < 0) {
                path.offset(-shadowOffsetX, 0);
            }
        }

        // The standard size equals the bounds, so the path draws at 1:1 scale with the shadow
        // margin left empty.
        return new PathShape(path, rect.width(), rect.height());
    }

    public int getGravity() {
        return gravity;
    }

    public float getOffset() {
        return offset;
    }

    public float getArrowSize() {
        return arrowSize;
    }

    /**
     * Null until the first draw; afterwards it is the path from the latest build.
     */
    public Path getPath() {
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        // The shape is built from the bounds in effect at draw time; setters and bounds changes
        // clear the cache to force a rebuild.
        if (cachedShape == null) {
            cachedShape = buildShape();
            setShape(cachedShape);
        }

        super.draw(canvas);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Save and restore keep the shadow's translate from shifting the main fill drawn
            // afterwards.
            int count = canvas.save();

            // The shadow copy is shifted by half the extent: a 6 px extent draws it 3 px across.
            canvas.translate(shadowOffsetX / 2, shadowOffsetY / 2);
            super.onDraw(shape, canvas, shadowPaint);
            canvas.restoreToCount(count);
        }

        super.onDraw(shape, canvas, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // New bounds change the width and height that buildShape uses.
        cachedShape = null;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Raw values are kept so that later arrow, gravity or shadow changes recompute the padding
        // from them instead of adding to the adjusted padding again.
        padding.set(left, top, right, bottom);
        updatePadding();
    }

    private void updatePadding() {
        applyAdjustedPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    @Override
    public void setPadding(Rect arg) {
        setPadding(arg.left, arg.top, arg.right, arg.bottom);
    }

    public void setArrowSize(float arg) {
        setArrowSize(arg, TypedValue.COMPLEX_UNIT_PX);
    }

    public void setArrowSize(float arg, int unit) {
        // Example: 15 dip at density 2 gives 30 px.
        float size = TypedValue.applyDimension(unit, arg, metrics);
        // An unchanged pixel value skips the rebuild and the invalidation.
        if (arrowSize == size) {
            return;
        }

        arrowSize = size;
        cachedShape = null;

        updatePadding();
        invalidateSelf();
    }

    public void setRadius(float arg) { setRadius(arg, TypedValue.COMPLEX_UNIT_PX); }

    public void setRadius(float arg, int unit) {
        float newRadius = TypedValue.applyDimension(unit, arg, metrics);
        if (radius == newRadius) {
            return;
        }

        // The radius does not affect padding, so only the shape is rebuilt.
        radius = newRadius;
        cachedShape = null;

        invalidateSelf();
    }

    public void setGravity(int gravity) {
        if (this.gravity == gravity) {
            return;
        }

        this.gravity = gravity;
        cachedShape = null;

        updatePadding();
        invalidateSelf();
    }

    public void setOffset(float offset) { setOffset(offset, TypedValue.COMPLEX_UNIT_PX); }

    public void setOffset(float offset, int unit) {
        float newOffset = TypedValue.applyDimension(unit, offset, metrics);
        if (newOffset == this.offset) {
            return;
        }

        this.offset = newOffset;

        cachedShape = null;
        invalidateSelf();
    }

    public void setShadowColor(@ColorInt int color) {
        getPaint().setColor(color);
        invalidateSelf();
    }

    public void setShadow(float radius, float dx, float dy, @ColorInt int color, int unit) {
        float visualRadius = TypedValue.applyDimension(unit, radius, metrics);
        shadowDx = TypedValue.applyDimension(unit, dx, metrics);
        shadowDy = TypedValue.applyDimension(unit, dy, metrics);

        // copySign places the blur on the shift's side: dx 2 with radius 4 gives 6, dx -2 gives
        // -6, and dx 0 gives 4.
        shadowOffsetX = shadowDx + Math.copySign(visualRadius, shadowDx);
        shadowOffsetY = shadowDy + Math.copySign(visualRadius, shadowDy);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            getPaint().setShadowLayer(visualRadius, shadowDx, shadowDy, color);
        } else {
            // Older versions draw the shadow manually in onDraw
            if (shadowPaint == null) {
                // Created once and only recoloured on later calls.
                shadowPaint = new Paint();
                shadowPaint.setAntiAlias(true);
            }

            shadowPaint.setColor(color);
        }

        // New shadow extents change the area that buildShape leaves free.
        cachedShape = null;
        updatePadding();
        invalidateSelf();
    }

    /**
     * Shadow extent goes on the side it falls: left or top for negative offsets, right or bottom
     * otherwise. The rounded arrow size goes on the arrow side, checked TOP, LEFT, RIGHT, BOTTOM.
     */
    private void applyAdjustedPadding(int left, int top, int right, int bottom) {
        // These compound assignments cast back to int, cutting fractional pixels toward zero.
        // Example: padding 10, extents 6 and a 15 px right arrow give left 10, top 10, right 31,
        // bottom 16.
        if (shadowOffsetX < 0) {
            left -= shadowOffsetX;
        } else {
            right += shadowOffsetX;
        }

        if (shadowOffsetY < 0) {
            top -= shadowOffsetY;
        } else {
            bottom += shadowOffsetY;
        }

        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            super.setPadding(left, top + Math.round(arrowSize), right, bottom);
        } else if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            super.setPadding(left + Math.round(arrowSize), top, right, bottom);
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            super.setPadding(left, top, right + Math.round(arrowSize), bottom);
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            super.setPadding(left, top, right, bottom + Math.round(arrowSize));
        } else {
            super.setPadding(left, top, right, bottom);
        }
    }
}
