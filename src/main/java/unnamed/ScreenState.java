/*
 * Holds the state of the open menu: a fixed pool of 128 rows made once, the number in use, the
 * cursor, the scroll and the framing. switchTo records the screen, hands it to
 * GameMenus.showScreen and then moves the cursor. insertText grows the rows in place.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The open menu screen: its rows, the cursor, the scroll, how it is framed and where back leads.
 * No menu is open while currentScreen is 0.
 */
public final class ScreenState {
    public static final MenuItem items[] = new MenuItem[128];
    public static int itemCount = 0;
    public static int cursor = 0;
    public static int scroll = 0;
    public static int layout = 0;
    /** The screen that back leads to: 0 closes the menus, -1 has no back. */
    public static int backScreen = -1;
    public static int currentScreen = 0;
    /** The picture drawn behind the rows, and the one the front-end screens take. */
    public static Image overlay = null;
    public static Image savedOverlay = null;
    private static StringBuffer headerText = new StringBuffer(32);

    static {
        for(int i = 0; i < items.length; i++){
            items[i] = new MenuItem();
        }
    }

    /**
     * One shared buffer is cleared and refilled, so a header returned earlier changes with the
     * next call.
     */
    public static final StringBuffer header(String text){
        headerText.setLength(0);
        if(text != null){
            headerText.append(text);
        }
        return headerText;
    }

    /** Wraps text into rows of plain text that stand from row on; the rows below move down. */
    public static final void insertText(int row, StringBuffer text){
        StringBuffer lines = Settings.scratch;
        lines.setLength(0);
        Formatter.wrap(text, Settings.textWidth, lines);
        String wrapped = lines.toString();
        int start = 0;
        // The lines from Formatter.wrap are separated by '|'. Empty text inserts no rows.
        while(start < wrapped.length()){
            int end = wrapped.indexOf('|', start);
            if(end < 0){
                end = wrapped.length();
            }
            // The spare row past the end is moved in at row and the rows after it shift down one,
            // so no MenuItem is allocated. itemCount must stay under 128.
            MenuItem free = items[itemCount];
            System.arraycopy(items, row, items, row + 1, itemCount - row);
            items[row] = free;
            itemCount++;
            free.set(new StringBuffer(wrapped.substring(start, end)), null, 2);
            row++;
            start = end + 1;
        }
    }

    /** Opens the screen, or closes the menus for 0, and puts the cursor on a row it may stand on. */
    public static final void switchTo(int screen){
        currentScreen = screen;
        if(screen == 0){
            return;
        }
        Settings.setSoftKeys(null, null);
        GameMenus.showScreen(screen);
        // Skips rows whose flag bit 1 is set, moving down but never past the last row.
        while(cursor < itemCount - 1 && (items[cursor].flags & 1) != 0){
            cursor++;
        }
    }
}
