"""Writes the game's data and placeholder art into src/main/resources (python3 tools/gendata.py).

/Property.bin (item types), /magic.bin (skills), /Mixture.bin (recipes), /s.bin (strings),
/sd.bin (MIDI tracks) and the flat placeholder images /0.png ... /69.png of ImageList, then
gen_world.write_world(res_dir) from this folder when gen_world.py exists.
png(path, width, height, rgb) is shared: gen_world.py may import it from here.
"""
import os
import struct
import sys
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
RES = os.path.join(HERE, "..", "src", "main", "resources")


def png(path, width, height, rgb, border=0):
    """A flat opaque image; with border, only a frame that wide, the inside transparent."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    if border:
        on, off = bytes(rgb) + b"\xff", b"\0\0\0\0"
        rows = [b"\0" + (on * width if y < border or y >= height - border else
                         on * border + off * (width - 2 * border) + on * border) for y in range(height)]
    else:
        rows = [b"\0" + bytes(rgb) * width] * height
    head = struct.pack(">IIBBBBB", width, height, 8, 6 if border else 2, 0, 0, 0)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", head) + chunk(b"IDAT", zlib.compress(b"".join(rows), 9))
                + chunk(b"IEND", b""))


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def indexed(records):
    """openResourceAt's layout: u16 count, per entry an int end offset and u16 alias 0xFFFF."""
    index, end = b"", 0
    for r in records:
        end += len(r)
        index += struct.pack(">iH", end, 0xFFFF)
    return struct.pack(">H", len(records)) + index + b"".join(records)


# ------------------------------------------------------------------ item types (/Property.bin)
# type: 0 weapon, 1 armour, 2 accessory (worn slots), 3 material, 4 consumable
QUALITY = ["", "_良", "_精"]
WEAPONS = "桃木剑 青铜剑 铁剑 七星剑 斩鬼剑".split()
ARMOUR = "布衣 皮甲 锁子甲 道袍 玄铁甲 鳞甲 法衣 金丝甲 天蚕衣 玄武甲".split()
CHARMS = "粗纸符 黄纸符 朱砂符 桃木牌 护心镜 玉佩 铜铃 八卦镜 紫金符 天师印".split()
MATERIALS = "方解石 兽骨 鬼火 残布 锈铁 阴木 朱砂 黄纸 狼牙 蛛丝 尸油 铜钱 骨灰 冥石 蛇胆 鸦羽 鬼发 寒铁 血玉 雷木".split()
# name, description, hp, qi, attack boost, defence boost, level boost (ids 15..24: 17 health, 20 qi)
CONSUMABLES = [("止血草", "恢复30点体力", 30, 0, 0, 0, 0), ("回气草", "恢复20点气力", 0, 20, 0, 0, 0),
               ("金创药", "恢复100点体力", 100, 0, 0, 0, 0), ("大还丹", "恢复300点体力", 300, 0, 0, 0, 0),
               ("护体丹", "防御力提升5点", 0, 0, 0, 5, 0), ("聚气丹", "恢复60点气力", 0, 60, 0, 0, 0),
               ("大力丹", "攻击力提升5点", 0, 0, 5, 0, 0), ("灵元丹", "等级效果提升1级", 0, 0, 0, 0, 1),
               ("还魂丹", "体力气力全满", 999, 999, 0, 0, 0), ("清心散", "恢复50体力30气力", 50, 30, 0, 0, 0)]


def item(name, desc, kind, price, level=1, attack=0, defense=0, hp=0, qi=0, frame=0, boost=0):
    return (utf(name) + utf(desc) + struct.pack(">bbhb", kind, kind, price, level)
            + struct.pack(">8h", attack, defense, 0, 0, hp, qi, 0, 0)
            + struct.pack(">bbh4h", frame % 10, 0, boost, 0, 0, 0, 0))


