/*
 * Drives whole play sessions through key presses and menu choices, then checks which screen is
 * shown and what state survives. Screen numbers are asserted directly. pause() enters screen 20
 * from play, and choose(n) acts on row n of the current screen. All game state is reached through
 * class names and persists between tests. The @Before method starts a new game so each test begins
 * at screen 0 on level 1, and the tests still rely on that call.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** New game, pause, save and load, restart, quit, in-game help, level complete, game over. */
public class SessionTest {
    /**
     * Keypad keys used as play actions. Their effects show in the asserts: HIT raises progress[0]
     * and ten of them end the game, MONSTER adds a kill, and SECRET adds a found secret.
     */
    static final int EXIT = GameCanvas.KEY_NUM1, HIT = GameCanvas.KEY_NUM3;
    static final int MONSTER = GameCanvas.KEY_NUM7, SECRET = GameCanvas.KEY_NUM9;

    @Before
    public void newGame(){
        Game.newGame();
    }

    static void pause(){
        Game.press(GameCanvas.SOFT_LEFT);
        assertEquals(20, ScreenState.currentScreen);
    }

    /**
     * Key code -4 moves the player one step, which shows as stateX rising by one per press.
     */
    static void right(int steps){
        for(int i = 0; i < steps; i++){
            Game.press(-4);
        }
    }

    @Test
    public void newGameAsksWhenThereIsASave(){
        assertEquals(0, ScreenState.currentScreen);
        assertEquals(2, Settings.playState);
        assertEquals(1, Renderer.level);
        assertFalse(Renderer.hasSavedGame());
        right(3);
        pause();
        Game.choose(3);
        assertTrue(Renderer.hasSavedGame());

        // A saved game makes "new game" on screen 1 stop at screen 11. Row 0 there loads the save
        // at stateX 3, while row 1 leads to screen 9, where row itemCount-2 deletes the save and
        // starts fresh.
        Game.restart();
        ScreenState.switchTo(1);
        Game.choose(0);
        assertEquals(11, ScreenState.currentScreen);
        Game.choose(0);
        assertEquals(0, ScreenState.currentScreen);
        assertEquals(3, Settings.stateX);

        Game.restart();
        ScreenState.switchTo(1);
        Game.choose(0);
        Game.choose(1);
        assertEquals(9, ScreenState.currentScreen);
        Game.choose(ScreenState.itemCount - 2);
        assertFalse(Renderer.hasSavedGame());
        assertEquals(0, Settings.stateX);
        assertEquals(2, Settings.playState);
        assertEquals(0, ScreenState.currentScreen);
    }

    @Test
    public void pauseMenuRowsFollowTheGame(){
        pause();
        // Before any hit, row 1 has its low flag bit clear and the cursor starts there. After one
        // hit, rows 1 and 5 carry flags 5 and the cursor starts on row 2.
        assertEquals(1, ScreenState.cursor);
        assertEquals(0, ScreenState.items[1].flags & 1);
        Game.choose(0);
        assertEquals(0, ScreenState.currentScreen);
        Game.press(HIT);
        assertEquals(1, Player.progress[0]);
        pause();
        assertEquals(5, ScreenState.items[1].flags);
        assertEquals(5, ScreenState.items[5].flags);
        assertEquals(0, ScreenState.items[2].flags);
        assertEquals(2, ScreenState.cursor);
        // Screen reached from each pause row, 1 to 10. A -1 row is one that acts instead of
        // opening a screen, so it is skipped.
        int tags[] = {40, 35, -1, -1, -1, 21, 30, 22, 23, 26};
        for(int row = 1; row <= 10; row++){
            if(tags[row - 1] > 0){
                ScreenState.switchTo(20);
                Game.choose(row);
                assertEquals(tags[row - 1], ScreenState.currentScreen);
            }
        }
        Settings.startLevel(4, false);
        pause();
        assertEquals(5, ScreenState.items[2].flags);
        // Row 5 sends the player back to stateX 0 and play state 2 even after moving to x 7 on
        // level 4.
        Settings.stateX = 7;
        Game.choose(5);
        assertEquals(0, ScreenState.currentScreen);
        assertEquals(0, Settings.stateX);
        assertEquals(2, Settings.playState);
    }

