/*
 * Plays one animation of a CartoonData: it takes the current frame id from animFrames, draws it
 * through CartoonData, and counts ticks against that frame's duration. The drawing methods other
 * than draw advance one tick per call. They skip the tick when paused, except drawOrigin, and
 * store whether the animation just wrapped in finished. finished is therefore true only for the
 * call that passed the last frame. setAnimation switches animations and restarts at frame 0.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Cartoon animation player that manages playback state and rendering.
 * Handles animation frame timing, flipping, and positioning.
 */
public final class CartoonPlayer {
    public CartoonData sprite;
    private int animIndex;
    private int frameIndex;
    public int posX;
    public int posY;
    private int tickCounter;
    public boolean finished;
    /**
     * drawOrigin and drawCurrent set this to true when flipMode is 1; nothing in this class sets
     * it back to false.
     */
    private boolean flipped;
    public byte flipMode = 0;

    public CartoonPlayer(CartoonData sprite) {
        this.sprite = sprite;
    }

    public final void drawAt(Graphics graphics, int x, int y, int mode, boolean paused) {
        // mode goes to drawFrameMode: bit 0 flips horizontally and bit 1 vertically.
        CartoonData.drawFrameMode(graphics, sprite.images, sprite, getCurrentFrameId(), x, y, mode);
        if (!paused) {
            finished = advanceFrame();
        }
    }

    public final void drawAtPos(Graphics graphics, boolean paused) {
        CartoonData.drawFrame(graphics, sprite.images, sprite, getCurrentFrameId(), posX, posY, flipped, false);
        if (!paused) {
            finished = advanceFrame();
        }
    }

    public final void drawWithFlip(Graphics graphics, boolean paused, boolean flipH) {
        CartoonData.drawFrame(graphics, sprite.images, sprite, getCurrentFrameId(), posX, posY, flipH, false);
        if (!paused) {
            finished = advanceFrame();
        }
    }

    /**
     * The x and y arguments and paused are ignored. It always draws at 0,0 and always advances.
     */
    public final void drawOrigin(Graphics graphics, int x, int y, boolean paused) {
        if (flipMode == 1) {
            flipped = true;
        }
        CartoonData.drawFrame(graphics, sprite.images, sprite, getCurrentFrameId(), 0, 0, flipped, false);
        finished = advanceFrame();
    }

    public final void drawCurrent(Graphics graphics, boolean paused) {
        if (flipMode == 1) {
            flipped = true;
        }
        CartoonData.drawFrame(graphics, sprite.images, sprite, getCurrentFrameId(), posX, posY, flipped, false);
        if (!paused) {
            finished = advanceFrame();
        }
    }

    /**
     * Draws the current frame without advancing it; the caller advances with advanceFrame().
     * The last flag is unused, as in AnimationCursor.draw.
     */
    public final void draw(Graphics graphics, int x, int y, boolean flipX, boolean flipY, boolean unusedFlag) {
        CartoonData.drawFrame(graphics, sprite.images, sprite, getCurrentFrameId(), x, y, flipX, flipY);
    }

    public final int getCurrentFrameId() {
        // The value is a partLists index, or -1 for a frame that draws nothing.
        return sprite.animFrames[animIndex][frameIndex];
    }

    public final int getPointCount(int i) {
        return CartoonData.getPointCount(sprite, animIndex, frameIndex, i);
    }

    /**
     * A frame stays for duration + 1 ticks because the counter must exceed the duration: with
     * duration 2 the frame changes on the third call. Passing the last frame wraps to 0 and
     * returns true.
     */
    boolean advanceFrame() {
        tickCounter++;
        boolean done = false;
        
        if (tickCounter > sprite.animFrameDurations[animIndex][frameIndex]) {
            frameIndex++;
            tickCounter = 0;
            
            if (frameIndex >= sprite.animFrames[animIndex].length) {
                frameIndex = 0;
                done = true;
            }
        }
        
        return done;
    }

    /**
     * animIndex must be a valid index into sprite.animFrames; it is only used, and so only
     * checked, at the next draw.
     */
    public final void setAnimation(int animIndex) {
        frameIndex = 0;
        this.animIndex = animIndex;
        tickCounter = 0;
        finished = false;
    }
}
