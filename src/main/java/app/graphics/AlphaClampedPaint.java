package app.graphics;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import kotlin.ranges.RangesKt;

/**
 * Paint that clamps alpha values to the [0, 255] range.
 * Below Android R the clamped alpha is written directly into the color's alpha channel.
 */
public class AlphaClampedPaint extends Paint {

    public AlphaClampedPaint() { super(); }

    // Locale changes are ignored.
    @Override
    public void setTextLocales(LocaleList localeList) {}

    public AlphaClampedPaint(PorterDuff.Mode compositeOp) {
        setXfermode(new PorterDuffXfermode(compositeOp));
    }

    public AlphaClampedPaint(int flags, PorterDuff.Mode compositeOp) {
        super(flags);
        setXfermode(new PorterDuffXfermode(compositeOp));
    }

    public AlphaClampedPaint(int flags) {
        super(flags);
    }

    @Override
    public void setAlpha(int alpha) {
        // Before R the alpha is packed into the top byte of the color instead of going through
        // super.setAlpha.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Clamping first keeps the shift inside the alpha byte; for example 300 becomes 255,
            // giving 0xFF000000.
            int packedAlpha = RangesKt.coerceIn(alpha, 0, 255) << 24;
            // Keeps the RGB bits and drops the old alpha before the new one is merged in.
            int currentColor = getColor() & 0x00FFFFFF;
            setColor(currentColor | packedAlpha);
        } else {
            super.setAlpha(RangesKt.coerceIn(alpha, 0, 255));
        }
    }
}
