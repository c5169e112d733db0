/*
 * Probes the GPU's texture limit by attaching a throwaway GLSurfaceView. When the surface is first
 * created, its renderer reads the limit on the GL thread, passes it to the GLRenderer, and posts
 * the view's removal back to the container's thread.
 */
package x.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLUtils {

    /**
     * Adds a 1x1 GL view to container, reads GL_MAX_TEXTURE_SIZE once, reports it and removes the
     * view. Where no GL context can be had nothing is reported.
     */
    public static void createGL(Context context, final ViewGroup container, final GLRenderer renderer) {
        final GLSurfaceView glView = new GLSurfaceView(context);
        glView.setRenderer(new GLSurfaceView.Renderer() {
            // onSurfaceCreated runs again whenever the EGL context is recreated, so this flag
            // keeps the read and the report to the first call.
            private boolean done;

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                if (done) {
                    return;
                }
                done = true;
                int[] size = new int[1];
                gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, size, 0);
                if (size[0] > 0) {
                    renderer.onCompleted(gl, size[0]);
                }
                // View hierarchy changes belong on the UI thread, but this callback runs on the GL
                // thread, so the removal is posted.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(glView);
                    }
                });
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        // Must come after setRenderer, which GLSurfaceView requires. With nothing calling
        // requestRender, frames are not redrawn continuously.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        container.addView(glView, new ViewGroup.LayoutParams(1, 1));
    }
}
