import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Ties together the Game, Profile, Board, Tiles, Bonuses and Enemies singletons. Mode 0 works from
 * levelState.level and saves under "quick". Mode 1 works from career map progress and saves under
 * "career".
 */
public final class Level
{
	//Instance de classe
	public static Level instance = null;
	//Références inter-classes
	public Game levelState;
	private Profile careerProgress;
	private int mode;
	private Board board;
	private Tiles tiles;
	private Bonuses bonuses;
	private Enemies enemies;
	//Compteur
	private int frameCounter;
	//Tableau pour les blocs créés
	private int usedBlocks[] = new int[8];

	//-----------------------------------------
	//Obtient la référence de cette classe 
	//-----------------------------------------

	public static Level getInstance(int _mode)
	{
		// _mode is used only on first creation. Later calls return the existing level with its old
		// mode until releaseLevel.
		if(instance != null)
		{
			return instance;
		}
		else
		{
			instance = new Level(_mode);
			return instance;
		}
	}

	//-----------------------------------------
	//Cède la référence et nullifie cette classe
	//-----------------------------------------

	public static void releaseLevel()
	{
		// Releases every subsystem, so the next getInstance calls build fresh ones.
		if(instance==null)
		{
			return;
		}
		//Debug
		Log.enter("> Level.releaseLevel()");
		//Nullifie informations du jeu
		Game.release();
		//Nullifie les données
		Profile.release();
		//Nullifie les blocs
		Board.release();
		//Nullifie les tuiles
		Tiles.release();
		//Nullifie les bonus
		Bonuses.release();
		//Nullifie les ennemis
		Enemies.release();
		System.gc();
		//Debug
		Log.exit("< Level.releaseLevel()");
		//Set instance to null
		instance = null;
		//Collecteur d'ordures
		System.gc();
	}

	//-----------------------------------------
	//Constructeur de la classe
	//-----------------------------------------

	private Level(int _mode)
	{
		//Debug
		Log.enter("> Level.Level()");
		//Références des autres classes
		levelState = Game.getInstance();
		careerProgress = Profile.getInstance();
		//Instance de la batterie de cellules
		board = Board.getInstance();
		//Tuiles
		tiles = Tiles.getInstance();
		//Bonus
		bonuses = Bonuses.getInstance();
		//Ennemis
		enemies = Enemies.getInstance();
		//Sauvegarde le mode
		mode = _mode;
		//Init compteur
		frameCounter = 0;
		//Debug
		Log.exit("< Level.Level()");
	}

	//-----------------------------------------
	//Nouvelle partie
	//-----------------------------------------

	public final void newGame()
	{
		Log.enter("> Level.newGame()");
		if(mode == 0)
		{
			createQuickGame();
		}
		else
		{
			createCareerGame();
		}
		Log.exit("< Level.newGame()");
	}

	//-----------------------------------------
	//Nouvelle partie pour le mode rapide
	//-----------------------------------------

	private void createQuickGame()
	{
		//Debug
		Log.enter("> Level.createQuickGame()");
		//Init des infos de jeu
		levelState.reset();
		//Score minimum
		levelState.remainingScore = getTargetScore();
		//Tuiles
		tiles.reset();
		//Debug
		Log.exit("< Level.createQuickGame()");
	}

	//-----------------------------------------
	//Nouvelle partie pour le mode carriere
	//-----------------------------------------

	private void createCareerGame()
	{
		//Debug
		Log.enter("> Level.createCareerGame()");
		//Init des infos de jeu
		levelState.reset();
		//Score minimum
		levelState.remainingScore = getTargetScore();
		//Tuiles
		tiles.reset();
		//Debug
		Log.exit("< Level.createCareerGame()");
	}

	//-----------------------------------------
	//Niveau suivant pour le mode rapide
	//-----------------------------------------

	public final boolean nextLevel()
	{
		Log.enter("> Level.nextLevel()");
		boolean worldChanged = false;
		//Niveau
		levelState.level++;
		Log.info("level = " + levelState.level);
		//Mode rapide
		if(mode == 0)
		{
			// Five levels per world, capped at world 2. Levels 0 to 4 give world 0, 5 to 9 give
			// world 1, and 12 gives world 2.
			int level = levelState.level / 5;
			if(level >= 3)
			{
				level = 2;
			}

			//Nouveau level
			if(level != levelState.world)
			{
				levelState.world = level;
				worldChanged = true;
				// changeWorld runs only when the world actually changes.
				levelState.changeWorld();
			}
		}
		//Score minimum
		levelState.remainingScore = getTargetScore();
		levelState.startLevel();
		//Tuiles
		tiles.reset();
		Log.exit("< Level.nextLevel()");
		return worldChanged;
	}

