import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Career: orders on three maps paid into the career's credits, the shop's parts, the unlock and clear rules, the save. */
public class CareerTest {
	/** The laid-out text lines (CareerScreen's and MessageScreen's messages), joined. */
	static String shown() {
		StringBuffer b = new StringBuffer();
		// Joins SoundManager's laid-out lines. Whitespace is collapsed so a line break does not
		// split a match.
		Object[] lines = GameMidlet.soundManager.lines.toArray();
		for (int i = 0; i < lines.length; i++) b.append(' ').append(lines[i]);
		return b.toString().replaceAll("\\s+", " ");
	}

	static boolean shows(String text) {
		return shown().contains(text.replaceAll("\\s+", " "));
	}

	static String text(String key) {
		return GameMidlet.texts.get(key);
	}

	/** Waits for the text of key on screen. */
	static void see(final String key) throws InterruptedException {
		Emu.waitFor(new Emu.Cond() { public boolean ok() { return shows(text(key)); } });
	}

	static void waitScreen(final Class c) throws InterruptedException {
		Emu.waitFor(new Emu.Cond() { public boolean ok() { return c.isInstance(GameScreen2.currentScreen); } });
	}

	/** Presses a key on the career screen (it acts on the press) and lets its text slide (10 frames) end. */
	static void press(int key) throws InterruptedException {
		GameMidlet.mainCanvas.keyPressed(key);
		GameMidlet.mainCanvas.keyReleased(key);
		Emu.pause(600);
	}

	/** Whether white text (a soft key's label) shows inside the bottom bar, below the text panel, from x0 to x1. */
	static boolean labelInBar(int x0, int x1) {
		// Rendered at 240x320, the size the bar positions in these tests assume.
		Image i = Image.createImage(240, 320);
		GameScreen2.currentScreen.render(i.getGraphics());
		int[] row = new int[x1 - x0];
		for (int y = Resources.bottomBarY + 2; y < 320; y++) {
			i.getRGB(row, 0, row.length, x0, y, row.length, 1);
			// Only pure white counts. Alpha is ignored.
			for (int x = 0; x < row.length; x++) if ((row[x] & 0xFFFFFF) == 0xFFFFFF) return true;
		}
		return false;
	}

	/** A new career level (from the main menu, as PlayScreen makes it) whose Profile holds these maps, map, credits. */
	static Level level(int[] maps, int map, int credits) throws Exception {
		Emu.menu();
		Emu.pause(100); // the frame under way ends before the level goes
		Level.releaseLevel();
		Resources.loadGameResources(); // as PlayScreen: Bonuses reads it
		Level level = Level.getInstance(1);
		level.newGame();
		Profile.instance.mapProgress = maps;
		Profile.instance.selectedMap = map;
		Profile.instance.credits = credits;
		return level;
	}

	/** Main menu -> Career on a saved career (map 3, the shop, selected: the map shows). */
	static void career(int m0, int m1, int m2, int credits) throws Exception {
		level(new int[] {m0, m1, m2, 0}, 3, credits).saveGame();
		Emu.choose(2);
		waitScreen(CareerScreen.class);
		Emu.pause(100);
	}

	/** From the order text: OK, the order is played to its end in MessageScreen (won or lost), back to the career. */
	static void play(boolean win) throws Exception {
		Emu.press(Emu.SOFT_LEFT);
		waitScreen(MessageScreen.class);
		assertTrue(GameScreen2.messageScreen.careerMode);
		see("LEVEL");
		if (win) Game.instance.remainingScore = 0; // nothing left to make: the first frame completes it
		else Game.instance.energy = 0;
		Emu.press(Emu.SOFT_LEFT);
		see(win ? "LEVEL_COMPLETE" : "GAME_OVER");
		Emu.press(Emu.SOFT_LEFT);
		waitScreen(CareerScreen.class);
		see(win ? "CAREER_TEXT_COMPLETE" : "CAREER_TEXT_INCOMPLETE");
		Emu.pause(350); // the text slides in (5 frames)
	}

