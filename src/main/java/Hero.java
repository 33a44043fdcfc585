import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 角色类，扩展Actor
 * <p>
 * 主角与敌人共用此类：负责地图上的移动、巡逻与追击、
 * 碰撞处理、动画播放、战斗绘制以及属性计算。
 * </p>
 *
 * <h3>核心功能</h3>
 * <ul>
 * <li><b>移动控制：</b>碰撞检测、寻路、键盘/AI移动</li>
 * <li><b>动画管理：</b>帧更新、渲染</li>
 * <li><b>战斗属性：</b>HP/MP、武防速运、装备属性</li>
 * <li><b>升级界面：</b>经验与属性增长动画</li>
 * <li><b>装备系统：</b>装备槽、属性加成</li>
 * </ul>
 *
 * @see Actor
 */
public final class Hero extends Actor {

    public static int soulPoints = 0;

    /** 战斗中快速反应键（QTE）的特效 */
    public CartoonPlayer qteEffect = null;

    /** 升级界面特效 [0]等级, [1]武, [2]防 */
    private CartoonPlayer[] effects = null;

    /** 信息面板中的角色动画 */
    public CartoonPlayer portrait = null;

    /** 升级时的光环特效 */
    public CartoonPlayer auraEffect = null;

    /** 当前使用的动画数据 */
    private CartoonData spriteSet = null;

    /** 巡逻路点（像素坐标）[路点][0=x, 1=y] */
    private int[][] waypoints = new int[4][2];

    /** 当前巡逻目标路点索引 */
    private byte waypointIndex = 0;

    /** Frames spent chasing the leader (moveMode 3); in moveMode 4 a flag that the return path is built */
    private int chaseTimer = 0;

    /** Frames left in the pause after an encounter or a mode change */
    private int idleTimer = 0;

    /** Frames spent waiting at a waypoint (moveMode 1) */
    private int waitCounter = 0;

    /** Cleared by PathFinder when a search finds no path */
    public boolean hasPath = false;

    /** 遇敌时生成的敌人ID列表 */
    private short[] groupMembers;

    /** 状态标志，清除状态时归零 */
    public byte turnFlag = 0;

    /** 减伤状态标志（受到的伤害减半） */
    public boolean isDefending = false;

    /** 战斗中的绘制位置（出手时会移动）与站位（MainCanvas 布阵时设定） */
    public int drawX = 0, drawY = 0, battleX = 0, battleY = 0;

    /** 战斗站位号：队员 0-3，敌人 4 起 */
    public int battleSlot = 0;

    /** 战斗中被选为目标 / 显示行动光标 */
    public boolean selected = false, showCursor = false;

    /** 最近一次恢复的MP值 */
    private int lastMpAmount = 0;

    /** 装备槽[槽位][0=物品ID, 1=数值]，最后一个槽为装备 */
    public short[][] equipSlots = new short[7][2];

    /** 是否正沿路径绕过障碍 */
    public boolean isFollowingPath = false;

    /** 受阻时所在的瓦片列 */
    private int prevTileX = 0;

    /** 是否正移动到指定目标点 */
    public boolean isMovingToTarget = false;

    /** 目标点像素X坐标 */
    public int targetX = 0;

    /** 目标点像素Y坐标 */
    public int targetY = 0;

    private int[] savedStats = null;

    /** 升级界面显示用的数值 [武, 防, 速, 运, 经验, 下一级, 等级] */
    private int[] displayStats = new int[7];

    /** 是否有升级待播放 */
    private boolean levelUpPending = false;

    /** 升级界面动画是否结束 */
    public boolean animationDone = false;

    /** 升级界面状态机的当前状态 */
    public short animState = 0;

    /** 本次获得的经验值 */
    public int expGain = 0;

    private boolean hasPendingAnim = false;

    /** 是否高亮显示武 */
    private boolean showAttackBar = false;

    /** 是否高亮显示防 */
    private boolean showDefenseBar = false;

    /** 是否高亮显示等级 */
    private boolean showLevelBar = false;

    /** 经验值增长是否结束 */
    private boolean expFull = false;

    /** 累计经验后的等级 */
    private int countedLevel = 0;

    /** 累计后的当前经验值 */
    private int currentExp = 0;

    /** 累计后的升级所需经验值 */
    private int maxExp = 0;

    /** 当前替换的部件ID，-1为无 */
    private short equippedSlot = -1;

