/*
 * Pairs the ammo type and damage of an inventory item, both fixed when it is built.
 */
package unnamed;

/**
 * What an item of the inventory is: the ammo type it fires (0 for none) and the damage it does.
 */
public final class ItemSlot {
    private final int ammo;
    public final int damage;

    ItemSlot(int ammo, int damage){
        this.ammo = ammo;
        this.damage = damage;
    }

    public final int ammoType(){
        return ammo;
    }
}
