#!/usr/bin/env bash
# Unpacks the classes of the copied AARs (classes.jar and libs/*.jar) into target/classes, and those of the
# AARs only the tests need into target/test-classes, so android-libs becomes an ordinary jar and test-jar.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/test-classes"
unpack() { # aar dest
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"
  done
  rm -rf "$tmp"
  # keep the Kotlin module files, so Kotlin sees the AARs' top-level functions (core-ktx, ...)
  [ -d "$2/META-INF" ] && find "$2/META-INF" -type f ! -name '*.kotlin_module' -delete
  return 0
}
for aar in "$target"/aar-files/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-files/test/*.aar; do
  [ -f "$target/aar-files/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done
