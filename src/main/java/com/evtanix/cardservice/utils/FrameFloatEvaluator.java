package com.evtanix.cardservice.utils;

import android.animation.TypeEvaluator;

/**
 * Turns a spinner in steps of 30 degrees, like the frames of a loading icon.
 */
public class FrameFloatEvaluator implements TypeEvaluator<Number> {
    private static final float STEP = 30f;

    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float start = startValue.floatValue();
        float value = start + fraction * (endValue.floatValue() - start);
        return (float) Math.floor(value / STEP) * STEP;
    }
}