def items():
    out = []
    def worn(bases, kind, noun):
        for t, base in enumerate(bases):
            for q, suffix in enumerate(QUALITY):
                lv, p = 1 + 3 * t + 2 * q, 1 + t + q
                stats = {0: dict(attack=4 * p), 1: dict(defense=3 * p, hp=10 * p), 2: dict(defense=p, hp=15 * p)}[kind]
                out.append(item(base + suffix, noun + ("", ",做工精良", ",千锤百炼")[q], kind,
                                40 + 60 * t + 50 * q, lv, frame=len(out), **stats))
    worn(WEAPONS, 0, "驱鬼的兵器")                                      # ids 0..14
    for n, (name, desc, hp, qi, at, df, lv) in enumerate(CONSUMABLES):  # 15..24
        out.append(item(name, desc, 4, 10 + 10 * n, 1, at, df, hp, qi, n, lv))
    worn(ARMOUR, 1, "护身的衣甲")                                       # 25..54
    worn(CHARMS, 2, "随身的符箓")                                       # 55..84
    for n, base in enumerate(MATERIALS):                                # 85..144
        for q, suffix in enumerate(QUALITY):
            out.append(item(base + suffix, "合成用的材料", 3, 8 + 4 * n + 10 * q, frame=len(out)))
    out.append(item("鬼王角", "稀有的合成材料", 3, 200, frame=5))           # 145
    out.append(item("混天符", "持有时合成必定成功", 3, 100, frame=6))       # 146
    return out


ITEM_NAMES = []  # filled by main(): name -> id lookups for the recipes


def iid(name):
    return ITEM_NAMES.index(name)


# ------------------------------------------------------------------ skills (/magic.bin)
# name, description, level needed, cost (gold per level, qi per cast), hits, animation, state,
# heal percent, qi gained. Effect animations 40..47 of /a.bin (animationId + 0..2).
SKILLS = [("落雷咒", "召唤天雷攻击前方敌人", 1, 10, 1, 40, 0, 0, 0),
          ("火符", "放出两道火符", 3, 15, 2, 41, 1, 0, 0),
          ("回春术", "恢复两成体力", 2, 20, 1, 42, 2, 20, 0),
          ("聚气诀", "凝神聚气,恢复气力", 4, 10, 1, 43, 3, 0, 40),
          ("剑气", "连发三道剑气", 6, 30, 3, 43, 4, 0, 0),
          ("五雷正法", "五雷齐下,威力巨大", 10, 50, 3, 44, 5, 0, 0),
          ("天罡护体", "护住全身并恢复体力", 8, 40, 1, 45, 6, 10, 0),
          ("万剑归宗", "万剑齐发,横扫群鬼", 15, 80, 3, 45, 7, 0, 0)]


def skills():
    return [utf(n) + utf(d) + struct.pack(">bhbbhhhhbbbhhhhhhhhh", 0, 0, 0, 0, qi, cost, 0, hits, state, heal, 0,
                                           anim, 0, lv, 0, 0, 0, 0, 0, 0)
            for n, d, lv, cost, hits, anim, state, heal, qi in SKILLS]


# ------------------------------------------------------------------ recipes (/Mixture.bin)
# product, (material, count) x 2, third material (-1 none, 146 混天符 optional), its count, success %
RECIPES = [("粗纸符_良", "粗纸符", 1, "方解石", 1, 146, 1, 60),
           ("桃木剑_良", "桃木剑", 1, "方解石", 2, 146, 1, 50),
           ("布衣_良", "布衣", 1, "兽骨", 3, -1, 0, 70),
           ("黄纸符", "粗纸符", 2, "朱砂", 1, -1, 0, 80),
           ("铁剑_精", "铁剑_良", 1, "锈铁", 3, "方解石", 1, 40)]


def recipes():
    return [utf(p) + struct.pack(">7h", iid(m1), c1, iid(m2), c2, m3 if isinstance(m3, int) else iid(m3), c3, rate)
            for p, m1, c1, m2, c2, m3, c3, rate in RECIPES]


def table(records):
    """The loaders' layout: header byte count (0), u16 record count, the records."""
    return b"\0" + struct.pack(">H", len(records)) + b"".join(records)


