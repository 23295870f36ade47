/**
 * Runs the server sync off the UI thread, then sets the result state and repaints.
 */
public final class SyncThread extends Thread
{
	//Canvas des scores
	private HighScoreCanvas canvas;

	//-----------------------------------------
	//Constructeur de la classe
	//-----------------------------------------

	public SyncThread(HighScoreCanvas _canvas)
	{
		canvas = _canvas;
	}

	//-----------------------------------------
	//Synchronise la liste avec le serveur (état 8 mis par l'appelant)
	//-----------------------------------------

	public void run()
	{
		Log.enter("> SyncThread.run()");
		// -1 is the only failure value. Any other result is saved.
		if(HighScoreCanvas.synchronize(canvas) == -1)
		{
			//Erreur de connexion, ou réponse d'erreur du serveur
			HighScoreCanvas.setStateOf(canvas, 6);
		}
		else
		{
			//Sauvegarde et retour à la liste
			canvas.saveRecords();
			HighScoreCanvas.setStateOf(canvas, 2);
		}
		canvas.render();
		Log.exit("< SyncThread.run()");
	}
}
