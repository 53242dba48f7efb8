/*
 * Moves a point, and optionally an Object2D, in a straight line from an initial to a final
 * position over a set duration, and draws the current bitmap or animation frame there. All state
 * lives in one ActionDataBean. The constructor fixes the path and calls init. Each onUpdate then
 * starts the action on its first call, picks the frame, advances elapsed time scaled by the
 * object's acceleration, interpolates, finishes once elapsed reaches the duration, applies the
 * scale and adds the container's absolute position; after that, onDraw can draw. Bitmaps given
 * through the setters are registered with the ResourceManager and released on replacement or in
 * onDestroy.
 */
package com.telvaria.tapresort.party.android.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.graphics.Group;
import com.telvaria.tapresort.party.android.graphics.IGame;
import com.telvaria.tapresort.party.android.graphics.INode;
import com.telvaria.tapresort.party.android.graphics.Object2D;
import com.telvaria.tapresort.party.android.managers.ResourceManager;

import java.util.ArrayList;

public class TranslateAction implements IGame {

    /**
     * Holds all progress, position, frame and bitmap state. It is the class's only field, and
     * every method works on it.
     */
    protected ActionDataBean actionDataBean;

    /**
     * The context is used only to obtain the ResourceManager. The object, bitmaps and listener are
     * attached later through setters.
     */
    public TranslateAction(float initialX, float initialY, float finalX, float finalY, float actionDuration, boolean updateObject2D, Context context) {
        this.actionDataBean = new ActionDataBean(1.0f, 1.0f, null, null, null, null, null, null);

        this.actionDataBean.setActionDuration(actionDuration);
        this.actionDataBean.setObject2DUpdated(updateObject2D);
        this.actionDataBean.setInitialX(initialX);
        this.actionDataBean.setInitialY(initialY);
        this.actionDataBean.setFinalX(finalX);
        this.actionDataBean.setFinalY(finalY);
        // The path length is fixed here; for example, initialX 100 and finalX 300 give a distance
        // of 200 along X.
        this.actionDataBean.setDistanceOnX(this.actionDataBean.getFinalX() - this.actionDataBean.getInitialX());
        this.actionDataBean.setDistanceOnY(this.actionDataBean.getFinalY() - this.actionDataBean.getInitialY());
        this.actionDataBean.setResourceManager(ResourceManager.getInstance(context));

        // init sets started to false, so the first onUpdate will call onEnter.
        init();
    }


    @Override
    public void onUpdate(float timeDifference) {
        // Starting lazily makes the listener's onActionStart fire on the first update, and again
        // on the next update after init resets the flag.
        if (!this.actionDataBean.isActionStarted()) {
            onEnter();
        }

        determineCurrentBitmap();

        //take into consideration change in velocity/speed
        float difference = this.actionDataBean.getObject2D() != null ? timeDifference * this.actionDataBean.getObject2D().getAcceleration() : timeDifference;

        // Elapsed time advances by timeDifference times the Object2D's acceleration, so 16 × 2
        // adds 32. With no object set, it advances by timeDifference alone.
        this.actionDataBean.setElapsedDuration(this.actionDataBean.getElapsedDuration() + difference);

        // The clamp keeps the ratio below at or under 1 and lets the equality test that ends the
        // action match exactly. With a zero duration, the ratio is 0/0 and the positions become
        // NaN.
        if (this.actionDataBean.getElapsedDuration() > this.actionDataBean.getActionDuration()) {
            this.actionDataBean.setElapsedDuration(this.actionDataBean.getActionDuration());
        }

        // Linear interpolation: initial 100, distance 200 and elapsed 250 of a duration of 1000
        // give 100 + 200 × 0.25 = 150.
        this.actionDataBean.setRelativeX(this.actionDataBean.getInitialX() + this.actionDataBean.getDistanceOnX() * (this.actionDataBean.getElapsedDuration() / this.actionDataBean.getActionDuration()));
        this.actionDataBean.setRelativeY(this.actionDataBean.getInitialY() + this.actionDataBean.getDistanceOnY() * (this.actionDataBean.getElapsedDuration() / this.actionDataBean.getActionDuration()));

        // onExit runs before the scale below is applied, so onExit scales the unscaled final point
        // itself.
        if (this.actionDataBean.getElapsedDuration() == this.actionDataBean.getActionDuration()) {
            onExit();
        }

        // The scale is applied after interpolation, so 150 with horizontalScale 2 becomes 300.
        // Because relativeX is rebuilt from initialX on each update, it is scaled only once.
        this.actionDataBean.setRelativeX(this.actionDataBean.getRelativeX() * this.actionDataBean.getHorizontalScale());
        this.actionDataBean.setRelativeY(this.actionDataBean.getRelativeY() * this.actionDataBean.getVerticalScale());

        // Without an Object2D there is no container, so the absolute position stays where init
        // left it.
        if (this.actionDataBean.getObject2D() != null) {
            updateWorldPosition();
        }

        // Marks that positions are ready, so onDraw may draw.
        this.actionDataBean.setUpdated(true);
    }