# ------------------------------------------------------------------ strings (/s.bin)
# getText(n): u16 count, then n UTF strings read in turn. 1..3: location 0's talker and story.
# 4..12: the tutorial's steps in order (Actor.TUTORIAL names each step's text). 17: the ending.
TEXTS = ["鬼集传说",
         "守墓老人",
         "年轻人,前面山路上有恶鬼出没。^打倒它们能得到合成用的材料。^路边的墓碑可以存储进度,^也能带你进入子夜的鬼集。^北边的山口通往下一处。",
         "夜色渐深,山间鬼火点点。^传说鬼集只在子夜开市,^活人若想进去,须由墓碑指引。^你握紧手中的桃木剑,向山中走去。",
         "教学:按左软键开始,按右软键跳过教学并存储",
         "按2键或上键,向上走",
         "按8键或下键,向下走",
         "按住4键或左键,向左走",
         "按住6键或右键,向右走",
         "左软键打开菜单,右软键暂停,按一下试试",
         "打倒敌人,收集合成材料方解石",
         "在墓碑旁按确认键,进入鬼集找商人",
         "在鬼集商人处合成或买到粗纸符_良",
         "鬼集商人",
         "想买点什么?药品装备应有尽有。",
         "尸二哥",
         "想学法术?先把钱拿来。",
         "阎王的不死之身终被打破,^他倒在了冥府的门前。^子夜的鬼集灯火渐熄,^山间恶鬼四散无踪。^你收起桃木剑,踏上归途。^全剧终"]


# ------------------------------------------------------------------ music (/sd.bin)
def midi(notes, program, tempo=500000):
    """A MIDI type-0 file: one track of quarter notes (96 ticks), the melody repeated for about a
    minute, as a game's music track lasts, then end of track."""
    ev = b"\0\xff\x51\x03" + tempo.to_bytes(3, "big") + bytes([0, 0xC0, program])
    for n in notes * (60000000 // (tempo * len(notes))):
        ev += bytes([0, 0x90, n, 90, 0x60, 0x80, n, 0])
    ev += b"\0\xff\x2f\0"
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(ev)) + ev


# 0 main menu, 1 world (locations 0 and 4), 2 game over, 3 鬼集 market
TRACKS = [midi([60, 64, 67, 72, 67, 64], 0), midi([57, 60, 62, 64, 62, 60, 57, 55], 73),
          midi([64, 62, 60, 55, 48], 19, 900000), midi([62, 65, 69, 65, 62, 60], 12)]

