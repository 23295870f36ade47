/*
 * Runs the start-up sequence as a small state machine: state 0 asks whether music should play,
 * states 1 to 3 each show a splash image for a set time, and leaving state 3 installs a new
 * PlayScreen as the current screen. The canvas calls update each frame and handleInput or
 * handlePointer on input. advanceStage is the one place that loads the next image, resets the
 * timer and moves the state on.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class IntroScreen implements GameScreen
{
	//Références
	private Canvas canvas = null;
	//Variables d'ecran
	private int screenStatus;
	/**
	 * Splash countdown, set to 3000 by advanceStage and reduced by each update's elapsedTime.
	 */
	private long timer;

	//Constructeur
	IntroScreen(Canvas _canvas)
	{
		//Canvas
		canvas = _canvas;
		//Etat initial
		screenStatus = 0;
		//Vide les graphismes
		Resources.background = null;
	}

	public final void onHide()
	{
	}

	public final void update(long elapsedTime)
	{
		// State 0 has no countdown, so it waits for an answer. In states 1 to 3 the early return
		// skips the repaint while time remains; with 3000 and 100 per call, the 31st call finds 0
		// and advances.
		switch(screenStatus)
		{
			case 1:
			case 2:
			case 3:
			{
				if(timer > 0)
				{
					timer -= elapsedTime;
					return;
				}
				else
				{
					//Change l'image
					advanceStage();
				}
				break;
			}
		}
		//Réaffichage
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public final void onKeyEvent(int _keyCode)
	{
		canvas.repaint();
		canvas.serviceRepaints();
	}
	
	/**
	 * Each case loads the next image, then switches state and repaints at once. Case 3 leaves
	 * screenStatus at 3 and drops this screen by replacing GameScreen2.currentScreen.
	 */
	private void advanceStage()
	{
		switch(screenStatus)
		{
			//Question musique
			case 0:
			{
				//Chargement splashscreen
				Resources.background = GfxUtil.loadImage("/inl.png");
				timer = 3000;
				screenStatus = 1;
				canvas.repaint();
				canvas.serviceRepaints();
				break;
			}
			//Premier splashscreen
			case 1:
			{
				//Chargement splashscreen
				Resources.background = GfxUtil.loadImage("/pow.png");
				//Set timer
				timer = 3000;
				screenStatus = 2;
				canvas.repaint();
				canvas.serviceRepaints();
				break;
			}
			//Deuxième splashscreen
			case 2:
			{
				Resources.background = GfxUtil.loadImage("/s.png");
				//Set timer
				timer = 3000;
				screenStatus = 3;
				canvas.repaint();
				canvas.serviceRepaints();
				break;
			}
			//Fini la intro,on continue le jeu
			case 3:
			{
				//Set display
				GameScreen2.currentScreen = GameScreen2.playScreen = new PlayScreen(canvas);
				GameScreen2.introScreen = null;
				canvas.repaint();
				canvas.serviceRepaints();
				break;
			}
		}
	}

	public final void handleInput()
	{
		canvas.repaint();
		canvas.serviceRepaints();
		switch(screenStatus)
		{
			//Question musique
			case 0:
			{
				// The left soft key means yes: the choice is saved before the player is switched
				// on, then the first splash starts.
				if(KeyHandler.softLeft)
				{
					Settings.musicEnabled = true;
					Settings.save();
					//Jouer la musique
					GameMidlet.player.setEnabled(true);
					advanceStage();
				}
				else if(KeyHandler.softRight)
				{
					Settings.musicEnabled = false;
					Settings.save();
					//Stopper la musique
					GameMidlet.player.setEnabled(false);
					advanceStage();
				}
				break;
			}
			//Premier splashscreen
			case 1:
			{
				// Fire skips the rest of the countdown, since advanceStage overwrites the timer.
				if(KeyHandler.fire)
				{
					advanceStage();
				}
				break;
			}
			case 2:
			{
				if(KeyHandler.fire)
				{
					advanceStage();
				}
				break;
			}
			//Fini la intro,on continue le jeu
			case 3:
			{
				if(KeyHandler.fire)
				{
					advanceStage();
				}
				break;
			}
		}
	}

	public final void render(Graphics g)
	{
		switch(screenStatus)
		{
			//Question musique
			case 0:
			{
				//Set background
				g.setColor(0x000000);
				g.fillRect(0, 0, Screen.width, Screen.height);
				g.setColor(0xffffff);
				TextRenderer.drawCentered(GameMidlet.texts.get("ENABLE_MUSIC"), Screen.height/2, g);
				TextRenderer.drawLeft(GameMidlet.texts.get("YES"), Screen.height, g);
				TextRenderer.drawRight(GameMidlet.texts.get("NO"), Screen.height, g);
				break;
			}
			//Premier splashscreen
			case 1:
			{
				//Set background
				g.setColor(0x000000);
				g.fillRect(0, 0, Screen.width, Screen.height);

				Resources.paintBackground(g);
				break;
			}
			case 2:
			{
				//Set background
				g.setColor(0x000000);
				g.fillRect(0, 0, Screen.width, Screen.height);

				Resources.paintBackground(g);
				break;
			}
			//Fini la intro,on continue le jeu
			case 3:
			{
				//Set background
				g.setColor(0x000000);
				g.fillRect(0, 0, Screen.width, Screen.height);

				Resources.paintBackground(g);
				break;
			}
		}
	}

	/**
	 * Taps become key flags: in state 0 the left half answers yes and the right half no, and in
	 * states 1 to 3 any tap acts as fire. Each flag is set only around the handleInput call so it
	 * does not leak into later key polling.
	 */
	public final void handlePointer(int _x, int _y)
	{
		switch(screenStatus)
		{
			//Question musique
			case 0:
			{
				if(_x<Screen.width/2)
				{
					KeyHandler.softLeft = true;
					this.handleInput();
					KeyHandler.softLeft = false;
				}
				else
				{
					KeyHandler.softRight = true;
					this.handleInput();
					KeyHandler.softRight = false;
				}
				break;
			}
			//Premier splashscreen
			case 1:
			{
				KeyHandler.fire = true;
				this.handleInput();
				KeyHandler.fire = false;
				break;
			}
			case 2:
			{
				KeyHandler.fire = true;
				this.handleInput();
				KeyHandler.fire = false;
				break;
			}
			//Fini la intro,on continue le jeu
			case 3:
			{
				KeyHandler.fire = true;
				this.handleInput();
				KeyHandler.fire = false;
				break;
			}
		}
	}
}
