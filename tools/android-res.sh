#!/usr/bin/env bash
# Android part of the Maven build (called by exec-maven-plugin in generate-sources):
# puts the classes of the unpacked AARs on the class paths, links src/main/res with every AAR's
# res/ through Debian's aapt into R classes and the resource apk, and writes the config that
# tells Robolectric where the resources, manifest and assets are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
aars="$target/aar"
res="$target/aar-res"
gen="$target/generated-sources/r"

rm -rf "$res" "$gen" "$aars"
mkdir -p "$aars"
for file in "$target"/aar-files/*.aar; do
    unzip -q -o "$file" -d "$aars/$(basename "$file" .aar)"
done
mkdir -p "$res" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

packages=()
resdirs=()
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    if [ -f "$dir/classes.jar" ]; then
        case "$name" in
            # test-only AARs that Robolectric brings
            monitor-*|espresso-idling-resource-*) out="$target/test-classes" ;;
            *) out="$target/classes" ;;
        esac
        unzip -q -o "$dir/classes.jar" -d "$out"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        cp -r "$dir/res" "$res/$name"
        # This aapt rejects <id name="x"/> and does not know android:lStar.
        find "$res/$name" -name '*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
            -e '/<attr name="android:lStar"\/>/d' \
            -e 's| android:lStar="[^"]*"||g' {} +
        packages+=("$pkg")
        resdirs+=(-S "$res/$name")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${resdirs[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    -J "$gen" \
    --extra-packages "$extra" \
    -F "$target/resources.apk"

# androidx.core's classes read the styleable index of android:lStar, dropped above.
corer="$gen/androidx/core/R.java"
if [ -f "$corer" ]; then
    sed -i 's|^\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);|&\n\1public static final int ColorStateListItem_android_lStar = \2;|' "$corer"
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.elbelio.mollier_h_x
PROPS
