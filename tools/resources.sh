#!/usr/bin/env bash
# Build step: unpacks the AARs (their classes into target/classes), makes R.java for the app and every
# AAR with Debian's aapt, and the resource APK Robolectric loads.
set -euo pipefail
T=${1:-target}
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$T/classes"; }
done
rm -rf "$T/res-libs" "$T/generated-sources/r"
mkdir -p "$T/res-libs" "$T/generated-sources/r"
args=(); pkgs=()
for d in "$T"/aars/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$T/res-libs/$n"
    # aapt v1 reads neither <id name=".."/> nor android:lStar
    find "$T/res-libs/$n" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
    args+=(-S "$T/res-libs/$n")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
