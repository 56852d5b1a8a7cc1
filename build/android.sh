#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the aars, runs aapt over src/main/res and the aars' res,
# and writes the properties Robolectric reads in place of the Android Gradle plugin.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/generated-test-resources/com/android/tools"
# aapt insists on attr being type 1; R.java has anim there: build with the two swapped, then swap back.
rm -rf "$t/res-aapt" && cp -r src/main/res "$t/res-aapt"
sed -i -E '/type="(anim|attr)"/{s/id="0x7f01/id="0x7fXX/;s/id="0x7f03/id="0x7f01/;s/id="0x7fXX/id="0x7f03/}' "$t/res-aapt/values/public.xml"
res=(-S "$t/res-aapt")
packages=()
for kind in main test; do
  for aar in "$t/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    x="$t/aar/x/$(basename "$aar" .aar)"
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    out="$t/classes"; [ "$kind" = test ] && out="$t/test-classes"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$out"
    if [ "$kind" = main ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      res+=(-S "$x/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -F "$t/resources.ap_" -m -J "$t/generated-sources/r" ${extra:+--extra-packages "$extra"}
python3 build/swap_types.py 1 3 "$t/resources.ap_" "$t/generated-sources/r"
# The hand-written com/dalneno/videopaper/sdk/R.java stays the one R of this code.
rm -f "$t/generated-sources/r/com/dalneno/videopaper/sdk/R.java"
root=$(pwd)
cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.dalneno.videopaper.sdk
PROPS
