#!/usr/bin/env python3
"""Writes the placeholder resources into src/main/resources (art, animations, music, data tables),
in the formats the game's readers take: one-colour PNGs for every image (.gxz, .png, .mpng), .ani/.cs/.ct
as CartoonData reads them (one single-frame action per index the callers use; characters get a small
visible box), short MIDI files, and the /roledata tables of GameData and MidiPlayer. Run from the
project's root. The font (tools/make_font.py) and the per-map world files (tools/make_world.py) are
written by their own scripts."""
import os, struct, zlib

OUT = "src/main/resources"


def save(path, data):
    os.makedirs(os.path.dirname(OUT + path), exist_ok=True)
    open(OUT + path, "wb").write(data)


def png(w, h, rgb, alpha=255):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = (b"\0" + bytes((w + 7) // 8)) * h  # 1-bit palette image, every pixel colour 0
    trns = chunk(b"tRNS", bytes([alpha])) if alpha < 255 else b""
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 1, 3, 0, 0, 0))
            + chunk(b"PLTE", rgb.to_bytes(3, "big")) + trns + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


# path: (width, height, colour[, alpha]) -- sizes keep every region the code cuts inside the image
GREY, BLUE, GOLD, RED, GREEN, DARK = 0x8090A0, 0x304878, 0xE0C060, 0xC04040, 0x40A060, 0x202838
IMAGES = {
    "/2.png": (200, 30, GOLD), "/mainlogo.png": (240, 320, BLUE), "/splashImage0.png": (240, 320, DARK),
    "/exit2.png": (191, 190, BLUE), "/logo_0.png": (120, 60, GOLD), "/futai2.png": (24, 24, GREY),
    "/box.gxz": (24, 24, GOLD), "/box1.gxz": (24, 24, GREY), "/menu/fm01.gxz": (240, 320, DARK),
    "/menu/fm08.gxz": (200, 100, BLUE), "/ui/load.gxz": (40, 40, GOLD), "/ui/loadTiao.gxz": (198, 14, GREY),
    "/ui/select.gxz": (117, 19, GOLD), "/ui/shezhi-01.gxz": (100, 30, BLUE), "/ui/shezhi-02.gxz": (10, 12, GOLD),
    "/ui/shezhi-03.gxz": (60, 8, GREY), "/ui/shezhi-04.gxz": (30, 15, GOLD), "/ui/shezhi-05.gxz": (20, 20, RED),
    "/ui/xiaoyouxi_a.gxz": (114, 230, BLUE), "/ui/xiaoyouxi_b.gxz": (32, 32, GREY), "/ui/xiaoyouxi_c.gxz": (32, 32, GOLD),
    "/ui/night.gxz": (240, 40, 0, 0), "/ui/bantou.gxz": (24, 24, DARK, 128), "/ui/RoleYinYing.gxz": (24, 8, 0, 100),
    "/ui/back.gxz": (48, 320, DARK), "/ui/mapName.gxz": (110, 24, BLUE), "/ui/jiao2.gxz": (8, 8, GOLD),
    "/ui/Digital.gxz": (78, 9, GOLD), "/ui/buff.gxz": (156, 12, GREEN), "/ui/qinum.gxz": (70, 9, GOLD),
    "/ui/uiName.gxz": (27, 55, BLUE), "/ui/UILV.gxz": (20, 12, GOLD), "/ui/shenTiao.gxz": (24, 4, BLUE),
    "/ui/jingTiao.gxz": (24, 4, RED), "/ui/firetiao.gxz": (24, 4, GOLD), "/ui/queDing.gxz": (30, 19, GREEN),
    "/ui/fanHui.gxz": (30, 19, RED), "/ui/menu.gxz": (30, 19, BLUE), "/ui/gundongDIan.gxz": (5, 10, GOLD),
    "/ui/gundongShang.gxz": (7, 5, GREY), "/ui/gundongXia.gxz": (7, 5, GREY), "/ui/zhuangbeiKuang.gxz": (10, 20, GREY),
    "/ui/numjiantou.gxz": (10, 6, GOLD), "/ui/hfd.gxz": (50, 50, GREEN), "/ui/uiyun.gxz": (240, 40, BLUE),
    "/ui/firemenu.gxz": (180, 30, BLUE), "/ui/qi.gxz": (60, 8, GOLD), "/ui/win.gxz": (120, 40, GOLD),
    "/ui/lose.gxz": (120, 40, RED), "/ui/fireheadkuang.gxz": (68, 68, GREY),
    "/yun/wu.gxz": (240, 60, 0xFFFFFF, 60), "/yun/wu2.gxz": (240, 60, 0xFFFFFF, 60), "/yun/yunying.gxz": (120, 60, 0, 60),
    "/firebeijing/fireqingyunzhang.gxz": (240, 160, DARK), "/firebeijing/fireqiankun.gxz": (240, 160, BLUE),
    "/w_1_1.mpng": (24, 72, GREY), "/w_2_1.mpng": (24, 72, GREY), "/w_3_1.mpng": (24, 72, GREY),
    "/lazhu-0_1.mpng": (16, 16, GOLD),
}
for i in range(1, 5):
    IMAGES["/splashImage%d.png" % i] = (48, 48, GOLD)
