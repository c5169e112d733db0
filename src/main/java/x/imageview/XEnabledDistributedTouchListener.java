/*
 * A parent forwards its motion events to onXTouch and uses the answer to decide whether to handle
 * them itself.
 */
package x.imageview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches handed to the image by its parent. Returns false while the image keeps the gesture
 * (zoomed, or a pinch), true when the pager may take it.
 */
public interface XEnabledDistributedTouchListener {
    boolean onXTouch(View view, MotionEvent event);
}
