#!/usr/bin/env bash
# Android resource step for Maven: unpacks the AARs, runs Debian's aapt over the project's and the
# AARs' resources to make R and the resource table, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"
resargs=() pkgs=()
for scope in main test; do
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    # the test folder holds every AAR; those of the main scope are already unpacked
    [ "$scope" = test ] && [ -e "$T/aar/main/$(basename "$aar")" ] && continue
    x="$T/aar-x/$(basename "$aar" .aar)"
    rm -rf "$x"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"
    # unzip exits 1 on an empty jar, which some AARs carry
    [ -f "$x/classes.jar" ] && { unzip -qo "$x/classes.jar" -d "$dest" || [ $? -eq 1 ]; }
    [ "$scope" = main ] || continue
    if [ -d "$x/res" ]; then
      # aapt v1 reads neither <id name=...> nor the android:lStar attribute
      find "$x/res" -path '*values*' -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"/d' {} +
      resargs+=(-S "$x/res")
    fi
    if [ -s "$x/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" "${extra[@]}" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
