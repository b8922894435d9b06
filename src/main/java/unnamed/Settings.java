/*
 * Runs the game's states. changeState only records a request, and update, called once a frame,
 * enters it before running that frame's timers, so a request made during a frame takes effect at
 * the next one. enter either starts something itself (a level, the end of the session, the start
 * screen) or, for any other state, resumes play with the menus closed. startLevel, resetLevel and
 * endSession share the player, checkpoint and overlay fields with Player, Renderer and
 * ScreenState. The task methods show a loading label, then request the state that continues.
 */
package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The game's state machine and its options. playState is the state the game is in: 2 while a
 * level plays, 17 at the start. changeState asks for a state; the next frame enters it:
 * 2 restarts the level, 3 goes on playing, 5 goes back to the checkpoint, 7 ends the session for
 * the main menu, 9 starts a new game, 17 shows the start.
 */
public final class Settings {
    public static int playState = 0;
    /**
     * 0 means nothing is asked for, so changeState(0) does nothing at the next frame.
     */
    private static int nextState = 0;
    /** 0 in the front-end, else the kind of the level that plays: 9 allows no items. */
    public static int gameMode = 0;
    public static int subMode = 0;
    public static int frameCounter = 0;
    public static boolean gameFinished = false;
    /** The player's position in the level, and that of the checkpoint. */
    public static int stateX, stateY, stateZ;
    public static int checkpointX, checkpointY, checkpointZ;
    public static boolean vibration = false;
    /** Frames left of the notice and of the item notice. */
    public static int messageTimer = 0;
    public static int itemNotice = 0;
    public static String labelSuffix = "...";
    public static String noCountLabel = "-";
    public static StringBuffer rankTitle1 = new StringBuffer("Wanderer");
    public static StringBuffer rankTitle2 = new StringBuffer("Pathfinder");
    public static StringBuffer rankTitle3 = new StringBuffer("Hero");
    public static StringBuffer rankTitle4 = new StringBuffer("Legend");
    public static StringBuffer rankText1 = new StringBuffer("You made it through. Next time, look closer.");
    public static StringBuffer rankText2 = new StringBuffer("You found your way and most of what it hid.");
    public static StringBuffer rankText3 = new StringBuffer("Few monsters stood in your way for long.");
    public static StringBuffer rankText4 = new StringBuffer("Nothing in the valley escaped you.");
    public static StringBuffer scratch = new StringBuffer(512);
    /** Characters to a line of text, and the screen as x, y, width, height. */
    public static int textWidth = 24;
    public static int viewport[] = {0, 0, 176, 220};
    public static int debugLevel = 2;
    public static boolean debugToggle11 = false;
    public static boolean debugToggle13 = false;
    public static boolean debugToggle20 = false;
    /** The label shown while something loads, null when nothing does, and its progress in %. */
    public static String loadingLabel = null;
    public static int loadProgress = 0;
    public static String softLeft = null;
    public static String softRight = null;
    /** The popup drawn over the game until a key closes it, null when none. */
    public static StringBuffer popupTitle = null;
    public static StringBuffer popupText = null;

    public static final void changeState(int state){
        nextState = state;
    }

    /** One frame: enters the state asked for, and runs the timers while the level plays. */
    static final void update(){
        // nextState is cleared before enter runs, so a changeState made inside enter is kept for
        // the next frame instead of being lost.
        if(nextState != 0){
            int state = nextState;
            nextState = 0;
            enter(state);
        }
        // The timers and the frame count run only in play with no menu open, and they stop at 0. A
        // messageTimer of 3 lasts three such frames.
        if(playState == 2 && ScreenState.currentScreen == 0){
            frameCounter++;
            messageTimer -= messageTimer > 0 ? 1 : 0;
            itemNotice -= itemNotice > 0 ? 1 : 0;
        }
    }

    private static void enter(int state){
        playState = state;
        switch(state){
            // Player.restoreCheckpoint runs first. Then startLevel replays Renderer.level from its
            // start without saving.
            case 2:
                Player.restoreCheckpoint();
                startLevel(Renderer.level, false);
                return;
            // Puts the player back at the checkpoint, then falls through to resume play the way
            // state 3 does.
            case 5:
                stateX = checkpointX;
                stateY = checkpointY;
                stateZ = checkpointZ;
                break;
            // States 7 and 17 end the session without saving and open screen 1 or 17. They leave
            // playState at the state asked for.
            case 7:
                endSession(false);
                ScreenState.switchTo(1);
                return;
            case 9:
                Player.sessionStart = App.time;
                Player.playTime = 0;
                gameFinished = false;
                startLevel(1, false);
                return;
            case 17:
                endSession(false);
                ScreenState.switchTo(17);
                return;
        }
        // Reached by 3, 5 and any state not listed here: play resumes and the menu closes.
        playState = 2;
        ScreenState.currentScreen = 0;
    }

    /** Plays level from its start; with save, the game is saved there. */
    public static final void startLevel(int level, boolean save){
        Renderer.level = level;
        Renderer.levelStart = App.time;
        // Level 4 is the kind 9 level, which allows no items. Every other level is kind 1.
        gameMode = level == 4 ? 9 : 1;
        stateX = stateY = stateZ = 0;
        checkpointX = checkpointY = checkpointZ = 0;
        resetLevel();
        Player.kills = Player.hpGained = 0;
        Player.saveCheckpoint();
        ScreenState.overlay = ScreenState.savedOverlay = null;
        ScreenState.currentScreen = 0;
        playState = 2;
        if(save){
            Renderer.save();
        }
    }

    /** The level's secrets and monsters as they were at its start. */
    public static final void resetLevel(){
        Renderer.secretsFound = Renderer.monstersDefeated = 0;
        Player.progress[0] = 0;
        messageTimer = 0;
    }

    /** Shows label, saves the game, then asks for state. */
    public static final void beginTask(int state, String label){
        startLoading(label);
        Renderer.save();
        endTask(state);
    }

    /** Shows label, then asks for state, which does the loading. */
    public static final void startTask(int state, String label){
        startLoading(label);
        endTask(state);
    }

    private static void endTask(int state){
        // Shows a full bar and redraws before making the request. The state itself starts at the
        // next update.
        loadProgress = 100;
        Renderer.refresh();
        changeState(state);
    }

    /** Loads the saved game: it goes on where it was saved (3), or the level starts again (2). */
    public static final int resumeState(){
        // 3 when Renderer.load succeeds. With 2, enter restarts Renderer.level.
        return Renderer.load() ? 3 : 2;
    }

    /** Ends the game session, saved first with save, and goes back to the front-end. */
    public static final void endSession(boolean save){
        if(save){
            Renderer.save();
        }
        Sound.stop();
        gameMode = 0;
        // The front-end screens take Renderer.title as their picture.
        ScreenState.savedOverlay = Renderer.title;
    }

    public static final void vibrate(int from, int strength, int ms){
        Display.getDisplay(App.instance).vibrate(ms);
    }

    public static final void setSoftKeys(String left, String right){
        softLeft = left;
        softRight = right;
    }

    public static final void showPopup(StringBuffer title, StringBuffer text, int left, int right){
        popupTitle = title;
        popupText = text;
    }

    public static final void startLoading(String label){
        loadingLabel = label;
        // Before the canvas exists there is no repaint, but the label is still set.
        if(App.canvas != null){
            App.canvas.repaint();
        }
    }

    public static final void setDebugLevel(int level){
        debugLevel = level;
    }
}
