/*
 * Runs one turn-based battle as a frame-driven state machine, in which `update()` moves the `step`
 * field through turn start, command entry, the skill list, target choice, the animated action and
 * turn end, and then through the win, level-up, loss or flight screens. `paint()` draws the same
 * state each frame. The static `combatants` and `enemies` arrays, the rage gauge and the
 * per-instance action fields (`actor`, `target`, `actKind`, `actData`) are shared by every step,
 * so each step reads what the previous one stored. The required call order is `init()` once, then
 * `start()` after the caller fills `combatants`, then `update()`/`paint()` every frame, and
 * finally `reset()`. The battle hands control back only by setting `MainCanvas.battleState` to 6
 * after victory or 7 after defeat or flight.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 回合制战斗
 * <p>
 * 战斗由 MainCanvas 的 battleState 启动与收尾（1 过场, 2 布阵, 3 start, 4 过场, 5 update/paint,
 * 6 胜利, 7 逃跑/失败, 99 清理）。本类负责出手顺序、指令、敌人行动、伤害、快速反应键、胜负与奖励。
 * 单位本身的数值、受伤、回复、绘制与升级界面在 Hero 中，buff 在 Actor 中。
 * </p>
 *
 * <h3>数据列（只有战斗读取的列在此定义）</h3>
 * 属性编号（同 rolePro[13]）：0 冰, 1 火, 2 雷, 3 空。火克冰, 冰克雷, 雷克火：相克 x3/2, 被克 x1/2, 空 x1。
 * buff 槽（Actor.buffs）：0 武 1 防 2 速 3 运（值 >0 增, <0 减, 直接加到数值上），4 毒, 5 封（不能用法宝/法器），
 * 6 定（不能攻击/必杀），7 眠（不能行动, 受击解除），8 晕（不能行动），11 其它。phase>=150 只吃 0-3 与 11。
 * 特效编号（getSkillSprite，也用于剧情命令27）：0 火 1 冰 2 雷 3 空 4 治疗 5 增益 6 减益 7 QTE 8 受击。
 * <pre>
 * skillData.dat (getSkillData)     [0] 技能id  [1] 目标 0 敌方单体 1 敌方全体 2 己方单体 3 己方全体 4 自身
 *                                  [2] 特效编号  [3] 属性  [4] 伤害(武的百分比, 0 无)  [5] 回复(目标最大精的百分比)
 *                                  [6] buff槽(-1 无)  [7] 回合数  [8] buff数值  [9] 神消耗  [10] 1=解除异常(4-8)
 *                                  [11] buff命中率%(0 视为100)
 * bishaData.dat (getUltimateData)  [0] 角色phase(0-3)  [1] 目标 0 敌方单体 1 敌方全体  [2] 特效  [3] 属性
 *                                  [4] 伤害%  [5] 追加伤害%(按中5键)  [6] 追加buff槽(-1 无)  [7] 回合  [8] 数值
 *                                  [9] 追加特效
 * diaobao.dat (dropData)           [0] 掉落组 = 战斗开始时的 MainCanvas.encounterId（地图遇敌号/侠义榜首次[4]）
 *                                  [1] 物品id  [2] 数量  [3] 几率%    每一行各自判定
 * rolePro.dat (getRoleProData)     [11] 每级经验奖励(经验 = [11]*等级)  [12] 每级法魂奖励
 *                                  [16] 敌人技能id(-1 无)  [17] 使用几率%
 * zhuwuqiData [1..等级] 法宝技能   fuwuqiData [1] 法器技能 [2] 最大耐久   xiayiData [5][6] 胜利所得素材
 * </pre>
 * 气槽满 MAX_RAGE 可用必杀，用后清零；Hero.takeDamage 每次受击 +3（攻击与被攻击都会积攒）。
 */
public final class Battle {

    /** 本场敌人（由遇敌、剧情、侠义榜三处生成） */
    public static Hero[] enemies = null;
    /** 出手顺序表：队伍+敌人，按 turnKey 键升序 */
    public static Hero[] combatants = null;
    /** 下一个行动者在 combatants 中的下标 */
    public static int nextActor = 0;
    /** 回合数 */
    public static int turnCounter = 0;
    /** 当前行动的子步骤 */
    public static int actionStep = 0;
    /** 飘字类型：0 伤害 1 暴击 2 回复 3 神 4 减半；负数不显示 */
    public static byte numberType = -1;
    /** 当前目标在 combatants 中的下标（Hero.rollCritical 读取） */
    public static int targetIndex = 0;
    /** 快速反应键计时，小于10时可按键 */
    public static int qteTick = 0;
    /**
     * Set while an action is animating; `endTurn` clears it, and so does `openQte` while the key
     * prompt waits, and `updateQte` sets it again once the prompt closes.
     */
    public static boolean actionRunning = false;
    /**
     * Passed to `BackdropRenderer.advanceShake` every frame; `win()` and `checkEnd()` set it when
     * the battle is decided, and `start()` and `reset()` clear it.
     */
    public static boolean paused = false;
    /** 允许暂停菜单（升级界面计数时为假） */
    public static boolean battleStarted = false;
    /** 剧情战斗：战后全员恢复，失败不回标题 */
    public static boolean restoreAfter = false;
    /** 大于0表示战败 */
    public static int defeatState = 0;
    /** 有按键松开 */
    public static boolean keyUp = false;
    /** 侠义榜当前关卡id */
    public static short mapLevel = 0;

    /** 气槽上限 */
    public static final short MAX_RAGE = 30;
    /** 气 */
    public static short rage = 0;

    /**
     * Single shared instance; `getInstance()` returns null until `init()` has run.
     */
    private static Battle instance = null;
    /** 战斗模式：0 无, 1 指令, 2 行动中, 3 胜利, 4 失败 */
    private static byte mode = 0;

    /** 指令光标：0 攻击 1 法宝 2 法器 3 必杀 4 防御 5 逃跑 */
    public int selection = 0;
    public int initialSelection = 0;

    /**
     * Index order matches `selection` and the cases of `commandEnabled` and `updateCommand`; the
     * array length also sets the cursor wrap and the cell width in `drawCommands`.
     */
    private static final String[] COMMANDS = { "攻击", "法宝", "法器", "必杀", "防御", "逃跑" };

    // 战斗流程状态
    private static final byte TURN_START = 0;
    /**
     * Values of `step`: 0 to 5 loop once per acting unit, and 6 to 9 are the end screens that only
     * leave the battle through `MainCanvas.battleState`.
     */
    private static final byte COMMAND = 1;
    private static final byte SKILL_LIST = 2;
    private static final byte TARGET = 3;
    private static final byte ACTION = 4;
    private static final byte TURN_END = 5;
    private static final byte WIN = 6;
    private static final byte LEVEL_UP = 7;
    private static final byte LOSE = 8;
    private static final byte FLED = 9;

