#!/usr/bin/env bash
# Puts the support library's AARs on the class path and makes R with Debian's aapt.
# $1: the build directory (target), $2: framework-res.apk to compile against.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/r"
mkdir -p "$aars" "$target/tmp" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"

res_args=()
packages=()
unpack() { # $1: classpath file, $2: where the classes go
  local path
  { tr ":" "\n" < "$1"; echo; } | while read -r path; do
    [ -n "$path" ] || continue
    grep -qxF "$path" "$aars/seen" 2>/dev/null && continue
    echo "$path" >> "$aars/seen"
    local dir=$aars/$(printf '%03d' "$(wc -l < "$aars/seen")")-$(basename "$path" .aar)
    mkdir -p "$dir"
    unzip -qo "$path" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null
    done
    echo "$dir" >> "$aars/dirs"
  done
}
unpack "$target/aar-main.classpath" "$target/classes"
unpack "$target/aar-test.classpath" "$target/test-classes"

while read -r dir; do
  local_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  has_res=false
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    has_res=true
  fi
  if $has_res || [ -s "$dir/R.txt" ]; then
    packages+=("$local_pkg")
  fi
done < "$aars/dirs"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" "${assets[@]}" -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.mellavo.pao
PROPS
