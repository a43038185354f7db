#!/bin/bash
# Unpacks the AARs that target/aars holds (maven-dependency-plugin copies them there): their classes
# go to target/classes (androidx.test's to target/test-classes, for Robolectric), then aapt links the
# app's resources with theirs into R.java and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=()
for aar in $t/aars/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  case "$aar" in
    */androidx.test.*) out=$t/test-classes ;;
    *) out=$t/classes; [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res") ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat:uk.co.chrisjenx.calligraphy \
  -J $t/generated-sources/r -F $t/resources.ap_
