/*
 * Builds the game's menu screens and turns row choices into the next screen id. loadMenus reads a
 * binary resource into a string pool, a 5-byte command table and a 5-entry transition table.
 * applyScreenTable later turns one command record into rows of the shared ScreenState.items array,
 * so loadMenus has to run before any screen that uses it. showScreen clears the row list and fills
 * it for a screen id, resolveAction maps the chosen row to side effects and a next screen id, and
 * onSelect opens detail screen 48 for a highlighted row. Static fields carry a pending purchase,
 * consumable, level or text entry from one screen to the next, and savedCursors keeps cursor and
 * scroll per list so a list reopens where it was left.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class GameMenus {
    /**
     * Shop entries as triples of (category, id, amount). A shop row's tag is the triple's start
     * offset, so offset 12 names the fifth triple. Screens 41 to 44 each read a fixed range of
     * offsets from it.
     */
    private static final byte menuItemCodes[] = ResourceReader.readBytes(11);
    /**
     * One price per triple in menuItemCodes, found by dividing the triple offset by 3: offset 12
     * reads menuItemValues[4].
     */
    private static final short menuItemValues[] = ResourceReader.readShorts(12);
    /**
     * Five entries per menu row, filled from bytes by loadMenus: label, value and note string
     * indexes, then tag and flags. applyScreenTable finds a row at its record index times 5.
     */
    private static short transitionTable[];
    /**
     * Five bytes per menu command, filled by loadMenus and scanned by menu id in applyScreenTable.
     */
    private static byte commandTable[];
    /**
     * All menu strings joined without their zero terminators; stringOffsets and stringLengths
     * locate string n inside it.
     */
    private static String stringPool;
    private static short stringOffsets[];
    private static byte stringLengths[];
    /**
     * Offset of the shop triple waiting for confirmation on screen 45. resolveAction sets it for
     * screens 41 to 44, and loadMenus resets it to 0.
     */
    private static int pendingIndex = 0;
    /**
     * Scratch buffers that the String form of addItem clears and refills on every call before
     * handing them to the row's assign.
     */
    public static StringBuffer primaryText = new StringBuffer(48);
    private static StringBuffer secondaryText = new StringBuffer(48);
    private static StringBuffer noteText = new StringBuffer(48);
    /**
     * Level passed to Settings.startLevel when screen 13 is confirmed and the game is not
     * finished.
     */
    public static short pendingLevel = 0;
    /**
     * Supply index waiting for confirmation on screen 54; set from a row tag on screens 52 and 53.
     */
    private static byte pendingChoice = 0;
    /**
     * Body and title of the entry shown on screen 48; onSelect clears and refills both before
     * switching there.
     */
    private static StringBuffer detailText = new StringBuffer(512);
    private static StringBuffer headerText = new StringBuffer(32);
    /**
     * Text entry behind screen 48. onSelect sets it, and showScreen case 48 reads its table,
     * category and index to choose the extra section.
     */
    private static TextEntry pendingEntry = null;
    /**
     * Ten slots of (cursor, scroll) pairs: slot n uses indexes 2n and 2n+1. The slots in use are 0
     * equipment, 1 items, 2 supplies, 3 supplies 11 and 12 with keys, 4 the upgrade screen, 5
     * screen 40, and 6 to 9 the shops 41 to 44.
     */
    public static int savedCursors[] = new int[20];

    /**
     * Reads /menus.bin after an 8-byte header in three parts: the zero-terminated string pool,
     * then commandCount five-byte commands, then transitionCount five-entry transitions. Each part
     * is pulled through ResourceReader.fill, and no single fill asks for more than 256 bytes. The
     * parts are read in this fixed order, and each loop continues from where the previous one
     * stopped in the stream.
     */
    public static final boolean loadMenus(){
        InputStream in = null;
        pendingIndex = 0;
        try{
            in = App.openResource("/menus.bin");
            // header: command count, transition count, string count, string pool length
            ResourceReader.fill(in, 8);
            // The four counts are read as shorts at byte offsets 0, 2, 4 and 6 of the header just
            // filled.
            short commandCount = ResourceReader.shortAt(0);
            short transitionCount = ResourceReader.shortAt(2);
            short stringCount = ResourceReader.shortAt(4);
            short poolLength = ResourceReader.shortAt(6);
            stringOffsets = new short[stringCount];
            stringLengths = new byte[stringCount];
            StringBuffer poolBuilder = new StringBuffer(poolLength);
            // The first string starts at offset 0 of the pool. This store needs stringCount to be
            // at least 1; with 0 the array is empty.
            stringOffsets[0] = 0;
            int stringIdx = 0;
            int readPos = 0;
            // zero-terminated strings, read in chunks of 256 bytes
            while(readPos < poolLength){
                // The last chunk is cut down to what remains: a pool of 600 bytes is read as 256,
                // 256 and 88.
                int chunkSize = readPos + 256 > poolLength ? poolLength - readPos : 256;
                ResourceReader.fill(in, chunkSize);
                for(int i = 0; i < chunkSize; i++){
                    if(ResourceReader.buffer[i] == 0){
                        // A zero byte closes the current string. Its length is the pool length so
                        // far minus that string's start, and it is stored in a byte.
                        stringLengths[stringIdx] = (byte)(poolBuilder.length() - stringOffsets[stringIdx]);
                        stringIdx++;
                        // After the last terminator stringIdx equals stringCount, so no start
                        // offset is written past the end of the array.
                        if(stringIdx < stringCount){
                            stringOffsets[stringIdx] = (short)poolBuilder.length();
                        }
                    } else {
                        // Each non-zero byte is cast straight to a char and appended; no
                        // multi-byte decoding is done.
                        poolBuilder.append((char)ResourceReader.buffer[i]);
                    }
                }
                readPos += chunkSize;
            }
            stringPool = poolBuilder.toString();
            // Commands are copied byte for byte, with one nextByte call per byte of the chunk just
            // filled.
            int cmdBytes = commandCount * 5;
            commandTable = new byte[cmdBytes];
            int cmdIdx = 0;
            readPos = 0;
            while(readPos < cmdBytes){
                int chunkSize = readPos + 256 > cmdBytes ? cmdBytes - readPos : 256;
                ResourceReader.fill(in, chunkSize);
                for(int i = 0; i < chunkSize; i++){
                    commandTable[cmdIdx++] = ResourceReader.nextByte();
                }
                readPos += chunkSize;
            }
            int tableBytes = transitionCount * 5;
            // Transition bytes are widened into shorts as they are stored. applyScreenTable masks
            // the three string indexes with 0xff when it reads them back.
            transitionTable = new short[tableBytes];
            int tIdx = 0;
            readPos = 0;
            while(readPos < tableBytes){
                int chunkSize = readPos + 256 > tableBytes ? tableBytes - readPos : 256;
                ResourceReader.fill(in, chunkSize);
                for(int i = 0; i < chunkSize; i++){
                    transitionTable[tIdx++] = ResourceReader.nextByte();
                }
                readPos += chunkSize;
            }
            in.close();
            in = null;
            return true;
        } catch(IOException e){
            // A read failure goes to App.handleError with code 21. Arrays allocated before the
            // failure may be only partly filled.
            App.handleError(e, 21);
        }
        // Both the normal path and the catch path return true.
        return true;
    }

    /**
     * Rebuilds ScreenState.items for a screen id. Cursor, scroll and row count are cleared first.
     * Each case then either applies the screen's table through applyScreenTable and adds rows, or
     * adds message or text rows directly and sets layout, overlay and backScreen itself. Cases
     * that call restoreCursor do so after the table is applied, so the saved position replaces the
     * zeros set here. Ids with no case fall to default and leave an empty list.
     */
    public static final void showScreen(int screen){
        MenuItem menu[] = ScreenState.items;
        // Only itemCount is cleared; addItem and applyScreenTable reuse the existing MenuItem
        // objects from index 0.
        ScreenState.scroll = 0;
        ScreenState.cursor = 0;
        ScreenState.itemCount = 0;
        switch(screen){
            case 1:
            case 2:
            case 11:
                // Screens 1, 2 and 11 bring back the overlay kept in savedOverlay; the
                // confirmation screens below clear the overlay instead.
                ScreenState.overlay = ScreenState.savedOverlay;
                applyScreenTable(screen);
                return;

            case 8:
                ScreenState.layout = 5;
                // showMessage with cursor 0 highlights the last answer row, the one with tag 0.
                showMessage("C{ tcfqfn{\nxso vosisf c{jsi ?", 0);
                ScreenState.overlay = null;
                ScreenState.backScreen = 1;
                return;

            case 9:
                ScreenState.layout = 5;
                showMessage("Naxas] hanoco\n\nC{ tcfqfn{?", 0);
                ScreenState.overlay = null;
                ScreenState.backScreen = 1;
                return;

            case 10:
                ScreenState.layout = 5;
                showMessage("C{ tcfqfn{?", 0);
                ScreenState.overlay = null;
                ScreenState.backScreen = 1;
                return;

            case 40:
                applyScreenTable(screen);
                // The back target depends on game mode: mode 0 goes back to screen 1, any other
                // mode to screen 0.
                if(Settings.gameMode == 0){
                    ScreenState.backScreen = 1;
                } else {
                    ScreenState.backScreen = 0;
                }
                // Slot 5 is the slot resolveAction saves for screen 40.
                restoreCursor(5);
                return;

            case 50:
                applyScreenTable(screen);
                restoreCursor(1);
                // One row for each set bit among bits 0 to 10 of Player.itemMask. The row tag is
                // the item index, which resolveAction passes to Player.selectItem.
                for(int i = 0; i < 11; i++){
                    if((Player.itemMask & (1 << i)) == 0){
                        continue;
                    }
                    TextEntry te = TextTable.get(6, 1, i);
                    String itemName;
                    // The active item's name gets a two-character prefix.
                    if(Player.current.activeItem == i){
                        itemName = (new StringBuffer()).append("? ").append(te.name).toString();
                    } else {
                        itemName = te.name;
                    }
                    ItemSlot slot;
                    // Items with an ammo type show that ammo count as the value; the others show
                    // Settings.noCountLabel. Example: ammoType 2 with Player.ammo[2] at 7 shows 7.
                    if((slot = Inventory.slots[i]).ammoType() != 0){
                        addItem(itemName, Integer.toString(Player.ammo[slot.ammoType()]), 32, i, te.description);
                    } else {
                        addItem(itemName, Settings.noCountLabel, 32, i, te.description);
                    }
                }
                return;

            case 51:
                applyScreenTable(screen);
                restoreCursor(0);
                // Index 0 is always listed, with fixed text and flags 0. Indexes 1 to 8 appear
                // only when their bit in Player.equipMask is set.
                for(int i = 0; i < 9; i++){
                    if(i == 0){
                        String name;
                        if(i == Player.equipped){
                            name = "? Nfst";
                        } else {
                            name = "Nfst";
                        }
                        addItem(name, null, 0, i, "Kol]wo nf oefso");
                    } else if((Player.equipMask & (1 << i)) != 0){
                        TextEntry te = TextTable.get(6, 2, i);
                        String name;
                        if(i == Player.equipped){
                            name = (new StringBuffer()).append("? ").append(te.name).toString();
                        } else {
                            name = te.name;
                        }
                        addItem(name, null, 32, i, te.description);
                    }
                }
                return;

            case 52:
                applyScreenTable(screen);
                restoreCursor(2);
                // Supplies 0 to 10 with a positive count get a row showing the count. Zero or
                // negative counts are skipped.
                for(int i = 0; i < 11; i++){
                    byte qty;
                    if((qty = Player.supplies[i]) > 0)
                    {
                        String qtyStr = Integer.toString(qty);
                        TextEntry te;
                        addItem((te = TextTable.get(6, 0, i)).name, qtyStr, 32, i, te.description);
                    }
                }
                return;

            case 53:
                applyScreenTable(screen);
                restoreCursor(3);
                // Supplies 11 and 12 come first, then one row for each set bit among bits 0 to 2
                // of Player.keyMask.
                for(int i = 11; i < 13; i++){
                    byte qty;
                    if((qty = Player.supplies[i]) > 0)
                    {
                        String qtyStr = Integer.toString(qty);
                        TextEntry te;
                        addItem((te = TextTable.get(6, 0, i)).name, qtyStr, 32, i, te.description);
                    }
                }
                for(int i = 0; i < 3; i++){
                    if((Player.keyMask & (1 << i)) != 0){
                        TextEntry te;
                        // Key rows are tagged 256 plus the key index. resolveAction and onSelect
                        // use this to tell them from supply rows, whose tags stay below 256.
                        addItem((te = TextTable.get(6, 8, i)).name, null, 32, 256 + i, te.description);
                    }
                }
                return;

            case 49:
                applyScreenTable(screen);
                ScreenState.layout = 1;
                ScreenState.backScreen = 20;
                TextEntry upgradeEntry = TextTable.get(6, 7, Player.current.upgradeId());
                // Row 3 from the table is overwritten with the current upgrade's title and
                // description and tag 49. onSelect checks for tag 49 before opening details.
                menu[3].assign(new StringBuffer(upgradeEntry.title), null, 32, 49, new StringBuffer(upgradeEntry.description));
                restoreCursor(4);
                return;

            case 48:
                // The rows that come from inserting headerText get flag 8 added. A header row with
                // flags 73 then separates them from the inserted description.
                ScreenState.layout = 9;
                ScreenState.insertText(0, headerText);
                for(int i = 0; i < ScreenState.itemCount; i++){
                    menu[i].flags |= 8;
                }
                addItem(ScreenState.header(null), null, 73);
                ScreenState.insertText(ScreenState.itemCount, detailText);
                // Only table-6 entries get an extra section. Category 1 shows
                // Inventory.describeTool, category 7 shows describeUpgrade for its index, and
                // category 0 index 12 shows describeUpgrade(-1).
                if(pendingEntry.table == 6){
                    if(pendingEntry.category == 1){
                        addItem(ScreenState.header(null), null, 73);
                        ScreenState.insertText(ScreenState.itemCount, Inventory.describeTool(pendingEntry.index));
                    } else if(pendingEntry.category == 7){
                        addItem(ScreenState.header(null), null, 73);
                        ScreenState.insertText(ScreenState.itemCount, Inventory.describeUpgrade(pendingEntry.index));
                    } else if(pendingEntry.category == 0 && pendingEntry.index == 12){
                        addItem(ScreenState.header(null), null, 73);
                        ScreenState.insertText(ScreenState.itemCount, Inventory.describeUpgrade(-1));
                    }
                }
                return;

            // firstRow is the index of the first row added below. The ownership flags further
            // down count from it.
            case 41:
                applyScreenTable(screen);
                int firstRow = ScreenState.itemCount;
                // Offsets 0, 3, 6 and 9 give four rows priced from menuItemValues[0] to [3]. Each
                // row's tag is the triple offset.
                for(int i = 0; i <= 9; i += 3){
                    TextEntry t = TextTable.get(6, menuItemCodes[i], menuItemCodes[i + 1]);
                    String priceStr = Integer.toString(menuItemValues[i / 3]);
                    String name = t.name;
                    // A triple with category 1 and id 2, 3 or 5 gets a fixed name in place of the
                    // text table's name.
                    if(menuItemCodes[i] == 1 && menuItemCodes[i + 1] == 2){
                        name = "Odnfnn{j mfx";
                    } else if(menuItemCodes[i] == 1 && menuItemCodes[i + 1] == 3){
                        name = "Mfx Coqpal";
                    } else if(menuItemCodes[i] == 1 && menuItemCodes[i + 1] == 5){
                        name = "S\\gfl{j aqbalfs ";
                    }
                    addItem(name, priceStr, 32, i, t.description);
                }
                // Offsets 12 to 27 cover six more triples, priced from menuItemValues[4] to [9].
                for(int i = 12; i <= 27; i += 3){
                    // A triple whose id is 4 is listed only when bit 9 (0x200) of Player.itemMask
                    // is set; triples with any other id are always listed.
                    if(menuItemCodes[i + 1] != 4 || (Player.itemMask & 0x200) != 0){
                        String nameStr;
                        TextEntry t;
                        // The category 3, id 3 triple uses the description of text entry (1, 7)
                        // under a fixed name. onSelect shows the same entry, and applyEffect
                        // grants item (1, 7) with this purchase when bit 7 of itemMask is clear.
                        if(menuItemCodes[i] == 3 && menuItemCodes[i + 1] == 3){
                            t = TextTable.get(6, 1, 7);
                            nameStr = "Zjwa ufnikra";
                        } else {
                            nameStr = (t = TextTable.get(6, menuItemCodes[i], menuItemCodes[i + 1])).name;
                        }
                        String priceStr = Integer.toString(menuItemValues[i / 3]);
                        // Amounts above 1 are put after the name through the two-slot format; an
                        // amount of 1 leaves the name unchanged.
                        if(menuItemCodes[i + 2] > 1){
                            TextBuilder.format("%1 v%2");
                            TextBuilder.addString(nameStr);
                            TextBuilder.addInt(menuItemCodes[i + 2]);
                            nameStr = TextBuilder.build();
                        }
                        addItem(nameStr, priceStr, 32, i, t.description);
                    }
                }

                // These marks count on the first loop's four rows sitting at firstRow to
                // firstRow+3. Bit 0x40 marks rows 2 and 3; without it, bit 0x20 marks row 2 alone.
                if((Player.itemMask & 4) != 0){
                    menu[firstRow].flags |= 4;
                }
                if((Player.itemMask & 8) != 0){
                    menu[firstRow + 1].flags |= 4;
                }
                if((Player.itemMask & 0x40) != 0){
                    menu[firstRow + 2].flags |= 4;
                    menu[firstRow + 3].flags |= 4;
                } else if((Player.itemMask & 0x20) != 0){
                    menu[firstRow + 2].flags |= 4;
                }
                restoreCursor(6);
                return;

            case 42:
                applyScreenTable(screen);
                // Offsets 30 to 39 give four rows priced from menuItemValues[10] to [13].
                for(int i = 30; i <= 39; i += 3){
                    TextEntry t = TextTable.get(6, menuItemCodes[i], menuItemCodes[i + 1]);
                    String pointsStr = Integer.toString(menuItemValues[i / 3]);
                    int flags = 32;
                    // Flags 36 is 32 with bit 4 added. It is set on category 7 rows whose id is
                    // below Player.upgradeLevel: upgradeLevel 2 marks ids 0 and 1.
                    if(menuItemCodes[i] == 7 && Player.upgradeLevel > menuItemCodes[i + 1]){
                        flags = 36;
                    }
                    addItem(t.name, pointsStr, flags, i, t.description);
                }
                restoreCursor(7);
                return;

            case 43:
                applyScreenTable(screen);
                // Offsets 42 to 51 give four rows priced from menuItemValues[14] to [17]. A row
                // gets bit 4 when Player.equipMask has the bit for its id.
                for(int i = 42; i <= 51; i += 3){
                    TextEntry t = TextTable.get(6, menuItemCodes[i], menuItemCodes[i + 1]);
                    int flags = 32;
                    if((Player.equipMask & (1 << menuItemCodes[i + 1])) != 0){
                        flags = 36;
                    }
                    String pointsStr = Integer.toString(menuItemValues[i / 3]);
                    addItem(t.name, pointsStr, flags, i, t.description);
                }
                restoreCursor(8);
                return;

            case 44:
                applyScreenTable(screen);
                // Offsets 54 to 84 give eleven rows priced from menuItemValues[18] to [28], none
                // with extra flags.
                for(int i = 54; i <= 84; i += 3){
                    TextEntry t = TextTable.get(6, menuItemCodes[i], menuItemCodes[i + 1]);
                    String pointsStr = Integer.toString(menuItemValues[i / 3]);
                    addItem(t.name, pointsStr, 32, i, t.description);
                }
                restoreCursor(9);
                return;

            case 45:
                // Confirms the purchase of the triple at pendingIndex, with cursor 1 on the tag-1
                // answer. resolveAction case 45 then checks money and the caps of 99.
                TextEntry confirmEntry = TextTable.get(6, menuItemCodes[pendingIndex], menuItemCodes[pendingIndex + 1]);
                TextBuilder.format("Ktpis]\n%1?");
                TextBuilder.addString(confirmEntry.name);
                showMessage(TextBuilder.build(), 1);
                ScreenState.layout = 5;
                ScreenState.scroll = 0;
                return;

            case 54:
                // Names supply pendingChoice from text table (6, 0) for the same kind of
                // two-answer confirmation.
                TextEntry choiceEntry = TextTable.get(6, 0, pendingChoice);
                TextBuilder.format("Irpol]hocas] %1?");
                TextBuilder.addString(choiceEntry.name);
                showMessage(TextBuilder.build(), 1);
                ScreenState.layout = 5;
                ScreenState.scroll = 0;
                return;

            case 12:
            case 22:
                applyScreenTable(screen);
                // Screen 22 uses back 20 and layout 1; screen 12 uses back 1 and layout 7.
                if(screen == 22)
                {
                    ScreenState.backScreen = 20;
                    ScreenState.layout = 1;
                } else
                {
                    ScreenState.backScreen = 1;
                    ScreenState.layout = 7;
                }
                // Rows 1 and 2 are expected from the table, and the on/off labels are appended to
                // their value buffers.
                menu[1].value.append(onOffLabel(Settings.vibration));
                menu[2].value.append(onOffLabel(Sound.enabled));
                return;

            case 18:
            case 19:
            case 23:
            case 34:
            case 46:
            case 47:
            case 55:
            case 56:
            case 57:
                applyScreenTable(screen);
                return;

            case 33:
                ScreenState.scroll = 0;
                // The cursor is set before applyScreenTable, which leaves it alone, so row 2
                // starts highlighted.
                ScreenState.cursor = 2;
                applyScreenTable(screen);
                return;

            case 17:
                // Cursor 1 highlights the tag-1 answer. The saved overlay and backScreen -1 are
                // set after the rows are built.
                showMessage("Ckl[xis] hctk?", 1);
                ScreenState.scroll = 0;
                ScreenState.backScreen = -1;
                ScreenState.layout = 3;
                ScreenState.overlay = ScreenState.savedOverlay;
                return;

            case 35:
                ScreenState.layout = 5;
                ScreenState.scroll = 0;
                ScreenState.backScreen = 20;
                showMessage("Pfqfhaptrsis] tqocfn]?", 1);
                return;

            case 38:
                // A collection is requested before the free-memory figure is read.
                System.gc();
                applyScreenTable(screen);
                TextBuilder.format("%1K");
                // Each figure is rounded up to whole kilobytes with (x + 1023) / 1024: 1 byte
                // gives 1K, 1024 gives 1K, 1025 gives 2K. The results go into the value buffers of
                // rows 0 to 15, so table 38 must supply at least 16 rows.
                TextBuilder.addInt((App.freeMemory() + 1023) / 1024);
                TextBuilder.writeTo(menu[0].value);
                TextBuilder.format("%1K");
                TextBuilder.addString(Long.toString((App.heapLimit + 1023L) / 1024L));
                TextBuilder.writeTo(menu[1].value);
                TextBuilder.format("%1K");
                TextBuilder.addInt((App.totalMemory() + 1023) / 1024);
                TextBuilder.writeTo(menu[2].value);
                TextBuilder.format("%1K");
                TextBuilder.addString(Long.toString((App.storageFree() + 1023) / 1024));
                TextBuilder.writeTo(menu[3].value);
                TextBuilder.format("%1K");
                TextBuilder.addString(Long.toString((App.storageSize() + 1023) / 1024));
                TextBuilder.writeTo(menu[4].value);
                TextBuilder.format("%1K");
                TextBuilder.addString(Long.toString((App.recordSize + 1023) / 1024));
                TextBuilder.writeTo(menu[5].value);
                TextBuilder.format("%1K");
                TextBuilder.addInt((Stats.heapUsed + 1023) / 1024);
                TextBuilder.writeTo(menu[6].value);
                TextBuilder.format("%1K");
                TextBuilder.addInt((Stats.spriteBytes + 1023) / 1024);
                TextBuilder.writeTo(menu[7].value);
                TextBuilder.format("%1K");
                TextBuilder.addInt((Stats.tileBytes + 1023) / 1024);
                TextBuilder.writeTo(menu[8].value);
                TextBuilder.format("%1K");
                TextBuilder.addInt((Stats.mapBytes + 1023) / 1024);
                TextBuilder.writeTo(menu[9].value);
                // Row 10 shows two figures in one two-slot format, image bytes and mask bytes. Row
                // 13 adds image, mask, font and audio bytes together before rounding.
                TextBuilder.format("%1K %2");
                TextBuilder.addInt((Stats.imageBytes + 1023) / 1024);
                TextBuilder.addInt((Stats.maskBytes + 1023) / 1024);
                TextBuilder.writeTo(menu[10].value);
                TextBuilder.format("%1K");
                TextBuilder.addInt((Stats.fontBytes + 1023) / 1024);
                TextBuilder.writeTo(menu[11].value);
                TextBuilder.format("%1K");
                TextBuilder.addInt((Stats.audioBytes + 1023) / 1024);
                TextBuilder.writeTo(menu[12].value);
                TextBuilder.format("%1K");
                TextBuilder.addInt((Stats.imageBytes + Stats.maskBytes + Stats.fontBytes + Stats.audioBytes + 1023) / 1024);
                TextBuilder.writeTo(menu[13].value);
                menu[14].value.append("N-A");
                TextBuilder.format("%1K");
                TextBuilder.addInt((App.cacheBytes + 1023) / 1024);
                TextBuilder.writeTo(menu[15].value);
                ScreenState.backScreen = 36;
                return;

            case 15:
                // Two title rows and a blank row go above the totals-only statistics, and table
                // 13's rows are appended after them. The table's layout and back target are then
                // replaced by layout 4 and -1.
                addItem("Oqki & Xl]u{", null, 8);
                addItem("Hacfqzfno!", null, 8);
                addItem(null);
                showStats(false, false, true);
                applyScreenTable(13);
                ScreenState.layout = 4;
                ScreenState.overlay = null;
                ScreenState.backScreen = -1;
                return;

            case 16:
                ScreenState.layout = 4;
                ScreenState.overlay = null;
                ScreenState.backScreen = -1;
                ScreenState.scroll = 0;
                ScreenState.cursor = 0;
                showScore();
                return;

            case 3:
                ScreenState.layout = 4;
                ScreenState.overlay = null;
                ScreenState.backScreen = 1;
                showVersion();
                return;

            case 4:
                ScreenState.layout = 4;
                ScreenState.overlay = null;
                ScreenState.backScreen = 2;
                // Screens 4 to 7 show pages 5, 7, 6 and 4 of text set 9, and all go back to screen
                // 2.
                showPage(5);
                return;

            case 5:
                ScreenState.layout = 4;
                ScreenState.overlay = null;
                ScreenState.backScreen = 2;
                showPage(7);
                return;

            case 6:
                ScreenState.layout = 4;
                ScreenState.overlay = null;
                ScreenState.backScreen = 2;
                showPage(6);
                return;

            case 7:
                ScreenState.layout = 4;
                ScreenState.overlay = null;
                ScreenState.backScreen = 2;
                showPage(4);
                return;

            case 36:
                applyScreenTable(screen);
                if(Settings.gameMode == 0){
                    ScreenState.backScreen = 1;
                } else {
                    ScreenState.backScreen = 20;
                }
                // Rows 7 to 23 of table 36 show the current debug toggles. Row 12 shows
                // Settings.debugLevel as a number rather than on/off.
                menu[7].value.append(onOffLabel(Player.debugToggle7));
                menu[8].value.append(onOffLabel(Renderer.debugToggle8));
                menu[9].value.append(onOffLabel(Player.debugToggle9));
                menu[10].value.append(onOffLabel(Player.debugToggle10));
                menu[11].value.append(onOffLabel(Settings.debugToggle11));
                menu[12].value.append(Settings.debugLevel);
                menu[13].value.append(onOffLabel(Settings.debugToggle13));
                menu[14].value.append(onOffLabel(Stats.debugToggle14));
                menu[15].value.append(onOffLabel(Stats.debugToggle15));
                menu[16].value.append(onOffLabel(Stats.debugToggle16));
                menu[17].value.append(onOffLabel(Stats.debugToggle17));
                menu[18].value.append(onOffLabel(Stats.debugToggle18));
                menu[19].value.append(onOffLabel(Stats.debugToggle19));
                menu[20].value.append(onOffLabel(Settings.debugToggle20));
                menu[21].value.append(onOffLabel(Stats.debugToggle21));
                menu[22].value.append(onOffLabel(Stats.debugToggle22));
                menu[23].value.append(onOffLabel(Stats.debugToggle23));
                return;

            case 13:
                addItem("Rsasirsika", null, 8);
                // Level summary: a title row, the level statistics, then table 13's rows. Tune 9
                // plays and Settings.messageTimer is cleared.
                showStats(true, false, false);
                applyScreenTable(13);
                Sound.playTune(9);
                Settings.messageTimer = 0;
                ScreenState.layout = 4;
                ScreenState.overlay = null;
                ScreenState.backScreen = -1;
                return;

            case 25:
                ScreenState.layout = 6;
                ScreenState.backScreen = 23;
                showPage(4);
                return;

            case 26:
                // backScreen still holds the value left by the earlier screen, because showScreen
                // does not reset it. Coming from screen 20 the table is used; otherwise a
                // confirmation message with cursor 0 is shown.
                if(ScreenState.backScreen == 20)
                {
                    applyScreenTable(screen);
                } else
                {
                    showMessage("C{jsi c Dlacnof mfn[?", 0);
                }
                ScreenState.layout = 5;
                return;

            case 27:
                ScreenState.layout = 6;
                ScreenState.backScreen = 23;
                showPage(5);
                return;

            case 28:
                ScreenState.layout = 6;
                ScreenState.backScreen = 23;
                showPage(6);
                return;

            case 29:
                ScreenState.layout = 6;
                ScreenState.backScreen = 23;
                showPage(7);
                return;

            case 30:
                ScreenState.layout = 6;
                ScreenState.backScreen = 20;
                showNotes();
                return;

            case 32:
                ScreenState.layout = 5;
                ScreenState.scroll = 0;
                ScreenState.backScreen = 20;
                showMessage("Hadqthis] idqt?", 1);
                return;

            case 37:
                ScreenState.layout = 1;
                ScreenState.backScreen = 36;
                addItem("Nahae");
                // One row per level name except index 3, each tagged with the level index.
                // resolveAction case 37 starts level tag + 1.
                for(int i = 0; i < Renderer.levelNames.length; i++){
                    if(i == 3){
                        continue;
                    }
                    addItem(Renderer.levelNames[i], null, 0, i, null);
                }

                // break reaches the end of the method just as the other cases' returns do.
                break;

            case 20:
                // Cursor 1 is kept through applyScreenTable. Rows 1 and 5 get flags 5 when
                // Player.progress[0] is positive and 0 otherwise, and row 2 gets flags 5 only in
                // game mode 9. These assignments replace the table's flags.
                ScreenState.cursor = 1;
                applyScreenTable(screen);
                menu[1].flags = menu[5].flags = Player.progress[0] > 0 ? 5 : 0;
                menu[2].flags = Settings.gameMode != 9 ? 0 : 5;
                return;

            case 21:
                applyScreenTable(screen);
                // Level statistics appear only outside game mode 9; the player and totals sections
                // always appear.
                showStats(Settings.gameMode != 9, true, true);
                return;

            default:
                break;
        }
    }

    /**
     * Handles the choice of row on screen and returns the screen to show next. Besides real screen
     * ids it returns 0, and -1 after Settings.changeState(17). Returning ScreenState.currentScreen
     * stays on the screen, and returning ScreenState.backScreen goes back. Confirmations rely on
     * showMessage: its first answer row has tag 1 and its second tag 0, and message lines also
     * carry tag 0, so picking a message line acts like the second answer.
     */
    public static final int resolveAction(int screen, int row){
        // tag is the selected row's tag, or 0 when the row has an empty label. Many cases use
        // it as a yes/no answer or as the next screen id.
        int tag = 0;
        if(ScreenState.items[row].label.length() != 0){
            tag = ScreenState.items[row].tag;
        }
        int slot = 0;
        switch(screen){
            case 1:
                // Row 0 continues through screen 11 when a save exists. Otherwise it starts a new
                // game at once, and break makes the result 0.
                if(row == 0){
                    if(Renderer.hasSavedGame()){
                        return 11;
                    }
                    startGame(true);
                } else if(row == 1){
                    return 12;
                } else if(row == 2){
                    return 2;
                } else if(row == 3){
                    return 3;
                } else if(row == 4){
                    return 8;
                }
                break;

            case 3:
                return 1;

            case 2:
                switch(row){
                    case 0:
                        return ScreenState.backScreen;

                    case 1:
                        return 7;

                    case 2:
                        return 4;

                    case 3:
                        return 5;

                    case 4:
                        return 6;

                    case 5:
                        Settings.changeState(17);
                        return -1;
                }
                break;

            case 4:
            case 5:
            case 6:
            case 7:
                return 2;

            case 17:
                // Only the tag-1 answer turns sound on; both answers go to screen 1.
                if(tag == 1){
                    Sound.enabled = true;
                }
                return 1;

            case 21:
                if(row == 0){
                    return 20;
                }
                return 21;

            case 8:
                if(tag == 1){
                    // On the tag-1 answer the app is shut down, and 8 is still returned.
                    App.instance.shutdown();
                    return 8;
                }
                return 1;

            case 9:
                if(tag == 1){
                    // The save is cleared before startGame(true), and break makes the result 0.
                    Renderer.clearSave();
                    Settings.messageTimer = 0;
                    startGame(true);
                    break;
                }
                return 1;

            case 12:
            case 22:
                switch(row){
                    case 0:
                        // returnToMenu restarts loading before the back target is returned.
                        returnToMenu();
                        return ScreenState.backScreen;

                    case 1:
                        // Vibration is flipped, a 500 vibrate call follows when it is turned on,
                        // and the row's value text is rewritten in place. Returning currentScreen
                        // stays on this screen.
                        Settings.vibration = !Settings.vibration;
                        if(Settings.vibration){
                            Settings.vibrate(0, 0, 500);
                        }
                        ScreenState.items[row].value.setLength(0);
                        ScreenState.items[row].value.append(onOffLabel(Settings.vibration));
                        return ScreenState.currentScreen;

                    case 2:
                        Sound.enabled = !Sound.enabled;
                        if(Sound.enabled){
                            // With sound turned on, the sound played depends on backScreen: 20
                            // plays 8 with 0, anything else plays 10 with 1. Turning sound off
                            // stops and releases it.
                            if(ScreenState.backScreen == 20){
                                Sound.play(8, 0);
                            } else {
                                Sound.play(10, 1);
                            }
                        } else {
                            Sound.stop();
                            Sound.release();
                        }
                        ScreenState.items[row].value.setLength(0);
                        ScreenState.items[row].value.append(onOffLabel(Sound.enabled));
                        return ScreenState.currentScreen;
                }
                return ScreenState.currentScreen;

            case 10:
            default:
                return 0;

            case 19:
                // Tag 0 begins task 7 with a label plus Settings.labelSuffix. Tag 2 goes back, and
                // any other tag ends the session and returns screen 1.
                if(tag == 0){
                    Settings.beginTask(7, (new StringBuffer()).append("Rovqanfnif").append(Settings.labelSuffix).toString());
                    return 0;
                }
                if(tag == 2){
                    return ScreenState.backScreen;
                }
                Settings.endSession(false);
                return 1;

            case 20:
                // backScreen is set to 0 before the row is handled. Row 10 sets it to 20, so going
                // back from the next screen returns here.
                ScreenState.backScreen = 0;
                if(row == 3){
                    Settings.beginTask(3, (new StringBuffer()).append("Rovqanfnif").append(Settings.labelSuffix).toString());
                    return 0;
                }
                if(row == 4){
                    if(Renderer.hasSavedGame()){
                        // Row 4 asks for confirmation on screen 32 when a save exists, and goes to
                        // 33 otherwise.
                        return 32;
                    } else {
                        return 33;
                    }
                }
                if(row == 5){
                    Settings.changeState(5);
                } else if(row == 10){
                    ScreenState.backScreen = 20;
                }
                // All other rows return their tag as the next screen id. Row 5 changes state first
                // and still returns its tag.
                return tag;

            case 11:
                if(row == 0){
                    startGame(false);
                    break;
                }
                if(row != 1){
                    return ScreenState.backScreen;
                }
                if(Renderer.hasSavedGame()){
                    return 9;
                }
                startGame(true);
                break;

            case 13:
                // Once Settings.gameFinished is set, screen 15 follows; otherwise pendingLevel
                // starts with true.
                if(Settings.gameFinished){
                    return 15;
                }
                Settings.startLevel(pendingLevel, true);
                return 0;

            case 23:
                switch(row){
                    case 0:
                        return ScreenState.backScreen;

                    case 1:
                    // Row 1 and any unknown row break to the final return of 0.
                    default:
                        break;

                    case 2:
                        return 25;

                    case 3:
                        return 27;

                    case 4:
                        return 29;

                    case 5:
                        return 28;

                    case 6:
                        Settings.changeState(17);
                        return -1;
                }
                break;

            case 15:
                return 16;

            case 16:
                Settings.changeState(17);
                return 0;

            case 25:
            case 27:
            case 28:
            case 29:
                return 23;

            case 26:
                if(ScreenState.backScreen == 20){
                    if(tag == 0){
                        Settings.beginTask(7, (new StringBuffer()).append("Rovqanfnif").append(Settings.labelSuffix).toString());
                        return 0;
                    }
                    if(tag == 2){
                        return ScreenState.backScreen;
                    }
                    Settings.endSession(false);
                } else {
                    if(tag != 1){
                        return ScreenState.backScreen;
                    }
                    Settings.endSession(false);
                }
                return 1;

            case 30:
                return 20;

            case 18:
                if(tag == 0){
                    // Tag 0 copies the checkpoint coordinates into the state position, resets the
                    // level, restores the player and changes to state 3. Tag 1 opens 19 with back
                    // 18, and any other tag ends with 0.
                    Settings.stateX = Settings.checkpointX;
                    Settings.stateY = Settings.checkpointY;
                    Settings.stateZ = Settings.checkpointZ;
                    Settings.resetLevel();
                    Player.restoreCheckpoint();
                    Settings.changeState(3);
                } else if(tag == 1){
                    ScreenState.backScreen = 18;
                    return 19;
                }
                break;

            case 33:
                return ScreenState.backScreen;

            case 32:
                if(tag == 1){
                    Settings.startTask(Settings.resumeState(), (new StringBuffer()).append("Hadqthka idq{").append(Settings.labelSuffix).toString());
                    Notice.show("Idqa hadqtgafsr\\");
                } else {
                    return 20;
                }
                break;

            case 34:
                // This switch reads the row's own tag even when its label is empty, unlike the tag
                // variable.
                switch(ScreenState.items[row].tag){
                    case 0:
                        // Tag 0 resumes the saved game, or goes to 33 when there is none. Tag 1
                        // starts task 2, and tag 2 opens screen 26.
                        if(Renderer.hasSavedGame()){
                            Settings.startTask(Settings.resumeState(), (new StringBuffer()).append("Hadqthka idq{").append(Settings.labelSuffix).toString());
                        } else {
                            return 33;
                        }
                        break;

                    case 1:
                        Settings.startTask(2, (new StringBuffer()).append("Pfqfhaptrk").append(Settings.labelSuffix).toString());
                        break;

                    case 2:
                        return 26;
                }
                break;

            case 35:
                if(tag == 1){
                    Settings.startTask(2, (new StringBuffer()).append("Hadqthka idq{").append(Settings.labelSuffix).toString());
                    Notice.show("Idqa hadqtgafsr\\");
                } else {
                    return 20;
                }
                break;

            case 36:
                if(row > 5){
                    ScreenState.currentScreen = 0;
                }
                switch(row){
                    case 0:
                        return ScreenState.backScreen;

                    case 1:
                        return 38;

                    case 2:
                        return 37;

                    case 3:
                        return 36;

                    case 4:
                        Player.heal(Player.maxHealth - Player.health);
                        return 36;

                    case 5:
                        // 2047 sets bits 0 to 10 and 511 sets bits 0 to 8, the same ranges the
                        // item and equipment lists in showScreen scan.
                        Player.itemMask = 2047;
                        Player.equipMask = 511;
                        for(int i = 0; i < 5; i++){
                            Player.give(3, i, 10);
                        }

                        // Each of the 13 supply indexes gets 5, after ammo types 0 to 4 got 10
                        // each. Category 4 id 0, which applyEffect charges prices against, then
                        // gets 1000.
                        for(int i = 0; i < 13; i++){
                            Player.give(0, i, 5);
                            Settings.itemNotice = 0;
                        }

                        Player.give(4, 0, 1000);
                        return 36;

                    case 6:
                        Renderer.setRegion(0, 0, 32, 32);
                        return 36;

                    case 7:
                        Player.debugToggle7 = !Player.debugToggle7;
                        return 36;

                    case 8:
                        Renderer.debugToggle8 = !Renderer.debugToggle8;
                        return 36;

                    case 9:
                        Player.debugToggle9 = !Player.debugToggle9;
                        Renderer.refresh();
                        return 36;

                    case 10:
                        Player.debugToggle10 = !Player.debugToggle10;
                        return 36;

                    case 11:
                        Settings.debugToggle11 = !Settings.debugToggle11;
                        return 36;

                    case 12:
                        int nextLevel;
                        // Steps debugLevel upward and wraps past 15 back to 2: 14 becomes 15, 15
                        // becomes 2.
                        if((nextLevel = Settings.debugLevel + 1) > 15){
                            nextLevel = 2;
                        }
                        Settings.setDebugLevel(nextLevel);
                        Renderer.refresh();
                        return 36;

                    case 13:
                        Settings.debugToggle13 = !Settings.debugToggle13;
                        return 36;

                    case 14:
                        Stats.debugToggle14 = !Stats.debugToggle14;
                        return 36;

                    case 15:
                        Stats.debugToggle15 = !Stats.debugToggle15;
                        return 36;

                    case 16:
                        Stats.debugToggle16 = !Stats.debugToggle16;
                        return 36;

                    case 17:
                        Stats.debugToggle17 = !Stats.debugToggle17;
                        return 36;

                    case 18:
                        Stats.debugToggle18 = !Stats.debugToggle18;
                        return 36;

                    case 19:
                        Stats.debugToggle19 = !Stats.debugToggle19;
                        return 36;

                    case 20:
                        Settings.debugToggle20 = !Settings.debugToggle20;
                        return 36;

                    case 21:
                        Stats.debugToggle21 = !Stats.debugToggle21;
                        return 36;

                    case 22:
                        Stats.debugToggle22 = !Stats.debugToggle22;
                        return 36;

                    case 23:
                        Stats.debugToggle23 = !Stats.debugToggle23;
                        return 36;
                }
                break;

            case 37:
                if(row == 0){
                    return ScreenState.backScreen;
                }
                // Row 0 is the back row. Level rows are tagged with their index, so index 0 starts
                // level 1.
                Settings.startLevel(1 + tag, false);
                break;

            case 38:
                return 36;

            case 45:
                if(tag == 0){
                    return ScreenState.backScreen;
                }
                // The triple at pendingIndex is checked before buying. Too little money goes to
                // 46. An ammo count (category 3) or supply count (category 0) already at 99 goes
                // to 47. Otherwise applyEffect charges and grants it.
                byte category = menuItemCodes[pendingIndex];
                byte id = menuItemCodes[pendingIndex + 1];
                short price = menuItemValues[pendingIndex / 3];
                if(Player.money < price){
                    return 46;
                } else if (category == 3 && Player.ammo[id] == 99){
                    return 47;
                } else if (category == 0 && Player.supplies[id] == 99){
                    return 47;
                } else {
                    applyEffect(pendingIndex);
                    return ScreenState.backScreen;
                }

            case 46:
                return ScreenState.backScreen;

            case 47:
                return ScreenState.backScreen;

            case 48:
                return ScreenState.backScreen;

            case 40:
                saveCursor(5);
                return tag;

            // The cases fall through to pick a cursor slot: 41 gives 6, 42 gives 7, 43 gives 8 and
            // 44 gives 9. The later cases keep a slot that is already set. These slots match the
            // restoreCursor calls in showScreen.
            case 41:
                slot = 6;
                // fall through

            case 42:
                if(slot == 0){
                    slot = 7;
                }
                // fall through

            case 43:
                if(slot == 0){
                    slot = 8;
                }
                // fall through

            case 44:
                if(slot == 0){
                    slot = 9;
                }
                saveCursor(slot);
                // Row 0 is the back row and returns without changing backScreen.
                if(row == 0){
                    return ScreenState.backScreen;
                }
                // The shop becomes backScreen, so screen 45 and the 46 and 47 results return to
                // it. The row's tag, which is the triple offset, becomes pendingIndex.
                ScreenState.backScreen = screen;
                pendingIndex = tag;
                return 45;

            case 49:
                saveCursor(4);
                return tag;

            case 50:
                saveCursor(1);
                // Rows 0 and 1 come from the table and return their tags; later rows are item
                // rows. In game mode 9 a non-zero item shows popup text (7, 7, 23) instead of
                // being selected.
                if(row > 1){
                    if(tag != 0 && Settings.gameMode == 9){
                        Settings.showPopup(null, new StringBuffer(TextTable.get(7, 7, 23).description), 1, 0);
                    } else {
                        Player.selectItem(tag);
                    }
                    return 0;
                } else {
                    return tag;
                }

            case 51:
                saveCursor(0);
                if(row > 1){
                    Player.selectEquipment(tag);
                    ScreenState.currentScreen = 0;
                    return 51;
                } else {
                    return tag;
                }

            case 52:
                saveCursor(2);
                if(row > 1){
                    // The supply index waits in pendingChoice for screen 54, which comes back here
                    // through backScreen 52.
                    pendingChoice = (byte)tag;
                    ScreenState.backScreen = 52;
                    return 54;
                } else {
                    return tag;
                }

            case 53:
                saveCursor(3);
                if(row > 1){
                    // Tags of 256 and above are key rows; nothing is used, and the screen stays on
                    // 53.
                    if(tag < 256){
                        pendingChoice = (byte)tag;
                        ScreenState.backScreen = 53;
                        return 54;
                    } else {
                        return 53;
                    }
                } else {
                    return tag;
                }

            case 54:
                if(tag == 1){
                    // Tag 1 uses the supply and updates the renderer. If Settings.playState is no
                    // longer 2, the result is 0. When nothing was consumed, supplies 0 and 1 go to
                    // 55, supply 12 to 57 and any other to 56. A successful use drops through to
                    // return backScreen.
                    boolean consumed = Player.useConsumable(pendingChoice);
                    Renderer.update(true);
                    if(Settings.playState != 2){
                        return 0;
                    }
                    if(!consumed){
                        if(pendingChoice == 1 || pendingChoice == 0){
                            return 55;
                        } else if(pendingChoice == 12){
                            return 57;
                        } else {
                            return 56;
                        }
                    }
                } else {
                    return ScreenState.backScreen;
                }
                // fall through

            case 55:
            case 56:
            case 57:
                return ScreenState.backScreen;
        }
        // Cases that break end here with 0.
        return 0;
    }

    /**
     * A new game resets the run state and goes to state 9. Otherwise the saved state is resumed.
     */
    private static final void startGame(boolean newGame){
        // Both overlays are dropped for new and resumed games alike.
        ScreenState.overlay = null;
        ScreenState.savedOverlay = null;
        if(newGame){
            Renderer.offset = 0;
            Settings.frameCounter = 0;
            Settings.gameMode = 0;
            Settings.subMode = 0;
            Player.resetInventory();
            Player.deaths = 0;
            Player.lastCheck = 0;
            Player.comboCount = 0;
            Player.streak = 0;
            Settings.changeState(9);
        } else {
            // Resuming starts the task from Settings.resumeState() with a label plus
            // Settings.labelSuffix.
            Settings.startTask(Settings.resumeState(), (new StringBuffer()).append("Hadqthka idq{").append(Settings.labelSuffix).toString());
        }
    }

    /**
     * Adds one row with flags 9 per newline-separated line of message, then a blank row, then two
     * answer rows tagged 1 and 0. cursor 1 highlights the tag-1 row, and any other value
     * highlights the tag-0 row. Example, starting from an empty list: a message with one newline
     * gives two text rows, the blank row and two answers, so itemCount is 5 and cursor 1 selects
     * row 3.
     */
    private static final void showMessage(String message, int cursor){
        if(message.indexOf(10) >= 0){
            int start = 0;
            int idx;
            while((idx = message.indexOf(10, start)) >= 0){
                addItem(message.substring(start, idx), null, 9);
                start = idx + 1;
            }
            addItem(message.substring(start), null, 9);
        } else {
            addItem(message, null, 9);
        }
        // The casts pick the StringBuffer overload, which passes null label and value straight on
        // to assign.
        addItem((StringBuffer)null, (StringBuffer)null, 9);
        addItem("Ea ", null, 8, 1, null);
        addItem("Nfs", null, 8, 0, null);
        if(cursor == 1){
            ScreenState.cursor = ScreenState.itemCount - 2;
        } else {
            ScreenState.cursor = ScreenState.itemCount - 1;
        }
    }

    private static final void showPage(int page){
        // The whole text set 9 is read on every call, and only one page of it is used.
        StringBuffer pages[] = ResourceReader.readTexts(9);
        addTextLines(pages[page]);
        Settings.setSoftKeys("Nahae", "Ealff");
    }

    private static final void showVersion(){
        String version;
        // The version comes from an application property and falls back to 1.0 when the property
        // is absent.
        if((version = App.instance.getAppProperty("Cfqri\\ mielfsa")) == null){
            version = "1.0";
        }
        addItem(ScreenState.header("Cfqri\\"), null, 8);
        addItem("Oqki & Xl]u{", null, 0);
        TextBuilder.format("c %1");
        TextBuilder.addString(version);
        addItem(TextBuilder.build(), null, 0);
        addItem(null);
        showPage(3);
    }

    /**
     * Picks a rank from the score: 15500 and above gives rank 4, 10500 to 15499 rank 3, 8000 to
     * 10499 rank 2, and anything lower rank 1, so 9000 gets rank 2. Rows 2 and 3 of table 16 are
     * rewritten with score and rank and the rank text is added. Every row so far then gets flags 9
     * added, and one final row follows.
     */
    private static final void showScore(){
        int score = Player.score();
        StringBuffer rank;
        StringBuffer rankText;
        if(score >= 15500){
            rank = Settings.rankTitle4;
            rankText = Settings.rankText4;
        } else if(score >= 10500){
            rank = Settings.rankTitle3;
            rankText = Settings.rankText3;
        } else if(score >= 8000){
            rank = Settings.rankTitle2;
            rankText = Settings.rankText2;
        } else {
            rank = Settings.rankTitle1;
            rankText = Settings.rankText1;
        }
        applyScreenTable(16);
        ScreenState.layout = 8;
        ScreenState.items[2].label.setLength(0);
        ScreenState.items[2].label.append("Oxki: ").append(score);
        ScreenState.items[3].label.setLength(0);
        ScreenState.items[3].label.append("Qand: ").append(rank);
        addTextLines(rankText);
        addItem(null);
        for(int i = 0; i < ScreenState.itemCount; i++){
            ScreenState.items[i].flags |= 9;
        }
        addItem("Pqoeolgis]", null, 8);
    }

    private static final void showNotes(){
        // Rows are filled here with set directly rather than through addItem, and each note is
        // followed by a blank row.
        ScreenState.items[ScreenState.itemCount++].set(Stats.notesTitle, null, 8);
        ScreenState.items[ScreenState.itemCount++].set(ScreenState.header(null), null, 73);
        for(int i = 0; i < Player.noteCount; i++){
            addTextLines(Stats.notes[Player.noteIds[i]]);
            ScreenState.items[ScreenState.itemCount++].set(null, null, 0);
        }

        // Scrolls so the last page shows. If the viewport height is 226 and GameCanvas.ROW is 20,
        // 10 rows fit, and 25 rows give scroll 15. The cursor starts on the first visible row.
        int itemsPerPage = (Settings.viewport[3] - 26) / GameCanvas.ROW;
        ScreenState.scroll = ScreenState.itemCount - itemsPerPage;
        ScreenState.cursor = ScreenState.scroll;
        // When every row fits, the difference is negative and both values go back to 0.
        if(ScreenState.cursor < 0 || ScreenState.scroll < 0){
            ScreenState.cursor = 0;
            ScreenState.scroll = 0;
        }
    }

    // wraps the text and adds one item per '|'-separated line; lines starting with '=' are headers
    private static final void addTextLines(StringBuffer buf){
        // Wraps into the shared Settings.scratch buffer, which is cleared first.
        StringBuffer wbuf = Settings.scratch;
        wbuf.setLength(0);
        Formatter.wrap(buf, Settings.textWidth, wbuf);
        String text = wbuf.toString();
        int start = 0;
        int idx;
        while((idx = text.indexOf('|', start)) >= 0){
            String line;
            // Empty segments between two bars still become empty plain rows; the length check
            // keeps charAt off an empty line.
            if((line = text.substring(start, idx)).length() > 0 && line.charAt(0) == '='){
                addItem(ScreenState.header(line.substring(1)), null, 10);
            } else {
                addItem(line, null, 2);
            }
            start = idx + 1;
        }
        // A trailing segment is added only when text remains after the last bar, so text ending in
        // '|' adds no empty row. The same check keeps charAt(0) in range.
        if(start < text.length()){
            String line;
            if((line = text.substring(start)).charAt(0) == '='){
                addItem(ScreenState.header(line.substring(1)), null, 10);
            } else {
                addItem(line, null, 2);
            }
        }
    }

    /**
     * Adds up to three sections in a fixed order: player, level, totals. Stat rows carry flags 256
     * and a note, and level names carry flags 384.
     */
    private static final void showStats(boolean levelStats, boolean playerStats, boolean totalStats){
        // elapsed is only used by the level-stats section.
        int elapsed = App.time - Renderer.levelStart;
        if(playerStats){
            addItem(ScreenState.header("Idqok"), null, 73);
            TextBuilder.format("%1 %2");
            TextBuilder.addInt(Player.current.vitality);
            TextBuilder.addInt(Player.current.vitalityMax);
            addItem("Heoqoc]f:", TextBuilder.build(), 256, 0, "Sfktz--Makr heoqoc]f");
            TextBuilder.format("%1 %2");
            TextBuilder.addInt(Player.current.defense);
            TextBuilder.addInt(Player.current.defenseMax());
            addItem("Bqon\\:", TextBuilder.build(), 256, 0, "Sfktz--Makr bqon\\");
            addItem("Holoso:", Integer.toString(Player.money), 256, 0, "Crfdo efnfd");
            addItem("Tqocfn]:", Integer.toString(Player.experience), 256, 0, "Sfktzij tqocfn]");
            addItem("sfk. UQ:", Integer.toString(Player.health), 256, 0, "Sfktzff UQ");
            addItem("UQ rlfe:", Integer.toString(Player.maxHealth), 256, 0, "UQ el\\ rle tqocn\\");
            int delta;
            String value;
            // Each attribute shows the base value with the signed difference from it: base 10 and
            // current 13 give 10+3, current 8 gives 10-2, and equal values give 10. The inner sign
            // test always matches the branch it sits in.
            if((delta = Player.current.speed - Player.base.speed) > 0){
                value = (new StringBuffer()).append(Player.base.speed).append(delta <= 0 ? "-" : "+").append(delta).toString();
            } else if(delta < 0){
                value = (new StringBuffer()).append(Player.base.speed).append(delta <= 0 ? "-" : "+").append(-delta).toString();
            } else {
                value = Integer.toString(Player.base.speed);
            }
            addItem("Hazisa:", value, 256, 0, "Kol--co bqoni");
            if((delta = Player.current.strength - Player.base.strength) > 0){
                value = (new StringBuffer()).append(Player.base.strength).append(delta <= 0 ? "-" : "+").append(delta).toString();
            } else if(delta < 0){
                value = (new StringBuffer()).append(Player.base.strength).append(delta <= 0 ? "-" : "+").append(-delta).toString();
            } else {
                value = Integer.toString(Player.base.strength);
            }
            addItem("Rila:", value, 256, 0, "Rila napaefni\\");
            if((delta = Player.current.endurance - Player.base.endurance) > 0){
                value = (new StringBuffer()).append(Player.base.endurance).append(delta <= 0 ? "-" : "+").append(delta).toString();
            } else if(delta < 0){
                value = (new StringBuffer()).append(Player.base.endurance).append(delta <= 0 ? "-" : "+").append(-delta).toString();
            } else {
                value = Integer.toString(Player.base.endurance);
            }
            addItem("Soxnors]:", value, 256, 0, "Wanr poqahis]");
        }
        if(levelStats){
            addItem(ScreenState.header("Xsos tqocfn]"), null, 73);
            addItem("Cqfm\\:", Player.formatTime(elapsed), 256, 0, "Cqfm\\ posqaxfno");
            Player.updateFound();
            TextBuilder.format("%1 %2");
            TextBuilder.addInt(Player.found[0]);
            TextBuilder.addInt(Player.found[1]);
            addItem("Rfkqfsoc:", TextBuilder.build(), 256, 0, "Rfkqfsoc oskq{so");
            Player.updateDefeated();
            TextBuilder.format("%1 %2");
            TextBuilder.addInt(Player.defeated[0]);
            TextBuilder.addInt(Player.defeated[1]);
            addItem("Monrsq{:", TextBuilder.build(), 256, 0, "Monrsqoc tbiso");
            addItem("Uoeoc:", Integer.toString(Player.kills), 256, 0, "Uoeoc posqaxfno");
            addItem("UQ poltxfno:", Integer.toString(Player.hpGained), 256, 0, "UQ poltxfno");
        }
        if(totalStats){
            // The totals header uses a different label when another section sits above it.
            if(playerStats || levelStats){
                addItem(ScreenState.header("Cfhef"), null, 73);
            } else {
                addItem(ScreenState.header("Rsasirsika"), null, 73);
            }
            addItem("Cqfm\\:", Player.formatTime(Player.playTime + (App.time - Player.sessionStart)), 256, 0, "Obzff cqfm\\ idq{");
            // Experience is added here only when the player section, which already lists it, is
            // absent.
            if(!playerStats){
                addItem("Tqocfn]:", Integer.toString(Player.experience), 256, 0, "Sfktzij tqocfn]");
            }
            addItem("Uoeoc:", Integer.toString(Player.totalKills), 256, 0, "Crfdo voeoc");
            addItem("Rmfqsfj:", Integer.toString(Player.deaths), 256, 0, "Crfdo rmfqsfj");
            addItem("Crfdo holosa:", Integer.toString(Player.tally[0]), 256, 0, "Crfdo holosa najefno");
            addItem("Posqaxfno holosa:", Integer.toString(Player.tally[1]), 256, 0, "Crfdo holosa posqfxfno");
            addItem("Ltxyij teaq:", Integer.toString(Player.tally[2]), 256, 0, "Ram{j ril]n{j teaq");
            addItem("Crfdo tqona:", Integer.toString(Player.tally[3]), 256, 0, "Crfdo pocqfgefnij");
            addItem("Sqtp{:", Integer.toString(Player.tally[5]), 256, 0, "Sqtpoc tnixsogfno");
            addItem("C{piso:", Integer.toString(Player.tally[4]), 256, 0, "Crfdo c{piso");
            addItem(ScreenState.header("100% Tbijrsc"), null, 73);
            // Bits 0 to 8 of completedLevels, and of clearedLevels below, each add the matching
            // level name. An empty mask adds a single fixed row instead.
            if(Player.completedLevels != 0){
                for(int i = 0; i < 9; i++){
                    if((Player.completedLevels & (1 << i)) != 0){
                        addItem(Renderer.levelNames[i], null, 384);
                    }
                }

            } else {
                addItem("Nfst", null, 128);
            }
            addItem("100% Rfkqfsoc", null, 73);
            if(Player.clearedLevels != 0){
                for(int i = 0; i < 9; i++){
                    if((Player.clearedLevels & (1 << i)) != 0){
                        addItem(Renderer.levelNames[i], null, 384);
                    }
                }

            } else {
                addItem("Nfst", null, 384);
            }
        }
    }

    /**
     * Buys the shop triple at offset: sound 8 plays, the price is taken through category 4 id 0,
     * and amount of category/id is added. Example: a triple (0, 5, 3) at offset 54 with
     * menuItemValues[18] of 40 costs 40 and adds 3 of supply 5.
     */
    private static final void applyEffect(int offset){
        byte category = menuItemCodes[offset];
        byte id = menuItemCodes[offset + 1];
        short price = menuItemValues[offset / 3];
        byte amount = menuItemCodes[offset + 2];
        Sound.play(8, 0);
        Player.add(4, 0, -price, false);
        Player.add(category, id, amount, false);
        // Buying category 3 id 3 also adds item (1, 7) when bit 7 of itemMask is clear. This is
        // the same entry the shop shows for that triple.
        if(category == 3 && id == 3){
            if((Player.itemMask & 0x80) == 0){
                Player.add(1, 7, 1, false);
                return;
            }
        } else if(category == 1 && (id == 4 || id == 5 || id == 6)){
            // Category 1 items 4, 5 and 6 come with 20 of ammo type 2.
            Player.add(3, 2, 20, false);
        }
    }

    /**
     * slot has to be 0 to 9 to stay inside the 20-entry array.
     */
    private static final void saveCursor(int slot){
        savedCursors[slot * 2] = ScreenState.cursor;
        savedCursors[slot * 2 + 1] = ScreenState.scroll;
    }

    /**
     * Reads back the pair saveCursor stored; a slot that was never saved gives 0 and 0.
     */
    private static final void restoreCursor(int slot){
        ScreenState.cursor = savedCursors[slot * 2];
        ScreenState.scroll = savedCursors[slot * 2 + 1];
    }

    /**
     * Opens detail screen 48 for the highlighted row. Rows 0 and 1 of the list screens are
     * skipped. For other rows the cursor is saved to the screen's slot so the list reopens in
     * place, and the row's tag picks the text entry the same way showScreen built the row. With an
     * entry chosen, its title and description fill headerText and detailText, backScreen becomes
     * this screen, and screen 48 is shown. Otherwise only the cleared buffers change.
     */
    public static final void onSelect(int screen, int index){
        MenuItem item = ScreenState.items[index];
        detailText.setLength(0);
        headerText.setLength(0);
        pendingEntry = null;
        switch(screen){
            case 41:
                if(index > 1){
                    saveCursor(6);
                    // The category 3, id 3 triple uses entry (1, 7), as on the shop list.
                    if(menuItemCodes[item.tag] == 3 && menuItemCodes[item.tag + 1] == 3){
                        pendingEntry = TextTable.get(6, 1, 7);
                        break;
                    }
                    pendingEntry = TextTable.get(6, menuItemCodes[item.tag], menuItemCodes[item.tag + 1]);
                }
                break;

            case 42:
                if(index > 1){
                    saveCursor(7);
                    pendingEntry = TextTable.get(6, menuItemCodes[item.tag], menuItemCodes[item.tag + 1]);
                }
                break;

            case 43:
                if(index > 1){
                    saveCursor(8);
                    pendingEntry = TextTable.get(6, menuItemCodes[item.tag], menuItemCodes[item.tag + 1]);
                }
                break;

            case 44:
                if(index > 1){
                    saveCursor(9);
                    pendingEntry = TextTable.get(6, menuItemCodes[item.tag], menuItemCodes[item.tag + 1]);
                }
                break;

            case 49:
                // Only the row given tag 49 in showScreen case 49 has details.
                if(item.tag == 49){
                    saveCursor(4);
                    pendingEntry = TextTable.get(6, 7, Player.current.upgradeId());
                }
                break;

            case 50:
                if(index > 1){
                    saveCursor(1);
                    pendingEntry = TextTable.get(6, 1, item.tag);
                }
                break;

            case 51:
                if(index > 1){
                    saveCursor(0);
                    pendingEntry = TextTable.get(6, 2, item.tag);
                }
                break;

            case 52:
                if(index > 1){
                    saveCursor(2);
                    pendingEntry = TextTable.get(6, 0, item.tag);
                }
                break;

            case 53:
                if(index > 1){
                    saveCursor(3);
                    // Tags over 255 are key rows, built as 256 plus the key index.
                    if(item.tag > 255){
                        pendingEntry = TextTable.get(6, 8, item.tag - 256);
                    } else {
                        pendingEntry = TextTable.get(6, 0, item.tag);
                    }
                }
                break;
        }
        if(pendingEntry == null){
            return;
        }
        headerText.append(pendingEntry.title);
        detailText.append(pendingEntry.description);
        ScreenState.backScreen = screen;
        ScreenState.switchTo(48);
    }

    /**
     * Shorthand overloads that default value, flags, tag and note to null or 0.
     */
    private static final void addItem(String label){
        addItem(label, null, 0, 0, null);
    }

    private static final void addItem(String label, String value, int flags){
        addItem(label, value, flags, 0, null);
    }

    private static final void addItem(StringBuffer label, StringBuffer value, int flags)
    {
        addItem(label, value, flags, 0, null);
    }

    /**
     * Passes the buffers to the next free row and advances itemCount. itemCount has to stay below
     * the length of ScreenState.items.
     */
    private static final void addItem(StringBuffer label, StringBuffer value, int flags, int tag, StringBuffer note){
        ScreenState.items[ScreenState.itemCount++].assign(label, value, flags, tag, note);
    }

    /**
     * A null argument leaves the matching scratch buffer empty, so assign always receives non-null
     * buffers from this overload.
     */
    private static final void addItem(String label, String value, int flags, int tag, String note)
    {
        primaryText.setLength(0);
        secondaryText.setLength(0);
        noteText.setLength(0);
        if(label != null){
            primaryText.append(label);
        }
        if(value != null){
            secondaryText.append(value);
        }
        if(note != null){
            noteText.append(note);
        }
        ScreenState.items[ScreenState.itemCount++].assign(primaryText, secondaryText, flags, tag, noteText);
    }

    // index 255 means no string; strings starting with '=' are rendered as headers
    private static final String lookupString(int index){
        // Cuts the string out of the pool by offset and length: offset 10 with length 4 gives
        // characters 10 to 13. A string that is only '=' becomes an empty header.
        if(index == 255)
            return null;
        String s;
        if((s = stringPool.substring(stringOffsets[index], stringOffsets[index] + stringLengths[index])).charAt(0) == '=')
            return ScreenState.header(s.length() <= 1 ? null : s.substring(1)).toString();
        else
            return s;
    }

    // each command record is 5 bytes: menu id, layout, back screen, first transition, transition count
    private static final void applyScreenTable(int menuId){
        // Scans records in order and uses the first one whose menu id matches. Ids are read
        // unsigned with & 0xff.
        for(int i = 0; i < commandTable.length; i += 5){
            if((commandTable[i] & 0xff) != menuId){
                continue;
            }
            ScreenState.layout = commandTable[i + 1] & 0xff;
            int backScreen;
            // Back byte 254 sets backScreen to -1, and 255 leaves it as it was, so the value set
            // before the call is kept.
            if((backScreen = commandTable[i + 2] & 0xff) == 254){
                ScreenState.backScreen = -1;
            } else if(backScreen != 255){
                ScreenState.backScreen = backScreen;
            }
            // Example: first transition 3 with count 2 reads short offsets 15 and 20, adding two
            // rows in that order.
            int transOffset = 5 * (commandTable[i + 3] & 0xff);
            int transCount = commandTable[i + 4] & 0xff;
            for(int j = 0; j < transCount; j++){
                // Entries 0, 1 and 2 are string indexes for label, value and note; entry 3 is the
                // tag and entry 4 the flags.
                addItem(lookupString(transitionTable[transOffset] & 0xff), lookupString(transitionTable[transOffset + 1] & 0xff), transitionTable[transOffset + 4], transitionTable[transOffset + 3], lookupString(transitionTable[transOffset + 2] & 0xff));
                transOffset += 5;
            }

            return;
        }

        // A menu id with no matching record ends in App.abort with code 29.
        App.abort(29);
    }

    private static final String onOffLabel(boolean flag){
        return flag ? "ckl" : "c{kl";
    }

    /**
     * Clears Settings.loadProgress and restarts loading before the renderer refresh.
     */
    public static final void returnToMenu(){
        Settings.loadProgress = 0;
        Settings.startLoading("Rovqanfnif");
        Renderer.refresh();
    }

}
