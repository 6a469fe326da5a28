#!/usr/bin/python3
"""Writes the game's data files into src/main/resources, each in the format its reader defines.

Run from the project root with Debian's python3 (python3-pil, fonts-dejavu-core, wamerican):
    /usr/bin/python3 tools/make_data.py
Art is flat-colour placeholders; the font sheets are rendered from DejaVu Sans; sounds are
silent MIDI files; the dictionary is built from Debian's word list.
"""
import os, random, struct
from PIL import Image, ImageDraw, ImageFont

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"
BOLD = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"
WORDS = "/usr/share/dict/american-english"


def put(name, data):
    with open(os.path.join(OUT, name.lstrip("/")), "wb") as f:
        f.write(data)


def png(name, w, h, colour):
    Image.new("RGBA", (w, h), colour).save(os.path.join(OUT, name.lstrip("/")))


def le_string(s):  # ByteStream.readString: little-endian length, then one byte a char
    return struct.pack("<H", len(s)) + s.encode("latin-1")


# ---- strings: TextTable (/strtab.bin) -------------------------------------------------------
FISH = ["Angelfish", "Barracuda", "Blowfish", "Butterflyfish", "Clownfish", "Cod", "Damselfish",
        "Eel", "Flounder", "Goby", "Grouper", "Guppy", "Halibut", "Jellyfish", "Lionfish",
        "Mackerel", "Manta Ray", "Marlin", "Moray", "Octopus", "Parrotfish", "Pufferfish",
        "Sailfish", "Salmon", "Sardine", "Seahorse", "Shark", "Snapper", "Squid", "Swordfish",
        "Tang", "Triggerfish", "Tuna"]
STRINGS = {
    0: "Ralvidor\nVersion ", 1: "\n\nA word game for your phone.\nMake words, clear the targets.",
    5: "Back to the tank.", 9: "Leave the tank for the main menu.", 17: "Close the fish list.",
    21: "Pick a fish to send into the tank.", 26: "Main Menu", 27: "Cancel", 30: "Cancel",
    42: "Yes", 43: "No", 49: "Sound: On", 50: "Sound: Off", 57: "Vibration: On",
    58: "Vibration: Off", 59: "Vibration: Both", 60: "Fish List",
    61: "Play", 62: "Play Timed", 63: "Fish Tank", 64: "Help", 65: "About", 66: "Exit",
    67: ("Letters flow down from the top of the board. Move the cursor with the arrow keys "
         "(or 1, 3, 7, 9 for diagonals). Press fire to add the letter under the cursor to your "
         "word; each next letter must touch the last one. Press fire on the last letter again "
         "to submit the word, or the left soft key to take back a letter. To swap two touching "
         "letters, press 0, * or # on one, then on the other.\n"
         "Every letter of a word that stands on a red target hits it. Stone and metal covers "
         "take one hit each before the target below shows. Long words leave bombs behind, and "
         "'?' tiles stand for any letter. Clear all targets to finish the level. The right soft "
         "key pauses. Solved levels bring new fish to the tank."),
    68: "Do you really want to quit?", 69: "Paused", 70: "Resume", 71: "Choose Level",
    72: "Not a word!",
    81: "Time", 82: "Tiki Rise", 83: "Bonus Word", 84: "Score", 85: "Time Bonus",
    86: "Final Score", 87: "Out of time!", 88: "No time bonus this time.",
    98: "more", 100: "back",
}
for i, name in enumerate(FISH):
    STRINGS[150 + i] = name
    STRINGS[116 + i] = "The %s: one of the fish you earn by solving levels." % name.lower()


def strtab():
    count = max(STRINGS) + 1
    texts = [STRINGS.get(i, "") for i in range(count)]
    symbols = ["\0"] + sorted(set("".join(texts)))
    index = {c: i for i, c in enumerate(symbols)}
    data, offsets = bytearray(), []
    for t in texts:
        offsets.append(len(data))
        data += bytes(index[c] for c in t + "\0")
    out = struct.pack("<BIHI", 1, count, len(symbols), len(data))
    out += b"".join(struct.pack("<H", ord(c)) for c in symbols)
    out += b"".join(struct.pack("<I", o) for o in offsets)
    return out + bytes(data)


