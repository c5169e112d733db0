/*
 * Callback through which GLUtils hands over a GL handle and a texture size, only ever a positive
 * one.
 */
package x.opengl;

import javax.microedition.khronos.opengles.GL;

/** Receives the GPU's maximum texture size, on the GL thread. */
public interface GLRenderer {
    void onCompleted(GL gl, int textureSize);
}
