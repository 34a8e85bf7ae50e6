#!/usr/bin/env python3
"""Writes the plain placeholder art: one solid shape per drawable name, as a small PNG.
Usage: tools/placeholder-png.py out.png WIDTH HEIGHT RRGGBB [rect|circle|round]"""
import struct, sys, zlib

def png(path, w, h, rgb, shape):
    rgba = bytes(int(rgb[i:i + 2], 16) for i in (0, 2, 4)) + b'\xff'
    r = min(w, h) / 4 if shape == 'round' else 0
    rows = b''
    for y in range(h):
        rows += b'\x00'
        for x in range(w):
            if shape == 'circle':
                inside = (x + .5 - w / 2) ** 2 + (y + .5 - h / 2) ** 2 <= (min(w, h) / 2) ** 2
            elif r:
                dx = max(r - x - .5, x + .5 - (w - r), 0)
                dy = max(r - y - .5, y + .5 - (h - r), 0)
                inside = dx * dx + dy * dy <= r * r
            else:
                inside = True
            rows += rgba if inside else b'\0\0\0\0'
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))

png(sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4], sys.argv[5] if len(sys.argv) > 5 else 'rect')
