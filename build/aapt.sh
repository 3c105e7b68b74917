#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/<scope>, puts their classes on
# the class path (target/classes, or target/test-classes for test-scope ones) and makes R with
# Debian's aapt from src/main/res and each AAR's res (one R per AAR package, --extra-packages).
set -euo pipefail
A=target/aar; X=target/aar-x; J=target/generated-sources/r
rm -rf "$X" "$J"; mkdir -p "$X" "$J" target/classes target/test-classes
res=(); pkgs=()
for scope in compile provided runtime test; do
  for f in "$A/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d="$X/$(basename "$f" .aar)"
    unzip -qo "$f" -d "$d"
    out=target/classes; [ "$scope" = test ] && out=target/test-classes
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    done
    [ "$scope" = test ] && continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 reads neither <id name=…/> in values nor the API 31 attribute android:lStar
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' \
        -e 's/<attr name="android:lStar"\/>//g' {} +
      { grep -rl 'android:lStar' "$d/res" || true; } | xargs -r sed -i 's/android:lStar/lStar/g'
      res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --extra-packages "$extra" -J "$J" -F target/app.ap_
