/*
 * Sets the game up once and then drives its frames. The first startApp stores the instance, notes
 * the start time and heap, loads the menus, shows a new canvas and enters a state, in that order.
 * Each startApp that finds the game not running starts a thread whose loop sets time and calls
 * canvas.tick about every 50 ms, until pauseApp or destroyApp clear running. Failures never throw
 * out of the game: abort only records a code, which the canvas then shows. The remaining helpers
 * open resources and report heap and record store sizes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet: loads the menus and the data, puts the canvas on the display, enters state 17 and
 * runs the game's frames.
 */
public final class App extends MIDlet implements Runnable {
    /**
     * Set by the first startApp, whose null test makes setup run only once, so a resume after
     * pauseApp keeps everything already loaded.
     */
    public static App instance = null;
    /** Milliseconds since the start. */
    public static int time = 0;
    public static long heapLimit = 0;
    /** The size of the saved game, and the bytes of the text tables read. */
    public static int recordSize = 0;
    public static int cacheBytes = 0;
    /** The code of the error that stopped the game, 0 while it runs. */
    public static int errorCode = 0;
    static GameCanvas canvas = null;
    private static long startTime;
    /**
     * Cleared by pauseApp and destroyApp to end the frame loop; startApp starts a new loop thread
     * only while it is false.
     */
    private static boolean running = false;

    protected void startApp(){
        if(instance == null){
            start(this);
        }
        if(!running){
            running = true;
            new Thread(this).start();
        }
    }

    private static void start(App app){
        instance = app;
        startTime = System.currentTimeMillis();
        heapLimit = Runtime.getRuntime().totalMemory();
        GameMenus.loadMenus();
        canvas = new GameCanvas();
        Display.getDisplay(app).setCurrent(canvas);
        Settings.changeState(17);
        // The heap in use right after setup, total less free, each narrowed to int.
        Stats.heapUsed = totalMemory() - freeMemory();
    }

    protected void pauseApp(){
        running = false;
    }

    protected void destroyApp(boolean unconditional){
        running = false;
        Sound.stop();
        Sound.release();
    }

    public void run(){
        while(running){
            // Truncated to int, so the count wraps after about 24.8 days of running.
            time = (int)(System.currentTimeMillis() - startTime);
            canvas.tick();
            try{
                // The sleep doesn't subtract the time tick took, so a frame lasts 50 ms plus that
                // time.
                Thread.sleep(50);
            } catch(InterruptedException e){
            }
        }
    }

    /**
     * Ends the MIDlet from within: destroyApp stops the loop and the sound before notifyDestroyed
     * tells the platform.
     */
    public final void shutdown(){
        destroyApp(true);
        notifyDestroyed();
    }

    public static final InputStream openResource(String name) throws IOException {
        InputStream in = App.class.getResourceAsStream(name);
        // A missing resource becomes an IOException carrying its name, so callers never get a null
        // stream.
        if(in == null){
            throw new IOException(name);
        }
        return in;
    }

    /** A picture, counted in Stats.imageBytes; null when it can't be read. */
    static final Image loadImage(String name){
        byte data[] = ResourceReader.read(name);
        // Counted before decoding, so the bytes of a picture that then fails to decode are counted
        // too.
        Stats.imageBytes += data.length;
        try{
            return Image.createImage(data, 0, data.length);
        } catch(RuntimeException e){
            return null;
        }
    }

    /**
     * The game isn't stopped by the exception: the trace is printed and the code recorded, and
     * paint and keyPressed test errorCode.
     */
    public static final void handleError(Throwable e, int code){
        e.printStackTrace();
        abort(code);
    }

    /** Stops the game: the canvas shows only the code, and the next key ends the MIDlet. */
    public static final void abort(int code){
        System.err.println("error " + code);
        errorCode = code;
    }

    public static final int freeMemory(){
        return (int)Runtime.getRuntime().freeMemory();
    }

    public static final int totalMemory(){
        return (int)Runtime.getRuntime().totalMemory();
    }

    public static final int storageFree(){
        return storage(true);
    }

    public static final int storageSize(){
        return storage(false);
    }

    /**
     * Opens the save store, creating it when absent, just to measure it; any store error reads as
     * 0 bytes.
     */
    private static int storage(boolean free){
        try{
            RecordStore store = RecordStore.openRecordStore(Renderer.SAVE, true);
            int size = free ? store.getSizeAvailable() : store.getSize();
            store.closeRecordStore();
            return size;
        } catch(RecordStoreException e){
            return 0;
        }
    }
}
