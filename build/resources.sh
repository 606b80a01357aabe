#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their res/
# folders and the app's res/ go to one aapt call, which makes R for every package and the resource
# table that Robolectric loads (target/resources.ap_, named in test_config.properties).
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r; mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/classes/com/android/tools
res=(); pkgs=()
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar-x/$n
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x "META-INF/*" 2>/dev/null || true
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" ${extra:+--extra-packages $extra} -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=co.cymedor
P
