/*
 * Holds a fixed table of item slots indexed by item number, and builds the description texts
 * through TextBuilder. Each format call is followed by the adds for its placeholders and then
 * writeTo or build, before the next format begins, so those calls must stay in that order.
 */
package unnamed;

/**
 * The items the player can hold, and the texts that say what an item or an upgrade does.
 */
public final class Inventory {
    /**
     * Each entry gives the ammo type and then the damage; slots[7], for example, fires ammo 3 and
     * does 30.
     */
    public static final ItemSlot slots[] = {
        new ItemSlot(0, 2), new ItemSlot(0, 4), new ItemSlot(1, 6), new ItemSlot(1, 8),
        new ItemSlot(2, 10), new ItemSlot(2, 12), new ItemSlot(2, 16), new ItemSlot(3, 30),
        new ItemSlot(0, 14), new ItemSlot(4, 24), new ItemSlot(0, 20)
    };

    public static final StringBuffer describeTool(int item){
        ItemSlot slot = slots[item];
        StringBuffer text = new StringBuffer(64);
        TextBuilder.format("Damage: %1");
        TextBuilder.addInt(slot.damage);
        TextBuilder.writeTo(text);
        // Only items with an ammo type get the second part, with the ammo's name from text table
        // 6, category 3, and the count held in Player.ammo for that type.
        if(slot.ammoType() != 0){
            TextBuilder.format("|Ammo: %1 (%2)");
            TextBuilder.addString(TextTable.get(6, 3, slot.ammoType()).name);
            TextBuilder.addInt(Player.ammo[slot.ammoType()]);
            TextBuilder.writeTo(text);
        }
        return text;
    }

    /** What upgrade level upgrade gives; -1 tells what supply 12 does. */
    public static final StringBuffer describeUpgrade(int upgrade){
        if(upgrade < 0){
            return new StringBuffer("Raises the upgrade by one level, up to the last.");
        }
        TextBuilder.format("Vitality: +%1");
        // The vitality of the whole level, 20 a level, so upgrade 3 reads +60.
        TextBuilder.addInt(Player.UPGRADE_VITALITY * upgrade);
        return new StringBuffer(TextBuilder.build());
    }
}
