/*
 * Drives the game running in the emulator in two ways: the first two tests press keys on the real
 * canvas while the game loop runs on its own thread, and the rest build a level by hand with
 * quick() and call Level, Tiles, Board, Bonuses and Game methods directly. Every check reads the
 * shared static singletons Game.instance, Tiles.instance, Board.instance and Level.instance, plus
 * private MessageScreen and score-canvas fields read by reflection. Key-driven steps wait with
 * shown or dealt instead of fixed sleeps, because the loop moves the screens forward at its own
 * pace.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Quick game: levels, pause and Continue, game over to the high-score entry; then the rules they rest on. */
public class QuickGameTest {
	/**
	 * The reflected int field arrives boxed as an Integer, so it is cast and unboxed here.
	 */
	static int field(Object o, String name) {
		return ((Integer) Emu.field(o, name)).intValue();
	}

	/** Waits until MessageScreen shows state s (0 play, 1 level, 2 complete, 3 game over, 4 pause) with its message laid out. */
	static void shown(final int s) throws InterruptedException {
		// The instanceof check comes first so that field() is only asked for state and textState
		// on a MessageScreen.
		Emu.waitFor(new Emu.Cond() { public boolean ok() {
			Object m = GameScreen2.currentScreen;
			return m instanceof MessageScreen && field(m, "state") == s && field(m, "textState") == s;
		} });
	}

	/**
	 * The count of waiting containers rises above zero only once a wave is dealt after the level
	 * message is dismissed, so firing before this would hit an empty field.
	 */
	static void dealt() throws InterruptedException {
		Emu.waitFor(new Emu.Cond() { public boolean ok() { return Tiles.instance.pendingCount > 0; } });
	}

