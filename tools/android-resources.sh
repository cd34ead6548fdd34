#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml).
# Inputs : target/aar/{compile,runtime,test}/*.aar  (copied there by maven-dependency-plugin)
# Outputs: AAR classes unzipped into target/classes (test-scope AARs: target/test-classes),
#          R.java for the app and every library package with resources -> target/generated-sources/aapt,
#          target/mix-resources.apk (compiled resources + binary manifest) for Robolectric.
set -euo pipefail
base=$1
target=$2
app_package=xyz.zaldazo.mix
framework_res=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "ERROR: $tool missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework_res" ] || { echo "ERROR: $framework_res missing: apt-get install android-framework-res" >&2; exit 1; }

exploded=$target/aar-exploded
gen=$target/generated-sources/aapt
rm -rf "$exploded" "$gen"
mkdir -p "$exploded" "$gen" "$target/classes" "$target/test-classes"

res_args=()
pkgs=()
for scope in compile runtime test; do
  [ -d "$target/aar/$scope" ] || continue
  if [ "$scope" = test ]; then classes=$target/test-classes; else classes=$target/classes; fi
  for aar in "$target/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$exploded/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$app_package" | sort -u | paste -sd: -)

# -S: first match wins, so the app's res comes first; --auto-add-overlay lets the library folders add new resources.
aapt package -f --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework_res" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -J "$gen" -m \
  --extra-packages "$extra" \
  -F "$target/mix-resources.apk"
echo "aapt: R.java for $app_package:$extra; resources apk $target/mix-resources.apk"
