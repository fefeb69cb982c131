/*
 * Draws text in a bitmap font whose glyphs sit side by side in one strip image per colour.
 * glyphIndex maps a character to a glyph number. charWidths gives that glyph's width, and offsets
 * gives its left column in the strip. drawString clips to one glyph cell and draws the whole strip
 * shifted left so only that glyph shows. init must run first, because it loads both strips and
 * stores the area used to restore the clip. All state is static and shared, including the spacing
 * added between characters.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FontRenderer
{
    private static Image redFont, yellowFont;

    public static int lineHeight;

    private static int clipWidth, clipHeight;

    private static int glyphWidth, glyphOffset;

    private static int spacing = 3;

    public static int ALIGN_LEFT = 0;

    public static int ALIGN_CENTER = 1;

    public static int ALIGN_RIGHT = 2;

    /**
     * Width in pixels of each glyph, indexed by glyphIndex. The space character has no entry and
     * is treated as width 2 by charWidth and drawString.
     */
    public static int[] charWidths =
    { 6, 6, 6, 5, 5, 6, 6, 6, 5, 6,
    6, 3, 4, 6, 3, 5, 7, 6, 6, 6,
    6, 6, 6, 5, 6, 6, 5, 6, 7, 5,
    6, 6, 6, 6, 6, 6, 6, 5, 5, 6,
    5, 5, 5, 6, 6, 5, 6, 6, 5, 5,
    7, 6, 6, 6, 6, 6, 6, 6, 6, 6,
    5, 6, 7, 6, 6, 5, 5, 5, 4, 6,
    6, 6, 6, 6, 6, 6, 6, 6, 3, 7,
    7, 6, 7, 5, 7, 5, 4, 4, 5, 5,
    3, 3, 3, 3, 4, 4, 4, 4, 5, 5,
    6, 5, 7, 7, 5, 3, 6, 6, 6
    };

    /**
     * Left column of each glyph in the strip, following from the widths: glyph 4 starts at 18 + 5
     * = 23, the start plus the width of glyph 3. The two tables must therefore be edited together.
     */
    public static int offsets[] =
    { 0, 6, 12, 18, 23, 28, 34, 40, 46, 51,
    57, 63, 66, 70, 76, 79, 84, 91, 97, 103,
    109, 115, 121, 127, 132, 138, 144, 149, 155, 162,
    167, 173, 179, 185, 191, 197, 203, 209, 214, 219,
    225, 230, 235, 240, 246, 252, 257, 263, 269, 274,
    279, 286, 292, 298, 304, 310, 316, 322, 328, 334,
    340, 345, 351, 358, 364, 370, 375, 380, 385, 389,
    395, 401, 407, 413, 419, 425, 431, 437, 443, 446,
    453, 460, 466, 473, 478, 485, 490, 494, 498, 503,
    508, 511, 514, 517, 520, 524, 528, 532, 536, 541,
    546, 552, 557, 564, 571, 576, 579, 585, 591
    };

    public FontRenderer()
    {
    }

    public static void init(int w, int h)
    {
        // These sizes are what drawString resets the clip to after every glyph.
        clipWidth = w;
        clipHeight = h;

        // A failed load is ignored, leaving the font images null.
        try
        {
            redFont = Image.createImage("/data/fonts/smallfonts_red.png");
            yellowFont = Image.createImage("/data/fonts/smallfonts_yellow.png");
        }

        catch (IOException exc)
        {

        }

        glyphWidth = 5;

        // Nine pixels is both the clip height of a glyph and the step down for a newline.
        lineHeight = 9;
    }

    public static void setSpacing(int newSpacing)
    {
        // Affects every later measurement and drawing, since spacing is shared static state.
        spacing = newSpacing;

    }

    // lowercase glyphs come first, uppercase from 34, digits and symbols from 68
    private static int glyphIndex(char ch)
    {
        // i stays -1 when no lowercase letter matches, which the later sections depend on.
        int matched = 1, i = -1;

        if (ch == 'a')
            i = 0;
        else if (ch == 'ą')
            i = 1;
        else if (ch == 'b')
            i = 2;
        else if (ch == 'c')
            i = 3;
        else if (ch == 'ć')
            i = 4;
        else if (ch == 'd')
            i = 5;
        else if (ch == 'e')
            i = 6;
        else if (ch == 'ę')
            i = 7;
        else if (ch == 'f')
            i = 8;
        else if (ch == 'g')
            i = 9;
        else if (ch == 'h')
            i = 10;
        else if (ch == 'i')
            i = 11;
        else if (ch == 'j')
            i = 12;
        else if (ch == 'k')
            i = 13;
        else if (ch == 'l')
            i = 14;
        else if (ch == 'ł')
            i = 15;
        else if (ch == 'm')
            i = 16;
        else if (ch == 'n')
            i = 17;
        else if (ch == 'ń')
            i = 18;
        else if (ch == 'o')
            i = 19;
        else if (ch == 'ó')
            i = 20;
        else if (ch == 'p')
            i = 21;
        else if (ch == 'q')
            i = 22;
        else if (ch == 'r')
            i = 23;
        else if (ch == 's')
            i = 24;
        else if (ch == 'ś')
            i = 25;
        else if (ch == 't')
            i = 26;
        else if (ch == 'u')
            i = 27;
        else if (ch == 'w')
            i = 28;
        else if (ch == 'x')
            i = 29;
        else if (ch == 'y')
            i = 30;
        else if (ch == 'z')
            i = 31;
        else if (ch == 'ż')
            i = 32;
        else if (ch == 'ź')
            i = 33;
        else
            matched = 0;

        // Lowercase glyphs take 0 to 33. 'v' is absent here and is mapped by the last section.
        if (matched != 0)
            return i;

        matched = 1;

        if (ch == 'A')
            i = 0;
        else if (ch == 'Ą')
            i = 1;
        else if (ch == 'B')
            i = 2;
        else if (ch == 'C')
            i = 3;
        else if (ch == 'Ć')
            i = 4;
        else if (ch == 'D')
            i = 5;
        else if (ch == 'E')
            i = 6;
        else if (ch == 'Ę')
            i = 7;
        else if (ch == 'F')
            i = 8;
        else if (ch == 'G')
            i = 9;
        else if (ch == 'H')
            i = 10;
        else if (ch == 'I')
            i = 11;
        else if (ch == 'J')
            i = 12;
        else if (ch == 'K')
            i = 13;
        else if (ch == 'L')
            i = 14;
        else if (ch == 'Ł')
            i = 15;
        else if (ch == 'M')
            i = 16;
        else if (ch == 'N')
            i = 17;
        else if (ch == 'Ń')
            i = 18;
        else if (ch == 'O')
            i = 19;
        else if (ch == 'Ó')
            i = 20;
        else if (ch == 'P')
            i = 21;
        else if (ch == 'Q')
            i = 22;
        else if (ch == 'R')
            i = 23;
        else if (ch == 'S')
            i = 24;
        else if (ch == 'Ś')
            i = 25;
        else if (ch == 'T')
            i = 26;
        else if (ch == 'U')
            i = 27;
        else if (ch == 'W')
            i = 28;
        else if (ch == 'X')
            i = 29;
        else if (ch == 'Y')
            i = 30;
        else if (ch == 'Z')
            i = 31;
        else if (ch == 'Ż')
            i = 32;
        else if (ch == 'Ź')
            i = 33;
        else
            matched = 0;

        // Adds 34 whether or not an uppercase letter matched, so 'Z' gives 31 + 34 = 65. A miss
        // leaves i at 33 for the last section.
        i += 34;

        if (matched != 0)
            return i;

        if (ch == '1')
            i = 1;
        else if (ch == '2')
            i = 2;
        else if (ch == '3')
            i = 3;
        else if (ch == '4')
            i = 4;
        else if (ch == '5')
            i = 5;
        else if (ch == '6')
            i = 6;
        else if (ch == '7')
            i = 7;
        else if (ch == '8')
            i = 8;
        else if (ch == '9')
            i = 9;
        else if (ch == '0')
            i = 10;
        else if (ch == '!')
            i = 11;
        else if (ch == '@')
            i = 12;
        else if (ch == '#')
            i = 13;
        else if (ch == '$')
            i = 14;
        else if (ch == '%')
            i = 15;
        else if (ch == '^')
            i = 16;
        else if (ch == '&')
            i = 17;
        else if (ch == '*')
            i = 18;
        else if (ch == '(')
            i = 19;
        else if (ch == ')')
            i = 20;
        else if (ch == '<')
            i = 21;
        else if (ch == '>')
            i = 22;
        else if (ch == ':')
            i = 23;
        else if (ch == ';')
            i = 24;
        else if (ch == ',')
            i = 25;
        else if (ch == '.')
            i = 26;
        else if (ch == '[')
            i = 27;
        else if (ch == ']')
            i = 28;
        else if (ch == '(')
            i = 29;
        else if (ch == ')')
            i = 30;
        else if (ch == '+')
            i = 31;
        else if (ch == '-')
            i = 32;
        else if (ch == '_')
            i = 33;
        else if (ch == '=')
            i = 34;
        else if (ch == '/')
            i = 35;
        else if (ch == '\\')
            i = 36;
        else if (ch == '\"')
            i = 37;
        else if (ch == '\'')
            i = 38;
        else if (ch == '?')
            i = 39;
        else if (ch == 'v')
            i = 40;
        else if (ch == 'V')
            i = 41;

        // '0' becomes 77 and 'V' becomes 108, the last table entry. A character in no list keeps i
        // at 33 and maps to glyph 100.
        i += 67;

        return i;

    }

    public static int charWidth(char ch)
    {
        // Space is checked first because glyphIndex has no entry for it and would otherwise return
        // glyph 100.
        if (ch == ' ')
            return 2;

        return charWidths[glyphIndex(ch)];
    }

    public static int getLineHeight()
    {
        return lineHeight;
    }

    public static void selectGlyph(char ch)
    {
        // Sets the shared glyphWidth and glyphOffset that drawString reads right after, so the two
        // calls must stay together.
        glyphWidth = charWidth(ch);

        glyphOffset = offsets[glyphIndex(ch)];
    }

    public static int stringWidth(String str)
    {
        int w = 0;

        // Measures only up to the first newline. Spacing is added after every character and then
        // removed once, so 'ab' at spacing 3 gives 6 + 3 + 6 = 15, and an empty string gives -3.
        for (int i = 0; i < str.length(); i++)
        {
            char ch = str.charAt(i);

            if (ch == '\n')
                break;

            w += charWidth(ch) + spacing;
        }

        return w - spacing;
    }

    public static void drawString(Graphics g, String str, int x, int y, boolean red, int align)
    {
        // Alignment uses only the first line's width, so later lines start at the same shifted x.
        if (align == ALIGN_CENTER)
            x -= stringWidth(str) / 2;

        else if (align == ALIGN_RIGHT)
            x -= stringWidth(str);

        int col_x = x;

        for (int i = 0; i < str.length(); i++)
        {
            char ch = str.charAt(i);

            // A space advances 2 pixels plus spacing without drawing, matching charWidth.
            if (ch == ' ')
                x += 2 + spacing;

            else if (ch == '\n')
            {
                // A newline returns to the aligned start column and moves down one line height.
                x = col_x;
                y += lineHeight;
            }

            else
            {
                selectGlyph(ch);

                // The clip exposes one glyph cell while the strip is drawn shifted by glyphOffset,
                // e.g. glyph 4 draws the strip at x - 23.
                g.setClip(x, y, glyphWidth, lineHeight);

                if (red)
                    g.drawImage(redFont, x - glyphOffset, y, Graphics.TOP | Graphics.LEFT);
                else
                    g.drawImage(yellowFont, x - glyphOffset, y, Graphics.TOP | Graphics.LEFT);

                // Resets the clip to the full area from init, discarding any clip the caller had
                // set.
                g.setClip(0, 0, clipWidth, clipHeight);

                x += glyphWidth + spacing;
            }
        }
    }
}
