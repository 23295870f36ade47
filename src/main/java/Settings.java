import javax.microedition.rms.RecordStore;

public final class Settings
{
	//Musique activée
	public static boolean musicEnabled = false;
	//Nom du record store
	private static final String recordName = "settings";

	//-----------------------------------------
	//Charge les réglages (défaut gardé si absents)
	//-----------------------------------------

	public static void load()
	{
		Log.enter("> Settings.load()");
		try
		{
			RecordStore rs = RecordStore.openRecordStore(recordName, false);
			byte data[] = rs.getRecord(1);
			rs.closeRecordStore();
			musicEnabled = (data[0] == 1);
		}
		catch(Exception e)
		{
			Log.info("Settings absents : " + e.getMessage());
		}
		Log.exit("< Settings.load()");
	}

	//-----------------------------------------
	//Sauvegarde les réglages
	//-----------------------------------------

	public static void save()
	{
		Log.enter("> Settings.save()");
		//Supprime la sauvegarde précédente
		GfxUtil.deleteRecordStore(recordName);
		try
		{
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			byte data[] = new byte[1];
			data[0] = (byte)(musicEnabled ? 1 : 0);
			rs.addRecord(data, 0, 1);
			rs.closeRecordStore();
		}
		catch(Exception e)
		{
			Log.info("Error message : " + e.getMessage());
		}
		Log.exit("< Settings.save()");
	}
}
