/*
 * Enemy drives one map actor, either an enemy or an NPC: it places the actor from a config record,
 * draws it, and, for patrolling types, walks it between two points. loadConfig chooses the
 * animation and the start position and sets active; nothing else happens while active is false.
 * onUpdate moves the actor toward targets[targetIndex] in steps of at most 2 pixels. findStep and
 * getDiff shorten a step so the actor does not overlap heroList[0], and tryMove checks map tiles
 * through MapRenderer.canMoveTo. render draws the shadow and the current frame, then advances the
 * frame counters shared with the Actor fields.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {
    /**
     * Chosen from the type in loadConfig; render reads its images, frame tables and durations
     * through startIndex and moveTicks.
     */
    private CartoonData animation = null;
    /**
     * Two patrol points in map pixels: index 0 is the spot where loadConfig placed the actor, and
     * index 1 comes from the config group.
     */
    private int[][] targets = new int[2][2];
    /**
     * Selects which row of targets the actor is walking toward.
     */
    private byte targetIndex = 0;

    /**
     * config is [id, type, then either -1, -1, tileX, tileY, mode, dir or groups of six: minFlag,
     * maxFlag, tileX, tileY, mode, dir]. If no group's range contains eventFlags[0], active stays
     * false and the actor is neither drawn nor updated.
     */
    public final void loadConfig(short[] config) {
        instanceId = config[0];
        phase = config[1];
        // The collision box is 20 by 12 pixels, centred on the position. radius is how far the
        // drawn figure reaches above the position, and render uses it for culling.
        halfWidth = 10;
        halfHeight = 6;
        radius = 43;
        // Type values with no case leave animation as it was, which is null on a fresh instance.
        switch (phase) {
            case 0: animation = MainCanvas.baiziLongAni; break;
            case 1: animation = MainCanvas.baiziYingAni; break;
            case 2: animation = MainCanvas.salaAni; break;
            case 3: animation = MainCanvas.chuyiAni; break;
            case 4: case 12: case 13: case 14: case 15: case 16: case 17: case 18:
            case 19: case 20: case 21: case 22: case 23: case 24: case 25: case 26:
            case 27: case 28: case 29: case 30: case 31: case 32: case 33: case 34:
            case 35: case 36: case 37: case 38: case 39: case 40: case 41:
            case 46: case 47: case 160: case 161: case 162: case 163: case 164:
                animation = MainCanvas.npcAni; break;
            case 5: animation = MainCanvas.xianbeibingAni; break;
            case 6: animation = MainCanvas.guoshiAni; break;
            case 7: animation = MainCanvas.chipingAni; break;
            case 8: animation = MainCanvas.chipingjiaAni; break;
            case 9: animation = MainCanvas.chipingyiAni; break;
            case 10: animation = MainCanvas.xielingjiAni; break;
            case 11: animation = MainCanvas.boluoAni; break;
            case 45: animation = MainCanvas.huayaoAni; break;
            case 42: animation = MainCanvas.metalAni; break;
            case 43: animation = MainCanvas.mxianbeibingAni; break;
            case 44: animation = MainCanvas.liandaojiangshiAni; break;
        }
        setFrameSet();
        // Both range slots set to -1 mean an unconditional placement, read from the fixed offsets
        // 4 to 7.
        if (config[2] == -1 && config[3] == -1) {
            active = true;
            setTilePosition(config[4], config[5]);
            setMode((byte) config[6]);
            setDirection((byte) config[7]);
        } else {
            active = false;
            // The first group whose inclusive range contains eventFlags[0] wins. For example, a
            // group starting {3, 7, ...} matches flag values 3 through 7.
            for (int i = 2; i < config.length; i += 6) {
                if (MainCanvas.instance.eventFlags[0] <= config[i + 1]
                        && MainCanvas.instance.eventFlags[0] >= config[i]) {
                    setTilePosition(config[i + 2], config[i + 3]);
                    // Types below 100 take their mode and direction from the group. Other types
                    // become patrollers, and the group's last two values give the second patrol
                    // tile.
                    if (phase < 100) {
                        setMode((byte) config[i + 4]);
                        setDirection((byte) config[i + 5]);
                    } else {
                        // Read after setTilePosition, so the first target is exactly where the
                        // actor was just placed.
                        targets[0][0] = pixelX;
                        targets[0][1] = pixelY;
                        // config[i + 5] gives the tile column and config[i + 4] gives the row, and
                        // the point is the tile centre. With a tile width of 16 and column 3, x is
                        // 48 + 8 = 56.
                        targets[1][0] = MapRenderer.tileWidth * config[i + 5] + (MapRenderer.tileWidth >> 1);
                        targets[1][1] = MapRenderer.tileHeight * config[i + 4] + (MapRenderer.tileHeight >> 1);
                        // targetIndex starts at 0, the spot just placed, so the first walking
                        // update finds the target already reached and switches to waiting.
                        moveMode = 2;
                        setMode((byte) 1);
                        setDirection((byte) 2);
                    }
                    active = true;
                    break;
                }
            }
        }
        updateAnimation();
    }

    public final void render(Graphics g) {
        if (!active) return;
        // Culls against a box from radius pixels above the position down to halfHeight below it.
        // With the values set in loadConfig, that box is 20 wide and 55 tall.
        if (!DrawUtil.rectsIntersect(
                pixelX - MapRenderer.cameraX - halfWidth,
                pixelY - MapRenderer.cameraY - radius,
                2 * halfWidth, radius + (halfHeight << 1),
                0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight)) return;

        int sx = pixelX - MapRenderer.cameraX;
        int sy = pixelY - MapRenderer.cameraY;
        flipX = false;
        flipY = false;

        // Direction 3 draws the frame mirrored (flipX).
        if (direction == 3) {
            flipX = true;
        }

        // The shadow is drawn first so the frame covers it.
        g.drawImage(MenuScreen.roleShadowImage, sx, sy, Graphics.HCENTER | Graphics.VCENTER);

        int frameIdx = getFrameValue();
        CartoonData.drawFrame(g, animation.images, animation, frameIdx, sx, sy, flipX, false);

        // Frame counters advance only while no menu is open, so the animation freezes under menus.
        if (!MainCanvas.menuOpen) {
            boolean flag = false;
            animTick++;
            // animTick must exceed the duration, so a duration of 2 keeps the frame for 3 render
            // calls.
            if (animTick > animation.animFrameDurations[startIndex][moveTicks]) {
                moveTicks++;
                animTick = 0;
                // When the sequence wraps to frame 0, waiting is true for that single render call
                // and false on every other call.
                if (moveTicks >= animation.animFrames[startIndex].length) {
                    moveTicks = 0;
                    flag = true;
                }
            }
            waiting = flag;
        }
        draw(g);
    }

    /**
     * Any exception from the lookup, such as an index outside the tables, is printed and gives
     * frame 0.
     */
    private int getFrameValue() {
        try {
            return animation.animFrames[startIndex][moveTicks];
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final void onUpdate() {
        if (!active) return;
        // Only mode 1 acts. In it, moveMode 1 is a pause and moveMode 2 is walking toward the
        // current target.
        switch (getMode()) {
            case 1:
                switch (moveMode) {
                    case 1:
                        // Counts updates while paused; on the third one, walking resumes toward a
                        // target chosen at random.
                        actionTimer++;
                        if (actionTimer >= 3) {
                            actionTimer = 0;
                            moveMode = 2;
                            byte oldTargetIndex = targetIndex;
                            // The pick can repeat the current target. In that case the next update
                            // finds it already reached and pauses again.
                            targetIndex = (byte) (DrawUtil.nextRandom() % 2);
                            if (oldTargetIndex != targetIndex) updateAnimation();
                        }
                        break;
                    case 2:
                        // The actor has arrived, so it pauses and restarts the timer.
                        if (pixelX == targets[targetIndex][0] && pixelY == targets[targetIndex][1]) {
                            moveMode = 1;
                            actionTimer = 0;
                            updateAnimation();
                            break;
                        }
                        byte oldDir;
                        // The step length is the straight-line distance, capped at 2 pixels. An
                        // offset of (3, 4) has distance 5, so the step is 2.
                        int stepDist = MathUtil.sqrt(
                                (targets[targetIndex][0] - pixelX) * (targets[targetIndex][0] - pixelX)
                                        + (targets[targetIndex][1] - pixelY) * (targets[targetIndex][1] - pixelY));
                        if (stepDist > 2) stepDist = 2;
                        int angle = MathUtil.atan2(targets[targetIndex][1] - pixelY, targets[targetIndex][0] - pixelX);
                        // The step is split along the angle to the target, and each component is
                        // truncated to a whole pixel count.
                        short moveX = (short) (stepDist * MathUtil.sin(angle * 25736 / 360) / 4096);
                        short moveY = (short) (-(stepDist * MathUtil.cos(angle * 25736 / 360) / 4096));
                        oldDir = direction;
                        updateDirection(moveX, moveY);
                        if (oldDir != direction) updateAnimation();
                        // The arguments go in (dy, dx) order, matching getDiff's parameters.
                        short[] diff = getDiff(moveY, moveX);
                        // If the hero shortens neither axis, the full step goes through tile
                        // collision. On diagonals the axis with the smaller move goes first.
                        if (diff[0] == moveX && diff[1] == moveY) {
                            if (moveX == 0) {
                                if (moveY > 0) tryMove(moveY, (byte) 2);
                                else if (moveY < 0) tryMove((short) -moveY, (byte) 0);
                            } else if (moveY == 0) {
                                if (moveX > 0) tryMove(moveX, (byte) 1);
                                else if (moveX < 0) tryMove((short) -moveX, (byte) 3);
                            } else if (Math.abs(moveX) <= Math.abs(moveY)) {
                                if (moveX > 0) tryMove(moveX, (byte) 1);
                                else if (moveX < 0) tryMove((short) -moveX, (byte) 3);
                                if (moveY > 0) tryMove(moveY, (byte) 2);
                                else if (moveY < 0) tryMove((short) -moveY, (byte) 0);
                            } else {
                                if (moveY > 0) tryMove(moveY, (byte) 2);
                                else if (moveY < 0) tryMove((short) -moveY, (byte) 0);
                                if (moveX > 0) tryMove(moveX, (byte) 1);
                                else if (moveX < 0) tryMove((short) -moveX, (byte) 3);
                            }
                        } else {
                            // The hero blocks part of the step, so the shortened offsets are
                            // applied directly, without tile checks.
                            pixelX += diff[0];
                            pixelY += diff[1];
                        }
                        // Snaps to the target once it is within 1 pixel on both axes, so the
                        // exact-equality arrival test above succeeds on the next update.
                        if (Math.abs(pixelX - targets[targetIndex][0]) <= 1
                                && Math.abs(pixelY - targets[targetIndex][1]) <= 1) {
                            pixelX = targets[targetIndex][0];
                            pixelY = targets[targetIndex][1];
                        }
                        updateMoveState();
                        break;
                }
                break;
            case 0:
                break;
        }
    }

    // Per-axis distance that can be moved before overlapping the hero
    private short[] getDiff(short dy, short dx) {
        // Each axis is measured separately from the current position, because findStep does not
        // move the actor. Negative moves are measured as positive distances and the sign is
        // restored afterward.
        short[] diff = {0, 0};
        if (dx == 0) {
            if (dy > 0) diff[1] = findStep(dy, (byte) 2);
            else if (dy < 0) diff[1] = (short) -findStep((short) -dy, (byte) 0);
        } else if (dy == 0) {
            if (dx > 0) diff[0] = findStep(dx, (byte) 1);
            else if (dx < 0) diff[0] = (short) -findStep((short) -dx, (byte) 3);
        } else if (Math.abs(dx) <= Math.abs(dy)) {
            if (dx > 0) diff[0] = findStep(dx, (byte) 1);
            else if (dx < 0) diff[0] = (short) -findStep((short) -dx, (byte) 3);
            if (dy > 0) diff[1] = findStep(dy, (byte) 2);
            else if (dy < 0) diff[1] = (short) -findStep((short) -dy, (byte) 0);
        } else {
            if (dy > 0) diff[1] = findStep(dy, (byte) 2);
            else if (dy < 0) diff[1] = (short) -findStep((short) -dy, (byte) 0);
            if (dx > 0) diff[0] = findStep(dx, (byte) 1);
            else if (dx < 0) diff[0] = (short) -findStep((short) -dx, (byte) 3);
        }
        return diff;
    }

    /**
     * Tries distances from maxSteps down to 1 and returns the first one whose shifted box does not
     * overlap heroList[0], or 0 if all of them overlap. Example: if 2 overlaps and 1 does not, the
     * result is 1. Direction codes are 0 up, 1 right, 2 down, 3 left.
     */
    private short findStep(short maxSteps, byte dir) {
        int checkX = 0, checkY = 0;
        short steps = maxSteps;
        for (; steps > 0; steps--) {
            boolean clear = true;
            switch (dir) {
                case 0:
                    checkX = pixelX - halfWidth;
                    checkY = pixelY - steps - halfHeight;
                    break;
                case 1:
                    checkX = pixelX + steps - halfWidth;
                    checkY = pixelY - halfHeight;
                    break;
                case 2:
                    checkX = pixelX - halfWidth;
                    checkY = pixelY + steps - halfHeight;
                    break;
                case 3:
                    checkX = pixelX - steps - halfWidth;
                    checkY = pixelY - halfHeight;
                    break;
            }
            MapRenderer.getInstance();
            if (MapRenderer.rectsOverlap(checkX, checkY, halfWidth << 1, halfHeight << 1,
                    MainCanvas.heroList[0].pixelX - MainCanvas.heroList[0].halfWidth,
                    MainCanvas.heroList[0].pixelY - MainCanvas.heroList[0].halfHeight,
                    MainCanvas.heroList[0].halfWidth << 1, MainCanvas.heroList[0].halfHeight << 1)) {
                clear = false;
            }
            // break skips the loop's decrement, so steps keeps the distance that was clear.
            if (clear) break;
        }
        return steps;
    }

    /**
     * Probes three points on the edge facing the move: both corners and the middle. If all three
     * pass, it moves the full distance; otherwise it puts the box flush against the edge of tile
     * tileX, tileY.
     */
    private void tryMove(short steps, byte dir) {
        switch (dir) {
            case 0: {
                boolean left = MapRenderer.getInstance().canMoveTo(pixelX - halfWidth, pixelY - steps - halfHeight, moveState);
                boolean mid = MapRenderer.getInstance().canMoveTo(pixelX, pixelY - steps - halfHeight, moveState);
                boolean right = MapRenderer.getInstance().canMoveTo(pixelX + halfWidth, pixelY - steps - halfHeight, moveState);
                if (left && mid && right) {
                    pixelY -= steps;
                } else {
                    // The box top ends one pixel below the tile's top edge. With a tile height of
                    // 16, tileY 5 and halfHeight 6, pixelY becomes 87 and the top is at 81.
                    pixelY = (tileY * MapRenderer.tileHeight + halfHeight) + 1;
                }
                break;
            }
            case 1: {
                boolean top = MapRenderer.getInstance().canMoveTo(pixelX + steps + halfWidth, pixelY - halfHeight, moveState);
                boolean mid = MapRenderer.getInstance().canMoveTo(pixelX + steps + halfWidth, pixelY, moveState);
                boolean bottom = MapRenderer.getInstance().canMoveTo(pixelX + steps + halfWidth, pixelY + halfHeight, moveState);
                if (top && mid && bottom) {
                    pixelX += steps;
                } else {
                    // The box's right edge lands on the last pixel column of tile tileX.
                    pixelX = ((tileX + 1) * MapRenderer.tileWidth - halfWidth) - 1;
                }
                break;
            }
            case 2: {
                boolean left = MapRenderer.getInstance().canMoveTo(pixelX - halfWidth, pixelY + steps + halfHeight, moveState);
                boolean mid = MapRenderer.getInstance().canMoveTo(pixelX, pixelY + steps + halfHeight, moveState);
                boolean right = MapRenderer.getInstance().canMoveTo(pixelX + halfWidth, pixelY + steps + halfHeight, moveState);
                if (left && mid && right) {
                    pixelY += steps;
                } else {
                    // The box's bottom edge lands on the last pixel row of tile tileY.
                    pixelY = ((tileY + 1) * MapRenderer.tileHeight - halfHeight) - 1;
                }
                break;
            }
            case 3: {
                boolean top = MapRenderer.getInstance().canMoveTo(pixelX - steps - halfWidth, pixelY - halfHeight, moveState);
                boolean mid = MapRenderer.getInstance().canMoveTo(pixelX - steps - halfWidth, pixelY, moveState);
                boolean bottom = MapRenderer.getInstance().canMoveTo(pixelX - steps - halfWidth, pixelY + halfHeight, moveState);
                if (top && mid && bottom) {
                    pixelX -= steps;
                } else {
                    pixelX = (tileX * MapRenderer.tileWidth + halfWidth) + 1;
                }
                break;
            }
        }
    }
}
