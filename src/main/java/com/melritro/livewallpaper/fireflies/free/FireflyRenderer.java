package com.melritro.livewallpaper.fireflies.free;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

/**
 * FireflyRenderer.java
 * <p/>
 * Implements the OpenGL subsystem and the required functions to render
 * the scene.
 */
final class FireflyRenderer implements net.rbgrn.opengl.GLWallpaperService.Renderer {
    // Handles for the scene object and application resources.
    private FireflyThread simulation;
    private Resources resources;

    // Object pointers and buffers for rendering.
    private TextureLoader textureLoader;
    private QuadMesh backgroundMesh; // Background static image.
    private int atlas1Id;
    private int atlas2Id;

    private QuadMesh flyMesh; // Firefly sprite mesh.
    private QuadRenderer flyBatch; // Batch renderer for fly clouds.

    /**
     * Every array has 30 slots, the same as flyMesh.repeat(30). simulation.mFlies must not exceed
     * 30, or the copy and sort in onDrawFrame overrun them.
     */
    private FireflyParticle[] allFlies = new FireflyParticle[30];
    private FireflyParticle[] brightestFlies = new FireflyParticle[30];
    private FireflyParticle[] brightFlies = new FireflyParticle[30];
    private FireflyParticle[] mediumFlies = new FireflyParticle[30];
    private FireflyParticle[] dimFlies = new FireflyParticle[30];
    private FireflyParticle[] faintFlies = new FireflyParticle[30];
    /**
     * These are per-layer counters. A byte is enough since each layer holds at most 30 flies.
     */
    private byte flyLevels[] = new byte[5];
    /**
     * Four strict thresholds make five layers. For example, 0.9 is brightest, exactly 0.84 is
     * bright, 0.6 is medium, 0.4 is dim and 0.36 is faint.
     */
    final private float brightnessLevels[] = {0.84f, 0.68f, 0.52f, 0.36f};

    // Lamp and Glow mesh buffers, for shapes and texture maps.
    private QuadMesh lampMeshA[] = new QuadMesh[4]; // Lamp (single).
    private QuadMesh glowMeshA[] = new QuadMesh[4]; // Lamp halo (single).

    // Flags passed to the fly batch renderer.
    private boolean panning;
    private boolean touching;
    private float backgroundAlpha;
    private float flyAlpha;

    // Constructor.
    public FireflyRenderer(FireflyThread simulationHandle,
                           Context contextHandle) {
        // Cache handles to the scene object and application resources.
        simulation = simulationHandle;
        resources = contextHandle.getResources();
        panning = false;
        touching = false;
        backgroundAlpha = 1.0F;
        flyAlpha = 1.0F;
    }

    // Method to release handles and memory to prepare for release.
    public final void release() {
        if (textureLoader != null) {
            textureLoader.release();
            textureLoader = null;
        }

        simulation = null;
        resources = null;
    }

