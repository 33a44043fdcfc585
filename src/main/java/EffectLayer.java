/*
 * Animates a set of screen or map effects whose kind is picked at construction. Particle state
 * lives in parallel position and speed arrays that init seeds per kind, lazily loading images and
 * an animation into static fields shared by all instances. Each paint call draws every particle
 * and then moves it, respawning any that leave its bounds. Kinds 0 and 2 draw white pixels in
 * screen space; 1, 4 and 7 draw images in map space offset by the camera; 5 and 6 drive
 * CartoonPlayer instances that share one animation.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EffectLayer {
    /**
     * Entry i of each array belongs to particle i; coordinates are screen pixels for kinds 0, 2, 5
     * and 6 and map pixels for kinds 1, 4 and 7.
     */
    private short[] xPositions;
    private short[] yPositions;
    private short[] speeds;
    private Random random;
    private int kind;
    /**
     * Loaded at most once per null check and then reused by every later instance.
     */
    private static Image wuImage;
    private static Image wu2Image;
    private static Image yun3Image;
    private static Image yun2Image;
    private static Image yun1Image;
    private static Image yunyingImage;
    private static CartoonData gunshiAnimation;
    private CartoonPlayer[] animations;
    private CartoonPlayer[] effects;
    private int count;
    private Image[] images;
    /**
     * Written by variantImage as a side effect and then copied into speeds by the caller.
     */
    private byte speedStep;
    
    public EffectLayer(final int kind, final int count) {
        this.random = new Random();
        this.animations = null;
        this.effects = null;
        this.count = 0;
        this.images = null;
        this.speedStep = 1;
        this.count = count;
        // count sets every array length and, for kind 6, bounds the random restart index in paint.
        this.init(count, kind);
    }
    
    private void init(final int count, final int kind) {
        this.kind = kind;
        this.xPositions = new short[count];
        this.yPositions = new short[count];
        this.speeds = new short[count];
        this.images = new Image[count];
        // Both fog images load on the first construction of any kind, guarded only by wuImage.
        if (EffectLayer.wuImage == null) {
            EffectLayer.wuImage = DrawUtil.loadImage("/yun/wu.gxz");
            EffectLayer.wu2Image = DrawUtil.loadImage("/yun/wu2.gxz");
        }
        switch (this.kind) {
            case 5: {
                if (EffectLayer.gunshiAnimation == null) {
                    EffectLayer.gunshiAnimation = CartoonData.loadAnimation("/ani/gunshi.ani");
                }
                this.animations = new CartoonPlayer[count];
                for (int i = 0; i < this.xPositions.length; ++i) {
                    this.animations[i] = new CartoonPlayer(EffectLayer.gunshiAnimation);
                    // nextInt() % width lies strictly between -width and width, and abs folds it
                    // into [0, width); for example, -130 % 240 gives -130, which becomes 130.
                    this.xPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenWidth);
                    this.yPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenHeight);
                    // Per-frame fall distance in pixels, used by paint kind 5.
                    this.speeds[i] = (short)DrawUtil.randomInt(8, 15);
                    this.animations[i].setAnimation(DrawUtil.randomInt(0, 8));
                }
                return;
            }
            case 6: {
                if (EffectLayer.gunshiAnimation == null) {
                    EffectLayer.gunshiAnimation = CartoonData.loadAnimation("/ani/gunshi.ani");
                }
                // Kind 6 leaves speeds unused; its effects never move and only jump to a new spot
                // when their animation reports finished.
                this.effects = new CartoonPlayer[count];
                for (int i = 0; i < this.xPositions.length; ++i) {
                    this.effects[i] = new CartoonPlayer(EffectLayer.gunshiAnimation);
                    this.xPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenWidth);
                    this.yPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenHeight);
                }
                return;
            }
            case 0: {
                for (int i = 0; i < this.xPositions.length; ++i) {
                    this.xPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenWidth);
                    this.yPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenHeight);
                    // Here speeds is a size flag rather than a speed: remainders 6 to 9 give 0,
                    // drawn as a 2x2 square, and 0 to 5 give 1, drawn as a single pixel.
                    this.speeds[i] = (short)((Math.abs(this.random.nextInt() % 10) > 5) ? 0 : 1);
                }
                return;
            }
            case 1: {
                for (int i = 0; i < this.xPositions.length; ++i) {
                    // Kinds 1, 4 and 7 place particles across the whole map, mapCols by
                    // mapRows tiles, not just the screen.
                    this.xPositions[i] = (short)Math.abs(this.random.nextInt() % (MapRenderer.mapCols * MapRenderer.tileWidth));
                    this.yPositions[i] = (short)Math.abs(this.random.nextInt() % (MapRenderer.mapRows * MapRenderer.tileWidth));
                    // Leftward drift in pixels per frame: remainders 6 to 9 give 2, the rest give
                    // 4.
                    this.speeds[i] = (short)((Math.abs(this.random.nextInt() % 10) > 5) ? 2 : 4);
                }
                return;
            }
            case 2: {
                for (int i = 0; i < this.xPositions.length; ++i) {
                    this.xPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenWidth);
                    this.yPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenHeight);
                }
                return;
            }
            case 4: {
                if (EffectLayer.yun3Image == null) {
                    EffectLayer.yun3Image = DrawUtil.loadImage("/yun/yun3.gxz");
                    EffectLayer.yun2Image = DrawUtil.loadImage("/yun/yun2.gxz");
                    EffectLayer.yun1Image = DrawUtil.loadImage("/yun/yun1.gxz");
                }
                for (int i = 0; i < this.xPositions.length; ++i) {
                    final byte variant = (byte)DrawUtil.randomInt(0, 2);
                    this.xPositions[i] = (short)Math.abs(this.random.nextInt() % (MapRenderer.mapCols * MapRenderer.tileWidth));
                    this.yPositions[i] = (short)Math.abs(this.random.nextInt() % (MapRenderer.mapRows * MapRenderer.tileWidth));
                    // variantImage must run before speedStep is read on the next line, because it
                    // sets speedStep to match the chosen image.
                    this.images[i] = this.variantImage(variant);
                    this.speeds[i] = this.speedStep;
                }
                return;
            }
            case 7: {
                if (EffectLayer.yunyingImage == null) {
                    EffectLayer.yunyingImage = DrawUtil.loadImage("/yun/yunying.gxz");
                }
                for (int i = 0; i < this.xPositions.length; ++i) {
                    this.xPositions[i] = (short)Math.abs(this.random.nextInt() % (MapRenderer.mapCols * MapRenderer.tileWidth));
                    // Rows are staggered 90 pixels apart below the camera top: particle 0 at
                    // cameraY+10, 1 at cameraY+100, 2 at cameraY+190.
                    this.yPositions[i] = (short)(10 + MapRenderer.cameraY + i * 90);
                    this.speeds[i] = (short)DrawUtil.randomInt(1, 2);
                }
                break;
            }
        }
    }
    
    public final void paint(final Graphics graphics) {
        // Drawing happens before moving, so each call shows the positions left by the previous
        // call; one call is one animation step.
        switch (this.kind) {
            case 0: {
                graphics.setColor(16777215);
                for (int i = 0; i < this.xPositions.length; ++i) {
                    if (this.speeds[i] == 0) {
                        graphics.fillRect(this.xPositions[i], this.yPositions[i], 2, 2);
                    }
                    else {
                        graphics.drawLine(this.xPositions[i], this.yPositions[i], this.xPositions[i], this.yPositions[i]);
                    }
                }
                for (int i = 0; i < this.xPositions.length; ++i) {
                    // Java's remainder keeps the sign, so x jitters by -2 to 2 while y falls by 1
                    // to 4 each frame.
                    this.xPositions[i] += (short)(this.random.nextInt() % 3);
                    this.yPositions[i] += (short)(1 + Math.abs(this.random.nextInt() % 4));
                    // A flake is respawned at a random screen position with a new size flag when y
                    // reaches the bottom or drops to 0 or less, or when x reaches the right edge.
                    if (this.yPositions[i] >= MainCanvas.screenHeight || this.yPositions[i] <= 0 || this.xPositions[i] >= MainCanvas.screenWidth) {
                        this.xPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenWidth);
                        this.yPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenHeight);
                        this.speeds[i] = (short)((Math.abs(this.random.nextInt() % 10) > 5) ? 0 : 1);
                    }
                }
                return;
            }
            case 1: {
                for (int i = 0; i < this.xPositions.length; ++i) {
                    // Drawn at the map position minus the camera, with the image picked from the
                    // current map id.
                    graphics.drawImage(tileImage(MainCanvas.currentMapId), this.xPositions[i] - MapRenderer.cameraX, this.yPositions[i] - MapRenderer.cameraY, 0);
                }
                for (int i = 0; i < this.xPositions.length; ++i) {
                    this.xPositions[i] -= this.speeds[i];
                    // Respawns once the image's right edge has moved past x = 0, placing it back
                    // at the map's right edge.
                    if (this.xPositions[i] + tileImage(MainCanvas.currentMapId).getWidth() < 0) {
                        this.xPositions[i] = (short)(MapRenderer.mapCols * MapRenderer.tileWidth);
                        // This parses as abs((nextInt() % mapRows) * tileWidth), so respawned y
                        // values are multiples of tileWidth, unlike the unrestricted y chosen in
                        // init.
                        this.yPositions[i] = (short)Math.abs(this.random.nextInt() % MapRenderer.mapRows * MapRenderer.tileWidth);
                        this.speeds[i] = (short)((Math.abs(this.random.nextInt() % 10) > 5) ? 2 : 4);
                    }
                }
                return;
            }
            case 2: {
                graphics.setColor(16777215);
                for (int i = 0; i < this.xPositions.length; ++i) {
                    graphics.drawLine(this.xPositions[i], this.yPositions[i], this.xPositions[i] + 4, this.yPositions[i] + 4);
                }
                // Every streak gets a fresh random position each frame, so none persists between
                // frames.
                for (int i = 0; i < this.xPositions.length; ++i) {
                    this.xPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenWidth);
                    this.yPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenHeight);
                }
                return;
            }
            case 4: {
                for (int i = 0; i < this.xPositions.length; ++i) {
                    graphics.drawImage(this.images[i], this.xPositions[i] - MapRenderer.cameraX, this.yPositions[i] - MapRenderer.cameraY, 0);
                }
                for (int i = 0; i < this.xPositions.length; ++i) {
                    this.xPositions[i] -= this.speeds[i];
                    // An image fully past the left edge restarts at the map's right edge with a
                    // new variant, and its speed follows that variant through speedStep.
                    if (this.xPositions[i] + this.images[i].getWidth() < 0) {
                        final byte variant = (byte)DrawUtil.randomInt(0, 2);
                        this.xPositions[i] = (short)(MapRenderer.mapCols * MapRenderer.tileWidth);
                        this.yPositions[i] = (short)Math.abs(this.random.nextInt() % (MapRenderer.mapRows * MapRenderer.tileWidth));
                        this.images[i] = this.variantImage(variant);
                        this.speeds[i] = this.speedStep;
                    }
                }
                return;
            }
            case 7: {
                for (int i = 0; i < this.xPositions.length; ++i) {
                    graphics.drawImage(EffectLayer.yunyingImage, this.xPositions[i] - MapRenderer.cameraX, this.yPositions[i] - MapRenderer.cameraY, 0);
                }
                for (int i = 0; i < this.xPositions.length; ++i) {
                    this.xPositions[i] -= this.speeds[i];
                    if (this.xPositions[i] + EffectLayer.yunyingImage.getWidth() < 0) {
                        // Kind 7 restarts at the right edge of the current view (screenWidth +
                        // cameraX), not at the map's right edge.
                        this.xPositions[i] = (short)(MainCanvas.screenWidth + MapRenderer.cameraX);
                        this.yPositions[i] = (short)Math.abs(this.random.nextInt() % (MapRenderer.mapRows * MapRenderer.tileWidth));
                        this.speeds[i] = (short)DrawUtil.randomInt(1, 2);
                    }
                }
                break;
            }
            case 5: {
                for (int i = 0; i < this.animations.length; ++i) {
                    // Drawn at raw screen coordinates with no camera offset.
                    this.animations[i].drawAt(graphics, this.xPositions[i], this.yPositions[i], 0, MainCanvas.menuOpen);
                }
                for (int i = 0; i < this.xPositions.length; ++i) {
                    this.yPositions[i] += this.speeds[i];
                    // A particle that falls past the bottom restarts at y = -10, just above the
                    // screen, with a new speed, column and animation sequence.
                    if (this.yPositions[i] >= MainCanvas.screenHeight) {
                        this.speeds[i] = (short)DrawUtil.randomInt(8, 15);
                        this.xPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenWidth);
                        this.yPositions[i] = -10;
                        this.animations[i].setAnimation(DrawUtil.randomInt(0, 8));
                    }
                }
                return;
            }
            case 6: {
                for (int i = 0; i < this.effects.length; ++i) {
                    this.effects[i].drawAt(graphics, this.xPositions[i], this.yPositions[i], 0, MainCanvas.menuOpen);
                }
                for (int i = 0; i < this.xPositions.length; ++i) {
                    // Only effects whose animation has completed are moved; the rest stay where
                    // they are.
                    if (this.effects[i].finished) {
                        this.xPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenWidth);
                        this.yPositions[i] = (short)Math.abs(this.random.nextInt() % MainCanvas.screenHeight);
                    }
                }
                // restart one randomly chosen effect each frame
                final short restartIndex = (short)Math.abs(this.random.nextInt() % this.count);
                // The index is always within the array because count and effects.length both come
                // from the constructor's count.
                this.effects[restartIndex].setAnimation(0);
                return;
            }
            default: {}
        }
    }
    
    /**
     * Returns wu for map 6, wu2 for maps 7 to 11, and null for any other id.
     */
    private static Image tileImage(final int mapId) {
        Image image = null;
        switch (mapId) {
            case 6: {
                image = EffectLayer.wuImage;
                break;
            }
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {
                image = EffectLayer.wu2Image;
                break;
            }
        }
        return image;
    }
    
    // also sets speedStep to the drift speed of the chosen image
    private Image variantImage(final byte variant) {
        Image image;
        // The default branch matches case 0, so any value outside 0 to 2 falls back to yun3 at
        // speed 1; only yun2 drifts at speed 2.
        switch (variant) {
            default: {
                image = EffectLayer.yun3Image;
                this.speedStep = 1;
                break;
            }
            case 0: {
                image = EffectLayer.yun3Image;
                this.speedStep = 1;
                break;
            }
            case 1: {
                image = EffectLayer.yun2Image;
                this.speedStep = 2;
                break;
            }
            case 2: {
                image = EffectLayer.yun1Image;
                this.speedStep = 1;
                break;
            }
        }
        return image;
    }
}
