#!/usr/bin/env bash
# Makes R.java and target/resources.ap_ with Debian's aapt, and puts the AARs' classes into target/classes.
# Called by Maven (exec-maven-plugin, generate-sources): android-resources.sh BASEDIR TARGET PACKAGE EXTRA_PACKAGES
set -euo pipefail
base=$1; target=$2; package=$3; extra=${4:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "android-resources: aapt is missing (apt-get install aapt)"; exit 1; }
[ -f "$framework" ] || { echo "android-resources: $framework is missing (apt-get install android-framework-res)"; exit 1; }

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes"
args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && (cd "$target/classes" && jar xf "$lib"); done
  rm -rf "$target/classes/META-INF"
  if [ -d "$dir/res" ]; then
    # aapt v1 fixes: <id name=x/> items, float formats on android: attrs, ids used before they are declared
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr) format="[a-z|]+" (name="android:[^"]+")#\1 \2#g' {} +
    if [ -s "$dir/R.txt" ]; then
      mkdir -p "$dir/res/values"
      declared=$(cat "$dir"/res/values*/*.xml 2>/dev/null | grep -oE '(type="id" name|<item name)="[^"]+"' | sed -E 's/.*"([^"]+)"/\1/' | sort -u || true)
      { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
        awk '$2=="id"{print $3}' "$dir/R.txt" | sort -u | comm -23 - <(echo "$declared") | sed 's#.*#<item type="id" name="&"/>#'
        echo '</resources>'; } > "$dir/res/values/zz-ids-from-r-txt.xml"
    fi
    args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | sed -E 's/package="([^"]+)"/\1/')
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
[ -n "$extra" ] && packages+=("$extra")
extras=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I "$framework" --custom-package "$package" --extra-packages "$extras" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
rm -rf "$target/aar-files"
