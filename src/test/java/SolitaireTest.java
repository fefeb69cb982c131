import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The game canvas as a player drives it: keys with the codes a Siemens phone sends.
 */
public class SolitaireTest
{
	static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26;
	
	Solitaire game;
	CardPile[] piles;
	
	@Before
	public void start() throws Exception
	{
		Phone.fresh();
	}
	
	Solitaire play(int type, String layout) throws Exception
	{
		game = Phone.newGame(type);
		Phone.lay(game, layout);
		piles = Phone.piles(game);
		return game;
	}
	
	String message() throws Exception
	{
		return (Boolean) Phone.field(game, "messageShown") ? ((String[]) Phone.field(game, "messageLines"))[1] : null;
	}
	
	@Test
	public void stockTurnsCardsOntoTheWasteAndTheWasteTurnsBack() throws Exception
	{
		play(1, "Ah|2h 3h|||||_Ks");
		Phone.press('5');
		assertEquals("", Phone.describe(piles[0]));
		assertEquals("2h 3h Ah", Phone.describe(piles[1]));
		Phone.press('5');
		assertEquals("_Ah _3h _2h", Phone.describe(piles[0]));
		assertEquals("", Phone.describe(piles[1]));
		assertEquals(-100, game.score);
	}
	
	@Test
	public void vegasRefusesASecondPass() throws Exception
	{
		play(3, "|2h 3h|||||_Ks");
		Phone.press('5');
		assertEquals("2h 3h", Phone.describe(piles[1]));
		assertEquals(-52, game.score);
		assertEquals(Solitaire.hintMessages[10], message());
	}
	
	@Test
	public void cardsMoveByTheRulesAndScore() throws Exception
	{
		play(1, "Kd||||||_Ts 6s|5h|_9c|Ac");
		// down to tableau 0, right to tableau 1, pick up the 5, carry it left and put it on the 6
		Phone.press(DOWN, RIGHT, FIRE);
		assertSame(Solitaire.getHeldPile(game), piles[7].held);
		assertEquals("", Phone.describe(piles[7]));
		Phone.press(LEFT);
		assertNull(piles[7].held);
		assertSame(Solitaire.getHeldPile(game), piles[6].held);
		Phone.press(FIRE);
		assertNull(Solitaire.getHeldPile(game));
		assertNull(piles[6].held);
		assertEquals("_Ts 6s 5h", Phone.describe(piles[6]));
		// a face-down top card turns over for 5 points, an ace goes up on a second 5
		Phone.press('6', '6', '5');
		assertEquals("9c", Phone.describe(piles[8]));
		Phone.press('6', '5', '5');
		assertEquals("Ac", Phone.describe(piles[2]));
		assertEquals("", Phone.describe(piles[9]));
		assertEquals(15, game.score);
		// from the foundation back down onto the red 2 costs 15 points
		Phone.lay(game, "Kd||Ac||||_Ts 6s 5h|2h|_9c|");
		Phone.press('2', '5', '2', '8', '4', '4', '5');
		assertEquals("2h Ac", Phone.describe(piles[7]));
		assertEquals(0, game.score);
	}
	
	@Test
	public void wrongMovesAreRefusedWithTheirHints() throws Exception
	{
		play(1, "Kd||||||6s|5s|4h||_Qc|Jd|2c");
		Phone.press('8', '6', '5', '4', '5');
		assertEquals(Solitaire.hintMessages[7], message());
		assertEquals("6s", Phone.describe(piles[6]));
		// the next key only hides the hint; the card is still in hand
		Phone.press('4');
		assertNull(message());
		assertSame(Solitaire.getHeldPile(game), piles[6].held);
		// onto the jack, an empty pile, a face-down card and an empty foundation
		Phone.press('4', '4', '5');
		assertEquals(Solitaire.hintMessages[8], message());
		Phone.press('5', '4', '4', '5');
		assertEquals(Solitaire.hintMessages[4], message());
		Phone.press('5', '6', '5');
		assertEquals(Solitaire.hintMessages[5], message());
		Phone.press('5', '2', '5');
		assertEquals(Solitaire.hintMessages[0], message());
		assertEquals("5s", Phone.describe(Solitaire.getHeldPile(game)));
		assertEquals("Kd||||||6s||4h||_Qc|Jd|2c|", Phone.describe(game));
	}
	
	@Test
	public void theTimedGameCostsTwoPointsEveryTenSeconds() throws Exception
	{
		play(2, "Kd||||||_Ks");
		game.elapsedSeconds = 9;
		Phone.await("the penalty", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return game.score == -2;
			}
		});
		Phone.press(-1);
		Phone.awaitMenu();
		
		play(1, "Kd||||||_Ks");
		game.elapsedSeconds = 9;
		Thread.sleep(1500);
		assertEquals(0, game.score);
	}
	
	@Test
	public void aPresumedFinishedGameFinishesItselfOnTheStar() throws Exception
	{
		String layout = Phone.upTo("QQQQ", "Kh|Kd|Kc|Ks");
		play(1, layout);
		Phone.press('8');
		assertTrue(game.congratsShown);
		Phone.press('*');
		Phone.await("the finish", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return game.gameState == 5;
			}
		});
		for(int f = 2; f < 6; f++)
			assertEquals(14, piles[f].count);
		assertEquals("Congratulations! \n[140]", ((String[]) Phone.field(game, "messageLines"))[0]);
		assertEquals(140, Phone.midlet.record1);
		Phone.settle(game);
		Phone.press('5');
		assertTrue(Phone.current() instanceof List);
		
		// not in the timed game
		play(2, layout);
		Phone.press('8', '*');
		assertFalse(game.congratsShown);
		assertEquals(1, game.gameState);
	}
	
	@Test
	public void theCursorWalksTableauRuns() throws Exception
	{
		play(1, "Kd||||||_9s 8h 7s 6h 5s|8d 7c");
		CardPile run = piles[6];
		Phone.press('8');
		assertSame(run.cards[5], Solitaire.getCursorCard(game));
		// more than two face up: the top card and the second face-up card are one step apart
		Phone.press(UP);
		assertSame(run.cards[3], Solitaire.getCursorCard(game));
		Phone.press('2');
		assertSame(run.cards[2], Solitaire.getCursorCard(game));
		Phone.press('8', '8');
		assertSame(run.cards[5], Solitaire.getCursorCard(game));
		// the first 5 on the second card starts a card-by-card selection
		Phone.press('2', '5');
		assertTrue(run.pendingMove);
		assertNull(Solitaire.getHeldPile(game));
		Phone.press('8', '5');
		assertEquals("6h 5s", Phone.describe(Solitaire.getHeldPile(game)));
		assertEquals(4, run.count);
		assertEquals(15, run.pixelHeight());
		// put back where they came from
		Phone.press('5');
		assertEquals("_9s 8h 7s 6h 5s", Phone.describe(run));
		assertEquals(35, run.pixelHeight());
		assertEquals(15, run.heightTo(run.cards[3]));
		// up from the first face-up card leaves the run for the top row
		Phone.press('2', '2', '2');
		assertSame(piles[0], Solitaire.getCurrentPile(game));
		// with two face up, a 5 on the first one takes both
		Phone.press('8', '6', '2', '5');
		assertEquals("8d 7c", Phone.describe(Solitaire.getHeldPile(game)));
	}
}
