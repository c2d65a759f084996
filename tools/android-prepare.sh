#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
# Usage: android-prepare.sh <target dir> <AndroidManifest.xml> <app res dir> <app package> <android-all jar>
#  1. unzips every AAR that maven-dependency-plugin copied to <target>/aar-files/{main,test}
#  2. puts each AAR's classes.jar (and libs/*.jar) contents into target/classes (main AARs: on the compile
#     and test class paths) or target/test-classes (test-only AARs such as androidx.test:monitor)
#  3. rewrites aapt2-only syntax in the library res (tools/aar-res-fix.pl)
#  4. runs Debian's aapt (v1) once over the app res + every library res (as overlays):
#       -> target/resources.ap_ (binary resources APK that Robolectric loads, see test_config.properties)
#       -> target/generated-sources/aapt/<app package>/R.java
#  5. writes a small R.java for every library package whose AAR has a non-empty R.txt, and for the app's own
#     Java packages app.export and app.media (their files use an unqualified R)
set -euo pipefail

TARGET=$1; MANIFEST=$2; APP_RES=$3; APP_PKG=$4; ANDROID_ALL=$5
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$TARGET/generated-sources/aapt
APK=$TARGET/resources.ap_
STAMP=$TARGET/android-prepare.stamp
TOOLS=$(cd "$(dirname "$0")" && pwd)

command -v "$AAPT" >/dev/null || { echo "android-prepare: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

# Skip when nothing changed since the last run: same AAR file names (copy-dependencies keeps the files'
# old mtimes, so names, not times) and nothing newer in app res, manifest, tools/.
# (After removing a dependency run `mvn clean`: stale AAR files/classes are not deleted.)
FINGERPRINT=$(cd "$TARGET/aar-files" && ls -1 -- */ 2>/dev/null | md5sum | cut -d' ' -f1)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$FINGERPRINT" ] && [ -f "$APK" ] && [ -d "$GEN" ] \
   && [ -z "$(find "$APP_RES" "$MANIFEST" "$TOOLS" -newer "$STAMP" -print -quit)" ]; then
  echo "android-prepare: up to date"; exit 0
fi

explode() { # <aar-files subdir> <exploded dir> <classes dest>
  local src=$1 out=$2 classes=$3
  rm -rf "$out"; mkdir -p "$out" "$classes"
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    local d=$out/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$classes" || [ $? -eq 1 ]   # 1 = warnings only
    done
  done
}
explode "$TARGET/aar-files/main" "$TARGET/aars" "$TARGET/classes"
explode "$TARGET/aar-files/test" "$TARGET/aars-test" "$TARGET/test-classes"
find "$TARGET"/aars/*/res -name '*.xml' | perl "$TOOLS/aar-res-fix.pl"

# Library res dirs (as overlays after the app's) and the packages that need an R class.
RES_ARGS=(-S "$APP_RES")
EXTRA_PKGS=(app.export app.media)
for d in "$TARGET"/aars/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && EXTRA_PKGS+=("$pkg")
  fi
done

rm -rf "$GEN"; mkdir -p "$GEN"
# Public framework names newer than API 29 (android:lStar, @android:color/system_accent1_500, ...), generated
# from android-all by tools/gen-framework-extra.sh, as a second "android" (0x01) include package built with -x.
EXTRA_FW=$TARGET/framework-extra.apk
LOG=$TARGET/aapt.log
bash "$TOOLS/gen-framework-extra.sh" "$ANDROID_ALL" "$TARGET/framework-extra/res/values/public.xml"
"$AAPT" package -f -x -M "$TOOLS/framework-extra/AndroidManifest.xml" -S "$TARGET/framework-extra/res" \
  -F "$EXTRA_FW" > "$LOG" 2>&1 || { cat "$LOG" >&2; exit 1; }
AAPT_CMD=("$AAPT" package -f -m
  --auto-add-overlay
  -M "$MANIFEST"
  -I "$FRAMEWORK_RES" -I "$EXTRA_FW"
  "${RES_ARGS[@]}"
  -J "$GEN"
  -F "$APK")
echo "${AAPT_CMD[*]}" >> "$LOG"
# aapt prints thousands of harmless "ResourceType W ... entry index(N) is beyond type entryCount(N)" lines
# because the two include packages share package id 0x01: keep them in target/aapt.log only.
if ! "${AAPT_CMD[@]}" >> "$LOG" 2>&1; then
  grep -v 'ResourceType W' "$LOG" >&2; echo "android-prepare: aapt failed, full log: $LOG" >&2; exit 1
fi

# Library R classes. (aapt --extra-packages p1:p2:... also works, but writes a full 2.6 MB copy of R.java per
# library package; javac then spends ~10 s on them.) Instead: make the app R's nested classes non-final and
# give each library package an R whose nested classes extend them: library bytecode does
# getstatic androidx/core/R$styleable.X, and the JVM resolves static fields through superclasses.
APP_R=$GEN/${APP_PKG//.//}/R.java
sed -i 's/public static final class \([A-Za-z_]*\) {/public static class \1 {/' "$APP_R"
TYPES=$(sed -n 's/^ *public static class \([A-Za-z_]*\) {.*/\1/p' "$APP_R")
for pkg in "${EXTRA_PKGS[@]}"; do
  mkdir -p "$GEN/${pkg//.//}"
  { echo "package $pkg;"
    echo "/** Generated by tools/android-prepare.sh: ids inherited from $APP_PKG.R */"
    echo "public final class R {"
    echo "    private R() {}"
    for t in $TYPES; do echo "    public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$GEN/${pkg//.//}/R.java"
done
echo "$FINGERPRINT" > "$STAMP"
echo "android-prepare: $(find "$GEN" -name R.java | wc -l) R.java files, $(du -h "$APK" | cut -f1) $APK"
