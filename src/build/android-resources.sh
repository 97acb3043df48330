#!/usr/bin/env bash
# Called by Maven at generate-sources: unpacks the AAR dependencies (classes into target/aar-classes, copied
# into target/classes; resources
# into target/aar/NAME) and runs aapt once over the app's and the libraries' resources, making R for
# jb.activity.mbook, com.jb.kdbook and each library package that reads its own R, and target/resources.ap_.
set -euo pipefail
T=target
mkdir -p "$T/aar" "$T/aar-classes" "$T/classes" "$T/generated-sources/r"
extra=com.jb.kdbook
resdirs=()
for f in "$T"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar)
  dir="$T/aar/$name"
  if [ ! -e "$dir/.unpacked" ] || [ "$f" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$f" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -s "$jar" ] || continue
      unzip -q -o "$jar" -x 'META-INF/*' -d "$T/aar-classes" || { rc=$?; [ $rc -eq 1 ] || [ $rc -eq 11 ]; }
    done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra="$extra:$pkg"
  fi
done
cp -a "$T/aar-classes/." "$T/classes/"
# AARs that only the tests use (Robolectric's androidx.test): their classes go to target/test-aar-classes
mkdir -p "$T/test-aar-classes"
for f in "$T"/aar-test-files/*.aar; do
  [ -e "$f" ] && [ ! -e "$T/aar-files/$(basename "$f")" ] || continue
  jar="$T/test-aar-classes/$(basename "$f" .aar).jar"
  [ -e "$jar" ] && [ "$jar" -nt "$f" ] && continue
  unzip -q -o -p "$f" classes.jar > "$jar.tmp" && unzip -q -o "$jar.tmp" -x 'META-INF/*' -d "$T/test-aar-classes" && mv "$jar.tmp" "$jar"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