# ---- fonts: BitmapFont (/N.fnt + sheet) -----------------------------------------------------
def font(number, sheet, path, size, colour):
    face = ImageFont.truetype(path, size)
    chars = [chr(c) for c in range(32, 127)]
    asc, desc = face.getmetrics()
    height = asc + desc
    widths = [max(1, int(round(face.getlength(c)))) for c in chars]
    per_row = 16
    cell = max(widths)
    img = Image.new("RGBA", (per_row * cell, ((len(chars) + per_row - 1) // per_row) * height), (0, 0, 0, 0))
    draw = ImageDraw.Draw(img)
    glyphs = b""
    for i, c in enumerate(chars):
        x, y = (i % per_row) * cell, (i // per_row) * height
        draw.text((x, y), c, font=face, fill=colour)
        glyphs += struct.pack("<HHBbb", x, y, widths[i], 0, 0)
    img.save(os.path.join(OUT, sheet.lstrip("/")))
    head = struct.pack("<HHbbHHHHH", height, asc, 0, 0, 1, 0, len(chars), 0, ord("?"))
    put("/%d.fnt" % number, head + struct.pack("<HH", 32, 126) + glyphs)


# ---- window frame: WindowFrame (/0.win + windowlarge.png) -----------------------------------
def window():
    img = Image.new("RGBA", (24, 24), (40, 60, 140, 255))
    ImageDraw.Draw(img).rectangle((8, 8, 15, 15), fill=(10, 20, 70, 255))
    img.save(os.path.join(OUT, "windowlarge.png"))
    parts = b""
    for row in range(3):
        for col in range(3):
            parts += struct.pack("<HHHH", col * 8, row * 8, 8, 8)
    put("/0.win", parts)


# ---- sprites: SpriteBank index, FrameRects and Sequences files (big-endian) -----------------
def be_utf(s):
    return struct.pack(">H", len(s)) + s.encode("utf-8")


def sprites(fish_ids):
    rects, img = [], Image.new("RGBA", (256, 128), (0, 0, 0, 0))
    draw = ImageDraw.Draw(img)
    def rect(x, y, w, h, colour, ellipse=False):
        (draw.ellipse if ellipse else draw.rectangle)((x, y, x + w - 1, y + h - 1), fill=colour)
        rects.append((x, y, w, h))
        return len(rects) - 1
    loading = [rect(i * 16, 0, 16, 16, c) for i, c in
               enumerate([(255, 200, 0, 255), (255, 140, 0, 255), (255, 80, 0, 255), (255, 140, 0, 255)])]
    bubble_big = rect(64, 0, 8, 8, (180, 220, 255, 200), True)
    bubble_small = rect(72, 0, 5, 5, (180, 220, 255, 200), True)
    fish = []
    for i in range(len(fish_ids)):
        r = random.Random(i)
        colour = (r.randrange(60, 256), r.randrange(60, 256), r.randrange(60, 256), 255)
        fish.append(rect((i % 8) * 30, 16 + (i // 8) * 20, 28, 16, colour, True))
    img.save(os.path.join(OUT, "sprites.png"))
    put("/sprites.fr", struct.pack(">hh", 1, len(rects)) + b"".join(struct.pack(">hhhh", *r) for r in rects))

    def sequence(subs):  # subs: list of (frames, script); a frame is (offx, offy, rect index)
        out = struct.pack(">h", len(subs))
        for frames, script in subs:
            out += struct.pack(">h", len(frames))
            for ox, oy, r in frames:
                out += struct.pack(">hhhh", ox, oy, 1, r)
            out += struct.pack(">h", len(script)) + b"".join(struct.pack(">h", s) for s in script)
        return out
    seqs = {1: sequence([([(8, 8, r) for r in loading], [0, 150, 2, 4, 0])]),
            5: sequence([([(4, 4, bubble_big)], [])]),
            9: sequence([([(2, 2, bubble_small)], [])])}
    for i, sid in enumerate(fish_ids):
        seqs[sid] = sequence([([(14, 8, fish[i])], []), ([(14, 8, fish[i])], [])])
    count = max(seqs)
    for sid, data in seqs.items():
        put("/seq%d.sq" % sid, data)
    index = struct.pack(">h", 1) + be_utf("/sprites.png")
    index += struct.pack(">h", 1) + be_utf("/sprites.fr")
    index += struct.pack(">h", count) + b"".join(be_utf("/seq%d.sq" % i) for i in range(1, count + 1))
    put("/main.spk", index)


# ---- dictionary: PatternMatcher (/dictionary.dawg) ------------------------------------------
def dictionary():
    words = set()
    for w in open(WORDS, encoding="utf-8"):
        w = w.strip()
        if w.isascii() and w.isalpha() and w.islower():
            if "q" in w:  # a q tile reads "qu"
                if w.count("q") != w.count("qu"):
                    continue
                w = w.replace("qu", "q")
            if 3 <= len(w) <= 15:
                words.add(w)
    trie = {}
    for w in sorted(words):
        node = trie
        for c in w:
            node = node.setdefault(c, {})
        node["$"] = True
    lists, ids = [], {}  # sibling lists shared by equal content
    def intern(node):
        key = tuple((c, "$" in child, intern(child)) for c, child in sorted(node.items()) if c != "$")
        if not key:
            return -1
        if key not in ids:
            ids[key] = len(lists)
            lists.append(key)
        return ids[key]
    root = intern(trie)
    order = [root] + [i for i in range(len(lists)) if i != root]
    start, pos = {}, 0
    for i in order:
        start[i] = pos
        pos += 4 * len(lists[i])
    data = bytearray()
    for i in order:
        for k, (c, final, child) in enumerate(lists[i]):
            here = len(data)
            offset = 0 if child < 0 else start[child] - here
            head = (ord(c) - 97) | (0x20 if final else 0) | (0x40 if k + 1 < len(lists[i]) else 0)
            if offset < 0:
                head |= 0x80
                offset = -offset
            data += bytes([head, 0x80 | (offset >> 14) & 0x7f, 0x80 | (offset >> 7) & 0x7f, offset & 0x7f])
    put("/dictionary.dawg", struct.pack("<bi", 1, len(data)) + bytes(data))
    return words


# ---- letters and scores: Level.readGlyphs / readScoreTable ----------------------------------
def letters():
    weights = {"a": 81, "b": 15, "c": 28, "d": 42, "e": 127, "f": 22, "g": 20, "h": 60, "i": 70,
               "j": 2, "k": 8, "l": 40, "m": 24, "n": 67, "o": 75, "p": 19, "q": 2, "r": 60,
               "s": 63, "t": 90, "u": 28, "v": 10, "w": 24, "x": 2, "y": 20, "z": 1}
    easy = set("aeiorstnl")
    out = struct.pack("<b", len(weights))
    for c, w in weights.items():
        out += struct.pack("<Bh", ord(c) | (0x80 if c in easy else 0), w)
    put("/letters.dat", out)
    out = struct.pack("<b", 15)
    for n in range(1, 16):
        base = [0, 0, 1, 2, 3, 5, 8, 12, 16, 20, 25, 30, 35, 40, 50][n - 1]
        bomb = 0 if n < 5 else min(6, n - 4)
        out += struct.pack("<bbbh", base, n // 3, bomb, max(1, n - 2))
    put("/scores.dat", out)


# ---- levels: Level.loadLevel (/std1..100.lvl, /bns1..25.lvl, /chg1..25.lvl) -------------------
ADJ = ["Calm", "Blue", "Deep", "Sunny", "Coral", "Sandy", "Misty", "Salty", "Quiet", "Windy"]
NOUN = ["Lagoon", "Reef", "Bay", "Shore", "Cove", "Tide", "Harbor", "Current", "Shoal", "Inlet"]


def level(n, kind, bonus_words):
    r = random.Random(kind + str(n))
    hard = n / 100.0 if kind == "std" else 0.6 + n / 62.5
    w = min(9, 6 + int(hard * 4))          # x: the direction letters flow in
    h = min(8, 6 + int(hard * 3))          # y: across the flow
    holes = set()
    if n > 5:
        for _ in range(int(hard * 4)):
            holes.add((r.randrange(2, w - 1), r.randrange(0, h)))
    targets = set()
    while len(targets) < min(h, 2 + int(hard * 5)):
        targets.add((w - 1, r.randrange(0, h)))
    covers = {}
    if kind == "chg" or n > 40:
        for t in targets:
            if r.random() < hard:
                covers[t] = 2 if r.random() < hard / 2 else 1
    flags = 1 | (2 if kind == "bns" or n % 10 == 0 else 0)
    bonus = r.choice(bonus_words) if kind == "bns" or n % 7 == 0 else ""
    name = "%s %s %d" % (r.choice(ADJ), r.choice(NOUN), n)
    charge = 1 + int(hard * 2.5)
    out = le_string(name) + le_string(bonus)
    out += struct.pack("<BBBB", flags, 30 + 10 * (w * h // 24), (w << 4) | h, min(3, charge))
    nibbles = []
    for x in range(w):
        for y in range(h):
            v = 0
            if (x, y) not in holes or (x, y) in targets:
                v = 1 | (2 if (x, y) in targets else 0) | (covers.get((x, y), 0) << 2)
            nibbles.append(v)
    if len(nibbles) % 2:
        nibbles.append(0)
    out += bytes((nibbles[i] << 4) | nibbles[i + 1] for i in range(0, len(nibbles), 2))
    wild = [] if n < 10 else [(r.randrange(1, w), r.randrange(0, h)) for _ in range(1 + int(hard * 2))]
    wild = [p for p in wild if p not in holes]
    out += bytes([len(wild)]) + bytes((x << 4) | y for x, y in wild)
    preset = []
    if bonus:
        y, x0 = r.randrange(0, h), max(0, w - len(bonus))
        preset = [((x0 + i, y), c) for i, c in enumerate(bonus[:w]) if (x0 + i, y) not in holes]
    out += bytes([len(preset)]) + b"".join(bytes([(x << 4) | y, ord(c)]) for (x, y), c in preset)
    put("/%s%d.lvl" % (kind, n), out)


# ---- sounds: silent MIDI files --------------------------------------------------------------
def midi():
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", 4) + bytes([0, 0xFF, 0x2F, 0])


def main():
    os.makedirs(OUT, exist_ok=True)
    put("/strtab.bin", strtab())
    font(0, "/menuFont.png", FONT, 10, (255, 255, 255, 255))
    font(1, "/largeFont.png", BOLD, 12, (30, 20, 0, 255))
    font(2, "/largeFontSelect.png", BOLD, 12, (255, 255, 255, 255))
    window()
    fish_ids = [8, 32, 6, 26, 33, 30, 2, 11, 15, 21, 24, 18, 25, 31, 20, 3, 23, 29, 16, 4, 12, 19,
                10, 17, 28, 35, 27, 22, 13, 14, 34, 36, 7]
    sprites(fish_ids)
    words = dictionary()
    letters()
    bonus_words = sorted(w for w in words if 4 <= len(w) <= 6 and "q" not in w)
    for kind, count in (("std", 100), ("bns", 25), ("chg", 25)):
        for n in range(1, count + 1):
            level(n, kind, bonus_words)
    tiles = Image.new("RGBA", (8 * 33, 6 * 35), (20, 60, 140, 255))
    draw = ImageDraw.Draw(tiles)
    for t in range(1, 48):
        x, y = (t % 8) * 33, (t // 8) * 35
        draw.rectangle((x, y, x + 32, y + 34), fill=(20 + (t * 13) % 40, 70 + (t * 29) % 70, 110 + (t * 17) % 50, 255))
    tiles.save(os.path.join(OUT, "backgroundtiles.png"))
    for name, w, h, c in [
            ("title", 140, 30, (230, 180, 40, 255)), ("corp_splash_associate", 120, 80, (200, 200, 200, 255)),
            ("sound_prompt", 140, 41, (120, 200, 255, 255)), ("sound", 40, 12, (200, 200, 200, 255)),
            ("on", 20, 12, (60, 200, 60, 255)), ("off", 20, 12, (220, 60, 60, 255)),
            ("ok", 20, 12, (255, 255, 255, 255)), ("icon", 16, 16, (230, 180, 40, 255)),
            ("starfish", 7, 7, (255, 140, 0, 255)), ("leftarrowgold", 7, 9, (230, 180, 40, 255)),
            ("rightarrowgold", 7, 9, (230, 180, 40, 255)), ("uparrowgold", 9, 5, (230, 180, 40, 255)),
            ("downarrowgold", 9, 5, (230, 180, 40, 255)), ("boxRegSmall", 17, 17, (240, 220, 160, 255)),
            ("boxStoneLarge", 17, 17, (130, 130, 130, 255)), ("boxStrongLarge", 17, 17, (90, 110, 140, 255)),
            ("redindicator", 17, 17, (220, 40, 40, 255)), ("greenindicator", 17, 17, (80, 200, 80, 255)),
            ("whiteindicator", 17, 17, (255, 255, 255, 255)), ("scoreboard", 176, 24, (30, 40, 90, 255)),
            ("bonuson", 10, 10, (255, 220, 0, 255)), ("bonusoff", 10, 10, (80, 80, 80, 255))]:
        png("/%s.png" % name, w, h, c)
    for name in ["theme", "track01", "track02", "track03", "stone", "metal", "swap", "word",
                 "1firework", "2grenade", "3dynamite", "4bomb", "5timebomb", "6nuke",
                 "new_fish", "partial_fish"]:
        put("/%s.mid" % name, midi())


if __name__ == "__main__":
    main()
