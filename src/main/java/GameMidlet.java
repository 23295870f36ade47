import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	//Instance de la classe
	public static GameMidlet instance = null;
	//Canvas
	public static GameScreen2 mainCanvas	= null;
	//Table de textes
	public static TextTable texts = null;
	//Gestionnaire de sons
	public static SoundManager soundManager = null;
	//Canvas alternatif (swapper)
	public static HighScoreCanvas swapper = null;
	//Fichiers sons
	private static final String soundFiles[] =
	{
		"/menu.mid",
		"/completed.wav",
		"/failed.wav",
		"/explo.wav",
		"/bonus.wav",
		"/coins.wav",
	};
	//Loop
	private static final byte soundLoops[] =
	{
		0, 1, 1, 1, 1, 1,
	};
	//Priorité du son
	private static final byte soundPriorities[] =
	{
		4, 0, 0, 0, 0, 0,
	};
	//Ids
	public static int menuSound = 0;
	/**
	 * Each id is an index into soundFiles, soundLoops and soundPriorities, so the three arrays
	 * must keep the same length and order. menuSound is id 0.
	 */
	public static int completedSound = 1;
	public static int failedSound = 2;
	public static int explosionSound = 3;
	public static int bonusSound = 4;
	public static int coinsSound = 5;
	//Sound player
	public static SoundPlayer player = null;
	//--------------------------------
	//Constructeur de la classe
	//--------------------------------

	public GameMidlet()
	{
		// Set first because startApp, quit, showSwapper and showGame all reach the display through
		// instance.
		instance = this;
		//Création table de textes
		texts = new TextTable();

		//Chargement settings
		Settings.load();
		TextRenderer.init();
		TextRenderer.loadFonts();
		//Création sound manager, sound patches et sound player
		soundManager = new SoundManager();
		player = new SoundPlayer(1);
		player.load(soundFiles,soundLoops,soundPriorities);
	}

	//--------------------------------
	//Démarrage MIDlet
	//--------------------------------

	public void startApp()
	{
		//Création canvas
		if(mainCanvas==null)
		{
			// Built only on the first start, so resuming after a pause reuses the same canvas and
			// its state.
			mainCanvas = new GameScreen2();
		}
		//Set screen
		Display.getDisplay(instance).setCurrent(mainCanvas);
	}

	//--------------------------------
	//Arrêt MIDlet
	//--------------------------------

	public void pauseApp()
	{
		try
		{
		// currentScreen may still be null on an early pause. Any exception is swallowed so pausing
		// never throws.
		GameScreen2.currentScreen.onHide();
		}
		catch(Exception e)
		{
			return;
		}
	}

	//--------------------------------
	//Destruction MIDlet
	//--------------------------------

	public void destroyApp(boolean unconditional)
	{
		//Arrêt du son
		player.setEnabled(false);
		//Ouverture de l'URL demandée
		try
		{
			// Sound is stopped before this. A pending URL is opened on exit, and a failure from
			// platformRequest is only swallowed.
			if(GameScreen2.platformRequestPending)
			{
				platformRequest(GameScreen2.platformRequestUrl);
			}
		}
		catch(Exception e)
		{
			return;
		}
	}

	//--------------------------------
	//Quitte l'application
	//--------------------------------

	static void quit()
	{
		// destroyApp must run before notifyDestroyed, since the MIDP application manager does not
		// call destroyApp after notifyDestroyed.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	//--------------------------------
	//Affiche le canvas swapper
	//--------------------------------

	public final void showSwapper(boolean _setDisplay)
	{
		//Création canvas de swapper
		if(swapper==null)
		{
			//Set font
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			// Height below the bottom bar. For example, a 320 high screen with bottomBarY 290
			// gives 30.
			int hudHeight = Screen.height - Resources.bottomBarY;
			// Built only while swapper is null, so later calls reuse this geometry until
			// releaseSwapper or showGame drops it. Soft key codes are passed as absolute values,
			// e.g. -6 becomes 6.
			swapper = new HighScoreCanvas("swapper", this, font, Math.abs(KeyHandler.softLeftCode), Math.abs(KeyHandler.softRightCode), 1, 
			18,
			hudHeight+Resources.edgeButton.getHeight()/2,
			Screen.width-18-19,
			Resources.bottomBarY-hudHeight+2-Resources.edgeButton.getHeight(),
			Screen.width,															//Largeur
			Screen.height															//Hauteur
			);
			swapper.setFieldX(18+2*Resources.borders.getWidth());

			swapper.setTitleY(hudHeight+Resources.edgeButton.getHeight());
			swapper.setPassFieldX(18+2*Resources.borders.getWidth());
			// Password label sits under the title: titleY plus 6, plus one font line, plus 2.
			swapper.setPassLabelY(swapper.titleY+6+font.getHeight()+2);
			swapper.selectedRow = 0;
		}
		//Set display si besoin
		if(_setDisplay)
		{
			Display.getDisplay(instance).setCurrent(swapper);
			swapper.render();
		}
	}

	//--------------------------------
	//Détruit le canvas swapper
	//--------------------------------

	public static void releaseSwapper()
	{
		//Détruit canvas swapper
		swapper = null;
		//Collecteur d'ordures
		System.gc();
	}

	//--------------------------------
	//Peint le panel d'info du canvas de mainGame
	//--------------------------------

	public final void paintHud(Graphics _graphic)
	{
		//Constante
		int hudHeight = Screen.height - Resources.bottomBarY;
		//Fond d'écran
		Resources.paintBackground(_graphic);
		//Panel texte et images
		Resources.drawPanel(_graphic, hudHeight, Resources.bottomBarY-hudHeight+2, true);
		//Boutons
		Resources.drawButtonCenter(_graphic, Screen.width/3, Resources.bottomBarY, Screen.width/3, false);
		Resources.drawLeftSoftkey(_graphic, false);
		Resources.paintRightButton(_graphic, false);
		//Couleur du texte
		_graphic.setColor(0x000000);
	}

	//--------------------------------
	//Peint une barre sur le canvas
	//--------------------------------

	public final void paintBar(Graphics _graphic, int _x, int _y, int _width, int _height)
	{
		//Set color fond 
		_graphic.setColor(0x000000);
		// The fill starts 2 below _y and is 3 shorter. For height 20 it covers rows _y+2 to _y+18.
		_graphic.fillRect(_x, _y+2, _width, _height-3);
		//Bords
		_graphic.setColor(0xffffff);
		// The white outline sits one pixel outside the fill: for height 20 it spans rows _y+1 to
		// _y+19.
		_graphic.drawRect(_x-1, _y+1, _width+1, _height-2);
		//Couleur texte
		_graphic.setColor(0xffffff);
	}

	//--------------------------------
	//Peint le panneau de texte
	//--------------------------------

	public final void paintPanel(Graphics _graphic, int _x, int _y, int _width, int _height, boolean _border)
	{
		if(_border)
		{
			int bordersWidth = Resources.borders.getWidth();
			//Set color
			_graphic.setColor(0x000000);
			//Fond (commence toujours après le bord gauche de l'écran)
			_graphic.fillRect(bordersWidth, _y, _width-2*bordersWidth, _height);
			// Text is drawn white on the black panel. Without a border, only the colour is set and
			// nothing is filled.
			_graphic.setColor(0xffffff);
		}
		else
		{
			//Set color
			_graphic.setColor(0x000000);
		}
	}

	//--------------------------------
	//Affichage canvas de jeu
	//--------------------------------

	public final void showGame()
	{
		Display.getDisplay(instance).setCurrent(mainCanvas);
		// Dropping the swapper makes the next showSwapper build a new one.
		swapper = null;
		System.gc();
	}

	//--------------------------------
	//Dessine label bouton gauche
	//--------------------------------

	public final void drawLabel(Graphics graphic, String label)
	{
		Resources.paintLeftButtonWithLabel(graphic, false, label);
	}

	//--------------------------------
	//Dessine label bouton droite
	//--------------------------------

	public final void drawCaption(Graphics graphic, String label)
	{
		Resources.paintRightButtonWithLabel(graphic, false, label);
	}
}
