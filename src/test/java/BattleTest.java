import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Battles as the game starts them, through MainCanvas's battle states (1 transition, 2 set-up, 3/4
 * start, 5 Battle.update, 6/7/99 teardown) with the party's own Hero units, driven by the keys:
 * the roaming monster of 机关林 (map 2) fled from, beaten and lost to, a challenge from the 侠义榜
 * board, and the scripted boss battle (script command 18) that restores the party. The tests run
 * in this order on one game; the loss to the title comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    /**
     * Values of Battle's private step field: 1 waits for a command, 3 for a target. 6 and up shows
     * a result, with 6 a win and 8 a loss.
     */
    static final int COMMAND = 1, TARGET = 3, WIN = 6, LOSE = 8;
    /**
     * Positions of the commands in the ring of six that selection moves round.
     */
    static final int ATTACK = 0, SPECIAL = 3, DEFEND = 4, FLEE = 5;
    static MainCanvas mc;

    @BeforeClass
    public static void start() throws Exception {
        mc = GameHarness.newGame();
    }

    static int step() throws Exception {
        return ((Number) GameHarness.get(Battle.class, Battle.getInstance(), "step")).intValue();
    }

    static Hero lead() {
        return MainCanvas.partyList[0];
    }

    /** Waits until a party member may choose a command (or the battle is over). */
    static void awaitCommand() throws Exception {
        // The battleState clause ends the wait when the battle has already left state 5, so a
        // finished battle does not time out here.
        GameHarness.waitFor(() -> MainCanvas.battleState != 5 || step() == COMMAND || step() >= WIN, 20000);
    }

    /** Enters 机关林 three tiles east of its roaming monster and walks west into it. */
    static Hero[] meetTheMonster() throws Exception {
        mc.eventFlags[0] = 4; // after the boss: no map-2 script starts by itself, enemies are level 1
        GameHarness.enterMap(2, 27, 5);
        GameHarness.frames(2);
        // Walking west stops as soon as battleState leaves 0, that is, once the encounter has
        // begun.
        GameHarness.hold(GameHarness.LEFT, () -> MainCanvas.battleState != 0, 10000);
        // Read before the battle runs, so the caller can sum rewards over this list.
        Hero[] foes = Battle.enemies;
        GameHarness.waitFor(() -> MainCanvas.battleState == 5, 10000);
        awaitCommand();
        return foes;
    }

    /** Chooses a command with the arrow keys (the shorter way round the six) and confirms it. */
    static void command(int index) throws Exception {
        // RIGHT is taken as moving up the ring. From 1 to 5 the distance right is (5 - 1 + 6) % 6
        // = 4, more than 3, so two LEFT presses go 1, 0, 5.
        while (Battle.getInstance().selection != index)
            GameHarness.press((index - Battle.getInstance().selection + 6) % 6 <= 3 ? GameHarness.RIGHT : GameHarness.LEFT);
        GameHarness.press(GameHarness.FIRE);
    }

    /** Attacks the first enemy offered each turn until the battle shows its result. */
    static void attackUntilTheEnd() throws Exception {
        fightUntilTheEnd(ATTACK);
    }

    /** Gives the same command every turn (attacking the first enemy offered) until the battle shows its result. */
    static void fightUntilTheEnd(int choice) throws Exception {
        // A battle that never reaches a result fails after 60 seconds instead of hanging the run.
        long end = System.currentTimeMillis() + 60000;
        while (MainCanvas.battleState == 5 && step() < WIN) {
            assertTrue("the battle never ends", System.currentTimeMillis() < end);
            // Enemy turns and animations show other steps, which only need waiting.
            if (step() == COMMAND)
                command(choice);
            else if (step() == TARGET)
                GameHarness.press(GameHarness.FIRE);
            else
                Thread.sleep(20);
        }
    }

    /**
     * The experience a win should give: each foe's role value 11 times its level, e.g. 3 at level
     * 4 adds 12.
     */
    static int exp(Hero[] foes) {
        int sum = 0;
        for (int i = 0; i < foes.length; i++)
            sum += GameData.getRoleProData(foes[i].phase)[11] * foes[i].unitLevel;
        return sum;
    }

    @Test
    public void a_fleeingMayFailAndThenEndsTheBattleOnTheMapWithNothingGained() throws Exception {
        int exp = lead().exp, soul = Hero.soulPoints;
        meetTheMonster();
        // Kept from before the battle so its active flag can be checked once the map is back.
        Hero monster = ((Hero[]) GameHarness.get(MainCanvas.class, mc, "spriteList"))[MainCanvas.encounterMonsterIndex];
        // DrawUtil's shared dice are swapped out, and the finally block puts the saved ones back
        // so later tests roll normally even after a failed assertion.
        java.util.Random dice = (java.util.Random) GameHarness.get(DrawUtil.class, null, "random");
        try {
            GameHarness.set(DrawUtil.class, null, "random", new FixedRandom(99)); // every roll fails
            command(FLEE);
            GameHarness.waitFor(() -> "逃跑失败".equals(GameHarness.get(Battle.class, Battle.getInstance(), "notice")), 5000);
            awaitCommand(); // the enemies have had their turn
            assertEquals(5, MainCanvas.battleState);
            GameHarness.set(DrawUtil.class, null, "random", new FixedRandom(0)); // every roll succeeds
            command(FLEE);
            GameHarness.waitFor(() -> MainCanvas.battleState == 0, 10000);
        } finally {
            GameHarness.set(DrawUtil.class, null, "random", dice);
        }
        // State 7 is the map taking keys again.
        assertEquals(7, GameHarness.state());
        assertEquals(2, MainCanvas.currentMapId);
        assertTrue("the monster stays on the map", monster.active);
        assertEquals(exp, lead().exp);
        assertEquals(soul, Hero.soulPoints);
    }

    @Test
    public void b_beatingTheMonsterGivesExperienceAndSoulLevelsUpAndRemovesIt() throws Exception {
        Hero lead = lead();
        lead.unitLevel = 12; // strong enough to end each battle with a blow per enemy
        lead.hp = lead.getMaxHp();
        int toNext = lead.getExpToNext();
        lead.exp = toNext - 5; // 5 short of the next level
        int level = lead.unitLevel, soul = Hero.soulPoints;
        Hero[] foes = meetTheMonster();
        Hero monster = ((Hero[]) GameHarness.get(MainCanvas.class, mc, "spriteList"))[MainCanvas.encounterMonsterIndex];
        int gained = exp(foes);
        // Any gain of 10 or more covers the 5-point shortfall, leaving gained - 5 on the new
        // level, e.g. 12 gives 7.
        assertTrue(gained >= 10);
        Battle.rage = Battle.MAX_RAGE; // the 气 gauge is full: 必杀 strikes every enemy at once
        command(SPECIAL);
        GameHarness.waitFor(() -> step() >= WIN, 20000);
        assertEquals(WIN, step());
        // the rewards, then the level-up panel count up by themselves
        GameHarness.waitFor(() -> MainCanvas.battleState == 0, 30000);
        assertEquals(7, GameHarness.state());
        assertFalse("the beaten monster leaves the map", monster.active);
        assertEquals(level + 1, lead.unitLevel);
        assertEquals(gained - 5, lead.exp);
        assertEquals(lead.getMaxHp(), lead.hp); // a level-up restores 精
        assertTrue(Hero.soulPoints > soul);
    }

    @Test
    public void c_aChallengeFromTheBoardIsWonMarkedDoneAndRewarded() throws Exception {
        // Counts held before the challenge, so the asserts below check only what this win adds.
        int stone = GameData.getGainedAmount((short) 9001), bone = GameData.getGainedAmount((short) 9002);
        mc.eventFlags[0] = 4;
        GameHarness.enterMap(3, 4, 4); // next to the elder 村长
        GameHarness.frames(2);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameHarness.shown(0) != null, 5000); // his line
        while (GameHarness.shown(1) == null)
            GameHarness.press(GameHarness.FIRE);
        EventScript menu = GameHarness.shown(1);
        // Waits until the whole caption is shown before moving the selection.
        GameHarness.waitFor(() -> menu.phase == menu.caption.length(), 5000);
        GameHarness.press(GameHarness.DOWN); // 侠义榜
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameHarness.state() == 27, 5000);
        // Row 0 is the first stage: column 0 its id, column 1 its clear count, which starts at 0.
        short stage = GameData.stageData[0][0];
        assertEquals(0, GameData.stageData[0][1]);
        GameHarness.press(GameHarness.FIRE); // the first stage
        GameHarness.press(GameHarness.LEFT); // 是
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> MainCanvas.battleState == 5, 10000);
        // The enemy comes from the stage's hero data, value 2.
        assertEquals(GameData.getHeroData(stage)[2], Battle.enemies[0].phase);
        awaitCommand();
        attackUntilTheEnd();
        assertEquals(WIN, step());
        GameHarness.waitFor(() -> MainCanvas.battleState == 0, 30000);
        assertEquals(7, GameHarness.state());
        assertEquals(1, GameData.stageData[0][1]);
        assertEquals(stage + 1, GameData.stageData[1][0]); // the next stage of the group is offered
        assertEquals(stone + 2, GameData.getGainedAmount((short) 9001)); // the first clear's drop + material
        assertEquals(bone + 1, GameData.getGainedAmount((short) 9002));
        // back on the map, the role menu opens again
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitFor(() -> MenuScreen.isOpen, 3000);
        while (MenuScreen.isOpen)
            GameHarness.press(GameHarness.RIGHT_SOFT);
    }

    @Test
    public void d_losingTheScriptedBossBattleRestoresThePartyAndTheStoryGoesOn() throws Exception {
        // Flag 3 lets the boss script start on the north shore.
        mc.eventFlags[0] = 3;
        lead().hp = 1;
        GameHarness.enterMap(2, 1, 4); // the north shore, where the boss waits
        while (MainCanvas.battleState == 0) {
            // Until the battle begins, every key goes to the running script.
            assertTrue(mc.eventRunning);
            GameHarness.press(GameHarness.FIRE); // 有妖气！
        }
        // Set by the script before the battle, so the party is restored after a loss.
        assertTrue(Battle.restoreAfter);
        assertEquals(150, Battle.enemies[0].phase);
        GameHarness.waitFor(() -> MainCanvas.battleState == 5, 10000);
        awaitCommand();
        command(FLEE);
        // FLEE is refused, and the battle stays on choosing a command.
        assertEquals("a story battle cannot be fled", COMMAND, step());
        // With 1 精 and only defending, the party loses.
        fightUntilTheEnd(DEFEND);
        assertEquals(LOSE, step());
        while (MainCanvas.battleState != 0)
            GameHarness.press(GameHarness.FIRE); // past the banner
        assertEquals(7, GameHarness.state());
        assertEquals(lead().getMaxHp(), lead().hp);
        // At most 20 presses, so a script that keeps running cannot loop forever.
        for (int i = 0; mc.eventRunning && i < 20; i++)
            GameHarness.press(GameHarness.FIRE); // 哈格: 我来帮你！
        assertEquals(4, mc.eventFlags[0]);
        assertEquals(2, MainCanvas.partyList.length);
        assertEquals(2, MainCanvas.partyList[1].phase);
    }

    @Test
    public void e_losingAMapBattleEndsTheGameAtTheTitle() throws Exception {
        GameHarness.game().eventFlags[1] = 1; // the key was taken
        // Every member at 1 so defending turns end in a loss.
        for (int i = 0; i < MainCanvas.partyList.length; i++)
            MainCanvas.partyList[i].hp = 1;
        meetTheMonster();
        fightUntilTheEnd(DEFEND);
        assertEquals(LOSE, step());
        GameHarness.waitFor(() -> GameHarness.state() == 6, 10000);
        assertEquals(0, MainCanvas.battleState);
        // a new game from there starts with none of the story flags of the lost one
        while (GameHarness.state() == 6)
            GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameHarness.state() == 7 && MainCanvas.currentMapId == 0, 20000);
        assertArrayEquals(new short[10], GameHarness.game().eventFlags);
    }

    /** Dice that always roll the same number (below the bound). */
    static final class FixedRandom extends java.util.Random {
        final int value;

        FixedRandom(int value) {
            this.value = value;
        }

        public int nextInt(int bound) {
            // Clamped to bound - 1 so the value stays inside the range nextInt(bound) allows. 99
            // with bound 100 gives 99.
            return Math.min(value, bound - 1);
        }

        /**
         * Unclamped. Random's other methods still draw from the real generator.
         */
        public int nextInt() {
            return value;
        }
    }
}
