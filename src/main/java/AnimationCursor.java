/*
 * Steps through the frames of one sequence of the assigned CartoonData, one draw call per tick,
 * and reports when the sequence has wrapped. setSequence resets the cursor. animation must be
 * assigned before draw; a RuntimeException thrown inside draw is caught and printed.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimationCursor {
    private short sequence;
    private short frame;
    private short frameTicks;
    public CartoonData animation;
    public boolean finished;
    
    /**
     * The constructor leaves animation null until assigned.
     */
    public AnimationCursor() {
    }
    
    public final void setSequence(final short sequence) {
        this.sequence = sequence;
        this.frame = 0;
        this.frameTicks = 0;
        this.finished = false;
    }
    
    public final void draw(final Graphics graphics, final int x, final int y, final boolean flipX, final boolean flipY, final boolean unusedFlag) {
        try {
            CartoonData.drawFrame(graphics, this.animation.images, this.animation, this.animation.animFrames[this.sequence][this.frame], x, y, flipX, flipY);
            ++this.frameTicks;
            boolean finished = false;
            // A frame advances only once its tick count exceeds its duration, so a duration of 2
            // keeps a frame on screen for 3 draws (ticks 1, 2, 3).
            if (this.frameTicks > this.animation.animFrameDurations[this.sequence][this.frame]) {
                ++this.frame;
                this.frameTicks = 0;
                if (this.frame >= this.animation.animFrames[this.sequence].length) {
                    this.frame = 0;
                    finished = true;
                }
            }
            // finished is true only after the draw that wrapped back to frame 0 and goes false
            // again on the next draw.
            this.finished = finished;
        }
        catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }
}
