/*
 * Checks the inventory screens on a fresh game. Setup starts a new game, opens the menu with the
 * left soft key and takes its row 1, screen 40. Each test opens sub-screens by row, sets Player
 * fields directly, confirms with yes, and asserts money, stocks, flags and screens. The screens
 * seen are 50 items, 51 equipment, 52 supplies, 53 upgrades, 41 to 44 shops and 48 descriptions.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The inventory lists, using supplies, the shops and the description screen. */
public class InventoryTest {

    @Before
    public void inventory(){
        Game.newGame();
        Game.press(GameCanvas.SOFT_LEFT);
        Game.choose(1);
        assertEquals(40, ScreenState.currentScreen);
    }

    static void open(int row, int screen){
        ScreenState.switchTo(40);
        Game.choose(row);
        assertEquals(screen, ScreenState.currentScreen);
    }

    static void yes(){
        // On a question screen, the row before the last answers yes.
        Game.choose(ScreenState.itemCount - 2);
    }

    @Test
    public void itemsAndEquipmentAreChosenFromTheirLists(){
        Player.add(1, 3, 1, false);
        Player.ammo[1] = 7;
        // Rows 2 and 3 list the knife, which shows noCountLabel, and the added heavy sling with
        // its 7 ammo.
        open(2, 50);
        assertEquals(4, ScreenState.itemCount);
        assertEquals("? Knife", Game.label(2));
        assertEquals(Settings.noCountLabel, Game.value(2));
        assertEquals("Heavy sling", Game.label(3));
        assertEquals("7", Game.value(3));
        Game.choose(3);
        assertEquals(3, Player.current.activeItem);
        // Choosing an item makes it active and closes the menus.
        assertEquals(0, ScreenState.currentScreen);

        Player.add(2, 2, 1, false);
        open(3, 51);
        assertEquals("? Nfst", Game.label(2));
        Game.choose(3);
        assertEquals(51, ScreenState.currentScreen);
        assertEquals("? Leather vest", Game.label(3));
        assertEquals(4, Player.current.defense);

        // Level 4 allows no items. Choosing one keeps activeItem at 0 and shows the popup text of
        // table 7, category 7, entry 23, which KEY_NUM0 closes.
        Settings.startLevel(4, false);
        Player.selectItem(0);
        open(2, 50);
        Game.choose(3);
        assertEquals(0, ScreenState.currentScreen);
        assertEquals(0, Player.current.activeItem);
        assertEquals(TextTable.get(7, 7, 23).description, Settings.popupText.toString());
        Game.press(GameCanvas.KEY_NUM0);
        assertNull(Settings.popupText);
    }

    @Test
    public void suppliesAreUsedOrSayWhyNot(){
        Player.supplies[0] = 2;
        Player.supplies[3] = 4;
        Player.health = 50;
        open(4, 52);
        assertEquals("Small potion", Game.label(2));
        assertEquals("2", Game.value(2));
        Game.choose(2);
        assertEquals(54, ScreenState.currentScreen);
        yes();
        assertEquals(52, ScreenState.currentScreen);
        // Health 50 plus a small potion gives 70. At health 100 the same potion is refused on
        // screen 55, and the count stays at 1.
        assertEquals(70, Player.health);
        assertEquals("1", Game.value(2));
        Player.health = 100;
        Game.choose(2);
        yes();
        assertEquals(55, ScreenState.currentScreen);
        assertEquals(1, Player.supplies[0]);
        Game.choose(ScreenState.itemCount - 1);
        assertEquals(52, ScreenState.currentScreen);
        for(int i = 0; i < 3; i++){
            Game.choose(3);
            yes();
        }
        // Three uses of supply 3 add 3 to speed. The fourth is refused on screen 56, leaving 4 - 3
        // = 1.
        assertEquals(Player.base.speed + 3, Player.current.speed);
        Game.choose(3);
        yes();
        assertEquals(56, ScreenState.currentScreen);
        assertEquals(1, Player.supplies[3]);

        Player.supplies[12] = 1;
        Player.keyMask = 1;
        open(5, 53);
        assertEquals("Upgrade crystal", Game.label(2));
        assertEquals(256, ScreenState.items[3].tag);
        Game.choose(3);
        assertEquals(53, ScreenState.currentScreen);
        Game.choose(2);
        yes();
        // One crystal raises upgradeLevel to 2 and vitalityMax to 120. At level 5 a crystal is
        // refused on screen 57.
        assertEquals(2, Player.upgradeLevel);
        assertEquals(120, Player.current.vitalityMax);
        Player.upgradeLevel = 5;
        Player.supplies[12] = 1;
        open(5, 53);
        Game.choose(2);
        yes();
        assertEquals(57, ScreenState.currentScreen);

        open(6, 49);
        assertEquals(TextTable.get(6, 7, 4).title, Game.label(3));
    }

