#!/usr/bin/env python3
"""Makes the game's data from data/ into src/main/resources/.

Run from the repository root:  python3 tools/makedata.py

Archives as BlackjackTable.loadDataFile reads them (u16 count, u32 offsets, chunks):
"0": text tables 0-4 from data/text/table<n>.txt, the resource table (id, file, chunk, 0) and the
levels from data/levels.txt; "1": one TextRenderer sheet per line of data/sheets.txt (fonts drawn
from the pixel font below, every other sheet placeholder boxes). Sounds: a short silent WAV per
sound id.
"""

import os
import struct

DATA = 'data'
OUT = os.path.join('src', 'main', 'resources')
SHEETS = os.path.join(DATA, 'sheets.txt')
SOUND_IDS = range(0, 31)

# ---------------------------------------------------------------- pixel font
# One glyph per line: the character, then its rows (5 columns each, '#' = ink). 7 rows, or 8
# for letters with a descender. Digits and '$' keep their full 5 columns; the others are trimmed
# to their ink.
GLYPHS = r"""
  ..... ..... ..... ..... ..... ..... .....
! ..#.. ..#.. ..#.. ..#.. ..#.. ..... ..#..
" .#.#. .#.#. ..... ..... ..... ..... .....
# .#.#. .#.#. ##### .#.#. ##### .#.#. .#.#.
$ ..#.. .#### #.#.. .###. ..#.# ####. ..#..
% ##... ##..# ...#. ..#.. .#... #..## ...##
& .##.. #..#. #.#.. .#... #.#.# #..#. .##.#
' ..#.. ..#.. ..... ..... ..... ..... .....
( ...#. ..#.. .#... .#... .#... ..#.. ...#.
) .#... ..#.. ...#. ...#. ...#. ..#.. .#...
* ..... ..#.. #.#.# .###. #.#.# ..#.. .....
+ ..... ..#.. ..#.. ##### ..#.. ..#.. .....
, ..... ..... ..... ..... .##.. ..#.. .#...
- ..... ..... ..... ##### ..... ..... .....
. ..... ..... ..... ..... ..... .##.. .##..
/ ..... ....# ...#. ..#.. .#... #.... .....
0 .###. #...# #..## #.#.# ##..# #...# .###.
1 ..#.. .##.. ..#.. ..#.. ..#.. ..#.. .###.
2 .###. #...# ....# ...#. ..#.. .#... #####
3 ##### ...#. ..#.. ...#. ....# #...# .###.
4 ...#. ..##. .#.#. #..#. ##### ...#. ...#.
5 ##### #.... ####. ....# ....# #...# .###.
6 ..##. .#... #.... ####. #...# #...# .###.
7 ##### ....# ...#. ..#.. .#... .#... .#...
8 .###. #...# #...# .###. #...# #...# .###.
9 .###. #...# #...# .#### ....# ...#. .##..
: ..... .##.. .##.. ..... .##.. .##.. .....
; ..... .##.. .##.. ..... .##.. ..#.. .#...
< ...#. ..#.. .#... #.... .#... ..#.. ...#.
= ..... ..... ##### ..... ##### ..... .....
> .#... ..#.. ...#. ....# ...#. ..#.. .#...
? .###. #...# ....# ...#. ..#.. ..... ..#..
@ .###. #...# ....# .##.# #.#.# #.#.# .###.
A .###. #...# #...# ##### #...# #...# #...#
B ####. #...# #...# ####. #...# #...# ####.
C .###. #...# #.... #.... #.... #...# .###.
D ###.. #..#. #...# #...# #...# #..#. ###..
E ##### #.... #.... ####. #.... #.... #####
F ##### #.... #.... ####. #.... #.... #....
G .###. #...# #.... #.### #...# #...# .####
H #...# #...# #...# ##### #...# #...# #...#
I .###. ..#.. ..#.. ..#.. ..#.. ..#.. .###.
J ..### ...#. ...#. ...#. ...#. #..#. .##..
K #...# #..#. #.#.. ##... #.#.. #..#. #...#
L #.... #.... #.... #.... #.... #.... #####
M #...# ##.## #.#.# #.#.# #...# #...# #...#
N #...# #...# ##..# #.#.# #..## #...# #...#
O .###. #...# #...# #...# #...# #...# .###.
P ####. #...# #...# ####. #.... #.... #....
Q .###. #...# #...# #...# #.#.# #..#. .##.#
R ####. #...# #...# ####. #.#.. #..#. #...#
S .#### #.... #.... .###. ....# ....# ####.
T ##### ..#.. ..#.. ..#.. ..#.. ..#.. ..#..
U #...# #...# #...# #...# #...# #...# .###.
V #...# #...# #...# #...# #...# .#.#. ..#..
W #...# #...# #...# #.#.# #.#.# #.#.# .#.#.
X #...# #...# .#.#. ..#.. .#.#. #...# #...#
Y #...# #...# #...# .#.#. ..#.. ..#.. ..#..
Z ##### ....# ...#. ..#.. .#... #.... #####
[ .###. .#... .#... .#... .#... .#... .###.
\ ..... #.... .#... ..#.. ...#. ....# .....
] .###. ...#. ...#. ...#. ...#. ...#. .###.
^ ..#.. .#.#. #...# ..... ..... ..... .....
_ ..... ..... ..... ..... ..... ..... #####
` .#... ..#.. ..... ..... ..... ..... .....
a ..... ..... .###. ....# .#### #...# .####
b #.... #.... #.##. ##..# #...# #...# ####.
c ..... ..... .###. #.... #.... #...# .###.
d ....# ....# .##.# #..## #...# #...# .####
e ..... ..... .###. #...# ##### #.... .###.
f ..##. .#..# .#... ###.. .#... .#... .#...
g ..... ..... .#### #...# #...# .#### ....# .###.
h #.... #.... #.##. ##..# #...# #...# #...#
i ..#.. ..... .##.. ..#.. ..#.. ..#.. .###.
j ...#. ..... ..##. ...#. ...#. ...#. #..#. .##..
k #.... #.... #..#. #.#.. ##... #.#.. #..#.
l .##.. ..#.. ..#.. ..#.. ..#.. ..#.. .###.
m ..... ..... ##.#. #.#.# #.#.# #...# #...#
n ..... ..... #.##. ##..# #...# #...# #...#
o ..... ..... .###. #...# #...# #...# .###.
p ..... ..... ####. #...# #...# ####. #.... #....
q ..... ..... .#### #...# #...# .#### ....# ....#
r ..... ..... #.##. ##..# #.... #.... #....
s ..... ..... .###. #.... .###. ....# ####.
t .#... .#... ###.. .#... .#... .#..# ..##.
u ..... ..... #...# #...# #...# #..## .##.#
v ..... ..... #...# #...# #...# .#.#. ..#..
w ..... ..... #...# #...# #.#.# #.#.# .#.#.
x ..... ..... #...# .#.#. ..#.. .#.#. #...#
y ..... ..... #...# #...# #...# .#### ....# .###.
z ..... ..... ##### ...#. ..#.. .#... #####
{ ...#. ..#.. ..#.. .#... ..#.. ..#.. ...#.
| ..#.. ..#.. ..#.. ..#.. ..#.. ..#.. ..#..
} .#... ..#.. ..#.. ...#. ..#.. ..#.. .#...
~ ..... ..... .#... #.#.# ...#. ..... .....
"""


