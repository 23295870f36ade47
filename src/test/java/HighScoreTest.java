import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** High scores: a name typed after a game over and kept, a row sent to the score server, the server's table fetched. */
public class HighScoreTest {
	/**
	 * OK and RIGHT are the same soft-key codes as Emu.SOFT_LEFT and Emu.SOFT_RIGHT.
	 */
	static final int OK = -6, RIGHT = -7, N1 = Canvas.KEY_NUM1, N2 = Canvas.KEY_NUM2, N3 = Canvas.KEY_NUM3,
			N4 = Canvas.KEY_NUM4, N5 = Canvas.KEY_NUM5, N6 = Canvas.KEY_NUM6, N7 = Canvas.KEY_NUM7, N8 = Canvas.KEY_NUM8,
			N9 = Canvas.KEY_NUM9;

	/** A new score canvas on an empty record store, and an empty score server on the JAD's port. */
	@Before
	public void fresh() throws Exception {
		Emu.start();
		int port = Emu.server.port();
		// The server restarts on the same port because the JAD written at start names that port.
		// The new server's table is empty.
		Emu.server.stop();
		Emu.server = ScoreServer.start(port);
		// The current score canvas is dropped, so the next showSwapper builds one that loads from
		// the emptied store.
		GameMidlet.releaseSwapper();
		GfxUtil.deleteRecordStore("HS0");
	}

	static HighScoreCanvas c() {
		return GameMidlet.swapper;
	}

	static void keys(int... codes) throws InterruptedException {
		for (int k : codes) {
			c().keyPressed(k);
			// Presses of one key 20 ms apart cycle its letters, so N2, N2 gives B.
			Emu.pause(20);
		}
	}

	/** The entry as MessageScreen opens it after a game over; the name preloaded is cleared, typed, OK. */
	static void entry(int score, int... name) throws Exception {
		// The canvas has to exist before startEntry is called on it. It is then shown again for
		// typing.
		GameMidlet.instance.showSwapper(false);
		c().startEntry(score);
		GameMidlet.instance.showSwapper(true);
		// Each RIGHT deletes one character, so one press per preloaded character leaves the name
		// empty.
		for (int i = HighScoreCanvas.getNameBuffer(c()).length(); i > 0; i--) keys(RIGHT);
		keys(name);
		keys(OK);
	}

	/** SEND on the selected row, a key to the password entry, the password, OK; waits for the entry thread. */
	static void send(int... pass) throws Exception {
		// RIGHT picks SEND, and N1 is a key that opens the password entry.
		keys(RIGHT, N1);
		keys(pass);
		keys(OK);
		settle();
	}

