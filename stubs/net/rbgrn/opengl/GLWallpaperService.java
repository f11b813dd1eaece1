// Stand-in for the GL wallpaper library's service base class, its engine and its renderer
// interface, which no registry serves. There is no EGL here: the renderer gets a GL10 that draws
// no pixels, and everything else runs for real.
package net.rbgrn.opengl;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    public class GLEngine extends Engine {

        private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class}, (proxy, method, args) -> null);
        private Renderer renderer;
        private boolean started;
        private boolean surfaceReady;

        /** Sets the renderer that the surface callbacks and drawFrame hand the GL to. */
        public void setRenderer(Renderer renderer) {
            this.renderer = renderer;
        }

        /** Starts rendering: drawFrame draws from now on, once the surface is there. */
        public void startRendering() {
            started = true;
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            synchronized (this) {
                // Here the renderer runs on the calling thread with a GL proxy that draws nothing;
                // the library instead gives it a real EGL context on its own render thread.
                renderer.onSurfaceCreated(gl);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            synchronized (this) {
                renderer.onSurfaceChanged(gl, width, height);
                surfaceReady = true;
            }
        }

        /** Draws one frame; the scene thread calls it every frame. */
        public synchronized void drawFrame() {
            if (started && surfaceReady) {
                renderer.onDrawFrame(gl);
            }
        }
    }
}