def load_glyphs():
    """Returns {char: [row strings]} for ASCII 32..126."""
    glyphs = {}
    for line in GLYPHS.split('\n'):
        if not line.strip():
            continue
        glyphs[line[0]] = line[2:].split()
    for c in range(32, 127):
        assert chr(c) in glyphs, 'glyph missing: %r' % chr(c)
    return glyphs


FONT = load_glyphs()


def glyph_columns(ch):
    """First and last inked column of a glyph (digits and '$' keep all 5)."""
    rows = FONT[ch]
    if ch.isdigit() or ch == '$':
        return 0, 4
    cols = [x for x in range(5) if any(r[x] == '#' for r in rows)]
    if not cols:
        return 0, 4
    return cols[0], cols[-1]


def text_width(text):
    return sum(glyph_columns(ch)[1] - glyph_columns(ch)[0] + 2 for ch in text) - 1


def draw_text(img, text, x, y, colour, scale=1):
    """Writes text with the pixel font into img (rows of palette indices)."""
    h = len(img)
    w = len(img[0])
    for ch in text:
        first, last = glyph_columns(ch)
        for ry, row in enumerate(FONT[ch]):
            for rx in range(first, last + 1):
                if row[rx] != '#':
                    continue
                for sy in range(scale):
                    for sx in range(scale):
                        px = x + (rx - first) * scale + sx
                        py = y + ry * scale + sy
                        if 0 <= px < w and 0 <= py < h:
                            img[py][px] = colour
        x += (last - first + 2) * scale


