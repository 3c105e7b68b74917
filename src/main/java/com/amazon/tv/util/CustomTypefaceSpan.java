package com.amazon.tv.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import java.util.EnumMap;

/**
 * A TypefaceSpan that allows you to specify a Typeface to avoid resolving it by its family name
 */
public final class CustomTypefaceSpan extends TypefaceSpan {
    /**
     * One span per font type, created on first request. The shared instances hold no per-text
     * state.
     */
    private static final EnumMap<FontUtils.FontType, TypefaceSpan> sCachedSpans = new EnumMap<FontUtils.FontType, TypefaceSpan>(FontUtils.FontType.class);

    private final Typeface newType;

    /**
     * Creates a span that changes the typeface when drawing the text using the specified family name and typeface
     * 
     * @param family The family name as the span's identifier
     * @param typeface The typeface to be used to measure and draw the text
     */
    private CustomTypefaceSpan(String family, Typeface typeface) {
        // The family name only identifies the span. Drawing and measuring use newType instead.
        super(family);
        this.newType = typeface;
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(newType);
    }

    @Override
    public final void updateMeasureState(TextPaint paint) {
        // Measuring must use the same typeface as drawing, or measured widths would not match the
        // drawn text.
        paint.setTypeface(newType);
    }

    /**
     * Get a TypefaceSpan with the specified typeface. The cached TypefaceSpans are hashed on the FontType meaning the same font type will always return the same TypefaceSpan, the
     * actual span is a shared object across calls as the updateXDrawState(...) methods don't update any of the span's internal state. Therefore there is no issue with sharing a span
     * across multiple calls or mutating instances
     * 
     * @param type The FontType to build the TypefaceSpan representing that font
     * @return The TypefaceSpan representing the font
     */
    public static TypefaceSpan getTypefaceSpan(final FontUtils.FontType type) {
        TypefaceSpan span = sCachedSpans.get(type);

        if (span == null) {
            span = new CustomTypefaceSpan("sans-serif", type.mTypeface);
            sCachedSpans.put(type, span);
        }

        return span;
    }
}