    /**
     * Only `update()` dispatches on this value; `paint()` also reads it to choose the overlays to
     * draw.
     */
    private byte step = TURN_START;
    /**
     * One frame counter reused by every step (approach frames, skill frames, the turn-end wait,
     * end-screen frames); each step resets it when it is entered, so it never carries meaning
     * across steps.
     */
    private int timer = 0;
    /** 当前行动者与目标 */
    private Hero actor = null;
    /**
     * For single-target actions this is the chosen unit; self and whole-side skills set it to
     * `actor`, and a counter-attack swaps it with `actor`.
     */
    private Hero target = null;
    /** 本回合的行动者（反击时 actor 会换成被攻击的队员） */
    private Hero turnOwner = null;
    /** 行动种类：0 攻击 1 技能 2 必杀 3 防御 4 逃跑 5 反击 */
    private byte actKind = 0;
    /** 技能或必杀数据行 */
    private short[] actData = null;
    /** 使用的法器槽，-1 非法器 */
    private int actSlot = -1;
    /** 本次攻击是否为按键追加的第二击 */
    private boolean secondHit = false;
    /** 技能子菜单：技能id与法器槽 */
    private short[] listSkills = null;
    /**
     * Parallel to `listSkills`: -1 marks a 法宝 skill and a positive value is the equipment slot of
     * a 法器, whose durability is checked and shown.
     */
    private byte[] listSlots = null;
    /**
     * Cursor into `listSkills`; it wraps at both ends and is reset to 0 each time the list opens.
     */
    private int listIndex = 0;
    /**
     * Read by `targetable` to flip the side being chosen: false picks opponents, true picks the
     * actor's own side, including the actor itself.
     */
    private boolean targetAllies = false;
    /** 快速反应键：单位与种类（1 二次攻击 2 反击 3 必杀追加） */
    private Hero qteUnit = null;
    /**
     * Chosen in `updateAttack`/`updateSkill` and read by `updateQte` to decide what a timely press
     * does.
     */
    private byte qteKind = 0;
    /** 特效 */
    private CartoonPlayer[] effects = new CartoonPlayer[8];
    /** 提示文字与剩余帧 */
    private String notice = null;
    /**
     * Counted down once per frame in `update()`; the notice text is dropped on the frame it
     * reaches 0.
     */
    private int noticeTimer = 0;
    /** 必杀字幕剩余帧 */
    private int bannerTimer = 0;
    /** 胜利奖励文字 */
    private String[] rewardLines = null;

    /**
     * Returns null before `init()` has been called.
     */
    public static Battle getInstance() {
        return instance;
    }

    /**
     * 启动时创建实例（此时 GameData 尚未加载）
     */
    public static void init() {
        // Repeated calls keep the first instance, so all battle state survives between battles
        // until `reset()` clears it.
        if (instance == null) {
            instance = new Battle();
        }
    }

    public static void setMode(byte m) {
        mode = m;
    }

    /**
     * This getter and `getState()` both return the same `mode` byte.
     */
    public static byte getBattleMode() {
        return mode;
    }

    public static byte getState() {
        return mode;
    }

    /**
     * 气槽增加，满后不再增加
     */
    public static void addRage(short amount) {
        // Clamps to 0..MAX_RAGE. For example, rage 28 plus 3 gives 31, which is stored as 30. A
        // negative amount can lower the gauge, but never below 0.
        rage += amount;
        if (rage > MAX_RAGE) {
            rage = MAX_RAGE;
        }
        if (rage < 0) {
            rage = 0;
        }
    }

    /**
     * 按 turnKey 键升序排序（速度快者在前，倒下者 101 排最后）
     */
    public static Hero[] sortCombatants(Hero[] list) {
        // Sorts the given array in place and returns the same reference, so callers may ignore the
        // result.
        if (list == null) {
            return list;
        }
        for (int i = 1; i < list.length; i++) {
            Hero h = list[i];
            int j = i - 1;
            // Insertion sort keeps the order of equal keys, so ties keep the party-first order.
            while (j >= 0 && list[j].turnKey > h.turnKey) {
                list[j + 1] = list[j];
                j--;
            }
            list[j + 1] = h;
        }
        return list;
    }

    /**
     * Counts decimal digits of the absolute value; 0 gives 1, 7 gives 1 and -305 gives 3 (305
     * becomes 30, then 3, giving two increments after the initial 1).
     */
    public static int digitCount(int value) {
        int n = 1;
        if (value < 0) {
            value = -value;
        }
        while (value >= 10) {
            value /= 10;
            n++;
        }
        return n;
    }

    public static void drawNumber(Graphics g, Image image, int value, int x, int y, int digits, int cells) {
        DrawUtil.drawNumber(g, image, value, x, y, digits, cells);
    }

    /**
     * The destination point comes first here, while `DrawUtil.drawRegion` takes the source
     * rectangle first; the transform is always 0.
     */
    public static void drawClipped(Graphics g, Image image, int dstX, int dstY, int srcX, int srcY, int w, int h) {
        DrawUtil.drawRegion(g, image, srcX, srcY, w, h, dstX, dstY, 0);
    }

    public static void drawBorderBox(Graphics g, int x, int y, int w, int h) {
        MenuScreen.drawFrame(g, x, y, w, h);
    }

    /**
     * 特效编号对应的动画（编号见类注释）
     */
    public static CartoonData getSkillSprite(int id) {
        // Ids outside 0..8 return null, which `addEffect` treats as "no effect" instead of
        // failing.
        switch (id) {
            case 0:
                return MainCanvas.fireAni;
            case 1:
                return MainCanvas.iceAni;
            case 2:
                return MainCanvas.thunderAni;
            case 3:
                return MainCanvas.voidAni;
            case 4:
                return MainCanvas.healAni;
            case 5:
                return MainCanvas.boostAni;
            case 6:
                return MainCanvas.weakenAni;
            case 7:
                return MainCanvas.qteAni;
            case 8:
                return MainCanvas.woundedAni;
        }
        return null;
    }

    /**
     * 清除本场战斗的全部状态
     */
    public void reset() {
        // Per-unit display flags are cleared before the arrays are dropped, because the party
        // `Hero` objects outlive the battle and would otherwise keep a cursor or QTE effect.
        if (combatants != null) {
            for (int i = 0; i < combatants.length; i++) {
                combatants[i].showCursor = false;
                combatants[i].selected = false;
                combatants[i].qteEffect = null;
                combatants[i].isDefending = false;
            }
        }
        enemies = null;
        combatants = null;
        // defeatState stays for MainCanvas's teardown, which reads it after reset(); start() clears it.
        numberType = -1;
        qteTick = 0;
        actionRunning = false;
        paused = false;
        actor = null;
        target = null;
        turnOwner = null;
        qteUnit = null;
        rewardLines = null;
        notice = null;
        for (int i = 0; i < effects.length; i++) {
            effects[i] = null;
        }
        // The battle backdrop image is only needed while fighting and is released here, while
        // `start()` reacquires the renderer.
        BackdropRenderer.releaseImage();
        // Clearing the encounter id here means a later `win()` finds no drop group unless a new
        // encounter sets one.
        MainCanvas.encounterId = -1;
        // A challenge (侠义榜) battle ends here: the map menu and the enemy levels no longer wait on the board.
        MenuScreen.taskBoardActive = false;
        // Mode 0 tells callers of `getBattleMode()` that no battle is running.
        setMode((byte) 0);
    }

