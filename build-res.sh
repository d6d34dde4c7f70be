#!/usr/bin/env bash
# Maven runs this in generate-sources (pom.xml). It unpacks the support library AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class paths, makes R with
# Debian's aapt from the app's res and theirs, and writes the test_config.properties through which
# Robolectric finds the manifest and the resources.
set -euo pipefail
base=$(pwd)
t=$base/target
rm -rf "$t/aar/unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar/unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

res=(-S "$base/src/main/res")
packages=()
for aar in "$t"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/unpacked/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$t/aar/main/$name.aar" ]; then
        classes=$t/classes
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    else
        # an AAR that only the tests bring (Robolectric's) goes to the test class path alone
        classes=$t/test-classes
    fi
    if [ -f "$dir/classes.jar" ]; then (cd "$classes" && jar xf "$dir/classes.jar"); fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$t/resources.ap_"
# the app keeps its own Manifest.java; aapt writes one beside every R
find "$t/generated-sources/r" -name Manifest.java -delete

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.norvaren.chrisenck.emsapp
EOF
