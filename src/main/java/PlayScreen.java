/*
 * Runs the main menu with seven text-keyed entries that are drawn as a column centred above the
 * bottom bar. Keys move the selection with wraparound, fire activates the selected entry, and a
 * tap selects and activates the item under it. Activating an entry can rebuild Level and switch
 * GameScreen2 to a message or career screen. It can also show the score swapper, toggle and save
 * music, or quit.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayScreen implements GameScreen
{
	//Références
	private Canvas canvas = null;
	//Entrées du menu (clés de texte)
	private static final String items[] =
	{
		"NEW_GAME",
		"CONTINUE",
		"CAREER",
		"HIGH_SCORES",
		"MUSIC",
		"MORE_GAMES",
		"EXIT",
	};
	//Entrée sélectionnée
	private int selection;

	//Constructeur
	PlayScreen(Canvas _canvas)
	{
		//Canvas
		canvas = _canvas;
		// The menu always opens with the first entry selected.
		selection = 0;
		//Fond du menu
		if(Resources.background == null)
		{
			// Loaded only when no background is already present, so a background that was already
			// loaded is reused.
			Resources.background = GfxUtil.loadImage("/s.png");
		}
	}

	public final void onHide()
	{
	}

	public final void update(long elapsedTime)
	{
		//Réaffichage
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public final void onKeyEvent(int _keyCode)
	{
	}

	public final void handleInput()
	{
		// Only one action per call, because each branch is an else-if.
		if(KeyHandler.up)
		{
			// Adding length − 1 wraps upward without a negative modulo: from 0 it gives (0 + 7 −
			// 1) % 7 = 6.
			selection = (selection + items.length - 1) % items.length;
		}
		else if(KeyHandler.down)
		{
			selection = (selection + 1) % items.length;
		}
		else if(KeyHandler.fire)
		{
			activate();
		}
	}

	public final void render(Graphics g)
	{
		Resources.paintBackground(g);
		for(int i = 0; i < items.length; i++)
		{
			Resources.drawMenuItem(g, getLabel(i), getItemY(i), i == selection);
		}
	}

	public final void handlePointer(int _x, int _y)
	{
		for(int i = 0; i < items.length; i++)
		{
			// The first item whose row contains the point wins, and then the loop stops.
			if(Resources.isMenuItemHit(getItemY(i), _x, _y))
			{
				selection = i;
				activate();
				return;
			}
		}
	}

	//-----------------------------------------
	//Position d'une entrée : le menu est centré entre y = 40 et la barre du bas
	//-----------------------------------------

	private int getItemY(int _index)
	{
		int itemHeight = Resources.centerButton.getHeight();
		// The block is centred in the space below y = 40: with bottomBarY 300 and item height 30,
		// the top is 40 + (300 − 40 − 210) / 2 = 65, and index 2 is at 125.
		return 40 + (Resources.bottomBarY - 40 - items.length * itemHeight) / 2 + _index * itemHeight;
	}

	//-----------------------------------------
	//Texte d'une entrée (la musique affiche son état)
	//-----------------------------------------

	private String getLabel(int _index)
	{
		String label = GameMidlet.texts.get(items[_index]);
		// Index 4 is the MUSIC entry, so its label shows the current ON or OFF setting.
		if(_index == 4)
		{
			label = label + ": " + GameMidlet.texts.get(Settings.musicEnabled ? "ON" : "OFF");
		}
		return label;
	}

	//-----------------------------------------
	//Lance une partie rapide (nouvelle ou sauvegardée)
	//-----------------------------------------

	private void startQuickGame(boolean _load)
	{
		// Any previous Level is released before a new one is obtained.
		Level.releaseLevel();
		//Avant Level : les bonus lisent Resources.bonuses
		Resources.loadGameResources();
		Level level = Level.getInstance(0);
		level.newGame();
		if(_load)
		{
			// The saved game is loaded after newGame, so saved values overwrite the new-game
			// defaults.
			level.loadGame();
		}
		GameScreen2.currentScreen = GameScreen2.messageScreen = new MessageScreen(canvas, 1);
		// The menu drops its own reference once the message screen takes over.
		GameScreen2.playScreen = null;
	}

	//-----------------------------------------
	//Active l'entrée sélectionnée
	//-----------------------------------------

	private void activate()
	{
		Log.enter("> PlayScreen.activate(" + selection + ")");
		switch(selection)
		{
			//Nouvelle partie
			case 0:
			{
				startQuickGame(false);
				break;
			}
			//Continuer
			case 1:
			{
				startQuickGame(true);
				break;
			}
			//Carrière
			case 2:
			{
				Level.releaseLevel();
				Resources.loadGameResources();
				Level level = Level.getInstance(1);
				level.newGame();
				// Career always reads the saved state after newGame.
				level.loadGame();
				GameScreen2.currentScreen = GameScreen2.careerScreen = new CareerScreen(canvas);
				GameScreen2.playScreen = null;
				break;
			}
			//Meilleurs scores
			case 3:
			{
				GameMidlet.instance.showSwapper(true);
				break;
			}
			//Musique
			case 4:
			{
				Settings.musicEnabled = !Settings.musicEnabled;
				Settings.save();
				GameMidlet.player.setEnabled(Settings.musicEnabled);
				break;
			}
			//Autres jeux : l'URL est ouverte par destroyApp
			case 5:
			{
				// The link comes from the MIDlet-Info-URL application property.
				GameScreen2.platformRequestUrl = GameMidlet.instance.getAppProperty("MIDlet-Info-URL");
				GameScreen2.platformRequestPending = true;
				GameMidlet.quit();
				break;
			}
			//Quitter
			case 6:
			{
				GameMidlet.quit();
				break;
			}
		}
		Log.exit("< PlayScreen.activate()");
	}
}
