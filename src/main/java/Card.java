/*
 * Models one playing card and draws it in a 17 by 22 pixel box with MIDP graphics. loadImages must
 * run before any draw. It loads the card back and the empty-slot picture, and it cuts suit and
 * rank icons out of strip images into shared static arrays, which draw indexes by suit and rank. A
 * card with suit and rank -1 stands for an empty slot. next and previous walk the cards array of
 * the owning CardPile. draw writes the selected card's position into Solitaire.cursorX and
 * cursorY.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Card
{
	public static Solitaire game;
	
	public static Image[] suitIcons, rankIcons;
	public static Image   backImage, emptyImage;
	
	/**
	 * Shared empty-slot card. Because equals compares only suit and rank, every card made with the
	 * pile constructor (suit and rank -1) equals it.
	 */
	public static Card  empty = new Card(null);
	
	public int  suit, rank;
	public boolean selected, faceDown;
	
	
	public CardPile  pile;
					
	public Card(CardPile pile)
	{
		this.suit = -1;
		this.rank = -1;
		this.selected = false;
		this.pile = pile;
	}
	
	/**
	 * Leaves pile null, so next and previous need pile assigned before they are called on such a
	 * card.
	 */
	public Card(int suit, int rank, boolean faceDown)
	{
		this.suit = suit;
		this.rank = rank;
		this.selected = false;
		this.faceDown = faceDown;
	}
	
	public boolean isRed()
	{
		// Only suits 0 and 1 are red; any other value, including -1, gives false.
		if(suit == 0 || suit == 1)
			return true;
		else
			return false;
	}
	
	public static void loadImages(Solitaire game)
	{
		Card.game = game;
		
		Image symbole = null;
		
		try
		{
			// A missing resource makes the method return at once, leaving every image after that
			// point unset.
			symbole = Image.createImage("/data/Card/symbole.png");
			
			emptyImage = Image.createImage("/data/Card/puste_pole.png");
		}
		
		catch(IOException exc) { return; }
		
		suitIcons = new Image[4];
		
		for(int i = 0; i < suitIcons.length; i++)
		{
			// Drawing the strip at -i*7 onto a 7x7 mutable image copies the i-th cell, so icon 2
			// takes strip columns 14 to 20.
			suitIcons[i] = Image.createImage(7, 7);
			
			suitIcons[i].getGraphics().drawImage
			(symbole, -i * 7, 0, Graphics.TOP | Graphics.LEFT);
		}
		
		Image podpisy = null;
		
		try
		{
			podpisy = Image.createImage("/data/Card/podpisy.png");
		}
		
		catch(IOException exc) { return; }
		
		rankIcons = new Image[15];
		
		for(int i = 0; i < rankIcons.length; i++)
		{
			// Same slicing with 4x5 cells, so rank icon i copies strip columns 4i to 4i+3 and draw
			// can index rankIcons by rank directly.
			rankIcons[i] = Image.createImage(4, 5);
			
			rankIcons[i].getGraphics().drawImage
			(podpisy, -i * 4, 0, Graphics.TOP | Graphics.LEFT);
		}
		
		try
		{
			backImage = Image.createImage("/data/Card/tyl_karty_czerwony.png");
		}
		
		catch(IOException exc) { return; }
	}
	
	public static void releaseImages()
	{
		// Assumes loadImages finished, since both arrays are walked without a null check.
		for(int i = 0; i < suitIcons.length; i++)
			suitIcons[i] = null;
			
		for(int i = 0; i < rankIcons.length; i++)
			rankIcons[i] = null;
			
		backImage  = null;
		emptyImage = null;
	}
	
	public void draw(Graphics g, int x, int y, int style)
	{
		if(this.equals(empty))
		{
			g.drawImage(emptyImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			
			g.setStrokeStyle(selected ? Graphics.DOTTED : Graphics.SOLID);
			
			// Edges stop one pixel short of each corner, leaving the four corner pixels of the
			// outline undrawn.
			g.drawLine(x+1,       y, 	    x+17-1,       y);
	        g.drawLine(x+1,       y+22,     x+17-1,       y+22);
	        g.drawLine(x    , y+1,          x,            y+22-1);
	        g.drawLine(x+17 , y+1,          x+17,         y+22-1);
	        
    		if(selected)
	    	{
		    	// The cursor goes 8 pixels above the card's bottom edge, e.g. y + 14 for a card at
		    	// y.
		    	Solitaire.cursorX = x;
		    	Solitaire.cursorY = y + 22 - 8;
	    	}
	    	
	    	g.setStrokeStyle(Graphics.SOLID);
		}
		
		else
		{
			g.setStrokeStyle(selected ? Graphics.DOTTED : Graphics.SOLID);
			
			// Style 1 draws a whole card, and 2 and 3 draw only the top of the card. Other values
			// draw no face.
			switch(style)
			{
				case 1 :
				
					g.setColor(0xffffffff);
					
					g.fillRect(x + 1, y + 1, 16, 21);

					g.setColor(0x00000000);
					
					g.drawLine(x    , y+1,          x,            y+22-1);
					g.drawLine(x+17 , y+1,          x+17,         y+22-1);
					
					g.drawLine(x+1,       y, 	    x+17-1,       y);
					g.drawLine(x+1,       y+22,     x+17-1,       y+22);
					
					if(faceDown)
						g.drawImage(backImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
					else
					{
				    	g.drawImage(rankIcons[rank], x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
						// The second rank icon is right-anchored at x + 16 and drawn lower, in the
						// bottom-right corner.
						g.drawImage(rankIcons[rank], x + 17 - 1, y + 16, Graphics.TOP | Graphics.RIGHT);
						g.drawImage(suitIcons[suit], x + 5, y + 8, Graphics.TOP | Graphics.LEFT);
					}
					
					if(selected)
			    	{
				    	Solitaire.cursorX = x;
				    	Solitaire.cursorY = y + 22 - 8;
			    	}
			    	
					break;
					
				case 2 :
				case 3 :
				
					g.setColor(0xffffffff);
					
					g.fillRect(x + 1, y + 1, 16, 21);
					
					g.setColor(0x00000000);
					
					// Only the upper part of the side edges and the top edge are drawn, with no
					// bottom edge.
					g.drawLine(x    , y+1,          x,            y+10-1);
					g.drawLine(x+17 , y+1,          x+17,         y+10-1);
					
					g.drawLine(x+1,       y, 	    x+17-1,       y);
					
					if(selected)
			    	{
				    	Solitaire.cursorX = x;
				    	Solitaire.cursorY = y + 22 - 8;
			    	}
			    	
    				if(faceDown)
	    				g.drawImage(backImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		    		else
			    	{
    					g.drawImage(rankIcons[rank], x + 2, y + 3, Graphics.TOP | Graphics.LEFT);
					g.drawImage(suitIcons[suit], x + 8, y + 3, Graphics.TOP | Graphics.LEFT);
    				}
					
					break;
				
				default :
				
					break;
			}
		}
	}
	
	public boolean equals(Object o)
	{
		// The cast throws ClassCastException for a non-Card argument. pile, faceDown and selected
		// are ignored.
		if(((Card) o).suit == this.suit && ((Card) o).rank == this.rank)
			return true;
		else
			return false;
	}
	
	public Card next()
	{
		// Stays on this card for the empty card or the pile's top card; otherwise it returns the
		// card after this one.
		if(this.equals(Card.empty) || this.equals(pile.cards[pile.count - 1]))
			return this;
		else
			return pile.cards[pile.indexOf(this) + 1];
	}
	
	public Card previous()
	{
		// Stays put for the empty card, for the card at index 1 when the pile holds more than one,
		// or when the card before is face down, so stepping back stops at index 1 and at face-down
		// cards.
		if(this.equals(Card.empty) || (pile.count > 1 && this.equals(pile.cards[1])) || pile.cards[pile.indexOf(this) - 1].faceDown)
			return this;
		else
			return pile.cards[pile.indexOf(this) - 1];
	}
	
	
}
