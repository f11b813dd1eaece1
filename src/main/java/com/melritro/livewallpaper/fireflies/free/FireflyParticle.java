package com.melritro.livewallpaper.fireflies.free;

/**
 * FireflyParticle.java
 * <p/>
 * Record structure for an animated Firefly object. Callbacks are not needed,
 * so this object is implemented as a record instead of a class, containing
 * only constructors and fields with the default permissions of package.
 * Velocities are used instead of speeds, to keep x and y speeds in one object.
 * No accessors or internal methods are used because no restricted field
 * access is needed.
 */
public final class FireflyParticle extends Position {
    // Position is stored in the Position base class.
    protected float dirX;
    protected float dirY;
    protected float depthSpeed;
    protected short targetX;
    protected short targetY;

    // If a brightness is not set, then assume full brightness.
    protected float brightness = 1f;
    protected float red = 1f;
    protected float green = 1f;
    protected float blue = 1f;
    protected float alpha = 1f;
    protected float angle;
    protected float speed;

    // Public constructor.
    public FireflyParticle() {
        // Purposefully unimplemented.
    }

    // Advanced constructor with position, brightness, and velocity details.
    public FireflyParticle(float positionX, float positionY,
                           float brightness,
                           float angle, float speed) {
        // Initialize the particle's base position.
        super(positionX, positionY);

        // Define the particle's brightness and movement parameters.
        this.brightness = brightness;
        // FireflyRenderer picks a draw layer from brightness, and the default of 1 lands in the
        // brightest layer (above 0.84).
        this.angle = angle;
        this.speed = speed;
    }
}
