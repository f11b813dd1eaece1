package com.melritro.livewallpaper.fireflies.free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * TextureLoader.java
 * <p/>
 * Required routines and information for loading in OpenGL textures.
 */
public final class TextureLoader {
    // Shared index buffer for a two-triangle quad, and the dimensions of the
    // last loaded texture.
    public static ByteBuffer indexBuffer;
    /**
     * These are static and overwritten by every loadTexture call, so they hold only the most
     * recently loaded bitmap's size.
     */
    public static float textureWidth;
    public static float textureHeight;

    // Handles for the active texture resources. Not cached externally.
    private GL10 gl;
    private Resources resources;

    public TextureLoader(GL10 glHandle, Resources resourcesHandle) {
        // Save handles to rendering context and resources objects.
        gl = glHandle;
        resources = resourcesHandle;

        // Construct the index buffer for quad-mesh face indexes.
        final byte[] indices = {
                0, 1, 2, 0, 2, 3
        };
        // The buffer is direct so GL can read it from native memory. The triangles 0-1-2 and 0-2-3
        // cover the four quad corners. Being static, it is replaced by each new loader and shared
        // by drawMesh.
        indexBuffer = ByteBuffer.allocateDirect(indices.length);
        // The position is rewound after put so GL reads from the first index.
        indexBuffer.put(indices);
        ((Buffer) indexBuffer).position(0);
    }

    // Method to clean up and make the object ready for garbage collection.
    public final void release() {
        // Remove references to potentially large objects.
        resources = null;
        gl = null;
    }

    // Method to draw a quad mesh to the screen.
    public static void drawMesh(GL10 gl, QuadMesh mesh) {
        // Draw the mesh to the screen.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoordBuffer);
        // Both arrays take 2 floats per vertex. Only 6 indices are drawn, so only the first quad
        // of a repeated mesh appears.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mesh.shapeBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, 6,
                GL10.GL_UNSIGNED_BYTE, indexBuffer);
    }

    // Method to generate an OpenGL texture handle from an application
    // resource reference.
    public final int loadTexture(int resource) {
        // Open an input stream to the requested bitmap resource.
        InputStream inputStream = resources.openRawResource(resource);
        // Load the bitmap resource into the system.
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
            try {
                // Closing in finally releases the stream even if decoding throws.
                inputStream.close();
            } catch (IOException e) {
                // Problems closing this resource are non-fatal. Ignore.
            }
        }

        // Query and cache the loaded bitmap dimensions.
        textureWidth = bitmap.getWidth();
        textureHeight = bitmap.getHeight();

        // Generate and load the resulting bitmap into an OpenGL image buffer.
        int[] handles = new int[1];
        gl.glGenTextures(1, handles, 0);
        // The texture is bound first because glTexParameter and texImage2D act on the bound
        // texture.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, handles[0]);
        // No mipmaps are uploaded, so the min filter must stay non-mipmapped or the texture will
        // not sample.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // texImage2D has already copied the pixels into GL, so the bitmap can be recycled right
        // away.
        bitmap.recycle();
        System.gc();

        // Return the generated OpenGL texture handle.
        return handles[0];
    }
}
