#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to target/aar: its classes.jar into the build's classes,
# then links src/main/res with the AARs' res/ against the framework, writes com.sdk.R and each library's R into target/generated-sources/r, the resource APK for
# Robolectric, and the test_config.properties through which Robolectric finds them.
set -euo pipefail
base=$1 target=$2 framework=$3 classes=$4
mkdir -p "$classes"
for file in "$target"/aar/*.aar; do
    dir=${file%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$file")
        [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
        # aapt reads ids in their long form only
        [ -d "$dir/res/values" ] && sed -i 's/<id name=/<item type="id" name=/' "$dir"/res/values/*.xml
    fi
done
# test-only AARs (Robolectric's androidx.test): their classes for the tests
mkdir -p "$target/test-classes"
for file in "$target"/aar-test/*.aar; do
    [ -f "$file" ] && (cd "$target/test-classes" && jar xf "$file" classes.jar && jar xf classes.jar && rm classes.jar)
done
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*/; do
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
# the app's assets with conffiles/layouts.apk, which aapt builds from the plain form sources in src/main/layouts,
# and conffiles/layoutsv2.apk, tap2phone's forms: the same with those of src/main/layoutsv2 that only tap2phone shows
assetdir=$target/assets
rm -rf "$assetdir" && mkdir -p "$assetdir/conffiles"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assetdir/"
if [ -d "$base/src/main/layouts" ]; then
    aapt package -f --auto-add-overlay -M "$base/src/main/layouts/AndroidManifest.xml" \
        -S "$base/src/main/layouts/res" -I "$framework" -F "$assetdir/conffiles/layouts.apk"
    aapt package -f --auto-add-overlay -M "$base/src/main/layouts/AndroidManifest.xml" \
        -S "$base/src/main/layoutsv2/res" -S "$base/src/main/layouts/res" -I "$framework" -F "$assetdir/conffiles/layoutsv2.apk"
fi
assets=(-A "$assetdir")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    -I "$framework" -J "$gen" --custom-package com.sdk --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$assetdir
android_resource_apk=$target/resources.ap_
android_custom_package=com.sdk
PROPS