    /**
     * Picks the bitmap to draw, and only when an Object2D is set. With 3 frames and frameRate 2,
     * updates 1 and 2 keep frame 0, and update 3 resets the counter and shows frame 1; after frame
     * 2, the modulo wraps back to 0. With no frames, the single bitmap from getBitmap is used.
     */
    private void determineCurrentBitmap() {
        if (this.actionDataBean.getObject2D() != null) {
            if (this.actionDataBean.getBitmapFramesList() != null && this.actionDataBean.getBitmapFramesList().size() > 0) {
                this.actionDataBean.setWaitUntilNextFrame(this.actionDataBean.getWaitUntilNextFrame() + 1);
                if (this.actionDataBean.getWaitUntilNextFrame() > this.actionDataBean.getFrameRate()) {
                    this.actionDataBean.setWaitUntilNextFrame(0);
                    this.actionDataBean.setFrameIndex(this.actionDataBean.getFrameIndex() + 1);
                    this.actionDataBean.setFrameIndex(this.actionDataBean.getFrameIndex() % this.actionDataBean.getBitmapFramesList().size());
                }

                this.actionDataBean.setCurrentBitmap(this.actionDataBean.getBitmapFramesList().get(this.actionDataBean.getFrameIndex()));
            } else {
                this.actionDataBean.setCurrentBitmap(getBitmap());
            }
        }
    }

    /**
     * Builds a rectangle from the absolute position, sized by the current bitmap times the
     * Object2D's scale. For example, position (10, 20), a 64×32 bitmap and scale 0.5 give (10, 20,
     * 42, 36). It needs an Object2D, and it picks a bitmap first if none has been chosen yet.
     */
    public Rect getBoundingRectangle() {
        if (this.actionDataBean.getCurrentBitmap() == null) {
            determineCurrentBitmap();
        }

        return new Rect((int) this.actionDataBean.getAbsoluteX(), (int) this.actionDataBean.getAbsoluteY(), (int) (this.actionDataBean.getAbsoluteX() + this.actionDataBean.getCurrentBitmap().getWidth() * this.actionDataBean.getObject2D().getHorizontalScale()), (int) (this.actionDataBean.getAbsoluteY() + this.actionDataBean.getCurrentBitmap().getHeight() * this.actionDataBean.getObject2D().getVerticalScale()));
    }

    /**
     * Adds the container's absolute position to the scaled relative position, so relative 300 in a
     * group at x 50 gives absolute 350. Containers that are neither Resort nor Group count as the
     * origin, because a new PointF is (0, 0).
     */
    private void updateWorldPosition() {
        INode containerNode = this.actionDataBean.getObject2D().getContainerNode();
        PointF absolutePosition = new PointF();
        if (containerNode instanceof Resort) {
            absolutePosition = ((Resort) containerNode).getAbsolutePosition();
        } else if (containerNode instanceof Group) {
            absolutePosition = ((Group) containerNode).getAbsolutePosition();
        }

        this.actionDataBean.setAbsoluteX(this.actionDataBean.getRelativeX() + absolutePosition.x);
        this.actionDataBean.setAbsoluteY(this.actionDataBean.getRelativeY() + absolutePosition.y);
    }

    public ArrayList<Bitmap> getBitmapFramesList() {
        return this.actionDataBean.getBitmapFramesList();
    }

    /**
     * Releases the previous list through the ResourceManager before registering the new one, then
     * wraps frameIndex into the new size; for example, index 5 with 3 frames becomes 2. An empty
     * list leaves the index unchanged.
     */
    public void setBitmapFramesList(ArrayList<Bitmap> _bitmapFramesList) {
        if (this.actionDataBean.getBitmapFramesList() != null) {
            this.actionDataBean.getResourceManager().freeBitmapFrames(this.actionDataBean.getBitmapFramesList());
        }

        this.actionDataBean.setBitmapFramesList(_bitmapFramesList);

        if (this.actionDataBean.getBitmapFramesList() != null) {
            this.actionDataBean.getResourceManager().useBitmapFrames(this.actionDataBean.getBitmapFramesList());
            if (this.actionDataBean.getBitmapFramesList().size() > 0) {
                this.actionDataBean.setFrameIndex(this.actionDataBean.getFrameIndex() % this.actionDataBean.getBitmapFramesList().size());
            }
        }
    }

