/*
 * Serves as the game's only screen. The frame thread calls tick, which updates Settings and asks
 * for a repaint. keyPressed routes each key by priority: an error ends the MIDlet, an open menu
 * (ScreenState.currentScreen not 0) takes the key, an open popup is dismissed, and only while
 * Settings.playState is 2 does the level get it. tick and keyPressed are synchronized on the
 * canvas, so a key and a frame update never run together. paint draws the error, or else the level
 * or the menu, then the loading bar and soft key labels over it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the open menu, or the level while none is open, and hands the keys on. In a menu: up and
 * down (or 2 and 8) move, select (5, left soft key) chooses, the right soft key goes back, *
 * describes the row.
 */
public final class GameCanvas extends Canvas {
    /**
     * Raw key codes compared directly, since MIDP gives the soft keys no game action.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    /** The height of a row, as showNotes counts it. */
    static final int ROW = 12;
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    GameCanvas(){
        setFullScreenMode(true);
        Settings.viewport[2] = getWidth();
        Settings.viewport[3] = getHeight();
        // Characters per line: the width less 8 pixels, divided by the average width of a
        // lower-case letter measured over the alphabet. For example, 176 pixels wide with a
        // 130-pixel alphabet gives 168 * 26 / 130 = 33.
        Settings.textWidth = (getWidth() - 8) * 26 / font.stringWidth("abcdefghijklmnopqrstuvwxyz");
    }

    /** One frame of the game. */
    final synchronized void tick(){
        Settings.update();
        repaint();
    }

    protected synchronized void keyPressed(int key){
        int action = 0;
        try{
            // A key with no game action can throw here; action then stays 0, and only raw key
            // codes match.
            action = getGameAction(key);
        } catch(IllegalArgumentException e){
        }
        if(App.errorCode != 0){
            App.instance.shutdown();
        } else if(ScreenState.currentScreen != 0){
            menuKey(key, action);
        } else if(Settings.popupText != null){
            Settings.popupText = null;
        } else if(Settings.playState == 2){
            Renderer.key(key, action);
        }
        repaint();
    }

    private static void menuKey(int key, int action){
        int screen = ScreenState.currentScreen;
        if(action == UP || key == KEY_NUM2){
            move(-1);
        } else if(action == DOWN || key == KEY_NUM8){
            move(1);
        } else if(action == FIRE || key == KEY_NUM5 || key == SOFT_LEFT){
            int next = GameMenus.resolveAction(screen, ScreenState.cursor);
            // A negative result means there is nothing to do. resolveAction may itself change
            // currentScreen, so a result equal to the screen it was called from is switched to
            // only when that call left currentScreen at 0.
            if(next >= 0 && (next != screen || ScreenState.currentScreen == 0)){
                ScreenState.switchTo(next);
            }
        } else if(key == SOFT_RIGHT){
            // -1 marks a screen with no way back.
            if(ScreenState.backScreen != -1){
                ScreenState.switchTo(ScreenState.backScreen);
            }
        } else if(key == KEY_STAR){
            GameMenus.onSelect(screen, ScreenState.cursor);
        }
    }

    /** Moves the cursor to the next row it may stand on, and the page with it. */
    private static void move(int step){
        int row = ScreenState.cursor + step;
        // Rows with flag 1 can't hold the cursor and drawMenu never highlights them, so the walk
        // skips them in the step direction.
        while(row >= 0 && row < ScreenState.itemCount && (ScreenState.items[row].flags & 1) != 0){
            row += step;
        }
        if(row < 0 || row >= ScreenState.itemCount){
            // no row to stand on that way: the page still moves
            row = ScreenState.cursor;
            // Clamped to 0 through itemCount - rows(); a list shorter than a page makes the upper
            // bound negative, and max keeps scroll at 0. With 10 items, 8 rows, scroll 1 and step
            // 1: min(2, 2) = 2.
            ScreenState.scroll = Math.max(0, Math.min(ScreenState.scroll + step, ScreenState.itemCount - rows()));
        }
        ScreenState.cursor = row;
        // Keeps the cursor on the page: above it the cursor row becomes the top, below it the
        // bottom. With 8 rows, scroll 0 and cursor 9, scroll becomes 2.
        if(row < ScreenState.scroll){
            ScreenState.scroll = row;
        } else if(row >= ScreenState.scroll + rows()){
            ScreenState.scroll = row - rows() + 1;
        }
    }

    private static int rows(){
        // The rows a page holds: the height less 26 pixels, in ROW-pixel steps, so 208 pixels
        // gives 182 / 12 = 15.
        return (Settings.viewport[3] - 26) / ROW;
    }

    protected void paint(Graphics g){
        int width = getWidth();
        int height = getHeight();
        g.setFont(font);
        // An error covers everything, and only its code is drawn.
        if(App.errorCode != 0){
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(0xff4040);
            g.drawString("Error " + App.errorCode, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if(ScreenState.currentScreen == 0){
            Renderer.draw(g, width, height);
        } else {
            drawMenu(g, width, height);
        }
        g.setColor(0xffffff);
        if(Settings.loadingLabel != null){
            g.drawString(Settings.loadingLabel, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
            // The bar is loadProgress percent of the width less 16; 176 pixels wide at 50 gives 80
            // pixels.
            g.fillRect(8, height / 2 + ROW + 4, (width - 16) * Settings.loadProgress / 100, 4);
        }
        if(Settings.softLeft != null){
            g.drawString(Settings.softLeft, 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if(Settings.softRight != null){
            g.drawString(Settings.softRight, width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /** The rows from scroll on: headers yellow, marked rows grey, values on the right. */
    private static void drawMenu(Graphics g, int width, int height){
        g.setColor(0x101828);
        g.fillRect(0, 0, width, height);
        if(ScreenState.overlay != null){
            g.drawImage(ScreenState.overlay, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        // The page is centred vertically: 208 pixels high with 15 rows gives (208 - 180) / 2 = 14.
        int top = (height - rows() * ROW) / 2;
        for(int i = 0; i < rows() && ScreenState.scroll + i < ScreenState.itemCount; i++){
            int row = ScreenState.scroll + i;
            MenuItem item = ScreenState.items[row];
            int y = top + i * ROW;
            // The highlight appears only on a row that may hold the cursor.
            if(row == ScreenState.cursor && (item.flags & 1) == 0){
                g.setColor(0x3050a0);
                g.fillRect(0, y, width, ROW);
            }
            // Flag 4 (grey) wins over flag 64 (yellow) when both are set; flag 8 centres the
            // label.
            g.setColor((item.flags & 4) != 0 ? 0x808080 : (item.flags & 64) != 0 ? 0xffe060 : 0xffffff);
            if((item.flags & 8) != 0){
                g.drawString(item.label.toString(), width / 2, y, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(item.label.toString(), 4, y, Graphics.TOP | Graphics.LEFT);
            }
            if(item.value.length() > 0){
                g.drawString(item.value.toString(), width - 4, y, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
}
