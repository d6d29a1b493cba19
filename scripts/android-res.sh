#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (and target/aar-test), patches their resources for
# Debian's aapt v1, links them with src/main/res into R.java and target/resources.ap_, puts their
# classes on the class path and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(pwd)
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
unpack() { # $1 = aar, $2 = where its classes go
    local d=$t/aars/$(basename "$1" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$1")
    (cd "$2" && { [ ! -f "$d/classes.jar" ] || jar xf "$d/classes.jar"; }
        for j in "$d"/libs/*.jar; do [ ! -f "$j" ] || jar xf "$j"; done)
}
for a in "$t"/aar/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aar-test/*.aar; do
    [ -f "$t/aar/$(basename "$a")" ] || unpack "$a" "$t/test-classes"
done
rm -rf "$t/classes/META-INF" "$t/test-classes/META-INF"
res=() pkgs=()
for d in "$t"/aars/*/; do
    [ -d "$d/res" ] || continue
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' \
        -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$fw" \
    -S src/main/res "${res[@]}" --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.callevex.tubemusic
PROPS