	//-----------------------------------------
	//Niveau suivant pour le mode carrière
	//-----------------------------------------

	public final boolean nextLevelAt(int _map)
	{
		Log.enter("> Level.nextLevelAt()");
		boolean b = false;
		int prevWorld = levelState.world;
		// A _map outside 0 to 2 leaves the world and progress untouched.
		switch(_map)
		{
			case 0:
			{
				levelState.world = 0;
				// Progress is raised before getTargetScore, so the target uses the new count.
				careerProgress.mapProgress[0]++;
				break;
			}
			case 1:
			{
				levelState.world = 1;
				careerProgress.mapProgress[1]++;
				break;
			}
			case 2:
			{
				levelState.world = 2;
				careerProgress.mapProgress[2]++;
				break;
			}
		}
		//Score minimum
		levelState.remainingScore = getTargetScore();
		levelState.startLevel();
		//Tuiles
		tiles.reset();
		Log.exit("< Level.nextLevelAt()");
		if(prevWorld != levelState.world)
		{
			b = true;
		}
		else
		{
			b = false;
		}
		return b;
	}

	//-----------------------------------------
	//Sauvegarde du jeu
	//-----------------------------------------

	public final void saveGame()
	{
		//Debug
		Log.enter("> Level.saveGame()");
		//Nom de l'enregistrement
		String recordName = "quick";
		if(mode == 1)
		{
			recordName = "career";
		}
		//Sauvegarde
		saveData(recordName);
		//Debug
		Log.exit("< Level.saveGame()");
	}

	//-----------------------------------------
	//Charge la partie sauvegardée
	//-----------------------------------------

	public final void loadGame()
	{
		//Debug
		Log.enter("> Level.loadGame()");
		//Nom de l'enregistrement
		String recordName = "quick";
		if(mode == 1)
		{
			recordName = "career";
		}
		//Chargement
		loadData(recordName);
		//Debug
		Log.exit("< Level.loadGame()");
	}

	//-----------------------------------------
	//Sauvegarde la partie
	//-----------------------------------------

