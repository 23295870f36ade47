/*
 * Holds the state of one game in public fields of a lazily created single instance, which other
 * classes read and write directly. reset starts a new game and then calls startLevel, which clears
 * only the per-level combo, bonus timers and pending bonuses. update moves pending bonuses into
 * score, energy and credits, and updateTimers counts every timer down and recomputes powerLevel.
 * save and load write and read the same thirteen ints in the same order, so the two methods must
 * be changed together.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Game
{
	//Instance de classe
	public static Game instance = null;
	//Partie en cours
	public int score;
	/**
	 * Lowered by the same amounts that are added to score, as in update.
	 */
	public int remainingScore;
	public int level;
	public int world;
	public int energy;
	public int credits;
	//Combo
	public int combo;
	/**
	 * Frames left to extend the combo; when it runs out in updateTimers, combo goes back to 0.
	 */
	public int comboTimer;
	//Puissance du tir (0..2)
	public int powerLevel;
	//Bonus en attente
	public int bonusScore;
	public int bonusLife;
	public int coinBonus;
	//Minuteurs des bonus (frames)
	public int scoreBonusTimer;
	public int lifeBonusTimer;
	public int powerUpTimer;
	public int speedTimer;
	public int bonusDisplayTimer;
	//Blocs avant le prochain bonus
	public int bonusCountdown;
	//Compteur des motifs de blocs
	public int patternCounter;
	//Pièces du robot (0..2)
	public int headLevel;
	public int trunkLevel;
	public int armsLevel;
	public int gearsLevel;
	public int batteryLevel;

	//-----------------------------------------
	//Obtient la référence de cette classe 
	//-----------------------------------------

	public static Game getInstance()
	{
		// Created on first use; release sets instance back to null so the next call builds a fresh
		// object.
		if(instance == null)
		{
			instance = new Game();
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
		Log.enter("> Game.release()");
		//Auto-nullification
		instance = null;
		//Collecteur d'ordures
		System.gc();
		Log.exit("< Game.release()");
	}

	//-----------------------------------------
	//Nouvelle partie
	//-----------------------------------------

	public final void reset()
	{
		Log.enter("> Game.reset()");
		score = 0;
		level = 0;
		world = 0;
		energy = 100;
		credits = 0;
		//Pièces du robot
		headLevel = 0;
		trunkLevel = 0;
		armsLevel = 0;
		gearsLevel = 0;
		batteryLevel = 0;
		//Blocs
		bonusCountdown = 24 + GfxUtil.random(16);
		patternCounter = 0;
		// Per-level state is cleared here too, so a new game never inherits the timers or pending
		// bonuses of the last level.
		startLevel();
		Log.exit("< Game.reset()");
	}

	//-----------------------------------------
	//Etat propre à un niveau
	//-----------------------------------------

	public final void startLevel()
	{
		Log.enter("> Game.startLevel()");
		combo = 0;
		comboTimer = 0;
		scoreBonusTimer = 0;
		lifeBonusTimer = 0;
		powerUpTimer = 0;
		speedTimer = 0;
		bonusDisplayTimer = 0;
		bonusScore = 0;
		bonusLife = 0;
		coinBonus = 0;
		Log.exit("< Game.startLevel()");
	}

	//-----------------------------------------
	//Durée d'un combo (frames)
	//-----------------------------------------

	public final int comboDuration()
	{
		// A fixed 40 frames; Board.fire sets comboTimer to this after each hit.
		return 40;
	}

	//-----------------------------------------
	//Verse les bonus attrapés
	//-----------------------------------------

	public final void update()
	{
		//Points
		if(bonusScore > 0)
		{
			// Pending points count against remainingScore as well as toward score, the same way
			// Board.fire handles the points it awards.
			score += bonusScore;
			remainingScore -= bonusScore;
			bonusScore = 0;
		}
		//Energie
		if(bonusLife > 0)
		{
			// Capped at 100: with 90 energy and a bonusLife of 25, energy becomes 100, not 115.
			energy = Math.min(100, energy + bonusLife);
			bonusLife = 0;
		}
		//Pièces
		if(coinBonus > 0)
		{
			credits += coinBonus;
			coinBonus = 0;
			// The coin sound plays only on frames when coins were actually pending.
			GameMidlet.player.play(GameMidlet.coinsSound, 1);
		}
	}

	//-----------------------------------------
	//Décompte des minuteurs
	//-----------------------------------------

	public final void updateTimers()
	{
		if(scoreBonusTimer > 0)
		{
			scoreBonusTimer--;
		}
		if(lifeBonusTimer > 0)
		{
			lifeBonusTimer--;
		}
		if(powerUpTimer > 0)
		{
			powerUpTimer--;
		}
		if(speedTimer > 0)
		{
			speedTimer--;
		}
		if(bonusDisplayTimer > 0)
		{
			bonusDisplayTimer--;
		}
		//Fin du combo
		if(comboTimer > 0 && --comboTimer == 0)
		{
			// Runs on the frame when comboTimer drops from 1 to 0; a timer already at 0 is not
			// decremented, so combo is not cleared again.
			combo = 0;
		}
		// The battery level plus one while a power-up is running, capped at 2: battery 0 with a
		// power-up gives 1, and battery 2 with a power-up stays at 2.
		powerLevel = Math.min(2, batteryLevel + (powerUpTimer > 0 ? 1 : 0));
	}

	//-----------------------------------------
	//Charge le décor et les blocs du monde
	//-----------------------------------------

	public final void changeWorld()
	{
		Log.enter("> Game.changeWorld(" + world + ")");
		// Uses the current world, so world must be set before this is called.
		Resources.loadStageBackground(world);
		Resources.loadBlocksResources(world);
		Log.exit("< Game.changeWorld()");
	}

	//-----------------------------------------
	//Sauvegarde
	//-----------------------------------------

	public final void save(DataOutputStream _out) throws IOException
	{
		Log.enter("> Game.save()");
		// Combo, timers, powerLevel and pending bonuses are not written; only this fixed list is.
		_out.writeInt(score);
		_out.writeInt(remainingScore);
		_out.writeInt(level);
		_out.writeInt(world);
		_out.writeInt(energy);
		_out.writeInt(credits);
		_out.writeInt(bonusCountdown);
		_out.writeInt(patternCounter);
		_out.writeInt(headLevel);
		_out.writeInt(trunkLevel);
		_out.writeInt(armsLevel);
		_out.writeInt(gearsLevel);
		_out.writeInt(batteryLevel);
		Log.exit("< Game.save()");
	}

	//-----------------------------------------
	//Chargement
	//-----------------------------------------

	public final void load(DataInputStream _in) throws IOException
	{
		Log.enter("> Game.load()");
		// Reads the fields in exactly the order save wrote them; a mismatch would put values into
		// the wrong fields without any error.
		score = _in.readInt();
		remainingScore = _in.readInt();
		level = _in.readInt();
		world = _in.readInt();
		energy = _in.readInt();
		credits = _in.readInt();
		bonusCountdown = _in.readInt();
		patternCounter = _in.readInt();
		headLevel = _in.readInt();
		trunkLevel = _in.readInt();
		armsLevel = _in.readInt();
		gearsLevel = _in.readInt();
		batteryLevel = _in.readInt();
		Log.exit("< Game.load()");
	}
}
