/*
 * Keeps the player's whole state in statics, plus two Player objects of per-stat values, and gives
 * the changes the game makes: add and give change holdings by category, useConsumable applies
 * supplies, and score sums up the game. One routine, exchange, both saves and loads, because io
 * reads when in is set and otherwise writes, so the read and write orders can't drift apart.
 * Callers set in and out first: transfer does so for the checkpoint in memory, and
 * Renderer.exchange for the saved game.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player: what it holds, its stats and the record of the game session. current holds the
 * stats as they are now, base as they were before upgrades, equipment and supplies changed them.
 * Categories: 0 supplies, 1 items, 2 equipment, 3 ammo, 4 money, 7 upgrades, 8 keys.
 */
public final class Player {
    /** The vitality that each upgrade level adds. */
    static final int UPGRADE_VITALITY = 20;
    /**
     * current and base are separate instances, and exchange carries both.
     */
    public static Player current = new Player();
    public static Player base = new Player();

    public int activeItem;
    public int vitality;
    public int vitalityMax;
    public int defense;
    public int speed;
    public int strength;
    public int endurance;

    public static int health, maxHealth, money, experience, hpGained;
    /** Monsters defeated in this level, and in the whole game. */
    public static int kills, totalKills;
    public static int deaths, lastCheck, comboCount, streak;
    /**
     * Bit id of itemMask, equipMask and keyMask is set once that item, equipment or key is held;
     * equipped is an index, not a mask.
     */
    public static int itemMask, equipMask, keyMask, equipped, upgradeLevel;
    /**
     * completedLevels and clearedLevels have one bit per level, bit 0 for level 1; playTime and
     * sessionStart are in App.time milliseconds.
     */
    public static int completedLevels, clearedLevels, noteCount, playTime, sessionStart;
    public static int ammo[] = new int[5];
    /**
     * Held as bytes, which add keeps in range by capping at 99.
     */
    public static byte supplies[] = new byte[13];
    /** Money found, money spent, best combo, damage taken, supplies used, secrets found. */
    public static int tally[] = new int[6];
    /** Secrets and monsters of the level: how many so far, how many in all. */
    public static int found[] = new int[2];
    public static int defeated[] = new int[2];
    /** [0] is 1 while a monster fights the player. */
    public static int progress[] = new int[1];
    /** The notes picked up, by level, in the order they were found. */
    public static int noteIds[] = new int[9];
    public static boolean debugToggle7 = false;
    public static boolean debugToggle9 = false;
    public static boolean debugToggle10 = false;
    /**
     * The bytes exchange(false) writes; null until saveCheckpoint first runs.
     */
    private static byte checkpoint[];
    static DataInputStream in;
    static DataOutputStream out;

    public final int defenseMax(){
        // The armour ceiling: base defense plus 2 for each step of the equipped index, so equipped
        // 3 over a base of 0 gives 6.
        return base.defense + 2 * equipped;
    }

    public final int upgradeId(){
        // Levels count from 1, so the id counts from 0: level 1 gives 0.
        return upgradeLevel - 1;
    }

    public static final void resetInventory(){
        // Item 0 always starts held.
        itemMask = 1;
        equipMask = keyMask = equipped = 0;
        upgradeLevel = 1;
        money = 100;
        health = maxHealth = 100;
        experience = kills = totalKills = hpGained = 0;
        completedLevels = clearedLevels = noteCount = 0;
        for(int i = 0; i < ammo.length; i++){
            ammo[i] = 0;
        }
        for(int i = 0; i < supplies.length; i++){
            supplies[i] = 0;
        }
        for(int i = 0; i < tally.length; i++){
            tally[i] = 0;
        }
        progress[0] = 0;
        current.reset();
        base.reset();
    }

    private void reset(){
        activeItem = 0;
        vitality = vitalityMax = 100;
        defense = 0;
        speed = strength = endurance = 10;
    }

