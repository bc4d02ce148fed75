#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR dependencies onto the class paths and
# compiles the app's resources with Debian's aapt into R and target/resources.ap_,
# which Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target

# the folder an AAR is unpacked in (two AARs may share a file name, as runtime-1.1.1.aar does)
folder() {
    echo "$target/aar/$(basename "$1" .aar)-$(printf %s "$1" | cksum | cut -d' ' -f1)"
}

# unpack LIST DEST [SKIP]: each AAR named in LIST (a Maven class path) but not in SKIP, and the
# jars it holds, go into DEST
unpack() {
    local aar dir jar aars
    IFS=: read -r -a aars < "$1" || true
    for aar in "${aars[@]}"; do
        [ -n "${3:-}" ] && grep -qF "$aar" "$3" && continue
        dir=$(folder "$aar")
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -q -o "$jar" -x 'META-INF/*' -d "$2" 2> /dev/null || [ $? -eq 11 ]
        done
    done
}

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
unpack "$target/aar-compile.txt" "$target/classes"
unpack "$target/aar-test.txt" "$target/test-classes" "$target/aar-compile.txt"

args=()
packages=()
IFS=: read -r -a aars < "$target/aar-compile.txt" || true
for aar in "${aars[@]}"; do
    dir=$(folder "$aar")
    if [ -d "$dir/res" ]; then
        args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${args[@]}" \
    -A src/main/assets \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
EOF
echo "android-resources: $(echo "${aars[@]}" | wc -w) AARs, R for com.galsalin.cash.rewards and $extra"
