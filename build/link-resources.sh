#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class paths and links all resources with Debian's aapt:
# R classes into target/generated-sources/aapt, the resource apk into target/resources.ap_.
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aars
rm -rf "$aars/unpacked"
res_args=() packages=()
for scope in main test; do
    [ -d "$aars/$scope" ] || continue
    [ $scope = main ] && classes=$target/classes || classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$aars/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$aars/unpacked/$scope/$name
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
        done
        if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt 10 reads neither aapt2's <id name="x"/> nor core's android:lStar attribute.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
