import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Bonuses
{
	//Instance de classe
	public static Bonuses instance = null;
	//Batterie position x
	private int positions[];
	//Batterie position y
	private int ys[];
	//Batterie type de bonus
	private int kinds[];
	//Largeur du sprite de bonus
	public int width;

	//-----------------------------------------
	//Obtient la référence de cette classe 
	//-----------------------------------------

	public static Bonuses getInstance()
	{
		if(instance != null)
		{
			return instance;
		}
		else
		{
			instance = new Bonuses();
			return instance;
		}
	}

	//-----------------------------------------
	//Cède la référence et nullifie cette classe
	//-----------------------------------------

	public static void release()
	{
		if(instance==null)
		{
			return;
		}

		Log.enter("> Bonuses.release()");
		instance.positions = null;
		instance.ys = null;
		instance.kinds = null;
		System.gc();
		Log.exit("< Bonuses.release()");
		//Auto-nullification
		instance = null;
		//Collecteur d'ordure
		System.gc();
	}

	//-----------------------------------------
	//Constructeur de la classe
	//-----------------------------------------

	Bonuses()
	{
		Log.enter("> Bonuses.Bonuses()");
		//Création des tableaux
		positions = new int[10];
		ys = new int[10];
		kinds = new int[10];
		//Largeur du sprite de bonus
		width = Resources.bonuses.getWidth();
		// All ten slots start free before any create, update or paint.
		reset();
		Log.exit("< Bonuses.Bonuses()");
	}

	//-----------------------------------------
	//Réinitialiser
	//-----------------------------------------

	private void reset()
	{
		Log.enter("> Bonuses.reset()");
		for(int i = positions.length - 1; i >= 0; i--)
		{
			// -1979 marks a free slot. Every loop tests x against it, so ys and kinds of a free
			// slot keep stale values, and a bonus created at x -1979 would count as free.
			positions[i] = -1979;
		}
		Log.exit("< Bonuses.reset()");
	}
	//-----------------------------------------
	//Création d'un bonus
	//-----------------------------------------
	public final int createBonus(int _x, int _y, int _kind)
	{
		Log.enter("> Bonuses.createBonus(" + _x + "," + _y + "," + _kind + ")");
		// Fills the highest free index first. When all ten slots are taken it returns -1 and the
		// bonus is not created.
		for(int i = positions.length - 1; i >= 0; i--)
		{
			if(positions[i] == -1979)
			{
				positions[i] = _x;
				ys[i] = _y;
				kinds[i] = _kind;
				Log.exit("< Bonuses.createBonus() returns " + i);
				return i;
			}
		}
		Log.exit("< Bonuses.createBonus() returns -1");
		return -1;
	}

	//-----------------------------------------
	//Mis à jour des bonus
	//-----------------------------------------
	public final void update()
	{
		/* Mise à jour des bonus */
		Board board = Board.instance;
		int yb = board.platformY;
		int xb = board.getPlatformX();
		for(int i = positions.length - 1; i >= 0; i--)
		{
			if(positions[i] != -1979)
			{
				/* On déplace légèrement vers le bas le bonus */
				ys[i] += 4;
				// Once at or below the platform line, a bonus is caught if it overlaps the
				// platform and keeps falling if not. In both cases it is removed, and once past
				// Screen.height it is removed without effect.
				if(ys[i] >= yb)
				{
					if(ys[i] <= Screen.height)
					{
						//Hors de portée horizontale : le bonus continue sa chute
						if(positions[i] > xb + 30 || positions[i] + width < xb)
						{
							continue;
						}
						Game game = Game.instance;
						//Display bonus
						game.bonusDisplayTimer = 40;
						//Son
						GameMidlet.player.play(GameMidlet.bonusSound,1);
						//Selon le type  de bonus
						switch(kinds[i])
						{
							// Score and life bonuses add up over several catches, while coins are
							// set outright. Any other kind still shows the bonus, plays the sound
							// and is removed.
							case 0:
								game.bonusScore += 50;
								game.scoreBonusTimer = 400;
								break;
							case 1:
								game.bonusLife += 16;
								game.lifeBonusTimer = 400;
								break;
							case 2:
								game.coinBonus = 100;
								break;
							case 3:
								game.powerUpTimer = 400;
								break;
							case 4:
								game.speedTimer = 400;
								break;
						}
					}
					//Retire le bonus
					positions[i] = -1979;
				}
			}
		}
	}

	//-----------------------------------------
	//Affiche les bonus
	//-----------------------------------------
	public final void paint(Graphics g)
	{
		//Sprites des bonus
		Sprite bonus = Resources.bonuses;
		//Impression bonus selon le type
		for(int i = positions.length - 1; i >= 0; i--)
		{
			//Si bonus  actif ,on l'affiche à l'écran
			if(positions[i] != -1979)
			{
				bonus.setPosition(positions[i], ys[i]);
				// The kind is used directly as the sprite frame, so it must be a frame index of
				// Resources.bonuses.
				bonus.setFrame(kinds[i]);
				bonus.paint(g);
			}
		}
	}
}
