package com.melritro.livewallpaper.fireflies.free;

/**
 * Lamp.java
 * <p/>
 * Data structure for a simple pendulum. The structure consists of a constant
 * position coordinate (Y only), and an animated rotation angle around this
 * point.
 */
public final class Lamp extends Position {
    // Variables for the simple harmonic motion of a pendulum.
    protected double angle;
    protected double velocity;
    protected double accel;
    // Whether the lamp's glow is drawn.
    protected boolean visible = true;
    // Anchor position of the lamp.
    protected float anchorX;
    protected float anchorY;
    // Length from the pivot to the lamp head.
    protected short length;
    // Tap radius around the lamp head.
    protected float radius;

    // Constructors.
    public Lamp() {
        // Start at the origin.
        super(0f, 0f);
    }

    /**
     * Only y is set. posX, the anchor, length and radius stay at 0.
     */
    public Lamp(float positionY) {
        // Initialize anchor position to 0.
        super(0f, positionY);
    }

    /**
     * The swinging position starts at x 0, while anchorX and anchorY are a separate rest point.
     * length is truncated to a short, so 3.7 becomes 3.
     */
    public Lamp(float positionY, float fixedX,
                float fixedY, float length, float radius) {
        // Initialize pendulum anchor position.
        super(0f, positionY);

        // Initialize pendulum chain rest-state lamp x position.
        anchorX = fixedX;

        // Initialize pendulum chain rest-state lamp y position.
        anchorY = fixedY;

        // Set the length from the pivot to the lamp head.
        this.length = (short) length;

        // Set the tap radius around the lamp head.
        this.radius = radius;
    }
}
