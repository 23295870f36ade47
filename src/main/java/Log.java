/**
 * Prints every message to standard output; all four methods do exactly the same thing and differ
 * only in name, which lets callers mark method entry, method exit, information and debug messages.
 */
public final class Log
{
	//-----------------------------------------
	//Entrée dans une méthode
	//-----------------------------------------

	public static void enter(String _message)
	{
		System.out.println(_message);
	}

	//-----------------------------------------
	//Sortie d'une méthode
	//-----------------------------------------

	public static void exit(String _message)
	{
		System.out.println(_message);
	}

	//-----------------------------------------
	//Message d'information
	//-----------------------------------------

	public static void info(String _message)
	{
		System.out.println(_message);
	}

	//-----------------------------------------
	//Message de debug
	//-----------------------------------------

	public static void debug(String _message)
	{
		System.out.println(_message);
	}
}
