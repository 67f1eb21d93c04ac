#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars
# and target/test-aars, puts their classes on the class path (target/classes, target/test-classes),
# and has Debian's aapt make R.java and the resource table from the app's and the AARs' res/.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-x
res_args=(); pkgs=()
unpack() { # $1 aar dir, $2 classes dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" = $t/test-aars ] && [ -e "$t/aars/$(basename "$aar")" ] && continue
    d=$t/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf "../../../$aar"); fi
    [ -f "$d/classes.jar" ] && (cd "$2" && jar xf "../../$d/classes.jar")
    rm -rf "$2/META-INF" 2>/dev/null || true
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
unpack $t/aars $t/classes
unpack $t/test-aars $t/test-classes
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" --auto-add-overlay \
  --extra-packages "$extra" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.garnevan.videocast
PROPS
