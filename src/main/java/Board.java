import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Board
{
	//Instance de classe
	public static Board instance = null;
	//Haut de la plate-forme (le robot se tient dessus)
	public static final int platformY = 260;
	//Tir tenu à la frame précédente (un tir par appui)
	private static boolean firePressed = false;
	//Position x du robot et de sa plate-forme
	private int x;
	//Frames d'affichage du tir
	private int fireTimer;
	//Type du dernier bloc touché (combo)
	private int lastType;
	//Compteur d'animation de la tête
	private int headCounter;

	//-----------------------------------------
	//Obtient la référence de cette classe 
	//-----------------------------------------

	public static Board getInstance()
	{
		if(instance == null)
		{
			instance = new Board();
		}
		return instance;
	}

	//-----------------------------------------
	//Cède la référence et nullifie cette classe
	//-----------------------------------------

	public static void release()
	{
		if(instance == null)
		{
			return;
		}
		Log.enter("> Board.release()");
		//Auto-nullification
		instance = null;
		//Collecteur d'ordures
		System.gc();
		Log.exit("< Board.release()");
	}

	//-----------------------------------------
	//Constructeur de la classe
	//-----------------------------------------

	private Board()
	{
		Log.enter("> Board.Board()");
		//Au centre de l'écran
		x = 105;
		lastType = -1;
		Log.exit("< Board.Board()");
	}

	//-----------------------------------------
	//Position x de la plate-forme (30 px de large)
	//-----------------------------------------

	public final int getPlatformX()
	{
		return x;
	}

	//-----------------------------------------
	//Déplacement et tir du robot (chaque frame)
	//-----------------------------------------

	public static void update()
	{
		// update() is static and reads instance, so getInstance() must have run before the first
		// frame.
		Board board = instance;
		Game game = Game.instance;
		//Vitesse selon les engrenages et le bonus de vitesse
		int speed = (game.speedTimer > 0 ? 10 : 6) + 2 * game.gearsLevel;
		if(KeyHandler.left)
		{
			board.x = Math.max(0, board.x - speed);
		}
		if(KeyHandler.right)
		{
			// 210 plus the 30 px platform width keeps the right edge at 240.
			board.x = Math.min(210, board.x + speed);
		}
		//Tir au moment de l'appui
		if(KeyHandler.fire && !firePressed)
		{
			board.fire();
		}
		// Stored after the check, so holding fire shoots once; the key must be released before the
		// next shot.
		firePressed = KeyHandler.fire;
		if(board.fireTimer > 0)
		{
			board.fireTimer--;
		}
	}

	//-----------------------------------------
	//Détruit les blocs de la colonne du robot et des powerLevel voisines
	//-----------------------------------------

	private void fire()
	{
		Log.enter("> Board.fire()");
		Game game = Game.instance;
		Tiles tiles = Tiles.instance;
		fireTimer = 4;
		// Column under the platform centre, from 0 to 7. For example, x = 105 gives (105 + 15) /
		// 30 = 4.
		int column = (x + 15) / 30;
		// The range is clamped to columns 0..7. With power level 2 and column 4 it hits columns
		// 2..6.
		for(int i = Math.max(0, column - game.powerLevel); i <= Math.min(7, column + game.powerLevel); i++)
		{
			// Only states 0 and 1 can be hit. Setting state 2 below keeps a block from scoring
			// twice.
			if(tiles.blockStates[i] == 0 || tiles.blockStates[i] == 1)
			{
				int type = tiles.blockTypes[i];
				//Combo : même type que le précédent et à temps
				if(type == lastType && game.comboTimer > 0)
				{
					game.combo++;
				}
				else
				{
					game.combo = 0;
				}
				lastType = type;
				game.comboTimer = game.comboDuration();
				//Points, doublés par le bonus de score
				int points = game.combo + 1;
				if(game.scoreBonusTimer > 0)
				{
					points *= 2;
				}
				Level.instance.addScore(points);
				// The score and remainingScore move by the same amount, as in Game.update().
				game.remainingScore -= points;
				//Destruction
				tiles.blockStates[i] = 2;
				GameMidlet.player.play(GameMidlet.explosionSound, 1);
				Enemies.instance.createBurst(i * 30, tiles.blockY[i], points);
				// Type 110 also drops a bonus of a random kind from 0 to 4 on the block's
				// position.
				if(type == 110)
				{
					Bonuses.instance.createBonus(i * 30, tiles.blockY[i], GfxUtil.random(5));
				}
			}
		}
		Log.exit("< Board.fire()");
	}

	//-----------------------------------------
	//Affiche le robot sur sa plate-forme
	//-----------------------------------------

	public final void paint(Graphics g)
	{
		Sprite arms = Resources.robotA;
		Sprite trunk = Resources.robotB;
		Sprite head = Resources.robotC;
		int center = x + 15;
		//Plate-forme
		g.drawImage(Resources.blockDozer, x, platformY, Graphics.TOP | Graphics.LEFT);
		//Tronc posé sur la plate-forme
		int trunkY = platformY - trunk.getHeight();
		trunk.setFrame(0);
		trunk.setPosition(center - trunk.getWidth() / 2, trunkY);
		trunk.paint(g);
		//Bras, levés pendant le tir
		arms.setFrame(fireTimer > 0 ? 1 : 0);
		arms.setPosition(center - arms.getWidth() / 2, trunkY);
		arms.paint(g);
		//Tête animée au-dessus du tronc
		headCounter++;
		// The frame changes every 4 paints and cycles 0, 1, 2, so the speed follows the repaint
		// rate.
		head.setFrame(headCounter / 4 % 3);
		head.setPosition(center - head.getWidth() / 2, trunkY - head.getHeight());
		head.paint(g);
	}
}
