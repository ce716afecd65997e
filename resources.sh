#!/bin/bash
# Called by pom.xml: puts the AARs' classes in target/classes and compiles the app's and the AARs'
# resources with Debian's aapt 1 into target/resources.apk, which Robolectric reads.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/gen $T/resources.apk && mkdir -p $T/aars $T/gen $T/classes/com/android/tools $T/lstar/res/values
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  if [ -d "$d/res" ]; then
    # aapt 1 knows only the long form of aapt2's <id name="x"/>.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
# API 29's framework lacks android:lStar (0x01010647), which androidx.core uses: a package of it alone.
echo '<resources><public type="attr" name="lStar" id="0x01010647"/><attr name="lStar" format="float"/></resources>' > $T/lstar/res/values/lstar.xml
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
aapt package -x -f -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $FW -I $T/lstar.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/gen -F $T/resources.apk 2>&1 | grep -v 'ResourceType W' || true
[ -f $T/resources.apk ]
# The app's own R is src/main/java's; the libraries' are compiled here.
find $T/gen -name R.java ! -path '*/mx/draleren/player/*' | xargs javac -nowarn -d $T/classes
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=mx.draleren.player
EOF
