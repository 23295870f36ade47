import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** The start: the MIDlet asks for music, shows its three splash screens and lands on the main menu. */
public class StartTest {
	@Test
	public void introLeadsToTheMainMenuWhoseItemsMove() throws Exception {
		Emu.start();
		// The first screen asks about music.
		assertTrue(GameScreen2.currentScreen instanceof IntroScreen);
		assertEquals(240, Screen.width);
		assertEquals(320, Screen.height);
		Emu.press(Emu.SOFT_LEFT); // YES: music on
		assertTrue(Settings.musicEnabled);
		assertNotNull(Resources.background);
		// Only the first splash waits for a key. The other two are timed, hence the wait.
		Emu.press(Emu.FIRE); // the first splash ends on select, the two others after 3 s each
		Emu.waitFor(new Emu.Cond() { public boolean ok() { return GameScreen2.currentScreen instanceof PlayScreen; } });
		// down three times: High scores, which shows the score list
		Emu.choose(3);
		assertSame(GameMidlet.swapper, Display.getDisplay(GameMidlet.instance).getCurrent());
	}
}
