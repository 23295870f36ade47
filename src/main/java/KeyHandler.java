import javax.microedition.lcdui.Canvas;

public final class KeyHandler
{
	//Référence
	private Canvas canvas = null;
	//Touches
	private static int lastGameAction = 9999;
	private static int keyStates = 0x0000;

	private static boolean keyDown = false;

	private static int SCANCODE = 0;

	//Key codes
	static boolean softLeft;
	static boolean softRight;

	static boolean fire;

	static boolean left;
	static boolean right;

	static boolean up;
	static boolean down;

	static boolean key0;
	static boolean key9;

	//Soft keys
	static int softLeftCode;
	static int softRightCode;

	//Constructeur
	KeyHandler(Canvas _canvas)
	{
		//Référence
		canvas = _canvas;
		//Init
		lastGameAction = 9999;
		keyStates = 0x0000;
		keyDown = false;
		SCANCODE = 0;

		softLeftCode = -6;
		softRightCode = -7;
		String key = "-6";
		String key2 = "-7";

		softLeftCode = Integer.parseInt(key);
		softRightCode = Integer.parseInt(key2);
	}

	private static void updateKeyStates(int _actionId)
	{
		softLeft 	= keyDown && softLeftCode == _actionId;
		softRight 	= keyDown && softRightCode == _actionId;

		fire 		= keyDown && ( _actionId == Canvas.KEY_NUM5 || lastGameAction == Canvas.FIRE );

		left 		= keyDown && ( _actionId == Canvas.KEY_NUM4 || lastGameAction == Canvas.LEFT );
		right 		= keyDown && ( _actionId == Canvas.KEY_NUM6 || lastGameAction == Canvas.RIGHT );

		up 			= keyDown && ( _actionId == Canvas.KEY_NUM2 || lastGameAction == Canvas.UP );
		down 		= keyDown && ( _actionId == Canvas.KEY_NUM8 || lastGameAction == Canvas.DOWN );

		key0		= keyDown && _actionId == Canvas.KEY_NUM0;
		key9 		= keyDown && _actionId == Canvas.KEY_NUM9;
	}

	public final void keyPressed(int _actionId)
	{
		keyDown = true;
		SCANCODE = _actionId;
		lastGameAction = 9999;
		if(SCANCODE != softLeftCode && SCANCODE != softRightCode)
		{
			lastGameAction = canvas.getGameAction(SCANCODE);
		}
		updateKeyStates(_actionId);
		//Diagonales
		if(SCANCODE == Canvas.KEY_NUM9)
		{
			keyStates |= (64|32);
			keyStates &= ~(2|4);
			return;
		}
		if(SCANCODE == Canvas.KEY_NUM3)
		{
			keyStates |= (2|32);
			keyStates &= ~(64|4);
			return;
		}
		if(SCANCODE == Canvas.KEY_NUM7)
		{
			keyStates |= (64|4);
			keyStates &= ~(2|32);
			return;
		}
		if(SCANCODE == Canvas.KEY_NUM1)
		{
			keyStates |= (2|4);
			keyStates &= ~(64|32);
			return;
		}
		//Bas
		if(SCANCODE == Canvas.KEY_NUM8 || lastGameAction == Canvas.DOWN)
		{
			keyStates |= 64;
			return;
		}
		//Haut
		if(SCANCODE == Canvas.KEY_NUM2 || lastGameAction == Canvas.UP)
		{
			keyStates |= 2;
			return;
		}
		//Gauche
		if(SCANCODE == Canvas.KEY_NUM4 || lastGameAction == Canvas.LEFT)
		{
			keyStates |= 4;
			keyStates &= ~32;
			return;
		}
		//Droite
		if(SCANCODE == Canvas.KEY_NUM6 || lastGameAction == Canvas.RIGHT)
		{
			keyStates |= 32;
			keyStates &= ~4;
			return;
		}

		if(SCANCODE == Canvas.KEY_NUM5 || lastGameAction == Canvas.FIRE)
		{
			keyStates += 256;
			return;
		}

		if(SCANCODE == softLeftCode)
		{
			keyStates |= 512;
			return;
		}
		else if(SCANCODE == softRightCode)
		{
			keyStates |= 1024;
			return;
		}
	}

	public final void keyReleased(int _actionId)
	{
		lastGameAction = 9999;
		if(softLeftCode!=_actionId && softRightCode!=_actionId)
		{
			lastGameAction = canvas.getGameAction(_actionId);
		}

		//Touche num9
		if(_actionId == Canvas.KEY_NUM9)
		{
			keyStates &= ~(64|32);
		}//Touche num3
		else if(_actionId == Canvas.KEY_NUM3)
		{
			keyStates &= ~(2|32);
		}//Touche num7
		else if(_actionId == Canvas.KEY_NUM7)
		{
			keyStates &= ~(64|4);
		}//Touche num1
		else if(_actionId == Canvas.KEY_NUM1)
		{
			keyStates &= ~(2|4);
		}
		//Touche 8 ou bas
		else if(_actionId == Canvas.KEY_NUM8 || lastGameAction == Canvas.DOWN)
		{
			keyStates &= ~64;
		}  //Touche 2
		else if(_actionId == Canvas.KEY_NUM2 || lastGameAction == Canvas.UP)
		{
			keyStates &= ~2;
		}//Touche 4
		else if(_actionId == Canvas.KEY_NUM4 || lastGameAction == Canvas.LEFT)
		{
			keyStates &= ~4;
		}  //Touche 6
		else if(_actionId == Canvas.KEY_NUM6 || lastGameAction == Canvas.RIGHT)
		{
			keyStates &= ~32;
		}//Touche 5 ou action
		else if(_actionId == Canvas.KEY_NUM5 || lastGameAction == Canvas.FIRE)
		{
			keyStates &= ~256;
		}
		keyDown = false;
		updateKeyStates(_actionId);
	}
}