# ------------------------------------------------------------------ ImageList art /N.png
# id: (width, height, colour[, frame border]); sizes from GameScreen's draws (see the report)
DARK, MID = (30, 30, 60), (90, 70, 50)
IMAGES = {
    1: (7, 4, (255, 255, 255)),        # count arrows: frame 0 of 7 x 4
    3: (160, 60, (150, 20, 20)),       # game over, centred
    5: (240, 320, (20, 20, 50)),       # main menu background at 0,0
    6: (714, 37, (200, 160, 60)),      # main menu entries: 7 frames 102 x 37
    7: (120, 60, (200, 40, 40)),       # logo, centred on white
    8: (40, 20, (120, 90, 160)),       # level label at 15,190
    9: (240, 55, (40, 30, 20)),        # dialog panel at 0,265
    11: (240, 320, (25, 35, 45)),      # menu screens' background
    12: (170, 120, (50, 40, 70)),      # detail panel at 63,50
    13: (102, 165, (110, 80, 140)),    # game menu names: 5 bands of 33 (drawRegion)
    14: (120, 45, (70, 50, 90)),       # main menu entry bar
    15: (80, 26, (100, 80, 40)),       # label box / money label
    16: (80, 30, (60, 120, 160)),      # merchant tab 卖
    17: (32, 32, (80, 60, 40)),        # worn slot box (26 px icon at +3)
    18: (28, 28, (70, 70, 90)),        # quick slot box (26 px icon)
    19: (53, 25, (90, 60, 60)),        # tab box behind a 37 x 19 frame at +8,+3
    20: None,                          # weapon icons (26 x 26 frames, type 0)
    21: None,                          # material icons (type 3)
    22: (128, 16, (220, 180, 60)),     # tab highlight: 4 frames 32 x 16
    23: (182, 16, (120, 90, 40)),      # tab strip under them (28..210)
    24: (80, 30, (60, 160, 120)),      # merchant tab 买
    25: None,                          # consumable icons (type 4)
    26: (80, 30, (160, 120, 60)),      # merchant tab 合成
    27: None,                          # accessory icons (type 2)
    28: (14, 17, (255, 200, 0)),       # menu pointer
    30: (22, 12, (200, 200, 255)),     # quick slot page arrow: 2 frames 11 x 12
    31: (24, 9, (255, 255, 160)),      # quick slot key labels: 4 frames 6 x 9
    32: (37, 76, (180, 140, 200)),     # tab names: 4 frames 37 x 19 stacked (region 0,57)
    35: (102, 99, (110, 140, 80)),     # save menu entries: 3 bands of 33
    36: (117, 20, (60, 50, 30)),       # money panel at 123,270
    37: (210, 140, (35, 45, 60)),      # equipment panel at 14,45
    38: (150, 100, (45, 35, 55)),      # stats panel at 85,190
    39: (100, 24, (140, 40, 40)),      # skill teacher title
    40: None,                          # skill icons, frame = skill id
    41: (240, 30, (30, 20, 20)),       # bottom description bar (text at y 293)
    42: (234, 26, (200, 100, 40)),     # skill level badges: 9 frames 26 x 26
    43: (170, 30, (50, 60, 80)),       # list row background
    44: (240, 5, (200, 200, 200), 1),  # health bar frame over the bar
    45: (30, 30, (255, 255, 0), 2),    # cursor, blink frame 1
    46: (30, 30, (255, 120, 0), 2),    # cursor, blink frame 2
    47: None,                          # armour icons (type 1)
    48: (69, 23, (150, 110, 70)),      # worn slot labels: 3 frames 23 x 23
    49: (10, 16, (255, 220, 120)),     # side arrow
    50: (240, 30, (60, 40, 40)),       # text box band above the logo
    51: (100, 14, (255, 230, 80)),     # damage digits "0123456789" 10 x 14
    53: (150, 21, (255, 80, 40)),      # first-frame damage digits 15 x 21
    54: (40, 20, (255, 160, 40)),      # hit label right of the digits
    55: (12, 11, (80, 200, 80)),       # loading bar segment: 2 frames 6 x 11
    59: (88, 13, (240, 240, 240)),     # digits "1234567890/" 8 x 13
    60: (88, 13, (200, 200, 200)),     # loaded with 59, never drawn
    61: (16, 16, (255, 255, 255)),     # blinking "more" mark at the bottom right
    63: (120, 20, (150, 150, 150)),    # corner icons: 6 frames 20 x 20
    64: (128, 16, (90, 140, 90)),      # mini map cells, 16 px; cell 7 = player mark
    66: (170, 19, (255, 255, 255)),    # combo digits 0..9, frames 17 x 19
    67: (289, 17, (200, 170, 120)),    # stat names: 17 cells 17 x 17
    68: (153, 17, (170, 200, 120)),    # trade words: 9 cells 17 x 17
}


def main(res=RES):
    os.makedirs(res, exist_ok=True)
    its = items()
    ITEM_NAMES[:] = [r[2:2 + struct.unpack(">H", r[:2])[0]].decode("utf-8") for r in its]
    assert ITEM_NAMES[17] == "金创药" and ITEM_NAMES[20] == "聚气丹" and ITEM_NAMES[146] == "混天符"
    files = {"Property.bin": table(its), "magic.bin": table(skills()), "Mixture.bin": table(recipes()),
             "s.bin": struct.pack(">H", len(TEXTS)) + b"".join(utf(t) for t in TEXTS), "sd.bin": indexed(TRACKS)}
    for name, data in files.items():
        with open(os.path.join(res, name), "wb") as f:
            f.write(data)
    for i in range(70):
        spec = IMAGES.get(i, (16, 16, (100 + i, 100 + i, 100 + i)))  # ids nothing draws
        if spec is None:  # icon strips: items use frames 0..9 (id % 10), skills one frame each
            spec = (26 * (len(SKILLS) if i == 40 else 10), 26, (60 + i * 3, 200 - i * 2, 90 + i))
        png(os.path.join(res, "%d.png" % i), spec[0], spec[1], spec[2], spec[3] if len(spec) > 3 else 0)
    if os.path.exists(os.path.join(HERE, "gen_world.py")):
        sys.path.insert(0, HERE)
        import gen_world
        gen_world.write_world(res)


if __name__ == "__main__":
    main()
