#!/usr/bin/env bash
# Unpacks the androidx AARs that Maven copied to target/aar (classes into target/classes, res for aapt),
# then runs Debian's aapt: R classes for the app and each AAR package, and the binary resource
# package that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r" "$target/aar-res"
res_args=() packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar) dir="$target/aar-res/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || true
    # Debian's aapt is of API 29: drop the attributes of later platforms and spell <id> tags as items
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e '/android:(lStar|attributionTags)/d' -e 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' {} +
  fi
  [ -d "$dir/res" ] || continue
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$framework" -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=elnenia.com.stock365.mobile
PROPS