# ---------------------------------------------------------------- sheets.txt

def parse_list(text):
    """'0-3,7' -> [0, 1, 2, 3, 7]"""
    out = []
    for part in text.split(','):
        if '-' in part:
            a, b = part.split('-')
            out.extend(range(int(a), int(b) + 1))
        else:
            out.append(int(part))
    return out


def read_sheets(path=SHEETS):
    """Returns one dict per sheet line, in file order."""
    sheets = []
    with open(path) as f:
        for line in f:
            body = line.split('#', 1)[0].split()
            if not body:
                continue
            s = {'id': int(body[0]), 'name': body[1], 'palettes': int(body[2]),
                 'frames': int(body[3]), 'anims': int(body[4]),
                 'width': int(body[5]), 'height': int(body[6]),
                 'colour': int(body[7], 16),
                 'at': 'tl', 'style': 'box', 'only': None, 'frame_opts': {},
                 'anim_frames': {}, 'dur': 2, 'bob': False, 'parts0': 1, 'labels': {},
                 'cards': None, 'font': None}
            for opt in body[8:]:
                key, value = opt.split('=', 1)
                if key == 'f':
                    lst, rest = value.split(':', 1)
                    fields = rest.split(':')
                    size = fields[0]
                    anchor = None
                    if '@' in size:
                        size, anchor = size.split('@')
                    w, h = size.split('x')
                    style = fields[1] if len(fields) > 1 else None
                    for fr in parse_list(lst):
                        s['frame_opts'][fr] = (int(w), int(h), anchor, style)
                elif key == 'a':
                    for item in value.split('/'):
                        lst, fr = item.split(':')
                        for a in parse_list(lst):
                            s['anim_frames'][a] = int(fr)
                elif key == 'labels':
                    for item in value.split('/'):
                        fr, text = item.split(':', 1)
                        s['labels'][int(fr)] = text
                elif key == 'only':
                    s['only'] = set(parse_list(value))
                elif key in ('dur', 'parts0'):
                    s[key] = int(value)
                elif key == 'bob':
                    s['bob'] = value == '1'
                elif key in ('at', 'style', 'cards', 'font'):
                    s[key] = value
                else:
                    raise ValueError('unknown option %s in sheet %d' % (key, s['id']))
            sheets.append(s)
    return sheets


# ---------------------------------------------------------------- colours and palettes

def argb4444(rgb, alpha=15):
    r, g, b = (rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255
    return (alpha << 12) | ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4)


def mix(c1, c2, t):
    """c1 * (1 - t) + c2 * t per channel."""
    out = 0
    for sh in (16, 8, 0):
        a, b = (c1 >> sh) & 255, (c2 >> sh) & 255
        out |= int(a + (b - a) * t) << sh
    return out


