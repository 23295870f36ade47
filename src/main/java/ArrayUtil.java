public final class ArrayUtil
{
	//-----------------------------------------
	//Vide le tableau (-1 = case libre)
	//-----------------------------------------

	public static void clear(int _array[])
	{
		for(int i = 0; i < _array.length; i++)
		{
			// -1 marks a free slot, so -1 itself can never be stored or told apart from an empty
			// slot.
			_array[i] = -1;
		}
	}

	//-----------------------------------------
	//Indique si le tableau contient la valeur
	//-----------------------------------------

	public static boolean contains(int _array[], int _value)
	{
		for(int i = 0; i < _array.length; i++)
		{
			if(_array[i] == _value)
			{
				return true;
			}
		}
		return false;
	}

	//-----------------------------------------
	//Ajoute la valeur dans la première case libre
	//-----------------------------------------

	public static void add(int _array[], int _value)
	{
		for(int i = 0; i < _array.length; i++)
		{
			// Only the first free slot is filled; when none is free the value is dropped without
			// notice.
			if(_array[i] == -1)
			{
				_array[i] = _value;
				return;
			}
		}
	}
}