    public static final void add(int category, int id, int amount, boolean notify){
        switch(category){
            case 0:
                // Summed as an int and capped before the cast, so the byte never wraps on a gain.
                supplies[id] = (byte)Math.min(99, supplies[id] + amount);
                break;
            case 1:
                itemMask |= 1 << id;
                break;
            case 2:
                equipMask |= 1 << id;
                break;
            case 3:
                ammo[id] = Math.min(99, ammo[id] + amount);
                break;
            case 4:
                money += amount;
                // Gains go to tally[0] and losses to tally[1], both as positive sums; an amount of
                // -30 adds 30 to tally[1].
                tally[amount > 0 ? 0 : 1] += Math.abs(amount);
                break;
            case 7:
                // upgrade id takes the level to id + 1, with the vitality of every level it passes
                if(id >= upgradeLevel){
                    // From level 1, id 3 adds 20 * 3 = 60 to vitality and its maximum and sets the
                    // level to 4; an id below the current level changes nothing.
                    int gained = UPGRADE_VITALITY * (id + 1 - upgradeLevel);
                    current.vitalityMax += gained;
                    current.vitality += gained;
                    upgradeLevel = id + 1;
                }
                break;
            case 8:
                keyMask |= 1 << id;
                break;
        }
        if(notify){
            Notice.item.setLength(0);
            // The name comes from text table 6 by category and id, followed by the amount, and
            // replaces any earlier notice.
            Notice.item.append(TextTable.get(6, category, id).name).append(" +").append(amount);
            Settings.itemNotice = 40;
        }
    }

    public static final void give(int category, int id, int amount){
        add(category, id, amount, true);
    }

    public static final void heal(int amount){
        // Capped at the missing health, so hpGained counts only health actually restored: at 90 of
        // 100, a heal of 20 gains 10.
        int gained = Math.min(amount, maxHealth - health);
        health += gained;
        hpGained += gained;
    }

    public static final void selectItem(int item){
        current.activeItem = item;
    }

    public static final void selectEquipment(int slot){
        equipped = slot;
        // Armour is refilled to the new ceiling whenever the equipment changes.
        current.defense = current.defenseMax();
    }

    /**
     * Uses supply i: 0 and 1 heal, 11 raises the most health, 12 the upgrade level, the others
     * mend the armour or raise speed, strength or endurance by one, up to 3 above base. False, and
     * nothing used, when it would do nothing.
     */
    public static final boolean useConsumable(int i){
        boolean used = true;
        // Supplies 2 to 10 map in fours: 2, 6 and 10 give 0 (armour); 3 and 7 give 1 (speed); 4
        // and 8 give 2 (strength); 5 and 9 give 3 (endurance).
        int stat = (i - 2) % 4;
        if(i < 2){
            used = health < maxHealth;
            // Supply 0 heals 20 and supply 1 heals 50.
            heal(20 + 30 * i);
        } else if(i == 11){
            maxHealth += 10;
            heal(10);
        } else if(i == 12){
            // The upgrade level stops at 5; adding id upgradeLevel raises it by exactly one level,
            // with no notice.
            used = upgradeLevel < 5;
            if(used){
                add(7, upgradeLevel, 1, false);
            }
        } else if(stat == 0){
            used = current.defense < current.defenseMax();
            current.defense = current.defenseMax();
        } else if(stat == 1){
            used = current.speed - base.speed < 3;
            current.speed += used ? 1 : 0;
        } else if(stat == 2){
            used = current.strength - base.strength < 3;
            current.strength += used ? 1 : 0;
        } else {
            used = current.endurance - base.endurance < 3;
            current.endurance += used ? 1 : 0;
        }
        if(used){
            // A supply is counted as spent only when it did something.
            supplies[i]--;
            tally[4]++;
        }
        return used;
    }

    /** 1000 for every level completed and every level cleared, the experience, less 100 a death. */
    public static final int score(){
        int score = experience - 100 * deaths;
        for(int i = 0; i < 9; i++){
            // Each level's bit in either set is worth 1000. Two levels completed, one cleared, 50
            // experience and one death give 3000 + 50 - 100 = 2950.
            score += (completedLevels >> i & 1) * 1000 + (clearedLevels >> i & 1) * 1000;
        }
        return score < 0 ? 0 : score;
    }

