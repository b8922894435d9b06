/*
 * Runs the level play. key turns each level key into player changes and screen switches, draw
 * paints the level view, and save and load move the game through record 1 of the "save" record
 * store, using the same read-or-write io that Player uses. The level's monster and secret counts
 * live here, and finishLevel turns them into Player's level bit sets before sending the game to
 * screen 13. A soft key, a death or the exit each hands control to a menu screen through
 * ScreenState.switchTo.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * STAND-IN for the game's level engine, which is not part of this code and is not rebuilt here.
 * A level is its name, the player's health, money and position on the screen, and keys that
 * stand for the level's events: the arrows move, 1 reaches the exit, 3 takes a hit, 7 defeats a
 * monster, 9 finds a secret, 0 picks up the level's note, a soft key opens the pause menu.
 * Saving and loading the game are real, in the RecordStore "save".
 */
public final class Renderer {
    /**
     * Level n is levelNames[n - 1], and the last entry marks the level that finishes the game.
     */
    public static final String levelNames[] = {
        "Gate", "Caves", "Mill", "River", "Forest", "Ruins", "Tower", "Bridge", "Castle"
    };
    /** The secrets and monsters that every level holds. */
    static final int SECRETS = 3;
    static final int MONSTERS = 5;
    /** The level that plays, from 1, and the time it started. */
    public static int level = 1;
    public static int levelStart = 0;
    /** How far the view is moved along the level. */
    public static int offset = 0;
    public static int secretsFound = 0;
    public static int monstersDefeated = 0;
    /** The part of the level the view shows: x, y, width, height. */
    public static int region[] = {0, 0, 0, 0};
    public static boolean debugToggle8 = false;
    /** The picture of the front-end. */
    static Image title = App.loadImage("/title.png");
    static final String SAVE = "save";

    public static final boolean hasSavedGame(){
        try{
            // Opening with create set makes an empty store when none exists, and that reads as no
            // saved game.
            RecordStore store = RecordStore.openRecordStore(SAVE, true);
            int records = store.getNumRecords();
            store.closeRecordStore();
            return records > 0;
        } catch(RecordStoreException e){
            return false;
        }
    }

    /**
     * Deleting a store that doesn't exist throws, which is ignored.
     */
    public static final void clearSave(){
        try{
            RecordStore.deleteRecordStore(SAVE);
        } catch(RecordStoreException e){
        }
    }

    /** Draws everything again, and the loading label is gone. */
    public static final void refresh(){
        Settings.loadingLabel = null;
        if(App.canvas != null){
            App.canvas.repaint();
        }
    }

    /** The player's state changed: with redraw, it shows at once. */
    public static final void update(boolean redraw){
        if(redraw){
            refresh();
        }
    }

    public static final void setRegion(int x, int y, int width, int height){
        region[0] = x;
        region[1] = y;
        region[2] = width;
        region[3] = height;
    }

