#!/usr/bin/env bash
# Android step of the Maven build (phase generate-sources), run by exec-maven-plugin after
# maven-dependency-plugin copied the AARs to $T/aar/main/ (compile) and $T/aar/test/.
#  1. unzips each AAR and its classes.jar; the classes go to $T/classes (test AARs:
#     $T/test-classes), where javac and surefire find them;
#  2. runs Debian's aapt over src/main/res plus every AAR's res/ (as overlays) into
#     $T/resources.ap_ (read by Robolectric via test_config.properties) and
#     $T/generated-sources/r/**/R.java: the app package, the extra packages given as $1
#     (colon-separated), and each library whose classes refer to their own R class.
# Usage: aapt.sh EXTRA_PACKAGES [TARGET_DIR]   (TARGET_DIR defaults to target)
# Needs: apt-get install -y aapt android-framework-res (unzip optional: faster than jar)
set -euo pipefail
cd "$(dirname "$0")/../.."
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "aapt.sh: needs Debian's aapt and $fw: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }
else x() { mkdir -p "$2" && (cd "$2" && jar xf "$1"); }; fi  # x ABS_ZIP DIR

extra=${1:-}
T=${2:-target}
case $T in /*) ;; *) T=$PWD/$T ;; esac
res=(-S src/main/res)
for a in "$T"/aar/*/*.aar; do
  d=${a%.aar} && rm -rf "$d"
  x "$a" "$d"
  [ -f "$d/classes.jar" ] && x "$d/classes.jar" "$d/classes"
  case $a in "$T"/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  mkdir -p "$out" && [ -d "$d/classes" ] && cp -R "$d/classes/." "$out/"
  [ "$out" = "$T/classes" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if grep -rqa "${pkg//.//}/R\\$" "$d/classes" 2>/dev/null; then extra+=:$pkg; fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
done
assets=() && [ -d src/main/assets ] && assets=(-A src/main/assets)

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$fw" \
  -J "$T/generated-sources/r" \
  --extra-packages "${extra#:}" \
  -F "$T/resources.ap_"
