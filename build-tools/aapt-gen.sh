#!/usr/bin/env bash
# Resources: unpacks the res/ of every AAR (Maven class-path order, listed in $AAR_LIST), mends the copies for
# Debian's aapt v1 (res-fixup.py), runs aapt once over the app's res/ and theirs, then writes one R class per
# library package (lib-r.py) and Robolectric's test_config.properties.
# Inputs (environment): BASEDIR (the repository root), TARGET (the module's target), AAR_LIST, PACKAGE.
set -euo pipefail
fw=/usr/share/android-framework-res/framework-res.apk
out=$TARGET/aapt
rm -rf "$out" "$TARGET/generated-sources/r"
mkdir -p "$out/aars" "$TARGET/generated-sources/r" "$TARGET/test-classes/com/android/tools"
n=0
res_args=(-S "$BASEDIR/src/main/res")
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")
tr ':' '\n' < "$AAR_LIST" | while read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  n=$((n + 1))
  dir=$out/aars/$(printf '%03d' "$n")-$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
done
python3 "$BASEDIR/build-tools/res-fixup.py" "$fw" "$out"/aars/* > "$out/res-fixup.log"
for dir in "$out"/aars/*; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$fw" "${res_args[@]}" "${asset_args[@]}" -J "$TARGET/generated-sources/r" -F "$out/resources.apk" \
  --output-text-symbols "$out"
EXTRA_R_PACKAGES="components downloads tv.norvator.htmlapp" python3 "$BASEDIR/build-tools/lib-r.py" "$out/R.txt" "$TARGET/generated-sources/r" "$PACKAGE" "$out"/aars/*
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
android_custom_package=$PACKAGE
PROPS
