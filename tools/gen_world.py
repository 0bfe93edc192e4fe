"""World data for the game: scenes /c.bin, animations /a.bin, planes /p0.bin, the mini map
/sm_0.bin and the placeholder images named by ResourceTable (a*.png, t*.png).

write_world(res_dir) writes them all; tools/gendata.py calls it.
"""
import os
import struct

from gendata import png

LOCATIONS = 88           # location ids 0..87; ids without a record alias location 1
TILE = 16

# s.bin strings the world shows (written by gendata.py)
TEXT_TALKER_NAME, TEXT_TALKER_LINES, TEXT_STORY, TEXT_ENDING = 1, 2, 3, 17
# items the 鬼集 merchant sells (ids of /Property.bin)
MERCHANT_STOCK = [0, 25, 55, 56, 15, 16, 17, 20]


def indexed(records, count, alias, spans=True):
    """The indexed record file that openResourceAt reads: u16 count, per entry an int end offset
    and a u16 alias (0xFFFF = own data), then the data. records maps id -> bytes; the other ids
    alias record `alias`. getRecordLength reads an alias's own span, so with spans each alias
    spans as many (zero) bytes as its target; openResourceAt ignores what skip() skipped, so
    records must stay within the first few kilobytes: the alias target is kept small."""
    index, data, end = b"", b"", 0
    for i in range(count):
        if i in records:
            data += records[i]
            end += len(records[i])
            index += struct.pack(">iH", end, 0xFFFF)
        else:
            span = len(records[alias]) if spans else 0
            end += span
            if i < max(records):
                data += b"\0" * span
            index += struct.pack(">iH", end, alias)
    return struct.pack(">H", count) + index + data


# ---------------------------------------------------------------- animations (/a.bin)
# image id -> (file, width, height, colour); ResourceTable.animationImageNames lists the files
IMAGES = [("a0.png", 24, 40, (230, 200, 60)),    # player
          ("a1.png", 24, 40, (200, 40, 40)),     # enemy
          ("a2.png", 20, 28, (150, 150, 160)),   # save point (tombstone)
          ("a3.png", 24, 40, (60, 160, 220)),    # talking figure
          ("a4.png", 24, 40, (60, 200, 90)),     # merchant
          ("a5.png", 24, 40, (170, 90, 210)),    # skill teacher
          ("a6.png", 16, 16, (255, 255, 255)),   # hit spark
          ("a7.png", 24, 16, (120, 120, 120)),   # death puff
          ("a8.png", 32, 32, (255, 240, 150)),   # strike flash
          ("a9.png", 48, 64, (210, 180, 150)),   # portraits
          ("a10.png", 32, 8, (120, 220, 255)),   # entry ring
          ("a11.png", 40, 12, (255, 160, 60)),   # entry glow
          ("a12.png", 24, 24, (100, 255, 200)),  # skill effect
          ("a13.png", 28, 44, (140, 20, 60)),    # second enemy kind
          ("a14.png", 36, 56, (90, 10, 30))]     # 阎王


