#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin): unpacks the AARs that copy-dependencies left under
# target/aar and target/aar-test, makes R for the app, com.module and every AAR with resources
# (aapt v1 against Debian's framework-res.apk), puts the AARs' classes on the class path and writes
# Robolectric's test_config.properties.
set -e
cd "$1"
T=target
for d in $T/aar/*/ $T/aar-test/*/; do
  [ -d "$d" ] || continue
  [ -f "$d/.unpacked" ] || (cd "$d" && unzip -qo ./*.aar && touch .unpacked)
done
res=() pkgs=com.module
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  sed -i 's/<id name=/<item type="id" name=/g' "$d"/res/values*/*.xml 2>/dev/null || true
  res+=(-S "$d/res")
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
for j in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
  if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d $T/classes 2>/dev/null || true; fi
done
for j in $T/aar-test/*/classes.jar $T/aar-test/*/libs/*.jar; do
  if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d $T/test-classes 2>/dev/null || true; fi
done
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cyvelia.widgetphotoframe
P
