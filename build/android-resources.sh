#!/usr/bin/env bash
# Prepares what the Android Gradle plugin would: AAR classes on the class path, the resource
# table (resources.ap_) and the R classes of the app and of every AAR, made by Debian's aapt.
# Usage: build/android-resources.sh <target dir>
set -euo pipefail
target=$(mkdir -p "$1" && cd "$1" && pwd)
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# AARs unpacked, each into a folder of its name.
for file in "$target"/aars/*/*.aar; do
  dir="${file%.aar}"
  [ -d "$dir" ] || (mkdir -p "$dir" && cd "$dir" && jar xf "$file")
done

# AAR classes: main ones into the main output folder, test ones into the test output folder.
unpack_classes() { # <aar folder root> <output folder>
  mkdir -p "$2"
  for aar in "$1"/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
    done
  done
}
unpack_classes "$target/aars/main" "$target/classes"
if [ -d "$target/aars/test" ]; then unpack_classes "$target/aars/test" "$target/test-classes"; fi

# AAR resources, mended for aapt's API 29 framework: <id name=".."/> and android:lStar.
res_args=()
packages=()
rm -rf "$target/aar-res"
for aar in "$target"/aars/main/*/; do
  name=$(basename "$aar")
  [ -d "$aar/res" ] || continue
  out="$target/aar-res/$name"
  mkdir -p "$out"
  cp -r "$aar/res/." "$out/"
  find "$out" -name '*.xml' -print0 | xargs -0 sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr name="android:lStar"\/>/d' \
    -e 's# android:lStar="[^"]*"##g'
  res_args+=(-S "$out")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

gen="$target/gen"
rm -rf "$gen"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${res_args[@]}" \
  -A "$top/src/main/assets" \
  -I "$framework" \
  -F "$target/resources.ap_" \
  -J "$gen" --extra-packages "$extra"
# The app's own R class is the committed src/main/java/com/belrator/app/R.java (numbers pinned by
# res/values/public.xml); the one aapt writes for the manifest package is not needed.
rm -rf "$gen/com/rutacash"