	@Test
	public void quickGamePlaysLevelsPausesAndContinues() throws Exception {
		Emu.menu();
		Emu.choose(0); // New game
		shown(1);
		Game game = Game.instance;
		Tiles tiles = Tiles.instance;
		assertEquals(0, game.level);
		assertEquals(100, game.remainingScore);
		Emu.pause(150);
		assertEquals(0, tiles.pendingCount); // nothing is dealt under the message
		Emu.press(Emu.SOFT_LEFT); // OK
		dealt();
		assertEquals(8, tiles.pendingCount); // world 0: every column, waiting at the top
		assertFalse(tiles.busy);
		int x = Board.instance.getPlatformX();
		Emu.press(Emu.LEFT);
		assertTrue(Board.instance.getPlatformX() < x);
		x = Board.instance.getPlatformX();
		Emu.press(Emu.RIGHT);
		assertTrue(Board.instance.getPlatformX() > x);
		// Columns are treated as 30 pixels wide, eight across the 240-pixel screen, and adding 15
		// picks the nearest one; for example, x 100 gives 115 / 30 = column 3.
		int column = (Board.instance.getPlatformX() + 15) / 30;
		Emu.press(Emu.FIRE);
		// The fired column's container goes to state 2, and the waiting count drops from 8 to 7.
		assertEquals(2, tiles.blockStates[column]);
		assertEquals(7, tiles.pendingCount);
		assertEquals(1, game.score);
		assertEquals(99, game.remainingScore);
		// to the target: a full battery fires over five columns
		game.batteryLevel = 2;
		// With only 2 points left, one shot spread over several columns is enough to reach the
		// target.
		game.remainingScore = 2;
		Emu.pause(100); // a frame takes the battery into powerLevel
		Emu.press(Emu.FIRE);
		assertTrue(game.remainingScore <= 0);
		shown(2); // level complete once the bursts are gone
		int score = game.score;
		Emu.press(Emu.SOFT_LEFT);
		shown(1);
		assertEquals(1, game.level);
		// The target is 100 plus 20 per level, so level 1 gives 120, matching the cases in
		// targetAndContainerTypesGrowWithTheLevel.
		assertEquals(120, game.remainingScore);
		// Only the first record is read; it holds score, remaining target and level as three ints
		// in that order.
		RecordStore rs = RecordStore.openRecordStore("quick", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.enumerateRecords(null, null, false).nextRecord()));
		rs.closeRecordStore();
		assertEquals(score, in.readInt());
		assertEquals(120, in.readInt());
		assertEquals(1, in.readInt());
		// level 2: one shot, then pause and MENU
		Emu.press(Emu.SOFT_LEFT);
		dealt();
		Emu.press(Emu.FIRE);
		assertTrue(game.score > score);
		score = game.score;
		Emu.press(Emu.SOFT_RIGHT);
		shown(4);
		Emu.press(Emu.SOFT_RIGHT);
		assertTrue(GameScreen2.currentScreen instanceof PlayScreen);
		// Leaving the pause through MENU releases the level, so Continue has to rebuild it from
		// what was saved.
		assertNull(Level.instance);
		Emu.choose(1); // Continue
		shown(1);
		assertEquals(1, Game.instance.level);
		assertEquals(score, Game.instance.score);
		assertEquals(3, Tiles.instance.pendingCount);
	}

	@Test
	public void gameOverOpensTheHighScoreEntryOverTheMenu() throws Exception {
		Emu.menu();
		Emu.choose(0);
		shown(1);
		Emu.press(Emu.SOFT_LEFT);
		dealt();
		Emu.press(Emu.FIRE);
		GameMidlet.instance.pauseApp(); // the MIDlet paused: the game too
		shown(4);
		Emu.press(Emu.SOFT_LEFT); // RESUME
		shown(0);
		Game.instance.energy = 0;
		shown(3);
		Emu.press(Emu.SOFT_LEFT);
		assertTrue(GameScreen2.currentScreen instanceof PlayScreen);
		assertSame(GameMidlet.swapper, Display.getDisplay(GameMidlet.instance).getCurrent());
		assertEquals(0, field(GameMidlet.swapper, "state")); // entering the name
	}

	/** A new quick game driven by hand while the loop runs the main menu. */
	static Level quick() throws Exception {
		Emu.menu();
		Emu.pause(100);
		// Releasing first makes getInstance(0) build a new level, and newGame resets the game
		// values the tests then set by hand.
		Level.releaseLevel();
		Resources.loadGameResources();
		Resources.loadBlocksResources(0);
		Level level = Level.getInstance(0);
		level.newGame();
		return level;
	}

	/**
	 * Resets the tiles and deals one wave, then returns the indices of the columns left waiting
	 * (state 0) as a digit string such as "0246". Each dealt type must be below getMaxActive or be
	 * the bonus type 110.
	 */
	static String wave(Level level) {
		Tiles tiles = Tiles.instance;
		tiles.reset();
		level.initNewBlocks();
		String s = "";
		for (int i = 0; i < 8; i++) {
			if (tiles.blockStates[i] == 0) {
				assertTrue(tiles.blockTypes[i] < level.getMaxActive() || tiles.blockTypes[i] == 110);
				s += i;
			}
		}
		return s;
	}

	@Test(timeout = 20000)
	public void wavesFollowTheWorldsPatterns() throws Exception {
		Level level = quick();
		Game game = Game.instance;
		game.level = 2;
		assertEquals("01234567", wave(level));
		// The delay is 6000 less 600 per level, so level 2 gives 4800.
		assertEquals(6000 - 2 * 600, Tiles.instance.blockDelays[3]);
		game.level = 5;
		assertEquals("0246", wave(level));
		assertEquals("1357", wave(level));
		game.level = 10;
		// The counter is reset so that the level-10 cycle of paired columns starts at 07; the
		// fifth wave shows it wrapping back after four.
		game.patternCounter = 0;
		assertEquals("07", wave(level));
		assertEquals("16", wave(level));
		assertEquals("25", wave(level));
		assertEquals("34", wave(level));
		assertEquals("07", wave(level));
		// from level 15: (level - 15) / 3 + 1 random columns, none drawn twice
		for (int i = 0; i < 30; i++) {
			game.level = 15;
			// The wave is random, so it is drawn 30 times; level 15 gives (15 - 15) / 3 + 1 = 1
			// column and level 24 gives (24 - 15) / 3 + 1 = 4.
			assertEquals(1, wave(level).length());
			game.level = 24;
			assertEquals(4, wave(level).length());
		}
		game.level = 40;
		assertEquals("01234567", wave(level));
	}

	@Test
	public void targetAndContainerTypesGrowWithTheLevel() throws Exception {
		Level level = quick();
		Game game = Game.instance;
		// Each row is {level, target score, highest container type count}; for example, level 7
		// gives 100 + 7 * 20 = 240.
		int[][] cases = {{0, 100, 3}, {7, 240, 5}, {30, 700, 8}};
		for (int i = 0; i < cases.length; i++) {
			game.level = cases[i][0];
			assertEquals(cases[i][1], level.getTargetScore());
			assertEquals(cases[i][2], level.getMaxActive());
			wave(level);
		}
		// a bonus container when the countdown runs out, and a new countdown
		game.level = 0;
		game.bonusCountdown = 1;
		wave(level);
		assertEquals(110, Tiles.instance.blockTypes[0]);
		// The new countdown must fall between 17 and 32, as written in the bounds.
		assertTrue(game.bonusCountdown >= 24 - 7 && game.bonusCountdown < 40 - 7);
		// career: from the chosen map and its order counter
		Level.releaseLevel();
		level = Level.getInstance(1);
		Profile.instance.selectedMap = 2;
		Profile.instance.mapProgress[2] = 4;
		level.newGame();
		// A career map with progress 4 gives 100 + 4 * 3 * 20 = 340, the same figure the quick
		// game gives at level 12.
		assertEquals(100 + 4 * 3 * 20, Game.instance.remainingScore);
		assertEquals(4, level.getMaxActive());
		Profile.instance.mapProgress[2] = 18;
		assertEquals(8, level.getMaxActive());
	}

	/** Fires from column 4 (the robot's start) on a container of the type given; the points won. */
	static int shoot(int type) {
		Tiles tiles = Tiles.instance;
		// Columns 3 to 5 all get the same type, so a shot reaching past column 4 would show; at
		// power 0 only column 4 changes.
		for (int i = 3; i <= 5; i++) {
			tiles.blockStates[i] = 0;
			tiles.blockTypes[i] = type;
		}
		int score = Game.instance.score;
		// One update with fire set and one with it cleared stand for a single press and release.
		KeyHandler.fire = true;
		Board.update();
		KeyHandler.fire = false;
		Board.update();
		assertEquals(2, tiles.blockStates[4]);
		return Game.instance.score - score;
	}

	@Test
	public void sameTypeRaisesTheComboAnotherResetsItAndTheScoreBonusDoubles() throws Exception {
		quick();
		Game game = Game.instance;
		// Same-type shots earn 1, 2, 3 as the combo grows, and another type drops back to 1. The
		// score bonus timer then doubles the next one to 4, and after the combo times out a 2
		// follows, so the total is 13.
		assertEquals(1, shoot(2));
		assertEquals(0, Tiles.instance.blockStates[3]); // power 0: its own column only
		assertEquals(0, Tiles.instance.blockStates[5]);
		assertEquals(2, shoot(2));
		assertEquals(3, shoot(2));
		assertEquals(2, game.combo); // x3 on the status bar
		assertEquals(1, shoot(5));
		assertEquals(0, game.combo);
		game.scoreBonusTimer = 400;
		assertEquals(4, shoot(5));
		// the combo ends when its time runs out
		game.comboTimer = 1;
		game.updateTimers();
		assertEquals(0, game.combo);
		assertEquals(2, shoot(5));
		assertEquals(13, game.score);
		assertEquals(100 - 13, game.remainingScore);
	}

	@Test
	public void aCrashCostsTenEnergyAndNoEnergyEndsTheGame() throws Exception {
		Level level = quick();
		Game game = Game.instance;
		Tiles tiles = Tiles.instance;
		tiles.blockStates[2] = 0;
		// The first update leaves this container waiting and the second sets it falling.
		tiles.blockDelays[2] = 100;
		tiles.update();
		assertEquals(0, tiles.blockStates[2]);
		tiles.update();
		assertEquals(1, tiles.blockStates[2]);
		assertTrue(tiles.busy);
		// The loop stops after 100 updates even if the container never lands; the landing takes 10
		// from the starting energy of 100.
		for (int i = 0; i < 100 && tiles.blockStates[2] == 1; i++) tiles.update();
		assertEquals(90, game.energy);
		assertEquals(8, tiles.pendingCount); // the next wave
		assertFalse(level.checkEnd());
		tiles.reset();
		tiles.blockStates[6] = 1;
		// The container starts 31 pixels above the platform, so one update lands it; energy 5 less
		// 10 is checked as 0, not -5.
		tiles.blockY[6] = Board.platformY - 31;
		game.energy = 5;
		tiles.update();
		assertEquals(0, game.energy);
		assertTrue(level.checkEnd());
		assertEquals(0, tiles.pendingCount); // no wave after the end
	}

	@Test
	public void theLevelEndsOnTargetOnceTheFieldIsCalm() throws Exception {
		Level level = quick();
		Tiles tiles = Tiles.instance;
		// With the target already met, completion depends only on whether the field is calm.
		Game.instance.remainingScore = 0;
		for (int i = 0; i < 4; i++) {
			tiles.blockStates[i] = 0;
			tiles.blockDelays[i] = 1000;
		}
		tiles.update();
		assertFalse(level.isLevelComplete()); // four waiting
		tiles.blockStates[0] = 1;
		tiles.blockStates[3] = 2;
		tiles.update();
		assertFalse(level.isLevelComplete()); // one falling
		tiles.blockStates[0] = 2;
		Enemies.instance.createBurst(0, 100, 1);
		tiles.update();
		assertFalse(level.isLevelComplete()); // a burst showing
		// Each paint moves the bursts on, and 20 paints are enough for this burst to finish.
		for (int i = 0; i < 20; i++) Enemies.instance.paint(Image.createImage(240, 320).getGraphics());
		assertTrue(level.isLevelComplete());
	}

	static void catchBonus(Level level, int kind) {
		// The bonus is placed at the robot's x, 4 pixels above the platform, so one
		// updateSubsystems call catches it.
		Bonuses.instance.createBonus(Board.instance.getPlatformX(), Board.platformY - 4, kind);
		level.updateSubsystems();
	}

	@Test
	public void eachCaughtBonusHasItsEffect() throws Exception {
		Level level = quick();
		Game game = Game.instance;
		game.energy = 50;
		catchBonus(level, 0);
		assertEquals(50, game.score);
		assertEquals(50, game.remainingScore);
		assertTrue(game.scoreBonusTimer > 0);
		catchBonus(level, 1);
		// The energy bonus adds 16 to 50, and the next catches add 100 credits and then one power
		// level.
		assertEquals(66, game.energy);
		catchBonus(level, 2);
		assertEquals(100, game.credits);
		assertEquals(0, game.powerLevel);
		catchBonus(level, 3);
		assertEquals(1, game.powerLevel);
		int x = Board.instance.getPlatformX();
		KeyHandler.right = true;
		Board.update();
		KeyHandler.right = false;
		// One update with right held moves the robot 6 pixels; after bonus kind 4 the next move is
		// 10.
		assertEquals(x + 6, Board.instance.getPlatformX());
		catchBonus(level, 4);
		KeyHandler.right = true;
		Board.update();
		KeyHandler.right = false;
		assertEquals(x + 6 + 10, Board.instance.getPlatformX());
		// out of the robot's reach: not caught
		Bonuses.instance.createBonus(0, Board.platformY - 4, 2);
		level.updateSubsystems();
		assertEquals(100, game.credits);
		// a bonus container drops one that falls to the robot
		game.bonusDisplayTimer = 0;
		x = Board.instance.getPlatformX();
		// The column under the robot gets the bonus type 110, and fire stays held across up to 100
		// updates until the dropped bonus is caught.
		Tiles.instance.blockStates[(x + 15) / 30] = 0;
		Tiles.instance.blockTypes[(x + 15) / 30] = 110;
		KeyHandler.fire = true;
		for (int i = 0; i < 100 && game.bonusDisplayTimer == 0; i++) level.updateSubsystems();
		KeyHandler.fire = false;
		assertTrue(game.bonusDisplayTimer > 0);
	}

	@Test
	public void theWorldChangesEveryFiveLevels() throws Exception {
		Level level = quick();
		Game game = Game.instance;
		Object blocks = Resources.blocks, background = Resources.background;
		game.level = 3;
		game.combo = 2;
		// nextLevel returns true only when the world, and with it the block and background art,
		// changes. Going from level 3 stays in world 0, while 4 to 5 and 9 to 10 each move one
		// world on; the combo is cleared in either case.
		assertFalse(level.nextLevel());
		assertEquals(0, game.world);
		assertSame(blocks, Resources.blocks);
		assertEquals(0, game.combo);
		assertTrue(level.nextLevel());
		assertEquals(5, game.level);
		assertEquals(1, game.world);
		assertEquals(200, game.remainingScore);
		assertNotSame(blocks, Resources.blocks);
		assertNotSame(background, Resources.background);
		game.level = 9;
		assertTrue(level.nextLevel());
		assertEquals(2, game.world);
		game.level = 14;
		assertFalse(level.nextLevel()); // the third world's art goes on
		assertEquals(2, game.world);
	}

	static int[] state(Game g, Tiles t) {
		int[] s = {g.score, g.remainingScore, g.level, g.world, g.energy, g.credits, g.bonusCountdown, g.patternCounter,
				g.headLevel, g.trunkLevel, g.armsLevel, g.gearsLevel, g.batteryLevel, 0, t.blockTypes[2], t.blockDelays[2], t.blockY[5]};
		// The eight block states are folded into one number, multiplying by 3 and adding each
		// state plus 1.
		for (int i = 0; i < 8; i++) s[13] = s[13] * 3 + t.blockStates[i] + 1;
		return s;
	}

	@Test
	public void saveAndLoadKeepTheGameAndItsContainers() throws Exception {
		Level level = quick();
		Game g = Game.instance;
		Tiles t = Tiles.instance;
		g.score = 321; g.remainingScore = 55; g.level = 7; g.world = 1; g.energy = 40; g.credits = 250; g.bonusCountdown = 9;
		g.patternCounter = 3; g.headLevel = 1; g.trunkLevel = 2; g.armsLevel = 1; g.gearsLevel = 2; g.batteryLevel = 1;
		t.blockStates[2] = 0; t.blockTypes[2] = 110; t.blockDelays[2] = 700;
		t.blockStates[5] = 1; t.blockY[5] = 120;
		int[] saved = state(g, t);
		level.saveGame();
		Level.releaseLevel();
		level = Level.getInstance(0);
		level.newGame();
		level.loadGame();
		assertArrayEquals(saved, state(Game.instance, Tiles.instance));
		// After loading, the two containers set at columns 2 and 5 are live again, and the field
		// reports busy.
		assertEquals(2, Tiles.instance.pendingCount);
		assertTrue(Tiles.instance.busy);
	}
}
