#!/bin/sh
# Run by Maven (generate-sources) from the project dir, after dependency:copy-dependencies
# has put every AAR into target/aars. Needs: unzip, aapt, android-framework-res (apt-get).
set -eu
PKG=$1                                   # app package (android_custom_package)
FLAVOR=$2 WEB_URL=$3 API_BASE_URL=$4      # BuildConfig values (pom.xml properties)
FW=/usr/share/android-framework-res/framework-res.apk
T=$(pwd)/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
RES=""; PKGS=""
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  unzip -q -o "$a" -d "$d"
  # AAR classes go straight into target/classes: they are then on the compile and test class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    # aapt2-only syntax that aapt 1 rejects ("Found tag id where item is expected"): <id name=".."/> -> <item type="id" name=".."/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
  fi
  PKGS="$PKGS $(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
EXTRA=$(echo $PKGS | tr ' ' '\n' | sort -u | grep -vx "$PKG" | paste -sd: -)
A=$(pwd)/src/main/assets; [ -d "$A" ] || { A=$T/assets; mkdir -p "$A"; }
# one aapt run: R.java for the app and every library package, and the resources apk (with the assets) for Robolectric
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A "$A" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
D="$T/generated-sources/r/$(echo "$PKG" | tr . /)"
cat > "$D/BuildConfig.java" <<J
package $PKG;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$PKG";
  public static final String FLAVOR = "$FLAVOR";
  public static final String WEB_URL = "$WEB_URL";
  public static final String API_BASE_URL = "$API_BASE_URL";
}
J
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$A
android_custom_package=$PKG
P
