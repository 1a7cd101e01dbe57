#!/usr/bin/env bash
# Puts each AAR's classes.jar on the class path (main AARs into target/classes, test ones into
# target/test-classes), then has aapt write R for the app and the libraries holding res/, and a
# resource apk (with the assets) for Robolectric. $1 is the framework-res.apk to link against.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
libs=()
for dir in aar aar-test; do
  out=$t/classes; [ $dir = aar-test ] && out=$t/test-classes
  for f in $t/$dir/*.aar; do
    x=${f%.aar}
    rm -rf "$x" && mkdir -p "$x" && unzip -qo "$f" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $out -x 'META-INF/*'
    [ $dir = aar ] && [ -d "$x/res" ] && libs+=(-S "$x/res")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
  -A src/main/assets -I "$1" -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout
# The app's own Manifest class, with the permission names it declares, is in src/main/java.
rm -f $t/generated-sources/r/com/drasanex/noty/centre/os/Manifest.java
