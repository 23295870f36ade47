public final class TouchInput
{
	//Touches du clavier, ligne par ligne (~ = effacer)
	private static final String keys = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789~";
	//Colonnes et lignes du clavier
	private static final int columns = 6;
	private static final int rows = 7;
	//Hauteur d'une touche
	private static final int keyHeight = 20;
	//Hauteur des touches logicielles sous le clavier
	private static final int softkeysHeight = 30;
	//Touche trouvée par le dernier test
	private char key;

	//-----------------------------------------
	//Teste si (x, y) est sur une touche et la retient
	//-----------------------------------------

	public boolean hitTest(int x, int y)
	{
		//Clavier en bas de l'écran, au-dessus des touches logicielles
		int bottom = Screen.height - softkeysHeight;
		// Seven rows of 20 px directly above the soft keys. On a 320 px screen the keys span y 150
		// to 289.
		int top = bottom - rows*keyHeight;
		// Integer division can leave a strip at the right edge, which the x test rejects.
		int keyWidth = Screen.width/columns;
		if(x < 0 || y < top || y >= bottom || x >= columns*keyWidth)
		{
			return false;
		}
		//Index de la touche
		int index = (y-top)/keyHeight*columns + x/keyWidth;
		// 37 keys fill 42 cells, so only the first cell of the last row is a key.
		if(index >= keys.length())
		{
			return false;
		}
		// Kept for getKey. A failed test leaves the previous key in place.
		key = keys.charAt(index);
		return true;
	}

	//-----------------------------------------
	//Touche retenue : lettre, chiffre ou ~ (effacer)
	//-----------------------------------------

	public char getKey()
	{
		return key;
	}
}