    /**
     * battleState 3：布阵完成后调用一次
     */
    public void start() {
        // Requires `combatants` (and `enemies`, used by `win()`) to be filled already; every
        // unit's drawing position is snapped back to its formation spot.
        for (int i = 0; i < combatants.length; i++) {
            Hero u = combatants[i];
            u.drawX = u.battleX;
            u.drawY = u.battleY;
            u.showCursor = false;
            u.selected = false;
            u.isDefending = false;
            u.turnFlag = 0;
            u.qteEffect = null;
            // Equipment immunities are set once here; the buff table then lives for the battle.
            u.resetEquipEffects();
            // Units with phase 4 or above are the enemy side; they enter each battle with full 神,
            // while party members keep what they had.
            if (u.phase >= 4) {
                u.mp = u.getMaxMp();
            }
            // A party member still at 0 精 (from a battle fled earlier) stays down.
            if (u.hp <= 0) {
                u.hp = 0;
                u.setMode((byte) 13);
                u.turnKey = 101;
            }
        }
        // Sorting after the downed units get key 101 pushes them to the end of the turn order.
        sortCombatants(combatants);
        BackdropRenderer.getInstance();
        rage = 0;
        numberType = -1;
        defeatState = 0;
        paused = false;
        // 10 lies outside the press window (`qteTick` < 10), so no key prompt counts as open until
        // `openQte` sets it to 0.
        qteTick = 10;
        step = TURN_START;
        timer = 0;
    }

    // ======================= 逻辑 =======================

    public void update() {
        // Units animate every frame whatever the step is, so modes set by the step logic (5, 6, 7,
        // 18) play out on their own.
        for (int i = 0; i < combatants.length; i++) {
            combatants[i].updateBattle();
        }
        BackdropRenderer.advanceShake(paused);
        if (noticeTimer > 0 && --noticeTimer == 0) {
            notice = null;
        }
        if (bannerTimer > 0) {
            bannerTimer--;
        }
        // Exactly one step handler runs per frame; each handler changes `step` itself when its
        // phase ends.
        switch (step) {
            case TURN_START:
                startTurn();
                break;
            case COMMAND:
                updateCommand();
                break;
            case SKILL_LIST:
                updateSkillList();
                break;
            case TARGET:
                updateTarget();
                break;
            case ACTION:
                updateAction();
                break;
            case TURN_END:
                updateTurnEnd();
                break;
            case WIN:
                // The banner and the rewards show for a moment, then each member's count-up.
                if (++timer > 20 || (timer > 5 && MainCanvas.confirmPressed())) {
                    // Every member's count-up state is reset, but only living members receive the
                    // experience; a member at 0 精 gets an `expGain` of 0.
                    for (int i = 0; i < MainCanvas.partyList.length; i++) {
                        Hero p = MainCanvas.partyList[i];
                        p.animState = 0;
                        p.expGain = 0;
                        if (p.hp > 0) {
                            p.expGain = expGained;
                            p.addExp(expGained);
                        }
                    }
                    step = LEVEL_UP;
                    timer = 0;
                    keyUp = false;
                }
                break;
            case LEVEL_UP: {
                // `done` stays true only when every party member reports `animationDone`; any
                // member still animating is advanced and holds the screen.
                boolean done = true;
                for (int i = 0; i < MainCanvas.partyList.length; i++) {
                    Hero p = MainCanvas.partyList[i];
                    if (!p.animationDone) {
                        p.updateLevelUp();
                        done = false;
                    }
                }
                // After all count-ups finish, the screen closes after 40 more frames, or on
                // confirm once a key release has been seen, so a key held from the win screen does
                // not skip it.
                if (done && (++timer > 40 || (keyUp && MainCanvas.confirmPressed()))) {
                    for (int i = 0; i < MainCanvas.partyList.length; i++) {
                        MainCanvas.partyList[i].clearStatusFlags();
                    }
                    // Battle state 6 is the victory handoff to `MainCanvas`, which then runs its
                    // own teardown.
                    battleStarted = true;
                    MainCanvas.battleState = 6;
                }
                break;
            }
            case LOSE:
                // The loss banner stays 10 to 40 frames; confirm is ignored for the first 10.
                if (++timer > 40 || (timer > 10 && MainCanvas.confirmPressed())) {
                    MainCanvas.battleState = 7;
                }
                break;
            case FLED:
                // Fleeing always leaves after 9 frames and uses the same handoff value (7) as a
                // loss.
                if (++timer > 8) {
                    MainCanvas.battleState = 7;
                }
                break;
        }
    }

    /**
     * A unit counts as alive only with positive 精 and not in mode 13; a unit at 0 精 still in mode
     * 18 is not alive, but it still blocks `updateTurnEnd`.
     */
    private static boolean alive(Hero u) {
        return u.hp > 0 && u.getMode() != 13;
    }

    /** b 是 a 的对手 */
    private static boolean opposed(Hero a, Hero b) {
        // Sides are decided only by phase: below 4 is the party and 4 or above is the enemy, so
        // two enemies are never opposed.
        return (a.phase < 4) != (b.phase < 4);
    }

