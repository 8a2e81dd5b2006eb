#!/usr/bin/env bash
# Unpacks the AARs that Maven lists in target/aars.txt (their classes go to target/classes, on the
# compile and test class paths), then runs Debian's aapt: R for the app and for each AAR that
# needs one, and the resource APK that Robolectric reads.
set -euo pipefail
target=$1
r_dir=$2
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/aars" "$r_dir"
mkdir -p "$target/aars" "$target/classes" "$target/tmp" "$r_dir"
res=(-S "$base/src/main/res")
packages=()
IFS=: read -r -a aars < "$target/aars.txt" || true
for aar in "${aars[@]}"; do
  dir=$target/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects <id name="x"/> in values files.
    find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" \
  --custom-package cn.cydalin.whatsonline --extra-packages "$extra" \
  -J "$r_dir" -F "$target/resources.ap_"
