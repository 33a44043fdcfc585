/*
 * Draws one backdrop image for the current map, wrapped sideways, and jitters its position for a
 * few frames to make a shake. All state is static and shared. getInstance must run before
 * drawBackdrop, because it loads the image that drawBackdrop reads. resetFrames starts a shake,
 * and advanceShake, called once per frame, moves the offsets that drawBackdrop uses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Singleton renderer for map backdrop images.
 * Manages different backdrop styles based on the current map type.
 */
public final class BackdropRenderer {
    private static BackdropRenderer instance = null;
    private static Image image = null;
    private static short offsetX = 0;
    private static short offsetY = 0;
    static int remainingFrames = 0;

    /**
     * Gets the singleton instance, loading the appropriate image based on map type.
     */
    public static BackdropRenderer getInstance() {
        // The image is chosen only while none is loaded, so a change of map type has no effect
        // until releaseImage clears the current image.
        switch (MapRenderer.mapType) {
            case 2:
                if (image == null) {
                    image = DrawUtil.loadImage("/firebeijing/fireqingyunzhang.gxz");
                }
                break;
            case 3:
                if (image == null) {
                    image = DrawUtil.loadImage("/firebeijing/fireqiankun.gxz");
                }
                break;
            default:
                if (image == null) {
                    image = DrawUtil.loadImage("/firebeijing/fireqingyunzhang.gxz");
                }
                break;
        }
        if (instance == null) {
            instance = new BackdropRenderer();
        }
        return instance;
    }

    /**
     * Releases the loaded backdrop image.
     */
    public static void releaseImage() {
        image = null;
    }

    /**
     * Draws the backdrop with tiling.
     */
    public static void drawBackdrop(Graphics graphics) {
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // The whole image is drawn at the shake offset, then its right half just left of it and
        // its left half just right of it. With a 240-wide image and offsetX 2, the whole image
        // covers 2..242, the right half -118..2 and the left half 242..362, and the clip trims
        // this to the screen.
        graphics.drawImage(image, offsetX, offsetY, 0);
        DrawUtil.drawRegion(graphics, image, image.getWidth() >> 1, 0,
                image.getWidth() >> 1, image.getHeight(),
                offsetX - (image.getWidth() >> 1), 0,
                Sprite.TRANS_NONE);
        DrawUtil.drawRegion(graphics, image, 0, 0,
                image.getWidth() >> 1, image.getHeight(),
                offsetX + image.getWidth(), 0,
                Sprite.TRANS_NONE);
    }

    /**
     * Resets the shake animation frames.
     */
    public static void resetFrames() {
        // Four frames: three advanceShake calls give random offsets, and the fourth takes the
        // count to 0 and puts the backdrop back at 0,0.
        remainingFrames = 4;
    }

    /**
     * Advances the shake animation effect.
     */
    public static void advanceShake(boolean paused) {
        // A paused call neither counts down nor moves the backdrop, so the shake resumes where it
        // stopped.
        if (paused) {
            return;
        }
        remainingFrames--;
        // Offsets are the remainder of nextRandom by 4, so their size stays below 4. Once the
        // count reaches 0 or below they are forced to 0, and later calls keep them there.
        offsetX = (short)(DrawUtil.nextRandom() % 4);
        offsetY = (short)(DrawUtil.nextRandom() % 4);
        if (remainingFrames <= 0) {
            offsetX = 0;
            offsetY = 0;
        }
    }
}
