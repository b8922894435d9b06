/*
 * Checks the front-end menus by driving the running MIDlet through Game. Each test starts from
 * screen 17 with sound off, chooses rows and asserts the screen, values and state that result.
 * Rows are addressed by index, and the last two rows of a question are read as no and yes.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.junit.Test;

/** The start, the main menu, options, help, about, exit, and the errors of the menus. */
public class FrontEndTest {

    @Before
    public void toStart(){
        Game.restart();
        Sound.enabled = false;
    }

    @Test
    public void startAsksForSoundAndLeadsToTheMainMenu(){
        // The start screen asks about sound with the cursor on a row tagged 1. Its last row keeps
        // sound off, and the row before it turns sound on.
        assertEquals(17, ScreenState.currentScreen);
        assertEquals(1, ScreenState.items[ScreenState.cursor].tag);
        Game.choose(ScreenState.itemCount - 1);
        assertFalse(Sound.enabled);
        assertEquals(1, ScreenState.currentScreen);
        Game.restart();
        Game.choose(ScreenState.itemCount - 2);
        assertTrue(Sound.enabled);
        assertEquals(1, ScreenState.currentScreen);
        assertEquals("New game", Game.label(0));
    }

    @Test
    public void mainMenuRowsLeadToTheirScreens(){
        // The index is the main menu row: 1 options (12), 2 help, 3 about, 4 exit. Index 0 is
        // unused.
        int expected[] = {0, 12, 2, 3, 8};
        for(int row = 1; row <= 4; row++){
            ScreenState.switchTo(1);
            Game.choose(row);
            assertEquals(expected[row], ScreenState.currentScreen);
        }
    }

    @Test
    public void optionsSwitchVibrationAndSound(){
        Settings.vibration = false;
        ScreenState.switchTo(1);
        Game.choose(1);
        assertEquals(12, ScreenState.currentScreen);
        String off = Game.value(1);
        Game.choose(1);
        assertTrue(Settings.vibration);
        // The value labels are compared rather than spelled out, so all that is checked is that on
        // and off differ.
        assertFalse(off.equals(Game.value(1)));
        Game.choose(2);
        assertTrue(Sound.enabled);
        // Turning sound on plays sound 10. After that, the on labels of both rows match.
        assertEquals(10, Sound.playing);
        assertEquals(Game.value(1), Game.value(2));
        Game.choose(2);
        assertFalse(Sound.enabled);
        assertEquals(0, Sound.playing);
        assertEquals(off, Game.value(2));
        Game.choose(0);
        assertEquals(1, ScreenState.currentScreen);
        assertNull(Settings.loadingLabel);

        // From screen 20, options appear as screen 22, which goes back to 20 and plays sound 8.
        ScreenState.switchTo(20);
        ScreenState.switchTo(22);
        Game.choose(2);
        assertEquals(8, Sound.playing);
        Game.choose(0);
        assertEquals(20, ScreenState.currentScreen);
    }

    @Test
    public void helpShowsItsPages(){
        int screens[] = {0, 7, 4, 5, 6};
        StringBuffer pages[] = ResourceReader.readTexts(9);
        // Help rows 1 to 4 show texts 4, 5, 7 and 6 of resource 9. Each text holds its title
        // between its first character and '|'.
        int page[] = {0, 4, 5, 7, 6};
        for(int row = 1; row <= 4; row++){
            ScreenState.switchTo(2);
            Game.choose(row);
            assertEquals(screens[row], ScreenState.currentScreen);
            assertNotNull(Settings.softLeft);
            String first = pages[page[row]].toString();
            assertEquals(first.substring(1, first.indexOf('|')), Game.label(0));
            Game.press(GameCanvas.SOFT_RIGHT);
            assertEquals(2, ScreenState.currentScreen);
        }
        // Row 5 of help leads to the start screen, 17.
        Game.choose(5);
        assertEquals(17, ScreenState.currentScreen);
    }

    @Test
    public void aboutShowsTheVersionAndItsPage(){
        ScreenState.switchTo(1);
        Game.choose(3);
        assertEquals(3, ScreenState.currentScreen);
        assertTrue(Game.label(2).endsWith("1.0"));
        // Only the first 10 characters are compared with the about text, which is text 3 of
        // resource 9.
        assertEquals(ResourceReader.readTexts(9)[3].toString().substring(0, 10), Game.label(4).substring(0, 10));
        Game.choose(0);
        assertEquals(1, ScreenState.currentScreen);
    }

    @Test
    public void exitAsksFirst(){
        ScreenState.switchTo(8);
        Game.choose(ScreenState.itemCount - 1);
        assertEquals(1, ScreenState.currentScreen);
        ScreenState.switchTo(8);
        // Yes on the exit screen ends the MIDlet, so it runs inside Game.exit, which restores the
        // MIDlet for the tests after it.
        Game.exit(new Runnable(){
            public void run(){
                Game.choose(ScreenState.itemCount - 2);
                assertEquals(8, ScreenState.currentScreen);
                assertNotSame(App.instance, MIDletBridge.getCurrentMIDlet());
            }
        });
    }

    @Test
    public void aScreenWithoutTableOrUnreadableMenusStopTheGame() throws Exception {
        Field commands = GameMenus.class.getDeclaredField("commandTable");
        commands.setAccessible(true);
        Object table = commands.get(null);
        // An empty command table makes switchTo report error 29. The table is put back before the
        // assertion.
        commands.set(null, new byte[0]);
        ScreenState.switchTo(1);
        commands.set(null, table);
        assertEquals(29, App.errorCode);

        File menus = new File(App.class.getResource("/menus.bin").toURI());
        File aside = new File(menus.getPath() + ".aside");
        // menus.bin is moved aside so that loadMenus fails with 21. The finally block puts it back
        // even if loading throws.
        assertTrue(menus.renameTo(aside));
        App.errorCode = 0;
        try{
            GameMenus.loadMenus();
        } finally {
            aside.renameTo(menus);
        }
        assertEquals(21, App.errorCode);
        App.errorCode = 0;
        GameMenus.loadMenus();
        assertEquals(0, App.errorCode);
    }
}