    /**
     * Marks the action finished, writes the final position back to the Object2D if the flag asks
     * for it, then notifies the listener with that object, which may be null.
     */
    public void onExit() {
        this.actionDataBean.setActionFinished(true);
        if (this.actionDataBean.isObject2DUpdated() && this.actionDataBean.getObject2D() != null) {

            this.actionDataBean.getObject2D().setPosition(this.actionDataBean.getRelativeX() * this.actionDataBean.getHorizontalScale(), this.actionDataBean.getRelativeY() * this.actionDataBean.getVerticalScale());
        }

        if (this.actionDataBean.getActionListener() != null) {
            this.actionDataBean.getActionListener().onActionEnd(this.actionDataBean.getObject2D());
        }
    }

    /**
     * Resets progress, frame counters and positions so the action can replay from
     * initialX/initialY. The updated flag, scales, bitmaps and listener are left as they are.
     */
    public void init() {
        this.actionDataBean.setActionStarted(false);
        this.actionDataBean.setActionFinished(false);
        this.actionDataBean.setFrameIndex(0);
        this.actionDataBean.setElapsedDuration(0);
        this.actionDataBean.setRelativeX(this.actionDataBean.getInitialX());
        this.actionDataBean.setRelativeY(this.actionDataBean.getInitialY());
        this.actionDataBean.setAbsoluteX(0);
        this.actionDataBean.setAbsoluteY(0);
        this.actionDataBean.setWaitUntilNextFrame(0);
    }

    /**
     * onUpdate calls this on its first update. Setting the started flag makes it run once per run
     * of the action.
     */
    public void onEnter() {
        this.actionDataBean.setActionStarted(true);
        this.actionDataBean.setActionFinished(false);

        if (this.actionDataBean.getActionListener() != null) {
            this.actionDataBean.getActionListener().onActionStart(this.actionDataBean.getObject2D());
        }
    }

    @Override
    public void onDestroy() {
        // Releases the bitmap and the frames list through the ResourceManager and clears both
        // fields, so a second onDestroy or a later setter does not release them again.
        if (this.actionDataBean.getBitmap() != null) {
            this.actionDataBean.getResourceManager().freeBitmap(this.actionDataBean.getBitmap());
            this.actionDataBean.setBitmap(null);
        }

        if (this.actionDataBean.getBitmapFramesList() != null) {
            this.actionDataBean.getResourceManager().freeBitmapFramesBM(this.actionDataBean.getBitmapFramesList());
            this.actionDataBean.setBitmapFramesList(null);
        }
    }

    // +++++++++++++++++++++++++++++ Original Accessors ++++++++++++++++++++++++++++

    public float getRelativeX() {
        return this.actionDataBean.getRelativeX();
    }

    public float getRelativeY() {
        return this.actionDataBean.getRelativeY();
    }

    @Override
    public void onDraw(Canvas canvas, boolean isSharable) {
        // Draws only after an update has run and a bitmap has been chosen. save and restore keep
        // the flip and scale from affecting later draws on the same canvas.
        if (this.actionDataBean.isUpdated() && this.actionDataBean.getCurrentBitmap() != null) {
            canvas.save();
            if (this.actionDataBean.getObject2D() != null) {
                // A flip value other than 1 mirrors that axis by scaling by -1 around the centre
                // of the scaled bitmap, so the bitmap flips in place.
                if (this.actionDataBean.getObject2D().getHorizontalFlip() != 1 || this.actionDataBean.getObject2D().getVerticalFlip() != 1) {

                    float h = this.actionDataBean.getObject2D().getHorizontalFlip() == 1 ? 1.0f : -1.0f;
                    float vertical = this.actionDataBean.getObject2D().getVerticalFlip() == 1 ? 1.0f : -1.0f;

                    canvas.scale(h, vertical, this.actionDataBean.getAbsoluteX() + this.actionDataBean.getCurrentBitmap().getWidth() * this.actionDataBean.getObject2D().getHorizontalScale() / 2.0f, this.actionDataBean.getAbsoluteY() + this.actionDataBean.getCurrentBitmap().getHeight() * this.actionDataBean.getObject2D().getVerticalScale() / 2.0f);

                }

                // The canvas is scaled by the Object2D's scale, and the draw position below is
                // divided by that scale. The bitmap is therefore drawn at that scale with its
                // corner still at the absolute position: absoluteX 100 at scale 2 is drawn at 50,
                // which the canvas maps back to 100.
                canvas.scale(this.actionDataBean.getObject2D().getHorizontalScale(), this.actionDataBean.getObject2D().getVerticalScale());
            }

            // Skips a recycled bitmap, which Android's Canvas refuses to draw.
            if (this.actionDataBean.getCurrentBitmap() != null && !this.actionDataBean.getCurrentBitmap().isRecycled()) {
                canvas.drawBitmap(this.actionDataBean.getCurrentBitmap(), this.actionDataBean.getAbsoluteX() / this.actionDataBean.getObject2D().getHorizontalScale(), this.actionDataBean.getAbsoluteY() / this.actionDataBean.getObject2D().getVerticalScale(), null);
            }

            canvas.restore();
        }
    }

