/*
 * Holds the shared message state; show stores the text and sets Settings.messageTimer to 40, which
 * Renderer.draw needs above 0 to show it.
 */
package unnamed;

/**
 * A short message drawn over the game while Settings.messageTimer runs, and the notice of the last
 * thing the player received while Settings.itemNotice runs.
 */
public final class Notice {
    public static String text = "";
    public static StringBuffer item = new StringBuffer(32);

    public static final void show(String message){
        text = message;
        Settings.messageTimer = 40;
    }
}
