#!/usr/bin/env bash
# Unpacks each AAR copied by the build (classes onto target/classes, res/ for aapt) and makes R
# for the app and for every library package with one aapt call, plus target/resources.ap_ for
# Robolectric.
set -euo pipefail
aars=$1 gen=$2
root=$(cd "$(dirname "$0")" && pwd)
out=$root/target/aar-unpacked
classes=$root/target/classes
apk=$root/target/resources.ap_
# Up to date: nothing in res, the manifest or the AARs is newer than the last run's output.
if [ -f "$apk" ] && [ -f "$classes/androidx/appcompat/app/AppCompatActivity.class" ] \
        && [ -z "$(find "$root/src/main/res" "$root/src/main/AndroidManifest.xml" "$aars" -newer "$apk" | head -1)" ]; then
    exit 0
fi
rm -rf "$out" && mkdir -p "$out" "$classes" "$gen"
res_args=() pkgs=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$apk"