    public void setUpdated(boolean updated) {
        this.actionDataBean.setUpdated(updated);
    }

    public float getAbsoluteX() {
        return this.actionDataBean.getAbsoluteX();
    }

    public float getAbsoluteY() {
        return this.actionDataBean.getAbsoluteY();
    }

    public Bitmap getCurrentBitmap() {
        return this.actionDataBean.getCurrentBitmap();
    }

    /**
     * Divides out the previous scale and applies the new one, so horizontalScale 2 with previous 2
     * and new 3 becomes 3. previousScale must be the factor that was last applied.
     */
    public void setScale(float previousScale, float scale) {
        this.actionDataBean.setHorizontalScale(this.actionDataBean.getHorizontalScale() / previousScale);
        this.actionDataBean.setVerticalScale(this.actionDataBean.getVerticalScale() / previousScale);
        this.actionDataBean.setHorizontalScale(this.actionDataBean.getHorizontalScale() * scale);
        this.actionDataBean.setVerticalScale(this.actionDataBean.getVerticalScale() * scale);
    }

    // ++++++++++++++++++++++++++++++ Getters & Setters +++++++++++++++++++++++++++++

    public IActionListener getActionListener() {
        return this.actionDataBean.getActionListener();
    }

    public void setActionListener(IActionListener actionListener) {
        this.actionDataBean.setActionListener(actionListener);
    }

    public boolean isActionStarted() {
        return this.actionDataBean.isActionStarted();
    }

    public void setActionStarted(boolean actionStarted) {
        this.actionDataBean.setActionStarted(actionStarted);
    }

    public boolean isActionFinished() {
        return this.actionDataBean.isActionFinished();
    }

    public void setActionFinished(boolean actionFinished) {
        this.actionDataBean.setActionFinished(actionFinished);
    }

    public Bitmap getBitmap() {
        // Falls back to the Object2D's bitmap, so an Object2D must be set whenever there is no own
        // bitmap.
        return this.actionDataBean.getBitmap() != null ? this.actionDataBean.getBitmap() : this.actionDataBean.getObject2D().getBitmap();
    }

    /**
     * Releases the old bitmap and registers the new one with the ResourceManager, so each
     * useBitmap is paired with a freeBitmap on replacement or in onDestroy.
     */
    public void setBitmap(Bitmap _bitmap) {
        if (this.actionDataBean.getBitmap() != null) {
            this.actionDataBean.getResourceManager().freeBitmap(this.actionDataBean.getBitmap());
        }

        this.actionDataBean.setBitmap(_bitmap);

        if (this.actionDataBean.getBitmap() != null) {
            this.actionDataBean.getResourceManager().useBitmap(this.actionDataBean.getBitmap());
        }
    }

    public int getBitmapFrameChangeDuration() {
        // Exposes frameRate: each frame is held for this many updates plus one.
        return this.actionDataBean.getFrameRate();
    }

    public void setBitmapFrameChangeDuration(int bitmapFrameChangeDuration) {
        this.actionDataBean.setFrameRate(bitmapFrameChangeDuration);
    }

    public float getActionDuration() {
        return this.actionDataBean.getActionDuration();
    }

    public void setActionDuration(float actionDuration) {
        this.actionDataBean.setActionDuration(actionDuration);
    }

    public boolean isUpdateObject2D() {
        return this.actionDataBean.isObject2DUpdated();
    }

    public void setUpdateObject2D(boolean updateObject2D) {
        this.actionDataBean.setObject2DUpdated(updateObject2D);
    }

    public Object2D getObject2D() {
        return this.actionDataBean.getObject2D();
    }

    public void setObject2D(Object2D object2D) {
        this.actionDataBean.setObject2D(object2D);
    }

}
