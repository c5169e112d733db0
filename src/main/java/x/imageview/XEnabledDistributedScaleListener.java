/*
 * XImageView calls this on every pinch step with the gesture's focus point.
 */
package x.imageview;

/** 图片缩放后的回调 */
public interface XEnabledDistributedScaleListener {
    void onXScale(float focusX, float focusY, boolean scaleChanged);
}
