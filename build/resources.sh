#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths,
# makes R with Debian's aapt and tells Robolectric where the app's resources and manifest are.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=""
PKGS=""
for a in $T/aar/*.aar; do
  d=${a%.aar}
  n=$(basename "$d")
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
  case $n in
    androidx.test*) [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes; continue ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  # AndroidX resources clash with the support library's, whose ones serve both
  case $n in androidx.*) ;; *) [ -d "$d/res" ] && RES="$RES -S $d/res" ;; esac
  if [ -s "$d/R.txt" ]; then
    PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res $RES --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$B/$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=com.solririx.msy
PROPS
