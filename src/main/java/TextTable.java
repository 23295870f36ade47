/*
 * Reads the /texts.txt resource as UTF-8 into one buffer, then splits it into KEY=value lines
 * stored in a Hashtable. get falls back to the key itself, so a missing entry shows its key as the
 * text.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class TextTable
{
	//Textes par clé
	private Hashtable table;

	//-----------------------------------------
	//Constructeur : lit /texts.txt (UTF-8, KEY=value par ligne)
	//-----------------------------------------

	public TextTable()
	{
		Log.enter("> TextTable.TextTable()");
		table = new Hashtable();
		StringBuffer content = new StringBuffer();
		try
		{
			InputStream in = getClass().getResourceAsStream("/texts.txt");
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			int c;
			while((c = reader.read()) != -1)
			{
				content.append((char)c);
			}
			reader.close();
		}
		catch(Exception e)
		{
			// A missing or broken resource leaves the buffer empty or partial, so fewer or no keys
			// are parsed below.
			Log.info("Error message : " + e.getMessage());
		}
		//Découpage en lignes KEY=value
		String text = content.toString();
		int start = 0;
		while(start < text.length())
		{
			int end = text.indexOf('\n', start);
			if(end == -1)
			{
				end = text.length();
			}
			String line = text.substring(start, end);
			// Drops the carriage return left by CRLF line ends.
			if(line.endsWith("\r"))
			{
				line = line.substring(0, line.length()-1);
			}
			int separator = line.indexOf('=');
			// Lines without '=' or starting with it are skipped. A repeated key keeps its last
			// value, and "A=b=c" maps A to "b=c".
			if(separator > 0)
			{
				table.put(line.substring(0, separator), line.substring(separator+1));
			}
			start = end+1;
		}
		Log.exit("< TextTable.TextTable()");
	}

	//-----------------------------------------
	//Obtient le texte d'une clé (la clé elle-même si absente)
	//-----------------------------------------

	public String get(String _key)
	{
		String value = (String)table.get(_key);
		if(value == null)
		{
			return _key;
		}
		return value;
	}
}
