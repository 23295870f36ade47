import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Enemies
{
	//Instance de classe
	public static Enemies instance = null;
	//Paints par frame d'explosion
	private static final int PAINTS_PER_FRAME = 3;
	//Explosions : position, points, compteur de paints (-1 = libre)
	private int xs[];
	private int ys[];
	private int points[];
	private int ticks[];
	//Explosions affichées
	public int activeCount;

	//-----------------------------------------
	//Obtient la référence de cette classe 
	//-----------------------------------------

	public static Enemies getInstance()
	{
		if(instance == null)
		{
			instance = new Enemies();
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
		Log.enter("> Enemies.release()");
		instance.xs = null;
		instance.ys = null;
		instance.points = null;
		instance.ticks = null;
		//Auto-nullification
		instance = null;
		//Collecteur d'ordures
		System.gc();
		Log.exit("< Enemies.release()");
	}

	//-----------------------------------------
	//Constructeur de la classe
	//-----------------------------------------

	private Enemies()
	{
		Log.enter("> Enemies.Enemies()");
		xs = new int[16];
		ys = new int[16];
		points = new int[16];
		ticks = new int[16];
		for(int i = 0; i < 16; i++)
		{
			ticks[i] = -1;
		}
		Log.exit("< Enemies.Enemies()");
	}

	//-----------------------------------------
	//Explosion d'un bloc de 30 px en (x, y) avec ses points
	//-----------------------------------------

	public final void createBurst(int _x, int _y, int _points)
	{
		for(int i = 0; i < 16; i++)
		{
			// ticks == -1 marks a free slot. With 16 bursts in flight, further bursts are dropped.
			if(ticks[i] == -1)
			{
				xs[i] = _x;
				ys[i] = _y;
				points[i] = _points;
				ticks[i] = 0;
				activeCount++;
				return;
			}
		}
	}

	//-----------------------------------------
	//Affiche et avance les explosions
	//-----------------------------------------

	public final void paint(Graphics g)
	{
		Sprite explosion = Resources.blockExplosion;
		Sprite numbers = Resources.smallNumbers;
		// Recounted on every paint, and only bursts still alive after advancing are counted.
		activeCount = 0;
		for(int i = 0; i < 16; i++)
		{
			if(ticks[i] != -1)
			{
				// Each sprite frame shows for 3 paints. For example, a 6-frame sheet lasts 18
				// paints before the slot frees.
				explosion.setFrame(ticks[i] / PAINTS_PER_FRAME);
				explosion.setPosition(xs[i] + (30 - explosion.getWidth()) / 2, ys[i] + (30 - explosion.getHeight()) / 2);
				explosion.paint(g);
				//Points, qui montent
				String text = points[i] > 0 ? "+" + points[i] : String.valueOf(points[i]);
				// Centred over the 30 px block with 1 px between glyphs. The text rises 1 px per
				// paint.
				drawNumbers(g, numbers, text, xs[i] + (30 - text.length() * (numbers.getWidth() + 1)) / 2, ys[i] - ticks[i]);
				//Frame suivante, libre après la dernière
				if(++ticks[i] >= explosion.getRawFrameCount() * PAINTS_PER_FRAME)
				{
					ticks[i] = -1;
				}
				else
				{
					activeCount++;
				}
			}
		}
	}

	//-----------------------------------------
	//Affiche un nombre ('0'..'9', 'x', '+', '-')
	//-----------------------------------------

	public static void drawNumbers(Graphics g, Sprite sprite, String text, int x, int y)
	{
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Digits map to frames 0..9 by their offset from '0'; only the three symbols below are
			// remapped.
			int frame = c - '0';
			if(c == 'x')
			{
				frame = 10;
			}
			else if(c == '+')
			{
				frame = 11;
			}
			else if(c == '-')
			{
				frame = 12;
			}
			sprite.setFrame(frame);
			sprite.setPosition(x, y);
			sprite.paint(g);
			x += sprite.getWidth() + 1;
		}
	}
}
