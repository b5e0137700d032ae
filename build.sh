#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path
# and makes R with Debian's aapt from src/main/res and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")"
out=${1:-target}
aars=$out/aars
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=() packages=()
for aar in $(find "$aars" -name '*.aar'); do
    [ -d "${aar%.aar}" ] || unzip -qo "$aar" -d "${aar%.aar}"
done
for dir in $(find "$aars" -name AndroidManifest.xml -printf '%h\n' | sort); do
    dest=$out/classes
    case "$dir" in */androidx/test/*) dest=$out/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    [ "$dest" = "$out/classes" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# The effects database is made from its SQL source, the render SDK's native stand-ins with gcc.
mkdir -p "$out/res/raw" "$out/native"
rm -f "$out/res/raw/effect" && sqlite3 "$out/res/raw/effect" < src/main/sql/effect.sql
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$out/native/libmiximagekit.so" stubs/native/miximagekit.c
gcc -shared -fPIC -o "$out/native/libc++_shared.so" stubs/native/cxx_shared.c
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$out/generated-sources/r" --custom-package us.renbenix.mix \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res -S "$out/res" "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
