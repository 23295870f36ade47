import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen implements GameScreen
{
	//Références
	private Canvas canvas = null;
	private Level level = null;
	//Mode carrière (fixé par CareerScreen après la construction)
	public boolean careerMode = false;
	//Etat : 0 jeu, 1 début de niveau, 2 niveau terminé, 3 game over, 4 pause
	private int state;
	//Etat dont le message est mis en page
	private int textState;

	//Constructeur
	MessageScreen(Canvas _canvas, int _state)
	{
		Log.enter("> MessageScreen.MessageScreen(" + _state + ")");
		//Canvas
		canvas = _canvas;
		level = Level.instance;
		Game game = Game.instance;
		//Graphismes du jeu
		Resources.loadGameResources();
		Resources.loadBlocksResources(game.world);
		Resources.loadRobotResources(game.armsLevel, game.trunkLevel, game.headLevel);
		//Le message est mis en page à la première mise à jour, quand careerMode est fixé
		state = _state;
		// -1 matches no state, so the first update lays out the message.
		textState = -1;
		Log.exit("< MessageScreen.MessageScreen()");
	}

	public final void onHide()
	{
		//Pause si on joue
		if(state == 0)
		{
			// Only a running game pauses; a message already shown stays as it is.
			state = 4;
		}
	}

	public final void update(long elapsedTime)
	{
		//Nouvel état : son message d'abord
		if(textState != state)
		{
			layoutMessage();
		}
		//Jeu en cours
		else if(state == 0)
		{
			level.updateSubsystems();
			if(level.checkEnd())
			{
				GameMidlet.player.play(GameMidlet.failedSound, 1);
				state = 3;
			}
			else if(level.isLevelComplete())
			{
				GameMidlet.player.play(GameMidlet.completedSound, 1);
				state = 2;
			}
		}
		//Réaffichage
		canvas.repaint();
		// serviceRepaints() waits for the paint, so render() keeps the rhythm of the update loop.
		canvas.serviceRepaints();
	}

	public final void onKeyEvent(int _keyCode)
	{
	}

	public final void handleInput()
	{
		//Un message n'agit qu'une fois affiché
		if(state != 0 && textState != state)
		{
			return;
		}
		switch(state)
		{
			//Jeu : les autres touches sont lues par Board.update()
			case 0:
			{
				if(KeyHandler.softRight)
				{
					state = 4;
				}
				break;
			}
			//Début de niveau
			case 1:
			{
				if(KeyHandler.softLeft)
				{
					state = 0;
				}
				break;
			}
			//Niveau terminé
			case 2:
			{
				if(KeyHandler.softLeft)
				{
					if(careerMode)
					{
						//Les pièces vont à la carrière, CareerScreen paie la commande
						Profile.instance.credits += Game.instance.credits;
						Game.instance.credits = 0;
						showCareer();
					}
					else
					{
						// The level advances before saving, so a continued game starts on the new
						// level.
						level.nextLevel();
						level.saveGame();
						state = 1;
					}
				}
				break;
			}
			//Game over
			case 3:
			{
				if(KeyHandler.softLeft)
				{
					if(careerMode)
					{
						//Commande incomplète : CareerScreen le voit
						showCareer();
					}
					else
					{
						//Saisie du score, le menu derrière
						showMenu();
						GameMidlet.instance.showSwapper(false);
						GameMidlet.swapper.startEntry(Game.instance.score);
						GameMidlet.instance.showSwapper(true);
					}
				}
				break;
			}
			//Pause
			case 4:
			{
				if(KeyHandler.softLeft)
				{
					state = 0;
				}
				else if(KeyHandler.softRight)
				{
					//Le menu d'abord : plus rien ne dessine le niveau libéré
					level.saveGame();
					showMenu();
					Level.releaseLevel();
				}
				break;
			}
		}
	}

	public final void render(Graphics g)
	{
		level.render(g);
		//Message par-dessus le niveau
		if(state != 0 && textState == state)
		{
			Resources.drawBrief(g, Screen.height/4, Screen.height/2, true);
			Resources.drawButtonCenter(g, Screen.width/3, Resources.bottomBarY, Screen.width/3, false);
			if(state == 4)
			{
				Resources.paintLeftButtonWithLabel(g, false, GameMidlet.texts.get("RESUME"));
				Resources.paintRightButtonWithLabel(g, false, GameMidlet.texts.get("MENU"));
			}
			else
			{
				Resources.paintLeftButtonWithLabel(g, false, GameMidlet.texts.get("OK"));
				Resources.paintRightButton(g, false);
			}
		}
	}

	public final void handlePointer(int _x, int _y)
	{
		if(Resources.hitLeftButton(_x, _y))
		{
			// A tap acts as a soft key press. The flag is cleared right away so KeyHandler does
			// not keep it set.
			KeyHandler.softLeft = true;
			this.handleInput();
			KeyHandler.softLeft = false;
		}
		else if(Resources.isRightSoftkeyHit(_x, _y))
		{
			KeyHandler.softRight = true;
			this.handleInput();
			KeyHandler.softRight = false;
		}
	}

	//-----------------------------------------
	//Met en page le message de l'état courant
	//-----------------------------------------

	private void layoutMessage()
	{
		Log.enter("> MessageScreen.layoutMessage()");
		int newState = state;
		Game game = Game.instance;
		// Only the level-complete and game-over messages append this score line.
		String score = "\n\n" + GameMidlet.texts.get("SCORE") + ": " + game.score;
		switch(newState)
		{
			//Début de niveau : niveau rapide ou commande de la carte
			case 1:
			{
				//Fond du monde (CareerScreen libère le sien après la construction)
				Resources.loadStageBackground(game.world);
				int number = game.level + 1;
				if(careerMode)
				{
					number = Profile.instance.mapProgress[Profile.instance.selectedMap] + 1;
				}
				Resources.layoutText(GameMidlet.texts.get("LEVEL") + " " + number);
				break;
			}
			case 2:
			{
				Resources.layoutText(GameMidlet.texts.get("LEVEL_COMPLETE") + score);
				break;
			}
			case 3:
			{
				Resources.layoutText(GameMidlet.texts.get("GAME_OVER") + score);
				break;
			}
			case 4:
			{
				Resources.layoutText(GameMidlet.texts.get("PAUSED"));
				break;
			}
		}
		// State 0 has no case, but it is still recorded so play can proceed with nothing drawn
		// over it.
		textState = newState;
		Log.exit("< MessageScreen.layoutMessage()");
	}

	//-----------------------------------------
	//Libère les graphismes du jeu
	//-----------------------------------------

	private void releaseResources()
	{
		Resources.releaseGameResources();
		Resources.releaseBlocksResources();
		Resources.releaseRobotResources();
	}

	//-----------------------------------------
	//Retour au menu principal (fond /s.png chargé par PlayScreen)
	//-----------------------------------------

	private void showMenu()
	{
		releaseResources();
		// messageScreen is cleared so this screen is no longer referenced.
		GameScreen2.currentScreen = GameScreen2.playScreen = new PlayScreen(canvas);
		GameScreen2.messageScreen = null;
	}

	//-----------------------------------------
	//Retour à la carte de carrière
	//-----------------------------------------

	private void showCareer()
	{
		releaseResources();
		GameScreen2.currentScreen = GameScreen2.careerScreen = new CareerScreen(canvas);
		GameScreen2.messageScreen = null;
	}
}
