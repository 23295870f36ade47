import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** What the main menu does itself: the music setting, touch on its items, pause, and (last: they end the MIDlet) More games and Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/** Records the texts a screen draws and where (y), as the user would read them. */
	static final class Texts extends Graphics {
		final StringBuffer all = new StringBuffer();
		int y = -1;
		String find;
		Texts(String f) { find = f; }
		/**
		 * The y of the last string equal to find is kept. all lists every drawn string, each
		 * followed by '|'.
		 */
		public void drawString(String s, int x, int sy, int a) { all.append(s).append('|'); if (s.equals(find)) y = sy; }
		// the rest draws nothing (Graphics' own bodies only complain)
		public void drawImage(Image i, int x, int y, int a) {}
		public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) {}
		public void fillRect(int x, int y, int w, int h) {}
		public void setClip(int x, int y, int w, int h) {}
		public void setColor(int c) {}
		public void setFont(Font f) {}
		public int getClipX() { return 0; }
		public int getClipY() { return 0; }
		/**
		 * The clip covers the whole screen so the screen draws all its items.
		 */
		public int getClipWidth() { return Screen.width; }
		public int getClipHeight() { return Screen.height; }
	}

	static Texts render(String find) {
		Texts g = new Texts(find);
		GameScreen2.currentScreen.render(g);
		return g;
	}

	/** Music item on then off: the setting, its label, what a restart loads, and the sound player follow. */
	static void checkMusic(boolean on) throws Exception {
		assertEquals(on, Settings.musicEnabled);
		assertTrue(render(null).all.indexOf("MUSIC: " + (on ? "ON" : "OFF") + "|") >= 0);
		// The player's private fields show whether it would play at all.
		assertEquals(on, Emu.field(GameMidlet.player, "enabled"));
		Player menuMusic = ((Player[]) Emu.field(GameMidlet.player, "players"))[GameMidlet.menuSound];
		// With no menu music loaded, only the enabled flag is checked.
		if (menuMusic != null) assertEquals(on, menuMusic.getState() == Player.STARTED);
		// The static is flipped first, so a matching value after load can only come from the
		// record store.
		Settings.musicEnabled = !on; // a restart: the static is gone, the record store holds
		Settings.load();
		assertEquals(on, Settings.musicEnabled);
	}

	@Test
	public void a_musicItemTogglesTheSavedSettingAndTheSound() throws Exception {
		Emu.menu(); // the intro's NO: music off
		checkMusic(false);
		Emu.choose(4);
		checkMusic(true);
		Emu.press(Emu.FIRE);
		checkMusic(false);
	}

	@Test
	public void b_tapOnHighScoresShowsTheScoreList() throws Exception {
		Emu.menu();
		Texts g = render("HIGH SCORES");
		assertTrue(g.y > 0);
		GameMidlet.mainCanvas.pointerPressed(120, g.y - 2); // the label's bottom is inside its item
		Emu.waitFor(new Emu.Cond() {
			public boolean ok() { return GameMidlet.swapper == Display.getDisplay(GameMidlet.instance).getCurrent(); }
		});
	}

	static String falling() {
		// Both arrays change while containers fall. An equal string after a pause means no frame
		// moved them.
		return Arrays.toString(Tiles.instance.blockDelays) + Arrays.toString(Tiles.instance.blockY);
	}

	@Test
	public void c_pauseAppPausesThePlay() throws Exception {
		Emu.menu();
		Emu.choose(0); // New game: the level message, OK plays
		Emu.pause(200);
		Emu.press(Emu.SOFT_LEFT);
		String before = falling();
		Emu.pause(200);
		assertNotEquals(before, falling());
		GameMidlet.instance.pauseApp();
		Emu.pause(200);
		assertTrue(render(null).all.indexOf("RESUME|") >= 0);
		before = falling();
		Emu.pause(300);
		assertEquals(before, falling());
	}

	@Test
	public void d_exitQuitsThenMoreGamesOpensTheInfoUrlOnDestroy() throws Exception {
		Emu.menu();
		final StringBuffer shown = new StringBuffer();
		Message.addListener(new MessageListener() {
			public void showMessage(int l, String t, String m, Throwable e) { shown.append(m); }
		});
		// The selection stays on item 4 after the toggle, so two more downs reach item 6, Exit.
		Emu.choose(4); // music on, then Exit: destroyApp stops the sound
		Emu.choose(2);
		// A null context means the MIDlet has been destroyed.
		assertNull(MIDletBridge.getMIDletContext(GameMidlet.instance));
		assertEquals(false, Emu.field(GameMidlet.player, "enabled"));
		Emu.pause(300);
		// Nothing has been shown yet: Exit opens no URL.
		assertEquals("", shown.toString());
		// the canvas still takes keys: More games, the MIDlet's info URL opened by destroyApp
		Emu.press(Emu.UP);
		Emu.press(Emu.FIRE);
		assertEquals("http://games.example/", GameScreen2.platformRequestUrl);
		assertTrue(GameScreen2.platformRequestPending);
		Emu.waitFor(new Emu.Cond() { public boolean ok() { return shown.indexOf("http://games.example/") >= 0; } });
	}
}