	static void settle() throws Exception {
		Emu.waitFor(new Emu.Cond() { public boolean ok() {
			// getAllStackTraces lists only live threads, so this holds once every entry and sync
			// thread has ended.
			for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof TextEntryThread || t instanceof SyncThread) return false;
			return true;
		} });
	}

	static boolean sent(int row) {
		return HighScoreCanvas.getSent(c())[0][row];
	}

	static String[] names() {
		return HighScoreCanvas.getNames(c())[0];
	}

	/** The rows as saved in the record store: "position name score". */
	static String[] rows() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("HS0", false);
		// Only the first record is read, and it holds all nine rows.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.enumerateRecords(null, null, false).nextRecord()));
		rs.closeRecordStore();
		String[] r = new String[9];
		// Per row: an int skipped, the position, the name, a string skipped, the score, then two
		// booleans. This must follow the game's save order.
		for (int i = 0; i < 9; i++) {
			in.readInt();
			r[i] = in.readInt() + " " + in.readUTF() + " ";
			in.readUTF();
			r[i] += in.readInt();
			in.readBoolean();
			in.readBoolean();
		}
		return r;
	}

	/** A command to the score server, encoded as the game encodes it (each char xor the one before, the first xor the length, hex). */
	static String server(String command) throws Exception {
		char[] c = command.toCharArray();
		StringBuilder hex = new StringBuilder("0x");
		// The first char is xored with the length, each later one with the char before it. Only
		// the low byte is kept, as two lowercase hex digits. For example "ab" gives 0x61^2=0x63
		// and 0x62^0x61=0x03, so the result is "0x6303".
		char before = (char) c.length;
		for (int i = 0; i < c.length; i++) {
			int x = (c[i] ^ before) & 0xFF;
			before = c[i];
			hex.append(Character.forDigit(x >> 4, 16)).append(Character.forDigit(x & 15, 16));
		}
		InputStream in = new URL("http://localhost:" + Emu.server.port() + "/scoreservice.php?a=" + hex).openStream();
		StringBuilder s = new StringBuilder();
		for (int b; (b = in.read()) != -1;) s.append((char) b);
		in.close();
		return s.toString();
	}

	@Test
	public void gameOverScoreIsTypedAndKeptAfterARestart() throws Exception {
		Emu.menu();
		Emu.choose(0);
		Emu.waitFor(new Emu.Cond() { public boolean ok() { return GameScreen2.currentScreen instanceof MessageScreen; } });
		Game.instance.score = 1500;
		Game.instance.energy = 0;
		// OK on "level 1" (play: the energy is gone), then OK on "game over" (each once its message shows)
		Emu.waitFor(new Emu.Cond() { public boolean ok() {
			// OK is pressed on every poll until the score canvas is current. The number of presses
			// varies with timing.
			try {
				Emu.press(Emu.SOFT_LEFT);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return Display.getDisplay(GameMidlet.instance).getCurrent() == c();
		} });
		int row = HighScoreCanvas.getSelectedRow(c());
		// 1500 ranks third, at index 2.
		assertEquals(2, row); // below 1800 and 1600
		for (int i = HighScoreCanvas.getNameBuffer(c()).length(); i > 0; i--) keys(RIGHT);
		keys(N2, N2, N6, N6, N6); // multi-tap: B, O
		c().pointerPressed(45, 155); // the touch keypad (6 keys a row, A..F on its top row): B
		keys(N9, RIGHT); // W, deleted
		assertEquals("BOB", HighScoreCanvas.getNameBuffer(c()).toString());
		keys(OK);
		assertEquals("BOB", names()[row]);
		assertEquals("3 BOB 1500", rows()[row]);
		// A new canvas is built from the record store, so the name must have been saved.
		GameMidlet.releaseSwapper();
		GameMidlet.instance.showSwapper(true);
		assertEquals("BOB", names()[row]);
		assertFalse(sent(row));
		keys(N8, N8);
		assertEquals(2, HighScoreCanvas.getSelectedRow(c()));
		keys(OK); // back to the main menu
		assertSame(GameMidlet.mainCanvas, Display.getDisplay(GameMidlet.instance).getCurrent());
		assertTrue(GameScreen2.currentScreen instanceof PlayScreen);
	}

	@Test
	public void aKeyOnAFullNameReplacesItsLastLetter() throws Exception {
		entry(900, N2, N3, N4, N5, N6, N7, N8, N9, N2, N2, N1); // ADGJMPTW, then A, B (multi-tap) and 1 in the last place
		assertEquals("ADGJMPT1", names()[HighScoreCanvas.getSelectedRow(c())]);
	}

	@Test
	public void sendAsksThePasswordAndMarksTheRowSent() throws Exception {
		entry(900, N5, N5, N4, N4, N4, N6); // KIM
		int row = HighScoreCanvas.getSelectedRow(c());
		assertFalse(sent(row));
		keys(RIGHT); // SEND: the password is asked
		c().pointerPressed(120, 40); // a tap: the password entry
		keys(N7, N9);
		assertEquals("PW", HighScoreCanvas.getPassBuffer(c()).toString());
		keys(OK);
		settle();
		assertTrue(sent(row));
		assertEquals("PW", HighScoreCanvas.getPasswords(c())[0][row]);
		assertTrue(server("synchronize,,,").contains(",KIM,900"));
		GameMidlet.releaseSwapper();
		GameMidlet.instance.showSwapper(false);
		assertTrue(sent(row));
		assertEquals("PW", HighScoreCanvas.getPasswords(c())[0][row]);
	}

	@Test
	public void wrongPasswordAsksAgainAndServerDownLeavesTheRowToSendLater() throws Exception {
		// ADA is registered with the password DJ, so PW is refused.
		assertTrue(server("add,ADA,DJ,x,100").startsWith("ss:OK"));
		entry(700, N2, N3, N2);
		int row = HighScoreCanvas.getSelectedRow(c());
		send(N7, N9); // PW: wrong for ADA
		assertFalse(sent(row));
		// A refused password is not kept for the row.
		assertEquals("", HighScoreCanvas.getPasswords(c())[0][row]);
		keys(N8, N8, N3, N5); // the message, the password asked again, DJ
		assertEquals(row, HighScoreCanvas.getSelectedRow(c()));
		keys(OK);
		settle();
		assertTrue(sent(row));
		// a second row of ADA reuses the password; the server is down: the connection error, then the list again
		entry(650, N2, N3, N2);
		// A tie goes below, so 650 lands under the 700 row.
		assertEquals(row + 1, HighScoreCanvas.getSelectedRow(c()));
		int port = Emu.server.port();
		Emu.server.stop();
		keys(RIGHT);
		settle();
		assertFalse(sent(row + 1));
		keys(N8, N2);
		assertEquals(row, HighScoreCanvas.getSelectedRow(c()));
		Emu.server = ScoreServer.start(port);
		keys(N8, RIGHT);
		settle();
		assertTrue(sent(row + 1));
	}

	@Test
	public void synchronizeBringsTheServersRowsWithTheirPositions() throws Exception {
		// The server gets ten rows, more than the nine kept here.
		for (int i = 0; i < 10; i++) server("add,P" + i + ",X,x," + (9000 - i * 500));
		entry(150, N5, N5, N4, N4, N4, N6); // KIM, at the bottom
		send(N7, N9);
		assertTrue(sent(8));
		keys(RIGHT); // SYNCH
		settle();
		String[] rows = rows();
		for (int i = 0; i < 8; i++) assertEquals((i + 1) + " P" + i + " " + (9000 - i * 500), rows[i]);
		// KIM sits ninth locally, but the server ranks it eleventh behind ten rows.
		assertEquals("11 KIM 150", rows[8]); // its rank asked with getpos
	}

	@Test
	public void scoresGoInByScoreReplacingTheDefaultRowsUntilThreeAreTheirs() throws Exception {
		GameMidlet.instance.showSwapper(false);
		// A score must beat the lowest row to go in, so 0 is refused.
		assertFalse(c().canInsert(0));
		assertTrue(c().canInsert(1));
		entry(1000, N2);
		entry(1000, N3);
		entry(50, N4); // a tie goes below; each of the first three takes the place of a default row
		// 1000 twice and then 50 take the places of three default rows. A tie with an existing
		// score goes below it.
		assertEquals(Arrays.asList("Player", "Player", "Player", "Player", "Player", "A", "D", "Player", "G"), Arrays.asList(names()));
		// 50 is now the lowest score, so only a higher one can enter.
		assertFalse(c().canInsert(50));
		assertTrue(c().canInsert(51));
		entry(2000, N5); // then the last row falls off
		assertEquals(Arrays.asList("J", "Player", "Player", "Player", "Player", "Player", "A", "D", "Player"), Arrays.asList(names()));
	}
}
