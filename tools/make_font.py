#!/usr/bin/env python3
"""Writes src/main/resources/ui/Font12.dat, the game's bitmap font, in the layout FontLoader reads:
u16 size, u16 count, then per glyph u16 high, u16 low (the char code) and 16 rows of 2 bytes, MSB left.
Glyph 0 (a hollow box) is drawn for a character the font lacks. The glyphs are those of every character
in the Java sources' string and char literals and in the resource data files, taken from Debian's
xfonts-wqy (12 px, CJK) and xfonts-base (6x12, ASCII); needs pcf2bdf. Run from the project's root."""
import glob, gzip, os, re, struct, subprocess

WQY = "/usr/share/fonts/X11/misc/wenquanyi_9pt.pcf"
FIXED = "/usr/share/fonts/X11/misc/6x12.pcf.gz"
BASELINE = 11


def bdf(path):
    data = open(path, "rb").read()
    if path.endswith(".gz"):
        data = gzip.decompress(data)
    text = subprocess.run(["pcf2bdf"], input=data, capture_output=True, check=True).stdout.decode("latin-1")
    glyphs = {}
    for block in text.split("STARTCHAR")[1:]:
        enc = int(re.search(r"ENCODING (-?\d+)", block).group(1))
        w, h, xo, yo = map(int, re.search(r"BBX (-?\d+) (-?\d+) (-?\d+) (-?\d+)", block).group(1, 2, 3, 4))
        rows = block.split("BITMAP")[1].split("ENDCHAR")[0].split()
        glyphs[enc] = (w, h, xo, yo, [int(r, 16) << (32 - 4 * len(r)) for r in rows])
    return glyphs


def cell(glyph):
    w, h, xo, yo, rows = glyph
    out = bytearray(32)
    top = BASELINE - (yo + h) + 1
    for r, bits in enumerate(rows):
        y = top + r
        if 0 <= y < 16:
            line = ((bits >> 16) >> max(xo, 0)) & 0xFFFF
            out[2 * y:2 * y + 2] = struct.pack(">H", line)
    return bytes(out)


def used_chars():
    chars = set(chr(c) for c in range(32, 127))
    for path in glob.glob("src/main/java/*.java"):
        src = open(path, encoding="utf-8").read()
        src = re.sub(r"\\u([0-9a-fA-F]{4})", lambda m: chr(int(m.group(1), 16)), src)
        for lit in re.findall(r'"(?:[^"\\\n]|\\.)*"|\'(?:[^\'\\\n]|\\.)\'', src):
            chars.update(lit)
    for path in glob.glob("src/main/resources/**/*.dat", recursive=True):
        data = open(path, "rb").read()
        for m in re.finditer(rb"[\xe2-\xef][\x80-\xbf][\x80-\xbf]", data):
            chars.add(m.group().decode("utf-8", "replace"))
    return sorted(c for c in chars if c >= " " and c != "\ufffd")


def main():
    cjk, fixed = bdf(WQY), bdf(FIXED)
    box = bytearray(32)
    for y in range(2, 12):
        box[2 * y:2 * y + 2] = struct.pack(">H", 0x7FE0 if y in (2, 11) else 0x4020)
    entries = [(0, bytes(box))]
    for c in used_chars():
        glyph = fixed.get(ord(c)) if ord(c) < 128 else cjk.get(ord(c))
        if glyph:
            entries.append((ord(c), cell(glyph)))
    out = struct.pack(">HH", 12, len(entries))
    for code, bits in entries:
        out += struct.pack(">HH", code >> 16, code & 0xFFFF) + bits
    os.makedirs("src/main/resources/ui", exist_ok=True)
    open("src/main/resources/ui/Font12.dat", "wb").write(out)
    print(len(entries), "glyphs")


main()
