import javax.microedition.lcdui.Graphics;

/**
 * Each screen implements this. GameScreen2 forwards canvas events to whichever one is current.
 */
public interface GameScreen
{
	//Le canvas est caché
	public void onHide();
	//Mise à jour, appelée par la boucle du canvas
	public void update(long elapsedMs);
	//Touche pressée (code brut)
	public void onKeyEvent(int keyCode);
	//Lecture des touches (KeyHandler)
	public void handleInput();
	//Dessin de l'écran
	public void render(Graphics g);
	//Pointeur pressé
	public void handlePointer(int x, int y);
}
