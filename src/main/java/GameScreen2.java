/*
 * A full-screen canvas that runs the game loop and forwards each canvas event to whichever
 * GameScreen is stored in currentScreen. The constructor stores the screen size, loads resources,
 * creates the key handler and the intro screen, and only then starts the loop thread, so run never
 * sees a null currentScreen. Screens switch by assigning the static fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends Canvas implements Runnable
{
	//Ecrans
	public static GameScreen currentScreen = null;
	public static IntroScreen introScreen = null;
	public static PlayScreen playScreen = null;
	public static CareerScreen careerScreen = null;
	public static ShopScreen shopScreen = null;
	public static MessageScreen messageScreen = null;
	//URL à ouvrir en quittant
	public static boolean platformRequestPending = false;
	/**
	 * Set by PlayScreen just before it quits.
	 */
	public static String platformRequestUrl = null;
	//Durée d'une image (~20 images par seconde)
	private static final long FRAME_TIME = 50;
	//Gestion des touches
	private KeyHandler keyHandler = null;

	//-----------------------------------------
	//Constructeur de la classe
	//-----------------------------------------

	public GameScreen2()
	{
		Log.enter("> GameScreen2.GameScreen2()");
		// Full-screen mode is set before getWidth and getHeight, so the stored size is the full
		// display.
		setFullScreenMode(true);
		//Taille de l'écran
		Screen.width = getWidth();
		Screen.height = getHeight();
		//Graphismes de base
		Resources.loadInitialResources();
		//Touches
		keyHandler = new KeyHandler(this);
		//Premier écran
		currentScreen = introScreen = new IntroScreen(this);
		//Boucle de jeu
		new Thread(this).start();
		Log.exit("< GameScreen2.GameScreen2()");
	}

	//-----------------------------------------
	//Boucle de jeu
	//-----------------------------------------

	public void run()
	{
		long last = System.currentTimeMillis();
		while(true)
		{
			long now = System.currentTimeMillis();
			// Each screen receives the real milliseconds since the previous update, not a fixed
			// step.
			currentScreen.update(now - last);
			last = now;
			//Attente jusqu'à la fin de l'image
			long wait = FRAME_TIME - (System.currentTimeMillis() - now);
			// If an update took 50 ms or more, there is no sleep and the next frame starts at
			// once.
			if(wait > 0)
			{
				try
				{
					Thread.sleep(wait);
				}
				catch(InterruptedException e)
				{
					// An interrupt ends the loop thread for good.
					return;
				}
			}
		}
	}

	//-----------------------------------------
	//Evénements du canvas
	//-----------------------------------------

	protected void paint(Graphics g)
	{
		currentScreen.render(g);
	}

	protected void keyPressed(int keyCode)
	{
		// The key state is recorded before the screen reacts, so handleInput sees the key as
		// pressed.
		keyHandler.keyPressed(keyCode);
		currentScreen.onKeyEvent(keyCode);
		currentScreen.handleInput();
	}

	protected void keyReleased(int keyCode)
	{
		// A release only updates the key state; the screen is not notified.
		keyHandler.keyReleased(keyCode);
	}

	protected void pointerPressed(int x, int y)
	{
		currentScreen.handlePointer(x, y);
	}

	protected void hideNotify()
	{
		currentScreen.onHide();
	}
}