for i in range(1, 4):
    IMAGES["/yun/yun%d.gxz" % i] = (120, 40, 0xFFFFFF, 60)
for i in range(1, 6):
    IMAGES["/ui/hpnum%d.gxz" % i] = IMAGES["/ui/hpnum%dB.gxz" % i] = (110, 11, GOLD)
for name in ("headlong", "headying", "headnong", "headha"):
    IMAGES["/ui/%s.gxz" % name] = (64, 64, GREY)
for name in ("nameChu", "nameHa", "nameYing", "nameLong"):
    IMAGES["/ui/%s.gxz" % name] = (40, 12, GOLD)
SMALL = ("hand jiao jiao1 jiao3 5key nameShen nameJing Map_JianTou Map_Role map_07 map_08 mapB jiantou xing "
         "UI009-jiatou1 UI009-jiatou2 UI009-jiatou3 liuxing_Zuo liuxing_You firemenujiantou firelv firejiao firejiao1")
ICONS = ("UI001 UI001_1 UI001_2 UI001_3 UI001_4 UI001_6 UI001_7 UI001_8 UI001_9 UI001_10 UI001_he UI001_3B UI001_4B "
         "UI001_8B UI001_9B UI001_10B UI001_10C UI001_10D UI001_3c UI001_3d UI001_4c UI001_4d UI001_8c UI001_8d "
         "UI-faju ui-sucai bing huo lei kong jx5 jx5x")
for name in "shaa shab shac shad".split():
    IMAGES["/ui/%s.gxz" % name] = (80, 30, RED)
for name in SMALL.split():
    IMAGES["/ui/%s.gxz" % name] = (12, 12, GOLD)
for name in ICONS.split():
    IMAGES["/ui/%s.gxz" % name] = (20, 20, GREY)


def utf(s):
    b = s.encode("utf-8")  # equals modified UTF-8 for these strings (no NUL, no supplementary chars)
    return struct.pack(">H", len(b)) + b


MAGIC = utf("CartoonEditV1.0.0")