    // Screen and OpenGL initialization method.
    @Override
    public final void onSurfaceCreated(GL10 gl) {
        // Disable depth testing.
        gl.glDisable(GL10.GL_DEPTH_TEST);

        // Enable alpha blending.
        gl.glEnable(GL10.GL_BLEND);
        // Enable line smoothing.
        gl.glEnable(GL10.GL_LINE_SMOOTH);

        // Set the backdrop clear color.
        gl.glClearColor(0f, 0f, 0f, 1.0f);

        // Initialize the mesh buffers and texture storage, then load in
        // textures and vertex data.
        textureLoader = new TextureLoader(gl, resources);

        flyBatch = new QuadRenderer();

        // Texture loading issues GL calls, so it runs here with the gl handle rather than in the
        // constructor.
        atlas1Id = textureLoader.loadTexture(R.drawable.atlas1);
        atlas2Id = textureLoader.loadTexture(R.drawable.atlas2);

        // Extract and build the background mesh and its texture map.
        backgroundMesh = new QuadMesh(resources.
                getIntArray(R.array.background)).buildShape((byte) 0, true).uploadTexCoords();

        // Extract and build the insect mesh and its texture map.
        flyMesh = new QuadMesh(resources.
                getIntArray(R.array.fly)).buildShape((byte) 4, false);
        flyMesh.repeat(30);

        lampMeshA[0] = new QuadMesh(resources.getIntArray(R.array.lamp1));
        lampMeshA[0].buildShape((byte) 1, true);
        lampMeshA[0].uploadTexCoords();
        glowMeshA[0] = new QuadMesh(
                resources.getIntArray(R.array.lamp1_glow));
        // The halo is shifted to the lamp's anchor minus half the lamp width so it lines up with
        // the lamp. simulation.mRopeMesh needs at least one lamp.
        glowMeshA[0].buildShape((byte) 0, true).offset(simulation.mRopeMesh[0].anchorX -
                lampMeshA[0].width * 0.5f, simulation.mRopeMesh[0].anchorY).uploadTexCoords();

        lampMeshA[1] = new QuadMesh(resources.getIntArray(R.array.lamp2));
        // One copy is made per lamp. mReflectorMesh, mTrafficMesh and mSkyMesh each need at least
        // one element, since element 0 supplies the glow offset.
        lampMeshA[1].buildShape((byte) 1, false).repeat(simulation.mReflectorMesh.length);
        glowMeshA[1] = new QuadMesh(
                resources.getIntArray(R.array.lamp2_glow));
        glowMeshA[1].buildShape((byte) 0, true).offset(simulation.mReflectorMesh[0].anchorX -
                lampMeshA[1].width * 0.5f, simulation.mReflectorMesh[0].anchorY).repeat(simulation.mReflectorMesh.length);

        lampMeshA[2] = new QuadMesh(resources.getIntArray(R.array.lamp3));
        lampMeshA[2].buildShape((byte) 1, false).repeat(simulation.mTrafficMesh.length);
        glowMeshA[2] = new QuadMesh(
                resources.getIntArray(R.array.lamp3_glow));
        glowMeshA[2].buildShape((byte) 0, true).offset(simulation.mTrafficMesh[0].anchorX -
                lampMeshA[2].width * 0.5f, simulation.mTrafficMesh[0].anchorY).repeat(simulation.mTrafficMesh.length);

        lampMeshA[3] = new QuadMesh(resources.getIntArray(R.array.lamp4));
        lampMeshA[3].buildShape((byte) 1, false).repeat(simulation.mSkyMesh.length);
        glowMeshA[3] = new QuadMesh(
                resources.getIntArray(R.array.lamp4_glow));
        glowMeshA[3].buildShape((byte) 0, true).offset(simulation.mSkyMesh[0].anchorX -
                lampMeshA[3].width * 0.5f, simulation.mSkyMesh[0].anchorY).repeat(simulation.mSkyMesh.length);

        // Enable texture mapping.
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // Enable UV-mapped texture mapping.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                GL10.GL_NICEST);

    }

    // Viewport configuration method.
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // Guard against a zero height.
        if (height == 0) {
            // A height of 0 is raised to 1 before it reaches glViewport and the projection math.
            height = 1;
        }

        // Set the rendering context viewport.
        gl.glViewport(0, 0, width, height);

