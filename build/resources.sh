#!/bin/sh
# Unpacks the AARs that dependency:copy-dependencies put in target/aars (their classes into the
# class folders), then makes R and resources.ap_ with Debian's aapt from the app's res and theirs.
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES="-S src/main/res"
PKGS="collaboration.infrastructure:collaboration.infrastructure.ui:mimeno.talktime.ui:mimeno.datacube:mimeno.datacube.ui:mimeno.taskforce.ui:mimeno.footprintgraph.ui:mimeno.wishingwell:mimeno.wishingwell.ui:mimeno.newsboard.ui:mimeno.calendarcenter.ui:mimeno.conchshell.ui"
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && unzip -qo "../../../$a"); fi
  case "$n" in androidx.test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  if [ -f "$d/classes.jar" ]; then (cd $out && unzip -qo "../aar/$n/classes.jar" || [ $? = 11 ]); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$p"
  fi
done
mkdir -p src/main/assets
aapt package -f -m -M src/main/AndroidManifest.xml $RES -A src/main/assets --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$PKGS"
