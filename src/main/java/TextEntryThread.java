/**
 * Runs the check and the send off the UI thread. The state goes to 3 while checking, 5 while
 * sending, then 2 on success, or 6 or 7 on failure.
 */
public final class TextEntryThread extends Thread
{
	//Canvas des scores
	private HighScoreCanvas canvas;

	//-----------------------------------------
	//Constructeur de la classe
	//-----------------------------------------

	public TextEntryThread(HighScoreCanvas _canvas)
	{
		canvas = _canvas;
	}

	//-----------------------------------------
	//Vérifie le nom et le mot de passe, puis envoie le score
	//-----------------------------------------

	public void run()
	{
		Log.enter("> TextEntryThread.run()");
		//Vérification
		HighScoreCanvas.setStateOf(canvas, 3);
		String name = HighScoreCanvas.getNameBuffer(canvas).toString();
		String pass = HighScoreCanvas.getPassBuffer(canvas).toString();
		// -1 is a connection error and 1 a wrong password. Every other value is taken as accepted.
		int result = HighScoreCanvas.validate(canvas, name, pass);
		if(result == -1)
		{
			//Erreur de connexion
			HighScoreCanvas.setStateOf(canvas, 6);
		}
		else if(result == 1)
		{
			//Mauvais mot de passe
			HighScoreCanvas.setStateOf(canvas, 7);
		}
		else
		{
			//Nom et mot de passe dans la ligne
			int slot = HighScoreCanvas.getSlot(canvas);
			int row = HighScoreCanvas.getSelectedRow(canvas);
			// Name and password are stored in the row before sending, so they stay in memory even
			// if the send fails.
			HighScoreCanvas.getNames(canvas)[slot][row] = name;
			HighScoreCanvas.getPasswords(canvas)[slot][row] = pass;
			//Envoi du score
			HighScoreCanvas.setStateOf(canvas, 5);
			if(HighScoreCanvas.submitScoreOf(canvas, row) == 0)
			{
				//Ligne envoyée, sauvegarde et retour à la liste
				HighScoreCanvas.getSent(canvas)[slot][row] = true;
				canvas.saveRecords();
				HighScoreCanvas.setStateOf(canvas, 2);
			}
			else
			{
				HighScoreCanvas.setStateOf(canvas, 6);
			}
		}
		canvas.render();
		Log.exit("< TextEntryThread.run()");
	}
}
