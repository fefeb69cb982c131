/*
 * Drives SolitaireMidlet through Phone on the emulated phone. Each test starts fresh with no
 * stores and checks a menu path, the start or end of a game, or what survives Phone.start, which
 * restarts the MIDlet and keeps its record stores. Games are ended with the soft keys -1 and -4 or
 * by winning, and the tests then wait for the menu.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The MIDlet as the phone starts it: its menu, its games, options, records and a continued game.
 */
public class SolitaireMidletTest
{
	@Test
	public void startShowsTheMenuAndPlaysItsMusic() throws Exception
	{
		Phone.fresh();
		List menu = (List) Phone.current();
		assertEquals("New game", menu.getString(0));
		assertEquals("Exit", menu.getString(menu.size() - 1));
		assertEquals(Player.STARTED, SoundPlayer.player.getState());
	}
	
	@Test
	public void eachGameTypeDealsARandomGame() throws Exception
	{
		Phone.fresh();
		String deal = null;
		for(int type = 0; type < 4; type++)
		{
			Solitaire game = Phone.newGame(type);
			assertSame(game, Phone.current());
			assertEquals(type, game.gameType);
			// Vegas starts at -52; the other types start at 0.
			assertEquals(type == 3 ? -52 : 0, game.score);
			assertTrue(game.randomDeal);
			CardPile[] piles = Phone.piles(game);
			// Counts include the placeholder: 24 stock cards give 25. Tableau pile t holds t + 1
			// cards, which gives t + 2, with only its top card face up.
			assertEquals(25, piles[0].count);
			for(int t = 0; t < 7; t++)
			{
				assertEquals(t + 2, piles[6 + t].count);
				assertEquals(1, piles[6 + t].faceUpCount());
				assertFalse(piles[6 + t].cards[t + 1].faceDown);
			}
			// Each deal differs from the one before, so random games do not repeat a seed.
			assertFalse(Phone.describe(game).equals(deal));
			deal = Phone.describe(game);
			Phone.press(-1);
			Phone.awaitMenu();
		}
	}
	
	Solitaire dealNumber(String number, int type) throws Exception
	{
		Phone.choose("Deal number");
		TextBox box = (TextBox) Phone.current();
		box.setString(number);
		// A newly made OK command works because commandAction compares only against back.
		Phone.midlet.commandAction(new Command("OK", Command.OK, 1), box);
		Phone.idle();
		Phone.choose(SolitaireMidlet.gameNames[type]);
		return Phone.midlet.solitaire;
	}
	
	@Test
	public void theSameNumberDealsTheSameGameAndSetsNoRecord() throws Exception
	{
		Phone.fresh();
		String deal = Phone.describe(dealNumber("4711", 1));
		Phone.press(-4);
		Phone.awaitMenu();
		Solitaire game = dealNumber("4711", 1);
		assertEquals(deal, Phone.describe(game));
		// A numbered deal is not random, so even a score of 500, ended with -4, leaves record1 at
		// 0.
		assertFalse(game.randomDeal);
		game.score = 500;
		Phone.press(-4);
		Phone.awaitMenu();
		assertEquals(0, Phone.midlet.record1);
	}
	
	Solitaire playLastCard(int type) throws Exception
	{
		Solitaire game = Phone.newGame(type);
		// one card short of the end: the king of spades on tableau 0
		Phone.lay(game, Phone.upTo("KKKQ", "Ks"));
		// the first key shows the presumed-finished message, the next hides it
		Phone.press('8', '5', '5', '5');
		return game;
	}
	
	@Test
	public void aWonGameAnimatesOrScoresAndGoesBackToTheMenu() throws Exception
	{
		Phone.fresh();
		// a card left on the waste is not a won game, even with the tableau and the stock empty
		Solitaire game = Phone.newGame(0);
		// substring(1) drops one leading bar of upTo's layout, so "|Ks" followed by "|..." leaves
		// the stock empty and puts the king on the waste.
		Phone.lay(game, "|Ks" + Phone.upTo("KKKQ", "").substring(1));
		Phone.press('6');
		assertSame(game, Phone.current());
		Phone.press('5', '5');
		assertEquals("Solitaire$WinAnimation", Phone.current().getClass().getName());
		Phone.press('5');
		Phone.awaitMenu();
		
		playLastCard(0);
		assertEquals("Solitaire$WinAnimation", Phone.current().getClass().getName());
		Phone.press('5');
		Phone.awaitMenu();
		
		game = playLastCard(1);
		// A standard game ends in state 5 with 110 points, which is kept as record1 and read back
		// after a restart. Type 0 shows the win animation instead.
		assertEquals(5, game.gameState);
		Phone.settle(game);
		assertEquals("Congratulations! \n[110]", ((String[]) Phone.field(game, "messageLines"))[0]);
		Phone.press('5');
		assertTrue(Phone.current() instanceof List);
		assertEquals(110, Phone.start().record1);
	}
	
