#!/usr/bin/env python3
"""Writes the world data into src/main/resources: the map table, map files, tile strip,
scripts (juqing_N), NPC_N, enemy_N, things_N and exit_N files and the /chatu1.gxz picture.
Layouts follow the readers in MainCanvas, MapRenderer and GameData (big-endian, readUTF)."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def sh(*v):
    return struct.pack('>%dh' % len(v), *v)


def utf(s):
    b = s.encode('utf-8')  # BMP text without NUL: modified UTF-8 is plain UTF-8
    return struct.pack('>H', len(b)) + b


def put(name, data):
    path = os.path.join(OUT, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def png(w, h, color):  # color(x, y) -> (r, g, b)
    raw = b''.join(b'\0' + bytes(c for x in range(w) for c in color(x, y)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def rows(recs):  # NPC_N / things_N: count, then each record as length + shorts
    return sh(len(recs)) + b''.join(sh(len(r), *r) for r in recs)


# ---- maps: '#' wall, '.' floor, '~' water; tile strip: 0 floor, 1 wall, 2 water ----
def mapfile(lines):
    h, w = len(lines), len(lines[0])
    tile = {'.': 1, '#': 2, '~': 3}
    block = {'.': 0, '#': 1, '~': 1}
    cells = ''.join(lines)
    return (utf('map') + sh(h, w, 24, 24, 0, 0, 0, 4)
            + b'\0' + sh(h, w, 0, 0) + b''.join(sh(tile[c]) + b'\0' for c in cells)
            + b'\1' + sh(0)
            + b'\2' + sh(h, w, 0, 0, 0, 0) + b''.join(sh(block[c]) for c in cells)
            + b'\1' + sh(0))


def room(w, h, marks):  # walled room; marks are (x, y, char)
    g = [['#' if x in (0, w - 1) or y in (0, h - 1) else '.' for x in range(w)] for y in range(h)]
    for x, y, c in marks:
        g[y][x] = c
    return [''.join(r) for r in g]


# m1: cutscene arrival gap (0,5), exit gap (9,9); m2: water rows 2-4, lift pocket col 8, locked room
M1 = room(10, 14, [(0, 5, '.'), (9, 9, '.'), (2, 11, '#'), (7, 11, '#')])
M2 = room(10, 34, [(9, 31, '.')] + [(x, y, '~') for y in (2, 3, 4) for x in range(1, 9)]
          + [(8, y, '#') for y in range(10, 15)]
          + [(1, 21, '#'), (4, 21, '#'), (4, 22, '#'), (4, 23, '#')] + [(x, 24, '#') for x in range(1, 5)])
M3 = room(29, 17, [(0, 8, '.')])  # exit gap (0,8)
put('/m1.map', mapfile(M1))
put('/m2.map', mapfile(M2))
put('/m3.map', mapfile(M3))
COL = [(90, 140, 60), (110, 100, 90), (50, 80, 190)]
put('/map_1/dist.gxz', png(72, 24, lambda x, y: tuple(c // 2 for c in COL[x // 24])
                           if x % 24 in (0, 23) or y in (0, 23) else COL[x // 24]))
put('/chatu1.gxz', png(240, 100, lambda x, y: (120, 60, 40) if 4 < y < 95 and 4 < x < 235 else (240, 200, 120)))

# ---- map table: id, tile folder, map file, name, has exit/juqing/NPC/enemy/things ----
MAPS = [('0', 'm1.map', '梦境', '01000'), ('2', 'm2.map', '机关林', '11011'), ('3', 'm1.map', '青石村', '11100'),
        ('6', 'm1.map', '古道', '10000'), ('11', 'm3.map', '山顶', '10000'), ('36', 'm3.map', '异界', '10000')]
put('/roledata/mapIms.dat', sh(len(MAPS), 9) + b''.join(
    utf(i) + utf('1') + utf(f) + utf(n) + b''.join(utf(c) for c in fl) for i, f, n, fl in MAPS))

# ---- exits: entry (x,y), then (y,x) twice so the markers find the tile; map, row, col, facing, 0, arrow ----
def exit_file(x, y, to, row, col):
    return sh(1, 12, x, y, y, x, y, x, to, row, col, 3, 0, 2)


put('/exit_3.dat', exit_file(9, 9, 2, 31, 8))
put('/exit_2.dat', exit_file(9, 31, 3, 9, 8))
put('/exit_6.dat', exit_file(9, 9, 3, 9, 8))
put('/exit_11.dat', exit_file(0, 8, 3, 9, 8))
put('/exit_36.dat', exit_file(0, 8, 3, 9, 8))
put('/NPC_3.dat', rows([[1, 5, -1, -1, 3, 5, 0, 2]]))  # 村长: id 1, type 5, at row 3 col 5
put('/enemy_2.dat', sh(2, 100, 101, 1, 8, 1, 2, 27, 3, 27, 7, 29, 5))
put('/things_2.dat', rows([
    [0, 0, 0, 4, 4, 2, 4],               # platform: water (row 4,col 4) -> (2,4)
    [1, 0, 21, 2, 0, 0, 0],              # door at row 21, cols 2-3
    [2, 0, 6, 2],                        # marker
    [4, 0, 11, 8],                       # lift in the pocket of col 8, rows 10-14
    [5, 0, 23, 2, 0, 9001, 9002, 0],     # chest: 灵石 + 兽骨
    [6, 0, 6, 7, 1, 0, 0],               # wall picture, shown/hidden with the marker
    [7, 0, 11, 3, 0, 0],                 # lever, moves the lift
    [8, 0, 1, 1, 0, 0],                  # candle
    [101, 16, 2, 16, 7, 1],              # dog
    [218, 18, 6, 0, 0]]))                # key spot


# ---- scripts: row 0 gate, row 1 area; conditions get the row MainCanvas skips after them ----
def script(gate, area, conds, cmds, names=None):
    t = [[gate[0], gate[1], 2 if area is None else 0], area or [0]]
    if area is not None:
        t += [[len(conds)]] + conds + [[0, 21]] if conds else [[-100]]
    body, labels = [], {}
    for r in cmds:
        if isinstance(r, str):
            labels[r] = len(t) + len(body)
        else:
            body.append(r)
    t += [[labels.get(v, v) for v in r] for r in body]
    out = sh(len(t)) + b''.join(sh(len(r), *r) for r in t)
    return out + (utf('txt') + sh(len(names)) + b''.join(utf(s) for s in names) if names else utf('null'))


def juqing(auto, talk):
    return sh(len(auto) + len(talk)) + b''.join(auto + talk) + sh(len(auto))


def say(ent, cap, txt):
    return [-1, 0, ent[0], ent[1], -1, cap, txt]


H, NPC, END = (0, 0), (5, 1), [-100]
put('/juqing_0.dat', juqing([  # the opening (cmd 43) runs in a script of its own, gated on flag 0 == 1
    script((0, 0), None, [], [[-1, 10, 0, 0, 5, 4, 2, 1], [-1, 9, 0, 6], say(H, 0, 1), END, [1]],
           ['百紫隆', '这是哪里？']),
    script((0, 1), None, [], [[-1, 43], END, [1]])], []))

put('/juqing_3.dat', juqing([
    script((0, 1), None, [], [[-1, 10, 0, 0, 5, 2, 1, 1], say(H, 0, 1), [-1, 19, 0], END, [2]],
           ['百紫隆', '回到村里了。']),
    script((0, 2), [1, 1, 7, 7, 1], [], [
        [-1, 20, 1, 0, 0, 1], [-1, 22, 1, 2], say(H, 0, 1), [-1, 15, 0, 0, 4002, 9001, 0, 0],
        [-1, 15, 0, 1, 200, 0, 0, 0], [-1, 23, 0, 1, 50, 0, 0, 0], END, [3]],
        ['百紫英', '我也一起去！', '百紫英加入了队伍。']),
    script((0, 85), [1, 1, 1, 7, 1], [], [say(NPC, 0, 1), END, [95]], ['村长', '多谢！村子得救了。'])], [
    script((-1, 0), [2, 132, 84, 40], [], [
        [-1, 5, 5, 1, 0, 0], say(NPC, 0, 1), [-2, 1, 0, 2, 3, 'A', 4, 'B', 5, 'C', 6, 'D', 7, 'E'],
        'A', [-1, 29, 0], END, [0], 'B', [-1, 29, 1], END, [0],
        'C', [-1, 31, 0], [-4, 32, 'S', 'F'], 'S', [-1, 15, 0, 0, 9001, 0, 0, 0], END, [0],
        'F', say(NPC, 0, 8), END, [0], 'D', [-1, 41], END, [0], 'E', END, [0]],
        ['村长', '需要帮忙吗？', '做什么？', '挪移', '侠义榜', '小游戏', '休息', '离开', '没有解开。'])]))

DOOR = [2, 20, 1, 0]
put('/juqing_2.dat', juqing([
    script((0, 3), [1, 1, 1, 7, 0], [], [
        say(H, 0, 1), [-1, 18, 1, 1, 1, 150], [-1, 20, 2, 0, 0, 1], say(H, 2, 3), END, [4]],
        ['百紫隆', '有妖气！', '哈格', '我来帮你！']),
    script((-1, 0), [3, 4, 4, 4, 2], [[2, 0, 0, 0, 0]], [[-1, 12, 0, 0, 0, 0, 0], END, [0]])], [
    script((-1, 0), [1, 2, 10, 2, 2], [], [[-1, 12, 7, 0, 0, 0, 0], [-1, 12, 4, 0, 0, 0, 0], END, [0]]),
    script((-1, 0), [3, 2, 6], [[2, 2, 0, 0, 0]], [[-1, 12, 2, 0, 0, 0, 0], [-1, 12, 6, 0, 0, 0, 0], END, [0]]),
    script((-1, 0), [3, 2, 6], [[2, 2, 0, 1, 0]], [[-1, 12, 2, 0, 0, 0, 0], [-1, 12, 6, 0, 0, 1, 0], END, [0]]),
    script((-1, 0), [1, 1, 1, 1, 0], [[2, 8, 0, 0, 0]], [[-1, 12, 8, 0, 0, 0, 0], say(H, 0, 1), END, [0]],
           ['百紫隆', '点亮了蜡烛。']),
    script((-1, 0), [1, 1, 1, 1, 0], [[2, 8, 0, 1, 0]], [[-1, 12, 8, 0, 0, 0, 0], say(H, 0, 1), END, [0]],
           ['百紫隆', '吹灭了蜡烛。']),
    script((1, 0), [3, 6, 18], [], [[-1, 15, 0, 0, 4001, 0, 0, 0], END, [1]]),
    script((-1, 0), [1] + DOOR, [[2, 1, 0, 0, 0]], [say(H, 0, 1), END, [0]], ['百紫隆', '门锁着，要钥匙。']),
    script((0, 4), [1] + DOOR, [[2, 1, 0, 0, 0], [4, 0, 4001, 1]], [
        say(H, 0, 1), [-1, 12, 1, 0, 0, 0, 0], [-1, 23, 0, 0, 4001, 0, 0, 0], [-1, 20, 3, 0, 0, 1],
        say(H, 2, 3), END, [85]], ['百紫隆', '用钥匙开门。', '楚情', '我也一起走！']),
    script((-1, 0), [1, 1, 22, 2, 1], [[2, 5, 0, 0, 0]], [[-1, 15, 1, 5, 0], END, [0]])]))