def tint(rgb, k):
    """Palette k's version of a colour: 0 as is, then channel rotations and shades."""
    r, g, b = (rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255
    variants = [(r, g, b), (g, b, r), (b, r, g), (255 - r // 2, 255 - g // 2, 255 - b // 2),
                ((r + g + b) // 3,) * 3]
    r, g, b = variants[k % len(variants)]
    return (r << 16) | (g << 8) | b


# Sheet palette indices
T, BASE, DARK, HIGH, BLACK, WHITE, RED, LIGHT = range(8)


def sheet_palette(colour, k):
    base = tint(colour, k)
    return [0x0000, argb4444(base), argb4444(mix(base, 0, 0.5)), argb4444(0xffe000),
            argb4444(0x000000), argb4444(0xffffff), argb4444(0xd01010),
            argb4444(mix(base, 0xffffff, 0.4))]


# ---------------------------------------------------------------- placeholder pictures

def blank(w, h, c=T):
    return [[c] * w for _ in range(h)]


def border(img, c, thick=1):
    h, w = len(img), len(img[0])
    for y in range(h):
        for x in range(w):
            if x < thick or y < thick or x >= w - thick or y >= h - thick:
                img[y][x] = c


def triangle(w, h, direction):
    img = blank(w, h)
    for y in range(h):
        for x in range(w):
            if direction == 'r':
                inside = x <= (w - 1) * (1 - abs(2 * y - (h - 1)) / max(h - 1, 1))
            elif direction == 'l':
                inside = (w - 1 - x) <= (w - 1) * (1 - abs(2 * y - (h - 1)) / max(h - 1, 1))
            elif direction == 'd':
                inside = y <= (h - 1) * (1 - abs(2 * x - (w - 1)) / max(w - 1, 1))
            else:
                inside = (h - 1 - y) <= (h - 1) * (1 - abs(2 * x - (w - 1)) / max(w - 1, 1))
            if inside:
                img[y][x] = HIGH
    return img


def luminance(rgb):
    return (((rgb >> 16) & 255) * 3 + ((rgb >> 8) & 255) * 6 + (rgb & 255)) // 10


RANKS = ['A', '2', '3', '4', '5', '6', '7', '8', '9', '10', 'J', 'Q', 'K']
SUITS = ['S', 'C', 'H', 'D']


def picture(style, w, h, colour, label=None, face=None):
    """One frame's box as rows of palette indices."""
    if style == 'fill':
        img = blank(w, h, BASE)
    elif style == 'frame':
        img = blank(w, h)
        border(img, BASE)
    elif style == 'hlframe':
        img = blank(w, h)
        border(img, HIGH)
    elif style == 'hl':
        img = blank(w, h, BASE)
        border(img, HIGH, 2 if min(w, h) > 8 else 1)
    elif style == 'checker':
        img = [[BASE if (x // 32 + y // 32) % 2 == 0 else LIGHT for x in range(w)] for y in range(h)]
    elif style.startswith('tri-'):
        img = triangle(w, h, style[4])
    elif style == 'card':
        img = blank(w, h, WHITE)
        border(img, BLACK)
    elif style == 'carddim':
        img = blank(w, h, LIGHT)
        border(img, BLACK)
    elif style == 'back':
        img = [[BASE if (x + y) % 4 else LIGHT for x in range(w)] for y in range(h)]
        border(img, WHITE)
    elif style == 'face':
        img = blank(w, h)
    else:  # box
        img = blank(w, h, BASE)
        border(img, DARK)
    ink = BLACK if style in ('card', 'carddim', 'face') or luminance(colour) > 128 else WHITE
    if face is not None:
        suit, n = face
        ink = RED if suit >= 2 else BLACK
        draw_text(img, RANKS[n], 2, 2, ink)
        draw_text(img, SUITS[suit], 2, 11, ink)
        draw_text(img, SUITS[suit], w - 12, h - 16, ink, 2)
    elif label:
        tw, th = text_width(label), 7
        draw_text(img, label, (w - tw) // 2, (h - th) // 2, ink)
    return img


def anchor_offset(anchor, w, h):
    if anchor is None or anchor == 'tl':
        return 0, 0
    names = {'tc': (-(w // 2), 0), 'tr': (-w, 0), 'c': (-(w // 2), -(h // 2)),
             'bl': (0, -h), 'bc': (-(w // 2), -h), 'br': (-w, -h)}
    if anchor in names:
        return names[anchor]
    x, y = anchor.split(',')
    return int(x), int(y)


# ---------------------------------------------------------------- sheet bytes

def rle(img):
    """Module pixels: literals 0..127, or 128+n followed by the index for a run of n."""
    pixels = [p for row in img for p in row]
    out = bytearray()
    i = 0
    while i < len(pixels):
        v = pixels[i]
        n = 1
        while i + n < len(pixels) and pixels[i + n] == v and n < 127:
            n += 1
        if n >= 3 or v > 127:
            out += bytes((128 + n, v))
        else:
            out += bytes([v] * n)
        i += n
    return bytes(out)


def sheet_bytes(modules, frames, anims, palettes):
    """modules: [img]; frames: [[(module, x, y)]]; anims: [[(frame, dur, dx, dy)]];
    palettes: [[argb4444]] (all the same length)."""
    b = bytearray()
    b += struct.pack('<HIH', 991, 16844033, len(modules))
    for img in modules:
        b += struct.pack('<BB', len(img[0]), len(img))
    parts = [p for fr in frames for p in fr]
    b += struct.pack('<H', len(parts))
    for m, x, y in parts:
        b += struct.pack('<BhhB', m, x, y, 0)
    b += struct.pack('<H', len(frames))
    first = 0
    for fr in frames:
        b += struct.pack('<BBH', len(fr), 0, first)
        first += len(fr)
    b += bytes(4 * len(frames))
    afs = [af for an in anims for af in an]
    b += struct.pack('<H', len(afs))
    for fr, dur, dx, dy in afs:
        b += struct.pack('<BBbbB', fr, dur, dx, dy, 0)
    b += struct.pack('<H', len(anims))
    first = 0
    for an in anims:
        b += struct.pack('<BBH', len(an), 0, first)
        first += len(an)
    b += struct.pack('<HBB', 0x4444, len(palettes), len(palettes[0]))
    for pal in palettes:
        for c in pal:
            b += struct.pack('<H', c)
    b += struct.pack('<H', 0)
    total = 0
    for img in modules:
        data = rle(img)
        total += len(data)
        b += struct.pack('<H', len(data)) + data
    assert total <= 65535, 'module data too big'
    assert len(modules) <= 256 and len(frames) <= 256
    return bytes(b)


class Modules:
    """Module list with identical pictures shared."""

    def __init__(self):
        self.list = []
        self.index = {}

    def add(self, img):
        key = (len(img[0]), tuple(tuple(r) for r in img))
        if key not in self.index:
            self.index[key] = len(self.list)
            self.list.append(img)
        return self.index[key]


def place(mods, img, x0, y0):
    """Parts for one picture; pictures wider or taller than 255 are cut into 160 px tiles."""
    h, w = len(img), len(img[0])
    parts = []
    for ty in range(0, h, 160 if h > 255 else h):
        for tx in range(0, w, 160 if w > 255 else w):
            tile = [row[tx:tx + 160 if w > 255 else w] for row in img[ty:ty + (160 if h > 255 else h)]]
            parts.append((mods.add(tile), x0 + tx, y0 + ty))
    return parts


def build_sheet(s):
    mods = Modules()
    frames = []
    for f in range(s['frames']):
        if s['only'] is not None and f not in s['only']:
            frames.append([])
            continue
        w, h, anchor, style = s['width'], s['height'], s['at'], s['style']
        if f in s['frame_opts']:
            w, h, a2, st2 = s['frame_opts'][f]
            anchor = a2 or anchor
            style = st2 or style
        face = None
        if s['cards'] and f < 52:
            face = (f // 13, f % 13)
            style = 'face'
        img = picture(style, w, h, s['colour'], s['labels'].get(f), face)
        x0, y0 = anchor_offset(anchor, w, h)
        frames.append(place(mods, img, x0, y0))
    if s['parts0'] > 1:
        extra = [p for fr in frames[1:s['parts0']] for p in fr[:1]]
        frames[0] = frames[0][:1] + extra
    drawn = [f for f in range(len(frames)) if frames[f]]
    anims = []
    for a in range(s['anims']):
        fr = s['anim_frames'].get(a, a if a < len(frames) and frames[a] else drawn[0])
        an = [(fr, s['dur'], 0, 0)]
        if s['bob']:
            an.append((fr, s['dur'], 1, 0))
        anims.append(an)
    palettes = [sheet_palette(s['colour'], k) for k in range(s['palettes'])]
    return sheet_bytes(mods.list, frames, anims, palettes)


FONT_COLOURS = [None, 0xffe000, 0xff5040, 0x60ff60, 0x60c0ff]


def build_font(s):
    """Frame 0: glyph g (ASCII 32+g) is part g and module g; part 0's x is the letter spacing."""
    bold = s['font'] == 'bold'
    h = s['height']
    top = h - 8
    mods = []
    for c in range(32, 127):
        ch = chr(c)
        if c == 32:
            mods.append(blank(s['width'], h))
            continue
        first, last = glyph_columns(ch)
        w = last - first + 2 + (1 if bold else 0)
        img = blank(w, h)
        for ry, row in enumerate(FONT[ch]):
            for rx in range(first, last + 1):
                if row[rx] == '#' and 0 <= top + ry < h:
                    img[top + ry][rx - first] = 1
                    if bold:
                        img[top + ry][rx - first + 1] = 1
        mods.append(img)
    parts = [(g, 1 if g == 0 else 0, 0) for g in range(len(mods))]
    palettes = []
    for k in range(s['palettes']):
        colour = s['colour'] if k == 0 else FONT_COLOURS[k % len(FONT_COLOURS)]
        palettes.append([0x0000, argb4444(colour)])
    return sheet_bytes(mods, [parts], [[(0, s['dur'], 0, 0)]], palettes)


# ---------------------------------------------------------------- archives, table, sounds

def write_archive(path, chunks):
    """u16 count N, N u32 offsets (relative to the end of the table; the last is the end), chunks."""
    offsets = [0]
    for c in chunks:
        offsets.append(offsets[-1] + len(c))
    with open(path, 'wb') as f:
        f.write(struct.pack('<H', len(offsets)))
        for o in offsets:
            f.write(struct.pack('<I', o))
        for c in chunks:
            f.write(c)


def resource_table():
    """(id, file, chunk) of every sheet and font of file 1, in data/sheets.txt order."""
    return [(s['id'], 1, k) for k, s in enumerate(read_sheets())]


def sheet_chunks():
    return [build_font(s) if s['font'] else build_sheet(s) for s in read_sheets()]


def silent_wav(rate=8000, seconds=0.1):
    n = int(rate * seconds)
    fmt = struct.pack('<HHIIHH', 1, 1, rate, rate, 1, 8)
    data = bytes([128]) * n
    return (b'RIFF' + struct.pack('<I', 4 + 8 + len(fmt) + 8 + len(data)) + b'WAVE'
            + b'fmt ' + struct.pack('<I', len(fmt)) + fmt
            + b'data' + struct.pack('<I', len(data)) + data)


def write_sounds(ids=SOUND_IDS):
    wav = silent_wav()
    for i in ids:
        with open(os.path.join(OUT, 'sound%d.wav' % i), 'wb') as f:
            f.write(wav)


def text_table(path):
    """One entry per line, each followed by a 0 byte (BlackjackTable.loadTextTable)."""
    with open(path, encoding='ascii') as f:
        lines = f.read().split('\n')
    if lines and lines[-1] == '':
        lines.pop()
    return b''.join(line.encode('ascii') + b'\0' for line in lines)


def levels_chunk(path):
    """data/levels.txt as GameCanvas.loadLevels reads it: a count, then per level its values and
    venue records of 31 bytes (3 unused, x, y, data[0..11] as shorts), as AnimatedSprite.load reads them."""
    levels = []
    for line in open(path, encoding='ascii'):
        f = line.split('#')[0].split()
        if not f:
            continue
        if f[0] == 'level':
            levels.append((list(map(int, f[2:7])), []))
        elif f[0] == 'venue':
            levels[-1][1].append(list(map(int, f[1:])))
    out = bytearray([len(levels)])
    for values, venues in levels:
        out += struct.pack('<5hH', *values, len(venues))
        for v in venues:
            out += bytes(3) + struct.pack('<14h', *v)
    return bytes(out)


def write_archive0(sheet_table):
    """Archive 0: text tables 0-4, the resource table, the levels."""
    chunks = [text_table('data/text/table%d.txt' % t) for t in range(5)]
    chunks.append(b''.join(struct.pack('<4i', rid, f, c, 0) for rid, f, c in sheet_table))
    chunks.append(levels_chunk('data/levels.txt'))
    write_archive('src/main/resources/0', chunks)


def main():
    os.makedirs(OUT, exist_ok=True)
    ids = [s['id'] for s in read_sheets()]
    assert len(ids) == len(set(ids)), 'duplicate sheet id'
    write_archive(os.path.join(OUT, '1'), sheet_chunks())
    write_archive0(resource_table())
    write_sounds()


if __name__ == '__main__':
    main()
