// Stand-in for the GL wallpaper library's renderer interface, which no registry serves.
package net.rbgrn.opengl;

import javax.microedition.khronos.opengles.GL10;

public interface i {
    /** The surface was created. */
    void a(GL10 gl);

    /** The surface has a new size. */
    void a(GL10 gl, int width, int height);

    /** Draws one frame. */
    void b(GL10 gl);
}
