/*
 * Holds static data that other code reads and adds to: the notes, and counters that loaders such
 * as Sound.play raise by the bytes they load, next to heapUsed, for the debug menu.
 */
package unnamed;

/**
 * The notes the player can pick up, one a level, and the memory figures of the debug menu: the
 * bytes of what the program loaded, by kind.
 */
public final class Stats {
    public static StringBuffer notesTitle = new StringBuffer("Notes");
    /**
     * Nine notes, one for each level. Each is '=', a title, '|' and its text, the same form as the
     * help pages that FrontEndTest checks.
     */
    public static StringBuffer notes[] = {
        new StringBuffer("=The gate|The keeper left the gate open. Something is wrong in the valley."),
        new StringBuffer("=The caves|Water runs down the walls. The miners fled towards the east."),
        new StringBuffer("=The mill|The wheel has stopped. Flour lies on the floor like snow."),
        new StringBuffer("=The river|The raft is gone. Only tracks lead into the reeds."),
        new StringBuffer("=The forest|The trees stand close. Keep to the path of white stones."),
        new StringBuffer("=The ruins|Old walls, new locks. Someone lives here again."),
        new StringBuffer("=The tower|Seven floors, seven doors. The key is on the last one."),
        new StringBuffer("=The bridge|The bridge is watched day and night."),
        new StringBuffer("=The castle|This is where it ends.")
    };
    /** Heap in use once the start was loaded. */
    public static int heapUsed = 0;
    public static int spriteBytes = 0;
    public static int tileBytes = 0;
    public static int mapBytes = 0;
    public static int imageBytes = 0;
    public static int maskBytes = 0;
    public static int fontBytes = 0;
    /**
     * Sound.play adds the length of each WAV file the first time it reads it.
     */
    public static int audioBytes = 0;
    public static boolean debugToggle14 = false;
    public static boolean debugToggle15 = false;
    public static boolean debugToggle16 = false;
    public static boolean debugToggle17 = false;
    public static boolean debugToggle18 = false;
    public static boolean debugToggle19 = false;
    public static boolean debugToggle21 = false;
    public static boolean debugToggle22 = false;
    public static boolean debugToggle23 = false;
}
