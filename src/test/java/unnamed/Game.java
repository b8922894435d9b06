/*
 * Runs the game in the test process. start launches it headless only once for the JVM, and every
 * call then steps one frame. choose, press and the row readers work on ScreenState the way a
 * player would.
 */
package unnamed;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/** Starts the MIDlet once, under MicroEmulator's Headless, and drives it as its canvas does. */
final class Game {
    static final int SELECT = GameCanvas.KEY_NUM5;

    static synchronized void start(){
        if(App.instance == null){
            // Headless.main starts the MIDlet, which sets App.instance. Later calls reuse the
            // running MIDlet.
            Headless.main(new String[]{"--appclassloader", "system", "unnamed.App"});
        }
        frame();
    }

    /** Ends the MIDlet as exit does: its context is kept and given back, for the tests after. */
    static void exit(Runnable ending){
        // The context is taken before ending runs. Afterwards it is registered again, made current
        // and startApp is called, so later tests find App.instance running.
        MIDletContext context = MIDletBridge.getMIDletContext(App.instance);
        ending.run();
        MIDletBridge.registerMIDletContext(context);
        MIDletBridge.setThreadMIDletContext(context);
        MIDletBridge.setCurrentMIDlet(App.instance);
        App.instance.startApp();
    }

    /** Back at the start screen (17), with no game session. */
    static void restart(){
        start();
        Settings.changeState(17);
        frame();
    }

    /** A new game, with no save, from the main menu: level 1 plays. */
    static void newGame(){
        restart();
        Renderer.clearSave();
        ScreenState.switchTo(1);
        choose(0);
    }

    static void frame(){
        App.canvas.tick();
    }

    static void press(int key){
        App.canvas.keyPressed(key);
    }

    /** Chooses row of the open screen, then lets a frame pass. */
    static void choose(int row){
        // Sets the cursor directly, which also lands it on rows that switchTo would skip.
        ScreenState.cursor = row;
        press(SELECT);
        frame();
    }

    static String label(int row){
        return ScreenState.items[row].label.toString();
    }

    static String value(int row){
        return ScreenState.items[row].value.toString();
    }
}
