#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aar-files,
# puts their classes on the class path (target/classes) and makes R and the resource table with aapt.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=() pkgs=()
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for f in $T/compile-only/*.aar; do
  unzip -p "$f" classes.jar > $T/compile-only/classes.jar
  unzip -qo $T/compile-only/classes.jar 'androidx/activity/result/*' -d $T/classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/bookkeeping.ap_
