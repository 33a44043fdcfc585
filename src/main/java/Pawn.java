/*
 * Runs one interactive map object whose kind is set by the first value of its configuration array:
 * a platform that travels a tile path, a two-tile door, a blinking marker, a three-tile lift, a
 * box, a wall piece, a lever, a candle, a wandering dog, a key and a set of animated effects.
 * applyConfig copies the array, sets phase, restores the saved state through queryFlag and marks
 * the object's tiles in MapRenderer. After that, trigger picks a new mode, onUpdate advances the
 * per-tick state machine for that phase, and render draws the object. For animated kinds, render
 * also steps the clip and raises waiting when the clip wraps. Door and lever transitions in
 * onUpdate wait for that flag, so render must run between updates for them to finish. Finished
 * changes are written back with setFlag, keyed by phase and instanceId, so a later applyConfig
 * starts from the saved state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pawn extends Actor {

    /**
     * Shared by every instance. While true, each step of a moving platform also moves hero 0 by
     * the same pixel delta, turns the hero to face the step and re-centres the camera on the hero.
     */
    public static boolean followLeader = false;

    /**
     * Private copy of the configuration array made by applyConfig. Index 0 is always the phase,
     * and the other indices mean different things per phase. For example, the platform keeps its
     * id at 1, its animation choice at 2 and row/column pairs from 3 on, while the door keeps row
     * and column at 2 and 3, pixel offsets at 4 and 5, and its clip-set choice at 6.
     */
    public short[] stepData;

    /**
     * The box images are loaded together the first time a box is configured, guarded by boxImage
     * being null, and are then shared by every box.
     */
    private static Image boxImage;
    private static Image boxAltImage;
    /**
     * Wall images are reloaded each time a wall is configured. wallImage serves walls whose
     * stepData[4] is not 0, and the 5000 and 5001 images serve walls whose stepData[4] is 0,
     * chosen by stepData[5].
     */
    private static Image wallImage;
    private static Image wallImage5000;
    private static Image wallImage5001;
    /**
     * Reloaded by every platform's applyConfig, so all platforms draw the image from the most
     * recent load.
     */
    private static Image platformImage;
    /**
     * This is the lift's cycle of flag values, indexed by stepIndex. Here 0 means the base row, 1
     * one row lower and 2 one row higher.
     */
    private byte[] stepDirs = null;
    /**
     * Added to every door clip index. It is 0 when stepData[6] is 0 and 4 otherwise, so a door
     * uses clips 0-3 or 4-7.
     */
    private short animSetOffset = 0;
    /**
     * The most pixels the dog may travel in one tick. The straight-line distance to its waypoint
     * is capped to this value.
     */
    private byte maxStep = 4;
    /**
     * The dog's two targets as {x, y} pixel pairs. Entry 0 is its spawn point and entry 1 comes
     * from the configuration.
     */
    private int[][] waypoints = new int[2][2];
    private byte waypointIndex = 0;
    /**
     * candleFrames and candleAnim are loaded together on the first candle config and shared by
     * every candle.
     */
    private static Image[] candleFrames = null;
    private static CartoonData candleAnim = null;
    /**
     * doorAnim, leverAnim, keyAnim and dogAnim are each loaded once, on the first config of their
     * phase, and then shared.
     */
    private static CartoonData doorAnim = null;
    private static CartoonData leverAnim = null;
    private static Image[] effect201Frames = null;
    private static CartoonData effect201Anim = null;
    private static Image[] effect202Frames = null;
    private static CartoonData effect202Anim = null;
    private static Image[] effect204Frames = null;
    private static CartoonData effect204Anim = null;
    private static Image[] effect205Frames = null;
    private static CartoonData effect205Anim = null;
    private static Image[] effect207Frames = null;
    private static CartoonData effect207Anim = null;
    private static Image[] effect209Frames = null;
    private static CartoonData effect209Anim = null;
    private static Image[] effect213Frames = null;
    private static CartoonData effect213Anim = null;
    private static Image[] effect214Frames = null;
    private static CartoonData effect214Anim = null;
    private static CartoonData keyAnim = null;
    private static Image[] effect215Frames = null;
    private static CartoonData effect215Anim = null;
    private static Image[] effect217Frames = null;
    private static CartoonData effect217Anim = null;
    private static Image[] effect219Frames = null;
    private static CartoonData effect219Anim = null;
    private static CartoonData dogAnim = null;
    private static Image[] effect220Frames = null;
    private static CartoonData effect220Anim = null;
    private static Image[] effect221Frames = null;
    private static CartoonData effect221Anim = null;

    /**
     * Nothing is drawn until applyConfig has set active. Phase 3 is never drawn, and several
     * effect phases share one drawer.
     */
    public final void render(Graphics g) {
        if (!active) return;

        // Phases missing from this switch, including 9 and 216, draw nothing. Phases that share a
        // drawer (202/203, 205/206, 207/208 and 209-212) must lay out their configuration the same
        // way, because the drawer reads its offsets from the same stepData indices.
        switch (phase) {
            case 0:
                drawPlatform(g);
                break;
            case 1:
                drawDoor(g);
                break;
            case 2:
                drawMarker(g);
                break;
            case 3:
                return;
            case 4:
                drawLift(g);
                break;
            case 5:
                drawBox(g);
                break;
            case 6:
                drawWall(g);
                break;
            case 7:
                drawLever(g);
                break;
            case 8:
                drawCandle(g);
                break;
            case 200:
                drawEffect200(g);
                break;
            case 201:
                drawEffect201(g);
                break;
            case 202:
                drawEffect202(g);
                break;
            case 203:
                drawEffect202(g);
                break;
            case 204:
                drawEffect204(g);
                break;
            case 205:
                drawEffect205(g);
                break;
            case 206:
                drawEffect205(g);
                break;
            case 207:
                drawEffect207(g);
                break;
            case 208:
                drawEffect207(g);
                break;
            case 209:
                drawEffect209(g);
                break;
            case 210:
                drawEffect209(g);
                break;
            case 211:
                drawEffect209(g);
                break;
            case 212:
                drawEffect209(g);
                break;
            case 213:
                drawEffect213(g);
                break;
            case 214:
                drawEffect214(g);
                break;
            case 215:
                drawEffect215(g);
                break;
            case 217:
                drawEffect217(g);
                break;
            case 218:
                drawKey(g);
                break;
            case 219:
                drawEffect219(g);
                break;
            case 220:
                drawEffect220(g);
                break;
            case 221:
                drawEffect221(g);
                break;
            // The dog is the last case, so it needs no break.
            case 101:
                drawDog(g);

        }

    }

    /**
     * Advances the object by one tick, choosing the branch by phase and then by mode. Phases 3, 5
     * and 6 and every phase without a case do nothing here. Most mode changes come from trigger,
     * and this method carries each change through to its end state.
     */
    public final void onUpdate() {

        switch (phase) {
            case 0:
                int oldPx;
                int oldPy;
                int nextPx;
                int nextPy;

                // Platform modes: 0 rests until trigger sets 1, 1 travels one step per tick, and 2
                // waits at the end of a trip for hero 0 to step off.
                switch (mode) {
                    case 0:
                        return;
                    case 1:
                        // With the flag at 0 it walks the path forward. stepIndex is the index of
                        // the row of the next pair, and the column is at stepIndex + 1.
                        if (queryFlag(phase, instanceId) == 0) {
                            oldPx = pixelX;
                            oldPy = pixelY;
                            // The map mark is cleared at the current tile and set again after
                            // updateMoveState. This keeps a single tile marked at whatever tileX
                            // and tileY are after the move.
                            MapRenderer.getInstance().setTile(tileY, tileX, (short) 0);

                            nextPx = stepData[stepIndex + 1] * MapRenderer.tileWidth;
                            nextPy = stepData[stepIndex] * MapRenderer.tileHeight;
                            // The platform moves 8 pixels per tick and settles x before y, so each
                            // leg follows an L shape. Arriving exactly needs the distance to be a
                            // multiple of 8. For example, with 24-pixel tiles, going from column 2
                            // (x 48) to column 4 (x 96) takes 6 ticks.
                            if (pixelX < nextPx) {
                                pixelX += 8;
                            } else if (pixelX > nextPx) {
                                pixelX -= 8;
                            } else if (pixelY < nextPy) {
                                pixelY += 8;
                            } else if (pixelY > nextPy) {
                                pixelY -= 8;
                            }
                            updateMoveState();
                            MapRenderer.getInstance().setTile(tileY, tileX, (short) -1);
                            // The hero's facing comes from comparing the position before the step
                            // with the target: left gives 3, right 1, up 0 and down 2. These are
                            // the same codes scanDistance and tryMove use. If both axes differ,
                            // the y test runs last and wins.
                            if (followLeader) {
                                MainCanvas.heroList[0].pixelX += pixelX - oldPx;
                                MainCanvas.heroList[0].pixelY += pixelY - oldPy;
                                MainCanvas.heroList[0].updateMoveState();
                                if (oldPx - nextPx > 0) {
                                    MainCanvas.heroList[0].setDirection((byte) 3);
                                    MainCanvas.heroList[0].updateAnimation();
                                }
                                if (oldPx - nextPx < 0) {
                                    MainCanvas.heroList[0].setDirection((byte) 1);
                                    MainCanvas.heroList[0].updateAnimation();
                                }
                                if (oldPy - nextPy > 0) {
                                    MainCanvas.heroList[0].setDirection((byte) 0);
                                    MainCanvas.heroList[0].updateAnimation();
                                }
                                if (oldPy - nextPy < 0) {
                                    MainCanvas.heroList[0].setDirection((byte) 2);
                                    MainCanvas.heroList[0].updateAnimation();
                                }
                                // The view is set to the carried hero, then updateCamera
                                // re-centres the camera.
                                MainCanvas.instance.viewX = MainCanvas.heroList[0].pixelX;
                                MainCanvas.instance.viewY = MainCanvas.heroList[0].pixelY;
                                MainCanvas.instance.updateCamera();
                            }

                            // A waypoint is reached, so it moves on to the next pair. For example,
                            // with length 9 the pairs sit at 3, 5 and 7. Starting from 5 it
                            // targets 5 and then 7. Then stepIndex becomes 9, which ends the trip,
                            // so it parks at 9 - 4 = 5, ready to go back.
                            if (pixelX == nextPx && pixelY == nextPy) {
                                stepIndex += 2;
                                if (stepIndex >= stepData.length) {
                                    mode = 2;
                                    // Saving 1 makes the next applyConfig place the platform on
                                    // the last pair, with stepIndex at length - 4, which matches
                                    // the value set here.
                                    setFlag(phase, instanceId, 1);
                                    stepIndex = (short) (stepData.length - 4);
                                }
                            }
                            return;
                        }
                        // With the flag at 1 it walks the same pairs in reverse. It takes the same
                        // 8-pixel steps and carries the hero in the same way as the forward
                        // branch.
                        oldPx = pixelX;
                        oldPy = pixelY;
                        MapRenderer.getInstance().setTile(tileY, tileX, (short) 0);
                        nextPx = stepData[stepIndex + 1] * MapRenderer.tileWidth;
                        nextPy = stepData[stepIndex] * MapRenderer.tileHeight;
                        if (pixelX < nextPx) {
                            pixelX += 8;
                        } else if (pixelX > nextPx) {
                            pixelX -= 8;
                        } else if (pixelY < nextPy) {
                            pixelY += 8;
                        } else if (pixelY > nextPy) {
                            pixelY -= 8;
                        }
                        updateMoveState();
                        MapRenderer.getInstance().setTile(tileY, tileX, (short) -1);
                        if (followLeader) {
                            MainCanvas.heroList[0].pixelX += pixelX - oldPx;
                            MainCanvas.heroList[0].pixelY += pixelY - oldPy;
                            MainCanvas.heroList[0].updateMoveState();
                            if (oldPx - nextPx > 0) {
                                MainCanvas.heroList[0].setDirection((byte) 3);
                                MainCanvas.heroList[0].updateAnimation();
                            }
                            if (oldPx - nextPx < 0) {
                                MainCanvas.heroList[0].setDirection((byte) 1);
                                MainCanvas.heroList[0].updateAnimation();
                            }
                            if (oldPy - nextPy > 0) {
                                MainCanvas.heroList[0].setDirection((byte) 0);
                                MainCanvas.heroList[0].updateAnimation();
                            }
                            if (oldPy - nextPy < 0) {
                                MainCanvas.heroList[0].setDirection((byte) 2);
                                MainCanvas.heroList[0].updateAnimation();
                            }
                            MainCanvas.instance.viewX = MainCanvas.heroList[0].pixelX;
                            MainCanvas.instance.viewY = MainCanvas.heroList[0].pixelY;
                            MainCanvas.instance.updateCamera();
                        }

                        // Walking back, stepIndex steps down by 2. With length 9 it was parked at
                        // 5, so it targets 5 and then 3, the start pair. stepIndex then drops to
                        // 1, which is below 2, so it stops, saves 0 and resets stepIndex to 5, the
                        // value applyConfig uses for a platform at its start.
                        if (pixelX == nextPx && pixelY == nextPy) {
                            stepIndex -= 2;
                            if (stepIndex < 2) {
                                mode = 2;
                                setFlag(phase, instanceId, 0);
                                stepIndex = 5;
                            }
                        }
                        return;
                    case 2:
                        // The platform stays in mode 2 while hero 0's position lies inside its 24
                        // by 24 area. Only once the hero leaves does it return to mode 0, where a
                        // new trigger can start the next trip.
                        if (!DrawUtil.inRect(MainCanvas.heroList[0].pixelX, MainCanvas.heroList[0].pixelY, pixelX, pixelY, 24, 24)) {
                            mode = 0;
                        }

                        return;
                    default:
                        return;
                }
            case 1:
                // For the door, actionTimer is a cooldown that counts down one per tick and stops
                // at 0. isIdle reports the door idle only when it reaches 0.
                if (actionTimer > 0) {
                    actionTimer--;
                }

                // Door modes: 0 closed, 1 opening, 2 closing, 3 open. Modes 1 and 2 wait for
                // drawDoor to set waiting at the end of the clip, and only then commit the new
                // state.
                switch (mode) {
                    case 1:
                        if (!waiting) {
                            return;
                        }
                        // The door is now open. It switches to the looping clip 3 of its set,
                        // saves 1, and marks both of its tiles, tileX and tileX + 1, as -1.
                        mode = 3;
                        resetAnim((short) (3 + animSetOffset));
                        setFlag(phase, instanceId, 1);
                        MapRenderer.getInstance().setTile(tileY, tileX, (short) -1);
                        MapRenderer.getInstance().setTile(tileY, tileX + 1, (short) -1);
                        return;
                    case 2:
                        if (!waiting) {
                            return;
                        }
                        // The door is now closed. It goes back to clip 0, saves 0, and marks both
                        // tiles as 0 again.
                        mode = 0;
                        resetAnim((short) (0 + animSetOffset));
                        setFlag(phase, instanceId, 0);
                        MapRenderer.getInstance().setTile(tileY, tileX, (short) 0);
                        MapRenderer.getInstance().setTile(tileY, tileX + 1, (short) 0);
                        return;
                    default:
                        return;
                }
            case 2:
                // For the marker, blinkTimer is a tick counter. In modes 0 and 1 it wraps from 9 to 0,
                // which feeds the three-size pulse in drawMarker.
                switch (mode) {
                    case 0:
                    case 1:
                        blinkTimer++;
                        if (blinkTimer < 10) {
                            return;
                        }
                        blinkTimer = 0;
                        return;
                    // Mode 2 blinks for 11 ticks, after blinkTimer passes 10, and then commits as set.
                    // Mode 3 does the same and commits as cleared.
                    case 2:
                        blinkTimer++;
                        if (blinkTimer > 10) {
                            blinkTimer = 0;
                            mode = 1;
                            setFlag(phase, instanceId, 1);
                        }
                        return;
                    case 3:
                        blinkTimer++;
                        if (blinkTimer > 10) {
                            blinkTimer = 0;
                            mode = 0;
                            setFlag(phase, instanceId, 0);
                        }
                        return;
                    default:
                        return;
                }
            case 3:
                return;
            case 4:
                // Lift modes: 0 rests, and 1, set by trigger, moves toward the next entry of the
                // stepDirs cycle.
                switch (mode) {
                    case 0:
                        return;
                    case 1:
                        // The next index wraps modulo the cycle length. For example, from
                        // stepIndex 3 the next index is (3 + 1) % 4 = 0, whose flag 0 targets the
                        // base row stepData[2].
                        short nextIdx = (short) ((stepIndex + 1) % stepDirs.length);
                        int targetPy = stepData[2] * MapRenderer.tileHeight;
                        switch (stepDirs[nextIdx]) {
                            case 1:
                                targetPy = (stepData[2] + 1) * MapRenderer.tileHeight;
                                break;
                            case 2:
                                targetPy = (stepData[2] - 1) * MapRenderer.tileHeight;
                                break;
                            default:
                                break;
                        }
                        // The lift moves 6 pixels per tick, so it reaches the target row exactly
                        // only when tileHeight is a multiple of 6.
                        if (pixelY > targetPy) {
                            pixelY -= 6;
                            return;
                        } else if (pixelY < targetPy) {
                            pixelY += 6;
                            return;
                        } else {
                            // On arrival all three tiles of the lift's column are cleared, the
                            // tile position is refreshed, and the three tiles below the new top
                            // row are marked 1. This is the same 24 by 72 block that drawLift
                            // fills.
                            MapRenderer.getInstance().setTile(tileY, tileX, (short) 0);
                            MapRenderer.getInstance().setTile(tileY + 1, tileX, (short) 0);
                            MapRenderer.getInstance().setTile(tileY + 2, tileX, (short) 0);
                            updateMoveState();
                            MapRenderer.getInstance().setTile(tileY, tileX, (short) 1);
                            MapRenderer.getInstance().setTile(tileY + 1, tileX, (short) 1);
                            MapRenderer.getInstance().setTile(tileY + 2, tileX, (short) 1);
                            stepIndex = nextIdx;
                            // The saved value is the stepDirs entry, 0, 1 or 2. applyConfig turns
                            // it back into stepIndex 0, 1 or 3 and the matching row.
                            setFlag(phase, instanceId, stepDirs[stepIndex]);
                            mode = 0;
                            return;
                        }
                    default:
                        return;
                }
            case 5:
                return;
            case 6:
                return;
            case 7:
                // Lever modes: 0 rests at clip 0, 1 plays clip 1 forward, 3 holds at clip 2, and 2
                // plays clip 2 back toward rest. Modes 1 and 2 commit only once drawLever reports
                // that the clip has wrapped.
                switch (mode) {
                    case 0:
                    case 3:
                        return;
                    case 1:
                        if (waiting) {
                            mode = 3;
                            resetAnim((short) 2);
                            setFlag(phase, instanceId, 1);
                            return;
                        }
                        return;
                    case 2:
                        if (waiting) {
                            mode = 0;
                            resetAnim((short) 0);
                            setFlag(phase, instanceId, 0);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 8:
                // The candle's mode 2 is a pending toggle set by trigger. On the next tick the
                // saved flag flips between 0 and 1, and the mode is set to the new value.
                switch (mode) {
                    case 0:
                    case 1:
                        return;
                    case 2:
                        if (queryFlag(phase, instanceId) == 0) {
                            mode = 1;
                            setFlag(phase, instanceId, 1);
                            return;
                        }
                        mode = 0;
                        setFlag(phase, instanceId, 0);
                        return;
                    default:
                        return;
                }
            case 101:
                // For the dog, moveMode 1 rests for 3 ticks, counted in actionTimer. Then it picks
                // waypoint 0 or 1 at random and walks there in moveMode 2.
                switch (this.moveMode) {
                    case 1:
                        this.actionTimer++;
                        if (this.actionTimer >= 3) {
                            this.actionTimer = (byte) 0;
                            this.moveMode = (byte) 2;
                            byte oldWaypoint = this.waypointIndex;
                            // The dog refreshes its animation only when the newly picked waypoint
                            // differs from the old one.
                            this.waypointIndex = (byte) (DrawUtil.nextRandom() % 2);
                            if (oldWaypoint != this.waypointIndex) {
                                updateAnimation();
                                return;
                            }
                            return;
                        }
                        return;
                    case 2:
                        // Exact equality with the waypoint ends the walk, and the dog goes back to
                        // resting for another 3 ticks.
                        if (this.pixelX == this.waypoints[this.waypointIndex][0] && this.pixelY == this.waypoints[this.waypointIndex][1]) {
                            this.moveMode = (byte) 1;
                            this.actionTimer = (byte) 0;
                            updateAnimation();
                            return;
                        }
                        short moveX;
                        short moveY;
                        int angle;
                        // The step length is the integer distance to the waypoint, capped at
                        // maxStep. For example, an offset of (3, 4) gives sqrt(25) = 5, which is
                        // capped to 4.
                        int length = MathUtil.sqrt(((this.waypoints[this.waypointIndex][0] - this.pixelX) * (this.waypoints[this.waypointIndex][0] - this.pixelX)) + ((this.waypoints[this.waypointIndex][1] - this.pixelY) * (this.waypoints[this.waypointIndex][1] - this.pixelY)));
                        if (length > this.maxStep) {
                            length = this.maxStep;
                        }
                        angle = MathUtil.atan2(this.waypoints[this.waypointIndex][1] - this.pixelY, this.waypoints[this.waypointIndex][0] - this.pixelX);
                        // degrees to fixed-point radians; trig results are scaled by 4096
                        moveX = (short) ((MathUtil.sin((angle * 25736) / 360) * length) / 4096);
                        moveY = (short) (-((MathUtil.cos((angle * 25736) / 360) * length) / 4096));
                        byte oldDir = this.direction;
                        // The facing is updated from the step vector, and the animation is reset
                        // only when the facing actually changes, so it does not restart every
                        // tick.
                        updateDirection(moveX, moveY);
                        if (oldDir != this.direction) {
                            updateAnimation();
                        }
                        // First, each axis is checked against hero 0 alone. scanDistance shortens
                        // a component until the dog's box would no longer overlap the hero. Both
                        // scans start from the same unmoved position, so their order does not
                        // change the result here.
                        short[] moveResult = {0, 0};
                        if (moveX == 0) {
                            if (moveY > 0) {
                                moveResult[1] = scanDistance(moveY, (byte) 2);
                            } else if (moveY < 0) {
                                moveResult[1] = (short) (-scanDistance((short) (-moveY), (byte) 0));
                            }
                        } else if (moveY == 0) {
                            if (moveX > 0) {
                                moveResult[0] = scanDistance(moveX, (byte) 1);
                            } else if (moveX < 0) {
                                moveResult[0] = (short) (-scanDistance((short) (-moveX), (byte) 3));
                            }
                        } else if (Math.abs(moveX) <= Math.abs(moveY)) {
                            if (moveX > 0) {
                                moveResult[0] = scanDistance(moveX, (byte) 1);
                            } else if (moveX < 0) {
                                moveResult[0] = (short) (-scanDistance((short) (-moveX), (byte) 3));
                            }
                            if (moveY > 0) {
                                moveResult[1] = scanDistance(moveY, (byte) 2);
                            } else if (moveY < 0) {
                                moveResult[1] = (short) (-scanDistance((short) (-moveY), (byte) 0));
                            }
                        } else {
                            if (moveY > 0) {
                                moveResult[1] = scanDistance(moveY, (byte) 2);
                            } else if (moveY < 0) {
                                moveResult[1] = (short) (-scanDistance((short) (-moveY), (byte) 0));
                            }
                            if (moveX > 0) {
                                moveResult[0] = scanDistance(moveX, (byte) 1);
                            } else if (moveX < 0) {
                                moveResult[0] = (short) (-scanDistance((short) (-moveX), (byte) 3));
                            }
                        }
                        // The XOR tests are true only when neither component was shortened. In
                        // that case the full step goes through tryMove, which checks the map.
                        // Otherwise the dog moves by the shortened amounts directly, without
                        // calling canMoveTo.
                        if ((moveResult[0] ^ moveX) == 0 && (moveResult[1] ^ moveY) == 0) {
                            if (moveX == 0) {
                                if (moveY > 0) {
                                    tryMove(moveY, (byte) 2);
                                } else if (moveY < 0) {
                                    tryMove((short) (-moveY), (byte) 0);
                                }
                            } else if (moveY == 0) {
                                if (moveX > 0) {
                                    tryMove(moveX, (byte) 1);
                                } else if (moveX < 0) {
                                    tryMove((short) (-moveX), (byte) 3);
                                }
                            } else if (Math.abs(moveX) <= Math.abs(moveY)) {
                                if (moveX > 0) {
                                    tryMove(moveX, (byte) 1);
                                } else if (moveX < 0) {
                                    tryMove((short) (-moveX), (byte) 3);
                                }
                                if (moveY > 0) {
                                    tryMove(moveY, (byte) 2);
                                } else if (moveY < 0) {
                                    tryMove((short) (-moveY), (byte) 0);
                                }
                            } else {
                                if (moveY > 0) {
                                    tryMove(moveY, (byte) 2);
                                } else if (moveY < 0) {
                                    tryMove((short) (-moveY), (byte) 0);
                                }
                                if (moveX > 0) {
                                    tryMove(moveX, (byte) 1);
                                } else if (moveX < 0) {
                                    tryMove((short) (-moveX), (byte) 3);
                                }
                            }
                        } else {
                            this.pixelX += moveResult[0];
                            this.pixelY += moveResult[1];
                        }
                        // Snapping within 1 pixel lets the exact equality test at the top of
                        // moveMode 2 end the walk on the next tick. For example, a dog at (99, 50)
                        // aiming at (100, 50) is set to (100, 50).
                        if (Math.abs(this.pixelX - this.waypoints[this.waypointIndex][0]) <= 1 && Math.abs(this.pixelY - this.waypoints[this.waypointIndex][1]) <= 1) {
                            this.pixelX = this.waypoints[this.waypointIndex][0];
                            this.pixelY = this.waypoints[this.waypointIndex][1];
                        }
                        updateMoveState();
                        return;
                    default:
                        return;
                }
        }

    }

    /**
     * Reports whether the object has settled, judged per phase. Platforms, lifts and levers are
     * idle in mode 0, and candles in modes 0 and 1, so not while a toggle is pending. A wall is
     * idle in mode 1, or in mode 3 when stepData[6] is 1, which are exactly the cases where
     * drawWall draws it. Every phase without a case reports false.
     */
    public final boolean isIdle() {
        switch (phase) {
            case 0:
                return mode == 0;
            case 1:
                return actionTimer == 0;
            case 4:
                return mode == 0;
            case 6:
                if (mode == 1) {
                    return true;
                }
                if (mode == 3 && stepData[6] == 1) {
                    return true;
                }
                return false;
            case 7:
                return mode == 0;
            case 8:
                return mode < 2;
        }
        return false;
    }

    /**
     * This starts the object's reaction. kind == 1 makes most phases return true. A platform hit
     * with kind 1 returns true and does not start moving. Resetting blinkTimer restarts the marker's
     * blink timing.
     */
    public final boolean trigger(short kind, short state) {
        blinkTimer = 0;
        switch (phase) {
            case 0:
                if (kind == 1) {
                    return true;
                }
                mode = 1;
                return false;
            case 1:
                // The door opens or closes depending on its saved state. mode 1 plays clip 1 of its
                // set to open and mode 2 plays clip 2 to close.
                if (queryFlag(phase, instanceId) == 0L) {
                    resetAnim((short) (1 + animSetOffset));
                    mode = 1;
                }
                if (queryFlag(phase, instanceId) == 1L) {
                    resetAnim((short) (2 + animSetOffset));
                    mode = 2;
                }
                return kind == 1;
            // For the marker, a flag of 0 starts the blink that saves 1, and any other flag starts
            // the blink that saves 0.
            case 2:
                if (queryFlag(phase, instanceId) == 0L) {
                    mode = 2;
                } else {
                    mode = 3;
                }
                return kind == 1;
            // This phase sets its flag to 1 right away and restarts clip 0. onUpdate has no
            // further steps for phase 3.
            case 3:
                mode = 1;
                setFlag(phase, instanceId, 1);
                resetAnim((short) 0);
                return true;
            // Starts one lift move. onUpdate picks the next stepDirs entry and returns the mode to
            // 0 when it arrives.
            case 4:
                mode = 1;
                return kind == 1;
            // The box saves 1 at once, and drawBox then switches to the alternate image because
            // mode is 1.
            case 5:
                mode = 1;
                setFlag(phase, instanceId, 1);
                return true;
            // state 0, 1 or 2 sets both mode and the saved value to state + 1. Any other state
            // leaves the wall unchanged. Mode 2 is drawn as nothing.
            case 6:
                switch (state) {
                    case 0:
                        mode = 1;
                        setFlag(phase, instanceId, 1);
                        break;
                    case 1:
                        mode = 2;
                        setFlag(phase, instanceId, 2);
                        break;
                    case 2:
                        mode = 3;
                        setFlag(phase, instanceId, 3);
                        break;
                    default:
                        break;
                }
                return true;
            case 7:
                // A lever at rest starts clip 1, and a lever held at mode 3 starts clip 2.
                // Triggers that arrive while it is moving, in mode 1 or 2, are ignored.
                switch (mode) {
                    case 0:
                        resetAnim((short) 1);
                        mode = 1;
                        break;
                    case 3:
                        resetAnim((short) 2);
                        mode = 2;
                        break;
                    default:
                        break;
                }
                return kind == 1;
            case 8:
                mode = 2;
                return kind == 1;
            // For phase 9 only mode is changed, and only when its flag is 0. onUpdate and render
            // have no case for this phase.
            case 9:
                if (queryFlag(phase, instanceId) == 0L) {
                    mode = 3;
                }
                return kind == 1;
            default:
                return true;
        }
    }

    /**
     * Sets the object up from one configuration array. Any exception, for example from an array
     * too short for its phase or a resource that fails to load, is caught and dropped, leaving
     * whatever fields were set up to that point. Phases without a case only copy the data and
     * become active.
     */
    public final void applyConfig(short[] data) {
        try {
            // The array is copied, so later changes to the caller's array do not reach this
            // object.
            stepData = new short[data.length];
            System.arraycopy(data, 0, stepData, 0, stepData.length);

            phase = stepData[0];
            active = true;

            mode = 0;

            switch (phase) {
                case 0:
                    // stepData[2] picks one of three platform animations. Other values leave the
                    // animator unchanged.
                    switch (stepData[2]) {
                        case 0:
                            this.animator = new CartoonPlayer(MainCanvas.bingfutaiAni);
                            break;
                        case 1:
                            this.animator = new CartoonPlayer(MainCanvas.huofutaiAni);

                            break;
                        case 2:
                            this.animator = new CartoonPlayer(MainCanvas.leifutaiAni);
                            break;
                    }
                    platformImage = Image.createImage("/futai2.png");
                    instanceId = stepData[1];
                    mode = 0;
                    // A saved 0 places the platform on the first pair, stepData[3] and [4], ready
                    // to walk forward from stepIndex 5. A saved 1 places it on the last pair, with
                    // stepIndex set to its reverse starting point.
                    if (queryFlag(phase, instanceId) == 0) {
                        this.setPosition(stepData[3], stepData[4]);
                        stepIndex = 5;
                    } else {
                        this.setPosition(stepData[stepData.length - 2], stepData[stepData.length - 1]);
                        stepIndex = (short) (stepData.length - 4);
                    }
                    MapRenderer.getInstance().setTile(tileY, tileX, (short) -1);
                    break;
                case 1:
                    if (doorAnim == null) {
                        doorAnim = CartoonData.loadAnimation("/ani/door.ani");
                    }
                    // A door in saved state 0 shows clip 0 of its set and clears both tiles. A
                    // door in saved state 1 shows the looping open clip 3 in mode 3.
                    animSetOffset = (short) ((stepData[6] == 0) ? 0 : 4);
                    actionTimer = 0;
                    instanceId = stepData[1];
                    setPosition(stepData[2], stepData[3]);
                    // 叠加偏移量
                    this.pixelX += stepData[4];
                    this.pixelY += stepData[5];
                    if (queryFlag(phase, instanceId) == 0) {
                        resetAnim((short) (0 + animSetOffset));
                        mode = 0;
                        MapRenderer.getInstance().setTile(tileY, tileX, (short) 0);
                        MapRenderer.getInstance().setTile(tileY, tileX + 1, (short) 0);
                        break;
                    } else {
                        mode = 3;
                        resetAnim((short) (3 + animSetOffset));
                        break;
                    }
                case 2:
                    instanceId = stepData[1];
                    setPosition(stepData[2], stepData[3]);
                    // The marker's mode is its saved flag, 0 or 1, so a set marker shows its pulse
                    // again after a reload.
                    mode = (byte) queryFlag(phase, instanceId);
                    break;
                case 4:
                    stepDirs = new byte[]{0, 1, 0, 2};
                    instanceId = stepData[1];
                    // The saved stepDirs value is turned back into a cycle position. 0 goes to
                    // index 0 on the base row, 1 to index 1 one row lower, and anything else to
                    // index 3 one row higher. The mode is then reset to 0 so the lift rests.
                    mode = (byte) queryFlag(phase, instanceId);
                    if (0 == mode) {
                        stepIndex = 0;
                        setPosition(stepData[2], stepData[3]);
                    } else if (1 == mode) {
                        stepIndex = 1;
                        setPosition(stepData[2] + 1, stepData[3]);
                    } else {
                        stepIndex = 3;
                        setPosition(stepData[2] - 1, stepData[3]);
                    }
                    mode = 0;
                    blinkTimer = 0;
                    MapRenderer.getInstance().setTile(tileY, tileX, (short) 1);
                    MapRenderer.getInstance().setTile(tileY + 1, tileX, (short) 1);
                    MapRenderer.getInstance().setTile(tileY + 2, tileX, (short) 1);
                    break;
                case 5:
                    if (boxImage == null) {
                        boxImage = DrawUtil.loadImage("/box.gxz");
                        boxAltImage = DrawUtil.loadImage("/box1.gxz");
                    }
                    instanceId = stepData[1];
                    setPosition(stepData[2], stepData[3]);
                    mode = (byte) queryFlag(phase, instanceId);
                    MapRenderer.getInstance().setTile(tileY, tileX, (short) 0);
                    break;
                case 6:
                    // The images are loaded with the same rule drawWall uses to pick one. When
                    // stepData[4] is 0, stepData[5] must be 5000 or 5001 for an image to be
                    // loaded.
                    if (stepData[4] == 0) {
                        switch (stepData[5]) {
                            case 5000:
                                wallImage5000 = PngPaletteReader.loadImage("/w_2_1.mpng");
                                break;
                            case 5001:
                                wallImage5001 = PngPaletteReader.loadImage("/w_3_1.mpng");
                                break;
                        }
                    } else {
                        wallImage = PngPaletteReader.loadImage("/w_1_1.mpng");
                    }
                    instanceId = stepData[1];
                    setPosition(stepData[2], stepData[3]);
                    mode = (byte) queryFlag(phase, instanceId);
                    break;
                case 7:
                    if (leverAnim == null) {
                        leverAnim = CartoonData.loadAnimation("/ani/jiguanbashou.ani");
                    }
                    instanceId = stepData[1];
                    tileY = stepData[2];
                    tileX = stepData[3];
                    // The lever is anchored at the bottom-right corner of its tile. For example,
                    // with 24-pixel tiles, row 2 and column 3 give (96, 72) before the offsets
                    // from stepData[4] and [5] are added.
                    pixelX = MapRenderer.tileWidth * tileX + MapRenderer.tileWidth;
                    pixelY = MapRenderer.tileHeight * tileY + MapRenderer.tileHeight;
                    // 叠加偏移量
                    this.pixelX += stepData[4];
                    this.pixelY += stepData[5];
                    MapRenderer.getInstance().setTile(tileY, tileX, (short) 0);
                    if (queryFlag(phase, instanceId) == 0) {
                        resetAnim((short) 0);
                        mode = 0;
                        break;
                    } else {
                        resetAnim((short) 2);
                        mode = 3;
                        break;
                    }
                case 8:
                    if (candleAnim == null) {
                        candleAnim = CartoonData.load("/lazhu.ct");
                        candleFrames = CartoonData.loadImages(candleAnim, "/lazhu.pkg", "lazhu");
                    }
                    instanceId = stepData[1];
                    // placeAt anchors the candle at the bottom centre of its tile. drawCandle adds
                    // stepData[4] and [5] when drawing, not here.
                    placeAt(stepData[2], stepData[3]);
                    break;
                case 101:
                    if (dogAnim == null) {
                        dogAnim = CartoonData.loadAnimation("/ani/huanggou.ani");
                    }
                    setFrameSet();
                    placeAt(stepData[1], stepData[2]);

                    // Waypoint 0 is the spawn point, and waypoint 1 uses the same bottom-centre
                    // rule as placeAt, with row stepData[3] and column stepData[4]. Because
                    // moveMode starts at 2 and waypointIndex at 0, the dog is already on its
                    // target, so its first tick sends it straight into resting.
                    this.waypoints[0][0] = this.pixelX;
                    this.waypoints[0][1] = this.pixelY;
                    this.waypoints[1][0] = (MapRenderer.tileWidth * stepData[4]) + (MapRenderer.tileWidth >> 1);
                    this.waypoints[1][1] = (MapRenderer.tileHeight * stepData[3]) + MapRenderer.tileHeight;
                    this.moveMode = (byte) 2;
                    setMode((byte) 1);
                    setDirection((byte) stepData[5]);

                    break;
                case 218:
                    if (keyAnim == null) {
                        keyAnim = CartoonData.loadAnimation("/ani/key.ani");
                    }
                    tileY = stepData[1];
                    tileX = stepData[2];
                    // The key is anchored one tile right of its column and one tile above its row.
                    // stepData[1] and [2] also serve as the tile that drawKey compares with hero
                    // 0's tile.
                    pixelX = MapRenderer.tileWidth * tileX + MapRenderer.tileWidth;
                    pixelY = MapRenderer.tileHeight * tileY - MapRenderer.tileHeight;
                    // 叠加偏移量
                    this.pixelX += stepData[3];
                    this.pixelY += stepData[4];
                    resetAnim((short) 0);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the current frame of clip startIndex, half a tile right and one tile below the door's
     * position. Each render with the menu closed adds one to moveTicks, and the frame advances
     * only when moveTicks exceeds that frame's duration, so a frame with duration 2 stays on
     * screen for 3 renders. When the last frame wraps to 0, waiting is true until the next render
     * clears it, and onUpdate reads it in that window. While the menu is open, both the animation
     * and the waiting flag are frozen.
     */
    private void drawDoor(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX + (MapRenderer.tileWidth >> 1);
        int screenY = pixelY - MapRenderer.cameraY + MapRenderer.tileHeight;
        flipX = false;
        flipY = false;
        CartoonData.drawFrame(g, doorAnim.images, doorAnim, doorAnim.animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > doorAnim.animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= doorAnim.animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    /**
     * Uses the same frame timing and waiting flag as drawDoor, drawn at the lever's position with
     * no extra offset.
     */
    private void drawLever(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX;
        int screenY = pixelY - MapRenderer.cameraY;
        flipX = false;
        flipY = false;
        CartoonData.drawFrame(g, leverAnim.images, leverAnim, leverAnim.animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > leverAnim.animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= leverAnim.animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    /**
     * Uses the same frame timing as drawDoor. The pixel offsets stepData[4] and [5] are added here
     * at draw time rather than stored in the position.
     */
    private void drawCandle(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX + stepData[4];
        int screenY = pixelY - MapRenderer.cameraY + stepData[5];
        flipX = false;
        flipY = false;
        CartoonData.drawFrame(g, candleFrames, candleAnim, candleAnim.animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > candleAnim.animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= candleAnim.animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    /**
     * Uses the same frame timing as drawDoor, from the dog's bottom-centre position.
     */
    private void drawDog(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX;
        int screenY = pixelY - MapRenderer.cameraY;
        flipX = false;

        // direction 1 is passed to drawFrame as the flipX argument. The same dog frames are used
        // for facing direction 1.
        if (this.direction == 1) {
            this.flipX = true;
        }

        CartoonData.drawFrame(g, dogAnim.images, dogAnim, dogAnim.animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > dogAnim.animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= dogAnim.animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    /**
     * The key is drawn, and its animation advanced, only while hero 0's tile equals the configured
     * row and column. Its screen y is two tiles minus 10 pixels below its anchor, which puts it 10
     * pixels above the bottom edge of the tile below the configured row.
     */
    private void drawKey(Graphics g) {
        if (stepData[1] == MainCanvas.heroList[0].tileY && stepData[2] == MainCanvas.heroList[0].tileX) {
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            int screenX = pixelX - MapRenderer.cameraX;
            int screenY = pixelY - MapRenderer.cameraY + (MapRenderer.tileHeight << 1) - 10;
            flipX = false;

            if (this.direction == 1) {
                this.flipX = true;
            }

            CartoonData.drawFrame(g, keyAnim.images, keyAnim, keyAnim.animFrames[startIndex][animTick], screenX, screenY, flipX, false);
            if (!MainCanvas.menuOpen) {
                waiting = false;
                moveTicks++;
                if (moveTicks > keyAnim.animFrameDurations[startIndex][animTick]) {
                    animTick++;
                    moveTicks = 0;
                    if (animTick >= keyAnim.animFrames[startIndex].length) {
                        animTick = 0;
                        waiting = true;
                    }
                }
            }
        }
    }

    /**
     * Mirrors on direction 1 like the dog and keeps the same frame timing as drawDoor, with no
     * position offset.
     */
    private void drawEffect217(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX;
        int screenY = pixelY - MapRenderer.cameraY;
        flipX = false;

        if (this.direction == 1) {
            this.flipX = true;
        }

        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    /**
     * Uses the same mirroring and frame timing as drawEffect217.
     */
    private void drawEffect219(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX;
        int screenY = pixelY - MapRenderer.cameraY;
        flipX = false;

        if (this.direction == 1) {
            this.flipX = true;
        }

        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    /**
     * Uses the same mirroring and frame timing as drawEffect217.
     */
    private void drawEffect221(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX;
        int screenY = pixelY - MapRenderer.cameraY;
        flipX = false;

        if (this.direction == 1) {
            this.flipX = true;
        }
        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;

                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;

                }
            }
        }
    }

    private void drawEffect220(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX;
        // Drawn three tiles above the object's position. The mirroring and timing are the same as
        // drawEffect217.
        int screenY = pixelY - MapRenderer.cameraY - (MapRenderer.tileHeight * 3);

        flipX = false;


        if (this.direction == 1) {
            this.flipX = true;
        }

        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;

                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;

                }
            }
        }
    }

    /**
     * Draws a single image at the object's position, with no animation or timing state.
     */
    private void drawEffect200(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.drawImage(null, pixelX - MapRenderer.cameraX, pixelY - MapRenderer.cameraY, 0);
    }

    /**
     * Serves phases 205 and 206. The draw offset comes from stepData[3] and [4], and the frame
     * timing follows drawDoor.
     */
    private void drawEffect205(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX + stepData[3];
        int screenY = pixelY - MapRenderer.cameraY + stepData[4];
        flipX = false;
        flipY = false;
        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    /**
     * Serves phases 202 and 203, and uses the same offsets and frame timing as drawEffect205.
     */
    private void drawEffect202(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX + stepData[3];
        int screenY = pixelY - MapRenderer.cameraY + stepData[4];
        flipX = false;
        flipY = false;
        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    /**
     * Matches drawEffect202 except that blinkTimer is also cleared each time the clip wraps.
     */
    private void drawEffect201(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX + stepData[3];
        int screenY = pixelY - MapRenderer.cameraY + stepData[4];
        flipX = false;
        flipY = false;
        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                    blinkTimer = 0;
                }
            }
        }
    }

    /**
     * Uses the same offsets from stepData[3] and [4] and the same frame timing as drawEffect205.
     */
    private void drawEffect204(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX + stepData[3];
        int screenY = pixelY - MapRenderer.cameraY + stepData[4];
        flipX = false;
        flipY = false;
        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    /**
     * Serves phases 207 and 208, with the same offsets and timing as drawEffect205.
     */
    private void drawEffect207(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX + stepData[3];
        int screenY = pixelY - MapRenderer.cameraY + stepData[4];
        flipX = false;
        flipY = false;
        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    private void drawEffect215(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // The x offset is fixed at 12 pixels left, and only the y offset is read from stepData[4].
        int screenX = pixelX - MapRenderer.cameraX - 12;
        int screenY = pixelY - MapRenderer.cameraY + stepData[4];
        flipX = false;
        flipY = false;
        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    /**
     * Serves phases 209 to 212, with the same offsets and timing as drawEffect205.
     */
    private void drawEffect209(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX + stepData[3];
        int screenY = pixelY - MapRenderer.cameraY + stepData[4];
        flipX = false;
        flipY = false;
        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    /**
     * Uses the same offsets and timing as drawEffect205.
     */
    private void drawEffect213(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX + stepData[3];
        int screenY = pixelY - MapRenderer.cameraY + stepData[4];
        flipX = false;
        flipY = false;
        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    /**
     * Drawn at the object's position with no configured offset. The timing follows drawDoor.
     */
    private void drawEffect214(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int screenX = pixelX - MapRenderer.cameraX;
        int screenY = pixelY - MapRenderer.cameraY;
        flipX = false;
        flipY = false;
        CartoonData.drawFrame(g, null, null, ((CartoonData) null).animFrames[startIndex][animTick], screenX, screenY, flipX, false);
        if (!MainCanvas.menuOpen) {
            waiting = false;
            moveTicks++;
            if (moveTicks > ((CartoonData) null).animFrameDurations[startIndex][animTick]) {
                animTick++;
                moveTicks = 0;
                if (animTick >= ((CartoonData) null).animFrames[startIndex].length) {
                    animTick = 0;
                    waiting = true;
                }
            }
        }
    }

    private void drawBox(Graphics g) {
        // The clip limits the image to the box's 24 by 24 cell. Mode 0 draws the normal image,
        // mode 1 the alternate one, and any other mode draws nothing.
        g.setClip(this.pixelX - MapRenderer.cameraX, this.pixelY - MapRenderer.cameraY, 24, 24);
        switch (mode) {
            case 0:
                g.drawImage(boxImage, this.pixelX - MapRenderer.cameraX, this.pixelY - MapRenderer.cameraY, 0);
                break;
            case 1:
                g.drawImage(boxAltImage, this.pixelX - MapRenderer.cameraX, this.pixelY - MapRenderer.cameraY, 0);
                break;
            default:
                break;
        }

        // The full-screen clip is restored so that objects drawn after this one are not cut to the
        // box's cell.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    private void drawWall(Graphics g) {
        // Clipped to a 22 by 24 cell. Mode 1 always draws the wall. Mode 3 draws it only when
        // stepData[6] is 1, the same rule isIdle uses. Modes 0 and 2 draw nothing.
        g.setClip(this.pixelX - MapRenderer.cameraX, this.pixelY - MapRenderer.cameraY, 22, 24);
        switch (mode) {
            case 1:
                if (stepData[4] == 0) {
                    switch (stepData[5]) {
                        case 5000:
                            g.drawImage(wallImage5000, this.pixelX - MapRenderer.cameraX, this.pixelY - MapRenderer.cameraY, 0);
                            break;
                        case 5001:
                            g.drawImage(wallImage5001, this.pixelX - MapRenderer.cameraX, this.pixelY - MapRenderer.cameraY, 0);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                g.drawImage(wallImage, this.pixelX - MapRenderer.cameraX, this.pixelY - MapRenderer.cameraY, 0);
                break;

            case 3:
                if (stepData[6] == 1) {
                    if (stepData[4] == 0) {
                        switch (stepData[5]) {
                            case 5000:
                                g.drawImage(wallImage5000, this.pixelX - MapRenderer.cameraX, this.pixelY - MapRenderer.cameraY, 0);
                                break;
                            case 5001:
                                g.drawImage(wallImage5001, this.pixelX - MapRenderer.cameraX, this.pixelY - MapRenderer.cameraY, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    g.drawImage(wallImage, this.pixelX - MapRenderer.cameraX, this.pixelY - MapRenderer.cameraY, 0);
                }
                break;
        }

        // The full clip is restored for the same reason as in drawBox.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * The marker draws nothing in mode 0. In mode 1 it pulses through three outline sizes on
     * blinkTimer % 3. In modes 2 and 3 it draws a grey fill on even blinkTimer ticks, which makes it
     * blink.
     */
    private void drawMarker(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        switch (mode) {
            case 0:
                return;
            case 1:
                switch (blinkTimer % 3) {
                    case 0:
                        g.setColor(0xFFFF00);
                        g.drawRect(pixelX - MapRenderer.cameraX, pixelY - MapRenderer.cameraY, 24, 24);
                        return;
                    case 1:
                        g.setColor(0xFF00FF);

                        g.drawRect(pixelX - MapRenderer.cameraX, pixelY - MapRenderer.cameraY, 12, 12);
                        return;
                    case 2:
                        g.setColor(0x00FFFF);
                        g.drawRect(pixelX - MapRenderer.cameraX, pixelY - MapRenderer.cameraY, 6, 6);
                        return;
                    default:
                        return;
                }
            case 2:
            case 3:
                if (this.blinkTimer % 2 != 1) {
                    g.setColor(128, 128, 128);
                    g.fillRect(pixelX - MapRenderer.cameraX, pixelY - MapRenderer.cameraY, 24, 24);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Fills a 24 by 72 blue block from the lift's top-left position, covering the column that
     * onUpdate and applyConfig mark in the map.
     */
    private void drawLift(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0xFF);
        g.fillRect(pixelX - MapRenderer.cameraX, pixelY - MapRenderer.cameraY, 24, 72);
    }

    /**
     * platformLift is the vertical lift of the platform animation: 27 while the hero is on it and
     * 34 otherwise. The hero is snapped to the platform's centre (+12, +17) only on the first tick
     * it stands on it, so it is not pinned every tick.
     */
    private void drawPlatform(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        if (DrawUtil.inRect(MainCanvas.heroList[0].pixelX, MainCanvas.heroList[0].pixelY, this.pixelX, this.pixelY, 24, 24)) {
            if (this.platformLift != 27) {
                this.platformLift = 27;
                MainCanvas.heroList[0].pixelY = this.pixelY + 17;
                MainCanvas.heroList[0].pixelX = this.pixelX + 12;
            }
        } else {
            this.platformLift = 34;
        }
        // The base image sits at the platform's x and the animation 2 pixels left of it, both 32
        // pixels below the platform's top. For example, if the platform is 100 pixels below the
        // camera, screenY is 132, and the animation is drawn at 105 with the hero on board or 98
        // without.
        int screenX = (pixelX - MapRenderer.cameraX) - 2;
        int screenY = ((pixelY - MapRenderer.cameraY) + 34) - 2;
        g.drawImage(platformImage, screenX + 2, screenY, 0);
        this.animator.drawAt(g, screenX, screenY - this.platformLift, 0, MainCanvas.menuOpen);
    }

    /**
     * Reads the saved state of an object. Phases 4 and 6 pass 2 as the last argument of getFlag,
     * and they are the phases that store values above 1: the lift stores 0-2 and the wall 0-3. Any
     * phase not listed reads as 0, so those objects keep no saved state.
     */
    public static long queryFlag(int phase, int instanceId) {
        switch (phase) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
                return MainCanvas.instance.getFlag(phase, instanceId, 1);
            case 4:
            case 6:
                return MainCanvas.instance.getFlag(phase, instanceId, 2);
        }
        return 0x00;
    }

    /**
     * The write side of queryFlag, using the same phase grouping. For phases not listed the call
     * does nothing.
     */
    public static void setFlag(int phase, int instanceId, int value) {
        switch (phase) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
                MainCanvas.instance.setFlag(phase, instanceId, value, 1);
                break;
            case 4:
            case 6:
                MainCanvas.instance.setFlag(phase, instanceId, value, 2);
                break;
        }

    }

    /**
     * Anchors the object at the horizontal centre and bottom edge of its tile, taking row before
     * column. For example, with 24-pixel tiles, row 2 and column 3 give (84, 72).
     */
    private void placeAt(int row, int col) {
        this.tileX = col;
        this.tileY = row;
        this.pixelX = (MapRenderer.tileWidth * this.tileX) + (MapRenderer.tileWidth >> 1);
        this.pixelY = (MapRenderer.tileHeight * this.tileY) + MapRenderer.tileHeight;
    }

    /**
     * Anchors the object at the top-left corner of its tile, also row first. With 24-pixel tiles,
     * row 2 and column 3 give (72, 48).
     */
    public final void setPosition(int row, int col) {
        this.tileX = col;
        this.tileY = row;
        this.pixelX = MapRenderer.tileWidth * this.tileX;
        this.pixelY = MapRenderer.tileHeight * this.tileY;
    }

    /**
     * Returns the largest distance from maxDist down to 1 at which the object's box, moved that
     * far in direction dir, does not overlap hero 0's box. It returns 0 when every distance
     * overlaps. Only the hero is tested, not the map. For example, with maxDist 4 and overlaps at
     * 4 and 3 but not at 2, it returns 2.
     */
    private short scanDistance(short maxDist, byte dir) {
        int testX = 0;
        int testY = 0;
        short dist = maxDist;
        while (dist > 0) {
            boolean noCollision = true;
            switch (dir) {
                case 0:
                    testX = this.pixelX - this.halfWidth;
                    testY = (this.pixelY - dist) - this.halfHeight;
                    break;
                case 1:
                    testX = (this.pixelX + dist) - this.halfWidth;
                    testY = this.pixelY - this.halfHeight;
                    break;
                case 2:
                    testX = this.pixelX - this.halfWidth;
                    testY = (this.pixelY + dist) - this.halfHeight;
                    break;
                case 3:
                    testX = (this.pixelX - dist) - this.halfWidth;
                    testY = this.pixelY - this.halfHeight;
                    break;
            }
            int bodyW = this.halfWidth << 1;
            int bodyH = this.halfHeight << 1;
            int playerX = MainCanvas.heroList[0].pixelX - MainCanvas.heroList[0].halfWidth;
            int playerY = MainCanvas.heroList[0].pixelY - MainCanvas.heroList[0].halfHeight;
            int playerW = MainCanvas.heroList[0].halfWidth << 1;
            int playerH = MainCanvas.heroList[0].halfHeight << 1;
            if (MapRenderer.getInstance().rectsOverlap(testX, testY, bodyW, bodyH,
                    playerX, playerY, playerW, playerH)) {
                noCollision = false;
            }

            if (noCollision) {
                break;
            }
            --dist;
        }
        return dist;
    }

    /**
     * Checks the leading edge of the object's box at three points, both corners and the middle,
     * with canMoveTo. If all three are free, it moves the full distance. Otherwise it snaps to 1
     * pixel inside the current tile's edge in that direction. For example, a blocked upward move
     * with tileY 3, tileHeight 24 and halfHeight 8 sets pixelY to 72 + 8 + 1 = 81.
     */
    private void tryMove(short dist, byte dir) {
        boolean canMove;
        switch (dir) {
            case 0:
                canMove = MapRenderer.getInstance().canMoveTo(this.pixelX - this.halfWidth, (this.pixelY - dist) - this.halfHeight, this.moveState);
                boolean canTopCenter = MapRenderer.getInstance().canMoveTo(this.pixelX, (this.pixelY - dist) - this.halfHeight, this.moveState);
                boolean canTopRight = MapRenderer.getInstance().canMoveTo(this.pixelX + this.halfWidth, (this.pixelY - dist) - this.halfHeight, this.moveState);
                if (canMove && canTopCenter && canTopRight) {
                    this.pixelY -= dist;
                    return;
                } else {
                    this.pixelY = (this.tileY * MapRenderer.tileHeight) + this.halfHeight + 1;
                    return;
                }

            case 1:
                canMove = MapRenderer.getInstance().canMoveTo((this.pixelX + dist) + this.halfWidth, this.pixelY - this.halfHeight, this.moveState);
                boolean canRightCenter = MapRenderer.getInstance().canMoveTo((this.pixelX + dist) + this.halfWidth, this.pixelY, this.moveState);
                boolean canRightBottom = MapRenderer.getInstance().canMoveTo((this.pixelX + dist) + this.halfWidth, this.pixelY + this.halfHeight, this.moveState);
                if (canMove && canRightCenter && canRightBottom) {
                    this.pixelX += dist;
                    return;
                } else {
                    this.pixelX = ((this.tileX + 1) * MapRenderer.tileWidth) - this.halfWidth - 1;
                    return;
                }

            case 2:
                canMove = MapRenderer.getInstance().canMoveTo(this.pixelX - this.halfWidth, (this.pixelY + dist) + this.halfHeight, this.moveState);
                boolean canBottomCenter = MapRenderer.getInstance().canMoveTo(this.pixelX, (this.pixelY + dist) + this.halfHeight, this.moveState);
                boolean canBottomRight = MapRenderer.getInstance().canMoveTo(this.pixelX + this.halfWidth, (this.pixelY + dist) + this.halfHeight, this.moveState);
                if (canMove && canBottomCenter && canBottomRight) {
                    this.pixelY += dist;
                    return;
                } else {
                    this.pixelY = ((this.tileY + 1) * MapRenderer.tileHeight) - this.halfHeight - 1;
                    return;
                }

            case 3:
                canMove = MapRenderer.getInstance().canMoveTo((this.pixelX - dist) - this.halfWidth, this.pixelY - this.halfHeight, this.moveState);
                boolean canLeftCenter = MapRenderer.getInstance().canMoveTo((this.pixelX - dist) - this.halfWidth, this.pixelY, this.moveState);
                boolean canLeftBottom = MapRenderer.getInstance().canMoveTo((this.pixelX - dist) - this.halfWidth, this.pixelY + this.halfHeight, this.moveState);
                if (canMove && canLeftCenter && canLeftBottom) {
                    this.pixelX -= dist;
                    return;
                } else {
                    this.pixelX = (this.tileX * MapRenderer.tileWidth) + this.halfWidth + 1;
                    return;
                }
            default:
                break;
        }
    }
}
