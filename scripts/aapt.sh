#!/bin/bash
# Unpacks the AARs that Maven copied, then has Debian's aapt make R for the app and each AAR
# package, and pack res, assets and the manifest into the apk that Robolectric reads.
set -e
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
for dir in "$target/aar" "$target/aar-test"; do
  mkdir -p "$dir/unpacked"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    out="$dir/unpacked/$(basename "$aar" .aar)"
    mkdir -p "$out" && unzip -qo "$aar" -d "$out"
    # aapt v1 does not know the aapt2 shorthand <id name="x"/>
    if [ -d "$out/res" ]; then
      find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  done
done
res_args=(-S "$base/src/main/res")
packages=()
for out in "$target"/aar/unpacked/*/; do
  [ -d "$out/res" ] && res_args+=(-S "$out/res")
  if [ -f "$out/R.txt" ] && [ -s "$out/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -J "$target/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} \
  -F "$target/cardservice-res.apk"
