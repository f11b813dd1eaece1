// Stand-in for the GL wallpaper library's engine base class, which no registry serves. There is
// no EGL here: the renderer gets a GL10 that draws no pixels, and everything else runs for real.
package net.rbgrn.opengl;

import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class l extends GLWallpaperService.Engine {

    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> null);
    private i renderer;
    private boolean started;
    private boolean surfaceReady;

    public l(GLWallpaperService service) {
        service.super();
    }

    /** Sets the renderer that the surface callbacks and drawFrame hand the GL to. */
    public void a(i renderer) {
        this.renderer = renderer;
    }

    /** Starts rendering: drawFrame draws from now on, once the surface is there. */
    public void a() {
        started = true;
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
        synchronized (this) {
            renderer.a(gl);
        }
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        synchronized (this) {
            renderer.a(gl, width, height);
            surfaceReady = true;
        }
    }

    /** Draws one frame; the scene thread calls it every frame. */
    public synchronized void drawFrame() {
        if (started && surfaceReady) {
            renderer.b(gl);
        }
    }
}
