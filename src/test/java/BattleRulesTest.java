import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The battle's rules, in battles started the way script command 18 starts them
 * (TransitionHelper.initSceneData: the party is restored afterwards, so each case ends by losing
 * quickly, or is won at once), played with the keys; the dice are fixed where a rule would otherwise be left to
 * chance. The party is 百紫隆 and 哈格, as after the boss of 机关林.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleRulesTest {
    /**
     * Values of BattleTest.step() for each battle stage, and the command menu entries passed to
     * BattleTest.command.
     */
    static final int COMMAND = BattleTest.COMMAND, SKILL_LIST = 2, TARGET = BattleTest.TARGET, ACTION = 4, LOSE = BattleTest.LOSE;
    static final int ATTACK = 0, TOOL = 2, SPECIAL = 3, DEFEND = 4;
    /**
     * One game is shared by every case, and the cases run in name order, so each must leave the
     * party restored for the next.
     */
    static MainCanvas mc;
    static Random dice;

    @BeforeClass
    public static void start() throws Exception {
        mc = GameHarness.newGame();
        dice = (Random) GameHarness.get(DrawUtil.class, null, "random");
        // Set before entering the map, so the map loads with the story past the boss.
        mc.eventFlags[0] = 4; // after the boss: 哈格 has joined (as script command 20 adds her)
        GameHarness.enterMap(2, 6, 4);
        Hero sara = MainCanvas.heroList[2] = new Hero();
        sara.configureUnit(2, MainCanvas.heroList[0].tileY, MainCanvas.heroList[0].tileX, 1, 3);
        // Appended at the end of the party, after 百紫隆.
        MainCanvas.partyList = DrawUtil.appendActor(MainCanvas.partyList, (short) MainCanvas.partyList.length, sara);
        mc.buildSortedEntities();
    }

    @After
    public void realDice() throws Exception {
        // Runs even after a failed case, so later cases start with the game's own dice.
        GameHarness.set(DrawUtil.class, null, "random", dice);
    }

    static void roll(int value) throws Exception {
        GameHarness.set(DrawUtil.class, null, "random", new BattleTest.FixedRandom(value));
    }

    static int step() throws Exception {
        return BattleTest.step();
    }

    static Object field(String name) throws Exception {
        return GameHarness.get(Battle.class, Battle.getInstance(), name);
    }

    static Hero longer() {
        return MainCanvas.partyList[0]; // 百紫隆: 雷, 速 10
    }

    static Hero sara() {
        return MainCanvas.partyList[1]; // 哈格: 速 12
    }

    /** Starts a battle as script command 18 does (party restored afterwards) and waits for the first command. */
    static Hero[] battle(int level, int... phases) throws Exception {
        EventScript cmd = new EventScript();
        // data[1] is the command, data[3] the enemy count, data[4] their level, data[5] on the
        // enemy phases.
        cmd.data = new short[5 + phases.length];
        cmd.data[1] = 18;
        cmd.data[2] = 1;
        cmd.data[3] = (short) phases.length;
        cmd.data[4] = (short) level;
        for (int i = 0; i < phases.length; i++)
            cmd.data[5 + i] = (short) phases[i];
        TransitionHelper.initSceneData(cmd);
        // Read right away, before the battle starts moving.
        Hero[] foes = Battle.enemies;
        // Battle state 5 is the one in which commands are taken.
        GameHarness.waitFor(() -> MainCanvas.battleState == 5, 10000);
        BattleTest.awaitCommand();
        return foes;
    }

    /** The unit whose turn it is once a command may be given. */
    static Hero nextCommand() throws Exception {
        BattleTest.awaitCommand();
        assertEquals(5, MainCanvas.battleState);
        return (Hero) field("turnOwner");
    }

    /** Ends the battle by losing it quickly; the scripted battle restores the party. */
    static void loseQuickly() throws Exception {
        // Standing members drop to 1 精 so the enemies finish them fast; downed ones stay at 0.
        for (int i = 0; i < MainCanvas.partyList.length; i++)
            if (MainCanvas.partyList[i].hp > 0)
                MainCanvas.partyList[i].hp = 1;
        BattleTest.fightUntilTheEnd(DEFEND);
        assertEquals(LOSE, step());
        while (MainCanvas.battleState != 0)
            GameHarness.press(GameHarness.FIRE);
        // After the scripted loss every member is back at full 精.
        for (int i = 0; i < MainCanvas.partyList.length; i++)
            assertEquals(MainCanvas.partyList[i].getMaxHp(), MainCanvas.partyList[i].hp);
    }

    /** Ends the battle quickly: every enemy is left with 1 精 and the lead's 必杀 (a full gauge) beats them all. */
    static void winQuickly() throws Exception {
        for (int i = 0; i < Battle.enemies.length; i++)
            if (Battle.enemies[i].hp > 0)
                Battle.enemies[i].hp = 1;
        nextCommand();
        // A full gauge is what makes SPECIAL usable; without it the command shows 无法使用.
        Battle.rage = Battle.MAX_RAGE;
        BattleTest.command(SPECIAL);
        GameHarness.waitFor(() -> step() >= BattleTest.WIN, 10000);
        assertEquals(BattleTest.WIN, step());
        while (MainCanvas.battleState != 0)
            GameHarness.press(GameHarness.FIRE); // past the rewards and the level-up panel
    }

    /** Waits for the quick-key prompt (the 5 key over a unit) and answers it or lets it pass. */
    static Hero prompt(boolean press) throws Exception {
        GameHarness.waitFor(() -> step() == ACTION && Battle.actionStep == 4 && field("qteUnit") != null
                && ((Hero) field("qteUnit")).qteEffect != null || step() == COMMAND, 10000);
        assertEquals("no quick-key prompt", 4, Battle.actionStep);
        Hero unit = (Hero) field("qteUnit");
        assertNotNull(unit.qteEffect);
        if (press)
            GameHarness.press(GameHarness.FIRE);
        return unit;
    }

    @Test
    public void a_turnsGoBySpeedEnemiesStrikeTheStandingAndCommandsNeedTheirMeans() throws Exception {
        roll(50); // no critical hits, no enemy skills, no prompts; enemies strike the last one standing in turn order
        sara().hp = 0; // down since an earlier battle, though the fastest
        Hero foe = battle(1, 100)[0]; // 速 8
        Hero lead = nextCommand();
        // 哈格 is the fastest but down, so she is sorted last.
        assertArrayEquals("by speed, the downed last", new Hero[] { longer(), foe, sara() }, Battle.combatants);
        assertSame(longer(), lead);

        short durability = lead.equipSlots[1][1];
        lead.mp = 0; // no 神 left
        BattleTest.command(TOOL);
        assertEquals(SKILL_LIST, step());
        GameHarness.press(GameHarness.FIRE); // 治疗
        assertEquals("神不足", field("notice"));
        assertEquals(SKILL_LIST, step());
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(COMMAND, step());
        BattleTest.command(SPECIAL); // the gauge is not full
        assertEquals("无法使用", field("notice"));
        assertEquals(COMMAND, step());

        lead.mp = lead.getMaxMp();
        lead.hp = lead.getMaxHp() / 2;
        int cost = GameData.getSkillData(GameData.getItemData(lead.equipSlots[1][0])[1])[9];
        assertTrue(cost > 0);
        BattleTest.command(TOOL);
        GameHarness.press(GameHarness.FIRE); // 治疗
        assertEquals(TARGET, step());
        GameHarness.press(GameHarness.FIRE); // on himself, the one standing
        int[] hp = turns(lead, foe, lead);
        assertEquals(lead.getMaxMp() - cost, lead.mp);
        assertEquals(durability - 1, lead.equipSlots[1][1]);
        assertTrue(hp[0] > lead.getMaxHp() / 2);
        int blow = hp[0] - hp[1];
        assertTrue(blow > 1);
        assertEquals(0, sara().hp);
        assertEquals("the downed member is never struck", 0, sara().hpNumberTimer);

        lead.mp = 0;
        BattleTest.command(DEFEND);
        hp = turns(lead, foe, lead);
        // Defending restores a tenth of the max 神 plus 1, e.g. 45 gives 5.
        assertEquals(lead.getMaxMp() / 10 + 1, lead.mp);
        // Integer halving of the earlier blow.
        assertEquals("defending halves the blow", blow / 2, hp[0] - hp[1]);

        int before = foe.hp;
        Battle.rage = Battle.MAX_RAGE;
        BattleTest.command(SPECIAL); // 百紫隆's 必杀 strikes every enemy: no target to choose
        GameHarness.waitFor(() -> foe.hp < before, 5000);
        // The full gauge empties, then the 必杀's own hit adds 3.
        assertEquals("the gauge empties; the blow adds 3", 3, Battle.rage);
        loseQuickly();
    }

    /**
     * After a command: the units whose turns follow, up to the next command, must be `expected`;
     * returns the lead's 精 as each of them began.
     */
    static int[] turns(Hero lead, Hero... expected) throws Exception {
        int[] hp = new int[expected.length];
        Hero last = (Hero) field("turnOwner");
        long end = System.currentTimeMillis() + 20000;
        for (int t = 0; t < expected.length; ) {
            assertTrue("the turns stop", System.currentTimeMillis() < end);
            Hero owner = (Hero) field("turnOwner");
            // A turn counts only when the owner changes, so two turns in a row by one unit are
            // seen as one.
            if (owner != last) {
                assertSame("turn " + t, expected[t], owner);
                hp[t++] = lead.hp;
                last = owner;
            }
            Thread.sleep(3);
        }
        BattleTest.awaitCommand();
        return hp;
    }

    @Test
    public void b_fireIceAndThunderBeatEachOtherInARing() throws Exception {
        roll(50);
        sara().hp = 0;
        Hero[] foes = battle(1, 100, 101, 102, 103); // 冰, 火, 雷, 空
        nextCommand();
        Battle.rage = Battle.MAX_RAGE;
        BattleTest.command(SPECIAL); // 百紫隆's 必杀: 雷, on every enemy
        GameHarness.waitFor(() -> foes[3].hpNumberTimer > 0, 5000);
        int plain = foes[2].hpAmount;
        assertEquals(plain, foes[3].hpAmount);
        // 150 % against the beaten element, 50 % against the one that beats it: a plain 40 is 60
        // on 火 and 20 on 冰.
        assertEquals("雷 beats 火", plain * 150 / 100, foes[1].hpAmount);
        assertEquals("冰 beats 雷", plain * 50 / 100, foes[0].hpAmount);
        loseQuickly();
    }

    @Test
    public void c_theQuickKeyGivesASecondBlowACounterAndTheSpecialsFollowUp() throws Exception {
        roll(30); // the prompts open (second blow < 50 %, counter < 40 %); no critical hits, no enemy skills
        sara().hp = 0;
        Hero foe = battle(12, 101)[0];
        Hero lead = nextCommand();
        int hp = foe.hp;
        BattleTest.command(ATTACK);
        GameHarness.press(GameHarness.FIRE);
        assertSame(lead, prompt(true));
        GameHarness.waitFor(() -> (Boolean) field("secondHit"), 3000); // he strikes again
        GameHarness.waitFor(() -> field("turnOwner") == foe, 5000);
        int twice = hp - foe.hp;
        hp = foe.hp;
        assertSame(lead, prompt(true)); // the enemy strikes; 百紫隆 strikes back
        nextCommand();
        // The counter deals half of the doubled blow, rounded down.
        assertEquals(twice / 2, hp - foe.hp);

        Battle.rage = Battle.MAX_RAGE;
        BattleTest.command(SPECIAL);
        assertSame(lead, prompt(true));
        GameHarness.waitFor(() -> foe.buffs[8][0] > 0, 5000); // the follow-up stuns: 3 turns
        // The turn count is stored one higher than applied: 3 turns reads 4.
        assertEquals(3 + 1, foe.buffs[8][0]);
        winQuickly();
    }

    @Test
    public void d_poisonAndStunLastTheirTurnsAndABlowEndsSleep() throws Exception {
        roll(50);
        sara().hp = 0;
        Hero foe = battle(5, 100)[0];
        Hero lead = nextCommand();
        foe.trimBuffQueue();
        foe.applyBuff((byte) 4, 1, (short) 0); // 毒, 1 turn
        foe.trimBuffQueue();
        foe.applyBuff((byte) 8, 2, (short) 0); // 晕, 2 turns
        // The 毒 tick grows with the foe's level: level 5 loses 35 per turn.
        int tick = foe.unitLevel * 5 + 10;
        int[] foeHp = new int[4], leadHp = new int[4];
        for (int round = 0; round < 4; round++) {
            foeHp[round] = foe.hp;
            leadHp[round] = lead.hp;
            if (round < 3) {
                BattleTest.command(DEFEND);
                nextCommand();
            }
        }
        int start = foeHp[0];
        // A 1-turn 毒 ticks once; the 精 then holds.
        assertArrayEquals(new int[] { start, start - tick, start - tick, start - tick }, foeHp);
        assertEquals("stunned for two turns", leadHp[0], leadHp[2]);
        assertTrue("then it strikes again", leadHp[3] < leadHp[2]);

        foe.trimBuffQueue();
        foe.applyBuff((byte) 7, 3, (short) 0); // 眠, 3 turns, but a blow wakes it
        int before = lead.hp;
        BattleTest.command(ATTACK);
        GameHarness.press(GameHarness.FIRE);
        nextCommand();
        assertEquals(0, foe.buffs[7][0]);
        assertTrue("awake and striking", lead.hp < before);
        winQuickly();
    }

    @Test
    public void e_aStatLoweredUntilItRanOutMayBeRaisedAgain() throws Exception {
        roll(50);
        sara().hp = 0;
        Hero foe = battle(1, 100)[0];
        nextCommand();
        foe.trimBuffQueue();
        foe.applyBuff((byte) 1, 1, (short) -5); // 防 lowered, 1 turn
        for (int round = 0; round < 2; round++) {
            BattleTest.command(DEFEND);
            nextCommand();
        }
        assertEquals("run out", 0, foe.buffs[1][0]);
        foe.trimBuffQueue();
        foe.applyBuff((byte) 1, 2, (short) 5); // 防 raised, 2 turns
        assertEquals(2 + 1, foe.buffs[1][0]);
        assertEquals(5, foe.buffs[1][1]);
        winQuickly();
    }

    @Test
    public void f_aGainOfUnderTenExperienceCountsUpWithoutAKey() throws Exception {
        roll(50);
        sara().hp = 0;
        short[] monster = GameData.getRoleProData(100);
        short given = monster[11];
        // The shared monster table is changed in place and restored in finally, so later cases see
        // the real value.
        monster[11] = 5; // experience given per level
        try {
            longer().exp = 0;
            Hero foe = battle(1, 100)[0];
            foe.hp = 1;
            nextCommand();
            Battle.rage = Battle.MAX_RAGE;
            BattleTest.command(SPECIAL);
            GameHarness.waitFor(() -> step() >= BattleTest.WIN, 10000);
            // No key is pressed: a gain under ten must finish counting by itself.
            GameHarness.waitFor(() -> MainCanvas.battleState == 0, 20000); // no key: the count-up ends by itself
        } finally {
            monster[11] = given;
        }
        // Level 1 at 5 per level gives exactly 5.
        assertEquals(5, longer().exp);
    }
}
