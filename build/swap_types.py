#!/usr/bin/env python3
"""Swaps two resource type ids of package 0x7f in an aapt-built resources file.

aapt (the one Debian ships) always gives the type "attr" the id 1, while R.java, which stays the one R
of this code, has anim at 0x7f01 and attr at 0x7f03. aapt builds the table with the two swapped;
this puts every id of one type in the other's place: the type chunks and type names of
resources.arsc, every reference in its entries, the compiled XML files, and the R.java files aapt made.

usage: swap_types.py TYPE_A TYPE_B resources.ap_ GEN_DIR
"""
import os, re, struct, sys, zipfile

A, B = int(sys.argv[1]), int(sys.argv[2])
REFERENCE_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def swap_id(v):
    if v >> 24 == 0x7f and (v >> 16) & 0xff in (A, B):
        t = B if (v >> 16) & 0xff == A else A
        return (v & 0xff00ffff) | (t << 16)
    return v


def fix_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def fix_value(buf, off):  # Res_value: size u16, res0 u8, dataType u8, data u32
    if buf[off + 3] in REFERENCE_TYPES:
        fix_u32(buf, off + 4)


def string_span(buf, pool, index):
    flags, start = struct.unpack_from('<II', buf, pool + 16)
    at = pool + start + struct.unpack_from('<I', buf, pool + struct.unpack_from('<H', buf, pool + 2)[0] + 4 * index)[0]
    if flags & 0x100:  # UTF-8: char count, byte count, bytes
        at += 2 if buf[at] & 0x80 else 1
        n = buf[at] if not buf[at] & 0x80 else ((buf[at] & 0x7f) << 8) | buf[at + 1]
        at += 2 if buf[at] & 0x80 else 1
        return at, n
    n = struct.unpack_from('<H', buf, at)[0]
    return at + 2, 2 * n


def fix_package(buf, pkg):
    header_size, size = struct.unpack_from('<HI', buf, pkg + 2)
    type_strings = pkg + struct.unpack_from('<I', buf, pkg + 268)[0]
    (a, la), (b, lb) = string_span(buf, type_strings, A - 1), string_span(buf, type_strings, B - 1)
    assert la == lb, 'type names of different length'
    buf[a:a + la], buf[b:b + lb] = bytes(buf[b:b + lb]), bytes(buf[a:a + la])
    off = pkg + header_size
    while off < pkg + size:
        kind, hsize, csize = struct.unpack_from('<HHI', buf, off)
        if kind in (0x0201, 0x0202) and buf[off + 8] in (A, B):
            buf[off + 8] = B if buf[off + 8] == A else A
        if kind == 0x0201:
            count, entries = struct.unpack_from('<II', buf, off + 12)
            for i in range(count):
                e = struct.unpack_from('<I', buf, off + hsize + 4 * i)[0]
                if e == 0xffffffff:
                    continue
                e += off + entries
                esize, flags = struct.unpack_from('<HH', buf, e)
                if flags & 0x0001:  # a bag: parent, count, then (name, value) pairs
                    fix_u32(buf, e + 8)
                    for j in range(struct.unpack_from('<I', buf, e + 12)[0]):
                        fix_u32(buf, e + esize + 12 * j)
                        fix_value(buf, e + esize + 12 * j + 4)
                else:
                    fix_value(buf, e + esize)
        off += csize


def fix_arsc(data):
    buf = bytearray(data)
    off = struct.unpack_from('<H', buf, 2)[0]
    while off < len(buf):
        kind, _, csize = struct.unpack_from('<HHI', buf, off)
        if kind == 0x0200:
            fix_package(buf, off)
        off += csize
    return bytes(buf)


def fix_xml(data):
    buf = bytearray(data)
    off = struct.unpack_from('<H', buf, 2)[0]
    while off < len(buf):
        kind, hsize, csize = struct.unpack_from('<HHI', buf, off)
        if kind == 0x0180:  # resource ids of the attribute names
            for p in range(off + hsize, off + csize, 4):
                fix_u32(buf, p)
        elif kind == 0x0102:  # start tag: its attributes' typed values
            start, asize, count = struct.unpack_from('<HHH', buf, off + hsize + 8)
            for i in range(count):
                fix_value(buf, off + hsize + start + asize * i + 12)
        off += csize
    return bytes(buf)


ap, gen = sys.argv[3], sys.argv[4]
with zipfile.ZipFile(ap) as z:
    entries = [(i, z.read(i)) for i in z.infolist()]
with zipfile.ZipFile(ap + '.tmp', 'w') as z:
    for info, data in entries:
        if info.filename == 'resources.arsc':
            data = fix_arsc(data)
        elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
            data = fix_xml(data)
        z.writestr(info, data)
os.replace(ap + '.tmp', ap)

hex_id = re.compile(r'0x7f(%02x|%02x)([0-9a-f]{4})' % (A, B))
for folder, _, files in os.walk(gen):
    for name in files:
        if name == 'R.java':
            path = os.path.join(folder, name)
            with open(path) as f:
                text = f.read()
            text = hex_id.sub(lambda m: '0x7f%02x%s' % (B if int(m.group(1), 16) == A else A, m.group(2)), text)
            with open(path, 'w') as f:
                f.write(text)