	@Test
	public void careerOrderIsPlayedPaidAndSaved() throws Exception {
		Emu.menu();
		GfxUtil.deleteRecordStore("career");
		Emu.choose(2);
		waitScreen(CareerScreen.class);
		see("CAREER_TEXT_START");
		press(Emu.SOFT_LEFT);
		Profile p = Profile.instance;
		assertEquals(0, p.selectedMap);
		// RIGHT steps from map 0 to the shop (3), then to map 2. LEFT steps back the other way.
		Emu.press(Emu.RIGHT);
		assertEquals(3, p.selectedMap);
		Emu.press(Emu.RIGHT);
		assertEquals(2, p.selectedMap);
		press(Emu.FIRE);
		assertTrue(shows(text("CAREER_TEXT_MAP_LOCKED")));
		press(Emu.SOFT_LEFT);
		Emu.press(Emu.LEFT);
		Emu.press(Emu.LEFT);
		assertEquals(0, p.selectedMap);
		press(Emu.FIRE);
		assertTrue(shows(text("CAREER_TEXT_ORDER")));
		assertTrue(shows(text("CONTAINERS") + ": 100"));
		assertTrue(shows(text("CONTAINER_TYPES") + ": 3"));
		assertTrue(shows(text("CREDITS") + ": 200"));
		assertTrue(labelInBar(0, 100) && labelInBar(140, 240)); // OK and BACK can be read
		// BACK returns to the map, select shows the order again, OK plays it
		press(Emu.SOFT_RIGHT);
		press(Emu.FIRE);
		assertTrue(shows(text("CAREER_TEXT_ORDER")));
		Emu.press(Emu.SOFT_LEFT);
		waitScreen(MessageScreen.class);
		assertTrue(GameScreen2.messageScreen.careerMode);
		assertEquals(100, Game.instance.remainingScore);
		see("LEVEL");
		assertTrue(shows(text("LEVEL") + " 1"));
		Emu.press(Emu.SOFT_LEFT);
		// Once the level runs, all 8 columns hold a block.
		Emu.waitFor(new Emu.Cond() { public boolean ok() { return Tiles.instance.pendingCount == 8; } });
		// shortened: one point to make, 7 coins picked up, a battery that fires over 5 columns
		Game g = Game.instance;
		g.remainingScore = 1;
		g.credits = 7;
		g.batteryLevel = 2;
		Emu.pause(150);
		Emu.press(Emu.FIRE);
		see("LEVEL_COMPLETE");
		// The battery clears 5 columns, leaving 3 of the 8.
		assertEquals(3, Tiles.instance.pendingCount);
		Emu.press(Emu.SOFT_LEFT);
		waitScreen(CareerScreen.class);
		see("CAREER_TEXT_COMPLETE");
		// 207 is the order's 200 credits plus the 7 coins picked up.
		assertEquals(207, p.credits);
		assertEquals(0, p.mapProgress[0]);
		press(Emu.SOFT_LEFT);
		// the next order is accepted (saved), then left from the pause to the menu (MENU saves too)
		press(Emu.FIRE);
		// The next order on map 0 pays 250, more than the first 200.
		assertTrue(shows(text("CREDITS") + ": 250"));
		Emu.press(Emu.SOFT_LEFT);
		waitScreen(MessageScreen.class);
		see("LEVEL");
		Emu.press(Emu.SOFT_LEFT);
		Emu.press(Emu.SOFT_RIGHT);
		see("PAUSED");
		Emu.press(Emu.SOFT_RIGHT);
		waitScreen(PlayScreen.class);
		// Back on the menu there is no profile. What follows is read back from the save.
		assertNull(Profile.instance);
		Emu.choose(2);
		waitScreen(CareerScreen.class);
		see("CAREER_TEXT_INCOMPLETE");
		p = Profile.instance;
		assertArrayEquals(new int[] {0, -2, -2, 0}, p.mapProgress);
		assertEquals(207, p.credits);
		assertEquals(2, Game.instance.batteryLevel);
	}

	@Test
	public void shopSellsTheNextLevelOfAPartWhenCreditsSuffice() throws Exception {
		career(0, -2, -2, 0);
		Emu.press(Emu.FIRE); // the shop is selected
		waitScreen(ShopScreen.class);
		Emu.pause(100);
		Profile p = Profile.instance;
		Game g = Game.instance;
		// Six RIGHT presses reach the trunk item.
		for (int i = 0; i < 6; i++) Emu.press(Emu.RIGHT);
		Emu.press(Emu.FIRE); // trunk MK2, 4000: too few credits
		assertEquals(0, g.trunkLevel);
		// 6500 minus 2000 for the head and 4000 for the trunk leaves the 500 checked below.
		p.credits = 6500;
		Emu.press(Emu.LEFT);
		Emu.press(Emu.FIRE); // head MK2, 2000
		assertEquals(1, g.headLevel);
		assertEquals(4500, p.credits);
		Emu.press(Emu.FIRE); // bought already: head MK3 is the next
		assertEquals(1, g.headLevel);
		assertEquals(4500, p.credits);
		Emu.press(Emu.RIGHT);
		Emu.press(Emu.FIRE);
		assertEquals(1, g.trunkLevel);
		assertEquals(500, p.credits);
		Emu.press(Emu.SOFT_LEFT); // MAP
		waitScreen(CareerScreen.class);
		assertEquals(3, p.selectedMap);
		Emu.pause(100);
		Emu.press(Emu.LEFT);
		assertEquals(0, p.selectedMap);
	}