    /**
     * 检查中间槽位是否有物品
     *
     * @return 是否有物品
     */
    public final boolean hasActiveSkill() {
        // Only slots 1 to 5 of the seven are checked: slot 0, which configureUnit fills with a
        // per-character ID, and the last slot, which the stat getters read as the worn item, are
        // skipped. Any positive ID counts; 0 and negative IDs do not. With the starting gear
        // configureUnit gives phase 0 (6004 in slot 1) this returns true, while phases 1 to 3
        // start with false.
        for (int i = 1; i < equipSlots.length - 1; ++i) {
            if (equipSlots[i][0] > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 构造函数
     */
    public Hero() {
        // The returned instance is not kept; the call only runs before any of this Hero's GameData
        // lookups (getRoleProData, getCloseData) can happen.
        GameData.getInstance();
    }

    /**
     * 从配置数据初始化地图上的敌人
     *
     * @param config 配置数组 [遇敌ID, 敌人数量, 行, 列, 路点1行, 路点1列, 路点2行, 路点2列]
     */
    public final void initFromConfig(short[] config) {
        this.maxStep = 8;  // 默认移动速度
        // instanceId holds the encounter ID.
        this.instanceId = config[0];

        // 初始化敌人组
        this.phase = -1;
        // config[1] is the number of enemies met. Each is drawn at random from MainCanvas.enemyTypes,
        // so repeats are possible.
        this.groupMembers = new short[config[1]];
        // The array length comes straight from config[1], so a count of 0 gives an encounter whose
        // Battle.enemies array is empty when contact happens in onUpdate.
        for (int i = 0; i < this.groupMembers.length; ++i) {
            this.groupMembers[i] = MainCanvas.enemyTypes[DrawUtil.randomInt(MainCanvas.enemyTypes.length)];
        }

        // 设置碰撞范围
        this.halfWidth = 10;
        // halfWidth 10 and halfHeight 5 give a 20 by 10 pixel box: findFreeDistance doubles both
        // halves when testing against NPC boxes, and tryMoveDirection probes the map at these
        // offsets from the centre.
        this.halfHeight = 5;
        this.radius = 43;

        // 加载精灵动画集
        this.spriteSet = MainCanvas.guaiwuAni;
        // spriteSet is assigned before setFrameSet, the same order configureUnit and initBattle
        // keep.
        this.setFrameSet();
        this.active = true;  // 启用更新

        // 设置初始位置（瓦片坐标转像素坐标）
        this.setTilePosition(config[2], config[3]);  // 起点
        // Waypoint 0 copies the pixel position that setTilePosition just produced, so the enemy's
        // start point is one of its patrol targets.
        this.waypoints[0][0] = this.pixelX;
        this.waypoints[0][1] = this.pixelY;
        // Columns give x and rows give y, so config[5] and config[7] are columns and config[4] and
        // config[6] rows; the half tile added puts each point on a tile centre. With a tile width
        // of 16, column 3 gives 3 * 16 + 8 = 56.
        this.waypoints[1][0] = MapRenderer.tileWidth * config[5] + (MapRenderer.tileWidth >> 1);
        this.waypoints[1][1] = MapRenderer.tileHeight * config[4] + (MapRenderer.tileHeight >> 1);
        this.waypoints[2][0] = MapRenderer.tileWidth * config[7] + (MapRenderer.tileWidth >> 1);
        this.waypoints[2][1] = MapRenderer.tileHeight * config[6] + (MapRenderer.tileHeight >> 1);

        // waypointIndex starts at 0, the start point, so on the first patrol update case 2 finds
        // the enemy already there and switches to the wait in moveMode 1.
        this.moveMode = 2;  // 开始巡逻
        // Mode 1 is the walking mode whose onUpdate branch runs the encounter checks and the
        // moveMode machine for any phase outside 0 to 3; phase is -1 here, so the enemy takes that
        // branch.
        this.setMode((byte) 1);
        // Direction 3 is the facing that makes drawSprite mirror the frames.
        this.setDirection((byte) 3);
        this.updateAnimation();
    }

    /**
     * 配置队伍成员
     *
     * @param party 角色索引
     * @param reserved1 未使用
     * @param reserved2 未使用
     * @param level 等级
     * @param direction 朝向
     */
    public final void configureUnit(int party, int reserved1, int reserved2, int level, int direction) {
        // phase selects the sprite set here and the GameData stat row for every getter, so it must
        // be set before getMaxMp and getMaxHp run below.
        this.phase = (short) party;
        this.maxStep = 8;

        // 加载队伍成员的精灵集（4个主角）
        switch (this.phase) {
            // Only case 0 sets active, so only the phase 0 unit is switched on here for render and
            // onUpdate; the others keep whatever active value they had. Values outside 0 to 3
            // match no case and leave portrait and spriteSet unchanged.
            case 0:
                this.portrait = new CartoonPlayer(MainCanvas.baiziLongAni);
                this.halfWidth = 10;
                this.halfHeight = 6;
                this.radius = 43;
                this.instanceId = 0;
                this.active = true;
                this.spriteSet = MainCanvas.baiziLongAni;
                break;
            case 1:
                this.portrait = new CartoonPlayer(MainCanvas.baiziYingAni);
                this.halfWidth = 10;
                this.halfHeight = 6;
                this.radius = 43;
                this.instanceId = 0;
                this.spriteSet = MainCanvas.baiziYingAni;
                break;
            case 2:
                this.portrait = new CartoonPlayer(MainCanvas.salaAni);
                this.halfWidth = 10;
                this.halfHeight = 6;
                this.radius = 43;
                this.instanceId = 0;
                this.spriteSet = MainCanvas.salaAni;
                break;
            case 3:
                this.portrait = new CartoonPlayer(MainCanvas.chuyiAni);
                this.halfWidth = 10;
                this.halfHeight = 6;
                this.radius = 43;
                this.instanceId = 0;
                this.spriteSet = MainCanvas.chuyiAni;
                break;
        }

        // A sprite part swapped in by equipItem is undone on the current spriteSet before frames
        // are set up, and equippedSlot goes back to -1 so the next equipItem call takes the
        // first-swap branch.
        if (this.equippedSlot != -1) {
            CartoonData.applySwapBackward(this.spriteSet, this.equippedSlot);
            this.equippedSlot = -1;
        }
        this.setFrameSet();
        // Level is set before HP and MP, because getMaxHp and getMaxMp scale with unitLevel.
        this.unitLevel = (short) level;
        // A new unit starts with full HP and MP.
        this.mp = this.getMaxMp();
        this.hp = this.getMaxHp();
        // Mode 0 is the standing state handled first in onUpdate; the direction argument is stored
        // as given, and onUpdate's key handling works with values 0 to 3.
        this.setMode((byte) 0);
        this.setDirection((byte) direction);
        this.updateAnimation();

        // Each character gets a per-character ID in slot 0. Only phase 0 also gets slots 1 to 3,
        // each with an ID in column 0 and a value in column 1; restoreState relies on these writes
        // landing in a throwaway array.
        switch (this.phase) {
            case 0: // 初始装备
                this.equipSlots[0][0] = 5001;
                this.equipSlots[1][0] = 6004;
                this.equipSlots[2][0] = 6018;
                this.equipSlots[3][0] = 6008;
                this.equipSlots[1][1] = 7;
                this.equipSlots[2][1] = 4;
                this.equipSlots[3][1] = 6;
                break;
            case 1:
                this.equipSlots[0][0] = 5101;
                break;
            case 2:
                this.equipSlots[0][0] = 5201;
                break;
            case 3:
                this.equipSlots[0][0] = 5301;
                break;
        }
        // clearBuffs runs after the equipment writes; restoreState then calls resetEquipEffects to
        // rebuild the buffs granted by the last slot.
        this.clearBuffs();
    }

    /**
     * After a saved game is loaded, rebuilds what the save does not hold (sprite set, portrait,
     * sizes, frames and animation) through configureUnit, keeping the saved level, HP, MP,
     * equipment and facing, then reapplies the equipment effects.
     */
    public final void restoreState() {
        int hp = this.hp;
        int mp = this.mp;
        short[][] savedEquip = this.equipSlots;
        // A fresh array receives the writes configureUnit makes to slots 0 to 3, so they do not
        // overwrite the saved equipment, which is put back right after.
        this.equipSlots = new short[7][2];
        // tileY and tileX fill the two parameters configureUnit ignores; phase, unitLevel and
        // direction come from the loaded state. configureUnit resets HP and MP to their maximums,
        // which is why both were saved above and are written back after.
        this.configureUnit(this.phase, this.tileY, this.tileX, this.unitLevel, this.direction);
        this.equipSlots = savedEquip;
        this.hp = hp;
        this.mp = mp;
        // Buffs are zeroed and rebuilt from the restored last slot, because configureUnit's
        // clearBuffs ran while the throwaway array was in place.
        this.resetEquipEffects();
    }

    /**
     * 战斗中绘制角色（选择光标、血条、状态图标、特效等）
     */
    public final void drawInBattle(Graphics graphics) {
        // Only enemies (phase above 3) are skipped when invisible; party members are still drawn.
        if (!this.visible && this.phase > 3) {
            return;
        }
        if (this.showCursor) {
            // The cursor strip holds three 39 by 19 cells; animFrame % 3 cycles through them, and
            // the -19 and -8 offsets centre the cell on the actor.
            DrawUtil.drawRegion(graphics, MainCanvas.selectUiImage, MainCanvas.animFrame % 3 * 39, 0, 39, 19,
                    this.drawX - 19, this.drawY - 8, 0);
        }
        this.drawSprite(graphics, this.drawX, this.drawY);
        // The enemy info block (element icon, level, HP gauge and fraction, status icons) is drawn
        // only for a selected enemy.
        if (this.selected && this.phase > 3) {
            int hp = this.hp;
            int maxHp = this.getMaxHp();
            short level = this.unitLevel;
            int yOffset = 0;
            // Phases 159 and 177 lift the info 30 px; the arrow below and drawStatusIcons test the
            // same two IDs.
            if (this.phase == 159 || this.phase == 177) {
                yOffset = 30;
            }
            int iconX = this.drawX - 30;
            int iconY = this.drawY - 60 - yOffset;
            // 属性图标
            switch (this.getElement()) {
                case 0:
                    graphics.drawImage(MenuScreen.iceImage, iconX, iconY - 12, 0);
                    break;
                case 1:
                    graphics.drawImage(MenuScreen.fireImage, iconX, iconY - 12, 0);
                    break;
                case 2:
                    graphics.drawImage(MenuScreen.thunderImage, iconX, iconY - 12, 0);
                    break;
                case 3:
                    graphics.drawImage(MenuScreen.emptyImage, iconX, iconY - 12, 0);
                    break;
            }
            // The level is drawn over the element icon, the HP gauge starts at the icon's right
            // edge and the HP fraction sits 16 px further right and 6 px higher; iceImage's width
            // is used as the offset whichever icon was drawn.
            MenuScreen.drawNumber(graphics, MenuScreen.digitImage, level, iconX + 3, iconY + 3);
            drawGauge(graphics, MenuScreen.jingBarImage, MenuScreen.iceImage.getWidth() + iconX, iconY, hp, maxHp);
            drawFraction(graphics, MenuScreen.digitImage, MenuScreen.iceImage.getWidth() + iconX + 16, iconY - 6, hp, maxHp);
            this.drawStatusIcons(graphics, this.drawX - 10, this.drawY - 80);
        }
        int arrowOffset = 0;
        if (this.phase == 159 || this.phase == 177) {
            arrowOffset = 30;
        }
        if (this.selected) {
            // animFrame % 4 lifts the arrow by 0 to 3 px, so it bobs in a four-frame cycle above
            // the actor.
            graphics.drawImage(MenuScreen.arrowImage, this.drawX - MenuScreen.arrowImage.getWidth() / 2,
                    this.drawY - 40 - MenuScreen.arrowImage.getHeight() - MainCanvas.animFrame % 4 - arrowOffset, 0);
        }
        // The animator created by setMode(7) plays until it reports finished and is then dropped,
        // so setMode can create a new one for the next hit.
        if (this.animator != null) {
            this.animator.drawAt(graphics, this.drawX, this.drawY, 0, MainCanvas.menuOpen);
            if (this.animator.finished) {
                this.animator = null;
            }
        }
        if (this.qteEffect != null) {
            int effectX = this.drawX;
            int effectY = this.drawY - 50;
            // ringSize is the circle's diameter: at qteTick 4 it is 20, drawn from effectX - 10
            // and effectY - 10, so the circle stays centred as it grows.
            int ringSize = Battle.qteTick + 16;
            // The green ring grows with qteTick and shows only during its first 10 ticks while
            // no action runs.
            if (Battle.qteTick < 10 && !Battle.actionRunning && !Battle.paused && !this.ghostMode) {
                graphics.setColor(65280);
                graphics.drawArc(effectX - ringSize / 2, effectY - ringSize / 2, ringSize, ringSize, 0, 360);
            }
            this.qteEffect.drawAt(graphics, effectX + 2, effectY + 2, 0, MainCanvas.menuOpen);
        }
    }

    /**
     * 绘制伤害/恢复数字
     *
     * @param graphics 图形上下文
     * @param hpOffset HP数字的垂直偏移（大于0时绘制）
     * @param mpOffset MP数字的垂直偏移（仅在不绘制HP数字时绘制）
     * @param image 数字图像（11格）
     * @param type 数字类型
     */
    public final void drawDamageNumber(Graphics graphics, int hpOffset, int mpOffset, Image image, byte type) {
        // A negative Battle.numberType hides all numbers; the type argument only chooses the sign
        // offset and whether the sign cell is drawn.
        if (Battle.numberType < 0) {
            return;
        }
        // Each count gets one extra cell for the sign, and the sign is placed that many 8 px units
        // left of centre: if countDigits(250) is 3, hpDigits is 4 and the sign starts 32 px left
        // of drawX.
        int hpDigits = MenuScreen.countDigits(this.hpAmount) + 1;
        int mpDigits = MenuScreen.countDigits(this.lastMpAmount) + 1;
        int width = image.getWidth();
        int height = image.getHeight();
        int signDx = 0;
        int signDy = 0;
        // Type 4, the style takeDamage sets for halved damage, moves the sign 2 px right and 5 px
        // down.
        if (type == 4) {
            signDx = 2;
            signDy = 5;
        }
        if (hpOffset > 0) {
            // Type 1 draws the HP number without the sign cell.
            if (type != 1) {
                // 符号位于第11格
                DrawUtil.drawRegion(graphics, image, width / 11 * 10, 0, width / 11, height,
                        this.drawX - (hpDigits << 3) + signDx, this.drawY - 95 + hpOffset + signDy, 0);
            }
            // The HP number is centred on drawX, 15 px below the row the sign is drawn on.
            drawCenteredNumber(graphics, image, this.hpAmount, this.drawX, this.drawY - 80 + hpOffset, 10, 11);
        }
        // The MP number shows only when no HP number is drawn in the same call, so a caller
        // passing both offsets positive sees HP only.
        if (mpOffset > 0 && hpOffset <= 0) {
            Battle.drawClipped(graphics, image, this.drawX - (mpDigits << 3), this.drawY - 95 + mpOffset,
                    width / 11 * 10, 0, width / 11, height);
            drawCenteredNumber(graphics, image, this.lastMpAmount, this.drawX, this.drawY - 80 + mpOffset, 10, 11);
        }
    }

    /**
     * 以x为中心绘制数字
     */
    private static void drawCenteredNumber(Graphics graphics, Image image, int value, int x, int y, int cellWidth, int cellHeight) {
        // Half the number's width is added to x before drawNumber is called: with a 100 px wide
        // image (10 px cells) and 250, digitCount gives 3 and the call uses x + 15. A negative
        // value counts one more cell for the minus, and y is lifted by the image height.
        int halfWidth = image.getWidth() / 10 * Battle.digitCount(value) / 2;
        if (value < 0) {
            halfWidth = image.getWidth() / 10 * (Battle.digitCount(-value) + 1) / 2;
        }
        DrawUtil.drawNumber(graphics, image, value, x + halfWidth, y - image.getHeight(), 10, 11);
    }

    /**
     * 按数字类型取数字图像，计时器小于20时换用另一张
     */
    public final Image getNumberImage(byte type) {
        Image image = null;
        // type follows the values set on Battle.numberType: 0 by rollCritical for a normal hit, 1
        // for a critical, 2 by heal, 3 by restoreMp and 4 by takeDamage when damage is halved. Any
        // other type returns null.
        switch (type) {
            case 0:
                image = MenuScreen.hpNum1Image;
                // hpNumberTimer is set to 40 by takeDamage/heal and falls by 3 per battle frame.
                // Below 20, about the last 7 frames, the dim image is used.
                if (this.hpNumberTimer < 20) {
                    image = MenuScreen.hpNum1BImage;
                }
                break;
            case 1:
                image = MenuScreen.hpNum2Image;
                if (this.hpNumberTimer < 20) {
                    image = MenuScreen.hpNum2BImage;
                }
                break;
            case 2:
                image = MenuScreen.hpNum3Image;
                if (this.hpNumberTimer < 20) {
                    image = MenuScreen.hpNum3BImage;
                }
                break;
            case 3:
                image = MenuScreen.hpNum4Image;
                // The MP number fades on mpNumberTimer instead, which restoreMp sets to 40.
                if (this.mpNumberTimer < 20) {
                    image = MenuScreen.hpNum4BImage;
                }
                break;
            case 4:
                image = MenuScreen.hpNum5Image;
                if (this.hpNumberTimer < 20) {
                    image = MenuScreen.hpNum5BImage;
                }
                break;
        }
        return image;
    }

    /**
     * 在地图上绘制角色
     */
    public final void render(Graphics graphics) {
        // Inactive actors are neither drawn here nor moved by onUpdate.
        if (!this.active) {
            return;
        }
        // Map pixel coordinates become screen coordinates by subtracting the camera position.
        this.drawSprite(graphics, this.pixelX - MapRenderer.cameraX, this.pixelY - MapRenderer.cameraY);
        this.draw(graphics);
    }

    /**
     * flipY is reset but not used for the draw; only direction 3 mirrors the frame horizontally.
     * The shadow is drawn before the sprite so it sits underneath.
     */
    private void drawSprite(Graphics graphics, int x, int y) {
        this.flipX = false;
        this.flipY = false;
        if (this.direction == 3) {
            this.flipX = true;
        }
        graphics.drawImage(MenuScreen.roleShadowImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
        CartoonData.drawFrame(graphics, this.spriteSet.images, this.spriteSet, this.currentFrame(), x, y, this.flipX, false);
        if (!MainCanvas.menuOpen) {
            // The frame advances only while no menu is open, so animations pause under menus.
            // waiting reports one full loop.
            this.waiting = this.nextFrame();
        }
    }

    /**
     * Unlike the private overload, the caller's flip decides the mirroring of this draw, though
     * flipX is still set from direction.
     */
    public final void drawSprite(Graphics graphics, int x, int y, boolean flip) {
        this.flipX = false;
        this.flipY = false;
        if (this.direction == 3) {
            this.flipX = true;
        }
        graphics.drawImage(MenuScreen.roleShadowImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
        CartoonData.drawFrame(graphics, this.spriteSet.images, this.spriteSet, this.currentFrame(), x, y, flip, false);
        if (!MainCanvas.menuOpen) {
            this.waiting = this.nextFrame();
        }
    }

    /**
     * startIndex selects the animation row and animTick the step within it; the stored value is
     * the frame index passed to CartoonData.drawFrame.
     */
    private int currentFrame() {
        return this.spriteSet.animFrames[this.startIndex][this.animTick];
    }

    /**
     * 推进一帧
     *
     * @return 动画是否播完一轮
     */
    private boolean nextFrame() {
        // A step with duration d stays for d + 1 calls, because moveTicks must exceed d. With
        // durations {2, 0}: calls 1 to 3 show step 0 and the third advances; call 4 advances past
        // step 1, wraps animTick to 0 and returns true, so one full loop takes 4 calls.
        this.moveTicks++;
        if (this.moveTicks > this.spriteSet.animFrameDurations[this.startIndex][this.animTick]) {
            this.animTick++;
            this.moveTicks = 0;
            if (this.animTick >= this.spriteSet.animFrames[this.startIndex].length) {
                this.animTick = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * 地图上的每帧更新：目标移动、键盘控制、敌人巡逻与追击
     */
    public final void onUpdate() {
        // Inactive actors do nothing; map enemies from initFromConfig and the phase 0 party member
        // are the ones set active in this class.
        if (!this.active) {
            return;
        }
        // Target movement takes priority over every mode and returns before the mode switch, so
        // keys and patrol logic are ignored until the target is reached or the walk ends.
        if (this.isMovingToTarget) {
            if (this.pixelX == this.targetX && this.pixelY == this.targetY) {
                this.isMovingToTarget = false;
                return;
            }
            // With no path set nothing moves this frame and isMovingToTarget stays true.
            if (this.path != null) {
                if (this.path.length == 0) {
                    this.stepIndex = 0;
                    this.isMovingToTarget = false;
                    return;
                }
                // When the path has more than one point, the first entry is skipped and the walk
                // heads for the second.
                if (this.stepIndex == 0 && this.path.length > 1) {
                    this.stepIndex = 1;
                }
                // Path entries are tile column and row; multiplying by the tile size and adding
                // half a tile gives that tile's centre pixel.
                int nextX = this.path[this.stepIndex][0] * MapRenderer.tileWidth + (MapRenderer.tileWidth >> 1);
                int nextY = this.path[this.stepIndex][1] * MapRenderer.tileHeight + (MapRenderer.tileHeight >> 1);
                // 最后一个路径点改为精确目标
                if (this.stepIndex == this.path.length - 1) {
                    nextX = this.targetX;
                    nextY = this.targetY;
                }
                int step;
                // step is the straight-line distance capped at maxStep: 30 px away with maxStep 8
                // gives 8, and 5 px away gives 5, so the last step lands on the point.
                if ((step = MathUtil.sqrt((nextX - this.pixelX) * (nextX - this.pixelX)
                        + (nextY - this.pixelY) * (nextY - this.pixelY))) > this.maxStep) {
                    step = this.maxStep;
                }
                int angle = MathUtil.atan2(nextY - this.pixelY, nextX - this.pixelX);
                // 角度转为定点弧度后求分量
                int dx = step * MathUtil.sin(angle * 25736 / 360) / 4096;
                // dx takes the sine and dy the negated cosine of the converted angle, each
                // multiplied by step and divided by 4096; integer division can leave the actor a
                // pixel short, which the within-1 snap below absorbs.
                int dy = -(step * MathUtil.cos(angle * 25736 / 360) / 4096);
                // updateAnimation is called only when updateDirection changed the facing, not on
                // every step.
                byte oldDir = this.direction;
                this.updateDirection(dx, dy);
                if (oldDir != this.direction) {
                    this.updateAnimation();
                }
                // While isMovingToTarget is set, moveWithCollision skips the map tile checks and
                // only NPCs can stop the step; an NPC block clears isMovingToTarget and ends this
                // walk.
                this.moveWithCollision((short) dx, (short) dy);
                // Within 1 px on both axes the position snaps onto the point and the next point is
                // taken; passing the last one resets stepIndex and ends the walk.
                if (Math.abs(this.pixelX - nextX) <= 1 && Math.abs(this.pixelY - nextY) <= 1) {
                    this.pixelX = nextX;
                    this.pixelY = nextY;
                    this.stepIndex++;
                    if (this.stepIndex >= this.path.length) {
                        this.stepIndex = 0;
                        this.isMovingToTarget = false;
                    }
                }
                this.updateMoveState();
            }
            return;
        }
        switch (this.getMode()) {
            case 0: // 站立：按键转向或开始行走
                // Standing: a direction key first turns the actor if it faces another way; pressed
                // while already facing that way, it switches to mode 20 and takes the first step
                // at once. Each branch accepts either of two key codes.
                if (MainCanvas.checkIntKey(11) || MainCanvas.checkIntKey(2)) {
                    if (this.getDirection() != 0) {
                        this.setDirection((byte) 0);
                        this.updateAnimation();
                    } else {
                        this.setMode((byte) 20);
                        this.updateAnimation();
                        this.stepForward();
                    }
                } else if (MainCanvas.checkIntKey(13) || MainCanvas.checkIntKey(8)) {
                    if (this.getDirection() != 2) {
                        this.setDirection((byte) 2);
                        this.updateAnimation();
                    } else {
                        this.setMode((byte) 20);
                        this.updateAnimation();
                        this.stepForward();
                    }
                } else if (MainCanvas.checkIntKey(10) || MainCanvas.checkIntKey(4)) {
                    if (this.getDirection() != 3) {
                        this.setDirection((byte) 3);
                        this.updateAnimation();
                    } else {
                        this.setMode((byte) 20);
                        this.updateAnimation();
                        this.stepForward();
                    }
                } else if (MainCanvas.checkIntKey(12) || MainCanvas.checkIntKey(6)) {
                    if (this.getDirection() != 1) {
                        this.setDirection((byte) 1);
                        this.updateAnimation();
                    } else {
                        this.setMode((byte) 20);
                        this.updateAnimation();
                        this.stepForward();
                    }
                } else if (MainCanvas.confirmPressed()) {
                    // Only with no direction key held does confirm set reverseScripts on the
                    // canvas instance.
                    MainCanvas.instance.reverseScripts = true;
                }
                break;
            case 1:
                // Mode 1 is shared: party members walk by keys here, and any other phase, such as
                // the -1 set by initFromConfig, runs the map-enemy logic below.
                if (this.phase < 4 && this.phase >= 0) {
                    // 主角行走
                    if (this.isFollowingPath) {
                        // An active detour path from tryMoveDirection wins over the keys until
                        // followPath finishes or drops it.
                        this.followPath();
                    } else if (MainCanvas.checkIntKey(11) || MainCanvas.checkIntKey(2)) {
                        if (this.getDirection() != 0) {
                            this.setDirection((byte) 0);
                            this.updateAnimation();
                        } else {
                            this.stepForward();
                        }
                    } else if (MainCanvas.checkIntKey(13) || MainCanvas.checkIntKey(8)) {
                        if (this.getDirection() != 2) {
                            this.setDirection((byte) 2);
                            this.updateAnimation();
                        } else {
                            this.stepForward();
                        }
                    } else if (MainCanvas.checkIntKey(10) || MainCanvas.checkIntKey(4)) {
                        if (this.getDirection() != 3) {
                            this.setDirection((byte) 3);
                            this.updateAnimation();
                        } else {
                            this.stepForward();
                        }
                    } else if (MainCanvas.checkIntKey(12) || MainCanvas.checkIntKey(6)) {
                        if (this.getDirection() != 1) {
                            this.setDirection((byte) 1);
                            this.updateAnimation();
                        } else {
                            this.stepForward();
                        }
                    } else {
                        // Releasing every direction key drops the party member back to standing.
                        this.setMode((byte) 0);
                        this.updateAnimation();
                    }
                    break;
                }
                // 地图敌人：检测接触与发现
                if (this.idleTimer > 0) {
                    // idleTimer blocks both contact and spotting, counting down one per update.
                    this.idleTimer--;
                } else {
                    int leaderX = MainCanvas.heroList[0].pixelX;
                    int leaderY = MainCanvas.heroList[0].pixelY;
                    // Contact needs the leader within 24 px across and 14 px vertically and no
                    // menu open, and the two moveState values must not add up to 3.
                    if (Math.abs(leaderX - this.pixelX) <= 24 && Math.abs(leaderY - this.pixelY) <= 14 && !MenuScreen.isOpen
                            && this.moveState + MainCanvas.heroList[0].moveState != 3) {
                        // 接触主角，生成战斗敌人
                        this.setMode((byte) 100);
                        // Each battle enemy gets only its phase here; initBattle later gives it
                        // its sprite set and full HP.
                        Battle.enemies = new Hero[this.groupMembers.length];
                        for (short s = 0; s < Battle.enemies.length; s++) {
                            Battle.enemies[s] = new Hero();
                            Battle.enemies[s].phase = this.groupMembers[s];
                        }
                        // instanceId holds the encounter ID that initFromConfig copied from
                        // config[0].
                        MainCanvas.encounterId = this.instanceId;
                        MainCanvas.battleState = 1;
                        // The transition player is created only if none exists, so an existing one
                        // is reused.
                        if (MainCanvas.battlePlayer == null) {
                            (MainCanvas.battlePlayer = new CartoonPlayer(MainCanvas.zhandouQiepingAni)).setAnimation(0);
                        }
                    } else if (this.moveMode != 4 && this.moveMode != 3 && Math.abs(leaderX - this.pixelX) <= 50
                            && Math.abs(leaderY - this.pixelY) <= 50) {
                        // 发现主角，开始追击
                        this.moveMode = 3;
                        // Spotting uses a 50 px square and is skipped while already chasing (3) or
                        // returning (4); chaseTimer restarts so the chase runs its full 30
                        // updates, and the mode stays 1 so the chase begins in this same update.
                        this.chaseTimer = 0;
                        this.updateAnimation();
                    }
                }
                // setMode(100) from a contact is undone in the same update: the mode goes back to
                // 1 and idleTimer becomes 30, so this enemy cannot start another battle for 30
                // updates, and it makes no move this update.
                if (this.getMode() != 1) {
                    this.idleTimer = 30;
                    this.setMode((byte) 1);
                    break;
                }
                switch (this.moveMode) {
                    case 1: { // 在路点停留后随机选下一个路点
                        // The enemy waits 3 updates at a waypoint before choosing the next one.
                        this.waitCounter++;
                        if (this.waitCounter >= 3) {
                            this.waitCounter = 0;
                            this.moveMode = 2;
                            byte oldIndex = this.waypointIndex;
                            // nextRandom() % 3 can pick the waypoint the enemy stands on; case 2
                            // then finds it already there and it waits again.
                            this.waypointIndex = (byte) (DrawUtil.nextRandom() % 3);
                            if (oldIndex != this.waypointIndex) {
                                this.updateAnimation();
                            }
                        }
                        return;
                    }
                    case 2: { // 向路点巡逻
                        int wayX = this.waypoints[this.waypointIndex][0];
                        int wayY = this.waypoints[this.waypointIndex][1];
                        // Arrival needs exact equality; the within-1 snap below is what makes it
                        // reachable.
                        if (this.pixelX == wayX && this.pixelY == wayY) {
                            this.moveMode = 1;
                            this.waitCounter = 0;
                            this.updateAnimation();
                            break;
                        }
                        int step;
                        if ((step = MathUtil.sqrt((wayX - this.pixelX) * (wayX - this.pixelX)
                                + (wayY - this.pixelY) * (wayY - this.pixelY))) > this.maxStep) {
                            step = this.maxStep;
                        }
                        int angle = MathUtil.atan2(wayY - this.pixelY, wayX - this.pixelX);
                        int dx = step * MathUtil.sin(angle * 25736 / 360) / 4096;
                        int dy = -(step * MathUtil.cos(angle * 25736 / 360) / 4096);
                        byte oldDir = this.direction;
                        this.updateDirection(dx, dy);
                        if (oldDir != this.direction) {
                            this.updateAnimation();
                        }
                        // Patrol steps are not path-driven, so moveWithCollision applies the map
                        // tile checks to them.
                        this.moveWithCollision((short) dx, (short) dy);
                        if (Math.abs(this.pixelX - wayX) <= 1 && Math.abs(this.pixelY - wayY) <= 1) {
                            this.pixelX = wayX;
                            this.pixelY = wayY;
                        }
                        this.updateMoveState();
                        return;
                    }
                    case 3: { // 追击主角，每10帧重新寻路
                        // A chase lasts at most 30 updates before the enemy turns back in moveMode
                        // 4, with chaseTimer reset to 0 as the signal that case 4 must build its
                        // return path.
                        if (this.chaseTimer >= 30) {
                            this.chaseTimer = 0;
                            this.moveMode = 4;
                            break;
                        }
                        // The % 10 test is checked first, so on the first chase update (chaseTimer
                        // 0) getPathTo runs before path.length is read. The path is rebuilt at
                        // chaseTimer 0, 10 and 20, or sooner once the enemy has used up the
                        // current path.
                        if (this.chaseTimer % 10 == 0 || this.stepIndex >= this.path.length) {
                            this.path = this.getPathTo(MainCanvas.heroList[0].pixelX, MainCanvas.heroList[0].pixelY);
                            this.stepIndex = 0;
                        }
                        this.chaseTimer++;
                        // An empty path leaves the enemy still this update, but chaseTimer has
                        // already risen, so it still gives up after 30 updates.
                        if (this.path.length == 0) {
                            this.stepIndex = 0;
                            break;
                        }
                        int nextX = this.path[this.stepIndex][0] * MapRenderer.tileWidth + (MapRenderer.tileWidth >> 1);
                        int nextY = this.path[this.stepIndex][1] * MapRenderer.tileHeight + (MapRenderer.tileHeight >> 1);
                        int step;
                        if ((step = MathUtil.sqrt((nextX - this.pixelX) * (nextX - this.pixelX)
                                + (nextY - this.pixelY) * (nextY - this.pixelY))) > this.maxStep) {
                            step = this.maxStep;
                        }
                        int angle = MathUtil.atan2(nextY - this.pixelY, nextX - this.pixelX);
                        int dx = step * MathUtil.sin(angle * 25736 / 360) / 4096;
                        int dy = -(step * MathUtil.cos(angle * 25736 / 360) / 4096);
                        byte oldDir = this.direction;
                        this.updateDirection(dx, dy);
                        if (oldDir != this.direction) {
                            this.updateAnimation();
                        }
                        this.moveWithCollision((short) dx, (short) dy);
                        if (Math.abs(this.pixelX - nextX) <= 1 && Math.abs(this.pixelY - nextY) <= 1) {
                            this.pixelX = nextX;
                            this.pixelY = nextY;
                            this.stepIndex++;
                        }
                        this.updateMoveState();
                        return;
                    }
                    case 4: { // 放弃追击，返回路点
                        // chaseTimer 0 means the return path is not built yet; the first update
                        // builds it to the tile of the current waypoint and sets chaseTimer to 1.
                        if (this.chaseTimer == 0) {
                            this.chaseTimer++;
                            MapRenderer.getInstance();
                            int tileCol = MapRenderer.pixelToTileX(this.waypoints[this.waypointIndex][0]);
                            MapRenderer.getInstance();
                            // pixelToTileX and pixelToTileY turn the waypoint pixel back into a
                            // tile, because findPath takes a column and a row.
                            this.path = this.findPath(tileCol, MapRenderer.pixelToTileY(this.waypoints[this.waypointIndex][1]));
                            this.stepIndex = 0;
                        }
                        // An empty path resets chaseTimer to 0, so the next update calls findPath
                        // again.
                        if (this.path.length == 0) {
                            this.stepIndex = 0;
                            this.chaseTimer = 0;
                            return;
                        }
                        int nextX = this.path[this.stepIndex][0] * MapRenderer.tileWidth + (MapRenderer.tileWidth >> 1);
                        int nextY = this.path[this.stepIndex][1] * MapRenderer.tileHeight + (MapRenderer.tileHeight >> 1);
                        int step;
                        if ((step = MathUtil.sqrt((nextX - this.pixelX) * (nextX - this.pixelX)
                                + (nextY - this.pixelY) * (nextY - this.pixelY))) > this.maxStep) {
                            step = this.maxStep;
                        }
                        int angle = MathUtil.atan2(nextY - this.pixelY, nextX - this.pixelX);
                        int dx = step * MathUtil.sin(angle * 25736 / 360) / 4096;
                        int dy = -(step * MathUtil.cos(angle * 25736 / 360) / 4096);
                        byte oldDir = this.direction;
                        this.updateDirection(dx, dy);
                        if (oldDir != this.direction) {
                            this.updateAnimation();
                        }
                        this.moveWithCollision((short) dx, (short) dy);
                        if (Math.abs(this.pixelX - nextX) <= 1 && Math.abs(this.pixelY - nextY) <= 1) {
                            this.pixelX = nextX;
                            this.pixelY = nextY;
                            this.stepIndex++;
                            // Reaching the end of the return path hands over to the waypoint wait
                            // in moveMode 1. Waypoints 1 and 2 are tile centres built like path
                            // points, so for those the enemy ends exactly on its waypoint.
                            if (this.stepIndex >= this.path.length) {
                                this.stepIndex = 0;
                                this.chaseTimer = 0;
                                this.moveMode = 1;
                                this.waitCounter = 0;
                                this.updateAnimation();
                            }
                        }
                        this.updateMoveState();
                        break;
                    }
                }
                return;
            // Mode 20 is the walk entered from standing; it handles keys like the party branch of
            // mode 1 and returns to mode 0 when no key is held.
            case 20: // 主角持续行走
                if (this.isFollowingPath) {
                    this.followPath();
                } else if (MainCanvas.checkIntKey(11) || MainCanvas.checkIntKey(2)) {
                    if (this.getDirection() != 0) {
                        this.setDirection((byte) 0);
                        this.updateAnimation();
                    } else {
                        this.stepForward();
                    }
                } else if (MainCanvas.checkIntKey(13) || MainCanvas.checkIntKey(8)) {
                    if (this.getDirection() != 2) {
                        this.setDirection((byte) 2);
                        this.updateAnimation();
                    } else {
                        this.stepForward();
                    }
                } else if (MainCanvas.checkIntKey(10) || MainCanvas.checkIntKey(4)) {
                    if (this.getDirection() != 3) {
                        this.setDirection((byte) 3);
                        this.updateAnimation();
                    } else {
                        this.stepForward();
                    }
                } else if (MainCanvas.checkIntKey(12) || MainCanvas.checkIntKey(6)) {
                    if (this.getDirection() != 1) {
                        this.setDirection((byte) 1);
                        this.updateAnimation();
                    } else {
                        this.stepForward();
                    }
                } else {
                    this.setMode((byte) 0);
                    this.updateAnimation();
                }
                break;
        }
    }

    /**
     * 战斗中每帧：速buff增减后，存活者的出手顺序键随之改变（倒下者101、复活者100不动）
     */
    private void updateTurnKey() {
        // Only living actors below 100 are updated; 100 marks a revived actor and 101 a downed
        // one, and both keep their key. Speed 30 gives 70, and a speed buff of 5 lowers it to 65
        // on the next frame.
        if (this.hp > 0 && this.turnKey < 100) {
            this.turnKey = (short) (100 - this.getSpeed());
        }
    }

    /**
     * 战斗中的每帧更新
     */
    public final void updateBattle() {
        if (this.hpNumberTimer > 0) {
            // Both timers start at 40 and lose 3 per frame: 19 after 7 frames and -2 after 14,
            // where they stop.
            this.hpNumberTimer -= 3;
        }
        if (this.mpNumberTimer > 0) {
            this.mpNumberTimer -= 3;
        }
        this.updateTurnKey();
        switch (this.getMode()) {
            case 4:
                // The low-HP switch applies only to party members, and only from the normal mode
                // 4.
                if (this.phase < 4) {
                    // 主角HP低于三分之一时进入重伤状态
                    boolean lowHp = false;
                    // Zero HP is excluded so that death handling takes over.
                    if (this.hp > 0 && this.hp <= this.getMaxHp() / 3 && !this.isDefending) {
                        // lowHp is set when Battle's mode is 1 or 2 and for no other mode. The
                        // threshold is getMaxHp()/3 in integer division: with 100 max, HP of 33 or
                        // less qualifies.
                        Battle.getInstance();
                        if (Battle.getBattleMode() != 2) {
                            Battle.getInstance();
                            if (Battle.getBattleMode() == 1) {
                                lowHp = true;
                            }
                        } else {
                            lowHp = true;
                        }
                    }
                    if (lowHp) {
                        this.setMode((byte) 8);
                        this.updateAnimation();
                        return;
                    }
                }
                break;
            case 5:
                return;
            case 7:
                // waiting turns true when the hit animation completes a loop; survivors return to
                // mode 4.
                if (this.waiting) {
                    // After the hit animation, zero HP moves to mode 13. turnKey 101 is set as the
                    // turn-order key for a downed actor.
                    if (this.hp <= 0) {
                        this.hp = 0;
                        this.setMode((byte) 13);
                        this.turnKey = 101;
                        return;
                    }
                    this.setMode((byte) 4);
                }
                break;
            case 8:
                return;
            case 13:
                // After the down animation's loop the actor is hidden; drawInBattle then skips it
                // if it is an enemy.
                if (this.waiting) {
                    this.visible = false;
                    return;
                }
                break;
            case 15:
                return;
            case 18:
                // Mode 18 waits on the damage-number timer rather than on an animation loop.
                if (this.hp <= 0) {
                    this.hp = 0;
                    // Death waits until the damage number has mostly faded (hpNumberTimer < 20), then
                    // re-sorts turn order so the dead actor moves to its slot.
                    if (this.hpNumberTimer < 20) {
                        this.setMode((byte) 13);
                        this.turnKey = 101;
                        Battle.sortCombatants(Battle.combatants);
                        return;
                    }
                }
                break;
        }
    }

    /**
     * 沿绕障路径移动；前两个路径点只沿单轴移动
     */
    private void followPath() {
        int dx;  // X分量
        int dy;  // Y分量
        int moveDist;  // 实际移动距离
        int angle;  // 移动方向角
        int targetPixelX;  // 目标点像素X
        int targetPixelY;  // 目标点像素Y

        // An empty path ends the detour at once.
        if (this.path.length == 0) {
            this.stepIndex = 0;
            this.isFollowingPath = false;
            return;
        }
        // 当前路径点（瓦片转像素）
        targetPixelX = this.path[this.stepIndex][0] * MapRenderer.tileWidth + (MapRenderer.tileWidth >> 1);
        targetPixelY = this.path[this.stepIndex][1] * MapRenderer.tileHeight + (MapRenderer.tileHeight >> 1);

        // prevTileX is the column where tryMoveDirection was blocked. At step 0, when the next
        // point lies in another column, x is held and only y moves to this point's row; otherwise
        // y is held and x centres on its column. At step 1 this reverses: a point in the blocked
        // column gets a y-only move, any other an x-only move. From step 2 on both axes move
        // together.
        if (this.stepIndex == 0) {
            // Entry 1 must exist here. When stepIndex is 0 the path needs at least two points.
            if (this.prevTileX != this.path[this.stepIndex + 1][0]) {
                targetPixelX = this.pixelX;
            } else {
                targetPixelY = this.pixelY;
            }
        } else if (this.stepIndex == 1) {
            if (this.prevTileX == this.path[this.stepIndex][0]) {
                targetPixelX = this.pixelX;
            } else {
                targetPixelY = this.pixelY;
            }
        }

        // 计算实际移动距离
        if ((moveDist = MathUtil.sqrt((targetPixelX - this.pixelX) * (targetPixelX - this.pixelX)
                + (targetPixelY - this.pixelY) * (targetPixelY - this.pixelY))) > this.maxStep) {
            moveDist = this.maxStep;
        }

        // 计算移动方向角
        angle = MathUtil.atan2(targetPixelY - this.pixelY, targetPixelX - this.pixelX);

        // 更新移动向量
        dx = moveDist * MathUtil.sin(angle * 25736 / 360) / 4096;
        dy = -(moveDist * MathUtil.cos(angle * 25736 / 360) / 4096);

        // 更新角色方向（影响动画）
        byte oldDir = this.direction;
        this.updateDirection(dx, dy);
        if (oldDir != this.direction) {
            this.updateAnimation();
        }

        // 移动角色（含碰撞检测）
        this.moveWithCollision((short) dx, (short) dy);

        // 检查是否到达路径点
        if (Math.abs(this.pixelX - targetPixelX) <= 1 && Math.abs(this.pixelY - targetPixelY) <= 1) {
            // Arriving within 1 px snaps onto the point. Because isFollowingPath makes
            // moveWithCollision skip the tile checks, only an NPC can stop the detour, and that
            // block also clears the flag.
            this.pixelX = targetPixelX;
            this.pixelY = targetPixelY;
            ++this.stepIndex;
            if (this.stepIndex >= this.path.length) {
                this.stepIndex = 0;
                this.isFollowingPath = false;
            }
        }
        this.updateMoveState();
    }

    /**
     * 沿当前朝向前进一步
     */
    private void stepForward() {
        // The step is always exactly maxStep along the facing; a direction outside 0 to 3 leaves a
        // zero vector, which moveWithCollision turns into no movement.
        short dx = 0;
        short dy = 0;

        switch (this.direction) {
            case 0:  // 上
                dx = 0;
                dy = (short) (-this.maxStep);
                break;
            case 1:  // 右
                dx = this.maxStep;
                dy = 0;
                break;
            case 2:  // 下
                dx = 0;
                dy = this.maxStep;
                break;
            case 3:  // 左
                dx = (short) (-this.maxStep);
                dy = 0;
                break;
        }

        // 执行移动（含碰撞检测）
        this.moveWithCollision(dx, dy);
        // updateMoveState runs after the move even when the step was blocked.
        this.updateMoveState();
    }

    /**
     * 带碰撞检测的移动
     * <p>
     * 先按NPC碰撞缩短位移；未被NPC阻挡时再检查地图阻挡。
     * </p>
     *
     * @param dx X轴位移
     * @param dy Y轴位移
     */
    private void moveWithCollision(short dx, short dy) {
        short[] moveVec = {0, 0};
        // NPC testing happens only when the canvas has NPCs; with none, the requested vector is
        // kept unchanged.
        if (MainCanvas.instance.npcCount > 0) {
            short[] adjusted = {0, 0};
            if (dx == 0) {
                if (dy > 0) {
                    adjusted[1] = this.findFreeDistance(dy, (byte) 2);
                } else if (dy < 0) {
                    adjusted[1] = (short) -this.findFreeDistance((short) -dy, (byte) 0);
                }
            } else if (dy == 0) {
                if (dx > 0) {
                    adjusted[0] = this.findFreeDistance(dx, (byte) 1);
                } else if (dx < 0) {
                    adjusted[0] = (short) -this.findFreeDistance((short) -dx, (byte) 3);
                }
            } else if (Math.abs(dx) <= Math.abs(dy)) {
                if (dx > 0) {
                    adjusted[0] = this.findFreeDistance(dx, (byte) 1);
                } else if (dx < 0) {
                    adjusted[0] = (short) -this.findFreeDistance((short) -dx, (byte) 3);
                }
                if (dy > 0) {
                    adjusted[1] = this.findFreeDistance(dy, (byte) 2);
                } else if (dy < 0) {
                    adjusted[1] = (short) -this.findFreeDistance((short) -dy, (byte) 0);
                }
            } else {
                if (dy > 0) {
                    adjusted[1] = this.findFreeDistance(dy, (byte) 2);
                } else if (dy < 0) {
                    adjusted[1] = (short) -this.findFreeDistance((short) -dy, (byte) 0);
                }
                if (dx > 0) {
                    adjusted[0] = this.findFreeDistance(dx, (byte) 1);
                } else if (dx < 0) {
                    adjusted[0] = (short) -this.findFreeDistance((short) -dx, (byte) 3);
                }
            }
            moveVec = adjusted;
        } else {
            moveVec[0] = dx;
            moveVec[1] = dy;
        }
        // An unchanged vector means no NPC shortened either axis. In that case tile checks apply
        // only to key and patrol movement; path and target movement add the vector directly.
        if (moveVec[0] == dx && moveVec[1] == dy) {
            // 未被NPC阻挡
            if (!this.isFollowingPath && !this.isMovingToTarget) {
                // 检查地图阻挡
                if (dx == 0) {
                    if (dy > 0) {
                        this.tryMoveDirection(dy, (byte) 2); // 下
                    } else if (dy < 0) {
                        this.tryMoveDirection((short) -dy, (byte) 0); // 上
                    }
                } else if (dy == 0) {
                    if (dx > 0) {
                        this.tryMoveDirection(dx, (byte) 1); // 右
                    } else if (dx < 0) {
                        this.tryMoveDirection((short) -dx, (byte) 3); // 左
                    }
                } else if (Math.abs(dx) <= Math.abs(dy)) {
                    if (dx > 0) {
                        this.tryMoveDirection(dx, (byte) 1);
                    } else if (dx < 0) {
                        this.tryMoveDirection((short) -dx, (byte) 3);
                    }
                    if (dy > 0) {
                        this.tryMoveDirection(dy, (byte) 2);
                    } else if (dy < 0) {
                        this.tryMoveDirection((short) -dy, (byte) 0);
                    }
                } else {
                    if (dy > 0) {
                        this.tryMoveDirection(dy, (byte) 2);
                    } else if (dy < 0) {
                        this.tryMoveDirection((short) -dy, (byte) 0);
                    }
                    if (dx > 0) {
                        this.tryMoveDirection(dx, (byte) 1);
                    } else if (dx < 0) {
                        this.tryMoveDirection((short) -dx, (byte) 3);
                    }
                }
                // tryMoveDirection has already applied the move or snapped the position, so
                // nothing is added here.
                return;
            }
            this.pixelX += dx;
            this.pixelY += dy;
            return;
        }
        // 被NPC阻挡：只移动可行的距离并中止路径
        this.pixelX += moveVec[0];
        this.pixelY += moveVec[1];
        // Both walks stop, so the actor halts at the NPC and any path or target movement ends; key
        // walking simply tries again on the next frame.
        this.isFollowingPath = false;
        this.isMovingToTarget = false;
    }

    /**
     * 求沿指定方向不与任何NPC重叠的最大移动距离
     *
     * @return 可移动距离，0表示不能移动
     */
    private short findFreeDistance(short distance, byte direction) {
        int newLeft = 0;
        int newTop = 0;
        short dist = distance;

        // Distances are tried from the full request down by one pixel, and the first with no
        // overlap against any active NPC is returned. With a request of 8 and an NPC overlapping
        // from 6 px on, 8, 7 and 6 fail and 5 is returned. If even 1 overlaps, the loop ends at 0.
        // Each distance costs one box test per active NPC.
        while (dist > 0) {
            boolean free = true;

            // 检查所有NPC碰撞
            for (int i = MainCanvas.instance.npcCount - 1; i >= 0; i--) {
                // NPCs that are not active are not drawn or updated (see render/onUpdate), so they
                // are not treated as obstacles.
                if (!MainCanvas.instance.npcList[i].active) {
                    continue;
                }

                // 按方向计算移动后的左上角
                switch (direction) {
                    // The moved box is this actor's box shifted dist pixels in the given
                    // direction; NPC boxes are built the same way from their own half sizes.
                    case 0:  // 上
                        newLeft = this.pixelX - this.halfWidth;
                        newTop = this.pixelY - dist - this.halfHeight;
                        break;
                    case 1:  // 右
                        newLeft = this.pixelX + dist - this.halfWidth;
                        newTop = this.pixelY - this.halfHeight;
                        break;
                    case 2:  // 下
                        newLeft = this.pixelX - this.halfWidth;
                        newTop = this.pixelY + dist - this.halfHeight;
                        break;
                    case 3:  // 左
                        newLeft = this.pixelX - dist - this.halfWidth;
                        newTop = this.pixelY - this.halfHeight;
                        break;
                }

                int selfWidth = this.halfWidth << 1;
                int selfHeight = this.halfHeight << 1;
                int npcLeft = MainCanvas.instance.npcList[i].pixelX - MainCanvas.instance.npcList[i].halfWidth;
                int npcTop = MainCanvas.instance.npcList[i].pixelY - MainCanvas.instance.npcList[i].halfHeight;
                int npcWidth = MainCanvas.instance.npcList[i].halfWidth << 1;
                int npcHeight = MainCanvas.instance.npcList[i].halfHeight << 1;

                // 检测矩形碰撞
                MapRenderer.getInstance();
                // rectsOverlap gets left, top, width and height for both boxes, with widths and
                // heights being the half sizes doubled.
                if (!MapRenderer.rectsOverlap(newLeft, newTop, selfWidth, selfHeight, npcLeft, npcTop, npcWidth, npcHeight)) {
                    continue;
                }
                free = false;
                break;
            }

            // 找到不碰撞的距离
            if (free) {
                return dist;
            }
            dist--;
        }

        return dist;
    }

    /**
     * 沿单一方向移动；受地图阻挡时贴齐瓦片边缘，并尝试绕过拐角
     */
    private void tryMoveDirection(short distance, byte dir) {
        switch (dir) {
            case 0: // up
                // The leading edge is probed at both corners and at the centre; all three must be
                // passable for the full move.
                boolean canTopLeft = MapRenderer.getInstance().canMoveTo(
                    this.pixelX - this.halfWidth,
                    this.pixelY - distance - this.halfHeight,
                    this.moveState
                );
                boolean canTopCenter = MapRenderer.getInstance().canMoveTo(
                    this.pixelX,
                    this.pixelY - distance - this.halfHeight,
                    this.moveState
                );
                boolean canTopRight = MapRenderer.getInstance().canMoveTo(
                    this.pixelX + this.halfWidth,
                    this.pixelY - distance - this.halfHeight,
                    this.moveState
                );
                if (canTopLeft && canTopCenter && canTopRight) {
                    this.pixelY -= distance;
                    return;
                }
                // Cannot move directly; snap & try neighbors
                this.prevTileX = this.tileX;
                // prevTileX keeps the column for followPath's single-axis opening moves. The actor
                // then snaps so its top edge sits one pixel inside the current tile: with
                // tileHeight 24, tileY 7 and halfHeight 5, pixelY becomes 168 + 5 + 1 = 174 and
                // the top edge 169.
                this.pixelY = this.tileY * MapRenderer.tileHeight + this.halfHeight + 1;
                // canPassTo takes row then column, while findPath takes column then row. If the
                // tile straight above is passable, a path to it starts at step 0.
                if (MapRenderer.getInstance().canPassTo(this.tileY - 1, this.tileX, this.moveState)) {
                    this.isFollowingPath = true;
                    this.path = this.findPath(this.tileX, this.tileY - 1);
                    this.stepIndex = 0;
                } else if (MapRenderer.getInstance().canPassTo(this.tileY, this.tileX - 1, this.moveState) &&
                            MapRenderer.getInstance().canPassTo(this.tileY - 1, this.tileX - 1, this.moveState) &&
                            this.pixelX <= this.tileX * MapRenderer.tileWidth + 12) {
                    this.isFollowingPath = true;
                    this.path = this.findPath(this.tileX - 1, this.tileY - 1);
                    // A corner detour starts at stepIndex 1, so followPath's step-1 rule applies
                    // first. The left detour needs the side tile and the tile above it passable
                    // and the actor within the first 12 px of its tile; past 12 px the right side
                    // is tried instead.
                    this.stepIndex = 1;
                } else if (MapRenderer.getInstance().canPassTo(this.tileY, this.tileX + 1, this.moveState) &&
                            MapRenderer.getInstance().canPassTo(this.tileY - 1, this.tileX + 1, this.moveState) &&
                            this.pixelX > this.tileX * MapRenderer.tileWidth + 12) {
                    this.isFollowingPath = true;
                    this.path = this.findPath(this.tileX + 1, this.tileY - 1);
                    this.stepIndex = 1;
                }
                break;
            case 1: // right
                boolean canRightTop = MapRenderer.getInstance().canMoveTo(
                    this.pixelX + distance + this.halfWidth,
                    this.pixelY - this.halfHeight,
                    this.moveState
                );
                boolean canRightCenter = MapRenderer.getInstance().canMoveTo(
                    this.pixelX + distance + this.halfWidth,
                    this.pixelY,
                    this.moveState
                );
                boolean canRightBottom = MapRenderer.getInstance().canMoveTo(
                    this.pixelX + distance + this.halfWidth,
                    this.pixelY + this.halfHeight,
                    this.moveState
                );
                if (canRightTop && canRightCenter && canRightBottom) {
                    this.pixelX += distance;
                    return;
                }
                // Cannot move directly; snap & try neighbors
                this.prevTileX = this.tileX;
                // The right edge snaps one pixel inside the current tile's right boundary, (tileX
                // + 1) * tileWidth - halfWidth - 1.
                this.pixelX = (this.tileX + 1) * MapRenderer.tileWidth - this.halfWidth - 1;
                // The same order as the up case: the straight tile first, then the two diagonals.
                if (MapRenderer.getInstance().canPassTo(this.tileY, this.tileX + 1, this.moveState)) {
                    this.isFollowingPath = true;
                    this.path = this.findPath(this.tileX + 1, this.tileY);
                    this.stepIndex = 0;
                } else if (MapRenderer.getInstance().canPassTo(this.tileY - 1, this.tileX + 1, this.moveState) &&
                            MapRenderer.getInstance().canPassTo(this.tileY - 1, this.tileX, this.moveState) &&
                            this.pixelY <= this.tileY * MapRenderer.tileHeight + 12) {
                    this.isFollowingPath = true;
                    this.path = this.findPath(this.tileX + 1, this.tileY - 1);
                    // Right and left detours choose the upper or lower diagonal by pixelY against
                    // 12 px below the tile's top.
                    this.stepIndex = 1;
                } else if (MapRenderer.getInstance().canPassTo(this.tileY + 1, this.tileX + 1, this.moveState) &&
                            MapRenderer.getInstance().canPassTo(this.tileY + 1, this.tileX, this.moveState) &&
                            this.pixelY > this.tileY * MapRenderer.tileHeight + 12) {
                    this.isFollowingPath = true;
                    this.path = this.findPath(this.tileX + 1, this.tileY + 1);
                    this.stepIndex = 1;
                }
                break;
            case 2: // down
                boolean canBottomLeft = MapRenderer.getInstance().canMoveTo(
                    this.pixelX - this.halfWidth,
                    this.pixelY + distance + this.halfHeight,
                    this.moveState
                );
                boolean canBottomCenter = MapRenderer.getInstance().canMoveTo(
                    this.pixelX,
                    this.pixelY + distance + this.halfHeight,
                    this.moveState
                );
                boolean canBottomRight = MapRenderer.getInstance().canMoveTo(
                    this.pixelX + this.halfWidth,
                    this.pixelY + distance + this.halfHeight,
                    this.moveState
                );
                if (canBottomLeft && canBottomCenter && canBottomRight) {
                    this.pixelY += distance;
                    return;
                }
                // Cannot move directly; snap & try neighbors
                this.prevTileX = this.tileX;
                // As in the up case, mirrored: the bottom edge sits one pixel inside the tile's
                // lower boundary.
                this.pixelY = (this.tileY + 1) * MapRenderer.tileHeight - this.halfHeight - 1;
                if (MapRenderer.getInstance().canPassTo(this.tileY + 1, this.tileX, this.moveState)) {
                    this.isFollowingPath = true;
                    this.path = this.findPath(this.tileX, this.tileY + 1);
                    this.stepIndex = 0;
                } else if (MapRenderer.getInstance().canPassTo(this.tileY, this.tileX - 1, this.moveState) &&
                            MapRenderer.getInstance().canPassTo(this.tileY + 1, this.tileX - 1, this.moveState) &&
                            this.pixelX <= this.tileX * MapRenderer.tileWidth + 12) {
                    this.isFollowingPath = true;
                    this.path = this.findPath(this.tileX - 1, this.tileY + 1);
                    this.stepIndex = 1;
                } else if (MapRenderer.getInstance().canPassTo(this.tileY, this.tileX + 1, this.moveState) &&
                            MapRenderer.getInstance().canPassTo(this.tileY + 1, this.tileX + 1, this.moveState) &&
                            this.pixelX > this.tileX * MapRenderer.tileWidth + 12) {
                    this.isFollowingPath = true;
                    this.path = this.findPath(this.tileX + 1, this.tileY + 1);
                    this.stepIndex = 1;
                }
                break;
            case 3: // left
                boolean canLeftTop = MapRenderer.getInstance().canMoveTo(
                    this.pixelX - distance - this.halfWidth,
                    this.pixelY - this.halfHeight,
                    this.moveState
                );
                boolean canLeftCenter = MapRenderer.getInstance().canMoveTo(
                    this.pixelX - distance - this.halfWidth,
                    this.pixelY,
                    this.moveState
                );
                boolean canLeftBottom = MapRenderer.getInstance().canMoveTo(
                    this.pixelX - distance - this.halfWidth,
                    this.pixelY + this.halfHeight,
                    this.moveState
                );
                if (canLeftTop && canLeftCenter && canLeftBottom) {
                    this.pixelX -= distance;
                    return;
                }
                // Cannot move directly; snap & try neighbors
                this.prevTileX = this.tileX;
                // The left edge snaps one pixel inside the current tile's left boundary.
                this.pixelX = this.tileX * MapRenderer.tileWidth + this.halfWidth + 1;
                if (MapRenderer.getInstance().canPassTo(this.tileY, this.tileX - 1, this.moveState)) {
                    this.isFollowingPath = true;
                    this.path = this.findPath(this.tileX - 1, this.tileY);
                    this.stepIndex = 0;
                } else if (MapRenderer.getInstance().canPassTo(this.tileY - 1, this.tileX - 1, this.moveState) &&
                            MapRenderer.getInstance().canPassTo(this.tileY - 1, this.tileX, this.moveState) &&
                            this.pixelY <= this.tileY * MapRenderer.tileHeight + 12) {
                    this.isFollowingPath = true;
                    this.path = this.findPath(this.tileX - 1, this.tileY - 1);
                    this.stepIndex = 1;
                } else if (MapRenderer.getInstance().canPassTo(this.tileY + 1, this.tileX - 1, this.moveState) &&
                            MapRenderer.getInstance().canPassTo(this.tileY + 1, this.tileX, this.moveState) &&
                            this.pixelY > this.tileY * MapRenderer.tileHeight + 12) {
                    this.isFollowingPath = true;
                    this.path = this.findPath(this.tileX - 1, this.tileY + 1);
                    this.stepIndex = 1;
                }
                break;
        }
    }

    /**
     * 进入战斗前的初始化：按角色/敌人ID选择动画并记录显示数值
     */
    public final void initBattle() {
        // Several enemy IDs share one sprite set; any phase not listed falls back to baiziLongAni.
        switch (this.phase) {
            case 0:
                this.spriteSet = MainCanvas.baiziLongAni;
                break;
            case 1:
                this.spriteSet = MainCanvas.baiziYingAni;
                break;
            case 2:
                this.spriteSet = MainCanvas.salaAni;
                break;
            case 3:
                this.spriteSet = MainCanvas.chuyiAni;
                break;
            case 100:
                this.spriteSet = MainCanvas.rusemaoqiuAni;
                break;
            case 101:
            case 138:
                this.spriteSet = MainCanvas.tansemaoqiuAni;
                break;
            case 102:
                this.spriteSet = MainCanvas.zhusemaoqiuAni;
                break;
            case 103:
                this.spriteSet = MainCanvas.huoyunhuAni;
                break;
            case 104:
            case 126:
                this.spriteSet = MainCanvas.biyunlangAni;
                break;
            case 105:
            case 127:
                this.spriteSet = MainCanvas.wandaokulouAni;
                break;
            case 106:
            case 108:
            case 129:
            case 140:
                this.spriteSet = MainCanvas.wangyanyueAni;
                break;
            case 107:
            case 109:
            case 130:
            case 139:
                this.spriteSet = MainCanvas.meiyanyueAni;
                break;
            case 110:
            case 128:
            case 141:
                this.spriteSet = MainCanvas.zhusemaoqiuAni;
                break;
            case 111:
                this.spriteSet = MainCanvas.huoyunhuAni;
                break;
            case 112:
            case 142:
                this.spriteSet = MainCanvas.liangyanyueAni;
                break;
            case 113:
                this.spriteSet = MainCanvas.liandaojiangshiAni;
                break;
            case 114:
                this.spriteSet = MainCanvas.huayaoAni;
                break;
            case 115:
                this.spriteSet = MainCanvas.metalAni;
                break;
            case 116:
                this.spriteSet = MainCanvas.huayaoAni;
                break;
            case 117:
            case 136:
                this.spriteSet = MainCanvas.biyunlangAni;
                break;
            case 118:
            case 137:
                this.spriteSet = MainCanvas.liangyanyueAni;
                break;
            case 119:
            case 135:
                this.spriteSet = MainCanvas.liandaojiangshiAni;
                break;
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 131:
            case 132:
            case 133:
            case 134:
                this.spriteSet = MainCanvas.mxianbeibingAni;
                break;
            case 143:
            case 158:
                this.spriteSet = MainCanvas.chipingAni;
                break;
            case 150:
                this.spriteSet = MainCanvas.xielingjiAni;
                break;
            case 151:
            case 152:
            case 153:
            case 154:
                this.spriteSet = MainCanvas.mxianbeibingAni;
                break;
            case 155:
                this.spriteSet = MainCanvas.liangyanyueAni;
                break;
            case 156:
                this.spriteSet = MainCanvas.chipingjiaAni;
                break;
            case 157:
                this.spriteSet = MainCanvas.chipingyiAni;
                break;
            case 159:
                this.spriteSet = MainCanvas.boluoAni;
                break;
            default:
                this.spriteSet = MainCanvas.baiziLongAni;
                break;
        }
        this.setFrameSet();
        // lastDir records the facing the actor had before the battle facing is set.
        this.lastDir = this.direction;
        this.visible = true;
        this.setMode((byte) 4);
        // Everyone first faces 3; IDs above 4 then face 1 and start at full HP, while party
        // members keep the HP they had.
        this.setDirection((byte) 3);
        if (this.phase > 4) {
            this.hp = this.getMaxHp();
            this.setDirection((byte) 1);
        }
        this.updateAnimation();
        // Faster units get a lower turnKey. This key orders the turn sort, so higher speed acts
        // sooner.
        this.turnKey = (short) (100 - this.getSpeed());
        // clearBuffs runs after turnKey is computed, so a speed buff still active at this point
        // affects the starting key.
        this.clearBuffs();
        // Stats are taken now as the starting values for the level-up count-up. currentExp, maxExp
        // and countedLevel seed addExp.
        this.displayStats[0] = this.getAttack();
        this.displayStats[1] = this.getDefense();
        this.displayStats[2] = this.getSpeed();
        this.displayStats[3] = this.getAgility();
        this.displayStats[4] = this.exp;
        this.displayStats[5] = this.getExpToNext();
        this.displayStats[6] = this.unitLevel;
        this.currentExp = this.displayStats[4];
        this.maxExp = this.displayStats[5];
        this.countedLevel = this.displayStats[6];
        // Both flags are reset so the level-up screen can run again after this battle.
        this.animationDone = false;
        this.expFull = false;
    }

    /**
     * 设置行动模式并触发动画更新
     *
     * @param action 行动类型
     */
    public final void setMode(byte action) {
        // The mode is stored before the switch, so a ghostMode actor sent to mode 7 ends in mode
        // 15 but still gets the wounded animator if none is playing.
        this.mode = action;

        switch (this.mode) {
            case 7:
                if (this.ghostMode) {
                    this.mode = 15;
                }
                if (this.animator == null) {
                    this.animator = new CartoonPlayer(MainCanvas.woundedAni);
                    this.animator.setAnimation(0);
                }
                break;
        }

        // updateAnimation runs on every mode change, after any mode 7 to 15 replacement.
        updateAnimation();
    }

    /**
     * 清除正向buff与状态标志；主角HP不足时保留1点
     */
    public final void clearStatusFlags() {
        // 清除正向buff
        for (int i = 0; i < this.buffs.length; i++) {
            // Only positive timers are cleared; negative entries, the kind equipSkill removes as
            // equipment buffs, survive.
            if (buffs[i][0] > 0) {
                buffs[i][0] = 0;
            }
        }
        // 清除状态标志
        for (int i = 0; i < this.buffFlags.length; i++) {
            buffFlags[i][0] = 0;
            buffFlags[i][1] = 0;
        }
        // A party member at 0 HP is left with 1, so no party member stays at zero after this call;
        // enemies are untouched.
        if (phase < 4 && hp <= 0) {
            hp = 1;
        }
        turnFlag = 0;
    }

    /**
     * 获取角色等级
     * @return 等级
     */
    public final short getTier() {
        return unitLevel;
    }

    /**
     * 获取当前生命值
     * @return 当前hp
     */
    public final int getHp() {
        return hp;
    }

    /**
     * 获取最大生命值
     * @return 计算后的最大hp
     */
    public final int getMaxHp() {
        // 每级成长 * 等级 + 基础值
        short hpCalc = GameData.getRoleProData(phase)[7];
        // Row entry 7 is HP growth per level and entry 8 the base: growth 12, base 50 and level 5
        // give 110.
        return hpCalc * this.unitLevel + GameData.getRoleProData(phase)[8];
    }

    /**
     * 按运判定是否暴击
     * @return 是否暴击
     */
    public final boolean rollCritical() {
        // The roll is compared with getAgility(), so agility 15 makes rolls below 15 critical.
        // numberType is set to 0 first, so a roll that is not critical still shows the normal
        // number style.
        int hitRoll = DrawUtil.randomInt(100);
        Battle.numberType = 0;
        // A defending or ghostMode target never takes a critical.
        if (hitRoll < this.getAgility()
            && !Battle.combatants[Battle.targetIndex].isDefending
            && !Battle.combatants[Battle.targetIndex].ghostMode) {
            Battle.numberType = 1;
            return true;
        }
        return false;
    }

    /**
     * 受到伤害
     * @param damage 伤害值
     */
    public final void takeDamage(int damage) {
        // Any hit ends an active buff 7.
        if (this.buffs[7][0] > 0) {
            this.buffs[7][0] = 0;
        }
        this.hpAmount = damage;
        if (this.ghostMode || this.isDefending) {
            // 减伤状态伤害减半
            Battle.numberType = 4;
            // Halving uses a shift: 7 becomes 3, and 1 becomes 0, which the floor below raises to
            // 1.
            this.hpAmount = this.hpAmount >> 1;
        }
        // Zero and negative damage also become 1, so every call lowers HP by at least 1 unless HP
        // is already 0.
        if (this.hpAmount <= 0) {
            this.hpAmount = 1;  // 最小伤害为1
        }
        this.hpNumberTimer = 40;  // 数字显示计时
        this.hp -= this.hpAmount;
        if (this.hp > this.getMaxHp()) {
            this.hp = this.getMaxHp();
        }
        if (this.hp < 0) {
            this.hp = 0;
        }
        // Every hit adds 3 rage whatever the amount.
        Battle.addRage((short) 3);
    }

    /**
     * 恢复生命值
     * @param healAmount 恢复量
     */
    public final void heal(int healAmount) {
        Battle.numberType = 2;
        this.hpAmount = healAmount;
        this.hpNumberTimer = 40;

        // 复活处理
        if (this.getMode() == 13 && this.hp <= 0) {
            // A downed actor being healed gets turnKey 100 and the combatants are re-sorted before
            // HP is added, so it rejoins turn order as revived.
            this.turnKey = 100;
            Battle.sortCombatants(Battle.combatants);
        }

        this.hp += this.hpAmount;
        if (this.hp > this.getMaxHp()) {
            this.hp = this.getMaxHp();
        }

        // visible is restored because mode 13 hid the actor.
        this.visible = true;

        // Above a third of max HP the actor returns to mode 4 unless it is in mode 18; at or below
        // a third it goes to low-HP mode 8, even from mode 18.
        if (this.hp > this.getMaxHp() / 3) {
            if (this.getMode() != 18) {
                setMode((byte) 4);  // 普通状态
            }
        } else {
            setMode((byte) 8);  // 重伤状态
        }
    }

    // ========== MP (魔力值) API ==========

    /**
     * 获取当前魔力值
     * @return 当前魔力
     */
    public final int getMp() {
        return mp;
    }

    /**
     * 获取最大魔力值
     * @return 计算后的最大魔力
     */
    public final int getMaxMp() {
        // 每级成长 * 等级 + 基础值
        short mpCalc = GameData.getRoleProData(phase)[9];
        // Entry 9 is MP growth per level and entry 10 the base, the same pattern as HP.
        return mpCalc * this.unitLevel + GameData.getRoleProData(phase)[10];
    }

    /**
     * 恢复魔力值
     * @param healAmount 恢复量
     */
    public final void restoreMp(int healAmount) {
        // A damage-halved unit restores MP without setting the number type, so no MP number shows
        // for that action.
        if (!this.isDefending) {
            Battle.numberType = 3;
        }
        // lastMpAmount keeps the signed amount for drawDamageNumber; a negative amount drains MP
        // and is clamped at 0.
        this.lastMpAmount = healAmount;
        this.mp += healAmount;
        this.mpNumberTimer = 40;
        if (this.mp > this.getMaxMp()) {
            this.mp = this.getMaxMp();
        }
        if (this.mp < 0) {
            this.mp = 0;
        }
    }

    /**
     * 消耗魔力值
     * @param amount 消耗量
     */
    public final void consumeMp(int amount) {
        // A cost larger than current MP leaves 0 rather than a negative value.
        mp -= amount;
        if (this.mp < 0) {
            this.mp = 0;
        }
    }

    /**
     * 获取武（攻击力），包含buff加成
     *
     * @return 攻击力
     */
    public final int getAttack() {
        // 每级成长 * 等级 + 基础值
        short basePower = GameData.getRoleProData(phase)[1];
        // Only a positive buffs[0] timer adds its value; attack takes nothing from equipment.
        int finalPower = basePower * this.unitLevel + GameData.getRoleProData(phase)[2];

        if (this.buffs[0][0] > 0) {
            finalPower += this.buffs[0][1];
        }
        return finalPower;
    }

    /**
     * 获取防（防御力），包含装备与buff加成
     *
     * @return 防御力
     */
    public final int getDefense() {
        short baseDef = GameData.getRoleProData(phase)[3];
        int finalDef = baseDef * this.unitLevel + GameData.getRoleProData(phase)[4];

        // Slot 6, the last one, is the worn item; its data entry 1 adds to defence, entry 2 to
        // speed and entry 3 to agility in the getters below.
        if (this.equipSlots[6][0] != 0) {
            finalDef += GameData.getCloseData(this.equipSlots[6][0])[1];
        }
        if (this.buffs[1][0] > 0) {
            finalDef += this.buffs[1][1];
        }
        return finalDef;
    }

    /**
     * 获取速，包含装备与buff加成
     *
     * @return 速度值
     */
    public final int getSpeed() {
        // Speed has no level term, so the count-up in updateLevelUp case 8 covers only changes
        // from equipment or buffs since initBattle.
        int baseSpeed = GameData.getRoleProData(phase)[5];
        int finalSpeed = baseSpeed;

        if (this.equipSlots[6][0] != 0) {
            finalSpeed += GameData.getCloseData(this.equipSlots[6][0])[2];
        }
        if (this.buffs[2][0] > 0) {
            finalSpeed += this.buffs[2][1];
        }
        return finalSpeed;
    }

    /**
     * 获取运，包含装备与buff加成
     *
     * @return 运值
     */
    public final int getAgility() {
        // Agility is flat as well, and rollCritical uses it as the critical chance out of 100.
        int baseAgility = GameData.getRoleProData(phase)[6];
        int finalAgility = baseAgility;

        if (this.equipSlots[6][0] != 0) {
            finalAgility += GameData.getCloseData(this.equipSlots[6][0])[3];
        }
        if (this.buffs[3][0] > 0) {
            finalAgility += this.buffs[3][1];
        }
        return finalAgility;
    }

    /**
     * 获取当前经验值
     *
     * @return 当前经验值
     */
    public final int getExp() {
        return exp;
    }

    /**
     * 获取属性名称
     *
     * @return 属性名
     */
    public final String getElementName() {
        String name = "";
        // Element IDs 0 to 3 each give a one-character name, in the same order as the element
        // icons in drawInBattle; other IDs give the empty string.
        switch (this.getElement()) {
            case 0:
                name = "\u51b0";
                break;
            case 1:
                name = "\u706b";
                break;
            case 2:
                name = "\u96f7";
                break;
            case 3:
                name = "\u7a7a";
                break;
        }
        return name;
    }

    /**
     * 获取当前等级升级所需经验值
     *
     * @return 升级所需经验值
     */
    public final int getExpToNext() {
        // The threshold is growth times the current level plus a base: growth 20, base 100 and
        // level 3 need 160.
        short perLevel = GameData.getRoleProData(phase)[14];
        return perLevel * this.unitLevel + GameData.getRoleProData(phase)[15];
    }

    /**
     * 累计经验值并计算累计后的等级
     *
     * @param amount 获得的经验值
     */
    public final void addExp(int amount) {
        // Only negative HP stops counting; an actor at exactly 0 still gains.
        if (this.hp < 0) {
            return;
        }
        // Counting works on currentExp and countedLevel, the copies seeded by initBattle, and
        // leaves exp and unitLevel for updateLevelUp to animate.
        int exp = this.currentExp + amount;
        // All levels the total crosses are counted. 150 exp against a 100 threshold leaves 50 and
        // one level, then the next threshold uses the new countedLevel.
        while (exp >= this.expForLevel()) {
            exp -= this.expForLevel();
            this.countedLevel++;
            this.levelUpPending = true;
        }
        this.currentExp = exp;
        // maxExp is the threshold for the new counted level, which updateLevelUp shows when the
        // count-up is skipped.
        this.maxExp = this.expForLevel();
        System.out.println(new StringBuffer().append("countCurExp===").append(this.currentExp).append("    countMaxExp===")
                .append(this.maxExp).append("   countCurLv==").append(this.countedLevel).toString());
    }

    /**
     * 按累计等级计算升级所需经验值
     */
    private int expForLevel() {
        // The same formula as getExpToNext, but using countedLevel instead of unitLevel.
        return GameData.getRoleProData(phase)[14] * this.countedLevel + GameData.getRoleProData(phase)[15];
    }

    /**
     * 获取当前帧的数据
     *
     * @param frameIndex 未使用
     */
    public final int getFrameData(int frameIndex) {
        // The argument is ignored; the point count comes from the current animation row and step.
        return CartoonData.getPointCount(this.spriteSet, this.startIndex, this.animTick, 0);
    }

    /**
     * 设置选中状态
     * 取消所有角色的选中状态，用于战斗目标选择
     *
     * @param selected 是否选中
     */
    public final void setSelected(boolean selected) {
        // Every combatant is deselected first, so at most one is selected after the call.
        for (int i = 0; i < Battle.combatants.length; i++) {
            Battle.combatants[i].selected = false;
        }
        this.selected = selected;
    }

    /**
     * 获取属性id
     *
     * @return 属性id
     */
    public final short getElement() {
        return GameData.getRoleProData(phase)[13];
    }

    /**
     * 清除所有buff后重新应用装备效果
     */
    public final void resetEquipEffects() {
        // Every buff entry, battle and equipment alike, is zeroed before the worn item's buffs are
        // reapplied.
        for (int i = 0; i < buffs.length; i++) {
            for (int j = 0; j < buffs[i].length; j++) {
                buffs[i][j] = 0;
            }
        }
        // 重新设置装备效果（equipSlots[槽][0=物品ID]）
        if (this.equipSlots[this.equipSlots.length - 1][0] != 0) {
            short[] equipData;
            // Item data entries 4 and 5 are optional buff IDs, -1 meaning none; each is applied
            // with -100, the same value equipSkill uses.
            if ((equipData = GameData.getCloseData(this.equipSlots[this.equipSlots.length - 1][0]))[4] != -1) {
                applyBuff((byte) equipData[4], -100, (short) 0);
            }
            if (equipData[5] != -1) {
                applyBuff((byte) equipData[5], -100, (short) 0);
            }
        }
    }

    /**
     * 更换装备槽中的物品，0表示卸下
     *
     * @param skillId 物品ID
     */
    public final void equipSkill(int skillId) {
        switch (skillId) {
            // ID 0 removes the worn item: negative-timer buffs are cleared, the old item returns
            // to the inventory and the slot becomes 0.
            case 0:
                // 清除装备带来的buff
                for (int i = 0; i < this.buffs.length; i++) {
                    if (this.buffs[i][0] < 0) {
                        buffs[i][0] = 0;
                    }
                }
                // 归还旧物品
                GameData.addGainedItem(this.equipSlots[this.equipSlots.length - 1][0], (short) 1);
                this.equipSlots[this.equipSlots.length - 1][0] = 0;
                return;
            default:
                // The old item's buffs are cleared before the new item's are applied, so switching
                // items does not stack both.
                short[] newSkill = GameData.getCloseData(skillId);
                for (int i = 0; i < this.buffs.length; i++) {        // 清除装备带来的buff
                    if (this.buffs[i][0] < 0) {
                        this.buffs[i][0] = 0;
                    }
                }
                if (newSkill[4] != -1) {
                    applyBuff((byte) newSkill[4], -100, (short) 0);
                }
                if (newSkill[5] != -1) {
                    applyBuff((byte) newSkill[5], -100, (short) 0);
                }
                // 处理物品计数（减少新物品，归还旧物品）
                GameData.removeGainedItem((short) skillId, (short) 1);
                // The new item leaves the inventory and the old one is returned before the slot is
                // overwritten, so the old ID is still there to return.
                GameData.addGainedItem(this.equipSlots[this.equipSlots.length - 1][0], (short) 1);
                // 更新装备槽
                this.equipSlots[this.equipSlots.length - 1][0] = (short) skillId;
                break;
        }
    }

    // ========== 战斗UI绘制API ==========

    /**
     * 按角色索引取名字图像
     *
     * @param type 角色索引
     * @return 对应的图像
     */
    private static Image getNameImage(int type) {
        Image icon = null;
        // Types 0 to 3 map to the four name images; any other type gives null.
        switch (type) {
            case 0:
                icon = MenuScreen.nameLongImage;
                break;
            case 1:
                icon = MenuScreen.nameYingImage;
                break;
            case 2:
                icon = MenuScreen.nameHaImage;
                break;
            case 3:
                icon = MenuScreen.nameChuImage;
        }
        return icon;
    }

    /**
     * 绘制HP和MP条
     *
     * @param graphics 图形上下文
     * @param baseX 未使用
     * @param baseY 基准Y坐标
     * @param type 角色索引
     */
    public final void drawHpMpBars(Graphics graphics, int baseX, int baseY, int type) {
        // 绘制名字图像
        graphics.drawImage(getNameImage(type), 70, baseY, 0);

        // 绘制HP标签
        graphics.drawImage(MenuScreen.nameJingImage, 70 + getNameImage(type).getWidth() + 2, baseY, 0);

        // 绘制HP条
        drawGauge(graphics, MenuScreen.jingBarImage,
                 70 + getNameImage(type).getWidth() + 2 + MenuScreen.nameJingImage.getWidth(), baseY + 8,
                 this.hp, this.getMaxHp());
        // 绘制HP显示（"当前/最大"）
        drawFraction(graphics, MenuScreen.digitImage,
                          70 + getNameImage(type).getWidth() + 2 + MenuScreen.nameJingImage.getWidth() + 18, baseY,
                          this.hp, this.getMaxHp());

        // 绘制MP标签
        graphics.drawImage(MenuScreen.nameShenImage, 70 + getNameImage(type).getWidth() + 4 + MenuScreen.nameJingImage.getWidth() + MenuScreen.jingBarImage.getWidth() + 5, baseY, 0);

        // 绘制MP条
        drawGauge(graphics, MenuScreen.shenBarImage,
                 70 + getNameImage(type).getWidth() + 4 + (MenuScreen.nameJingImage.getWidth() << 1) + MenuScreen.jingBarImage.getWidth() + 5, baseY + 8,
                 this.mp, this.getMaxMp());
        // 绘制MP显示（"当前/最大"）
        drawFraction(graphics, MenuScreen.digitImage,
                          70 + getNameImage(type).getWidth() + 4 + (MenuScreen.nameJingImage.getWidth() << 1) + MenuScreen.jingBarImage.getWidth() + 5 + 18, baseY,
                          this.mp, this.getMaxMp());
    }

    /**
     * 绘制带边框的进度条
     *
     * @param graphics 图形上下文
     * @param gaugeImage 进度条图像
     * @param x X坐标
     * @param y Y坐标
     * @param current 当前值
     * @param max 最大值
     */
    private static void drawGauge(Graphics graphics, Image gaugeImage, int x, int y, int current, int max) {
        // 绘制边框
        graphics.setColor(0x013049);
        // The frame is a filled rectangle 2 px larger than the image, and the dark inner fill then
        // covers all but its 1 px border.
        graphics.fillRect(x, y, gaugeImage.getWidth() + 2, gaugeImage.getHeight() + 2);

        // 绘制深灰底
        graphics.setColor(0x2E2E2E);
        // The filled part drawn next is width * current / max wide: a 40 px bar at 33 of 100 shows
        // 13 px.
        graphics.fillRect(x + 1, y + 1, gaugeImage.getWidth(), gaugeImage.getHeight());

        // 重置裁切区域
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // 按比例绘制填充部分（当前值/最大值）
        DrawUtil.drawRegion(graphics, gaugeImage,
                    0, 0,
                    gaugeImage.getWidth() * current / max,
                    gaugeImage.getHeight(),
                    x + 1, y + 1, 0);
    }

    /**
     * 绘制"当前/最大"数字
     *
     * @param graphics 图形上下文
     * @param digitImage 数字图像（13格）
     * @param x 分隔符X坐标
     * @param y Y坐标
     * @param current 当前值
     * @param max 最大值
     */
    private static void drawFraction(Graphics graphics, Image digitImage, int x, int y, int current, int max) {
        int charHeight = digitImage.getHeight();
        // Cells are a thirteenth of the image width. The maximum starts digitCount(max) cells
        // right of the slash, so with 6 px cells and a max of 250 it is drawn at x + 18; the
        // current value is given x minus one cell.
        int charWidth = digitImage.getWidth() / 13;

        // 绘制"/"分隔符
        DrawUtil.drawRegion(graphics, digitImage, charWidth * 10, 0, charWidth, charHeight, x, y, 0);

        // 绘制当前值（居右）
        MenuScreen.drawNumber(graphics, digitImage, current, x - charWidth, y);

        // 绘制最大值（居左）
        MenuScreen.drawNumber(graphics, digitImage, max, x + Battle.digitCount(max) * charWidth, y);
    }

    /**
     * 绘制信息面板（升级界面）
     *
     * @param graphics 图形上下文
     * @param screenX 未使用
     * @param screenY 屏幕Y坐标
     * @param panelWidth 面板宽度
     * @param panelHeight 未使用
     */
    public final void drawInfoPanel(Graphics graphics, int screenX, int screenY, int panelWidth, int panelHeight) {
        // 绘制背景框
        Battle.drawBorderBox(graphics, 10, screenY, panelWidth, 55);

        // contentHeight matches the 55 px box drawn above; the portrait, aura and level are placed
        // relative to its bottom.
        int contentHeight = 55;  // 内容区高度
        int contentX = 10;
        int contentY = screenY;

        // 绘制背景行
        DrawUtil.setTextColor(-1);
        // The text colour set here is used for the name column; it is switched for the headers and
        // set back to -1 for the values.
        graphics.drawImage(MenuScreen.uiNameImage, contentX, contentY, 0);

        // 绘制角色名字（竖排）
        switch (this.phase) {
            case 0:
                // Names are drawn one character per line, 12 px apart.
                DrawUtil.drawText(graphics, "\u767e", contentX + 10, contentY + 9, 0);
                DrawUtil.drawText(graphics, "\u7d2b", contentX + 10, contentY + 9 + 12, 0);
                DrawUtil.drawText(graphics, "\u9686", contentX + 10, contentY + 9 + 24, 0);
                break;
            case 1:
                DrawUtil.drawText(graphics, "\u767e", contentX + 10, contentY + 9, 0);
                DrawUtil.drawText(graphics, "\u7d2b", contentX + 10, contentY + 9 + 12, 0);
                DrawUtil.drawText(graphics, "\u82f1", contentX + 10, contentY + 9 + 24, 0);
                break;
            case 2:
                DrawUtil.drawText(graphics, "\u54c8", contentX + 10, contentY + 9, 0);
                DrawUtil.drawText(graphics, "\u683c", contentX + 10, contentY + 9 + 12, 0);
                break;
            case 3:
                DrawUtil.drawText(graphics, "\u695a", contentX + 10, contentY + 9, 0);
                DrawUtil.drawText(graphics, "\u60c5", contentX + 10, contentY + 9 + 12, 0);
                break;
        }

        // 绘制角色动画
        this.portrait.drawAt(graphics, contentX + 50, contentY + contentHeight - 5, 0, false);

        // 绘制光环特效（如果有）
        if (this.auraEffect != null) {
            this.auraEffect.drawAt(graphics, contentX + 50, contentY + contentHeight, 0, MainCanvas.menuOpen);
        }

        // 绘制属性栏标题（属性 武防速运）
        DrawUtil.setTextColor(0xFECB42);
        DrawUtil.drawText(graphics, "\u5c5e\u6027", contentX + 76, contentY + 8, 0);
        // Stat headers sit 36 px apart, and the plain values below use the same columns shifted 6
        // px right.
        DrawUtil.drawText(graphics, "\u6b66", contentX + 76, contentY + 8 + 13, 0);
        DrawUtil.drawText(graphics, "\u9632", contentX + 76 + 36, contentY + 8 + 13, 0);
        DrawUtil.drawText(graphics, "\u901f", contentX + 76 + 72, contentY + 8 + 13, 0);
        DrawUtil.drawText(graphics, "\u8fd0", contentX + 76 + 108, contentY + 8 + 13, 0);
        DrawUtil.drawText(graphics, "\u7ecf\u9a8c\u503c", contentX + 76, contentY + 8 + 26, 0);
        DrawUtil.drawText(graphics, "\u4e0b\u4e00\u7ea7", contentX + 76 + 66, contentY + 8 + 26, 0);

        // 绘制数值
        DrawUtil.setTextColor(-1);

        // 绘制属性名
        DrawUtil.drawText(graphics, "" + this.getElementName(), contentX + 76 + 26, contentY + 8, 0);

        // 绘制速运数值
        DrawUtil.drawNumber(graphics, MenuScreen.digitImage, this.displayStats[2], contentX + 76 + 72 + 6, contentY + 27);
        // Speed and agility always use the plain digit image; only attack, defence and level
        // switch to the larger hpNum1Image while their effect plays.
        DrawUtil.drawNumber(graphics, MenuScreen.digitImage, this.displayStats[3], contentX + 76 + 108 + 6, contentY + 27);

        // 绘制经验值和下一级
        DrawUtil.drawNumber(graphics, MenuScreen.digitImage, this.displayStats[4], contentX + 113, contentY + 39);
        DrawUtil.drawNumber(graphics, MenuScreen.digitImage, this.displayStats[5], contentX + 179, contentY + 39);

        // 绘制武和防（可能高亮）
        if (this.showAttackBar) {
            // The highlighted number is drawn 28 px right of and 7 px above the plain position.
            Battle.drawNumber(graphics, MenuScreen.hpNum1Image, this.displayStats[0], contentX + 76 + 6 + 28, contentY + 27 - 7, 10, 11);
            // effects is created in updateLevelUp case 0, before any of the show flags can be set,
            // so the array exists whenever this branch runs.
            if (this.effects[1] != null) {
                this.drawStatEffect(graphics, 1, contentX + 70 + 28, contentY + 27 - 2);
            }
        } else {
            DrawUtil.drawNumber(graphics, MenuScreen.digitImage, this.displayStats[0], contentX + 76 + 6, contentY + 27);
        }

        if (this.showDefenseBar) {
            Battle.drawNumber(graphics, MenuScreen.hpNum1Image, this.displayStats[1], contentX + 76 + 36 + 6 + 28, contentY + 27 - 7, 10, 11);
            if (this.effects[2] != null) {
                this.drawStatEffect(graphics, 2, contentX + 76 + 30 + 28, contentY + 27 - 2);
            }
        } else {
            DrawUtil.drawNumber(graphics, MenuScreen.digitImage, this.displayStats[1], contentX + 76 + 36 + 6, contentY + 27);
        }

        // 绘制等级
        graphics.drawImage(MenuScreen.levelImage, contentX + 23, contentY + contentHeight - MenuScreen.levelImage.getHeight(), 0);
        // The level is always drawn in plain digits; when showLevelBar is set, the highlighted
        // copy is drawn over it 3 px right and 5 px up.
        Battle.drawNumber(graphics, MenuScreen.digitImage, this.displayStats[6],
                  contentX + 35, contentY + contentHeight - MenuScreen.levelImage.getHeight() + 5,
                  10, 13);

        if (this.showLevelBar) {
            Battle.drawNumber(graphics, MenuScreen.hpNum1Image, this.displayStats[6],
                     contentX + 35 + 3, contentY + contentHeight - MenuScreen.levelImage.getHeight(),
                     10, 11);
            if (this.effects[0] != null) {
                this.drawStatEffect(graphics, 0, contentX + 25 + 3, contentY + contentHeight - MenuScreen.levelImage.getHeight() + 5);
            }
        }
    }

    /**
     * 绘制升级界面特效
     */
    private void drawStatEffect(Graphics graphics, int effectIdx, int x, int y) {
        // effects[effectIdx] must not be null; drawInfoPanel checks it before each call.
        effects[effectIdx].drawAt(graphics, x, y, 0, MainCanvas.menuOpen);
    }

    /**
     * 绘制角色头上的状态图标
     *
     * @param graphics 图形上下文
     * @param screenX 屏幕X坐标
     * @param screenY 屏幕Y坐标
     */
    public final void drawStatusIcons(Graphics graphics, int screenX, int screenY) {
        // buffImage holds 13 equal cells side by side.
        int cellW = MenuScreen.buffImage.getWidth() / 13;
        int cellH = MenuScreen.buffImage.getHeight();
        int yOffset = 0;
        if (this.phase == 159 || this.phase == 177) {
            yOffset = 30;
        }

        // Slots are walked from last to first, but each icon's x comes from its slot index at 10
        // px per slot, so the order on screen follows the queue; empty slots (-1) leave a gap.
        if (this.queueSize > 0) {
            for (int slot = this.buffQueue.length - 1; slot >= 0; --slot) {
                if (this.buffQueue[slot] == -1) {
                    continue;  // 跳过空位
                }

                // 映射buff ID到图标索引
                Image icon = MenuScreen.buffImage;
                short buffId = this.buffQueue[slot];
                int frameIdx = 0;
                // Buff IDs 0 to 3 use cells 4 to 7, or cells 0 to 3 when buffFlags[id][1] is 1;
                // IDs 4 to 7 use cells 8 to 11, ID 8 cell 0 and ID 11 cell 12. Any other ID draws
                // cell 0.
                switch (buffId) {
                    case 0: frameIdx = 4; if (this.buffFlags[buffId][1] == 1) frameIdx = 0; break;
                    case 1: frameIdx = 5; if (this.buffFlags[buffId][1] == 1) frameIdx = 1; break;
                    case 2: frameIdx = 6; if (this.buffFlags[buffId][1] == 1) frameIdx = 2; break;
                    case 3: frameIdx = 7; if (this.buffFlags[buffId][1] == 1) frameIdx = 3; break;
                    case 4: frameIdx = 8; break;
                    case 5: frameIdx = 9; break;
                    case 6: frameIdx = 10; break;
                    case 7: frameIdx = 11; break;
                    case 8: frameIdx = 0; break;
                    case 11: frameIdx = 12; break;
                }

                // 绘制单个图标
                DrawUtil.drawRegion(graphics, icon,
                    cellW * frameIdx, 0, cellW, cellH,
                    screenX + slot * 10, screenY - yOffset, 0);
            }
        }
    }

    /**
     * 升级界面状态机
     * <p>
     * 依次播放经验增长、等级提升、武、防、速、运的数值增长。
     * 按键14或5可跳过增长动画。
     * </p>
     */
    public final void updateLevelUp() {
        // A unit with 0 or less HP skips the whole screen and is marked done at once, so no
        // experience is added to it.
        if (this.hp <= 0) {
            this.animationDone = true;
            return;
        }
        switch (animState) {
            case 0: // 初始化经验动画
                // battleStarted stays false for the whole animation and is set back to true in
                // case 99.
                Battle.battleStarted = false;
                if (this.effects == null) {
                    // effects is created once per Hero and reused in later level-ups; case 99
                    // clears its entries.
                    this.effects = new CartoonPlayer[4];
                }
                // 累加获得的经验值
                this.exp += this.expGain;
                // expGain has just been added to exp, once; the count-up in case 1 moves
                // displayStats[4], which initBattle set to the old exp, toward it.
                animState = 1;
                break;

            case 1: // 经验值增长动画
                // Skipping jumps to the level and experience that addExp counted ahead and sets
                // unitLevel to match; exp itself is corrected from displayStats[4] in case 99.
                if (MainCanvas.consumeKey(14) || MainCanvas.consumeKey(5)) {
                    // 跳过动画，直接显示最终值
                    this.displayStats[6] = this.countedLevel;
                    this.displayStats[4] = this.currentExp;
                    this.displayStats[5] = this.maxExp;
                    this.unitLevel = (short) this.countedLevel;
                    animState = 2;
                    break;
                }

                // 逐帧增长经验值
                this.displayStats[4] += Math.max(1, this.expGain / 10);
                // The count-up step is a tenth of expGain, at least 1: gaining 45 adds 4 per
                // frame.
                if (this.displayStats[4] >= this.exp) {
                    this.displayStats[4] = this.exp;
                    this.expFull = true;
                }

                // 检测是否需要升级
                while (this.displayStats[4] >= this.getExpToNext()) {
                    // Each crossed threshold removes its cost from exp, raises unitLevel, refills
                    // HP and MP and shows the new threshold; expGain becomes the remaining exp,
                    // which changes the step for later frames. The while loop handles a gain
                    // spanning several levels in one frame.
                    this.expGain = this.exp;
                    this.exp -= this.getExpToNext();
                    this.displayStats[4] = this.exp;
                    ++this.unitLevel;  // 升级等级
                    this.hp = this.getMaxHp();  // 满血
                    this.mp = this.getMaxMp();    // 满蓝
                    this.levelUpPending = true;
                    this.displayStats[5] = this.getExpToNext();  // 更新升级所需经验值
                }

                // 经验值增长结束，进入下一个阶段
                if (this.expFull) {
                    this.hasPendingAnim = false;
                    animState = 2;
                }
                break;

            case 2: // 等级提升
                // Without a level-up the screen ends at once, skipping every stat count-up.
                if (this.levelUpPending) {
                    // The shown level rises one per frame until it reaches unitLevel.
                    ++this.displayStats[6];

                    // 恢复满血满蓝
                    this.hp = this.getMaxHp();
                    this.mp = this.getMaxMp();

                    // 设置升级特效
                    if (this.auraEffect == null) {
                        auraEffect = new CartoonPlayer(MainCanvas.fadongAni);
                        this.auraEffect.setAnimation(1);
                    }

                    // 等级显示到位
                    if (this.displayStats[6] >= this.unitLevel) {
                        // displayStats[6] rises one per frame from the level initBattle recorded
                        // until it reaches unitLevel; after a skip it already equals unitLevel, so
                        // the first increment overshoots and is clamped back here.
                        this.displayStats[6] = this.unitLevel;
                        this.showLevelBar = true;
                        this.hasPendingAnim = false;

                        // The move to case 3 happens only when this call creates effects[0].
                        if (effects[0] == null) {
                            effects[0] = new CartoonPlayer(MainCanvas.guoshiAni);
                            effects[0].setAnimation(2);
                            animState = 3;
                            break;
                        }
                    }
                } else {
                    animState = 99;  // 结束
                }
                break;

            case 3: // 等级特效播放中
                // The level effect must finish before the attack count-up starts; each effect
                // holds back the next stage the same way.
                if (effects[0].finished) {
                    effects[0] = null;
                    showLevelBar = false;
                    animState = 4;
                    break;
                }
                break;

            case 4: // 武增长
                // 检查是否跳过
                if (MainCanvas.consumeKey(14) || MainCanvas.consumeKey(5)) {
                    this.displayStats[0] = this.getAttack();
                    if (this.effects[1] == null) {
                        effects[1] = new CartoonPlayer(MainCanvas.guoshiAni);
                        effects[1].setAnimation(2);
                    }
                    showAttackBar = true;
                    animState = 5;
                    break;
                }

                // Attack counts up 5 per frame from the value recorded in initBattle: 40 to 52
                // shows 45, then 50, then 55 clamped to 52, reaching case 5 on the third frame.
                this.displayStats[0] += 5;
                if (this.displayStats[0] >= this.getAttack()) {
                    if (this.effects[1] == null) {
                        effects[1] = new CartoonPlayer(MainCanvas.guoshiAni);
                        effects[1].setAnimation(2);
                    }

                    showAttackBar = true;
                    this.displayStats[0] = this.getAttack();
                    animState = 5;
                    break;
                }
                break;

            case 5: // 武特效播放中
                if (effects[1].finished) {
                    effects[1] = null;
                    showAttackBar = false;
                    animState = 6;
                    break;
                }
                break;

            case 6: // 防增长
                // 检查是否跳过
                if (MainCanvas.consumeKey(14) || MainCanvas.consumeKey(5)) {
                    this.displayStats[1] = this.getDefense();
                    if (this.effects[2] == null) {
                        effects[2] = new CartoonPlayer(MainCanvas.guoshiAni);
                        effects[2].setAnimation(2);
                    }
                    showDefenseBar = true;
                    animState = 7;
                    break;
                }

                // The same pattern as attack, counting toward getDefense().
                this.displayStats[1] += 5;
                if (this.displayStats[1] >= this.getDefense()) {
                    if (this.effects[2] == null) {
                        effects[2] = new CartoonPlayer(MainCanvas.guoshiAni);
                        effects[2].setAnimation(2);
                    }

                    showDefenseBar = true;
                    this.displayStats[1] = this.getDefense();
                    animState = 7;
                    break;
                }
                break;

            case 7: // 防特效播放中
                if (effects[2].finished) {
                    effects[2] = null;
                    showDefenseBar = false;
                    animState = 8;
                    break;
                }
                break;

            case 8: // 速增长
                // Speed and agility count by 1 per frame, with no effect and no skip key.
                this.displayStats[2]++;
                if (this.displayStats[2] >= this.getSpeed()) {
                    this.displayStats[2] = this.getSpeed();
                    animState = 9;
                    break;
                }
                break;

            case 9: // 运增长
                this.displayStats[3]++;
                if (this.displayStats[3] >= this.getAgility()) {
                    this.displayStats[3] = this.getAgility();
                    animState = 99;
                    break;
                }
                break;

            case 99: // 结束动画，重置状态
                // All effects and the aura are dropped, and exp is set to the displayed value, so
                // a skipped count-up leaves exp equal to currentExp; animationDone tells the
                // caller the screen is finished, and levelUpPending is cleared for the next
                // battle.
                for (int j = 0; j < this.effects.length; ++j) {
                    effects[j] = null;
                }
                auraEffect = null;
                this.exp = this.displayStats[4];
                this.showAttackBar = false;
                this.showDefenseBar = false;
                this.animationDone = true;
                this.levelUpPending = false;
                Battle.battleStarted = true;
                break;
        }
    }

    /**
     * 替换动画部件
     *
     * @param weaponId 部件ID
     */
    public final void equipItem(int weaponId) {
        // equippedSlot tracks which part is swapped into spriteSet; asking for the part already in
        // place does nothing.
        if (this.equippedSlot == weaponId) {
            return;  // 已经替换
        }
        if (this.equippedSlot != -1) {
            // 已替换其他部件，进行交换
            CartoonData.applySwap(this.spriteSet, this.equippedSlot, weaponId);
            // With a part already swapped, applySwap exchanges it for the new one in one call; the
            // first swap uses applySwapForward, and configureUnit undoes the current one with
            // applySwapBackward.
            this.equippedSlot = (short) weaponId;
        } else {
            // 首次替换
            CartoonData.applySwapForward(this.spriteSet, weaponId);
            this.equippedSlot = (short) weaponId;
        }
    }

    /**
     * 设置精灵集（用于切换角色形象）
     *
     * @param spriteType 精灵类型 (0-3=主角，其他=默认)
     */
    public final void setSpriteByType(int spriteType) {
        // Only type 0 and the default branch reset the animation, with 32 and 12 respectively;
        // types 1 to 3 change the set without a reset.
        switch (spriteType) {
            case 0:
                this.spriteSet = MainCanvas.baiziLongAni;
                this.resetAnim((short) 32);
                break;
            case 1:
                this.spriteSet = MainCanvas.baiziYingAni;
                break;
            case 2:
                this.spriteSet = MainCanvas.salaAni;
                break;
            case 3:
                this.spriteSet = MainCanvas.chuyiAni;
                break;
            default:
                this.spriteSet = MainCanvas.baiziLongAni;
                this.resetAnim((short) 12);
                break;
        }
    }
}
