#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars (classes into target/classes, res kept for aapt2), then compiles src/main/res and
# every AAR's res with Debian's aapt2 and links them to make the R classes and the resource apk
# Robolectric reads. aapt2, not aapt: aapt refuses a table whose type 01 is not attr ("First type is
# not attr!"), and src/main/java/com/l99/R.java (pinned by res/values/public.xml) has anim at 01.
set -euo pipefail
framework="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
target="${2:-$base/target}"
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/aapt2"

extra=(com.l99.stickers com.iqcong.qingcongqi)
overlays=()
for aar in "$target"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qq -o "$jar" -x "META-INF/*" -d "$target/classes" || [ $? -eq 11 ]; }
    done
    rm -f "$target/aapt2/$name.zip"
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$target/aapt2/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$target/aapt2/$name.zip"
    overlays+=(-R "$target/aapt2/$name.zip")
  fi
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && extra+=("$pkg")
done

rm -f "$target/aapt2/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$target/aapt2/app.zip"
# Robolectric's own AARs (androidx.test) go to the test classes.
mkdir -p "$target/test-classes"
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  dir="$target/aar/test-$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -q -o "$aar" classes.jar -d "$dir"
  unzip -qq -o "$dir/classes.jar" -x "META-INF/*" -d "$target/test-classes" || [ $? -eq 11 ]
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link --auto-add-overlay --no-version-vectors \
  --manifest "$base/src/main/AndroidManifest.xml" -I "$framework" "${overlays[@]}" -R "$target/aapt2/app.zip" "${assets[@]}" \
  --java "$target/generated-sources/r" -o "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.l99.bedchat
PROPS
