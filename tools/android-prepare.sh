#!/usr/bin/env bash
# Build step called by pom.xml (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, gathers their classes in target/aar-classes for the compile and test
# class paths, and runs Debian's aapt over the app's and the AARs' resources to generate the R
# classes and the resource apk that Robolectric reads (com/android/tools/test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars="$target/aars"
unpacked="$target/aar"
classes="$target/aar-classes"
gen="$target/generated-sources/r"
stamp="$target/android-prepare.stamp"

if [ -f "$stamp" ] && [ -z "$(find "$aars" "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer "$stamp" -print -quit)" ]; then
    exit 0
fi
rm -rf "$unpacked" "$classes" "$gen"
mkdir -p "$unpacked" "$classes" "$gen" "$target/test-classes/com/android/tools"

packages=()
res_dirs=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 rejects <id name="x"/> and does not know android:lStar (newer than framework-res).
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
            -e 's|<id name="\([^"]*\)" />|<item type="id" name="\1"/>|g' \
            -e '/android:lStar/d' {} +
        res_dirs+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

# The manifest that Robolectric reads also declares the compose test rule's ComponentActivity
# (from ui-test-manifest) so that screen tests can host content.
manifest="$target/AndroidManifest.xml"
sed 's|</application>|    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>|' \
    "$base/src/main/AndroidManifest.xml" >"$manifest"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.mitatra.app' | paste -sd: -)
aapt package -f -m --auto-add-overlay -I "$framework" -M "$manifest" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

cat >"$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.mitatra.app
PROPS
touch "$stamp"
