/*
 * Stand-in for MuPDF's page reader view: a plain view with the gesture hooks and members the app
 * overrides or calls. It renders no PDF pages.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class MuPDFReaderView extends FrameLayout implements GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {
    public MuPDFReaderView(Context context, MuPDFCore core) {
        super(context);
    }

    /** Links are the html pages' own here. */
    public void setLinksEnabled(boolean enabled) {
    }

    public void setDisplayedViewIndex(int index) {
        onMoveToChild(index);
    }

    public void resetupChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            onChildSetup(i, getChildAt(i));
        }
    }

    protected void onTapMainDocArea() {
    }

    protected void onChildSetup(int i, View v) {
    }

    protected void onMoveToChild(int i) {
    }

    protected void onSettle(View v) {
    }

    protected void onUnsettle(View v) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        onTapMainDocArea();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
