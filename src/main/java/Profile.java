import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Profile
{
	//Instance de classe
	public static Profile instance = null;
	//Compteur de commandes par carte (-2 verrouillée, 20 terminée ; index 3 = boutique)
	public int[] mapProgress;
	//Carte choisie
	public int selectedMap;
	//Crédits de la carrière
	public int credits;

	//-----------------------------------------
	//Obtient la référence de cette classe 
	//-----------------------------------------

	public static Profile getInstance()
	{
		if(instance == null)
		{
			instance = new Profile();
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
		Log.enter("> Profile.release()");
		instance.mapProgress = null;
		//Auto-nullification
		instance = null;
		//Collecteur d'ordures
		System.gc();
		Log.exit("< Profile.release()");
	}

	//-----------------------------------------
	//Constructeur de la classe
	//-----------------------------------------

	private Profile()
	{
		Log.enter("> Profile.Profile()");
		//Carte 0 à -2 : le texte de départ sera affiché
		mapProgress = new int[] {-2, -2, -2, 0};
		Log.exit("< Profile.Profile()");
	}

	//-----------------------------------------
	//Récompense de la commande en cours
	//-----------------------------------------

	public final int getOrderReward()
	{
		// For example, map 1 with progress 4 gives 2 * (200 + 200) = 800. A locked -2 counts as 0,
		// so map 0 gives 200.
		return (selectedMap + 1) * (200 + 50 * Math.max(0, mapProgress[selectedMap]));
	}

	//-----------------------------------------
	//Sauvegarde
	//-----------------------------------------

	public final void save(DataOutputStream _out) throws IOException
	{
		Log.enter("> Profile.save()");
		// Exactly 4 entries. load() must read the same order and count.
		for(int i = 0; i < 4; i++)
		{
			_out.writeInt(mapProgress[i]);
		}
		_out.writeInt(selectedMap);
		_out.writeInt(credits);
		Log.exit("< Profile.save()");
	}

	//-----------------------------------------
	//Chargement
	//-----------------------------------------

	public final void load(DataInputStream _in) throws IOException
	{
		Log.enter("> Profile.load()");
		for(int i = 0; i < 4; i++)
		{
			// Reads into the constructor's array, which must already hold 4 entries.
			mapProgress[i] = _in.readInt();
		}
		selectedMap = _in.readInt();
		credits = _in.readInt();
		Log.exit("< Profile.load()");
	}
}