def ani(actions, box=None, images=True):
    """CartoonData layout: header, sprites, groups, actions of one frame each, then the embedded images."""
    w, h, rgb = box or (0, 0, 0)
    out = MAGIC + b"\0" + struct.pack(">hbb", 1 if box else 0, 0, 0)
    if box:  # sprite 0, anchor at the bottom centre; group 0 = sprite 0 at (0,0)
        out += struct.pack(">BBhhhhhh", 0, 0, 0, 0, w, h, w // 2, h - 1) + struct.pack(">hhBhhh", 1, 1, 0, 0, 0, 0)
    else:
        out += struct.pack(">h", 0)
    out += struct.pack(">h", actions) + struct.pack(">hhBhh", 1, 0 if box else -1, 0, 1, 0) * actions
    if images:
        out += struct.pack(">i", 1 if box else 0)
        if box:
            out += struct.pack(">iibiI", w, h, 2, 1, 0xFF000000 | rgb) + bytes(w * h)
    return out


# path: action count; characters and things get a box (w, h, colour)
HERO, FOE, NPC, THING = (16, 24, 0x0080FF), (16, 24, RED), (16, 24, GREEN), (16, 16, GOLD)
ANIS = {"NPC": (83, NPC), "baizilong": (33, HERO), "baiziying": (24, HERO), "sala": (28, HERO), "chuyi": (23, HERO),
        "door": (8, (24, 24, GREY)), "jiguanbashou": (3, THING), "huanggou": (23, THING), "key": (1, THING),
        "huofutai": (1, THING), "leifutai": (1, THING), "bingfutai": (1, THING), "jiantou0": (2, (8, 8, GOLD)),
        "xiayi": (16, THING), "yijiejiantou": (16, THING), "zhandouqieping": (3,), "lei": (5,), "huo": (4,),
        "bing": (2,), "kong": (2,), "cg": (1,), "effect_fadong": (2,), "effect_wounded": (1,), "xiaoshi": (6,),
        "qipao": (16,), "gunshi": (9,)}
for name in ("xianbeibing guoshi chiping chipingjia chipingyi xielingji boluodawang jinchan mxianbeibing liandaojiangshi "
             "huayao huoyunhu meiyanyue wangyanyue zhusemaoqiu rusemaoqiu tansemaoqiu maoqiu biyunlang wandaokulou "
             "liangyanyue guaiwu").split():
    ANIS[name] = (23, FOE)
for name in "cunpan boxxing hudie hehua2 hehua hua pubu shuicao shuipao".split():
    ANIS[name] = (16,)
for name in "feixingqiu feixingjian QTE QTE2 updata zhiliao jianyi zengyi".split():
    ANIS[name] = (1,)


def table(rows):  # GameData.loadShortTable: rows, cols, then rows*cols shorts
    cols = len(rows[0])
    return struct.pack(">hh", len(rows), cols) + b"".join(struct.pack(">%dh" % cols, *r) for r in rows)


def strings(rows):  # GameData.loadStringTable: rows, cols, then rows*cols readUTF strings
    return struct.pack(">hh", len(rows), len(rows[0])) + b"".join(utf(s) for r in rows for s in r)


def midi(notes, program):  # format 0, one track: tempo, instrument, the notes (a quarter each), end of track
    ev = b"\0\xff\x51\x03\x07\xa1\x20" + bytes([0, 0xC0, program])
    for n in notes:
        ev += bytes([0, 0x90, n, 80, 0x60, 0x80, n, 0])
    ev += b"\0\xff\x2f\0"
    return b"MThd" + struct.pack(">ihhh", 6, 0, 1, 96) + b"MTrk" + struct.pack(">i", len(ev)) + ev


def main():
    for path, spec in IMAGES.items():
        save(path, png(*spec))
    for name, spec in ANIS.items():
        save("/ani/%s.ani" % name, ani(*spec))
    for name in ("baizilong", "baiziying", "sala", "chuyi"):
        save("/ani/%s.cs" % name, MAGIC + bytes([9]) + bytes(9))  # 9 empty swap tables (treasure levels)
    save("/lazhu.ct", ani(1, (16, 16, 0), images=False))  # parts: /lazhu-<id>_1.mpng
    for i in range(10):
        save("/%d.MID" % i, midi([60 + i, 64 + i, 67 + i, 72 + i], i * 8))
    save("/sound1.mid", midi([72, 76, 79, 84], 0))
    # sound.dat: per row [track id, threshold, /N.MID index]; title -10, credits -50, battle -100, maps 0-40
    rows = [[-10, 0, 0], [-50, 0, 1], [-100, 0, 2]] + [[m, 0, 3 + m % 7] for m in range(41)]
    save("/roledata/sound.dat", struct.pack(">h", len(rows)) + b"".join(struct.pack(">h3h", 3, *r) for r in rows))
    for name, data in TABLES.items():
        save("/roledata/%s.dat" % name, table(data) if isinstance(data[0][0], int) else strings(data))


# rolePro: id, 武/level, 武, 防/level, 防, 速, 运, 精/level, 精, 神/level, 神, exp given/level, 法魂/level,
# element (0 冰 1 火 2 雷 3 空), exp to next level /level, base, enemy skill, skill chance %
ROLE = [[0, 3, 12, 2, 6, 10, 5, 12, 60, 4, 20, 0, 0, 2, 20, 30, -1, 0],
        [1, 2, 10, 2, 5, 14, 8, 10, 50, 5, 25, 0, 0, 0, 20, 30, -1, 0],
        [2, 2, 9, 2, 5, 12, 6, 10, 55, 6, 30, 0, 0, 3, 20, 30, -1, 0],
        [3, 3, 11, 2, 6, 11, 6, 11, 55, 5, 25, 0, 0, 1, 20, 30, -1, 0]]
ROLE += [[m, 2, 6, 1, 3, 8, 3, 8, 30, 2, 10, 10, 3, m % 4, 0, 0, 301 + m % 4, 20] for m in range(100, 150)]
ROLE += [[m, 3, 10, 2, 6, 9, 5, 20, 120, 4, 30, 20, 10, m % 4, 0, 0, 301 + m % 4, 40] for m in range(150, 160)]
# skillData: id, target (0 one foe, 1 all foes, 2 one ally, 3 all allies, 4 self), effect animation,
# element, damage % of 武, heal % of max 精, buff slot, turns, buff value, 神 cost, cures status, buff chance %
SKILLS = [(101, "雷击", 0, 2, 2, 150, 0, -1, 0, 0, 5, 0, 0), (102, "雷阵", 1, 2, 2, 100, 0, -1, 0, 0, 10, 0, 0),
          (103, "雷霆", 0, 2, 2, 200, 0, 8, 3, 0, 15, 0, 50), (111, "冰刺", 0, 1, 0, 150, 0, -1, 0, 0, 5, 0, 0),
          (112, "冰封", 1, 1, 0, 100, 0, -1, 0, 0, 10, 0, 0), (113, "寒冰", 0, 1, 0, 120, 0, 6, 3, 0, 12, 0, 50),
          (121, "空斩", 0, 3, 3, 150, 0, -1, 0, 0, 5, 0, 0), (122, "空域", 1, 3, 3, 100, 0, -1, 0, 0, 10, 0, 0),
          (123, "空灵", 4, 5, 3, 0, 0, 0, 5, 10, 8, 0, 100), (131, "火球", 0, 0, 1, 150, 0, -1, 0, 0, 5, 0, 0),
          (132, "火海", 1, 0, 1, 100, 0, -1, 0, 0, 10, 0, 0), (133, "灼烧", 0, 0, 1, 120, 0, 4, 3, 0, 12, 0, 50),
          (201, "治疗", 2, 4, 3, 0, 40, -1, 0, 0, 10, 1, 0), (202, "护体", 3, 5, 3, 0, 0, 1, 5, 5, 8, 0, 100),
          (203, "迟缓", 0, 6, 3, 0, 0, 2, 5, -5, 6, 0, 100), (204, "火符", 0, 0, 1, 120, 0, -1, 0, 0, 5, 0, 0),
          (301, "冰锥", 0, 1, 0, 130, 0, -1, 0, 0, 3, 0, 0), (302, "火焰", 0, 0, 1, 130, 0, -1, 0, 0, 3, 0, 0),
          (303, "落雷", 0, 2, 2, 130, 0, -1, 0, 0, 3, 0, 0), (304, "空刃", 0, 3, 3, 130, 0, -1, 0, 0, 3, 0, 0)]
TREASURES = [(5000, "雷光剑", 101), (5100, "寒冰镜", 111), (5200, "虚空刃", 121), (5300, "烈火扇", 131)]
STAGES = [(15, 5, 100), (24, 4, 101), (33, 3, 102), (45, 5, 103), (51, 1, 150)]
STAGE = [[g * 100 + n, g // 10 * (n - 1) + 1, m, min(n, 3), 10 + i, 9001, 9002]
         for i, (g, last, m) in enumerate(STAGES) for n in range(1, last + 1)]
TABLES = {
    "rolePro": ROLE, "lv": [[-1, 1], [10, 2], [20, 3], [40, 4], [60, 6], [85, 8]],
    "skillData": [[s[0]] + list(s[2:]) for s in SKILLS],
    "skillString": [[s[1], ["攻击一个敌人", "攻击全体敌人", "作用于一名同伴", "作用于全体同伴", "作用于自身"][s[2]],
                     "冰火雷空"[s[4]] + "属性"] for s in SKILLS],
    "zhuwuqiData": [[t + lv] + [k + j if j < lv else -1 for j in range(3)] for t, _, k in TREASURES for lv in (1, 2, 3)],
    "zhuwuqiString": [[n, "%d级法宝" % lv] for _, n, _ in TREASURES for lv in (1, 2, 3)],
    "fuwuqiData": [[6001, 204, 5, 30], [6004, 201, 7, 20], [6008, 203, 6, 20], [6018, 202, 4, 20]],
    "fuwuqString": [["火符", "攻击法器"], ["玉瓶", "治疗法器"], ["铜铃", "减速法器"], ["金钟", "护体法器"]],
    "closeData": [[7001, 3, 0, 0, -1, -1, 10], [7002, 1, 2, 2, 4, -1, 30]],
    "closeString": [["布衣", "寻常衣物"], ["护符", "可防毒"]],
    "daojuData": [[4001, 0], [4002, 0], [9001, 10], [9002, 10], [9003, 30]],
    "daojuString": [["钥匙", "开门用"], ["信物", "任务物品"], ["灵石", "素材"], ["兽骨", "素材"], ["精铁", "素材"]],
    "hechengcailiaoData": [[9003, 9001, 2, 9002, 1, 10]], "hechengfaqiData": [[6001, 9003, 1, 9001, 2, 20]],
    "bishaData": [[0, 1, 2, 2, 200, 100, 8, 3, 0, 2], [1, 1, 1, 0, 200, 100, 6, 3, 0, 1],
                  [2, 1, 3, 3, 200, 100, 7, 3, 0, 3], [3, 1, 0, 1, 200, 100, 4, 3, 0, 0]],
    "diaobao": [[1, 9001, 1, 50], [1, 9002, 1, 30], [2, 9002, 1, 50], [3, 9001, 2, 60], [3, 7002, 1, 10]]
               + [[g, 9001, 1, 100] for g in range(10, 15)],
    "xiayiData": STAGE, "xiayiString": [["任务%d-%d" % (s[4] - 9, s[0] % 100), "村民", "击败作乱的妖怪。", "妖怪"] for s in STAGE],
    "juqingIms": [[str(i), "0", "支线任务", "完成委托。"] for i in range(1, 10)]
                 + [["0", str(t), a, b] for t, a, b in [(0, "初入江湖", "四处走走，打听消息。"), (10, "踏上旅途", "寻找同伴。"),
                                                        (50, "追查妖踪", "找出作乱之源。"), (85, "决战", "击败妖王。")]],
}

main()