    @Test
    public void savedGameLoadsWhereItWasSaved(){
        pause();
        // With no save yet, row 4 opens screen 33, and its row 2 returns to the pause menu.
        Game.choose(4);
        assertEquals(33, ScreenState.currentScreen);
        Game.choose(2);
        assertEquals(20, ScreenState.currentScreen);
        Game.choose(0);
        right(2);
        Game.press(SECRET);
        pause();
        Game.choose(3);
        assertEquals(0, ScreenState.currentScreen);
        int money = Player.money;
        // Money is read after the save. The moves and the kill that follow are undone by the load,
        // which also restores stateX 2 and the found secret and sets a message timer.
        right(5);
        Game.press(MONSTER);
        pause();
        Game.choose(4);
        assertEquals(32, ScreenState.currentScreen);
        Game.choose(ScreenState.itemCount - 2);
        assertEquals(0, ScreenState.currentScreen);
        assertEquals(2, Settings.stateX);
        assertEquals(money, Player.money);
        assertEquals(1, Renderer.secretsFound);
        assertEquals(0, Renderer.monstersDefeated);
        assertTrue(Settings.messageTimer > 0);
    }

    @Test
    public void levelRestartsFromItsStart(){
        right(4);
        Game.press(MONSTER);
        pause();
        // Screen 35 confirms the restart: the last row cancels and row itemCount-2 confirms. The
        // restart clears the level's kills but keeps totalKills.
        Game.choose(2);
        assertEquals(35, ScreenState.currentScreen);
        Game.choose(ScreenState.itemCount - 1);
        assertEquals(20, ScreenState.currentScreen);
        ScreenState.switchTo(35);
        Game.choose(ScreenState.itemCount - 2);
        assertEquals(0, ScreenState.currentScreen);
        assertEquals(0, Settings.stateX);
        assertEquals(0, Renderer.monstersDefeated);
        assertEquals(0, Player.kills);
        assertEquals(1, Player.totalKills);

        right(2);
        pause();
        // Debug row 11 opens screen 34, whose rows lead to 33, restart the level, or go to screen
        // 26. Confirming on 26 ends at screen 1 with gameMode 0.
        ScreenState.switchTo(40);
        Game.choose(11);
        assertEquals(34, ScreenState.currentScreen);
        Game.choose(0);
        assertEquals(33, ScreenState.currentScreen);
        ScreenState.switchTo(34);
        Game.choose(1);
        assertEquals(0, Settings.stateX);
        assertEquals(0, ScreenState.currentScreen);
        pause();
        ScreenState.switchTo(40);
        Game.choose(11);
        Game.choose(2);
        assertEquals(26, ScreenState.currentScreen);
        Game.choose(ScreenState.itemCount - 2);
        assertEquals(1, ScreenState.currentScreen);
        assertEquals(0, Settings.gameMode);
    }

    @Test
    public void quitFromThePauseMenu(){
        pause();
        // Row 10 opens the quit screen 26. There, row 2 returns to the menu, row 1 quits without
        // saving, and row 0 quits and saves, so loading later resumes at stateX 6.
        Game.choose(10);
        assertEquals(26, ScreenState.currentScreen);
        Game.choose(2);
        assertEquals(20, ScreenState.currentScreen);
        Game.choose(10);
        Game.choose(1);
        assertEquals(1, ScreenState.currentScreen);
        assertFalse(Renderer.hasSavedGame());

        Game.newGame();
        right(6);
        pause();
        Game.choose(10);
        Game.choose(0);
        assertEquals(1, ScreenState.currentScreen);
        assertEquals(0, Settings.gameMode);
        assertTrue(Renderer.hasSavedGame());
        Game.choose(0);
        Game.choose(0);
        assertEquals(6, Settings.stateX);
    }

