/*
 * Runs a Klondike-style solitaire game on a canvas that is driven entirely by keypad presses.
 * keyPressed moves a cursor over a grid made of the stock, the waste, four foundations and seven
 * tableau piles. It lifts cards into heldPile and drops them once isValidMove or findFoundation
 * approves, adjusting score according to gameType. The timer thread started by init repaints the
 * top bar every 200 ms and applies the timed-game penalty; when gameState leaves the running
 * states, it hands control to the exit or record logic. gameState holds the phase shared by the
 * key handler, the timer thread, the auto-finish thread and the WinAnimation canvas. saveGame and
 * loadGame serialize the whole table and the options to a byte array and back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Solitaire extends BaseCanvas {
	public SolitaireMidlet game = null;
	public Thread timerThread = null;
	/**
	 * Position at which paint draws the hand image.
	 */
	public static int cursorX;
	public static int cursorY;

	/**
	 * Starts at -52 in gameType 3; foundation moves add 10 (5 in gameType 3), and other moves add
	 * or subtract according to the branches in keyPressed.
	 */
	public int score;
	/**
	 * Seconds played in earlier sessions; the live time is this value plus the time since
	 * startTime, and the exit keys fold the current session into it.
	 */
	public long elapsedSeconds;
	public long startTime;
	public int gameType;
	/**
	 * True after newRandomGame, or when loaded as such; records are only updated for such deals.
	 */
	public boolean randomDeal;
	/**
	 * Set once isSolved first holds; it enables the star-key auto-finish.
	 */
	public boolean congratsShown;
	private boolean messageShown = false;
	private String[] messageLines = null; // title & description
	/**
	 * Last ten-second mark already charged in the timed game, so the several 200 ms ticks within
	 * that second charge it only once.
	 */
	public static long lastPenaltySecond;
	/**
	 * True while the timer thread requests a repaint; paint then redraws only the top bar or the
	 * open message and leaves the table untouched.
	 */
	public boolean timerTicking;
	
	/**
	 * Every CardPile keeps an empty placeholder card at cards[0], so count is one more than the
	 * number of real cards and cards[count - 1] can always be read; count 1 means an empty pile,
	 * and a held pile with count 2 holds one card.
	 */
	private CardPile stockPile = new CardPile();
	private CardPile wastePile = new CardPile();
	private CardPile[] foundationPiles = new CardPile[4];
	private CardPile[] tableauPiles = new CardPile[7];

	/**
	 * Cards lifted out of a pile, and the pile they came from; both are null when nothing is held.
	 */
	private CardPile heldPile = null;
	private CardPile sourcePile = null;
	/**
	 * Pile under the cursor, and the pile the current key moves to; keyPressed copies targetPile
	 * into currentPile at its end, so the two are equal between key presses.
	 */
	private CardPile currentPile;
	private CardPile targetPile;
	
	/**
	 * Card the cursor marks; it is null while cards are held.
	 */
	private Card cursorCard = new Card(null);
	public static Image clockImage = null;
	public static Image tableBottomImage = null;
	public static Image tableTopImage = null;
	public static Image handShowingImage = null;
	public static Image handHoldingImage = null;
	public static Image dogImage = null;
	
	public final static int[] rankFrames = {7, 8, 9, 10, 11, 12, 13};
	public final static int[] suitFrames = {3, 4, 5, 6};
	
	public static String[] hintMessages;

	/**
	 * Undealt cards; drawCard treats the first deckSize entries as the remaining deck.
	 */
	public Card[] deckCards;
	public int deckSize;
	public Random random;
	/**
	 * Height in pixels of the score bar above the table.
	 */
	public int topBarHeight;
	/**
	 * Extra vertical shift added after the automatic scroll; keyPressed resets it to zero.
	 */
	public int scrollOffset;
	public int scrollY;
	/**
	 * True right after a select has picked up cards and before any direction key; it lets a second
	 * select send a single card straight to a foundation.
	 */
	public boolean pickedUp;
	/**
	 * 1 running, 2 auto-finishing, 3 win animation, 4 exit requested, 5 finish dialog shown, 6
	 * record message shown.
	 */
	public int gameState;

	
	/**
	 * Deals no cards; newGame or loadGame fill the piles.
	 */
	public Solitaire(SolitaireMidlet game) {
		this.game = game;
		pickedUp = false;
		gameState = 1; // running
		scrollOffset = 0;
		scrollY = 0;
		timerTicking = false;
		elapsedSeconds = 0;
		
		gameType = game.selectedGame;
		topBarHeight = 11;
		score = (gameType == 3 ? -52 : 0);
		congratsShown = false;
		randomDeal = false;
		lastPenaltySecond = 0;
	}

	/**
	 * Loads the hint texts and images, then starts the timer thread; each hint's index is the
	 * number passed to showWarning.
	 */
	public void init() {
		hintMessages = new String[] {
				"Ace has to be \nthe first card!",
				"Card has to be \nthe same colour!",
				"Card has to be \nthe same colour",
				"Card has to be \none level higher!",
				"You can put here \nonly King!",
				"You can not put \na card on the\nuncovered \ncard",
				"Card has to be \nthe opposite colour!",
				"Card has to be \nthe opposite colour",
				"Card has to be \none level lower!",
				"You can not put \na card here!",
				"Vegas mode\nis on!",
		};
		
		Card.loadImages(this);
		try {
			// A missing image ends the try block silently and leaves that image and any later ones
			// null.
			Image tableImage = Image.createImage("/data/stol.png");
			// the table image is split into the top bar and the playing area
			tableTopImage = Image.createImage(game.screenWidth, topBarHeight);
			tableTopImage.getGraphics().drawImage(tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			tableBottomImage = Image.createImage(game.screenWidth, game.screenHeight - topBarHeight);
			// Drawing at -topBarHeight shifts the source up, so the bottom image starts where the
			// top bar ends.
			tableBottomImage.getGraphics().drawImage(tableImage, 0, -topBarHeight, Graphics.TOP | Graphics.LEFT);
			tableImage = null;
			
			handHoldingImage = Image.createImage("/data/lapa_trzymajaca.png");
			handShowingImage = Image.createImage("/data/lapa_pokazujaca.png");
			dogImage = Image.createImage("/data/piesek_z_chmurka.png");
			clockImage = Image.createImage("/data/zegareczek.png");
		}
		catch(IOException e) {
		}
		
		// Polls every 200 ms until gameState becomes 3, 4 or 5; states 2 and 6 do not stop it.
		timerThread = new Thread() {
			public synchronized void run() {
				gameState = 1;
				startTime = new Date().getTime();
				if(game.sound)
					SoundPlayer.playTrack(7);
				if(game.vibrate) {
					try {
						SoundPlayer.vibrate(200);
					} catch(Exception e) {
					}
				}
				while(gameState != 4
						 && gameState != 3
						 && gameState != 5
				) {
					long seconds;
					try {
						sleep(200);
					} catch(InterruptedException e) {
					}
						
					timerTicking = true;
					// Same 5999-second cap that drawScore uses, which shows as 99:59.
					seconds = Math.min(elapsedSeconds + (new Date().getTime() - startTime) / 1000, 5999);
					
					// timed game: every 10 seconds costs 2 points
					if(seconds % 10 == 0 && seconds != 0 && seconds != lastPenaltySecond && gameType == 2) {
						// Example: at 10 s the first tick charges 2 points and records 10; the
						// later ticks in that second see seconds equal to lastPenaltySecond and
						// skip the charge.
						lastPenaltySecond = seconds;
						score -= 2;
					}
					// These repaints see timerTicking as true, so only the top bar and the clock
					// are redrawn.
					repaint();
					serviceRepaints();
					timerTicking = false;
				}
				repaint();
				serviceRepaints();
				// Only the exit keys set state 4: gameType 0 returns to the menu at once, while
				// the scored types go through checkRecordOnExit, which may announce a record.
				if(gameState == 4) {
					if(gameType == 0) {
						resetGame(Solitaire.this);
						game.showMenu();
						game.saveRecords();
					}
					else {
						finishGame(Solitaire.this);
					}
				}
			}
		};
		timerThread.start();
	}
	
	/**
	 * Drops the images and hint texts before the return to the menu; it plays track 3 only when
	 * sound is on, after track 0.
	 */
	private void releaseResources() {
		Card.releaseImages();
		SoundPlayer.playTrack(0);
		for(int h = 0; h < hintMessages.length; h++)
			hintMessages[h] = null;
		handShowingImage = null;
		dogImage = null;
		handHoldingImage = null;
		tableBottomImage = null;
		clockImage = null;
		tableTopImage = null;
		if(game.sound)
			SoundPlayer.playTrack(3);
	}

	/**
	 * Builds the 52 cards in suit-major order and seeds random, so the same seed always deals the
	 * same game.
	 */
	private void createDeck(long seed) {
		random = new Random(seed);
		deckCards = new Card[52];
		deckSize = 0;
		for(int suit = 0; suit < 4; suit++)
			for(int rank = 0; rank < 13; rank++)
				deckCards[deckSize++] = new Card(suit, rank, true);
	}
	
	/**
	 * Removes a random card in constant time by moving the last remaining card into its slot.
	 * Example: with deckSize 5 and rand 1, entry 4 moves to slot 1 and deckSize becomes 4. Returns
	 * null once the deck is empty.
	 */
	private Card drawCard() {
		if(deckSize == 0) return null;
		int rand = Math.abs(random.nextInt()) % deckSize;
		Card res = deckCards[rand];
		deckCards[rand] = deckCards[deckSize - 1];
		deckSize--;
		return res;
	}

	/**
	 * Marks the deal as random so that records can be set, then deals from a fresh seed.
	 */
	public void newRandomGame() {
		randomDeal = true;
		newGame(new Random().nextLong());
	}
	
	/**
	 * Recreates the tableau and foundation piles and deals: tableau t gets t + 1 cards with only
	 * the last one face up, 28 cards in all, and the remaining 24 go to the stock.
	 */
	public void newGame(long seed) {
		pickedUp = false;
		gameState = 1; // running
		scrollOffset = 0;
		scrollY = 0;

		createDeck(seed);
		Card card;
		for(int i = 0; i < 7; i++) {
			tableauPiles[i] = new CardPile();
		}
		for(int i = 0; i < 4; i++) {
			foundationPiles[i] = new CardPile();
		}
		
		for(int t = 0; t < 7; t++) {
			for(int i = 0; i < t + 1; i++) {
				card = drawCard();
				card.faceDown = i != t;
				tableauPiles[t].push(card);
			}
		}
		while((card = drawCard()) != null) {
			stockPile.push(card);
		}
		// The cursor starts on the stock.
		currentPile = targetPile = stockPile;
		
		stockPile.setTopVisible(true);
		
		heldPile = null;
		sourcePile = null;
	}
	
	/**
	 * A timer tick skips the table and the hand and draws only the top bar or the open message.
	 */
	public void paint(Graphics g) {
		if(!timerTicking) {
			g.drawImage(tableBottomImage, 0, topBarHeight, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);

			// scroll the table so that the current tableau pile stays visible
			scrollY = 0;
			{
				// The table may scroll only when the cursor is on a tableau pile.
				int t;
				for(t = 0; t < tableauPiles.length; t++)
					if(currentPile == tableauPiles[t])
						break;
				if(t != tableauPiles.length) {
					if(heldPile == null) {
						// With nothing held, scrolling happens only when the whole pile plus a
						// card height of 22 and the margins does not fit below the top bar. The
						// offset places the cursor card near the bottom, then lifts the table by
						// the pixels of pile below the cursor card, at most 32.
						if(getHeight() - topBarHeight
								- (currentPile.pixelHeight() + 22 + 10 - 2) < 0) {
							int ofs = 
									getHeight() - topBarHeight
									- (currentPile.heightTo(cursorCard) + 22 + 10 - 2);
							scrollY += ofs;
							if(currentPile.pixelHeight() - currentPile.heightTo(cursorCard) > 32)
								scrollY -= 32;
							else
								scrollY -= currentPile.pixelHeight() - currentPile.heightTo(cursorCard);
						}
					}
					else {
						// With cards held, y is where the held stack starts. If the stack would
						// run past the bottom, the table scrolls so that its end fits, or, when it
						// is taller than the whole area, so that its start sits near the top.
						int y = 34 + currentPile.pixelHeight() - 5;
						if(y + (currentPile.held.pixelHeight() + 22) > getHeight() - topBarHeight) {
							if(currentPile.held.pixelHeight() + 22 > getHeight() - topBarHeight)
								scrollY += -y + 22 + 10;
							else
								scrollY += - (y + (currentPile.held.pixelHeight() - (getHeight() - topBarHeight)));
						}
					}
				}
			}
			// The automatic scroll never moves the table down.
			scrollY = Math.min(scrollY, 0);
			scrollY += scrollOffset;

			boolean holding = false;
			// holding turns true when any pile carries the held marker, which selects the gripping
			// hand image.
			for(int nr = 0; nr < 7; nr++) {
				cursorX = nr * 19;
				if(tableauPiles[nr].held != null)
					holding = true;
			}
			if(!holding) {
				for(int nr = 3; nr >= 0; nr--) {
					cursorX = 133 - (4 - nr) * 19;
					if(foundationPiles[nr].held != null)
						holding = true;
				}
			}
			if(!holding && stockPile.held != null)
				holding = true;
			if(!holding && wastePile.held != null)
				holding = true;

			{
				// Top row: stock at x 0, waste at 19, foundations at 57, 76, 95 and 114; the
				// tableau row below uses x = 19 * j, so foundation n sits above tableau n + 3.
				int baseX = 0;
				stockPile.draw(g, baseX, scrollY + 2 + topBarHeight);
				wastePile.draw(g, baseX + 17 + 2, scrollY + 2 + topBarHeight);
				for(int pile = 0; pile < 4; pile++) {
					foundationPiles[pile].draw(g, baseX + 133 - (4 - pile) * 19,
							scrollY + 2 + topBarHeight);
				}
				for(int j = 0; j < 7; j++) {
					tableauPiles[j].drawFanned(g, baseX + j * 19,
							scrollY + 2 + 22 + 5 + topBarHeight);
				}
			}
			if(holding) {
				g.drawImage(handHoldingImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
			}
			else {
				g.drawImage(handShowingImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
			}
		} // !timerTicking

		// Reset after use, so the next paint redraws the table unless the timer sets the flag
		// again.
		timerTicking = false;
		// An open message replaces the top bar and is drawn with the dog image over the table.
		if(!messageShown) {
			g.drawImage(Solitaire.tableTopImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			if(gameType != 0)
				drawScore(g);
		}
		else {
			g.drawImage(dogImage, 2, 49, Graphics.TOP | Graphics.LEFT);
			if(messageLines[0] != null)
				FontRenderer.drawString(g,
						messageLines[0],
						8, 59, true, FontRenderer.ALIGN_LEFT);
			if(messageLines[1] != null)
				FontRenderer.drawString(g,
						messageLines[1],
						8, 74, false, FontRenderer.ALIGN_LEFT);
		}
	}

	/**
	 * The score is right-aligned to end at x 34, with its unit label at 36; gameType 2 also shows
	 * the elapsed time as m:ss, so 125 s gives 2:05.
	 */
	public void drawScore(Graphics g) {
		if(gameType == 3)
			FontRenderer.drawString(g, "$", 36, 1, true, FontRenderer.ALIGN_LEFT);
		else
			FontRenderer.drawString(g, "PTS", 36, 1, true, FontRenderer.ALIGN_LEFT);
		if(gameType == 2) {
			long seconds = Math.min(elapsedSeconds + (new Date().getTime() - startTime) / 1000, 5999);
			FontRenderer.drawString(g,
					(seconds/60) + ":" + ((seconds%60)/10) + ((seconds%60)%10), getWidth() - 40, 1, true, FontRenderer.ALIGN_LEFT);
			g.drawImage(clockImage, getWidth() - 55, 0, Graphics.TOP | Graphics.LEFT);
		}
		FontRenderer.drawString(g, "" + score, 34, 1, true, FontRenderer.ALIGN_RIGHT);
	}

	/**
	 * Handles all play from key codes, in this order: device key mapping, the star-key
	 * auto-finish, the exit keys, closing a message, the branch for the pile type under the
	 * cursor, and finally the solved and won checks. In states 5 and 6, any key leaves to the
	 * menu.
	 */
	public void keyPressed(int keyCode) {
		// map device specific codes to number keys
		switch(keyCode) {
			case -62:
				keyCode = Canvas.KEY_NUM6;
				break;
			case -61:
				keyCode = Canvas.KEY_NUM4;
				break;
			case -60:
				keyCode = Canvas.KEY_NUM8;
				break;
			case -59:
				keyCode = Canvas.KEY_NUM2;
				break;
			case -26:
				keyCode = Canvas.KEY_NUM5;
				break;
		}
		// Input is ignored while the auto-finish runs.
		if(gameState == 2)
			return;
		
		// The star key starts auto-finish only after the congratulations message, which requires
		// isSolved; the timed game never offers it.
		if(gameType != 2
				&& gameState != 2
				&& congratsShown && keyCode == Canvas.KEY_STAR) {
			gameState = 2;
			messageShown = false;
			// move all remaining cards to the foundations automatically
			new Thread(new Runnable() {
				{
					// This instance initializer runs on the key thread before the new thread
					// starts. It returns any held cards to their source pile and clears the
					// cursor, so no cards are detached while the moves run.
					currentPile.held = null;
					if(heldPile != null) {
						heldPile.setSelected(false);
						sourcePile.append(heldPile);
					}
					heldPile = null;
					sourcePile = null;
					if(cursorCard != null)
						cursorCard.selected = false;
					cursorCard = null;
					scrollY = 0;
					scrollOffset = 0;
				}
				
				// Each pass moves the first tableau top card that a foundation accepts and then
				// restarts the scan; a pass with no move ends the loop. A 250 ms pause and a
				// repaint follow each pass, which animates the moves.
				public void run() {
					boolean change = true;
					while(change) {
						change = false;
						for(int pile = 0; pile < tableauPiles.length
								&& !change; pile++) {
							// The top card may be the placeholder of an empty pile, for which
							// findFoundation returns null.
							Card card = tableauPiles[pile].cards[tableauPiles[pile].count - 1];
							CardPile foundationPile = findFoundation(card);
							if(foundationPile != null) {
								change = true;
								card = tableauPiles[pile].pop();
								findFoundation(card).push(card);
								// gameType 0 scores nothing here, and gameType 2 never reaches
								// this thread.
								switch(gameType) {
								case 1:
									score += 10;
									break;
								case 3:
									score += 5;
									break;
								}
							}
						}
						try {
							Thread.sleep(250);
						} catch(InterruptedException e) {
						}
						repaint();
						serviceRepaints();
					}
					if(gameType == 0) {
						WinAnimation winAnim = new WinAnimation();
						game.display.setCurrent(winAnim);
						new Thread(winAnim).start();
					}
					else {
						showFinishDialogFor(Solitaire.this);
					}
				}
			}).start();
			return;
		}
		// States 5 and 6 skip this block and go to the menu exit at the end of the method.
		if(gameState != 6 && gameState != 5) {
			switch(keyCode) {
				// The exit keys fold the session time into elapsedSeconds and set state 4; the
				// timer thread then leaves its loop and runs the exit handling, while this key is
				// still processed below.
				case -4:
				case -1:
					elapsedSeconds += (new Date().getTime() - startTime) / 1000;
					elapsedSeconds = Math.min(elapsedSeconds, 5999);// 99:59
					gameState = 4;
					break;
			}
			scrollOffset = 0;
			// With a message open, any key only closes it.
			if(messageShown) {
				messageShown = false;
				repaint();
				serviceRepaints();
				return;
			}
			
			currentPile.setSelected(false);

			// Direction keys cancel the quick foundation move armed by pickedUp.
			if(keyCode == Canvas.KEY_NUM8
					|| keyCode == Canvas.KEY_NUM2
					|| keyCode == Canvas.KEY_NUM4
					|| keyCode == Canvas.KEY_NUM6)
				pickedUp = false;
			
			// On the stock, select turns one card face up onto the waste. With the stock empty,
			// the waste is turned back face down, costing 100 points if any card moved; gameType 3
			// only warns instead.
			if(currentPile == stockPile) {
				switch(keyCode) {
					case -10:
					case Canvas.KEY_NUM5:
						if(stockPile.count > 1) {
							Card card = stockPile.pop();
							card.faceDown = false;
							wastePile.push(card);
							if(game.sound) {
								SoundPlayer.playTrack(1);
							}
						}
						else {
							if(gameType != 3) {
								// turn the waste pile over onto the stock
								int number = wastePile.count;
								// number - 1 skips the waste placeholder; popping reverses the
								// order, so the first card dealt to the waste ends up on top of
								// the stock again.
								for(int c = 0; c < number - 1; c++) {
									Card card = wastePile.pop();
									card.faceDown = true;
									stockPile.push(card);
								}
								if(number > 1) score -= 100;
							}
							else showWarning(10);
						}
						break;

					case Canvas.KEY_NUM4:
						targetPile = foundationPiles[3];
						break;
						
					case Canvas.KEY_NUM6:
						targetPile = wastePile;
						break;
						
					case Canvas.KEY_NUM8:
						targetPile = tableauPiles[0];
						break;
				}
				// Select leaves targetPile on the stock, so the cursor then marks its new top
				// card.
				cursorCard = targetPile.cards[targetPile.count - 1];
			}
			// On the waste, the first select picks up the top card. A second select right away
			// sends it to a fitting foundation, or otherwise puts it back; cards held from another
			// pile cannot be dropped here (warning 9).
			if(currentPile == wastePile) {
				switch(keyCode) {
				case -10:
				case Canvas.KEY_NUM5:
					if(heldPile == null
							&& !wastePile.cards[wastePile.count - 1].equals(Card.empty)) {
						pickedUp = true;
						sourcePile = wastePile;
						heldPile = wastePile.takeTop();
						heldPile.setSelected(true);
						if(game.sound) {
							SoundPlayer.playTrack(1);
						}
					}
					else {
						if(pickedUp
								&& heldPile.count == 2
								&& sourcePile == wastePile
								&& findFoundation(heldPile.cards[heldPile.count - 1]) != null) {
							pickedUp = false;
							wastePile.held = null;
							heldPile.setSelected(false);
							findFoundation(heldPile.cards[heldPile.count - 1]).append(heldPile);
							heldPile = null;
							sourcePile = null;
							cursorCard = wastePile.cards[wastePile.count - 1];
							score += (gameType == 3 ? 5 : 10);
							if(game.sound) {
								SoundPlayer.playTrack(5);
							}
						}
						else {
							if(heldPile != null && sourcePile == wastePile) {
								wastePile.held = null;
								wastePile.append(heldPile);
								wastePile.setSelected(false);
								heldPile = null;
								sourcePile = null;
								if(game.sound) {
									SoundPlayer.playTrack(4);
								}
							}
							else
								if(heldPile != null && sourcePile != wastePile) {
									showWarning(9);
								}
						}
					}
					break;
					
				case Canvas.KEY_NUM0:
					if(heldPile == null) {
						targetPile = stockPile;
					}
					break;
					
				// While holding, 4 skips the stock, which has no drop handling, and goes to the
				// last foundation.
				case Canvas.KEY_NUM4:
					if(heldPile == null) {
						targetPile = stockPile;
					}
					else {
						targetPile = foundationPiles[3];
					}
					break;
					
				case Canvas.KEY_NUM6:
					targetPile = foundationPiles[0];
					break;
					
				case Canvas.KEY_NUM8:
					targetPile = tableauPiles[1];
					break;
				}
				// Moving while holding passes the held marker to the new pile so the stack is
				// drawn there; the cursor card stays null until the cards are dropped.
				if(heldPile != null) {
					currentPile.held = null;
					targetPile.held = heldPile;
					cursorCard = null;
				}
				else
					cursorCard = targetPile.cards[targetPile.count - 1];
			}
			int foundationNumber;
			for(foundationNumber = 0; foundationNumber < foundationPiles.length; foundationNumber++)
				if(currentPile == foundationPiles[foundationNumber]) {
					break;
				}
			// On a foundation, select picks up its top card, or drops held cards when they came
			// from this same foundation or isValidMove accepts them.
			if(foundationNumber != foundationPiles.length) {
				switch(keyCode) {
				case -10:
				case Canvas.KEY_NUM5:
					CardPile foundation = foundationPiles[foundationNumber];
					if(heldPile == null
							&& !foundation.cards[foundation.count - 1].equals(Card.empty)) {
						sourcePile = foundationPiles[foundationNumber];
						heldPile = foundationPiles[foundationNumber].takeTop();
						heldPile.setSelected(true);
						if(game.sound) {
							SoundPlayer.playTrack(1);
						}
					}
					else
						if(heldPile != null
								&& (sourcePile == foundationPiles[foundationNumber]
										|| isValidMove(currentPile, heldPile))) {
							// A move from one foundation to another scores nothing; any other
							// source adds 10, or 5 in gameType 3.
							boolean fromFnd = false;
							for(int p = 0; p < foundationPiles.length; p++)
								if(sourcePile == foundationPiles[p])
									fromFnd = true;
							if(!fromFnd)
								score += (gameType == 3 ? 5 : 10);
							foundationPiles[foundationNumber].held = null;
							foundationPiles[foundationNumber].append(heldPile);
							wastePile.setSelected(false);
							heldPile = null;
							sourcePile = null;
							if(game.sound) {
								if(fromFnd) SoundPlayer.playTrack(4);
								else SoundPlayer.playTrack(5);
							}
						}
					break;
					
				case Canvas.KEY_NUM0:
					if(heldPile == null) {
						targetPile = stockPile;
					}
					break;
					
				case Canvas.KEY_NUM4:
					// Left from the first foundation goes to the waste; right from the last goes
					// to the stock, or to the waste when cards are held.
					targetPile = foundationNumber == 0 ? wastePile : foundationPiles[foundationNumber - 1];
					break;
					
				case Canvas.KEY_NUM6:
					if(heldPile == null) {
						targetPile = foundationNumber == 3 ? stockPile : foundationPiles[foundationNumber + 1];
					}
					else {
						targetPile = foundationNumber == 3 ? wastePile : foundationPiles[foundationNumber + 1];
					}
					break;
					
				case Canvas.KEY_NUM8:
					// Foundation n lies above tableau n + 3.
					targetPile = tableauPiles[foundationNumber + 3];
					break;
				}
				if(heldPile != null) {
					currentPile.held = null;
					targetPile.held = heldPile;
					cursorCard = null;
				}
				else
					cursorCard = targetPile.cards[targetPile.count - 1];
			}
			int tableauNumber;
			for(tableauNumber = 0; tableauNumber < tableauPiles.length; tableauNumber++)
				if(currentPile == tableauPiles[tableauNumber]) {
					break;
				}
			if(tableauNumber != tableauPiles.length) {
				switch(keyCode) {
				case -10:
				case Canvas.KEY_NUM5:
					if(heldPile == null) {
						if(!cursorCard.equals(Card.empty)) {
							// Selecting a face-down card turns it up, worth 5 points except in
							// gameType 3.
							if(cursorCard.faceDown) {
								cursorCard.faceDown = false;
								if(gameType != 3) score += 5;
								if(game.sound) {
									SoundPlayer.playTrack(5);
								}
							}
							else {
								// the first press on the second card from the top only marks a pending move
								Card penultimate = currentPile.secondFromTop();
								// When any of these conditions holds, every card from the cursor
								// card to the top is picked up; otherwise the press only sets
								// pendingMove, and the next select on that card takes them.
								if(!cursorCard.equals(penultimate)
										|| penultimate.equals(
												currentPile.cards[currentPile.count - 1])
										|| penultimate.next().equals(
												currentPile.cards[currentPile.count - 1])
										|| currentPile.pendingMove
								) {
									pickedUp = true;
									currentPile.pendingMove = false;
									sourcePile = tableauPiles[tableauNumber];
									heldPile = tableauPiles[tableauNumber].takeFrom(cursorCard);
									heldPile.setSelected(true);
									if(game.sound) {
										SoundPlayer.playTrack(1);
									}
								}
								else currentPile.pendingMove = true;
							}
						}
					}
					else // if held != null
						if(pickedUp
								&& heldPile.count == 2
								&& sourcePile == tableauPiles[tableauNumber]
								&& findFoundation(heldPile.cards[heldPile.count - 1]) != null) {
							// Quick move: one card picked up from this pile, followed at once by
							// select, goes to the foundation that accepts it.
							pickedUp = false;
							tableauPiles[tableauNumber].held = null;
							heldPile.setSelected(false);
							findFoundation(heldPile.cards[heldPile.count - 1]).append(heldPile);
							heldPile = null;
							sourcePile = null;
							cursorCard = tableauPiles[tableauNumber].cards[tableauPiles[tableauNumber].count - 1];
							score += (gameType == 3 ? 5 : 10);
							if(game.sound) {
								SoundPlayer.playTrack(5);
							}
						}
						else
						if(sourcePile == tableauPiles[tableauNumber]
								|| isValidMove(tableauPiles[tableauNumber], heldPile)) {
							// Reached when cards return to their own pile or isValidMove allows
							// them. Waste to tableau earns 5 outside gameType 3; foundation to
							// tableau costs 15, or 5 in gameType 3.
							if(sourcePile == wastePile && gameType != 3) {
								score += 5;
								if(game.sound) {
									SoundPlayer.playTrack(5);
								}
							}
							else {
								if(game.sound) {
									SoundPlayer.playTrack(4);
								}
								if(sourcePile == foundationPiles[0]
										|| sourcePile == foundationPiles[1]
										|| sourcePile == foundationPiles[2]
										|| sourcePile == foundationPiles[3]) {
									score -= (gameType == 3 ? 5 : 15);
								}
							}
							tableauPiles[tableauNumber].held = null;
							tableauPiles[tableauNumber].append(heldPile);
							heldPile = null;
							sourcePile = null;
							cursorCard = tableauPiles[tableauNumber].cards[tableauPiles[tableauNumber].count - 1];
							tableauPiles[tableauNumber].setSelected(false);
						}
					break;
					
				case Canvas.KEY_NUM8:
					// Moves the cursor one card toward the top. With more than two face-up cards
					// and no pending move, it jumps from secondFromTop straight to the top card.
					if(heldPile == null) {
						if(!currentPile.pendingMove && currentPile.faceUpCount() > 2
								&& cursorCard.equals(currentPile.secondFromTop()))
							cursorCard = currentPile.cards[currentPile.count - 1];
						else
							cursorCard = cursorCard.next();
					}
					break;
					
				case Canvas.KEY_NUM0:
					if(heldPile == null) {
						targetPile = stockPile;
						currentPile.pendingMove = false;
						cursorCard = targetPile.cards[targetPile.count - 1];
					}
					break;
					
				case Canvas.KEY_NUM2:
					// Moves the cursor back one card. previous() returning the same card marks the
					// first card, and then the cursor rises to the pile above: stock over tableau
					// 0, waste over 1 and 2, foundation n - 3 over tableaux 3 to 6.
					if(heldPile == null) {
						Card previousCard = cursorCard.previous();
						if(!currentPile.pendingMove && currentPile.faceUpCount() > 2 && cursorCard.equals(currentPile.cards[currentPile.count - 1]))
							cursorCard = currentPile.secondFromTop();
						else if(previousCard == cursorCard) {
							// already at the first card: move up to the top row
							currentPile.pendingMove = false;
							switch(tableauNumber) {
								case 0:
									targetPile = stockPile;
									break;
								case 1: case 2:
									targetPile = wastePile;
									break;
								case 3: case 4: case 5: case 6:
									targetPile = foundationPiles[tableauNumber - 3];
									break;
							}
							cursorCard = targetPile.cards[targetPile.count - 1];
						}
						else cursorCard = previousCard;
					}
					else if(heldPile.count == 2) {	
						currentPile.pendingMove = false;
						if(tableauNumber >= 0 && tableauNumber <= 2)
							targetPile = wastePile;
						else
							targetPile = foundationPiles[tableauNumber - 3];
						currentPile.held = null;
						targetPile.held = heldPile;
					}
					break;
					
				case Canvas.KEY_NUM4:
					currentPile.pendingMove = false;
					// Keys 4 and 6 wrap between tableau 0 and tableau 6.
					targetPile = tableauPiles[tableauNumber == 0 ? 6 : (tableauNumber - 1)];
					if(heldPile == null)
						cursorCard = targetPile.cards[targetPile.count - 1];
					else {
						currentPile.held = null;
						targetPile.held = heldPile;
					}
					break;
					
				case Canvas.KEY_NUM6:
					currentPile.pendingMove = false;
					targetPile = tableauPiles[tableauNumber == 6 ? 0 : (tableauNumber + 1)];
					if(heldPile == null)
						cursorCard = targetPile.cards[targetPile.count - 1];
					else {
						currentPile.held = null;
						targetPile.held = heldPile;
					}
					break;
				}
			}
			// The new pile becomes current; its cursor card is highlighted only when nothing is
			// held.
			currentPile = targetPile;
			if(heldPile == null) cursorCard.selected = true;

			// The congratulations message appears once per game, the first time isSolved holds in
			// a running game that is not timed.
			if(gameType != 2
					&& gameState == 1
					&& !congratsShown && isSolved()) {
				showMessage("Congratulations!",
						"A solitaire is \npresumed finished\nIf you press \na star (*), \ncards will set \nautomatically.");
				congratsShown = true;
			}
			
			// A won game starts the win animation for gameType 0, or the finish dialog otherwise.
			if(isGameWon()) {
				if(gameType == 0) {
					WinAnimation winAnim = new WinAnimation();
					game.display.setCurrent(winAnim);
					new Thread(winAnim).start();
				}
				else {
					showFinishDialog();
				}
			}
			repaint();
			serviceRepaints();
			return;
		}
		// Reached only in state 5 or 6: the key closes the final message and returns to the menu.
		releaseResources();
		messageShown = false;
		game.showMenu();
		game.saveRecords();
	}

	/**
	 * Adds the 100-point finish bonus for gameTypes 1 and 2, builds the result text, and stores a
	 * beaten record for the type on a random deal. Example: gameType 1 with a score of 420 shows
	 * 420, the bonus, and 520 PTS, and sets record1 to 520 if that is higher. State 5 ends the
	 * timer loop and makes the next key leave to the menu.
	 */
	private void showFinishDialog() {
		int sc = score;
		if(gameType == 1
				|| gameType == 2)
			sc += 100;
		if(game.sound) {
			SoundPlayer.playTrack(6);
		}
		String result = "You have just \nfinished a solitaire !\n" + "Total: " + score
				+ (gameType == 3 ? " $" : " PTS");
		if(gameType == 2
			|| gameType == 1)
			result += "\n+ bonus for final \nsolitaire (100 pts)";
		if(gameType != 3)
			result += "= " + sc + " PTS.";
		
		// In gameType 3, any positive total wins the bet; the record also needs a random deal.
		if(gameType == 3) {
			if(sc > 0) {
				result += "\nYou have won\n the bet :)";
				if(sc > game.record3 && randomDeal) {
					result += "\nYou have \nset a new record, \nadditionally !!!";
					game.record3 = sc;
				}
			}
			else {
				result += "Unfortunately \nyou have not \nwon a solitaire :(";
			}
		}
		else
		if(gameType == 1
			&& sc > game.record1 && randomDeal) {
			result += "\nYou have \nset a new record !!!";
			game.record1 = sc;
		}
		else
			if(gameType == 2
				&& sc > game.record2
				&& randomDeal) {
				result += "\nYou have \nset a new record !!!";
				game.record2 = sc;
			}
		showMessage("Congratulations! \n[" + sc + "]",
			result);
		gameState = 5;
	}
	
	/**
	 * Reached from the timer thread through finishGame when a scored game is exited. A positive
	 * score above the type's record on a random deal is stored and announced, and state 6 keeps
	 * the resources until the next key; otherwise it returns to the menu at once.
	 */
	private void checkRecordOnExit() {
		if(score > 0) {
			boolean isRecordBeaten = false;
			switch(gameType) {
				case 1:
					if(score > game.record1 && randomDeal) {
						game.record1 = score;
						isRecordBeaten = true;
					}
					break;
				case 2:
					if(score > game.record2 && randomDeal) {
						game.record2 = score;
						isRecordBeaten = true;
					}
					break;
				case 3:
					if(score > game.record3 && randomDeal) {
						game.record3 = score;
						isRecordBeaten = true;
					}
					break;
			}
			if(isRecordBeaten && randomDeal) {
				if(game.sound) {
					SoundPlayer.playTrack(6);
				}
				showMessage("Congratulations!",
						"You have " +
						"\nnot finished " +
						"\na solitaire, " +
						"\nhowever, " +
						"\nyou have " +
						"\nset a new record !!!" +
						"\nTotal: " + score
						+ (gameType == 3 ? " $." : " PTS")
						);
				gameState = 6;
			}
			else {
				releaseResources();
				game.showMenu();
				game.saveRecords();
			}
		}
		else {
			releaseResources();
			game.showMenu();
			game.saveRecords();
		}
	}
	
	// checks whether the held pile may be put on the given pile, warning about a wrong move
	private boolean isValidMove(CardPile pile, CardPile held) {
		// held.cards[1] is the bottom card of the held stack, the one that must fit; index 0 is
		// the placeholder.
		Card topCard = pile.cards[pile.count - 1];
		Card heldCard = held.cards[1];
		int foundationNumber;
		for(foundationNumber = 0; foundationNumber < foundationPiles.length; foundationNumber++)
			if(pile == foundationPiles[foundationNumber])
				break;
		if(foundationNumber != foundationPiles.length) {
			if(topCard.equals(Card.empty)) { // empty foundation takes only an ace
				if(heldCard.rank != 0) showWarning(0);
				return heldCard.rank == 0;
			}
			// The warning number tells which rule failed: 1 both, 2 suit only, 3 rank only.
			// Example: a top of rank 4 in suit 0 with a held card of rank 6 in suit 0 gives
			// warning 3 and false.
			if(heldCard.suit != topCard.suit
					&& heldCard.rank != topCard.rank + 1)
				showWarning(1);
			else
				if(heldCard.suit != topCard.suit)
					showWarning(2);
				else
					if(heldCard.rank != topCard.rank + 1)
						showWarning(3);
			return heldCard.suit == topCard.suit
					&& heldCard.rank == topCard.rank + 1;
		}
		if(topCard.equals(Card.empty)) { // empty tableau pile takes only a king
			if(heldCard.rank != 12) showWarning(4);
			return heldCard.rank == 12;
		}
		// A face-down tableau top accepts nothing (warning 5); otherwise warnings 6, 7 and 8 mean
		// colour and rank both wrong, colour only, and rank only. Example: a red rank 7 on a black
		// rank 8 passes.
		if(topCard.faceDown) showWarning(5);
		else
		if(heldCard.isRed() == topCard.isRed()
				&& heldCard.rank != topCard.rank - 1) showWarning(6);
		else
			if(heldCard.isRed() == topCard.isRed()) showWarning(7);
			else
				if(heldCard.rank != topCard.rank - 1) showWarning(8);
		return !topCard.faceDown
				&& heldCard.isRed() != topCard.isRed()
				&& heldCard.rank == topCard.rank - 1;
	}
	
	public byte[] saveGame() {
		// Puts held cards back first, so the stream holds only whole piles.
		if(heldPile != null
				&& sourcePile != null) {
			sourcePile.append(heldPile);// return to the source pile if held
			sourcePile = null;
			heldPile = null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Layout: three marker bytes, the state, option bits (sound 1, vibrate 2, messages 4,
			// random deal 8), the game type, then the three records, the score and the elapsed
			// seconds as ints, then 13 piles in the order stock, waste, foundations, tableau.
			dos.writeByte('M');
			dos.writeByte('A');
			dos.writeByte('C');
			dos.writeByte(gameState);
			
			// options
			byte b = 0;
			if(game.sound) b += 0x01;
			if(game.vibrate) b += 0x02;
			if(game.messages) b += 0x04;
			if(randomDeal) b += 0x08;

			dos.writeByte(b);
			
			dos.writeByte(gameType);
			dos.writeInt(game.record1);
			dos.writeInt(game.record2);
			dos.writeInt(game.record3);
			dos.writeInt(score);
			dos.writeInt((int)elapsedSeconds);

			writePile(dos, stockPile);
			writePile(dos, wastePile);
			for(int i = 0; i < foundationPiles.length; i++)
				writePile(dos, foundationPiles[i]);
			for(int i = 0; i < tableauPiles.length; i++)
				writePile(dos, tableauPiles[i]);
		} catch(IOException e) {
		}
		return baos.toByteArray();
	}
	
	/**
	 * Reads the saveGame layout back in the same order into fresh piles, also restoring the
	 * options, records and game type into game. Returns false if the data ends early or another
	 * read error occurs.
	 */
	public boolean loadGame(byte[] data) {
		stockPile = new CardPile();
		wastePile = new CardPile();
		foundationPiles = new CardPile[4];
		tableauPiles = new CardPile[7];
		
		heldPile = null;
		sourcePile = null;
		currentPile = targetPile = stockPile;

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		try {
			// The marker bytes are skipped without being checked.
			dis.skipBytes(3);
			gameState = dis.readByte();
			
			byte b = dis.readByte();
			game.sound = (b & 0x01) != 0;
			game.vibrate = (b & 0x02) != 0;
			game.messages = (b & 0x04) != 0;
			randomDeal = (b & 0x08) != 0;
			
			// The selected game and the last game follow the loaded type.
			game.lastGame = game.selectedGame = gameType = dis.readByte();
			game.record1 = dis.readInt();
			game.record2 = dis.readInt();
			game.record3 = dis.readInt();
			score = dis.readInt();
			elapsedSeconds = dis.readInt();

			readPile(dis, stockPile);
			readPile(dis, wastePile);
			for(int i = 0; i < foundationPiles.length; i++) {
				foundationPiles[i] = new CardPile();
				readPile(dis, foundationPiles[i]);
			}
			for(int i = 0; i < tableauPiles.length; i++) {
				tableauPiles[i] = new CardPile();
				readPile(dis, tableauPiles[i]);
			}
			stockPile.setTopVisible(true);
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Each card takes 3 bytes: suit, rank and a face-down flag, where only 1 means face down.
	 */
	public void readPile(DataInputStream dis, CardPile pile) throws IOException {
		int numberOfCards = dis.readByte();
		
		while(numberOfCards-- > 0) {
			Card card = new Card(pile);
			card.suit = dis.readByte();
			card.rank = dis.readByte();
			card.faceDown = dis.readByte() == 1;
			pile.push(card);
		}
	}
	
	public void writeCard(DataOutputStream out, Card card) throws IOException {
		out.writeByte(card.suit);
		out.writeByte(card.rank);
		// Face-down is written as 1, face-up as 2.
		out.writeByte(card.faceDown ? 1 : 2);
	}

	/**
	 * Example: a waste pile with two cards (count 3) writes the byte 2, then 6 card bytes.
	 */
	public void writePile(DataOutputStream out, CardPile pile) {
		try {
			// the first card of a pile is the empty placeholder and is not stored
			out.writeByte(pile.count - 1);
			for(int i = 1; i < pile.count; i++)
				writeCard(out, pile.cards[i]);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Returns the first foundation the card fits: an empty one (count 1) for an ace, or one whose
	 * top card has the same suit and a rank one lower. Example: an ace, with foundation 0 holding
	 * an ace and foundation 1 empty, returns foundation 1.
	 */
	private CardPile findFoundation(Card card) {
		if(card == null || card.equals(Card.empty)) return null;
		else for(int fnd = 0; fnd < foundationPiles.length; fnd++)
			if(foundationPiles[fnd].count == 1) {// empty foundation
				if(card.rank == 0)
					return foundationPiles[fnd];
			}
			else {
				CardPile pile = foundationPiles[fnd];
				if(pile.cards[pile.count - 1].rank + 1 == card.rank
						&& pile.cards[pile.count - 1].suit == card.suit) {
					return foundationPiles[fnd];
				}
			}
		return null;
	}
	
	public boolean isSolved() {
		// True when nothing is held, the stock and waste are empty, and no tableau card is face
		// down.
		if(heldPile == null) {
			if(stockPile.count == 1
					 && wastePile.count == 1) {
				for(int i = 0; i < tableauPiles.length; i++) {
					CardPile pile = tableauPiles[i];
					for(int p = 1; p < pile.count; p++)
						if(pile.cards[p].faceDown)
							return false;
				}	
				return true;
			}
		}
		return false;
	}

	/**
	 * Won when no cards are in hand, every tableau pile is empty and the stock and waste are empty.
	 */
	public boolean isGameWon() {
		// Held cards sit outside every pile, so a game with cards in hand is not won.
		if(heldPile != null) return false;
		for(int i = 0; i < tableauPiles.length; i++) {
			CardPile pile = tableauPiles[i];
			if(!pile.cards[pile.count - 1].equals(Card.empty))
				return false;
		}
		// A pile with count 1 holds only its placeholder.
		return (stockPile.count <= 1 && wastePile.count <= 1);
	}

	/**
	 * Plays the warning sound and vibration as configured, and shows the hint text only when
	 * game.messages is on; an index outside hintMessages shows a generic text.
	 */
	public void showWarning(int msg) {
		if(game.sound) {
			try {
				SoundPlayer.playTrack(2);
			} catch(Exception e) {}
		}
		if(game.vibrate) {
			try {
				SoundPlayer.vibrate(200);
			} catch(Exception e) {}
		}
		if(game.messages) {
			showMessage("Wrong move", msg >= 0 && msg < hintMessages.length ? hintMessages[msg] : "Unknown error");
		}
	}

	/**
	 * Opens the message that paint draws; in keyPressed the next key closes it, or in states 5 and
	 * 6 leaves to the menu.
	 */
	private void showMessage(String title, String description) {
		messageLines = new String[] { title, description };
		messageShown = true;
		repaint();
		serviceRepaints();
	}				
	
	/**
	 * Separate canvas that deals the four foundations around the screen edges. It reads cards[0]
	 * through cards[13] of each foundation, so it needs all four complete.
	 */
	private class WinAnimation extends BaseCanvas implements Runnable {
		public boolean blink = true;
		public boolean done;
		public boolean firstPaint;
		public int frame;
		{
			// Setting state 3 here ends the timer thread's loop.
			gameState = 3;
			firstPaint = true;
			done = false;
			frame = 0;
		}
		public void paint(Graphics g) {
			// The table is drawn only once; later frames paint over it without clearing, so the
			// moving cards leave trails.
			if(firstPaint) {
				g.drawImage(tableTopImage, 0, 0
						, Graphics.TOP | Graphics.LEFT);
				g.drawImage(tableBottomImage, 0, topBarHeight
						, Graphics.TOP | Graphics.LEFT);
				firstPaint = false;
			}
			g.setColor(0);
	
			// each foundation's cards travel along one edge of the screen
			int cardsPerFoundation = 13;
			// Foundation 0 runs along the top edge left to right, 1 along the bottom right to
			// left, 2 up the left edge and 3 down the right edge. Example: on a 128-pixel-wide
			// screen, foundation 0's x goes from 1 at frame 0 to 1 + 13 * 109 / 13 = 110 at frame
			// 13, which is 128 - 17 - 1.
			foundationPiles[0].cards[frame].draw(g, 1 + frame*(getWidth() - 17 - 2)/cardsPerFoundation, 1, 1);
			foundationPiles[1].cards[frame].draw(g, getWidth() - 17 - (1 + frame*(getWidth() - 17 - 2)/cardsPerFoundation), getHeight() - 22 - 1, 1);
			foundationPiles[2].cards[frame].draw(g, 1, getHeight() - 22
					- (1 + frame*(getHeight() - 22 - 2)/cardsPerFoundation), 1);
			foundationPiles[3].cards[frame].draw(g, getWidth() - 17 - 1, 1 + frame*(getHeight() - 22 - 2)/cardsPerFoundation, 1);
			
			if(game.vibrate) {
				try {
					SoundPlayer.vibrate(100);
				} catch(Exception e) {}
			}
			
			// After frame 13, the text blinks as the blink flag alternates on each repaint.
			if(frame < cardsPerFoundation) {
				frame++;
			}
			else {
				FontRenderer.drawString(g,
						"Congratulations!",
						game.screenWidth/2,
						game.screenHeight/2,
						blink, FontRenderer.ALIGN_CENTER);
			}
			blink = !blink;
		}
		/**
		 * Repaints every 500 ms until any key sets done, then releases resources and returns to
		 * the menu.
		 */
		public void run() {
			if(game.sound) {
				SoundPlayer.playTrack(6);
			}
			while(!done) {
				try {
					Thread.sleep(500);
				} catch(InterruptedException e) {
				}
				repaint();
				serviceRepaints();
			}
			resetGame(Solitaire.this);
			game.showMenu();
			game.saveRecords();
		}
		public void keyPressed(int keyCode) {
			done = true;
		}
	}
	
	/**
	 * Static entry points that reach private state and methods, such as the finish dialog used by
	 * the auto-finish thread; resetGame only releases resources.
	 */
	public static void resetGame(Solitaire sol) {
		sol.releaseResources();
	}
	
	/**
	 * Runs the record check used when a scored game is exited.
	 */
	public static void finishGame(Solitaire sol) {
		sol.checkRecordOnExit();
	}
	
	public static CardPile[] getFoundationPiles(Solitaire sol) {
		return sol.foundationPiles;
	}
	public static CardPile getCurrentPile(Solitaire sol) {
		return sol.currentPile;
	}
	public static CardPile getHeldPile(Solitaire sol) {
		return sol.heldPile;
	}
	public static CardPile getSourcePile(Solitaire sol) {
		return sol.sourcePile;
	}
	public static void setHeldPile(Solitaire sol, CardPile pile) {
		sol.heldPile = pile;
	}
	public static void setSourcePile(Solitaire sol, CardPile pile) {
		sol.sourcePile = pile;
	}
	public static Card getCursorCard(Solitaire sol) {
		return sol.cursorCard;
	}
	public static void setCursorCard(Solitaire sol, Card card) {
		sol.cursorCard = card;
	}
	public static CardPile[] getTableauPiles(Solitaire sol) {
		return sol.tableauPiles;
	}
	public static CardPile findFoundationFor(Solitaire sol, Card card) {
		return sol.findFoundation(card);
	}
	public static void showFinishDialogFor(Solitaire sol) {
		sol.showFinishDialog();
	}

}
