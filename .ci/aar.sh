#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied and runs Debian's aapt once over the
# app's and the AARs' resources, writing R.java for the app and every library package.
set -e
target="$1"; gen="$2"
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$gen" "$target/aar-x"
res=""; pkgs=""
for aar in "$target"/aar/*.aar; do
  d="$target/aar-x/$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$target/classes" && unzip -qo "$j")
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
for aar in "$target"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$target/aar/$(basename "$aar")" ] && continue
  d="$target/aar-x/test-$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$aar")
  [ -f "$d/classes.jar" ] && (cd "$target/test-classes" && unzip -qo "$d/classes.jar")
done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" $res --extra-packages "${pkgs#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/classes/resources.ap_"