    @Test
    public void inGameHelpShowsItsPages(){
        pause();
        Game.choose(9);
        assertEquals(23, ScreenState.currentScreen);
        // Help page screens for rows 2 to 5 of screen 23, indexed by row. Each page has more than
        // one row, and its row 0 leads back to 23.
        int screens[] = {0, 0, 25, 27, 29, 28};
        for(int row = 2; row <= 5; row++){
            ScreenState.switchTo(23);
            Game.choose(row);
            assertEquals(screens[row], ScreenState.currentScreen);
            assertTrue(ScreenState.itemCount > 1);
            Game.choose(0);
            assertEquals(23, ScreenState.currentScreen);
        }
        Game.choose(0);
        assertEquals(20, ScreenState.currentScreen);
        ScreenState.switchTo(23);
        Game.choose(1);
        assertEquals(0, ScreenState.currentScreen);
        ScreenState.switchTo(23);
        Game.choose(6);
        assertEquals(17, ScreenState.currentScreen);
    }

    @Test
    public void levelCompleteLeadsToTheNextLevelAndTheEnd(){
        // Sound is enabled only so Sound.playing records the level-complete sound, 9. It is
        // switched off again at the end.
        Sound.enabled = true;
        for(int i = 0; i < Renderer.MONSTERS; i++){
            Game.press(MONSTER);
        }
        Game.press(EXIT);
        assertEquals(13, ScreenState.currentScreen);
        assertEquals(9, Sound.playing);
        assertEquals(1, Player.completedLevels);
        assertEquals(0, Player.clearedLevels);
        Game.choose(ScreenState.itemCount - 1);
        assertEquals(2, Renderer.level);
        assertEquals(0, ScreenState.currentScreen);
        assertTrue(Renderer.hasSavedGame());

        // Finishing level 9 passes through screens 15 and 16, where row 2 shows the score and row
        // 3 the rank, and ends on 17.
        Settings.startLevel(9, false);
        Game.press(EXIT);
        Game.choose(ScreenState.itemCount - 1);
        assertEquals(15, ScreenState.currentScreen);
        Game.choose(ScreenState.itemCount - 1);
        assertEquals(16, ScreenState.currentScreen);
        assertEquals("Oxki: " + Player.score(), Game.label(2));
        assertEquals("Qand: " + Settings.rankTitle1, Game.label(3));
        Game.choose(ScreenState.itemCount - 1);
        assertEquals(17, ScreenState.currentScreen);
        Sound.enabled = false;
    }

    @Test
    public void gameOverRestartsAtTheCheckpoint(){
        int money = Player.money;
        right(3);
        Game.press(MONSTER);
        for(int i = 0; i < 10; i++){
            Game.press(HIT);
        }
        // Ten hits end the game on screen 18 with one death counted. Row 2 restarts at the
        // checkpoint with full health and the money held before, and does not count the death
        // again.
        assertEquals(18, ScreenState.currentScreen);
        assertEquals(1, Player.deaths);
        Game.choose(2);
        assertEquals(0, ScreenState.currentScreen);
        assertEquals(0, Settings.stateX);
        assertEquals(100, Player.health);
        assertEquals(money, Player.money);
        assertEquals(0, Renderer.monstersDefeated);
        assertEquals(1, Player.deaths);

        for(int i = 0; i < 10; i++){
            Game.press(HIT);
        }
        // Row 3 asks for confirmation on screen 19, where row 2 backs out. Confirming returns to
        // screen 1 and keeps the save.
        Game.choose(3);
        assertEquals(19, ScreenState.currentScreen);
        Game.choose(2);
        assertEquals(18, ScreenState.currentScreen);
        Game.choose(3);
        Game.choose(0);
        assertEquals(1, ScreenState.currentScreen);
        assertTrue(Renderer.hasSavedGame());
    }
}
