/*
 * Computes the top-left pixel where a watermark of wmW×wmH is drawn on a base image of
 * baseW×baseH. Margin and offset are first turned into pixels; PERCENT values are fractions of the
 * base size on the same axis. The anchor then picks a start point inset by the margin. The offset
 * is added last, and the sum is floored to whole pixels.
 */
package watermark;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class AnchorPositioner {

    @NonNull
    public static final AnchorPositioner INSTANCE = new AnchorPositioner();

    @NonNull
    public final PointF anchoredPoint(
            int baseW,
            int baseH,
            int wmW,
            int wmH,
            @NonNull Anchor anchor,
            double margin,
            @NonNull MeasureUnit marginUnit,
            double offsetX,
            double offsetY,
            @NonNull MeasureUnit offsetUnit
    ) {
        Intrinsics.checkNotNullParameter(anchor, "anchor");
        Intrinsics.checkNotNullParameter(marginUnit, "marginUnit");
        Intrinsics.checkNotNullParameter(offsetUnit, "offsetUnit");

        // Percent units are relative to the base image size on the matching axis.
        float m = (float) (marginUnit == MeasureUnit.PERCENT ? margin * (float) baseW : margin);
        // Margin and offset each give a horizontal and a vertical pixel value from one input, so
        // with PERCENT a margin of 0.05 on a 1000×800 base gives m = 50 and mv = 40.
        float mv = (float) (marginUnit == MeasureUnit.PERCENT ? margin * (float) baseH : margin);
        float ox = (float) (offsetUnit == MeasureUnit.PERCENT ? offsetX * (float) baseW : offsetX);
        float oy = (float) (offsetUnit == MeasureUnit.PERCENT ? offsetY * (float) baseH : offsetY);

        PointF point;
        switch (anchor) {
            case TOP_LEFT:
                point = new PointF(m, mv);
                break;
            case TOP_RIGHT:
                // Right anchoring takes the margin and the watermark width from the base width:
                // baseW 1000, m 50, wmW 200 gives x = 750, so the watermark's right edge sits 50
                // px inside the base.
                point = new PointF(baseW - m - wmW, mv);
                break;
            // CENTER ignores the margin, but the offset below is still added.
            case CENTER:
                point = new PointF(
                        baseW * 0.5f - wmW * 0.5f,
                        baseH * 0.5f - wmH * 0.5f
                );
                break;
            case BOTTOM_LEFT:
                point = new PointF(m, baseH - mv - wmH);
                break;
            case BOTTOM_RIGHT:
                point = new PointF(baseW - m - wmW, baseH - mv - wmH);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // Math.floor rounds toward negative infinity, so -0.5 becomes -1. Nothing clamps the
        // result, so a large offset can place the watermark partly or wholly off the base.
        point.x = (float) Math.floor(point.x + ox);
        point.y = (float) Math.floor(point.y + oy);
        return point;
    }
}