    static final void save(){
        // Adds the time since the session started or was last saved, then restarts the count so
        // none is added twice; sessionStart 10000 at time 70000 adds 60000.
        Player.playTime += App.time - Player.sessionStart;
        Player.sessionStart = App.time;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try{
            exchange(null, new DataOutputStream(bytes));
            byte data[] = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(SAVE, true);
            // The first record added to a new store gets ID 1, which later saves overwrite.
            if(store.getNumRecords() == 0){
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            // Recorded only after the write succeeded.
            App.recordSize = data.length;
        } catch(Exception e){
            App.handleError(e, 23);
        }
    }

    /** Puts the saved game in place; false when there is none. */
    static final boolean load(){
        try{
            RecordStore store = RecordStore.openRecordStore(SAVE, true);
            // Only record 1 is read, and an empty store means no saved game.
            byte data[] = store.getNumRecords() == 0 ? null : store.getRecord(1);
            store.closeRecordStore();
            if(data == null){
                return false;
            }
            exchange(new DataInputStream(new ByteArrayInputStream(data)), null);
            // Play time counts again from now, so time spent before the load isn't added on the
            // next save.
            Player.sessionStart = App.time;
            App.recordSize = data.length;
            return true;
        } catch(Exception e){
            App.handleError(e, 24);
        }
        // Reached only after a failure, whose code is already recorded.
        return false;
    }

    private static void exchange(DataInputStream in, DataOutputStream out) throws IOException {
        Player.in = in;
        Player.out = out;
        level = Player.io(level);
        // Stored as the time the level has run, not as a start stamp, since App.time restarts with
        // every run. Saved at 90000 with a start of 30000, it writes 60000; loaded at time 5000,
        // the start becomes -55000.
        levelStart = App.time - Player.io(App.time - levelStart);
        Settings.gameMode = Player.io(Settings.gameMode);
        Settings.stateX = Player.io(Settings.stateX);
        Settings.stateY = Player.io(Settings.stateY);
        Settings.stateZ = Player.io(Settings.stateZ);
        Settings.checkpointX = Player.io(Settings.checkpointX);
        Settings.checkpointY = Player.io(Settings.checkpointY);
        Settings.checkpointZ = Player.io(Settings.checkpointZ);
        secretsFound = Player.io(secretsFound);
        monstersDefeated = Player.io(monstersDefeated);
        // Player's part, with the session record and the checkpoint, comes last; the order of
        // fields here and there is the save format.
        Player.exchange(true);
    }

    /** A key while the level plays. */
    static final void key(int key, int action){
        if(key == GameCanvas.SOFT_LEFT || key == GameCanvas.SOFT_RIGHT){
            ScreenState.switchTo(20);
        } else if(action == GameCanvas.LEFT || action == GameCanvas.RIGHT){
            Settings.stateX += action == GameCanvas.LEFT ? -1 : 1;
            // Only horizontal movement shifts the view.
            offset = Settings.stateX;
        } else if(action == GameCanvas.UP || action == GameCanvas.DOWN){
            Settings.stateY += action == GameCanvas.UP ? -1 : 1;
        } else if(key == GameCanvas.KEY_NUM1){
            finishLevel();
        } else if(key == GameCanvas.KEY_NUM3){
            takeHit();
        } else if(key == GameCanvas.KEY_NUM7 && monstersDefeated < MONSTERS){
            monstersDefeated++;
            Player.kills++;
            Player.totalKills++;
            Player.experience += 10;
            // comboCount counts defeats since the last hit, and tally[2] keeps the best of it.
            Player.tally[2] = Math.max(Player.tally[2], ++Player.comboCount);
            Player.progress[0] = 0;
            // Five money with no notice, still counted in tally[0].
            Player.add(4, 0, 5, false);
        } else if(key == GameCanvas.KEY_NUM9 && secretsFound < SECRETS){
            secretsFound++;
            Player.tally[5]++;
            // give also shows the notice of the money received.
            Player.give(4, 0, 50);
        } else if(key == GameCanvas.KEY_NUM0){
            // One note a level: a level already in noteIds is ignored, and ids count levels from
            // 0.
            for(int i = 0; i < Player.noteCount; i++){
                if(Player.noteIds[i] == level - 1){
                    return;
                }
            }
            Player.noteIds[Player.noteCount++] = level - 1;
            Notice.show(Stats.notesTitle.toString() + " +1");
        }
    }

    /** A hit: the armour takes it while it lasts, then health; with no health left, a death. */
    private static void takeHit(){
        Player.progress[0] = 1;
        Player.comboCount = 0;
        // One point of armour absorbs a whole hit.
        if(Player.current.defense > 0){
            Player.current.defense--;
            return;
        }
        Player.health -= 10;
        Player.tally[3] += 10;
        // Health 10 hit once reaches 0, which counts as a death.
        if(Player.health <= 0){
            Player.health = 0;
            Player.deaths++;
            Player.streak = 0;
            ScreenState.switchTo(18);
        }
    }

    /** The exit: all monsters defeated completes the level, all secrets found clears it. */
    private static void finishLevel(){
        Player.updateFound();
        Player.updateDefeated();
        if(monstersDefeated == MONSTERS){
            // Level 1 is bit 0.
            Player.completedLevels |= 1 << (level - 1);
        }
        if(secretsFound == SECRETS){
            Player.clearedLevels |= 1 << (level - 1);
        }
        Player.streak++;
        Player.lastCheck = level;
        // Exiting the last level sets gameFinished, and pendingLevel then names a level past the
        // end.
        Settings.gameFinished = level == levelNames.length;
        GameMenus.pendingLevel = (short)(level + 1);
        ScreenState.switchTo(13);
    }

    static final void draw(Graphics g, int width, int height){
        g.setColor(0x203020);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        // level must be from 1 to levelNames.length here, or the index is out of range.
        g.drawString(levelNames[level - 1], width / 2, 4, Graphics.TOP | Graphics.HCENTER);
        g.drawString("HP " + Player.health + "/" + Player.maxHealth, 4, 20, Graphics.TOP | Graphics.LEFT);
        g.drawString("$ " + Player.money, width - 4, 20, Graphics.TOP | Graphics.RIGHT);
        g.drawString("x " + Settings.stateX + "  y " + Settings.stateY, 4, 36, Graphics.TOP | Graphics.LEFT);
        g.drawString("[stand-in level]", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xffff80);
        // The message and the item notice sit on different lines, so both can show at once.
        if(Settings.messageTimer > 0){
            g.drawString(Notice.text, width / 2, height - 40, Graphics.TOP | Graphics.HCENTER);
        }
        if(Settings.itemNotice > 0){
            g.drawString(Notice.item.toString(), width / 2, height - 26, Graphics.TOP | Graphics.HCENTER);
        }
        if(Settings.popupTitle != null){
            g.drawString(Settings.popupTitle.toString(), width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        }
        if(Settings.popupText != null){
            g.drawString(Settings.popupText.toString(), width / 2, height / 2 + 16, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