    /**
     * Returns 0 when the unit is not in the array, so callers always get a valid index.
     */
    private static int indexOf(Hero u) {
        for (int i = 0; i < combatants.length; i++) {
            if (combatants[i] == u) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 选出本回合尚未行动、存活且最靠前的单位；全员行动过则进入下一回合
     */
    private void startTurn() {
        // Re-sorting first means the first unflagged living unit in ascending `turnKey` order is
        // the one that acts.
        sortCombatants(combatants);
        int cur = -1;
        // The first pass looks for a living unit that has not acted; if none is found, a new round
        // starts (counter +1, all flags cleared) and the second pass retries. Finding nothing
        // after that means no unit is alive at all.
        for (int pass = 0; pass < 2 && cur < 0; pass++) {
            for (int i = 0; i < combatants.length; i++) {
                if (alive(combatants[i]) && combatants[i].turnFlag == 0) {
                    cur = i;
                    break;
                }
            }
            if (cur < 0) {
                turnCounter++;
                for (int i = 0; i < combatants.length; i++) {
                    combatants[i].turnFlag = 0;
                }
            }
        }
        // With no living units left, the outcome check decides the battle.
        if (cur < 0) {
            checkEnd();
            return;
        }
        actor = combatants[cur];
        turnOwner = actor;
        actor.turnFlag = 1;
        nextActor = cur;
        // `nextActor` is the next living, unflagged unit after the current one, or the current
        // index when this is the last actor of the round.
        for (int i = cur + 1; i < combatants.length; i++) {
            if (alive(combatants[i]) && combatants[i].turnFlag == 0) {
                nextActor = i;
                break;
            }
        }
        // Defending lasts until the unit's own next turn; buffs count down one per own turn.
        actor.isDefending = false;
        actor.tickBuffs();
        actor.poisonTick();
        // Poison can kill the unit at the start of its own turn; it then skips acting and the
        // turn-end wait of 4 frames lets the death play.
        if (actor.hp <= 0) {
            actor.hp = 0;
            actor.setMode((byte) 18);
            endTurn(4);
            return;
        }
        // Sleep and stun skip the turn.
        if (actor.buffs[7][0] > 0 || actor.buffs[8][0] > 0) {
            endTurn(6);
            return;
        }
        actor.showCursor = true;
        // Party members wait for a command, while enemies choose at once and go straight into the
        // action.
        if (actor.phase < 4) {
            setMode((byte) 1);
            step = COMMAND;
            MainCanvas.clearKeys();
        } else {
            setMode((byte) 2);
            enemyChoose();
        }
    }

    /**
     * `wait` is the number of frames `updateTurnEnd` idles before resolving deaths and the next
     * turn.
     */
    private void endTurn(int wait) {
        actionRunning = false;
        step = TURN_END;
        timer = wait;
    }

    private void updateTurnEnd() {
        if (timer > 0) {
            timer--;
            return;
        }
        // While any fallen unit has not yet reached mode 13, the turn end returns early every
        // frame, so the next turn and the outcome check wait for all death animations.
        for (int i = 0; i < combatants.length; i++) {
            Hero u = combatants[i];
            if (u.hp <= 0 && u.getMode() != 13) {
                // Death waits for mode 18 to fade the damage number (Hero.updateBattle).
                if (u.getMode() != 18) {
                    u.setMode((byte) 18);
                }
                return;
            }
        }
        // Buff expiry belongs to the turn owner, not to `actor`, because a counter-attack replaces
        // `actor` with the defender.
        if (turnOwner != null) {
            turnOwner.showCursor = false;
            turnOwner.expireBuffs();
        }
        sortCombatants(combatants);
        // When `checkEnd()` decides the battle it has already set `step` to WIN or LOSE, so
        // TURN_START is only set while both sides remain.
        if (!checkEnd()) {
            step = TURN_START;
        }
    }

    /**
     * 胜负判定；分出胜负时返回真
     */
    private boolean checkEnd() {
        // Victory is checked before defeat, so a turn in which both sides fall ends as a win.
        boolean enemyLeft = false;
        boolean partyLeft = false;
        for (int i = 0; i < combatants.length; i++) {
            if (alive(combatants[i])) {
                if (combatants[i].phase < 4) {
                    partyLeft = true;
                } else {
                    enemyLeft = true;
                }
            }
        }
        if (!enemyLeft) {
            win();
            return true;
        }
        if (!partyLeft) {
            // `defeatState` stays set after `reset()` so that `MainCanvas` can still read the
            // defeat during teardown.
            defeatState = 1;
            setMode((byte) 4);
            paused = true;
            step = LOSE;
            timer = 0;
            return true;
        }
        return false;
    }

    // ----------------------- 指令 -----------------------

    private boolean commandEnabled(int c) {
        // Defense (4) falls through to the default and is always enabled; only 5 depends on the
        // battle type.
        switch (c) {
            case 0:
                return actor.buffs[6][0] <= 0;
            case 1:
                return actor.buffs[5][0] <= 0 && actor.equipSlots[0][0] > 0;
            case 2:
                return actor.buffs[5][0] <= 0 && actor.hasActiveSkill();
            case 3:
                // The special needs a full gauge, no 定 buff and an ultimate row for this
                // character's phase.
                return rage >= MAX_RAGE && actor.buffs[6][0] <= 0 && GameData.getUltimateData(actor.phase) != null;
            case 5:
                // Story battles are forced.
                return MainCanvas.encounterMonsterIndex != -1;
        }
        return true;
    }

    private void updateCommand() {
        // Up/left keys move the cursor back with wrap: from 0 it gives (0 + 6 - 1) % 6 = 5, the
        // last command.
        if (MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4) || MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2)) {
            selection = (selection + COMMANDS.length - 1) % COMMANDS.length;
        } else if (MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6) || MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8)) {
            selection = (selection + 1) % COMMANDS.length;
        } else if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17)) {
            // A disabled command only shows a notice and stays in the COMMAND step.
            if (!commandEnabled(selection)) {
                showNotice("无法使用");
                return;
            }
            // Leftover skill data, slot and second-hit state from the previous action are cleared
            // before the new one is chosen.
            actData = null;
            actSlot = -1;
            secondHit = false;
            switch (selection) {
                case 0:
                    actKind = 0;
                    beginTarget(false);
                    break;
                case 1:
                case 2:
                    // The list can still be empty (for example, a 法宝 whose skill columns are all
                    // -1), so emptiness is checked again here.
                    buildList(selection == 2);
                    if (listSkills.length == 0) {
                        showNotice("无法使用");
                        return;
                    }
                    listIndex = 0;
                    step = SKILL_LIST;
                    break;
                case 3:
                    actKind = 2;
                    actData = GameData.getUltimateData(actor.phase);
                    // Column 1 of the ultimate row: 0 needs a chosen enemy, and any other value
                    // hits the whole enemy side without choosing a target.
                    if (actData[1] == 0) {
                        beginTarget(false);
                    } else {
                        startAction();
                    }
                    break;
                case 4:
                    actKind = 3;
                    startAction();
                    break;
                case 5:
                    actKind = 4;
                    startAction();
                    break;
            }
        }
    }

    /**
     * 法宝：法宝等级以内的技能；法器：装备槽1-5的技能。返回是否有技能
     */
    private boolean buildList(boolean tools) {
        // Builds two parallel vectors and then copies them into `listSkills` and `listSlots`, so
        // both arrays always have the same length.
        Vector ids = new Vector();
        Vector slots = new Vector();
        if (!tools) {
            short weapon = actor.equipSlots[0][0];
            short[] data = weapon > 0 ? GameData.getItemData(weapon) : null;
            if (data != null) {
                // The last decimal digit of the weapon id gives how many skill columns are open: a
                // weapon id ending in 3 reads columns 1 to 3, limited by the row length, and -1
                // columns are skipped.
                for (int l = 1; l <= weapon % 10 && l < data.length; l++) {
                    if (data[l] != -1) {
                        ids.addElement(new Integer(data[l]));
                        slots.addElement(new Integer(-1));
                    }
                }
            }
        } else {
            // Equipment slots 1 up to the second-to-last are scanned, and each filled slot
            // contributes the skill id in column 1 of its item row.
            for (int s = 1; s < actor.equipSlots.length - 1; s++) {
                if (actor.equipSlots[s][0] > 0) {
                    ids.addElement(new Integer(GameData.getItemData(actor.equipSlots[s][0])[1]));
                    slots.addElement(new Integer(s));
                }
            }
        }
        listSkills = new short[ids.size()];
        listSlots = new byte[ids.size()];
        for (int i = 0; i < listSkills.length; i++) {
            listSkills[i] = (short) ((Integer) ids.elementAt(i)).intValue();
            listSlots[i] = (byte) ((Integer) slots.elementAt(i)).intValue();
        }
        return listSkills.length > 0;
    }

    /**
     * 神不足或法器耐久为0时不能使用
     */
    private boolean usable(int i) {
        // A missing skill row or 神 below the cost in column 9 blocks use; 法宝 entries (slot -1)
        // need no durability, while 法器 entries need durability above 0 in their slot.
        short[] skill = GameData.getSkillData(listSkills[i]);
        if (skill == null || actor.mp < skill[9]) {
            return false;
        }
        return listSlots[i] < 0 || actor.equipSlots[listSlots[i]][1] > 0;
    }

    private void updateSkillList() {
        // The list is known to be non-empty here because `updateCommand` refuses an empty list, so
        // the modulo never divides by zero.
        if (MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2) || MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4)) {
            listIndex = (listIndex + listSkills.length - 1) % listSkills.length;
        } else if (MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8) || MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6)) {
            listIndex = (listIndex + 1) % listSkills.length;
        } else if (MainCanvas.consumeKey(18)) {
            step = COMMAND;
        } else if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17)) {
            if (!usable(listIndex)) {
                short[] skill = GameData.getSkillData(listSkills[listIndex]);
                // The message names the first failing reason: a missing row, then lack of 神, then
                // lack of durability.
                showNotice(skill == null ? "无法使用" : actor.mp < skill[9] ? "神不足" : "耐久不足");
                return;
            }
            actKind = 1;
            actData = GameData.getSkillData(listSkills[listIndex]);
            actSlot = listSlots[listIndex];
            // Target types 0 and 2 open target choice on the opposing side or on the actor's own
            // side; types 1, 3 and 4 start at once with `target` set to the actor, and `applyAll`
            // works out who is hit.
            switch (actData[1]) {
                case 0:
                    beginTarget(false);
                    break;
                case 2:
                    beginTarget(true);
                    break;
                default:
                    target = actor;
                    startAction();
                    break;
            }
        }
    }

    /**
     * 目标选择：存活的敌方（或己方）
     */
    private void beginTarget(boolean allies) {
        // The first valid unit from index 0 is preselected; if none exists, `target` stays null
        // until `updateTarget` retries.
        targetAllies = allies;
        target = null;
        moveTarget(0, 1);
        step = TARGET;
    }

    private boolean targetable(Hero u) {
        // With `targetAllies` false only opponents qualify, and with it true only the actor's own
        // side (the actor included) qualifies; dead units never qualify.
        return alive(u) && (opposed(actor, u) != targetAllies);
    }

    private void moveTarget(int from, int dir) {
        // Scans at most n units from `from` in direction `dir`, wrapping, and stops at the first
        // one that can be targeted; if none can, the target is left unchanged.
        int n = combatants.length;
        for (int k = 0; k < n; k++) {
            // The double modulo keeps negative indices in range: with n = 5, from -1 and k 0, it
            // gives ((-1 % 5) + 5) % 5 = 4.
            int i = ((from + dir * k) % n + n) % n;
            if (targetable(combatants[i])) {
                target = combatants[i];
                targetIndex = i;
                target.setSelected(true);
                return;
            }
        }
    }

    private void updateTarget() {
        // The current target is checked again every frame, so a unit that has died or become
        // invalid is replaced by the first valid one.
        if (target == null || !targetable(target)) {
            moveTarget(0, 1);
        }
        if (MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4) || MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2)) {
            // The search starts one step beyond the current target, so the cursor moves even when
            // that target is the only valid one nearby.
            moveTarget(indexOf(target) - 1, -1);
        } else if (MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6) || MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8)) {
            moveTarget(indexOf(target) + 1, 1);
        } else if (MainCanvas.consumeKey(18)) {
            // Cancel returns to the skill list for skills and to the command bar for attacks and
            // the special.
            target.setSelected(false);
            step = actKind == 1 ? SKILL_LIST : COMMAND;
        } else if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17)) {
            target.setSelected(false);
            startAction();
        }
    }

    /**
     * 敌人行动：按 rolePro[16]/[17] 使用技能，否则攻击一名存活的队员
     */
    private void enemyChoose() {
        // Clears the previous action's skill data, slot and second-hit state so they never carry
        // over.
        actData = null;
        actSlot = -1;
        secondHit = false;
        short[] role = GameData.getRoleProData(actor.phase);
        // An enemy uses its skill only when its role row has columns 16 and 17, a skill id above 0
        // and no 封 buff, and when a 0..99 roll falls below the chance in column 17.
        if (role.length > 17 && role[16] > 0 && actor.buffs[5][0] <= 0 && DrawUtil.randomInt(100) < role[17]) {
            short[] skill = GameData.getSkillData(role[16]);
            if (skill != null && actor.mp >= skill[9]) {
                actKind = 1;
                actData = skill;
                target = actor;
                // A single-enemy skill picks a random living opponent; a whole-side or self skill
                // keeps `target` as the actor, which `applyAll` ignores for whole-side skills.
                if (skill[1] == 0) {
                    target = randomTarget(false);
                } else if (skill[1] == 2) {
                    // The weakest living ally gets the help.
                    for (int i = 0; i < combatants.length; i++) {
                        Hero u = combatants[i];
                        // Compares integer 精 percentages, starting from the actor itself: an actor
                        // at 80/100 (80%) gives way to an ally at 30/120 (25%). Ties keep the
                        // earlier choice.
                        if (alive(u) && !opposed(actor, u) && u.hp * 100 / u.getMaxHp() < target.hp * 100 / target.getMaxHp()) {
                            target = u;
                        }
                    }
                }
                startAction();
                return;
            }
        }
        // A bound enemy can neither attack nor use its special; it waits.
        if (actor.buffs[6][0] > 0) {
            endTurn(6);
            return;
        }
        // Enemies either use their skill or make a plain attack; they never defend, flee or use a
        // special.
        actKind = 0;
        target = randomTarget(false);
        startAction();
    }

    private Hero randomTarget(boolean allies) {
        // Counts the valid units first and then returns the pick-th one in array order, so each
        // valid unit is equally likely.
        int count = 0;
        for (int i = 0; i < combatants.length; i++) {
            if (alive(combatants[i]) && opposed(actor, combatants[i]) != allies) {
                count++;
            }
        }
        int pick = DrawUtil.randomInt(count);
        for (int i = 0; i < combatants.length; i++) {
            if (alive(combatants[i]) && opposed(actor, combatants[i]) != allies && pick-- == 0) {
                return combatants[i];
            }
        }
        // Reached only when no valid unit was found in the second pass.
        return actor;
    }

    // ----------------------- 行动 -----------------------

    private void startAction() {
        // Every action, whether chosen by a party member or by an enemy, enters through here with
        // the sub-step and timer at 0.
        setMode((byte) 2);
        step = ACTION;
        actionStep = 0;
        timer = 0;
        actionRunning = true;
    }

    private void updateAction() {
        // Attacks and counters share the walk-in animation; skills and specials share the casting
        // sequence; defense and flight resolve on their first frame.
        switch (actKind) {
            case 0:
            case 5:
                updateAttack();
                break;
            case 1:
            case 2:
                updateSkill();
                break;
            case 3:
                // 防御：少量神回复，受到的伤害减半直到下次行动
                actor.restoreMp(actor.getMaxMp() / 10 + 1);
                actor.isDefending = true;
                endTurn(8);
                break;
            case 4:
                // A successful flight skips the normal turn end and goes straight to the FLED
                // screen.
                if (fleeRoll()) {
                    showNotice("逃跑成功");
                    step = FLED;
                    timer = 0;
                } else {
                    showNotice("逃跑失败");
                    endTurn(8);
                }
                break;
        }
    }

    /**
     * 逃跑：50% 加上我方最快与敌方最快的速度差，限 10%-90%
     */
    private boolean fleeRoll() {
        // Only the fastest living unit on each side counts.
        int mine = 0;
        int theirs = 0;
        for (int i = 0; i < combatants.length; i++) {
            Hero u = combatants[i];
            if (alive(u)) {
                if (u.phase < 4) {
                    mine = Math.max(mine, u.getSpeed());
                } else {
                    theirs = Math.max(theirs, u.getSpeed());
                }
            }
        }
        // For example, the fastest party member at 30 and the fastest enemy at 55 give 25%, while
        // 90 against 10 gives 130, clamped to 90.
        int chance = 50 + mine - theirs;
        chance = Math.max(10, Math.min(90, chance));
        return DrawUtil.randomInt(100) < chance;
    }

    /**
     * 攻击与反击：上前、出手、命中、退回，之后可能出现快速反应键
     */
    private void updateAttack() {
        // Sub-steps: 0 pose, 1 approach, 2 hit and return, 3 decide on a follow-up key prompt, 4
        // run the prompt.
        switch (actionStep) {
            case 0:
                actionRunning = true;
                actor.setMode((byte) 5);
                actionStep = 1;
                timer = 0;
                break;
            case 1: {
                // Step in front of the target: party members stand right of it, enemies left.
                int tx = target.drawX + (actor.phase < 4 ? 40 : -40);
                // Each frame closes half of the remaining distance (100 px becomes 50, 25, 12 and
                // so on); the fourth frame snaps exactly to the standing spot.
                actor.drawX += (tx - actor.drawX) / 2;
                actor.drawY += (target.drawY - actor.drawY) / 2;
                if (++timer >= 4) {
                    actor.drawX = tx;
                    actor.drawY = target.drawY;
                    actionStep = 2;
                    timer = 0;
                }
                break;
            }
            case 2:
                // Damage lands on the third frame of the swing, and the attacker jumps back to its
                // formation spot on the sixth.
                if (++timer == 3) {
                    strike(actor, target, 100);
                }
                if (timer >= 6) {
                    actor.drawX = actor.battleX;
                    actor.drawY = actor.battleY;
                    if (alive(actor)) {
                        actor.setMode((byte) 4);
                    }
                    actionStep = 3;
                }
                break;
            case 3:
                // Only a plain attack that is not already a second hit and where both units still
                // live can offer a prompt, so neither a counter (kind 5) nor a second hit can
                // chain again.
                if (actKind == 0 && !secondHit && alive(target) && alive(actor)) {
                    // A party attacker gets a 50% chance of a second-hit prompt; if that roll
                    // fails or the attacker is an enemy, the counter check follows.
                    if (actor.phase < 4 && DrawUtil.randomInt(100) < 50) {
                        openQte(actor, (byte) 1);
                        return;
                    }
                    // A party member who was attacked may get a 40% counter prompt, but not while
                    // under 定, 眠 or 晕.
                    if (target.phase < 4 && target.buffs[6][0] <= 0 && target.buffs[7][0] <= 0
                            && target.buffs[8][0] <= 0 && DrawUtil.randomInt(100) < 40) {
                        openQte(target, (byte) 2);
                        return;
                    }
                }
                // No prompt: the turn ends after a 6-frame wait.
                endTurn(6);
                break;
            case 4:
                updateQte();
                break;
        }
    }

    /**
     * 技能与必杀：发动、命中所有目标、（必杀）按键追加
     */
    private void updateSkill() {
        // Sub-steps: 0 cast and pay the cost, 1 apply, 2 decide on the special's follow-up prompt,
        // 4 run the prompt, 5 the follow-up hit.
        switch (actionStep) {
            case 0:
                actor.setMode((byte) 6);
                addEffect(MainCanvas.fadongAni, actor);
                if (actKind == 1) {
                    actor.consumeMp(actData[9]);
                    // Only a 法器 skill (slot above 0) uses durability; 法宝 skills carry slot -1.
                    if (actSlot > 0) {
                        actor.equipSlots[actSlot][1]--;
                    }
                } else {
                    // The special uses up the whole gauge and shows its banner for 12 frames.
                    rage = 0;
                    bannerTimer = 12;
                }
                actionStep = 1;
                timer = 0;
                break;
            case 1:
                // Effects land on frame 6 and the cast ends on frame 12.
                if (++timer == 6) {
                    if (actKind == 1) {
                        applyAll(actData[1], actData[2], actData[3], actData[4], actData[5], actData[6], actData[7],
                                actData[8], actData[11], actData[10] == 1);
                    } else {
                        // A special row has no heal or buff columns in its first hit, so these are
                        // passed as 0, -1 and no cure.
                        applyAll(actData[1], actData[2], actData[3], actData[4], 0, -1, 0, 0, 0, false);
                    }
                }
                if (timer >= 12) {
                    if (alive(actor)) {
                        actor.setMode((byte) 4);
                    }
                    actionStep = 2;
                }
                break;
            case 2:
                // The follow-up prompt appears only after a special, and only while the caster
                // lives and opponents remain.
                if (actKind == 2 && alive(actor) && opponentsLeft()) {
                    openQte(actor, (byte) 3);
                } else {
                    endTurn(6);
                }
                break;
            case 4:
                updateQte();
                break;
            case 5:
                // 必杀的追加技
                if (++timer == 1) {
                    actor.setMode((byte) 6);
                    // A single target that died from the first hit is replaced by a random living
                    // opponent.
                    if (!alive(target)) {
                        target = randomTarget(false);
                    }
                }
                if (timer == 5) {
                    // The follow-up uses special columns 9 (effect), 5 (damage %) and 6 to 8 (buff
                    // slot, turns, value), and its buff always lands because the chance passed is
                    // 0.
                    applyAll(actData[1], actData[9], actData[3], actData[5], 0, actData[6], actData[7], actData[8], 0, false);
                }
                if (timer >= 10) {
                    if (alive(actor)) {
                        actor.setMode((byte) 4);
                    }
                    endTurn(6);
                }
                break;
        }
    }

    private boolean opponentsLeft() {
        for (int i = 0; i < combatants.length; i++) {
            if (alive(combatants[i]) && opposed(actor, combatants[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 快速反应键：qteTick 小于10时按5键成功
     */
    private void openQte(Hero unit, byte kind) {
        // The prompt effect is attached to the unit that must answer: the attacker for a second
        // hit or special follow-up, and the defender for a counter.
        qteUnit = unit;
        qteKind = kind;
        qteTick = 0;
        unit.qteEffect = new CartoonPlayer(MainCanvas.qteAni);
        unit.qteEffect.setAnimation(0);
        // Clearing the key buffer stops a press made before the prompt from counting.
        actionRunning = false;
        actionStep = 4;
        MainCanvas.clearKeys();
    }

    private void updateQte() {
        qteTick++;
        // The tick rises before the check, so presses count on ticks 1 to 9; ticks 10 and 11 only
        // let the prompt linger, and tick 12 closes it as a miss.
        boolean hit = qteTick < 10 && (MainCanvas.consumeKey(5) || MainCanvas.consumeKey(14));
        if (!hit && qteTick < 12) {
            return;
        }
        // The prompt ends either way, and the action resumes.
        qteUnit.qteEffect = null;
        actionRunning = true;
        if (!hit) {
            endTurn(6);
            return;
        }
        addEffect(MainCanvas.qte2Ani, qteUnit);
        // A timely press also has a chance to fill the gauge for the special.
        if (DrawUtil.randomInt(100) < 20) {
            // A success also has a 20% chance (roll 0..19 of 0..99) to fill the gauge completely.
            rage = MAX_RAGE;
        }
        switch (qteKind) {
            case 1:
                // The attack replays from sub-step 0 with `secondHit` set, which blocks a further
                // prompt.
                secondHit = true;
                actionStep = 0;
                break;
            case 2: {
                // The defender becomes the actor and strikes the original attacker; `turnOwner`
                // still holds the unit whose turn this is.
                Hero attacker = actor;
                actor = target;
                target = attacker;
                actKind = 5;
                actionStep = 0;
                break;
            }
            case 3:
                // Jumps to the follow-up hit with a fresh frame count.
                actionStep = 5;
                timer = 0;
                break;
        }
    }

    /**
     * 普通攻击一次：暴击判定、伤害、受击
     */
    private void strike(Hero a, Hero t, int percent) {
        // `Hero.rollCritical` reads `targetIndex`, so it must be set before the roll.
        targetIndex = indexOf(t);
        boolean critical = a.rollCritical();
        int damage = damage(a, t, percent, a.getElement());
        if (critical) {
            // A critical hit doubles the final damage, element rate included.
            damage <<= 1;
        }
        t.takeDamage(damage);
        hitReact(t);
    }

    /**
     * 伤害 = 武*百分比 - 防/2（至少1），浮动 90%-110%，再乘属性倍率
     */
    private static int damage(Hero a, Hero t, int percent, int element) {
        // Attack 50 at 100% against defense 30 gives 50 - 15 = 35; a variance roll of 100 keeps
        // 35, and fire against ice then gives 35 * 150 / 100 = 52.
        int d = a.getAttack() * percent / 100 - t.getDefense() / 2;
        if (d < 1) {
            d = 1;
        }
        // `randomInt(21)` adds 0..20, so the factor runs from 90% to 110%; the floor of 1 applies
        // before this step.
        d = d * (90 + DrawUtil.randomInt(21)) / 100;
        return d * elementRate(element, t.getElement()) / 100;
    }

    /**
     * 火克冰, 冰克雷, 雷克火；空不受影响
     */
    private static int elementRate(int attack, int defend) {
        // 空 on either side, or the same element on both, is neutral.
        if (attack == 3 || defend == 3 || attack == defend) {
            return 100;
        }
        // These three pairs are the advantaged matchups; every other pairing of different non-空
        // elements is the reverse and halves the damage.
        if ((attack == 1 && defend == 0) || (attack == 0 && defend == 2) || (attack == 2 && defend == 1)) {
            return 150;
        }
        return 50;
    }

    private static void hitReact(Hero t) {
        // Mode 18 starts the death animation that `updateTurnEnd` waits on, while mode 7 is the
        // hit reaction.
        t.setMode((byte) (t.hp <= 0 ? 18 : 7));
        BackdropRenderer.resetFrames();
    }

    /**
     * 按目标类型作用于目标（单体为 target）
     */
    private void applyAll(int targetType, int effectId, int element, int percent, int healPercent, int buff,
            int turns, int value, int chance, boolean cure) {
        // Type 1 hits every opponent of the actor, type 3 hits the actor's whole side including
        // itself, and every other type hits only `target`; dead units are always skipped.
        for (int i = 0; i < combatants.length; i++) {
            Hero u = combatants[i];
            boolean hit;
            switch (targetType) {
                case 1:
                    hit = opposed(actor, u);
                    break;
                case 3:
                    hit = !opposed(actor, u);
                    break;
                default:
                    hit = u == target;
                    break;
            }
            if (hit && alive(u)) {
                applyTo(u, effectId, element, percent, healPercent, buff, turns, value, chance, cure);
            }
        }
    }

    private void applyTo(Hero t, int effectId, int element, int percent, int healPercent, int buff, int turns,
            int value, int chance, boolean cure) {
        addEffect(getSkillSprite(effectId), t);
        // Skill damage uses the skill's own element, not the caster's, and it never crits.
        if (percent > 0) {
            numberType = 0;
            t.takeDamage(damage(actor, t, percent, element));
            hitReact(t);
        }
        if (healPercent > 0) {
            t.heal(t.getMaxHp() * healPercent / 100);
        }
        if (cure) {
            t.clearMidBuffs();
        }
        // A buff needs a slot of 0 or more and a target that survived the damage above; a chance
        // of 0 or less always lands, otherwise a 0..99 roll must fall below it.
        if (buff >= 0 && t.hp > 0 && (chance <= 0 || DrawUtil.randomInt(100) < chance)) {
            // The unit's buff queue is trimmed before the new buff is added.
            t.trimBuffQueue();
            t.applyBuff((byte) buff, turns, (short) value);
        }
    }

    private void addEffect(CartoonData data, Hero at) {
        if (data == null) {
            return;
        }
        // Only 8 effects can play at once; when all slots are busy the new effect is silently
        // dropped.
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] == null) {
                effects[i] = new CartoonPlayer(data);
                effects[i].setAnimation(0);
                // The effect stays where the unit was standing when it was spawned and does not
                // follow the unit afterwards.
                effects[i].posX = at.drawX;
                effects[i].posY = at.drawY;
                return;
            }
        }
    }

    private void showNotice(String text) {
        // The notice lasts 12 frames of `update()`; a new notice replaces the old one and restarts
        // the count.
        notice = text;
        noticeTimer = 12;
    }

    // ----------------------- 胜利 -----------------------

    private int expGained = 0;

    /**
     * 胜利：经验、法魂、掉落、侠义榜完成与素材
     */
    private void win() {
        // Entering WIN sets up the win screen; the experience itself is only handed out when that
        // screen closes in `update()`.
        setMode((byte) 3);
        paused = true;
        step = WIN;
        timer = 0;
        expGained = 0;
        int soul = 0;
        for (int i = 0; i < enemies.length; i++) {
            short[] role = GameData.getRoleProData(enemies[i].phase);
            // Each enemy gives column 11 times its level in experience and column 12 times its
            // level in 法魂; for example, two enemies with 5 in column 11 at levels 3 and 4 give 15
            // + 20 = 35. Rows too short to have these columns give nothing.
            if (role.length > 12) {
                expGained += role[11] * enemies[i].unitLevel;
                soul += role[12] * enemies[i].unitLevel;
            }
        }
        // 法魂 is added to the shared pool at once, while the experience waits for the WIN step.
        Hero.soulPoints += soul;
        Vector lines = new Vector();
        lines.addElement("经验 " + expGained);
        lines.addElement("法魂 " + soul);
        // Every drop row of the encounter group rolls on its own, so several items, or none, can
        // drop.
        if (MainCanvas.encounterId >= 0 && GameData.dropData != null) {
            for (int i = 0; i < GameData.dropData.length; i++) {
                short[] row = GameData.dropData[i];
                if (row[0] == MainCanvas.encounterId && DrawUtil.randomInt(100) < row[3]) {
                    GameData.addGained(row[1], row[2]);
                    lines.addElement(GameData.getItemStrings(row[1])[0] + " x" + row[2]);
                }
            }
        }
        // Encounter index -2 marks a 侠义榜 battle: its stage is completed, its column-5 material is
        // always given, and its column-6 material is given only when that column is above 0.
        if (MainCanvas.encounterMonsterIndex == -2) {
            short[] stage = GameData.getHeroData(mapLevel);
            GameData.completeStage(mapLevel);
            if (stage != null) {
                GameData.addGained(stage[5], (short) 1);
                lines.addElement(GameData.getItemStrings(stage[5])[0] + " x1");
                if (stage[6] > 0) {
                    GameData.addGained(stage[6], (short) 1);
                    lines.addElement(GameData.getItemStrings(stage[6])[0] + " x1");
                }
            }
        }
        // The reward lines are fixed here and only drawn afterwards.
        rewardLines = new String[lines.size()];
        lines.copyInto(rewardLines);
        for (int i = 0; i < combatants.length; i++) {
            combatants[i].showCursor = false;
            combatants[i].selected = false;
            combatants[i].isDefending = false;
        }
    }

    // ======================= 绘制 =======================

    public void paint(Graphics g) {
        // The full-screen clip is restored in case an earlier draw narrowed it.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        BackdropRenderer.drawBackdrop(g);
        // The level-up screen replaces the whole battle view with one panel per living member,
        // stacked 62 px apart.
        if (step == LEVEL_UP) {
            int y = 20;
            for (int i = 0; i < MainCanvas.partyList.length; i++) {
                if (MainCanvas.partyList[i].hp > 0) {
                    MainCanvas.partyList[i].drawInfoPanel(g, 10, y, 220, 55);
                    y += 62;
                }
            }
            return;
        }
        // The command bar lies under the units, so the lowest member of a full party stays in sight.
        if (step == COMMAND || step == SKILL_LIST) {
            drawCommands(g);
        }
        // Units far back (smaller drawY) first.
        Hero[] order = new Hero[combatants.length];
        // A copy is sorted so that the turn order kept in `combatants` is not disturbed by draw
        // order.
        System.arraycopy(combatants, 0, order, 0, order.length);
        for (int i = 1; i < order.length; i++) {
            Hero h = order[i];
            int j = i - 1;
            while (j >= 0 && order[j].drawY > h.drawY) {
                order[j + 1] = order[j];
                j--;
            }
            order[j + 1] = h;
        }
        for (int i = 0; i < order.length; i++) {
            order[i].drawInBattle(g);
        }
        // Finished effects are freed after their last draw, which makes their slots available to
        // `addEffect` again.
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                effects[i].drawAtPos(g, MainCanvas.menuOpen);
                if (effects[i].finished) {
                    effects[i] = null;
                }
            }
        }
        for (int i = 0; i < order.length; i++) {
            Hero u = order[i];
            // Only units with a running number timer draw a number, and all of them use the one
            // shared `numberType` style.
            if (u.hpNumberTimer > 0 || u.mpNumberTimer > 0) {
                u.drawDamageNumber(g, u.hpNumberTimer, u.mpNumberTimer, u.getNumberImage(numberType), numberType);
            }
        }
        drawHud(g);
        if (step == SKILL_LIST) {
            drawSkillList(g);
        }
        // The key prompt image hangs 90 px above the unit for as long as its prompt effect exists.
        if (qteUnit != null && qteUnit.qteEffect != null) {
            g.drawImage(MenuScreen.fiveKeyImage, qteUnit.drawX, qteUnit.drawY - 90, Graphics.HCENTER | Graphics.TOP);
        }
        // The special banner is only drawn for a party actor; enemies never set it.
        if (bannerTimer > 0 && actor != null && actor.phase < 4) {
            Image kill = actor.phase == 0 ? MenuScreen.killAImage : actor.phase == 1 ? MenuScreen.killBImage
                    : actor.phase == 2 ? MenuScreen.killCImage : MenuScreen.killDImage;
            g.drawImage(kill, MainCanvas.screenWidth >> 1, 90, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (step == WIN) {
            g.drawImage(MenuScreen.winImage, MainCanvas.screenWidth >> 1, 50, Graphics.HCENTER | Graphics.TOP);
            DrawUtil.setTextColor(0xFFFFFF);
            for (int i = 0; rewardLines != null && i < rewardLines.length; i++) {
                DrawUtil.drawText(g, rewardLines[i], MainCanvas.screenWidth >> 1, 120 + i * 16, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (step == LOSE) {
            g.drawImage(MenuScreen.loseImage, MainCanvas.screenWidth >> 1, 90, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (notice != null) {
            DrawUtil.setTextColor(0xFFFFFF);
            DrawUtil.drawText(g, notice, MainCanvas.screenWidth >> 1, 30, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * 底部：气槽、当前角色头像、队员精/神
     */
    private void drawHud(Graphics g) {
        // The HUD block starts at y 246 and fills the bottom of the screen; each party member's
        // bars sit 18 px below the previous one.
        int top = 246;
        g.setColor(0);
        g.fillRect(0, top - 8, MainCanvas.screenWidth, MainCanvas.screenHeight - top + 8);
        Image qi = MenuScreen.qiImage;
        g.setColor(0x2E2E2E);
        g.fillRect(4, top - 6, qi.getWidth(), qi.getHeight());
        // The gauge is cut from the full image in proportion: an image 120 px wide at rage 15
        // shows 120 * 15 / 30 = 60 px.
        DrawUtil.drawRegion(g, qi, 0, 0, qi.getWidth() * rage / MAX_RAGE, qi.getHeight(), 4, top - 6, 0);
        // The portrait shows the acting party member, or the first party member while an enemy
        // acts or between turns.
        Hero head = actor != null && actor.phase < 4 ? actor : MainCanvas.partyList[0];
        Image face = head.phase == 0 ? MenuScreen.headLongImage : head.phase == 1 ? MenuScreen.headYingImage
                : head.phase == 2 ? MenuScreen.headHaImage : MenuScreen.headNongImage;
        g.drawImage(MenuScreen.fireHeadFrameImage, 4, MainCanvas.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(face, 4, MainCanvas.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        for (int i = 0; i < MainCanvas.partyList.length; i++) {
            MainCanvas.partyList[i].drawHpMpBars(g, 0, top + i * 18, MainCanvas.partyList[i].phase);
        }
    }

    /**
     * 指令条：fireMenu 横排六格，选中格上方箭头与名称
     */
    private void drawCommands(Graphics g) {
        Image menu = MenuScreen.fireMenuImage;
        // The menu image is split into six equal cells, one per command.
        int cell = menu.getWidth() / COMMANDS.length;
        int x = (MainCanvas.screenWidth - menu.getWidth()) >> 1;
        int y = 236 - menu.getHeight();
        g.drawImage(menu, x, y, 0);
        for (int i = 0; i < COMMANDS.length; i++) {
            // Each disabled command gets a dark diagonal stroke across its cell.
            if (!commandEnabled(i)) {
                g.setColor(0x404040);
                g.drawLine(x + i * cell + 2, y + 2, x + i * cell + cell - 3, y + menu.getHeight() - 3);
            }
        }
        // The arrow bobs by one pixel on alternate animation frames above the centre of the
        // selected cell.
        g.drawImage(MenuScreen.fireMenuArrowImage, x + selection * cell + (cell >> 1), y - MainCanvas.animFrame % 2,
                Graphics.HCENTER | Graphics.BOTTOM);
        DrawUtil.setTextColor(commandEnabled(selection) ? 0xECC449 : 0x808080);
        DrawUtil.drawText(g, COMMANDS[selection], MainCanvas.screenWidth >> 1, y - 32, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * 技能列表：名称、神消耗、法器耐久
     */
    private void drawSkillList(Graphics g) {
        // The box grows upward from y 120: three skills give a height of 12 + 48 = 60 and a top at
        // y 60.
        int h = 12 + listSkills.length * 16;
        int y = 120 - h;
        drawBorderBox(g, 50, y, 140, h);
        for (int i = 0; i < listSkills.length; i++) {
            short[] skill = GameData.getSkillData(listSkills[i]);
            String[] names = GameData.getSkillStrings(listSkills[i]);
            String line = (names != null ? names[0] : "") + " 神" + (skill != null ? skill[9] : 0);
            // 法器 entries add current and maximum durability, with the maximum taken from column 2
            // of the item row.
            if (listSlots[i] > 0) {
                line += " " + actor.equipSlots[listSlots[i]][1] + "/" + GameData.getItemData(actor.equipSlots[listSlots[i]][0])[2];
            }
            DrawUtil.setTextColor(i == listIndex ? 0xECC449 : usable(i) ? 0xFFFFFF : 0x808080);
            DrawUtil.drawText(g, line, 58, y + 6 + i * 16, 0);
        }
    }
}
