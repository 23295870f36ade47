import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Eight columns 30 px wide. Each holds at most one block, waiting or falling.
 */
public final class Tiles
{
	//Instance de classe
	public static Tiles instance = null;
	//Par colonne : type (0..7, 110 = bonus), état (0 attente, 1 chute, autre = vide), attente (ms), y
	public int blockTypes[];
	public int blockStates[];
	public int blockDelays[];
	public int blockY[];
	//Un bloc tombe
	public boolean busy;
	//Blocs en attente ou en chute
	public int pendingCount;
	//Compteur de clignotement de l'alarme
	private int blink;

	//-----------------------------------------
	//Obtient la référence de cette classe 
	//-----------------------------------------

	public static Tiles getInstance()
	{
		if(instance == null)
		{
			instance = new Tiles();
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
		Log.enter("> Tiles.release()");
		// Arrays are dropped with the instance. The next getInstance builds a fresh one.
		instance.blockTypes = null;
		instance.blockStates = null;
		instance.blockDelays = null;
		instance.blockY = null;
		//Auto-nullification
		instance = null;
		//Collecteur d'ordures
		System.gc();
		Log.exit("< Tiles.release()");
	}

	//-----------------------------------------
	//Constructeur de la classe
	//-----------------------------------------

	private Tiles()
	{
		Log.enter("> Tiles.Tiles()");
		blockTypes = new int[8];
		blockStates = new int[8];
		blockDelays = new int[8];
		blockY = new int[8];
		reset();
		Log.exit("< Tiles.Tiles()");
	}

	//-----------------------------------------
	//Vide les colonnes
	//-----------------------------------------

	public final void reset()
	{
		Log.enter("> Tiles.reset()");
		for(int i = 0; i < 8; i++)
		{
			// -1 marks every column empty.
			blockStates[i] = -1;
		}
		count();
		Log.exit("< Tiles.reset()");
	}

	//-----------------------------------------
	//Compte les blocs en jeu
	//-----------------------------------------

	private void count()
	{
		// pendingCount counts states 0 and 1. busy is true only while a block is falling.
		pendingCount = 0;
		busy = false;
		for(int i = 0; i < 8; i++)
		{
			if(blockStates[i] == 0 || blockStates[i] == 1)
			{
				pendingCount++;
			}
			if(blockStates[i] == 1)
			{
				busy = true;
			}
		}
	}

	//-----------------------------------------
	//Mise à jour des blocs (une frame = 50 ms)
	//-----------------------------------------

	public final void update()
	{
		Game game = Game.instance;
		// Waiting blocks sit just below the top bar, whose height is that of edgeButton.
		int top = Resources.edgeButton.getHeight();
		for(int i = 0; i < 8; i++)
		{
			//Attente sous la barre d'état
			if(blockStates[i] == 0)
			{
				blockY[i] = top;
				// Each update counts as 50 ms, so a 400 ms delay waits 8 updates.
				blockDelays[i] -= 50;
				if(blockDelays[i] <= 0)
				{
					blockStates[i] = 1;
				}
			}
			//Chute, plus rapide dans les mondes suivants
			else if(blockStates[i] == 1)
			{
				// World 0 falls 4 px per update and world 2 falls 6.
				blockY[i] += 4 + game.world;
				//Ecrasé sur la plate-forme
				if(blockY[i] + 30 >= Board.platformY)
				{
					// Each crushed block costs 10 energy, never going below 0.
					game.energy = Math.max(0, game.energy - 10);
					// State 2 is neither waiting nor falling, so the column then counts as empty.
					blockStates[i] = 2;
					Enemies.instance.createBurst(i * 30, Board.platformY - 30, -10);
				}
			}
		}
		count();
		//Vague suivante, sauf si le niveau est gagné ou perdu
		if(pendingCount == 0 && game.remainingScore > 0 && !isGameOver())
		{
			Level.instance.initNewBlocks();
			// Recounted so busy and pendingCount match the new wave in this same frame.
			count();
		}
	}

	//-----------------------------------------
	//Affiche les blocs
	//-----------------------------------------

	public final void paint(Graphics g)
	{
		Sprite alarm = Resources.alarm;
		blink++;
		for(int i = 0; i < 8; i++)
		{
			if(blockStates[i] == 0 || blockStates[i] == 1)
			{
				//Bloc bonus : son propre sprite animé
				Sprite block = Resources.blocks;
				int frame = blockTypes[i];
				if(frame == 110)
				{
					block = Resources.takeBonuses;
					// Bonus frames cycle 0, 1, 2, changing every 3 paints.
					frame = blink / 3 % 3;
				}
				block.setFrame(frame);
				// Centred horizontally in its 30 px column.
				block.setPosition(i * 30 + (30 - block.getWidth()) / 2, blockY[i]);
				block.paint(g);
				//Alarme clignotante sur le bloc en attente
				if(blockStates[i] == 0)
				{
					// The alarm toggles every 4 paints.
					alarm.setFrame(blink / 4 % 2);
					alarm.setPosition(i * 30 + (30 - alarm.getWidth()) / 2, blockY[i]);
					alarm.paint(g);
				}
			}
		}
	}

	//-----------------------------------------
	//Fin de partie : plus d'énergie
	//-----------------------------------------

	public final boolean isGameOver()
	{
		return Game.instance.energy <= 0;
	}

	//-----------------------------------------
	//Sauvegarde
	//-----------------------------------------

	public final void save(DataOutputStream _out) throws IOException
	{
		Log.enter("> Tiles.save()");
		for(int i = 0; i < 8; i++)
		{
			// The field order per column must match load: type, state, delay, y.
			_out.writeInt(blockTypes[i]);
			_out.writeInt(blockStates[i]);
			_out.writeInt(blockDelays[i]);
			_out.writeInt(blockY[i]);
		}
		Log.exit("< Tiles.save()");
	}

	//-----------------------------------------
	//Chargement
	//-----------------------------------------

	public final void load(DataInputStream _in) throws IOException
	{
		Log.enter("> Tiles.load()");
		for(int i = 0; i < 8; i++)
		{
			blockTypes[i] = _in.readInt();
			blockStates[i] = _in.readInt();
			blockDelays[i] = _in.readInt();
			blockY[i] = _in.readInt();
		}
		// Counts are not saved. They are rebuilt from the loaded states.
		count();
		Log.exit("< Tiles.load()");
	}
}
