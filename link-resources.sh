#!/bin/sh
# Build step run by Maven (generate-sources), after the AARs are copied into target/aars:
# unpacks each one, puts its classes into target/classes, links the app's res/ with every AAR's res/ through
# Debian's aapt into R.java and target/resources.ap_, and tells Robolectric where those are.
set -e
cd "$(dirname "$0")"
base=$(pwd)
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools

res="-S src/main/res"
packages=""
for file in target/aars/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$base/$file")
    if [ -f "$aar/classes.jar" ]; then
        (cd target/classes && jar xf "$base/$aar/classes.jar" && rm -rf META-INF)
    fi
    if [ -d "$aar/res" ]; then
        res="$res -S $aar/res"
    fi
    if [ -s "$aar/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$package"
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_ -J target/generated-sources/r --extra-packages "$packages"

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$base/target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.cyrofen.cams
EOF