def animation(flags, image, actions, frames=None):
    """One record: Animation.load's layout behind the u16 that getAnimation skips."""
    if frames is None:
        w, h = IMAGES[image][1], IMAGES[image][2]
        frames = [(0, 0, 0, w, h, -(w // 2), -h)]
    images = [] if flags & 1 else [image]
    out = struct.pack(">HBB", 0, flags, len(images)) + b"".join(struct.pack(">h", i) for i in images)
    out += struct.pack(">B", len(frames)) + b"".join(struct.pack(">7h", *f) for f in frames)
    out += struct.pack(">B", len(actions))
    for ticks, frame_list in actions:
        out += struct.pack(">bB", ticks, len(frame_list)) + bytes(frame_list)
    return out


def animations():
    every = [(4, [0])] * 27                      # actions 0..26 (stand, walk, hurt, chase, strike, dead)
    portrait = [(0, 0, 0, 48, 64, 0 if i <= 5 else -48, -64) for i in range(14)]
    rec = {0: animation(0, 0, every),            # player
           1: animation(4, 1, every),            # enemy (bit 2: alerted by the paid level-up)
           2: animation(0, 2, [(8, [0])]),       # save point
           3: animation(0, 3, [(8, [0])]),       # talking figure
           4: animation(1, 0, [(8, [0])]),       # invisible: exits and story places
           5: animation(0, 4, [(8, [0])]),       # merchant
           6: animation(0, 5, [(8, [0])]),       # skill teacher
           7: animation(4, 13, every),           # second enemy kind
           8: animation(4, 14, every),           # 阎王
           22: animation(0, 6, [(2, [0])]),      # hit spark
           23: animation(0, 7, [(2, [0])]),      # death puff
           31: animation(0, 8, [(2, [0])]),      # strike flash
           51: animation(0, 9, [(8, [i]) for i in range(14)], portrait),
           52: animation(0, 10, [(2, [0])] * 5),   # entry ring, state 4
           53: animation(0, 11, [(2, [0])] * 11)}  # entry glow, state 10
    for i in range(40, 48):                      # skill effects: animationId + variant, state 0..7
        rec[i] = animation(0, 12, [(2, [0])] * 8)
    return indexed(rec, 64, 0, False)


# ---------------------------------------------------------------- scenes (/c.bin)
# Object kinds (Actor) and what their value and parameters mean:
# 0 player; 1 enemy (value level, param drop item id, -1 = 方解石, and for 阎王, whose undying
# body only payment request 7 breaks, s.bin text of the ending); 2 save point; 3 talking
# figure (value s.bin text, params portrait, title text[, skill id, reward: a task to cast it]);
# 4 exit (value location or -1 = back from the market trip, params x, y there); 5 merchant
# (params item ids sold); 6 skill teacher; 8 story place (value s.bin text, param eventFlags index)
PLAYER, ENEMY, SAVE_POINT, TALKER, EXIT, MERCHANT, TEACHER, STORY = 0, 1, 2, 3, 4, 5, 6, 8


def obj(kind, anim, x, y, value=0, box=(-8, -4, 8, 0), params=(), action=0):
    """Object record: length, kind, action, value, animation, x, y, box, parameters."""
    body = struct.pack(">bbihhh4h", kind, action, value, anim, x, y, *box)
    body += b"".join(struct.pack(">h", p) for p in params)
    return struct.pack(">H", len(body) + 2 - 6) + body


def scene(header, objects):
    """header: music track, mini map file, map index, cell row, cell column, chapter."""
    anims = sorted({struct.unpack(">h", o[8:10])[0] for o in objects})
    out = struct.pack(">B", len(header)) + struct.pack(">%db" % len(header), *header)
    out += struct.pack(">H", len(anims)) + b"".join(struct.pack(">h", a) for a in anims)
    out += struct.pack(">H", len(objects)) + b"".join(objects)
    return out + b"\0"                           # no layer table


def scenes():
    loc0 = [obj(PLAYER, 0, 120, 520),
            obj(ENEMY, 1, 200, 380, 1, params=[-1]),
            obj(ENEMY, 1, 300, 300, 1, params=[-1]),
            obj(ENEMY, 7, 230, 160, 2, params=[-1]),
            obj(TALKER, 3, 190, 520, TEXT_TALKER_LINES, params=[1, TEXT_TALKER_NAME, 0, 100]),
            obj(EXIT, 4, 192, 40, 4, box=(-48, -16, 48, 16), params=[160, 360]),
            obj(SAVE_POINT, 2, 60, 440),
            obj(STORY, 4, 330, 520, TEXT_STORY, box=(-24, -24, 24, 24), params=[150])]
    loc4 = [obj(PLAYER, 0, 160, 360),
            obj(ENEMY, 1, 100, 200, 2, params=[-1]),
            obj(ENEMY, 7, 240, 140, 3, params=[-1]),
            obj(ENEMY, 8, 160, 60, 6, params=[-1, TEXT_ENDING]),
            obj(EXIT, 4, 160, 410, 0, box=(-48, -6, 48, 16), params=[192, 90])]
    loc87 = [obj(PLAYER, 0, 128, 250),
             obj(MERCHANT, 5, 64, 150, params=MERCHANT_STOCK),
             obj(TEACHER, 6, 190, 150),
             obj(EXIT, 4, 128, 304, -1, box=(-32, -6, 32, 16))]
    # location 1, a glade as large as location 0 (a return from the market or a continue may
    # place the player at location 0's places), is what every id without a record of its own shows
    loc1 = [obj(PLAYER, 0, 120, 200), obj(EXIT, 4, 120, 310, 0, box=(-40, -6, 40, 16), params=[192, 500])]
    return indexed({0: scene([1, 0, 0, 4, 2, 0], loc0),
                    1: scene([1, 0, 0, 5, 1, 0], loc1),
                    4: scene([1, 0, 0, 2, 2, 1], loc4),
                    87: scene([3, 0, 0, 0, 5, 1], loc87)}, LOCATIONS, 1)


# ---------------------------------------------------------------- planes (/p0.bin)
def planes(cols, rows, walls, gap=None):
    """Plane 0: tiles (shorts, tile index + 1), plane 1: unused overlay, plane 2: collision bytes
    (1 floor, 2 wall), all with 16 px cells. A border wall with blocks inside; gap = (row, first
    column, last column) opens the border where an exit leads out."""
    def wall(c, r):
        if gap and r == gap[0] and gap[1] <= c <= gap[2]:
            return False
        return c == 0 or r == 0 or c == cols - 1 or r == rows - 1 or any(
            x0 <= c <= x1 and y0 <= r <= y1 for x0, y0, x1, y1 in walls)
    cells = [2 if wall(c, r) else 1 for r in range(rows) for c in range(cols)]
    out = struct.pack(">B", 3)
    out += struct.pack(">bhhBB", 0, cols, rows, TILE, TILE) + b"".join(struct.pack(">h", v) for v in cells)
    out += struct.pack(">bhhBBh", 1, 1, 1, TILE, TILE, 0)
    return out + struct.pack(">bhhBB", 2, cols, rows, TILE, TILE) + bytes(cells)


def plane_file():
    return indexed({0: planes(24, 36, [(4, 14, 8, 16), (15, 22, 19, 24)], (0, 9, 14)),
                    1: planes(24, 36, []),
                    4: planes(20, 26, [(4, 8, 8, 10)], (25, 7, 12)),
                    87: planes(16, 20, [(2, 6, 5, 7), (10, 6, 13, 7)])}, LOCATIONS, 1, False)


# ---------------------------------------------------------------- mini map (/sm_0.bin)
def mini_map():
    """loadScrollMap's layout: a byte, the value size (1: bytes), two unused shorts, columns,
    rows, then tile + 1 per cell (tiles of ImageList image 64, 16 px each)."""
    cols, rows = 6, 6
    cells = [1 + (r * cols + c) % 7 for r in range(rows) for c in range(cols)]
    return struct.pack(">bbhhhh", 0, 1, 0, 0, cols, rows) + bytes(cells)


def write_world(res_dir):
    files = {"c.bin": scenes(), "a.bin": animations(), "p0.bin": plane_file(), "sm_0.bin": mini_map()}
    for name, data in files.items():
        with open(os.path.join(res_dir, name), "wb") as f:
            f.write(data)
    for name, w, h, rgb in IMAGES:
        png(os.path.join(res_dir, name), w, h, rgb)
    for i, rgb in enumerate([(40, 90, 40), (90, 80, 60), (70, 50, 90)]):
        png(os.path.join(res_dir, "t%d.png" % i), 4 * TILE, TILE, rgb)


if __name__ == "__main__":
    write_world(os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources"))
