#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after copy-dependencies has put the AARs in
# target/aar/main (runtime) and target/aar/test (test only). Maven cannot use an AAR itself, so:
#  - each AAR's classes.jar and libs/*.jar go into target/classes (test-only AARs: target/test-classes);
#  - aapt v1 makes R.java for the app and every library with resources (target/generated-sources/r)
#    and the resource package target/resources.ap_ that Robolectric reads;
#  - gcc builds target/native/libnative-lib.so (S3BucketUtil loads it).
set -euo pipefail
T=target
rm -rf $T/aar/unpacked $T/assets
mkdir -p $T/aar/unpacked $T/classes $T/test-classes $T/tmp $T/native $T/generated-sources/r $T/assets

res=() pkgs=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  dir=$T/aar/unpacked/$(basename "$aar" .aar)
  case $aar in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ "$out" != $T/classes ]; then continue; fi    # test-only AARs bring no resources
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." $T/assets/; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi   # the app's assets win

# With several -S, aapt v1 keeps the leftmost definition of a resource: the app's res comes first.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J $T/generated-sources/r -F $T/resources.ap_

gcc -shared -fPIC -o $T/native/libnative-lib.so src/main/cpp/native-lib.c
