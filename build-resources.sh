#!/bin/bash
# Unpacks the support library AARs onto the class path, makes R and the resource APK with Debian's
# aapt, and the test set-up: Robolectric's config, a certificate and a hosts file for the panel stand-in.
set -e
base=$(cd "$(dirname "$0")" && pwd)
cd "${1:-$base/target}"
rm -rf aars generated-sources/r
mkdir -p aars classes test-classes/com/android/tools generated-sources/r
packages=()
resdirs=()
for aar in aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "aars/$name"
    for jar in "aars/$name/classes.jar" "aars/$name"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d classes -x "META-INF/*" || [ $? = 11 ]; }
    done
    [ -d "aars/$name/res" ] && resdirs+=(-S "aars/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aars/$name/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M $base/src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S $base/src/main/res "${resdirs[@]}" \
    -A $base/src/main/assets --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -F app.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/app.ap_
android_custom_package=com.calrenor.gold.genhosting
PROPS
hosts="tv-service.example media.example weather.example updates.example"
echo "127.0.0.1 localhost $hosts" > hosts
if [ ! -f panel.jks ]; then
    keytool -genkeypair -alias panel -keyalg RSA -keysize 2048 -validity 3650 -keystore panel.jks \
        -storetype JKS -storepass changeit -keypass changeit -dname CN=tv-service.example \
        -ext "SAN=dns:${hosts// /,dns:},dns:localhost,ip:127.0.0.1" 2>/dev/null
fi
