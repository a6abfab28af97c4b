#!/usr/bin/env python3
"""Mends the unpacked res/ copies of AAR libraries in place so that Debian's aapt v1 can compile them together
against the API 29 framework-res.apk: drops -vNN (NN > 29) folders, rewrites aapt2-only syntax (<id>, <macro>,
percent <dimen>, @id forward references), removes or renames what API 29 does not know (android:x attributes,
@android:/?android: references) and merges attrs that several libraries define incompatibly (enum/flag attrs,
different formats) into one definition.  Prints one line per change.
Usage: res-fixup.py <framework-res.apk> <aar-dir>...  (each dir holds res/; overlay order, the first one wins)"""
import os
import re
import shutil
import subprocess
import sys

MAX_API = 29
APP_NS = 'http://schemas.android.com/apk/res-auto'
BROAD_FORMAT = 'reference|string|integer|boolean|color|float|dimension|fraction'
ATTR_FORMATS = {'lStar': 'float'}  # formats of unknown android attrs that become local attrs android_<x>
ATTR_RE = re.compile(r'<attr\b([^>]*?)(?:/>|>(.*?)</attr>)', re.S)
CHILD_RE = re.compile(r'<(enum|flag)\b[^>]*?\bname="([^"]+)"[^>]*/>')
STYLEABLE_RE = re.compile(r'<declare-styleable\b.*?</declare-styleable>', re.S)
MACRO_REF_RE = re.compile(r'@macro/([\w.]+)')


def log(path, msg, text=''):
    print(f'{path}: {msg}' + (f': {" ".join(text.split())[:120]}' if text else ''))


def props(tag):
    return dict(re.findall(r'([\w:]+)="([^"]*)"', tag))


def sub(pattern, repl, text, path, msg):
    """re.sub that logs every match it changes."""
    def do(m):
        new = repl(m) if callable(repl) else m.expand(repl)
        if new != m[0]:
            log(path, msg, m[0])
        return new
    return re.sub(pattern, do, text)


def public_names(apk):
    dump = subprocess.run(['aapt', 'dump', 'resources', apk], capture_output=True, text=True, check=True).stdout
    return {name for name, flags in re.findall(r'spec resource 0x\w+ android:(\w+/[\w.]+): flags=0x(\w+)', dump)
            if int(flags, 16) & 0x40000000}


def read_res(dirs):
    """Drops too new folders; returns {path: [dir index, text, original text]} for values and other XML files."""
    values, others = {}, {}
    for i, d in enumerate(dirs):
        res = os.path.join(d, 'res')
        for sub_dir in sorted(os.listdir(res)) if os.path.isdir(res) else []:
            path = os.path.join(res, sub_dir)
            api = re.search(r'-v(\d+)$', sub_dir)
            if api and int(api[1]) > MAX_API:
                shutil.rmtree(path)
                log(path, f'removed folder (API {api[1]} > {MAX_API})')
            elif not sub_dir.startswith('raw'):
                for f in sorted(x for x in os.listdir(path) if x.endswith('.xml')):
                    with open(os.path.join(path, f), encoding='utf-8') as fh:
                        text = fh.read()
                    (values if sub_dir.startswith('values') else others)[os.path.join(path, f)] = [i, text, text]
    return values, others


def merge_attrs(values):
    """aapt v1 allows an attr to be defined (with format or enum/flag values) more than once only if it has the
    same plain format: put one merged definition where the first dir defines it, reference it elsewhere."""
    defs = {}
    for path, (i, t, _) in values.items():
        spans = [m.span() for m in STYLEABLE_RE.finditer(t)]
        for m in ATTR_RE.finditer(t):
            p, children = props(m[1]), list(CHILD_RE.finditer(m[2] or ''))
            if ':' not in p.get('name', ':') and ('format' in p or children):
                inside = any(a <= m.start() < b for a, b in spans)
                defs.setdefault(p['name'], []).append((i, path, m.start(), m.end(), inside, p.get('format'), children))
    edits = {}
    for name, ds in defs.items():
        if len(ds) < 2 or (not any(d[6] for d in ds) and len({d[5] for d in ds}) < 2):
            continue  # defined once, or only with one and the same plain format
        ds.sort(key=lambda d: d[:3])
        formats = list(dict.fromkeys(f for d in ds if d[5] for f in d[5].split('|')))  # union, in order
        kinds = sorted({'enum' if c[1] == 'enum' else 'flags' for d in ds for c in d[6]})
        formats += [k for k in kinds if formats and k not in formats]
        children = {}  # enum/flag name -> element (the first dir's value wins)
        for d in ds:
            for c in d[6]:
                children.setdefault(c[2], c[0])
        head = f'<attr name="{name}"' + (f' format="{"|".join(formats)}"' if formats else '')
        body = ''.join(f'\n    {c}' for c in children.values())
        merged = f'{head}>{body}\n  </attr>' if children else f'{head}/>'
        for n, (i, path, start, end, inside, _, _) in enumerate(ds):
            new = merged if n == 0 else f'<attr name="{name}"/>' if inside else ''
            edits.setdefault(path, []).append((start, end, new))
            log(path, 'attr merged' if n == 0 else 'attr made reference-only' if inside else 'attr removed (merged)',
                values[path][1][start:end])
    for path, es in edits.items():
        t = values[path][1]
        for start, end, new in sorted(es, reverse=True):
            t = t[:start] + new + t[end:]
        values[path][1] = t


