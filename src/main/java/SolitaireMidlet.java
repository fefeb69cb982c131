/*
 * Runs the solitaire application. On start it measures the full-screen canvas size, reads the
 * saved records, options and any unfinished game from record stores, and shows a menu. The menu,
 * the deal-number box, the game-type list and the options form all report to commandAction, which
 * routes by the screen that sent the command. When a game is started, it builds a Solitaire
 * canvas, loads or deals it, and shows it through startGame. Records and options share one store
 * written by saveRecords. An unfinished game goes to a second store in destroyApp and is deleted
 * as soon as it is continued or a new game is chosen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SolitaireMidlet extends MIDlet implements CommandListener
{
	public Display display;
	
	/**
	 * Set once in startApp, before FontRenderer.init gets them; they stay 0 until then.
	 */
	public int screenWidth, screenHeight;
	
	/**
	 * Game types: 0 no scoring, 1 standard, 2 timed, 3 Vegas.
	 */
	public int selectedGame, lastGame;
	
	/**
	 * Defaults for a first start; a records store overwrites all three.
	 */
	public boolean sound = true, vibrate = true, messages = true;
	
	/**
	 * The best scores of game types 1, 2 and 3.
	 */
	public int record1, record2, record3;
	
	/**
	 * The game last built; destroyApp stores it only while it is still the screen shown.
	 */
	public Solitaire solitaire;
	
	/**
	 * The index is the game type, so the game-type list's selected index is used as the type
	 * directly; type 0 keeps no record.
	 */
	public static final String[] gameNames = {"No scoring", "Standard", "Timed", "Vegas"};
	
	/**
	 * commandAction compares commands only against back, so any other command on a screen, the
	 * list's select command included, acts as its confirmation.
	 */
	private Command ok = new Command("OK", Command.OK, 1);
	private Command back = new Command("Back", Command.BACK, 1);
	
	private List menu, gameTypes;
	private TextBox dealNumber;
	private Form options, records;
	private ChoiceGroup optionChoices;
	
	/**
	 * The game type list deals dealNumber's number when it was reached from there.
	 */
	private boolean numberedDeal;
	/**
	 * The number parsed from the deal-number box; it is used only while numberedDeal is set.
	 */
	private long seed;
	
	/**
	 * The bytes of Solitaire.saveGame of a game left unfinished, or null.
	 */
	private byte[] storedGame;
	
	protected void startApp()
	{
		display = Display.getDisplay(this);
		SoundPlayer.setMidlet(this);
		
		// the size that a full-screen canvas gets
		BaseCanvas canvas = new BaseCanvas()
		{
			public void paint(Graphics g)
			{
			}
		};
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		FontRenderer.init(screenWidth, screenHeight);
		
		// Read in the order saveRecords writes: three ints, then three booleans. If the data is
		// cut short, the fields read so far keep their new values and the rest keep their
		// defaults, because the IOException is swallowed.
		byte[] data = readStore("records");
		if(data != null)
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			try
			{
				record1 = in.readInt();
				record2 = in.readInt();
				record3 = in.readInt();
				sound = in.readBoolean();
				vibrate = in.readBoolean();
				messages = in.readBoolean();
			}
			catch(IOException e) { }
		}
		// Non-null only when an unfinished game was stored; showMenu offers Continue only then.
		storedGame = readStore("game");
		
		showMenu();
		if(sound)
			SoundPlayer.playTrack(3);
	}
	
	protected void pauseApp()
	{
	}
	
	/**
	 * A game still being played is stored, with the time played so far, and offered as Continue
	 * on the next start.
	 */
	protected void destroyApp(boolean unconditional)
	{
		// Only a game in play (gameState 1) that is on screen is stored. The seconds since
		// startTime are added to those already counted and capped at 5999: 70 counted plus 45
		// since the start gives 115.
		if(solitaire != null && display.getCurrent() == solitaire && solitaire.gameState == 1)
		{
			solitaire.elapsedSeconds = Math.min(solitaire.elapsedSeconds
					+ (new Date().getTime() - solitaire.startTime) / 1000, 5999);
			writeStore("game", solitaire.saveGame());
		}
	}
	
	public void showMenu()
	{
		// Rebuilt on each call, so Continue appears or vanishes with storedGame. Items are matched
		// by text in commandAction, since Continue shifts their positions.
		menu = new List("Solitaire", List.IMPLICIT);
		if(storedGame != null)
			menu.append("Continue", null);
		menu.append("New game", null);
		menu.append("Deal number", null);
		menu.append("Options", null);
		menu.append("Records", null);
		menu.append("Exit", null);
		menu.setCommandListener(this);
		display.setCurrent(menu);
	}
	
	/**
	 * The three records and the three options, read back on the next start.
	 */
	public void saveRecords()
	{
		// The write order must match the read order in startApp; changing one means changing the
		// other.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			out.writeInt(record1);
			out.writeInt(record2);
			out.writeInt(record3);
			out.writeBoolean(sound);
			out.writeBoolean(vibrate);
			out.writeBoolean(messages);
		}
		catch(IOException e) { }
		writeStore("records", bytes.toByteArray());
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if(c == back)
			showMenu();
		else if(d == menu)
		{
			String item = menu.getString(menu.getSelectedIndex());
			
			// The stored game is loaded and then removed, so it is offered once; destroyApp stores
			// it again if it is left unfinished.
			if(item.equals("Continue"))
			{
				solitaire = new Solitaire(this);
				solitaire.loadGame(storedGame);
				removeStoredGame();
				startGame();
			}
			else if(item.equals("New game"))
				showGameTypes(false);
			else if(item.equals("Deal number"))
			{
				// Numeric and at most 9 digits, so Long.parseLong cannot overflow. An empty entry
				// throws NumberFormatException, and the box simply stays on screen.
				dealNumber = new TextBox("Deal number", "", 9, TextField.NUMERIC);
				dealNumber.addCommand(ok);
				dealNumber.addCommand(back);
				dealNumber.setCommandListener(this);
				display.setCurrent(dealNumber);
			}
			else if(item.equals("Options"))
			{
				// The choice order, sound, vibration, messages, is the order of the flags read
				// back in the options branch below.
				optionChoices = new ChoiceGroup("Options", ChoiceGroup.MULTIPLE,
						new String[] {"Sound", "Vibration", "Messages"}, null);
				optionChoices.setSelectedFlags(new boolean[] {sound, vibrate, messages});
				options = new Form("Options");
				options.append(optionChoices);
				options.addCommand(ok);
				options.setCommandListener(this);
				display.setCurrent(options);
			}
			else if(item.equals("Records"))
			{
				records = new Form("Records");
				// Vegas records are in dollars, the other two in points.
				records.append(gameNames[1] + ": " + record1 + " PTS\n");
				records.append(gameNames[2] + ": " + record2 + " PTS\n");
				records.append(gameNames[3] + ": " + record3 + " $\n");
				records.addCommand(back);
				records.setCommandListener(this);
				display.setCurrent(records);
			}
			else
			{
				// Exit is the only remaining item; records and options are written before the
				// MIDlet ends.
				saveRecords();
				notifyDestroyed();
			}
		}
		else if(d == dealNumber)
		{
			try
			{
				seed = Long.parseLong(dealNumber.getString());
				showGameTypes(true);
			}
			catch(NumberFormatException e) { }
		}
		else if(d == gameTypes)
		{
			// lastGame preselects this type the next time the list is shown. A new game replaces
			// any stored one.
			selectedGame = lastGame = gameTypes.getSelectedIndex();
			removeStoredGame();
			solitaire = new Solitaire(this);
			if(numberedDeal)
				solitaire.newGame(seed);
			else
				solitaire.newRandomGame();
			startGame();
		}
		else if(d == options)
		{
			boolean[] flags = new boolean[3];
			optionChoices.getSelectedFlags(flags);
			// The music is started or stopped only when the sound flag actually changes, so
			// confirming without a change leaves the track alone.
			if(flags[0] != sound)
			{
				if(flags[0])
					SoundPlayer.playTrack(3);
				else
					SoundPlayer.stopTrack();
			}
			sound = flags[0];
			vibrate = flags[1];
			messages = flags[2];
			saveRecords();
			showMenu();
		}
	}
	
	private void showGameTypes(boolean numbered)
	{
		numberedDeal = numbered;
		gameTypes = new List("Game type", List.IMPLICIT, gameNames, null);
		// lastGame starts at 0, so the first showing selects No scoring.
		gameTypes.setSelectedIndex(lastGame, true);
		gameTypes.addCommand(back);
		gameTypes.setCommandListener(this);
		display.setCurrent(gameTypes);
	}
	
	/**
	 * The game is dealt or loaded before it can paint.
	 */
	private void startGame()
	{
		solitaire.init();
		display.setCurrent(solitaire);
	}
	
	private void removeStoredGame()
	{
		// Cleared in memory even when the delete fails, for example when no store exists.
		storedGame = null;
		try
		{
			RecordStore.deleteRecordStore("game");
		}
		catch(RecordStoreException e) { }
	}
	
	private static byte[] readStore(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			// A missing store throws and gives null, the same as an empty one; only record 1 is
			// read.
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		}
		catch(RecordStoreException e)
		{
			return null;
		}
	}
	
	private static void writeStore(String name, byte[] data)
	{
		try
		{
			// The first write adds the only record and later writes overwrite it. A failure is
			// ignored and leaves the earlier contents.
			RecordStore store = RecordStore.openRecordStore(name, true);
			if(store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch(RecordStoreException e) { }
	}
}
