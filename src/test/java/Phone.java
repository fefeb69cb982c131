import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The phone of the tests: MicroEmulator's headless host runs the MIDlet, and keys go through its
 * display as the phone sends them.
 */
public class Phone
{
	public static SolitaireMidlet midlet;
	
	/**
	 * Starts the MIDlet, or closes and starts it again, keeping the record stores.
	 */
	public static SolitaireMidlet start()
	{
		if(MIDletBridge.getMicroEmulator() == null)
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--quiet",
					"--device", "org/microemu/device/default/siemens-keys.xml", "SolitaireMidlet"});
		else
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		midlet = (SolitaireMidlet) MIDletBridge.getCurrentMIDlet();
		idle();
		return midlet;
	}
	
	/**
	 * Starts the MIDlet as on a first start, with no records, options or stored game.
	 */
	public static SolitaireMidlet fresh() throws Exception
	{
		start();
		midlet.notifyDestroyed();
		String[] stores = RecordStore.listRecordStores();
		for(int i = 0; stores != null && i < stores.length; i++)
			RecordStore.deleteRecordStore(stores[i]);
		return start();
	}
	
	public static Displayable current()
	{
		return midlet.display.getCurrent();
	}
	
	/**
	 * Selects the item of the list on screen and hands it to the MIDlet's CommandListener.
	 */
	public static void choose(String item) throws Exception
	{
		List list = (List) current();
		for(int i = 0; i < list.size(); i++)
			if(list.getString(i).equals(item))
				list.setSelectedIndex(i, true);
		if(!list.getString(list.getSelectedIndex()).equals(item))
			throw new AssertionError(item + " is not on " + list.getTitle());
		midlet.commandAction(List.SELECT_COMMAND, list);
		idle();
		// a key before the clock thread has started would be lost: it sets gameState on starting
		if(current() instanceof Solitaire)
			await("the clock", new Callable<Boolean>()
			{
				public Boolean call()
				{
					return midlet.solitaire.startTime != 0;
				}
			});
	}
	
	public static void awaitMenu() throws Exception
	{
		await("the menu", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return current() instanceof List;
			}
		});
	}
	
	/**
	 * Waits until the clock thread has ended, which paints once more after the game is over.
	 */
	public static void settle(final Solitaire game) throws Exception
	{
		await("the clock to stop", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !game.timerThread.isAlive();
			}
		});
	}
	
	public static Solitaire newGame(int type) throws Exception
	{
		choose("New game");
		choose(SolitaireMidlet.gameNames[type]);
		return midlet.solitaire;
	}
	
	public static void press(int... keys)
	{
		for(int i = 0; i < keys.length; i++)
		{
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keys[i]);
			idle();
		}
	}
	
	/**
	 * Runs the task on the event thread, between key presses and paints, and waits for it.
	 */
	public static void run(final Runnable task)
	{
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable()
		{
			public void run()
			{
				task.run();
				done.countDown();
			}
		});
		try
		{
			if(!done.await(5, TimeUnit.SECONDS))
				throw new AssertionError("the event thread is stuck");
		}
		catch(InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}
	
	/**
	 * Waits until the events queued so far, and those they queue, have run.
	 */
	public static void idle()
	{
		for(int i = 0; i < 3; i++)
			run(new Runnable()
			{
				public void run()
				{
				}
			});
	}
	
	public static void await(String what, Callable<Boolean> condition) throws Exception
	{
		for(long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(20))
			if(System.currentTimeMillis() > end)
				throw new AssertionError("waited in vain: " + what);
	}
	
	/**
	 * The piles of a game in the order stock, waste, foundations 0 to 3, tableau 0 to 6. A card
	 * is its rank and suit (suits 0 to 3 are h, d, c, s), after _ when face down.
	 */
	public static CardPile[] piles(Solitaire game) throws Exception
	{
		CardPile[] piles = new CardPile[13];
		piles[0] = (CardPile) field(game, "stockPile");
		piles[1] = (CardPile) field(game, "wastePile");
		System.arraycopy(Solitaire.getFoundationPiles(game), 0, piles, 2, 4);
		System.arraycopy(Solitaire.getTableauPiles(game), 0, piles, 6, 7);
		return piles;
	}
	
	public static String describe(CardPile pile)
	{
		String s = "";
		for(int i = 1; i < pile.count; i++)
			s += (i > 1 ? " " : "") + (pile.cards[i].faceDown ? "_" : "")
					+ RANKS.charAt(pile.cards[i].rank) + SUITS.charAt(pile.cards[i].suit);
		return s;
	}
	
	public static String describe(Solitaire game) throws Exception
	{
		String s = "";
		CardPile[] piles = piles(game);
		for(int i = 0; i < piles.length; i++)
			s += describe(piles[i]) + "|";
		return s;
	}
	
	/**
	 * Lays the piles out on the event thread, written as describe(Solitaire) writes them; the
	 * piles not given are emptied.
	 */
	public static void lay(Solitaire game, String layout) throws Exception
	{
		final CardPile[] piles = piles(game);
		final String[] piled = layout.split("\\|");
		run(new Runnable()
		{
			public void run()
			{
				for(int p = 0; p < piles.length; p++)
				{
					while(piles[p].count > 1)
						piles[p].pop();
					String[] cards = p < piled.length ? piled[p].split(" ") : new String[0];
					for(int i = 0; i < cards.length; i++)
					{
						if(cards[i].length() == 0)
							continue;
						boolean faceDown = cards[i].startsWith("_");
						String card = cards[i].substring(faceDown ? 1 : 0);
						piles[p].push(new Card(SUITS.indexOf(card.charAt(1)), RANKS.indexOf(card.charAt(0)), faceDown));
					}
				}
			}
		});
	}
	
	/**
	 * A layout with stock and waste empty, each foundation from its ace up to the rank given for
	 * it, and the tableau piles given.
	 */
	public static String upTo(String ranks, String tableau)
	{
		String layout = "||";
		for(int f = 0; f < 4; f++)
		{
			for(int r = 0; r <= RANKS.indexOf(ranks.charAt(f)); r++)
				layout += RANKS.charAt(r) + "" + SUITS.charAt(f) + " ";
			layout += "|";
		}
		return layout + tableau;
	}
	
	public static final String RANKS = "A23456789TJQK", SUITS = "hdcs";
	
	public static Object field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