def main(apk, dirs):
    known = public_names(apk)

    def unknown_ref(text):  # '@android:color/x', '?android:attr/x' or '?android:x' not public in API 29
        m = re.fullmatch(r'\s*[@?]android:(?:(\w+)/)?([\w.]+)\s*', text)
        return bool(m) and f'{m[1] or "attr"}/{m[2]}' not in known

    def unknown_attr(name):  # 'android:x' not public in API 29
        return name.startswith('android:') and f'attr/{name[8:]}' not in known

    values, others = read_res(dirs)
    macros = {n: v.strip() for _, t, _ in values.values()
              for n, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t)}

    def expand(m):
        return MACRO_REF_RE.sub(expand, macros[m[1]]) if m[1] in macros else m[0]

    def styleable(path):
        def attr(m):
            name, fmt = props(m[1]).get('name', ''), props(m[1]).get('format')
            if not name.startswith('android:'):
                return m[0]
            if not unknown_attr(name):
                return re.sub(r'\s+format="[^"]*"', '', m[0])
            fmt = fmt or ATTR_FORMATS.get(name[8:], '' if m[2] else BROAD_FORMAT)  # enum/flag values: no format
            head = f'<attr name="android_{name[8:]}"' + (f' format="{fmt}"' if fmt else '')
            return f'{head}>{m[2]}</attr>' if m[2] else f'{head}/>'
        return lambda m: sub(ATTR_RE, attr, m[0], path, 'styleable android attr')

    def unknown_value(m):
        return '' if m[1] == 'item' and unknown_attr(props(m[2]).get('name', '')) or unknown_ref(m[3]) else m[0]

    for path, entry in values.items():
        t = sub(r'[ \t]*<macro name="[^"]+">[^<]*</macro>[ \t]*\n?', '', entry[1], path, 'macro removed')
        t = sub(MACRO_REF_RE, expand, t, path, 'macro expanded')
        t = sub(r'<id\b([^>]*?)/>', r'<item type="id"\1/>', t, path, '<id> -> <item type="id">')
        t = sub(r'<dimen\b([^>]*)>(\s*[\d.]+%\s*)</dimen>', r'<item type="dimen" format="fraction"\1>\2</item>', t,
                path, 'percent dimen -> fraction item')
        t = STYLEABLE_RE.sub(styleable(path), t)
        entry[1] = sub(r'[ \t]*<([\w-]+)\b([^>]*)>([^<]*)</\1>[ \t]*\n?', unknown_value, t, path,
                       'unknown in API 29, removed')
    merge_attrs(values)

    for path, entry in others.items():
        t = sub(MACRO_REF_RE, expand, entry[1], path, 'macro expanded')
        t = sub(r'="@id/', '="@+id/', t, path, '@id -> @+id')
        t = sub(r'(\s)android:lStar=', r'\1app:lStar=', t, path, 'android:lStar -> app:lStar')
        if 'app:lStar=' in t and 'xmlns:app=' not in t:
            root = r'(?s)\A(?:\s+|<!--.*?-->|<[?!].*?>)*<[\w:.-]+'  # the root element's start tag
            t = sub(root, rf'\g<0> xmlns:app="{APP_NS}"', t, path, 'xmlns:app added')
        entry[1] = sub(r'\s+([\w:]+)="([^"]*)"', lambda m: '' if unknown_attr(m[1]) or unknown_ref(m[2]) else m[0],
                       t, path, 'unknown in API 29, attribute removed')

    for path, (_, t, original) in {**values, **others}.items():
        if t != original:
            with open(path, 'w', encoding='utf-8') as fh:
                fh.write(t)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2:])
