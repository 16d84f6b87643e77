#!/usr/bin/env bash
# Unpacks the AARs onto the class path and makes R plus the resources .ap_ with Debian's aapt.
# Usage: android-resources.sh <build directory>
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

# 1. explode each AAR once; its classes go to the main or the test classes
for scope in compile provided runtime test; do
  [ -d "$T/aars/$scope" ] || continue
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for aar in "$T/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar); dir="$T/aar/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ] || [ ! -f "$out/.aar-$name" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || [ $? -eq 11 ]
      if [ -d "$dir/res" ]; then
        # aapt1 rewrites: bare <id/> tags, redefined android: attrs, forward @id references
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="\1"/>#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#="@id/#="@+id/#g' {} +
      fi
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? -eq 11 ]; }
      done
      touch "$dir/.done" "$out/.aar-$name"
    fi
  done
done

# 2. R for the app and every library package, and the resources .ap_
pkgs=$(for m in "$T"/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done | sort -u | paste -sd:)
first="me.zhanghai.android.materialprogressbar.library com.google.android.material.material androidx.preference.preference androidx.appcompat.appcompat androidx.appcompat.appcompat-resources"
resdirs=(-S "$B/src/main/res")
for n in $first; do [ -d "$T/aar/$n/res" ] && resdirs+=(-S "$T/aar/$n/res"); done
for d in "$T"/aar/*/; do
  n=$(basename "$d"); case " $first " in *" $n "*) continue;; esac
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
done
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${resdirs[@]}" "${assets[@]}" -J "$T/generated-sources/r" --extra-packages "$pkgs" -F "$T/resources.ap_"

# 3. Robolectric reads these three keys
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.bramemex.app.wowtu
PROPS
