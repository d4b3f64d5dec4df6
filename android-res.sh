#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts (called by pom.xml):
# unpacks the AARs that copy-dependencies left in target/aars (target/test-aars for the tests) into
# target/classes (target/test-classes), compiles src/main/res and the libraries' res with Debian's aapt
# into R.java (target/generated-sources/r) and target/resources.ap_, and writes the
# test_config.properties through which Robolectric finds the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-unpacked

unpack() { # aar, classes folder
    local d=$t/aar-unpacked/$(basename "$1" .aar)
    rm -rf "$d" && unzip -oq "$1" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -oq "$d/classes.jar" -d "$2"; fi
    for jar in "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -oq "$jar" -d "$2"; fi
    done
}

res=(-S src/main/res)
packages=()
for aar in $t/aars/*.aar; do
    unpack "$aar" $t/classes
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    package=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # androidx.cardview's R is kept by hand in src/main/java, with its own numeric ids.
    if [ -s "$d/R.txt" ] && [ "$package" != androidx.cardview ]; then packages+=("$package"); fi
done
for aar in $t/test-aars/*.aar; do
    if [ ! -f "$t/aars/$(basename "$aar")" ]; then unpack "$aar" $t/test-classes; fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.talritor.LogMyRunPro
EOF
