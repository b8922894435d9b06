#!/usr/bin/env python3
"""Builds src/main/resources/menus.bin (the menu tables GameMenus.loadMenus reads) and the shop
data, resources 11 (category, id, amount of each offer) and 12 (its price).
A row is (label, value, note, tag, flags); a label that starts with '=' is a header."""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
KEEP, NONE = 255, 254   # back screen: keep the one set, or none
HEAD, TEXT, BUTTON, VALUE = 73, 9, 8, 32

def row(label, tag=0, flags=BUTTON, value=None, note=None):
    return (label, value, note, tag, flags)

def message(*lines):
    """Lines of text, an empty row, then OK: the screen returns to where it was opened from."""
    return [row(line, flags=TEXT) for line in lines] + [row("", flags=1), row("OK")]

def list_screen(title):
    return [row("Back", 40), row("=" + title, flags=HEAD)]

def options():
    return [row("Back"), row("Vibration", flags=VALUE), row("Sound", flags=VALUE)]

# screen: (layout, back screen, rows)
SCREENS = {
    1: (2, NONE, [row("New game"), row("Options"), row("Help"), row("About"), row("Exit")]),
    2: (1, 1, [row("Back"), row("Controls"), row("Items"), row("Shops"), row("Tips"), row("Start again")]),
    11: (2, 1, [row("Continue"), row("New game"), row("Back")]),
    12: (7, KEEP, options()),
    22: (1, KEEP, options()),
    13: (4, NONE, [row("", flags=1), row("Continue")]),
    16: (8, NONE, [row("=The end"), row("", flags=1), row("Score"), row("Rank")]),
    18: (5, NONE, [row("Game over", flags=TEXT), row("", flags=1),
                   row("Restart at checkpoint", 0), row("Quit", 1)]),
    19: (5, KEEP, [row("Save and quit", 0), row("Quit", 1), row("Back", 2)]),
    20: (1, 0, [row(label, tag, 0) for label, tag in (
        ("Continue", 0), ("Inventory", 40), ("Restart level", 35), ("Save", 0), ("Load", 0),
        ("To checkpoint", 0), ("Statistics", 21), ("Notes", 30), ("Options", 22), ("Help", 23),
        ("Quit", 26))]),
    21: (1, 20, [row("Back", 20)]),
    23: (1, 20, [row("Back"), row("Continue"), row("Controls"), row("Items"), row("Shops"),
                 row("Tips"), row("Start again")]),
    26: (5, KEEP, [row("Save and quit", 0), row("Quit", 1), row("Back", 2)]),
    33: (5, 20, message("No saved game")),
    34: (1, 40, [row("Continue saved game", 0), row("Restart level", 1), row("Quit", 2)]),
    36: (1, KEEP, [row("Back"), row("Memory"), row("Level select"), row("=Cheats", flags=HEAD),
                   row("Heal"), row("Give all"), row("Set region")]
                  + [row(name, flags=VALUE) for name in (
                      "Player 7", "Renderer 8", "Player 9", "Player 10", "Settings 11",
                      "Debug level", "Settings 13", "Stats 14", "Stats 15", "Stats 16",
                      "Stats 17", "Stats 18", "Stats 19", "Settings 20", "Stats 21",
                      "Stats 22", "Stats 23")]),
    38: (1, KEEP, [row(name, flags=VALUE) for name in (
        "Free", "Limit", "Total", "Storage free", "Storage size", "Record", "Heap used",
        "Sprites", "Tiles", "Map", "Images, masks", "Fonts", "Audio", "Loaded", "Pool",
        "Cache")]),
    40: (1, KEEP, [row("Back", 0), row("=Inventory", flags=HEAD), row("Items", 50),
                   row("Equipment", 51), row("Supplies", 52), row("Special", 53),
                   row("Upgrade", 49), row("Buy items", 41), row("Buy upgrades", 42),
                   row("Buy equipment", 43), row("Buy supplies", 44), row("Game", 34),
                   row("Debug", 36)]),
    41: (1, 40, list_screen("Items")),
    42: (1, 40, list_screen("Upgrades")),
    43: (1, 40, list_screen("Equipment")),
    44: (1, 40, list_screen("Supplies")),
    46: (5, KEEP, message("Not enough money")),
    47: (5, KEEP, message("You can carry no more")),
    49: (1, KEEP, [row("Back", 40), row("=Upgrade", flags=HEAD),
                   row("Now:", flags=3), row("")]),
    50: (1, 40, list_screen("Items")),
    51: (1, 40, list_screen("Equipment")),
    52: (1, 40, list_screen("Supplies")),
    53: (1, 40, list_screen("Special")),
    55: (5, KEEP, message("Health is full")),
    56: (5, KEEP, message("That does nothing now")),
    57: (5, KEEP, message("Fully upgraded")),
}

# (category, id, amount, price): the offers of screens 41 (0-27), 42 (30-39), 43 (42-51), 44 (54-84)
OFFERS = [(1, 2, 1, 200), (1, 3, 1, 300), (1, 5, 1, 400), (1, 6, 1, 600),
          (3, 1, 20, 20), (3, 2, 20, 30), (3, 3, 1, 150), (3, 4, 10, 50), (1, 8, 1, 500), (1, 10, 1, 800),
          (7, 1, 1, 300), (7, 2, 1, 600), (7, 3, 1, 900), (7, 4, 1, 1200),
          (2, 1, 1, 100), (2, 2, 1, 250), (2, 3, 1, 500), (2, 4, 1, 800)] + \
         [(0, i, 1, price) for i, price in enumerate((10, 25, 15, 20, 20, 20, 30, 40, 40, 40, 60))]

def build():
    strings, commands, transitions = [], [], []
    def index(text):
        if text is None:
            return 255
        if text not in strings:
            strings.append(text)
        return strings.index(text)
    for screen, (layout, back, rows) in sorted(SCREENS.items()):
        commands.append(bytes([screen, layout, back, len(transitions), len(rows)]))
        for label, value, note, tag, flags in rows:
            transitions.append(bytes([index(label or None), index(value), index(note), tag, flags]))
    pool = b"".join(s.encode("ascii") + b"\0" for s in strings)
    assert len(strings) < 255 and len(transitions) < 256 and max(map(len, strings)) < 128
    with open(os.path.join(OUT, "menus.bin"), "wb") as f:
        f.write(struct.pack(">4h", len(commands), len(transitions), len(strings), len(pool)))
        f.write(pool + b"".join(commands) + b"".join(transitions))
    assert len(OFFERS) == 29
    with open(os.path.join(OUT, "11.bin"), "wb") as f:
        f.write(bytes(v for c, i, a, _ in OFFERS for v in (c, i, a)))
    with open(os.path.join(OUT, "12.bin"), "wb") as f:
        f.write(struct.pack(">29h", *(p for *_, p in OFFERS)))

build()
