/*
 * Turns key press and release events into two views of input: static boolean flags for the key
 * most recently pressed, and a keyStates bitmask of GameCanvas constants. keyPressed and
 * keyReleased first resolve the key's game action, then update the mask and call updateKeyStates.
 * All state is static, so screens read the flags directly, and constructing a KeyHandler resets
 * it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

public final class KeyHandler
{
	//Référence
	private Canvas canvas = null;
	//Touches
	private static int lastGameAction = 9999;
	/**
	 * Bitmask of held directions and actions, built from the GameCanvas *_PRESSED bits.
	 */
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
	/**
	 * Soft-key codes, set to -6 and -7 by the constructor and checked before getGameAction so
	 * these keys never receive a game action.
	 */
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
	}

	/**
	 * Each flag is true only while a key is down and the given code or its game action matches.
	 * Calling this with keyDown false clears every flag.
	 */
	private static void updateKeyStates(int _keyCode)
	{
		softLeft 	= keyDown && softLeftCode == _keyCode;
		softRight 	= keyDown && softRightCode == _keyCode;

		fire 		= keyDown && ( _keyCode == Canvas.KEY_NUM5 || lastGameAction == Canvas.FIRE );

		left 		= keyDown && ( _keyCode == Canvas.KEY_NUM4 || lastGameAction == Canvas.LEFT );
		right 		= keyDown && ( _keyCode == Canvas.KEY_NUM6 || lastGameAction == Canvas.RIGHT );

		up 			= keyDown && ( _keyCode == Canvas.KEY_NUM2 || lastGameAction == Canvas.UP );
		down 		= keyDown && ( _keyCode == Canvas.KEY_NUM8 || lastGameAction == Canvas.DOWN );

		key0		= keyDown && _keyCode == Canvas.KEY_NUM0;
		key9 		= keyDown && _keyCode == Canvas.KEY_NUM9;
	}

	public final void keyPressed(int _keyCode)
	{
		keyDown = true;
		SCANCODE = _keyCode;
		lastGameAction = 9999;
		// For soft keys lastGameAction stays at 9999, a value that matches no game action.
		if(SCANCODE != softLeftCode && SCANCODE != softRightCode)
		{
			lastGameAction = canvas.getGameAction(SCANCODE);
		}
		updateKeyStates(_keyCode);
		//Diagonales
		if(SCANCODE == Canvas.KEY_NUM9)
		{
			// Keypad corners move diagonally: 9 sets down and right and clears up and left, so a
			// diagonal never holds opposite bits. Keys 3, 7 and 1 follow the same pattern, and
			// each returns before the single-direction checks.
			keyStates |= (GameCanvas.DOWN_PRESSED|GameCanvas.RIGHT_PRESSED);
			keyStates &= ~(GameCanvas.UP_PRESSED|GameCanvas.LEFT_PRESSED);
			return;
		}
		if(SCANCODE == Canvas.KEY_NUM3)
		{
			keyStates |= (GameCanvas.UP_PRESSED|GameCanvas.RIGHT_PRESSED);
			keyStates &= ~(GameCanvas.DOWN_PRESSED|GameCanvas.LEFT_PRESSED);
			return;
		}
		if(SCANCODE == Canvas.KEY_NUM7)
		{
			keyStates |= (GameCanvas.DOWN_PRESSED|GameCanvas.LEFT_PRESSED);
			keyStates &= ~(GameCanvas.UP_PRESSED|GameCanvas.RIGHT_PRESSED);
			return;
		}
		if(SCANCODE == Canvas.KEY_NUM1)
		{
			keyStates |= (GameCanvas.UP_PRESSED|GameCanvas.LEFT_PRESSED);
			keyStates &= ~(GameCanvas.DOWN_PRESSED|GameCanvas.RIGHT_PRESSED);
			return;
		}
		//Bas
		if(SCANCODE == Canvas.KEY_NUM8 || lastGameAction == Canvas.DOWN)
		{
			keyStates |= GameCanvas.DOWN_PRESSED;
			return;
		}
		//Haut
		if(SCANCODE == Canvas.KEY_NUM2 || lastGameAction == Canvas.UP)
		{
			keyStates |= GameCanvas.UP_PRESSED;
			return;
		}
		//Gauche
		if(SCANCODE == Canvas.KEY_NUM4 || lastGameAction == Canvas.LEFT)
		{
			// Left and right clear each other, whereas up and down above leave the opposite bit
			// set.
			keyStates |= GameCanvas.LEFT_PRESSED;
			keyStates &= ~GameCanvas.RIGHT_PRESSED;
			return;
		}
		//Droite
		if(SCANCODE == Canvas.KEY_NUM6 || lastGameAction == Canvas.RIGHT)
		{
			keyStates |= GameCanvas.RIGHT_PRESSED;
			keyStates &= ~GameCanvas.LEFT_PRESSED;
			return;
		}

		if(SCANCODE == Canvas.KEY_NUM5 || lastGameAction == Canvas.FIRE)
		{
			keyStates += GameCanvas.FIRE_PRESSED;
			return;
		}

		if(SCANCODE == softLeftCode)
		{
			keyStates |= GameCanvas.GAME_A_PRESSED;
			return;
		}
		else if(SCANCODE == softRightCode)
		{
			keyStates |= GameCanvas.GAME_B_PRESSED;
			return;
		}
	}

	/**
	 * Clears the bits of the released key, mirroring keyPressed; releasing 9 drops down and right.
	 */
	public final void keyReleased(int _keyCode)
	{
		lastGameAction = 9999;
		if(softLeftCode!=_keyCode && softRightCode!=_keyCode)
		{
			lastGameAction = canvas.getGameAction(_keyCode);
		}

		//Touche num9
		if(_keyCode == Canvas.KEY_NUM9)
		{
			keyStates &= ~(GameCanvas.DOWN_PRESSED|GameCanvas.RIGHT_PRESSED);
		}//Touche num3
		else if(_keyCode == Canvas.KEY_NUM3)
		{
			keyStates &= ~(GameCanvas.UP_PRESSED|GameCanvas.RIGHT_PRESSED);
		}//Touche num7
		else if(_keyCode == Canvas.KEY_NUM7)
		{
			keyStates &= ~(GameCanvas.DOWN_PRESSED|GameCanvas.LEFT_PRESSED);
		}//Touche num1
		else if(_keyCode == Canvas.KEY_NUM1)
		{
			keyStates &= ~(GameCanvas.UP_PRESSED|GameCanvas.LEFT_PRESSED);
		}
		//Touche 8 ou bas
		else if(_keyCode == Canvas.KEY_NUM8 || lastGameAction == Canvas.DOWN)
		{
			keyStates &= ~GameCanvas.DOWN_PRESSED;
		}  //Touche 2
		else if(_keyCode == Canvas.KEY_NUM2 || lastGameAction == Canvas.UP)
		{
			keyStates &= ~GameCanvas.UP_PRESSED;
		}//Touche 4
		else if(_keyCode == Canvas.KEY_NUM4 || lastGameAction == Canvas.LEFT)
		{
			keyStates &= ~GameCanvas.LEFT_PRESSED;
		}  //Touche 6
		else if(_keyCode == Canvas.KEY_NUM6 || lastGameAction == Canvas.RIGHT)
		{
			keyStates &= ~GameCanvas.RIGHT_PRESSED;
		}//Touche 5 ou action
		else if(_keyCode == Canvas.KEY_NUM5 || lastGameAction == Canvas.FIRE)
		{
			keyStates &= ~GameCanvas.FIRE_PRESSED;
		}
		// keyDown must be false before updateKeyStates so every boolean flag clears on release,
		// whichever key it was.
		keyDown = false;
		updateKeyStates(_keyCode);
	}
}