    @Test
    public void shopsSellForTheirPrices(){
        short prices[] = ResourceReader.readShorts(12);
        Player.money = 1000;
        Player.itemMask |= 1 << 2;
        open(7, 41);
        assertEquals(Integer.toString(prices[0]), Game.value(2));
        assertEquals(4, ScreenState.items[2].flags & 4);
        assertEquals(0, ScreenState.items[3].flags & 4);
        assertEquals(11, ScreenState.itemCount);
        // Row 8 costs prices[6]. Buying it with 1000 leaves 1000 - prices[6], gives 1 of ammo 3,
        // sets bit 7 of itemMask and adds the price to tally[1]. The cursor stays on row 8.
        Game.choose(8);
        assertEquals(45, ScreenState.currentScreen);
        yes();
        assertEquals(41, ScreenState.currentScreen);
        assertEquals(8, ScreenState.cursor);
        assertEquals(1000 - prices[6], Player.money);
        assertEquals(1, Player.ammo[3]);
        assertTrue((Player.itemMask & 1 << 7) != 0);
        assertEquals(prices[6], Player.tally[1]);

        Player.money = 0;
        Game.choose(2);
        yes();
        // With no money the purchase is refused on screen 46.
        assertEquals(46, ScreenState.currentScreen);
        Game.choose(ScreenState.itemCount - 1);
        assertEquals(41, ScreenState.currentScreen);

        Player.money = 1000;
        Player.ammo[1] = 99;
        Game.choose(6);
        yes();
        // With ammo 1 at 99, row 6 is refused on screen 47 and costs nothing.
        assertEquals(47, ScreenState.currentScreen);
        assertEquals(1000, Player.money);

        open(8, 42);
        Game.choose(3);
        yes();
        // Buying row 3 of shop 42 leaves upgradeLevel at 3 and sets flag 4 on rows 2 and 3 but not
        // on row 4.
        assertEquals(3, Player.upgradeLevel);
        assertEquals(4, ScreenState.items[2].flags & 4);
        assertEquals(4, ScreenState.items[3].flags & 4);
        assertEquals(0, ScreenState.items[4].flags & 4);

        open(9, 43);
        Game.choose(2);
        yes();
        assertEquals(4, ScreenState.items[2].flags & 4);
        assertEquals(2, Player.equipMask);

        open(10, 44);
        // Shop 44 has 13 rows. With 99 small potions a purchase is refused on screen 47, just as
        // with full ammo.
        assertEquals(13, ScreenState.itemCount);
        Player.supplies[0] = 99;
        Game.choose(2);
        yes();
        assertEquals(47, ScreenState.currentScreen);
    }

    @Test
    public void descriptionsComeBackToTheirRow(){
        Player.add(1, 4, 1, false);
        Player.ammo[2] = 12;
        open(2, 50);
        ScreenState.cursor = 3;
        // KEY_STAR on a row opens its description, screen 48. SOFT_RIGHT or row 0 returns to the
        // screen and row it came from.
        Game.press(GameCanvas.KEY_STAR);
        assertEquals(48, ScreenState.currentScreen);
        TextEntry bow = TextTable.get(6, 1, 4);
        assertEquals(bow.title, Game.label(0));
        assertEquals(bow.description, Game.label(2));
        assertEquals("Damage: 10", Game.label(4));
        // The ammo row shows the ammo's name with ammo[2], here 12, in brackets.
        assertEquals("Ammo: Arrows (12)", Game.label(5));
        Game.press(GameCanvas.SOFT_RIGHT);
        assertEquals(50, ScreenState.currentScreen);
        assertEquals(3, ScreenState.cursor);

        open(8, 42);
        ScreenState.cursor = 4;
        Game.press(GameCanvas.KEY_STAR);
        assertEquals(Inventory.describeUpgrade(3).toString(), Game.label(4));
        Game.choose(0);
        assertEquals(42, ScreenState.currentScreen);
        assertEquals(4, ScreenState.cursor);

        Player.supplies[12] = 1;
        open(5, 53);
        ScreenState.cursor = 2;
        Game.press(GameCanvas.KEY_STAR);
        assertEquals(48, ScreenState.currentScreen);
        assertEquals(Inventory.describeUpgrade(-1).toString().substring(0, 10), Game.label(4).substring(0, 10));

        ScreenState.switchTo(40);
        ScreenState.cursor = 2;
        Game.press(GameCanvas.KEY_STAR);
        // Row 2 of screen 40 has no description, so KEY_STAR leaves the screen unchanged.
        assertEquals(40, ScreenState.currentScreen);
    }
}
