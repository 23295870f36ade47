import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps one Font for measuring and drawing. The static font is the instance the other classes draw
 * with.
 */
public final class TextRenderer
{
	//Police système choisie
	private static Font systemFont = null;
	//Police du jeu (mesure et dessin)
	public static TextRenderer font = null;
	//Hauteur de la police
	public static int fontHeight;
	//Hauteur d'un texte dessiné (ancré par le bas)
	public static int textHeight;
	//Police encapsulée
	Font face;
	//Hauteur d'une ligne de texte
	public int lineHeight;

	//-----------------------------------------
	//Constructeur de la classe
	//-----------------------------------------

	TextRenderer(Font _face)
	{
		face = _face;
		// Two pixels of spacing are added between lines.
		lineHeight = _face.getHeight() + 2;
	}

	//-----------------------------------------
	//Choisit la police système
	//-----------------------------------------

	public static void init()
	{
		systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	//-----------------------------------------
	//Crée la police du jeu et ses hauteurs
	//-----------------------------------------

	public static void loadFonts()
	{
		Log.enter("> TextRenderer.loadFonts()");
		// init must run first. Without it systemFont is null and this constructor throws.
		font = new TextRenderer(systemFont);
		fontHeight = systemFont.getHeight();
		textHeight = fontHeight;
		Log.exit("< TextRenderer.loadFonts()");
	}

	//-----------------------------------------
	//Largeur d'un texte
	//-----------------------------------------

	public int stringWidth(String _text)
	{
		return face.stringWidth(_text);
	}

	//-----------------------------------------
	//Dessine un texte en blanc
	//-----------------------------------------

	void draw(String _text, int _x, int _y, int _anchor, Graphics g)
	{
		g.setFont(face);
		// Always white. drawRichLine sets its own colours instead.
		g.setColor(0xFFFFFF);
		g.drawString(_text, _x, _y, _anchor);
	}

	//-----------------------------------------
	//Texte centré dans le clip courant (y = bas du texte)
	//-----------------------------------------

	public static void drawCentered(String _text, int _y, Graphics g)
	{
		// Centred on the clip, not the screen, so callers place text by setting the clip.
		font.draw(_text, g.getClipX() + g.getClipWidth()/2, _y, Graphics.HCENTER|Graphics.BOTTOM, g);
	}

	//-----------------------------------------
	//Texte à gauche du clip courant (y = bas du texte)
	//-----------------------------------------

	public static void drawLeft(String _text, int _y, Graphics g)
	{
		// 4-pixel margin from the clip edge, the same as drawRight.
		font.draw(_text, g.getClipX() + 4, _y, Graphics.LEFT|Graphics.BOTTOM, g);
	}

	//-----------------------------------------
	//Texte à droite du clip courant (y = bas du texte)
	//-----------------------------------------

	public static void drawRight(String _text, int _y, Graphics g)
	{
		font.draw(_text, g.getClipX() + g.getClipWidth() - 4, _y, Graphics.RIGHT|Graphics.BOTTOM, g);
	}
}
