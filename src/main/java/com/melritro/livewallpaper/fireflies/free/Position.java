package com.melritro.livewallpaper.fireflies.free;

/**
 * Position.java
 * <p/>
 * Base class for position structures.
 */
public class Position {
    // Position variables for the given object.
    protected float posX;
    protected float posY;

    // Constructors.
    public Position() {
        // Purposefully unimplemented.
    }

    /**
     * FireflyParticle and Lamp set their start point through this constructor. The no-argument
     * form leaves both coordinates at 0.
     */
    public Position(float positionX, float positionY) {
        // Set the coordinates for this instance.
        posX = positionX;
        posY = positionY;
    }
}
