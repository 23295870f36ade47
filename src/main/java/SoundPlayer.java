import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One prefetched Player per sound. Slot 0 is the sound setEnabled(true) starts.
 */
public final class SoundPlayer
{
	//Nombre de canaux
	private int channels;
	//Lecteurs (null si le son n'a pu être créé)
	private Player players[];
	//Nombre de lectures par son (0 = en boucle)
	private byte loops[];
	//Priorité par son
	private byte priorities[];
	//Son activé
	private boolean enabled;

	//-----------------------------------------
	//Constructeur de la classe
	//-----------------------------------------

	public SoundPlayer(int _channels)
	{
		channels = _channels;
		enabled = false;
	}

	//-----------------------------------------
	//Crée les lecteurs depuis les ressources
	//-----------------------------------------

	public void load(String _files[], byte _loops[], byte _priorities[])
	{
		Log.enter("> SoundPlayer.load(" + channels + ")");
		loops = _loops;
		priorities = _priorities;
		players = new Player[_files.length];
		for(int i = 0; i < _files.length; i++)
		{
			InputStream in = null;
			Player player = null;
			try
			{
				// The type comes from the extension only. Anything not ending in .mid is opened as
				// WAV.
				String type = _files[i].endsWith(".mid") ? "audio/midi" : "audio/x-wav";
				in = getClass().getResourceAsStream(_files[i]);
				player = Manager.createPlayer(in, type);
				// Realized and prefetched at load so play starts without that delay. A failure
				// leaves the slot null, and that sound is then silent.
				player.realize();
				player.prefetch();
				players[i] = player;
			}
			catch(Exception e)
			{
				//Pas de périphérique audio : son ignoré, lecteur et flux libérés
				Log.info("Son ignoré : " + _files[i] + " (" + e + ")");
				if(player != null)
				{
					player.close();
				}
				try
				{
					if(in != null)
					{
						in.close();
					}
				}
				catch(Exception ce)
				{
				}
			}
		}
		Log.exit("< SoundPlayer.load()");
	}

	//-----------------------------------------
	//Active (musique du menu) ou coupe le son
	//-----------------------------------------

	public void setEnabled(boolean _enabled)
	{
		Log.enter("> SoundPlayer.setEnabled(" + _enabled + ")");
		enabled = _enabled;
		if(enabled)
		{
			// load must have run first, since loops and players are read here.
			play(0, loops[0]);
		}
		else
		{
			for(int i = 0; i < players.length; i++)
			{
				stop(i);
			}
		}
		Log.exit("< SoundPlayer.setEnabled()");
	}

	//-----------------------------------------
	//Joue un son n fois (0 = en boucle)
	//-----------------------------------------

	public void play(int _id, int _loopCount)
	{
		// Sounds that are disabled or failed to load are skipped without error.
		if(!enabled || players[_id] == null)
		{
			return;
		}
		//Arrêt des sons de priorité inférieure ou égale
		for(int i = 0; i < players.length; i++)
		{
			// Equal priority is stopped too, so only one sound of a given priority plays at a
			// time. Higher-priority sounds keep playing.
			if(i != _id && priorities[i] <= priorities[_id])
			{
				stop(i);
			}
		}
		//Lecture depuis le début
		try
		{
			Player player = players[_id];
			// Stopped and rewound so a sound already playing restarts from its beginning.
			player.stop();
			player.setMediaTime(0);
			// A count of 0 means endless, which Player expresses as -1.
			player.setLoopCount(_loopCount == 0 ? -1 : _loopCount);
			player.start();
		}
		catch(Exception e)
		{
			Log.info("Son non joué : " + _id + " (" + e + ")");
		}
	}

	//-----------------------------------------
	//Arrête un son
	//-----------------------------------------

	private void stop(int _id)
	{
		if(players[_id] == null)
		{
			return;
		}
		try
		{
			players[_id].stop();
		}
		catch(Exception e)
		{
			Log.info("Son non arrêté : " + _id + " (" + e + ")");
		}
	}
}
