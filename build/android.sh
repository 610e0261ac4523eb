#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
#  1. unpacks each AAR (target/aars) : classes.jar and libs/*.jar into target/classes
#     (androidx.test's monitor, a test library, into target/test-aar-classes), res/ for aapt;
#  2. aapt: R classes of the app and of every library (target/generated-sources/r) and the
#     resource package that Robolectric loads (target/resources.ap_, test_config.properties);
#  3. gcc: the native stand-in stubs/native/*.c into target/native/libBeamMeTo.so.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-aar-classes $T/aar $T/generated-sources/r $T/native

# 1. AARs
pkgs=()
resdirs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    out=$T/classes
    case "$name" in *.monitor-*|*.espresso-*) out=$T/test-aar-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
    done
    touch "$dir/.done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx's resources repeat the support library's (same attributes, other formats):
  # the code uses the support library, so androidx's are left to it.
  case "$pkg" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkgs+=("$pkg")
  fi
done

# 2. aapt
extra=$(IFS=:; echo "${pkgs[*]}")
# the app's assets and the libraries' (libphonenumber's metadata) in one folder
rm -rf $T/assets; mkdir -p $T/assets
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
for dir in $T/aar/*/; do
  if [ -d "$dir/assets" ]; then cp -rn "$dir/assets/." $T/assets/; fi
done
assets=(-A $T/assets)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.technologyservices.cme
PROPS

# 3. native stand-in
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
if ls stubs/native/*.c >/dev/null 2>&1; then
  gcc -shared -fPIC -O1 -pthread -I"$JH/include" -I"$JH/include/linux" \
    -o $T/native/libBeamMeTo.so stubs/native/*.c
fi
