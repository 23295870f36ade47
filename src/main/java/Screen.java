/**
 * Set by the canvas. TouchInput reads both to lay out its keyboard.
 */
public final class Screen
{
	//Largeur de l'écran (fixée par le canvas)
	public static int width;
	//Hauteur de l'écran (fixée par le canvas)
	public static int height;
}