	@Test
	public void softKeysEndAGameAndKeepANewRecord() throws Exception
	{
		Phone.fresh();
		Phone.newGame(0);
		Phone.press(-1);
		Phone.awaitMenu();
		
		Solitaire game = Phone.newGame(3);
		// 20 beats a record3 of 0, so -4 leads to state 6, which shows the record until a key is
		// pressed.
		game.score = 20;
		Phone.press(-4);
		Phone.await("the record", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return Phone.midlet.solitaire.gameState == 6;
			}
		});
		assertSame(game, Phone.current());
		Phone.press('5');
		assertTrue(Phone.current() instanceof List);
		assertEquals(20, Phone.start().record3);
	}
	
	@Test
	public void optionsAreKeptAcrossRestarts() throws Exception
	{
		Phone.fresh();
		Phone.choose("Options");
		Form options = (Form) Phone.current();
		((ChoiceGroup) options.get(0)).setSelectedFlags(new boolean[] {false, false, true});
		Phone.midlet.commandAction(new Command("OK", Command.OK, 1), options);
		assertNull(SoundPlayer.player);
		SolitaireMidlet midlet = Phone.start();
		assertFalse(midlet.sound);
		assertFalse(midlet.vibrate);
		assertTrue(midlet.messages);
		assertNull(SoundPlayer.player);
	}
	
	@Test
	public void recordsAreShownAfterARestart() throws Exception
	{
		SolitaireMidlet midlet = Phone.fresh();
		// Written directly and read by startApp on the restart; the Records form has one
		// StringItem per scored type.
		midlet.record1 = 120;
		midlet.record2 = 95;
		midlet.record3 = 31;
		midlet.saveRecords();
		Phone.start();
		Phone.choose("Records");
		Form records = (Form) Phone.current();
		assertEquals("Standard: 120 PTS\n", ((StringItem) records.get(0)).getText());
		assertEquals("Timed: 95 PTS\n", ((StringItem) records.get(1)).getText());
		assertEquals("Vegas: 31 $\n", ((StringItem) records.get(2)).getText());
	}
	
	@Test
	public void aGameLeftOpenIsContinuedWhole() throws Exception
	{
		Phone.fresh();
		Solitaire game = Phone.newGame(2);
		Phone.press('8');
		game.score = -6;
		game.elapsedSeconds = 70;
		String piles = Phone.describe(game);
		// a card in hand goes back to its pile when the game is stored
		Phone.press('5');
		// Restarting while the game is on screen and in play stores it through destroyApp.
		Phone.start();
		Phone.choose("Continue");
		Solitaire continued = Phone.midlet.solitaire;
		assertSame(continued, Phone.current());
		assertEquals(piles, Phone.describe(continued));
		assertEquals(2, continued.gameType);
		assertEquals(-6, continued.score);
		// At least 70, because destroyApp adds the seconds played since startTime.
		assertTrue(continued.elapsedSeconds >= 70);
		assertTrue(continued.randomDeal);
		// the stored game is gone once continued
		Phone.press(-1);
		Phone.awaitMenu();
		Phone.start();
		// Continue removed the stored game, so after the restart the menu begins with New game.
		assertEquals("New game", ((List) Phone.current()).getString(0));
	}
	
	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		SolitaireMidlet midlet = Phone.fresh();
		Phone.choose("Exit");
		// Exit calls notifyDestroyed, so this MIDlet is no longer the current one.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
	
	@Test
	public void soundPlayerPlaysAndReleasesTracksAndVibrates() throws Exception
	{
		Phone.fresh();
		// Works outside a game: starting a track leaves the player STARTED, and stopping it closes
		// the player and clears it.
		SoundPlayer.playTrack(5);
		Player player = SoundPlayer.player;
		assertEquals(Player.STARTED, player.getState());
		SoundPlayer.stopTrack();
		assertNull(SoundPlayer.player);
		assertEquals(Player.CLOSED, player.getState());
		SoundPlayer.vibrate(100);
	}
}
