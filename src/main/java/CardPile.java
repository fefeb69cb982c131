import javax.microedition.lcdui.Graphics;

public class CardPile
{
	/**
	 * cards[0] is always a placeholder equal to Card.empty, so cards[count - 1] is always readable
	 * and count == 1 means the pile holds no real card.
	 */
	public Card[] cards = new Card[53];
	public int count;
	
	/**
	 * The cards in hand, drawn over this pile.
	 */
	public CardPile held;
	
	/**
	 * Set by the first 5 on the second card of a longer tableau run: the card-by-card selection.
	 */
	public boolean pendingMove;
	
	public CardPile()
	{
		cards[0] = new Card(this);
		count = 1;
	}
	
	public void push(Card card)
	{
		card.pile = this;
		cards[count++] = card;
	}
	
	public Card pop()
	{
		Card card = cards[--count];
		cards[count] = null;
		return card;
	}
	
	public void append(CardPile other)
	{
		for(int i = 1; i < other.count; i++)
			push(other.cards[i]);
	}
	
	public CardPile takeTop()
	{
		return takeFrom(cards[count - 1]);
	}
	
	/**
	 * Removes the given card and all above it, and holds them in hand over this pile.
	 */
	public CardPile takeFrom(Card card)
	{
		CardPile taken = new CardPile();
		int from = indexOf(card);
		
		for(int i = from; i < count; i++)
		{
			taken.push(cards[i]);
			cards[i] = null;
		}
		
		count = from;
		held = taken;
		return taken;
	}
	
	/**
	 * Returns -1 for a card that is not in the pile, null included.
	 */
	public int indexOf(Card card)
	{
		for(int i = 0; i < count; i++)
			if(cards[i] == card)
				return i;
		return -1;
	}
	
	public void setSelected(boolean selected)
	{
		for(int i = 0; i < count; i++)
			cards[i].selected = selected;
	}
	
	/**
	 * Marks the top card selected, which puts the cursor on it.
	 */
	public void setTopVisible(boolean visible)
	{
		cards[count - 1].selected = visible;
	}
	
	public int faceUpCount()
	{
		int n = 0;
		for(int i = 1; i < count; i++)
			if(!cards[i].faceDown)
				n++;
		return n;
	}
	
	/**
	 * The face-up card just after the first face-up card, or the top card when the run is one card
	 * long.
	 */
	public Card secondFromTop()
	{
		int first = 1;
		while(first < count - 1 && cards[first].faceDown)
			first++;
		return cards[Math.min(first + 1, count - 1)];
	}
	
	/**
	 * The y offset of the given card in the fan: face-down cards step 5 px, face-up ones 10 px.
	 * A card that is not in the pile gives 0.
	 */
	public int heightTo(Card card)
	{
		int h = 0;
		for(int i = 1, index = indexOf(card); i < index; i++)
			h += cards[i].faceDown ? 5 : 10;
		return h;
	}
	
	public int pixelHeight()
	{
		return heightTo(cards[count - 1]);
	}
	
	public void draw(Graphics g, int x, int y)
	{
		cards[count - 1].draw(g, x, y, 1);
		if(held != null)
			held.drawFanned(g, x, y + 10);
	}
	
	/**
	 * Covered cards draw only their top strip (style 2 face down, 3 face up), the top card in
	 * full. The cards in hand fan on from just below the top card.
	 */
	public void drawFanned(Graphics g, int x, int y)
	{
		for(int i = 1; i < count - 1; i++)
			cards[i].draw(g, x, y + heightTo(cards[i]), cards[i].faceDown ? 2 : 3);
		cards[count - 1].draw(g, x, y + pixelHeight(), 1);
		if(held != null)
			held.drawFanned(g, x, y + pixelHeight() + 10);
	}
}
