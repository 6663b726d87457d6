#!/bin/bash
# Run by Maven (process-sources): unpacks the AARs that it copied to target/aar into target/classes,
# links the app's resources with theirs by aapt into R sources and a resource apk, and points
# Robolectric at that apk and the manifest.
set -e
cd target
rm -rf aars r
mkdir -p aars classes r test-classes/com/android/tools
res=(-S ../src/main/res)
for aar in aar/*.aar; do
  d=aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
  if [ -d "$d/res" ]; then
    sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/values.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  if [ -f "$d/R.txt" ]; then packages+=$(sed -n 's/.*package="\([^"]*\)".*/:\1/p' "$d/AndroidManifest.xml"); fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -J r -F res.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/res.apk" "$PWD/../src/main/AndroidManifest.xml" \
  > test-classes/com/android/tools/test_config.properties
