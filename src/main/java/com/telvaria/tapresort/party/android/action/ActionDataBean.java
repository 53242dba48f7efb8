/*
 * Holds the mutable state of one translate action: start and end points, the path length on each
 * axis, elapsed and total time, the interpolated position inside the container and its absolute
 * screen position, animation frame counters, and the bitmaps, resource manager, listener and
 * Object2D the action works on. TranslateAction reads and writes these fields through the
 * accessors on each update and draw. The bean enforces no rules of its own, so any setter can put
 * it into any state. Fields the constructor does not take start at zero, false or null.
 */
package com.telvaria.tapresort.party.android.action;

import android.graphics.Bitmap;

import com.telvaria.tapresort.party.android.graphics.Object2D;
import com.telvaria.tapresort.party.android.managers.ResourceManager;

import java.util.ArrayList;

public class ActionDataBean {

    /**
     * Screen position, equal to the scaled relative position plus the container node's absolute
     * position. It is recomputed after each update, and init resets it to zero.
     */
    private float absoluteX;
    private float absoluteY;
    /**
     * Multipliers applied to the interpolated relative position on each update. TranslateAction
     * starts them at 1 and changes them in setScale.
     */
    private float verticalScale;
    private float horizontalScale;
    /**
     * Position inside the container. Each update rebuilds it from initialX/initialY before the
     * scale is applied, so the scaling never accumulates.
     */
    private float relativeX;
    private float relativeY;

    private boolean isActionUpdated;

    /**
     * Number of extra updates a frame is held. The frame advances once waitUntilNextFrame exceeds
     * this value, which is every frameRate + 1 updates; for example, 2 holds each frame for 3
     * updates.
     */
    private int frameRate;
    /**
     * Updates counted since the last frame change. It is reset to 0 when the frame advances.
     */
    private int waitUntilNextFrame;
    /**
     * Index into bitmapFramesList, kept below the list size by modulo.
     */
    private int frameIndex;

    private boolean isActionFinished;
    private boolean isActionStarted;
    /**
     * Set to true by each onUpdate. onDraw draws nothing until it is true.
     */
    private boolean isUpdated;
    /**
     * Total and elapsed action time, in the same unit as the time difference passed to onUpdate.
     * Elapsed is clamped to the total, so their ratio, from 0 to 1, drives the interpolation.
     */
    private float actionDuration;
    private float elapsedDuration;


    private float initialX;
    private float initialY;

    /**
     * finalX minus initialX, and likewise for Y. The TranslateAction constructor derives these
     * once, so later calls to setFinalX or setInitialX do not change the path length.
     */
    private float distanceOnX;
    private float distanceOnY;

    private float finalX;
    private float finalY;

    /**
     * When true, onExit writes the final scaled position back into the Object2D.
     */
    private boolean isObject2DUpdated;

    private IActionListener actionListener;

    /**
     * Object being moved. When it is null, no frame is chosen and no absolute position is
     * computed.
     */
    private Object2D object2D;

    /**
     * The action's own bitmap. When it is null, the Object2D's bitmap is drawn instead.
     */
    private Bitmap bitmap;
    /**
     * Animation frames. When the list is non-empty, it takes precedence over the single bitmap.
     */
    private ArrayList<Bitmap> bitmapFramesList;
    /**
     * Used to register and release the bitmap and the frames list.
     */
    private ResourceManager resourceManager;
    /**
     * Bitmap chosen for the next draw.
     */
    private Bitmap currentBitmap;

    public float getFinalX() {
        return finalX;
    }

    public void setFinalX(float finalX) {
        this.finalX = finalX;
    }

    public boolean isActionStarted() {
        return isActionStarted;
    }

    public void setActionStarted(boolean actionStarted) {
        isActionStarted = actionStarted;
    }

    public float getFinalY() {
        return finalY;
    }

    public void setFinalY(float finalY) {
        this.finalY = finalY;
    }

