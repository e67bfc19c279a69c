#!/bin/sh
# Build step run by Maven: puts the aar libraries' classes on the classpath, unpacks the
# PullToRefresh apklib, makes R with Debian's aapt and tells Robolectric where the resources are.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/libs/pulltorefresh
for aar in $T/libs/*.aar; do
  unzip -qo "$aar" classes.jar -d $T/libs/aar && unzip -qo $T/libs/aar/classes.jar -d $T/classes
done
unzip -qo $T/libs/library.apklib -d $T/libs/pulltorefresh
# The web-view variants use FloatMath, which API 23 removed; the app uses none of them.
rm -f $T/libs/pulltorefresh/src/com/handmark/pulltorefresh/library/PullToRefreshWebView.java \
  $T/libs/pulltorefresh/src/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView2.java
aapt package -f -m --auto-add-overlay --extra-packages com.handmark.pulltorefresh.library \
  -M src/main/AndroidManifest.xml -S src/main/res -S $T/libs/pulltorefresh/res \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
