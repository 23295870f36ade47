import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class GfxUtil
{
	//Générateur aléatoire
	private static Random generator = new Random();
	//Zone de clip sauvegardée
	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;

	//-----------------------------------------
	//Charge une image (null si absente)
	//-----------------------------------------

	public static Image loadImage(String _path)
	{
		try
		{
			// Any failure, including a missing file, gives null, so callers must check the result.
			return Image.createImage(_path);
		}
		catch(Exception e)
		{
			Log.info("Image absente : " + _path);
			return null;
		}
	}

	//-----------------------------------------
	//Charge un sprite de cols x rows frames (null si absent)
	//-----------------------------------------

	public static Sprite loadSprite(String _path, int _cols, int _rows)
	{
		Image image = loadImage(_path);
		if(image == null)
		{
			return null;
		}
		// Frame size uses integer division. For example, a 90x30 image with 3x1 gives 30x30
		// frames; 0 columns or rows throws ArithmeticException.
		return new Sprite(image, image.getWidth()/_cols, image.getHeight()/_rows);
	}

	//-----------------------------------------
	//Supprime un record store (rien s'il est absent)
	//-----------------------------------------

	public static void deleteRecordStore(String _name)
	{
		try
		{
			// Every failure is logged and ignored.
			RecordStore.deleteRecordStore(_name);
		}
		catch(Exception e)
		{
			Log.info("Record store absent : " + _name);
		}
	}

	//-----------------------------------------
	//Ferme un record store (rien s'il n'est pas ouvert)
	//-----------------------------------------

	public static void closeRecordStore(RecordStore _rs)
	{
		try
		{
			if(_rs != null)
			{
				_rs.closeRecordStore();
			}
		}
		catch(Exception e)
		{
			Log.info("Record store non fermé : " + e.getMessage());
		}
	}

	//-----------------------------------------
	//Nombre aléatoire de 0 à n-1 (0 si n<=0)
	//-----------------------------------------

	public static int random(int _n)
	{
		if(_n <= 0)
		{
			return 0;
		}
		return generator.nextInt(_n);
	}

	//-----------------------------------------
	//Nombre aléatoire de -n à n
	//-----------------------------------------

	public static int randomRange(int _n)
	{
		// For example, n = 2 gives random(5) - 2, which is -2..2. A negative n makes random()
		// return 0, so the result is -n.
		return random(2*_n+1) - _n;
	}

	//-----------------------------------------
	//Règle de trois : v * range / max (0 si max==0)
	//-----------------------------------------

	public static int scale(int _value, int _max, int _range)
	{
		if(_max == 0)
		{
			return 0;
		}
		// Multiplying first keeps precision: (3, 4, 100) gives 75. value * range must fit in an
		// int.
		return _value*_range/_max;
	}

	//-----------------------------------------
	//Sauvegarde la zone de clip
	//-----------------------------------------

	public static void saveClip(Graphics g)
	{
		// There is one saved clip, so saves do not nest; a second save overwrites the first.
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
	}

	//-----------------------------------------
	//Restaure la zone de clip sauvegardée
	//-----------------------------------------

	public static void restoreClip(Graphics g)
	{
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