    /** Minutes and seconds: 75000 gives "1:15". */
    public static final String formatTime(int ms){
        int seconds = ms / 1000;
        StringBuffer text = new StringBuffer(8).append(seconds / 60).append(':');
        // Seconds are padded to two digits; minutes are neither padded nor wrapped, so 3725000
        // gives "62:05".
        if(seconds % 60 < 10){
            text.append('0');
        }
        return text.append(seconds % 60).toString();
    }

    public static final void updateFound(){
        found[0] = Renderer.secretsFound;
        found[1] = Renderer.SECRETS;
    }

    public static final void updateDefeated(){
        defeated[0] = Renderer.monstersDefeated;
        defeated[1] = Renderer.MONSTERS;
    }

    /** Keeps the player's state as it is now, for restoreCheckpoint. */
    static final void saveCheckpoint(){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        transfer(null, new DataOutputStream(bytes));
        // The checkpoint holds only what exchange(false) covers, without the session record.
        checkpoint = bytes.toByteArray();
    }

    public static final void restoreCheckpoint(){
        transfer(new DataInputStream(new ByteArrayInputStream(checkpoint)), null);
    }

    private static void transfer(DataInputStream from, DataOutputStream to){
        in = from;
        out = to;
        try{
            // Any I/O failure stops the game with error 22.
            exchange(false);
        } catch(IOException e){
            App.handleError(e, 22);
        }
    }

    /** Reads the value from in, or writes it to out while in is null. */
    static final int io(int value) throws IOException {
        // The value read replaces the argument, so each call site both saves and restores its
        // field.
        if(in != null){
            return in.readInt();
        }
        out.writeInt(value);
        return value;
    }

    /** The player's state; with session, the record of the game session and the checkpoint too. */
    static final void exchange(boolean session) throws IOException {
        health = io(health);
        maxHealth = io(maxHealth);
        money = io(money);
        experience = io(experience);
        kills = io(kills);
        hpGained = io(hpGained);
        itemMask = io(itemMask);
        equipMask = io(equipMask);
        keyMask = io(keyMask);
        equipped = io(equipped);
        upgradeLevel = io(upgradeLevel);
        for(int i = 0; i < ammo.length; i++){
            ammo[i] = io(ammo[i]);
        }
        for(int i = 0; i < supplies.length; i++){
            // Written as an int and narrowed back to a byte on reading.
            supplies[i] = (byte)io(supplies[i]);
        }
        // current comes before base, on both reading and writing.
        current.exchangeStats();
        base.exchangeStats();
        // The checkpoint path stops here, so a checkpoint never holds another checkpoint.
        if(!session){
            return;
        }
        deaths = io(deaths);
        totalKills = io(totalKills);
        lastCheck = io(lastCheck);
        comboCount = io(comboCount);
        streak = io(streak);
        completedLevels = io(completedLevels);
        clearedLevels = io(clearedLevels);
        playTime = io(playTime);
        noteCount = io(noteCount);
        for(int i = 0; i < noteIds.length; i++){
            noteIds[i] = io(noteIds[i]);
        }
        for(int i = 0; i < tally.length; i++){
            tally[i] = io(tally[i]);
        }
        if(in != null){
            // Length-prefixed: an int count and then that many bytes.
            checkpoint = new byte[in.readInt()];
            in.readFully(checkpoint);
        } else {
            out.writeInt(checkpoint.length);
            out.write(checkpoint);
        }
    }

    /**
     * The field order here is part of the save format; inserting a field moves every later one.
     */
    private void exchangeStats() throws IOException {
        activeItem = io(activeItem);
        vitality = io(vitality);
        vitalityMax = io(vitalityMax);
        defense = io(defense);
        speed = io(speed);
        strength = io(strength);
        endurance = io(endurance);
    }
}
