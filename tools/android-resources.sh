#!/usr/bin/env bash
# Unpacks the support library AARs that Maven copied into target/ (classes onto the class path,
# res/ for aapt) and has Debian's aapt build R and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
rm -rf target/aar && mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
res=() packages=()
for aar in $(find target/aars target/test-aars -name '*.aar' 2>/dev/null | sort); do
    dir=target/aar/$(echo "${aar#target/}" | tr / _)
    out=target/classes
    case $aar in target/test-aars/*) out=target/test-classes;; esac
    mkdir -p "$dir" && (cd "$dir" && jar xf "$top/$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$out" && jar xf "$top/$jar" && rm -rf META-INF)
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets ${extra:+--extra-packages "$extra"} \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F target/nearbylocation.ap_ -J target/generated-sources/r
