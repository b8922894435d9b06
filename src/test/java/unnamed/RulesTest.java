/*
 * Checks the rule helpers directly: line wrapping, numbered text patterns, capped counts, money
 * tallies, time format, and how score picks a rank title. Only the rank check needs a started
 * game, because the title is read back as row 3 of screen 16.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the screens rest on: wrapping, patterns, counts, time, score and rank. */
public class RulesTest {

    /**
     * Returns the wrapped text, where each line break shows as '|'.
     */
    static String wrap(String text, int width){
        StringBuffer out = new StringBuffer();
        Formatter.wrap(new StringBuffer(text), width, out);
        return out.toString();
    }

    @Test
    public void wrapBreaksAtSpacesWithinTheWidth(){
        // "one two" is 7 wide and fits in 8, so the break falls before "three". A word longer than
        // the width is cut at the width, as "bcdef" at 4 shows.
        assertEquals("one two|three", wrap("one two three", 8));
        assertEquals("abcde|fgh", wrap("abcdefgh", 5));
        assertEquals("ab|cd ef", wrap("ab|cd ef", 10));
        assertEquals("abc|def", wrap("abc def", 3));
        assertEquals("a|bcde|f", wrap("a bcdef", 4));
    }

    @Test
    public void patternsTakeTheirValuesInOrder(){
        TextBuilder.format("%1 v%2");
        TextBuilder.addString("Stones");
        TextBuilder.addInt(20);
        assertEquals("Stones v20", TextBuilder.build());
        StringBuffer out = new StringBuffer("x");
        // A '%' with no digit after it stays literal, and writeTo appends after the "x" already in
        // the buffer.
        TextBuilder.format("%1K 100%");
        TextBuilder.addInt(3);
        TextBuilder.writeTo(out);
        assertEquals("x3K 100%", out.toString());
    }

    @Test
    public void countsStopAt99AndMoneyIsTallied(){
        Player.resetInventory();
        Player.supplies[0] = 97;
        // 97 + 5 would be 102, so the count stops at 99.
        Player.add(0, 0, 5, false);
        assertEquals(99, Player.supplies[0]);
        Player.add(3, 2, 120, false);
        assertEquals(99, Player.ammo[2]);
        Player.add(4, 0, 40, false);
        Player.add(4, 0, -30, false);
        // +40 then -30 ends at 110, so resetInventory left 100. Gains and losses are tallied
        // apart.
        assertEquals(110, Player.money);
        assertEquals(40, Player.tally[0]);
        assertEquals(30, Player.tally[1]);
        Player.add(7, 3, 1, false);
        Player.add(7, 1, 1, false);
        assertEquals(4, Player.upgradeLevel);
        assertEquals(160, Player.current.vitalityMax);
    }

    @Test
    public void scoreGivesTheRank(){
        assertEquals("1:15", Player.formatTime(75000));
        // 5999 ms rounds down to 5 seconds.
        assertEquals("0:05", Player.formatTime(5999));
        Game.start();
        Player.resetInventory();
        Player.deaths = 0;
        Player.completedLevels = 0x1ff;
        Player.clearedLevels = 1;
        Player.experience = 499;
        assertEquals(10499, Player.score());
        ScreenState.switchTo(16);
        assertEquals("Qand: " + Settings.rankTitle2, Game.label(3));
        // One experience point moves the rank from rankTitle2 to rankTitle3.
        Player.experience = 500;
        ScreenState.switchTo(16);
        assertEquals("Qand: " + Settings.rankTitle3, Game.label(3));
        Player.deaths = 200;
        assertEquals(0, Player.score());
    }
}
