#!/bin/sh
# Called by Maven (exec-maven-plugin, phase generate-sources) after dependency:copy-dependencies
# has put the AARs in target/aar-files (main) and target/aar-test-files (test only).
#  1. unpacks every AAR to target/aar/<artifactId>/ and puts its classes.jar (+ libs/*.jar) on the
#     class path by unzipping it into target/classes (test-only AARs: target/test-classes);
#  2. runs Debian's aapt: R.java for the app package and for every AAR that has resources,
#     and the compiled resources target/resources.ap_;
#  3. writes com/android/tools/test_config.properties so that Robolectric loads those resources.
# Needs: apt-get install aapt android-framework-res
set -eu
BASE=$1; TARGET=$2; JAVA_HOME_DIR=$3; PKG=$4
JAR="$JAVA_HOME_DIR/bin/jar"; [ -x "$JAR" ] || JAR=jar
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APK="$TARGET/resources.ap_"
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "android-prepare: need aapt and $FRAMEWORK_RES: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf "$TARGET/aar" "$TARGET/generated-sources/r"
mkdir -p "$TARGET/aar" "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$TARGET/generated-sources/r"

unpack() { # $1 = aar file, $2 = class output dir
  d="$TARGET/aar/$(basename "$1" .aar)"
  mkdir -p "$d"
  (cd "$d" && "$JAR" xf "$1")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$2" && "$JAR" xf "$j"); fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

RES_ARGS=""; EXTRA=""
for f in "$TARGET"/aar-files/*.aar; do
  [ -f "$f" ] || continue
  unpack "$f" "$TARGET/classes"
  d="$TARGET/aar/$(basename "$f" .aar)"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES_ARGS="$RES_ARGS -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    EXTRA="$EXTRA${EXTRA:+:}$p"
  fi
done
for f in "$TARGET"/aar-test-files/*.aar; do
  [ -f "$f" ] || continue
  unpack "$f" "$TARGET/test-classes"
done

ASSETS=""
if [ -d "$BASE/src/main/assets" ]; then ASSETS="-A $BASE/src/main/assets"; fi

# The first -S wins, so the app's res comes first; --auto-add-overlay lets the AARs add resources.
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$BASE/src/main/res" $RES_ARGS $ASSETS \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$TARGET/generated-sources/r" -F "$APK"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
