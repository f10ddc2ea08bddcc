#!/usr/bin/env bash
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null || { apt-get update -qq && apt-get install -y -qq aapt; }
npm install --no-save --silent @capacitor/android@6.2.1
cap=node_modules/@capacitor/android/capacitor/src/main
rm -rf build && mkdir -p build/aar build/gen build/classes/com/android/tools
mvn -q dependency:copy-dependencies -DoutputDirectory=build/lib
cp=$(ls build/lib/*.jar | tr '\n' :) res= pkgs=
for f in build/lib/*.aar; do
  d=build/aar/$(basename $f .aar)
  unzip -q $f -d $d
  cp+=$d/classes.jar:
  v=$d/res/values/values.xml
  [ -f $v ] || continue
  sed -i 's/<id name=/<item type="id" name=/' $v
  res+=" -S $d/res"
  pkgs+=$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-):
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I build/lib/android-all-*.jar \
  -S src/main/res -S $cap/res $res -A src/main/assets -A $cap/assets -F build/app.apk \
  -J build/gen --custom-package com.getcapacitor.android --extra-packages $pkgs
javac -d build/classes -cp $cp $(find src/*/java $cap/java build/gen -name '*.java')
printf "android_resource_apk=build/app.apk\nandroid_merged_manifest=src/main/AndroidManifest.xml" > build/classes/com/android/tools/test_config.properties
java -cp build/classes:$cp org.junit.runner.JUnitCore site.ralrinia.app.MainActivityTest
