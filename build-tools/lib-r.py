#!/usr/bin/env python3
"""Writes the R classes that aapt does not: one per library package (from the AAR's own R.txt, with the ids
of the merged R.txt, as the Android build does), and copies of the app's R for the project's other packages.
Usage: lib-r.py MERGED_R_TXT R_SOURCE_DIR APP_PACKAGE AAR_DIR...   (EXTRA_R_PACKAGES: app R copies)"""
import os
import re
import sys

LINE = re.compile(r"(int(?:\[\])?) (\w+) (\w+) (.*)")


def read(path):
    table = {}
    with open(path) as f:
        for line in f:
            m = LINE.match(line.strip())
            if m:
                table[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
    return table


def package_of(manifest):
    with open(manifest) as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def write(out, package, fields):
    by_type = {}
    for (kind, name), (jtype, value) in sorted(fields.items()):
        by_type.setdefault(kind, []).append((jtype, name, value))
    path = os.path.join(out, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for kind, rows in by_type.items():
            f.write(f"  public static final class {kind} {{\n")
            for jtype, name, value in rows:
                if jtype == "int[]":
                    value = "{ " + value.strip("{} ") + " }"
                f.write(f"    public static final {jtype} {name} = {value};\n")
            f.write("  }\n")
        f.write("}\n")


def main():
    merged_path, out, app = sys.argv[1:4]
    merged = read(merged_path)
    packages = {}
    for aar in sys.argv[4:]:
        r_txt, manifest = os.path.join(aar, "R.txt"), os.path.join(aar, "AndroidManifest.xml")
        if not (os.path.isfile(r_txt) and os.path.isfile(manifest)):
            continue
        package = package_of(manifest)
        if package == app:
            continue
        fields, missing = packages.setdefault(package, {}), 0
        for key, (jtype, _) in read(r_txt).items():
            if key not in merged:  # dropped by res-fixup: kept as 0, so the library's code still links
                missing += 1
            fields[key] = merged.get(key, (jtype, "{}" if jtype == "int[]" else "0"))
        if missing:
            print(f"{os.path.basename(aar)}: {missing} R.txt fields not in the merged resources, written as 0")
    for package, fields in packages.items():
        write(out, package, fields)
    for package in os.environ.get("EXTRA_R_PACKAGES", "").split():
        write(out, package, merged)


if __name__ == "__main__":
    main()
