#!/usr/bin/env bash
# Android resources without an SDK. Run by Maven (exec-maven-plugin, generate-sources) after
# maven-dependency-plugin copied every AAR dependency (transitive, test ones too) to target/aar/.
#  1. unzip each AAR to target/aar-x/<name>/, its classes.jar (+ libs/*.jar) into target/classes
#  2. one aapt run over src/main/res + every AAR's res/: R.java for the app package, for
#     com.zalnerex.service.lib and for every AAR package, plus the resource APK for Robolectric
#  3. write com/android/tools/test_config.properties (Robolectric's build-system API)
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
T=$PWD/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
EXTRA_PKGS=com.zalnerex.service.lib          # more ':'-separated R packages of the app itself
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    res_args+=(-S "$d/res")
    # aapt 1 does not know the <id name=".."/> shorthand of newer AARs
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -s "$d/R.txt" ]; then   # the AAR has resources of its own or of its dependencies
    EXTRA_PKGS+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA_PKGS" \
  -J "$T/generated-sources/r" -F "$T/app-resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app-resources.ap_
android_custom_package=com.xh.browser
android_merged_assets=$PWD/src/main/assets
PROPS
rm -rf "$T/aar"   # so that the next build's copy-dependencies leaves no stale AAR versions behind