        // Set portrait or landscape projection, depending on orientation.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        if (height > width) {
            // In portrait, pixels map one to one with y pointing down: top 0, bottom height.
            GLU.gluOrtho2D(gl, 0.0f, width, height, 0.0f);
        } else {
            final int cropRange = (width - height);
            // In landscape, a centred band of a width-by-width square is shown. For example, at
            // 1280x720 cropRange is 560, so y spans 280 (top) to 1000 (bottom).
            GLU.gluOrtho2D(gl, 0.0f, width, height + cropRange / 2.0f, cropRange / 2.0f);
        }
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    // Scene rendering method.
    @Override
    public final void onDrawFrame(GL10 gl) {

        // Clear the color buffer.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        // Reset the model-view matrix for the active frame.
        gl.glLoadIdentity();

        // ONE, ZERO makes the background replace the cleared colour outright.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, atlas1Id);
        // Draw the background RGB scene image
        gl.glTranslatef(simulation.mBackground.posX, simulation.mBackground.posY, 0.0f);
        gl.glColor4f(backgroundAlpha, backgroundAlpha, backgroundAlpha, 1.0f);
        TextureLoader.drawMesh(gl, backgroundMesh);

        // Lamps
        gl.glBindTexture(GL10.GL_TEXTURE_2D, atlas2Id);

        // Reset the model-view matrix for the active frame.
        gl.glLoadIdentity();
        // Flies use additive blending, so overlapping glows brighten.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        // Copy position array into a local array to facilitate better split up
        System.arraycopy(simulation.mMesh, 0, allFlies, 0, simulation.mFlies);

        // Initialize our levels for better batch performance
        for (int i = 0; i < 5; ++i) {
            // Only the counts are reset. Slots past a count keep references from earlier frames,
            // and each draw call reads only up to its count.
            flyLevels[i] = 0;
        }

        // Split all Flies into brightness levels
        for (int i = 0; i < simulation.mFlies; ++i) {
            // Flies are bucketed into five layers here so each layer can be drawn as one batch
            // between lamp layers.
            if (allFlies[i].brightness > brightnessLevels[0]) {
                brightestFlies[flyLevels[0]] = allFlies[i];
                flyLevels[0]++;

            } else if (allFlies[i].brightness > brightnessLevels[1]) {
                brightFlies[flyLevels[1]] = allFlies[i];
                flyLevels[1]++;

            } else if (allFlies[i].brightness > brightnessLevels[2]) {
                mediumFlies[flyLevels[2]] = allFlies[i];
                flyLevels[2]++;

            } else if (allFlies[i].brightness > brightnessLevels[3]) {
                dimFlies[flyLevels[3]] = allFlies[i];
                flyLevels[3]++;
            } else {
                faintFlies[flyLevels[4]] = allFlies[i];
                flyLevels[4]++;
            }
        }

        // Draw flies in order, from dimmest to brightest, between the lamp layers
        flyBatch.drawWithColors(gl, flyMesh, faintFlies, flyLevels[4], panning, touching);

        // Set opacity and color.
        gl.glColor4f(flyAlpha, flyAlpha, flyAlpha, 1.0f);
        // Draw the lamps and their glows with premultiplied alpha blending.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Draw order gives the depth: faint flies, lamps D, dim flies, C, medium flies, B, bright
        // flies, the swinging lamp, then the brightest flies. Lamps use premultiplied blending, so
        // the blend function is switched back to additive before each fly layer.
        flyBatch.drawTransformed(gl, lampMeshA[3], simulation.mSkyMesh);
        flyBatch.drawFiltered(gl, glowMeshA[3], simulation.mSkyMesh);

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        // Draw insect batch with clouds and animations.
        flyBatch.drawWithColors(gl, flyMesh, dimFlies, flyLevels[3], panning, touching);

        // Set opacity and color.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(flyAlpha, flyAlpha, flyAlpha, 1.0f);

        // Draw the lamp mesh and glow mesh.
        flyBatch.drawTransformed(gl, lampMeshA[2],
                simulation.mTrafficMesh);
        flyBatch.drawFiltered(gl, glowMeshA[2],
                simulation.mTrafficMesh);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        // Draw insect batch with clouds and animations.
        flyBatch.drawWithColors(gl, flyMesh, mediumFlies, flyLevels[2], panning, touching);

        // Set opacity and color.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(flyAlpha, flyAlpha, flyAlpha, 1.0f);

        // Draw the lamp mesh and glow mesh.
        flyBatch.drawTransformed(gl, lampMeshA[1],
                simulation.mReflectorMesh);
        flyBatch.drawFiltered(gl, glowMeshA[1],
                simulation.mReflectorMesh);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        // Draw insect batch with clouds and animations.
        flyBatch.drawWithColors(gl, flyMesh, brightFlies, flyLevels[1], panning, touching);

        // Set opacity and color.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(flyAlpha, flyAlpha, flyAlpha, 1.0f);

        // Move to the swinging lamp's position.
        gl.glTranslatef(simulation.mRopeMesh[0].posX,
                simulation.mRopeMesh[0].posY, 0.0f);

        // Rotate and draw the swinging lamp with color and glow.
        gl.glRotatef((float) Math.toDegrees(
                simulation.mRopeMesh[0].angle), 0.0f, 0.0f, 1.0f);
        // Translating before rotating makes the lamp swing about its own position. The rotation is
        // in radians and converted to degrees for glRotatef.
        TextureLoader.drawMesh(gl, lampMeshA[0]);
        // Only the halo depends on visible. The lamp body is always drawn.
        if (simulation.mRopeMesh[0].visible) {
            TextureLoader.drawMesh(gl, glowMeshA[0]);
        }
        // The transform is reset so the brightest flies are not drawn in the swinging lamp's
        // rotated frame.
        gl.glLoadIdentity();
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        // Draw insect batch with clouds and animations.
        flyBatch.drawWithColors(gl, flyMesh, brightestFlies, flyLevels[0], panning, touching);
    }
}
