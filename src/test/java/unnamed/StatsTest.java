/*
 * Opens the stats, notes and debug screens from a fresh game and checks the rows they build. Rows
 * are found by label text or by index, and a row's value is read with Game.value. The notes test
 * checks pickup order and where the list scrolls to. The debug test checks that each debug row
 * changes the game state it acts on.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The stats screen, the notes and the debug menu. */
public class StatsTest {

    @Before
    public void playing(){
        Game.newGame();
    }

    /**
     * Finds the index of the row with this exact label, or fails the test with the label as its
     * message, so the return of -1 is never reached.
     */
    static int row(String label){
        for(int i = 0; i < ScreenState.itemCount; i++){
            if(Game.label(i).equals(label)){
                return i;
            }
        }
        fail(label);
        return -1;
    }

    @Test
    public void statsAreComputedFromThePlayerAndTheLevel(){
        Game.press(GameCanvas.KEY_NUM9);
        Game.press(GameCanvas.KEY_NUM7);
        Game.press(GameCanvas.KEY_NUM7);
        // Stats show the base value followed by the signed change, so speed 10 raised by 2 reads
        // "10+2".
        Player.current.speed = Player.base.speed + 2;
        Player.current.strength = Player.base.strength - 2;
        Player.completedLevels = 1 << 2;
        Game.press(GameCanvas.SOFT_LEFT);
        Game.choose(6);
        assertEquals(21, ScreenState.currentScreen);
        assertEquals("100 100", Game.value(row("Heoqoc]f:")));
        assertEquals(Integer.toString(Player.money), Game.value(row("Holoso:")));
        assertEquals("10+2", Game.value(row("Hazisa:")));
        assertEquals("10-2", Game.value(row("Rila:")));
        assertEquals("10", Game.value(row("Soxnors]:")));
        // The first numbers match the one secret and the two monsters found before opening the
        // screen.
        assertEquals("1 3", Game.value(row("Rfkqfsoc:")));
        assertEquals("2 5", Game.value(row("Monrsq{:")));
        assertEquals("2", Game.value(row("Uoeoc:")));
        // Marking level index 2 as completed gives that level's row the same flags, 384, as the
        // last row.
        assertEquals(384, ScreenState.items[row(Renderer.levelNames[2])].flags);
        assertEquals(384, ScreenState.items[row("Nfst")].flags);
        Game.choose(0);
        assertEquals(20, ScreenState.currentScreen);
    }

    @Test
    public void notesShowInTheOrderFoundFromTheLastPage(){
        Settings.startLevel(3, false);
        // The second KEY_NUM0 on level 1 adds nothing, so noteCount stays at 2.
        Game.press(GameCanvas.KEY_NUM0);
        Settings.startLevel(1, false);
        Game.press(GameCanvas.KEY_NUM0);
        Game.press(GameCanvas.KEY_NUM0);
        assertEquals(2, Player.noteCount);
        Game.press(GameCanvas.SOFT_LEFT);
        Game.choose(7);
        assertEquals(30, ScreenState.currentScreen);
        assertEquals(0, ScreenState.scroll);
        assertTrue(row("The mill") < row("The gate"));

        for(int level = 1; level <= 9; level++){
            Settings.startLevel(level, false);
            Game.press(GameCanvas.KEY_NUM0);
        }
        ScreenState.switchTo(30);
        // Rows that fit on one page. For example, if viewport[3] were 146, (146 - 26) / 12 gives
        // 10 rows, and both the scroll and the cursor sit at the top of the last page.
        int perPage = (Settings.viewport[3] - 26) / 12;
        assertEquals(ScreenState.itemCount - perPage, ScreenState.scroll);
        assertEquals(ScreenState.scroll, ScreenState.cursor);
    }

    @Test
    public void debugMenuActs(){
        Game.press(GameCanvas.SOFT_LEFT);
        ScreenState.switchTo(40);
        Game.choose(12);
        assertEquals(36, ScreenState.currentScreen);
        Game.choose(1);
        assertEquals(38, ScreenState.currentScreen);
        assertEquals(16, ScreenState.itemCount);
        // Free memory is shown in K, rounded up. The 512 allowed difference absorbs changes in
        // free memory between the two readings.
        assertEquals((App.freeMemory() + 1023) / 1024, Integer.parseInt(Game.value(0).replace("K", "")), 512);
        assertTrue(Game.value(12).equals((Stats.audioBytes + 1023) / 1024 + "K"));
        Game.choose(0);
        assertEquals(36, ScreenState.currentScreen);

        Player.health = 10;
        Game.choose(4);
        assertEquals(Player.maxHealth, Player.health);
        Game.choose(5);
        // Row 5 sets itemMask to 2047, the low 11 bits, and fills fixed amounts of ammo, supplies
        // and money.
        assertEquals(2047, Player.itemMask);
        assertEquals(10, Player.ammo[4]);
        assertEquals(5, Player.supplies[12]);
        assertEquals(1100, Player.money);
        Game.choose(6);
        assertArrayEquals(new int[]{0, 0, 32, 32}, Renderer.region);
        String off = Game.value(7);
        Game.choose(7);
        assertTrue(Player.debugToggle7);
        assertFalse(off.equals(Game.value(7)));
        Game.choose(23);
        assertTrue(Stats.debugToggle23);
        // Row 12 steps debugLevel from 15 to 2, and its value column shows the new level.
        Settings.setDebugLevel(15);
        Game.choose(12);
        assertEquals(2, Settings.debugLevel);
        assertEquals("2", Game.value(12));

        Game.choose(2);
        assertEquals(37, ScreenState.currentScreen);
        assertEquals(9, ScreenState.itemCount);
        assertEquals(Renderer.levelNames[4], Game.label(4));
        // Choosing row 4 of the level list starts level 5, one past the row index, and returns to
        // play.
        Game.choose(4);
        assertEquals(5, Renderer.level);
        assertEquals(0, ScreenState.currentScreen);
    }
}
