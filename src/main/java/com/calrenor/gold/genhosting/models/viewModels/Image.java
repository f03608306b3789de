package com.calrenor.gold.genhosting.models.viewModels;

/**
 * An image layer of a card: its address, its place (x from the left, y from the bottom) and the
 * animation it plays when the card is selected.
 */
public class Image {
    public String url;
    public Pos pos;
    public Ani ani;

    public static class Pos {
        public int x, y;
    }

    /** Scale wins over translate when both are set. */
    public static class Ani {
        public Scale scale;
        public Translate translate;
    }

    /** interpolator: 0 accelerate-decelerate, 1 accelerate, 2 decelerate, 3 linear, 5 bounce. */
    public static class Scale {
        public int interpolator, duration, startDelay;
        public float pivotX, pivotY, scale_size;
    }

    public static class Translate {
        public int interpolator, duration, startDelay;
        public float x_delta, y_delta;
    }
}
