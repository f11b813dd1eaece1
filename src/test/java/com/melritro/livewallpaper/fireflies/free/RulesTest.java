/*
 * Checks small rules directly: the random bound, a textured quad's coordinates, and the order of
 * draw calls in one rendered frame, with GL replaced by a recording proxy.
 */
package com.melritro.livewallpaper.fireflies.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void fastRandomStaysBelowItsBoundAndRefusesANegativeOne() {
        for (int i = 0; i < 1000; i++) {
            int value = FastRandom.nextInt(10);
            assertTrue(value >= 0 && value < 10);
        }
        // A bound of 0 yields 0 rather than throwing.
        assertEquals(0, FastRandom.nextInt(0));
        try {
            FastRandom.nextInt(-1);
            throw new AssertionError("negative bound accepted");
        } catch (IllegalArgumentException expected) {
            // the bound is refused
        }
    }

    @Test
    public void aQuadMeshMapsItsRectangleOntoTheTextureAndScalesItsShape() {
        // These statics are set before the mesh is built, so its constructor and buildShape see
        // them.
        TextureLoader.textureWidth = 1024;
        TextureLoader.textureHeight = 512;
        DensityScale.density = 2f;
        QuadMesh mesh = new QuadMesh(new int[] {256, 128, 64, 32});
        // Texture coordinates are the pixel rectangle divided by the texture size: 256/1024 and
        // 128/512 give 0.25, and (256+64)/1024 and (128+32)/512 give 0.3125.
        assertArrayEquals(new float[] {0.25f, 0.25f, 0.25f, 0.3125f, 0.3125f, 0.3125f, 0.3125f, 0.25f}, mesh.texCoords, 0f);
        mesh.buildShape((byte) 1, true).offset(10, 5);
        // At density 2 the 64 by 32 quad becomes 128 by 64, spanning x -64 to 64 and y 0 to 64,
        // and is then offset by 10,5.
        assertArrayEquals(new float[] {-54, 5, -54, 69, 74, 69, 74, 5}, mesh.shapeCoords, 0f);
        assertEquals(-54f, mesh.shapeBuffer.get(0), 0f);
        mesh.repeat(3);
        // Three copies of four vertices with two floats each make 24; index 16 starts the third
        // copy, which again begins at u 0.25.
        assertEquals(24, mesh.texCoordBuffer.capacity());
        assertEquals(0.25f, mesh.texCoordBuffer.get(16), 0f);
    }

    @Test
    public void aFrameDrawsFliesByBrightnessLayerBetweenTheLampsAndSkipsSwitchedOffGlows() {
        Application app = RuntimeEnvironment.getApplication();
        FireflyThread scene = new FireflyThread(null, app.getResources(), 320, 470);
        FireflyRenderer renderer = new FireflyRenderer(scene, app);
        List<Object> drawn = new ArrayList<>();
        // Records the index count (the second argument) of every glDrawElements call and does
        // nothing for any other call.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glDrawElements")) {
                        drawn.add(args[1]);
                    }
                    return null;
                });
        renderer.onSurfaceCreated(gl);
        renderer.onSurfaceChanged(gl, 320, 470);
        float[] brightness = {0.9f, 0.84f, 0.6f, 0.4f, 0.36f};
        for (int i = 0; i < brightness.length; i++) {
            scene.mMesh[i].brightness = brightness[i];
        }
        scene.mFlies = 5;
        scene.mSkyMesh[1].visible = false;
        scene.mRopeMesh[0].visible = false;
        renderer.onDrawFrame(gl);
        // background, faint fly, 4 sky lamps, 3 of their glows, dim fly, 4 traffic lamps and glows,
        // medium fly, 2 reflectors and glows, bright fly, the rope lamp without its glow, brightest fly
        assertEquals(List.of(6, 6, 24, 18, 6, 24, 24, 6, 12, 12, 6, 6, 6), drawn);
    }
}