    public float getAbsoluteY() {
        return absoluteY;
    }

    public void setAbsoluteY(float absoluteY) {
        this.absoluteY = absoluteY;
    }

    public float getVerticalScale() {
        return verticalScale;
    }

    public void setVerticalScale(float verticalScale) {
        this.verticalScale = verticalScale;
    }

    public float getDistanceOnX() {
        return distanceOnX;
    }

    public void setDistanceOnX(float distanceOnX) {
        this.distanceOnX = distanceOnX;
    }

    public float getElapsedDuration() {
        return elapsedDuration;
    }

    public void setElapsedDuration(float elapsedDuration) {
        this.elapsedDuration = elapsedDuration;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    public boolean isActionUpdated() {
        return isActionUpdated;
    }

    public void setActionUpdated(boolean actionUpdated) {
        isActionUpdated = actionUpdated;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public boolean isActionFinished() {
        return isActionFinished;
    }

    public void setActionFinished(boolean actionFinished) {
        isActionFinished = actionFinished;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public void setCurrentBitmap(Bitmap currentBitmap) {
        this.currentBitmap = currentBitmap;
    }

    public Object2D getObject2D() {
        return object2D;
    }

    public void setObject2D(Object2D object2D) {
        this.object2D = object2D;
    }

    public float getHorizontalScale() {
        return horizontalScale;
    }

    public void setHorizontalScale(float horizontalScale) {
        this.horizontalScale = horizontalScale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public ArrayList<Bitmap> getBitmapFramesList() {
        return bitmapFramesList;
    }

    public void setBitmapFramesList(ArrayList<Bitmap> bitmapFramesList) {
        this.bitmapFramesList = bitmapFramesList;
    }

    public float getActionDuration() {
        return actionDuration;
    }

    public void setActionDuration(float actionDuration) {
        this.actionDuration = actionDuration;
    }

    public float getRelativeX() {
        return relativeX;
    }

    public void setRelativeX(float relativeX) {
        this.relativeX = relativeX;
    }

    public IActionListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(IActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public float getInitialX() {
        return initialX;
    }

    public void setInitialX(float initialX) {
        this.initialX = initialX;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public float getDistanceOnY() {
        return distanceOnY;
    }

    public void setDistanceOnY(float distanceOnY) {
        this.distanceOnY = distanceOnY;
    }

    public boolean isObject2DUpdated() {
        return isObject2DUpdated;
    }

    public void setObject2DUpdated(boolean object2DUpdated) {
        isObject2DUpdated = object2DUpdated;
    }

    /**
     * Sets only the eight given fields. Positions, durations, counters and flags keep their
     * default zero or false until they are set.
     */
    public ActionDataBean(float horizontalScale, float verticalScale, Object2D object2D, ResourceManager resourceManager,
                          Bitmap bitmap, Bitmap currentBitmap, ArrayList<Bitmap> bitmapFramesList, IActionListener actionListener) {
        this.actionListener = actionListener;
        this.object2D = object2D;
        this.bitmap = bitmap;
        this.horizontalScale = horizontalScale;
        this.bitmapFramesList = bitmapFramesList;
        this.resourceManager = resourceManager;
        this.verticalScale = verticalScale;
        this.currentBitmap = currentBitmap;
    }

    public int getWaitUntilNextFrame() {
        return waitUntilNextFrame;
    }

    public void setWaitUntilNextFrame(int waitUntilNextFrame) {
        this.waitUntilNextFrame = waitUntilNextFrame;
    }

    public float getAbsoluteX() {
        return absoluteX;
    }

    public void setAbsoluteX(float absoluteX) {
        this.absoluteX = absoluteX;
    }

    public float getRelativeY() {
        return relativeY;
    }

    public void setRelativeY(float relativeY) {
        this.relativeY = relativeY;
    }

    public float getInitialY() {
        return initialY;
    }

    public void setInitialY(float initialY) {
        this.initialY = initialY;
    }
}