	@Test(timeout = 10000)
	public void briefTextKeepsAnUnknownTagAsText() throws Exception {
		Emu.start();
		// An unknown tag stays in the laid-out text as written.
		Resources.layoutText("A ~x tag\nends");
		assertTrue(shows("A ~x tag ends"));
	}

	@Test
	public void orderRewardGrowsWithTheMapAndAFailedOrderPutsTheCounterBack() throws Exception {
		career(4, 4, -2, 300);
		// LEFT from the shop selects map 0, and the next LEFT selects map 1.
		Emu.press(Emu.LEFT);
		press(Emu.FIRE);
		assertTrue(shows(text("CONTAINERS") + ": 200"));
		assertTrue(shows(text("CONTAINER_TYPES") + ": 4"));
		assertTrue(shows(text("CREDITS") + ": 450"));
		press(Emu.SOFT_RIGHT);
		Emu.press(Emu.LEFT);
		press(Emu.FIRE);
		assertTrue(shows(text("CONTAINERS") + ": 300"));
		assertTrue(shows(text("CREDITS") + ": 900"));
		play(false);
		// The lost order leaves map 1's count and the credits as they were.
		assertEquals(4, Profile.instance.mapProgress[1]);
		assertEquals(300, Profile.instance.credits);
	}

	@Test
	public void twentyOrdersClearAMapAndOpenTheNextUntilTheGameIsCompleted() throws Exception {
		// Starting from 18, one won order ends at 20, which clears the map.
		career(18, -2, -2, 0);
		Profile p = Profile.instance;
		for (int map = 0; map < 3; map++) {
			// The first LEFT from the shop goes to map 0, and later ones go to the map just
			// opened.
			Emu.press(Emu.LEFT);
			press(Emu.FIRE);
			play(true);
			press(Emu.SOFT_LEFT);
			assertTrue(shows(text("CAREER_TEXT_MAP_CLEARED")));
			assertEquals(20, p.mapProgress[map]);
			press(Emu.SOFT_LEFT);
			if (map < 2) {
				assertTrue(shows(text(map == 0 ? "CAREER_TEXT_MAP2" : "CAREER_TEXT_MAP3")));
				assertEquals(0, p.mapProgress[map + 1]);
				p.mapProgress[map + 1] = 18; // shortened: 18 orders done on the map opened
				press(Emu.SOFT_LEFT);
			}
		}
		assertTrue(shows(text("CAREER_TEXT_GAME_COMPLETED")));
		press(Emu.SOFT_LEFT);
		press(Emu.FIRE); // a cleared map says so
		assertTrue(shows(text("CAREER_TEXT_MAP_CLEARED")));
	}

	@Test
	public void headUpgradesOpenMapTwoThenThree() throws Exception {
		career(0, -2, -2, 0);
		Emu.press(Emu.LEFT);
		for (int head = 1; head <= 2; head++) {
			Game.instance.headLevel = head; // bought in the shop
			press(Emu.FIRE);
			play(true);
			press(Emu.SOFT_LEFT);
			assertTrue(shows(text(head == 1 ? "CAREER_TEXT_MAP2" : "CAREER_TEXT_MAP3")));
			// The head level bought also indexes the map it opens.
			assertEquals(0, Profile.instance.mapProgress[head]);
			press(Emu.SOFT_LEFT);
		}
	}

	@Test
	public void careerSaveComesBack() throws Exception {
		// Map 1 is selected, and the values are chosen to differ from a new game's.
		Level level = level(new int[] {20, 7, -2, 0}, 1, 12345);
		Game.instance.gearsLevel = 2;
		level.saveGame();
		Level.releaseLevel();
		level = Level.getInstance(1);
		level.newGame();
		// newGame resets the progress, so loadGame below must bring the saved values back.
		assertArrayEquals(new int[] {-2, -2, -2, 0}, Profile.instance.mapProgress);
		level.loadGame();
		Profile p = Profile.instance;
		assertArrayEquals(new int[] {20, 7, -2, 0}, p.mapProgress);
		assertEquals(1, p.selectedMap);
		assertEquals(12345, p.credits);
		assertEquals(2, Game.instance.gearsLevel);
	}
}
