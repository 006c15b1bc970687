#!/usr/bin/env bash
# Unpacks the AndroidX/Material AARs that Maven copied to target/aar, puts their classes in target/classes,
# and links src/main/res with their res/ through Debian's aapt v1 into target/resources.ap_ and R.java.
set -euo pipefail
T=target; A=$T/aar; mkdir -p $T/classes $T/generated-sources/aapt
res=(); pkgs=()
for aar in $A/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null; done
    if [ -d "$d/res" ]; then   # aapt v1 fixes
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name=/<item type="id" name=/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
target_sdk=$(sed -n 's/.*targetSdkVersion="\([0-9]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version "${target_sdk:-34}" \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/aapt -F $T/resources.ap_
