import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the text layout state (tokens, laid-out lines, per-line lists) and draws lines. tempBuffer
 * is one static buffer shared by every caller.
 */
public final class SoundManager
{
	//Tampon de travail partagé
	public static StringBuffer tempBuffer = new StringBuffer();
	//Mots du texte
	public Vector tokens;
	//Lignes mises en page (les deux dernières : espaces et largeurs des balises)
	public Vector lines;
	//Marques
	public Vector marks;
	//Lignes marquées
	public Vector markedFlags;
	//Drapeaux de ligne
	public Vector lineFlags;
	//Ligne en cours
	public StringBuffer lineBuffer;
	//Nombres d'espaces par ligne (" a b c")
	public StringBuffer spaceCounts;
	//Largeurs des balises par ligne (" a b c")
	public StringBuffer tagWidths;
	//Ligne sans balises ~p
	public StringBuffer strippedBuffer;
	//Largeur maximale d'une ligne
	public int maxWidth;
	//Nombre de lignes visibles
	public int visibleLines;
	//Ligne marquée
	public boolean marked;
	//Lignes centrées
	public boolean centered;
	//Texte avec balises de mise en forme
	public boolean richText;
	//Dernière ligne qui tient dans la largeur
	public String lastLine;

	//-----------------------------------------
	//Constructeur de la classe
	//-----------------------------------------

	public SoundManager()
	{
		tokens = new Vector();
		lines = new Vector();
		marks = new Vector();
		markedFlags = new Vector();
		lineFlags = new Vector();
		lineBuffer = new StringBuffer();
		spaceCounts = new StringBuffer();
		tagWidths = new StringBuffer();
		strippedBuffer = new StringBuffer();
		lastLine = "";
	}

	//-----------------------------------------
	//Dessine une ligne en blanc, coin haut gauche en (x, y)
	//-----------------------------------------

	public static void drawLine(String _text, int _x, int _y, Graphics g)
	{
		TextRenderer.font.draw(_text, _x, _y, Graphics.TOP|Graphics.LEFT, g);
	}

	//-----------------------------------------
	//Obtient le i-ème nombre d'une liste " a b c" (0 si absent)
	//-----------------------------------------

	public static int valueAt(String _list, int _index)
	{
		int length = _list.length();
		int pos = 0;
		int count = 0;
		while(pos < length)
		{
			// Empty fields from leading or repeated spaces are skipped, so " 3  12" gives 3 at
			// index 0 and 12 at index 1.
			int end = _list.indexOf(' ', pos);
			if(end == -1)
			{
				end = length;
			}
			if(end > pos)
			{
				if(count == _index)
				{
					// A field that is not a number throws NumberFormatException.
					return Integer.parseInt(_list.substring(pos, end));
				}
				count++;
			}
			pos = end+1;
		}
		return 0;
	}

	//-----------------------------------------
	//Dessine une ligne avec ses balises ~b ~u ~c ~d ~l appliquées
	//-----------------------------------------

	public void drawRichLine(String _text, int _x, int _y, int _line, int _index, int _first, Graphics g)
	{
		Font face = TextRenderer.font.face;
		boolean bold = false;
		boolean underline = false;
		int color = 0xFFFFFF;
		int x = _x;
		int length = _text.length();
		int pos = 0;
		while(pos < length)
		{
			int tag = _text.indexOf('~', pos);
			int end = (tag == -1) ? length : tag;
			//Morceau avant la balise
			if(end > pos)
			{
				String part = _text.substring(pos, end);
				// A Font is fetched for each piece because a tag may have changed bold. Face and
				// size stay those of the game font.
				Font style = Font.getFont(face.getFace(), bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, face.getSize());
				g.setFont(style);
				g.setColor(color);
				g.drawString(part, x, _y, Graphics.TOP|Graphics.LEFT);
				int width = style.stringWidth(part);
				if(underline)
				{
					// The underline is drawn one pixel below the baseline.
					int lineY = _y + style.getBaselinePosition() + 1;
					g.drawLine(x, lineY, x + width, lineY);
				}
				x += width;
			}
			// A ~ that ends the line with no letter after it is dropped and not drawn.
			if(end+1 >= length)
			{
				break;
			}
			//Balise
			pos = end+2;
			switch(_text.charAt(end+1))
			{
				//Gras
				case 'b':
				{
					bold = !bold;
					break;
				}
				//Souligné
				case 'u':
				{
					underline = !underline;
					break;
				}
				//Couleur sur 8 chiffres hexadécimaux
				case 'c':
				{
					// Takes the 8 hex digits after ~c as a long, since 8 digits can pass int
					// range, and keeps the low 24 bits. For example ~cFF00FF00 gives 0x00FF00.
					// Fewer than 8 characters left throws.
					color = (int)(Long.parseLong(_text.substring(pos, pos+8), 16) & 0xFFFFFF);
					pos += 8;
					break;
				}
				//Style par défaut
				case 'd':
				{
					bold = false;
					underline = false;
					color = 0xFFFFFF;
					break;
				}
				//~l et autres : balise retirée sans effet
				default:
				{
					break;
				}
			}
		}
	}
}