	private void saveData(String _recordName)
	{
		//Debug
		Log.enter("> Level.saveData(" + _recordName + ")");
		//Supprime la sauvegarde précédente
		GfxUtil.deleteRecordStore(_recordName);
		//Sauvegarde de la partie
		RecordStore rs = null;
		try
		{
			ByteArrayOutputStream tempOut = null;
			DataOutputStream out = null;
			//Open recordstore
			rs = RecordStore.openRecordStore(_recordName, true);
			//Output stream
			tempOut = new ByteArrayOutputStream();
			out = new DataOutputStream(tempOut);
			//Sauvegarde données applications
			levelState.save(out);
			//Sauvegarde carrière
			if(_recordName.equals("career"))
			{
				careerProgress.save(out);
			}
			//Sauvegarde données tuiles
			tiles.save(out);
			//Add record
			rs.addRecord(tempOut.toByteArray(), 0, tempOut.toByteArray().length);
		}
		catch(Exception e)
		{
			// Failures are only logged. The caller is not told.
			Log.info("Error message : " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			//Ferme recordstore
			GfxUtil.closeRecordStore(rs);
		}
		//Debug
		Log.exit("< Level.saveData()");
	}

	//-----------------------------------------
	//Charge la partie depuis la mémoire
	//-----------------------------------------

	private void loadData(String _recordName)
	{
		//Debug
		Log.enter("> Level.loadData()");
		//Charge la partie
		RecordStore rs = null;
		try
		{
			RecordEnumeration re = null;
			int recordid = -1;

			//Open recordstore
			rs = RecordStore.openRecordStore(_recordName, false);
			re = rs.enumerateRecords(null, null, false);
			//Id de l'enregistrement
			recordid = re.nextRecordId();

			byte[] record = rs.getRecord(recordid);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			//Charge les données du jeu
			levelState.load(in);
			//Charge données de carrière
			if(_recordName.equals("career"))
			{
				careerProgress.load(in);
			}
			//Charge les données de la tuile
			tiles.load(in);
		}
		catch(Exception e)
		{
			Log.info("Error message : " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			//Ferme enregistrements
			GfxUtil.closeRecordStore(rs);
		}
		//Debug
		Log.exit("< Level.loadData()");
	}

	//-----------------------------------------
	//Mis à jour des autres classes
	//-----------------------------------------

	public final void updateSubsystems()
	{
		//Blocks
		Board.update();
		//Tiles
		tiles.update();
		//Bonuses
		bonuses.update();
		//Mise à jour du jeu
		levelState.update();
		levelState.updateTimers();
	}

	//-----------------------------------------
	//Render du jeu
	//-----------------------------------------

	public final void render(Graphics g)
	{
		//Set background
		g.setColor(0x000000);
		g.fillRect(0, 0, Screen.width, Screen.height);
		//Render du background
		Resources.paintBackground(g);
		//Sprites latéraux
		Resources.powerups.setFrame(3 * levelState.powerLevel + frameCounter / 3);
		Resources.powerups.setPosition(1, 285);
		Resources.powerups.paint(g);

		Resources.powerups.setFrame(3 * levelState.powerLevel + frameCounter / 3);
		Resources.powerups.setPosition(Screen.width - 1 - Resources.powerups.getWidth(), 285);
		Resources.powerups.paint(g);
		//Compteur de frame
		if(++frameCounter >= 9)
		{
			frameCounter = 0;
		}
		//Tuiles
		tiles.paint(g);
		//Bonus
		bonuses.paint(g);
		//Blocks
		board.paint(g);
		//Ennemis
		enemies.paint(g);
		//Panel d'info pour le jeu
		Resources.drawStatusPanel(g, this);
	}

	//-----------------------------------------
	//Ajoute des points au score
	//-----------------------------------------

	public final void addScore(int _val)
	{
		levelState.score += _val;
	}

	//-----------------------------------------
	//Obtient la progression du niveau, si cest à un certain point
	//-----------------------------------------

	public final boolean isLevelComplete()
	{
		boolean b = false;
		// All four must hold: target reached, tiles idle, fewer than 4 pending, and no enemy left.
		if(levelState.remainingScore <= 0 && tiles.busy == false && tiles.pendingCount < 4 && enemies.activeCount == 0)
		{
			b = true;
		}
		return b;
	}

	//-----------------------------------------
	//Vérifie la possibilité de gameover
	//-----------------------------------------

	public final boolean checkEnd()
	{
		return tiles.isGameOver();
	}

	//-----------------------------------------
	//Obtient le score minimum
	//-----------------------------------------

	public final int getTargetScore()
	{
		int level = 0;
		if(mode == 0)
		{
			level = levelState.level;
		}
		else
		{
			// Career progress is weighted by map number. Progress 3 on map 2 gives 9, so the
			// target is 280. Quick level 5 gives 200.
			level = careerProgress.mapProgress[careerProgress.selectedMap] * (careerProgress.selectedMap + 1);
		}
		return 100 + level * 20;
	}

	//-----------------------------------------
	//Obtient le max de tuiles actives à un moment donné
	//-----------------------------------------

	public final int getMaxActive()
	{
		int level = 0;
		if(mode == 0)
		{
			// Result ranges from 3 to 8. Quick level 10 gives 3 + 3 = 6.
			level = levelState.level / 3;
			if(level > 5)
			{
				level = 5;
			}
		}
		else
		{
			level = careerProgress.mapProgress[careerProgress.selectedMap] / 3;
			if(level > 5)
			{
				level = 5;
			}
		}
		return 3 + level;
	}

	//-----------------------------------------
	//Tirages aléatoires pour le bonus
	//-----------------------------------------

	private void initBonus()
	{
		Log.enter("> Level.initBonus()");
		int level = mode == 0 ? levelState.level : careerProgress.mapProgress[careerProgress.selectedMap];
		// level / 3 > 0 keeps the argument of GfxUtil.random at least 1.
		if(GfxUtil.random(2) == 1 && level / 3 > 0)
		{
			GfxUtil.random(level / 3);
		}
		else
		{
			GfxUtil.random(getMaxActive());
		}
		Log.exit("< Level.initBonus()");
	}

	//-----------------------------------------
	//Initialise un bloc
	//-----------------------------------------

	private void spawnBlock(int _blockId, int _delay)
	{
		// Counts down once per spawned block. At zero the block becomes type 110 and the count
		// restarts at 24 plus GfxUtil.random(16).
		levelState.bonusCountdown--;
		if(levelState.bonusCountdown <= 0)
		{
			initBonus();
			//Bloc bonus
			tiles.blockTypes[_blockId] = 110;
			//Prochain bonus
			levelState.bonusCountdown = 24 + GfxUtil.random(16);
		}
		else
		{
			tiles.blockTypes[_blockId] = GfxUtil.random(getMaxActive());
		}
		// State and delay are set for every spawn, bonus or not.
		tiles.blockStates[_blockId] = 0;
		tiles.blockDelays[_blockId] = _delay;
	}

	//-----------------------------------------
	//Initalise les blocks de niveau
	//-----------------------------------------

	public final void initNewBlocks()
	{
		Log.enter("> Level.initNewBlocks()");
		int worldId = 0;
		int levelId = 0;
		if(mode == 0)
		{
			worldId = levelState.level / 5;
		}
		else
		{
			worldId = careerProgress.selectedMap;
		}
		if(mode == 0)
		{
			levelId = levelState.level % 5;
		}
		else
		{
			levelId = careerProgress.mapProgress[careerProgress.selectedMap];
		}
		int divisor = 1;
		if(mode != 0)
		{
			divisor = 4;
		}
		// The quick world here is level / 5 without the cap used in nextLevel, so levels 15 and up
		// take the default branch.
		switch(worldId)
		{
			//Tous les blocs
			case 0:
			{
				for(int i = 0; i < 8; i++)
				{
					// Multiplies before dividing. Quick level 3 gives 6000 - 1800 = 4200. Career
					// progress 3 gives 6000 - 1800/4 = 5550.
					spawnBlock(i, 6000 - levelId * 600 / divisor);
				}
				break;
			}

			//Un bloc sur deux
			case 1:
			{
				// patternCounter alternates between even and odd slots on each call.
				int parityTmpl = levelState.patternCounter % 2;
				for(int i = 0; i < 8; i++)
				{
					//Pair / impair
					if(i % 2 == parityTmpl)
					{
						spawnBlock(i, 2500 - levelId * 600 / divisor);
					}
				}
				//Alterne
				levelState.patternCounter++;
				break;
			}

			//Paires symétriques
			case 2:
			{
				// Spawns one mirrored pair per call, cycling (0,7), (1,6), (2,5), (3,4).
				int diagonalTmpl = levelState.patternCounter % 4;
				if(diagonalTmpl == 0)
				{
					spawnBlock(0, 1500 - levelId * 600 / divisor);
					spawnBlock(7, 1500 - levelId * 600 / divisor);
				}
				if(diagonalTmpl == 1)
				{
					spawnBlock(1, 1000 - levelId * 100 / divisor);
					spawnBlock(6, 1000 - levelId * 100 / divisor);
				}
				if(diagonalTmpl == 2)
				{
					spawnBlock(2, 1000 - levelId * 100 / divisor);
					spawnBlock(5, 1000 - levelId * 100 / divisor);
				}
				if(diagonalTmpl == 3)
				{
					spawnBlock(3, 1000 - levelId * 100 / divisor);
					spawnBlock(4, 1000 - levelId * 100 / divisor);
				}
				levelState.patternCounter++;
				break;
			}

			//Blocs aléatoires
			default:
			{
				// One block at level 15, one more every 3 levels, capped at 8. The delay cycles
				// 1000, 500, 0 across each 3 levels.
				int nNumberOfBlocks = (levelState.level - 15) / 3 + 1;
				if(nNumberOfBlocks > 8)
				{
					nNumberOfBlocks = 8;
				}
				int nRealLevel = (levelState.level - 15) % 3;
				int nDelay = 1000 - nRealLevel * 500;
				//Tableau de blocks
				ArrayUtil.clear(usedBlocks);
				for(int i = 0; i < nNumberOfBlocks; i++)
				{
					int number = 0;
					// Redraws until the slot was not used in this call, so no slot spawns twice.
					// At most 8 blocks fit the 8 slots.
					do
					{
						number = GfxUtil.random(8);
					}
					while(ArrayUtil.contains(usedBlocks, number));
					//Ajoute la untilisation du block
					ArrayUtil.add(usedBlocks, number);
					//Ajoute les blocks
					spawnBlock(number, nDelay);
				}
				break;
			}
		}
		Log.exit("< Level.initNewBlocks()");
	}
}
