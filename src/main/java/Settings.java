/*
 * Keeps the musicEnabled flag as one byte in record 1 of a record store. load reads that byte back
 * and keeps the current value if anything fails, while save drops the old store before adding the
 * byte anew.
 */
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
		RecordStore rs = null;
		try
		{
			// With false the store is not created here, so a missing store throws and the flag
			// keeps its value.
			rs = RecordStore.openRecordStore(recordName, false);
			byte data[] = rs.getRecord(1);
			// Any byte other than 1 reads as off.
			musicEnabled = (data[0] == 1);
		}
		catch(Exception e)
		{
			Log.info("Settings absents : " + e.getMessage());
		}
		finally
		{
			GfxUtil.closeRecordStore(rs);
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
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(recordName, true);
			byte data[] = new byte[1];
			// Written as 1 or 0 to match the test in load.
			data[0] = (byte)(musicEnabled ? 1 : 0);
			rs.addRecord(data, 0, 1);
		}
		catch(Exception e)
		{
			Log.info("Error message : " + e.getMessage());
		}
		finally
		{
			GfxUtil.closeRecordStore(rs);
		}
		Log.exit("< Settings.save()");
	}
}
