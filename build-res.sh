#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the AARs and jars in target/aar on the
# class path (target/classes) and packages the resources and assets with Debian's aapt into
# target/app.ap_, writing the R classes of Capacitor and the AARs to target/gen.
set -e
cd "$(dirname "$0")"
cap=node_modules/@capacitor/android/capacitor/src/main
mkdir -p target/classes target/gen target/res
res=()
for f in target/aar/*; do
  d=target/res/$(basename "$f")
  rm -rf "$d"
  j=$f
  if [[ $f == *.aar ]]; then unzip -qqo "$f" classes.jar 'res/*' -d "$d" || true; j=$d/classes.jar; fi
  unzip -qqo "$j" -d target/classes
  [ -d "$d/res/values" ] || continue
  # aapt v1 reads neither <id name="X"/> nor android:lStar (API 31).
  sed -i -e 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/' -e '/android:lStar/d' "$d"/res/values*/values*.xml
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S $cap/res \
  -A src/main/assets -A $cap/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F target/app.ap_ -J target/gen --custom-package com.getcapacitor.android \
  --extra-packages androidx.activity:androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
