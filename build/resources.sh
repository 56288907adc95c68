#!/bin/bash
# Android resources for the Maven build (antrun, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied, makes every R.java and the resource package with one aapt call,
# and writes the test_config.properties Robolectric reads.   usage: build/resources.sh <target dir>
set -e
mkdir -p "${1:-target}"; T=$(cd "${1:-target}" && pwd)
B=$(pwd)
FW=/usr/share/android-framework-res/framework-res.apk
U=$T/aar/unpacked
mkdir -p "$U" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources"

# unpack <aar> <classes dir>: the AAR's classes.jar and libs/*.jar go into the class directory
unpack() {
  local d=$U/$(basename "$1" .aar)
  if [ ! -f "$d.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$1")
    # aapt v1 does not know the short <id name="..."/> form
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$d.done"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
  done
  rm -rf "$2/META-INF" || true
}

for a in "$T"/aar/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar/all/*.aar; do
  [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done

RES=() ASSETS=() PKGS=com.valdalia
for a in "$T"/aar/main/*.aar; do
  d=$U/$(basename "$a" .aar)
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES+=(-S "$d/res")
    PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
  if [ -d "$d/assets" ]; then ASSETS+=(-A "$d/assets"); fi
done
if [ -d "$B/src/main/assets" ]; then ASSETS=(-A "$B/src/main/assets" "${ASSETS[@]}"); fi

# R.java and the .ap_ are made aside and put in place only when aapt succeeds
N=$T/aapt.$$
rm -rf "$N" && mkdir -p "$N/r"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$B/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  -J "$N/r" --extra-packages "$PKGS" -F "$N/resources.ap_" || { rm -rf "$N"; exit 1; }
rm -rf "$T/generated-sources/r" && mv "$N/r" "$T/generated-sources/r"
mv -f "$N/resources.ap_" "$T/resources.ap_" && rm -rf "$N"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.obdero.owd5
P
