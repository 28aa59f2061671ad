#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path, links their
# resources with src/main/res through Debian's aapt into R classes and the resources apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
JETIFY="superrecyclerview|android-crop|viewpropertyobjectanimator"
mkdir -p $T/aar $T/classes $T/test-classes $GEN/r $GEN/test-config $GEN/ids/values $GEN/assets

unpack() { # $1 aar, $2 classes dir
  local name dir aar=$1
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  [ -f "$dir/.done" ] && { echo "$dir"; return; }
  if [[ $name =~ $JETIFY ]]; then
    java -cp "$T/jetifier/*" scripts/Jetify.java "$aar" "$T/aar/$name-jetified.aar" >&2
    aar=$T/aar/$name-jetified.aar
  fi
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  if [ -d "$dir/res/values" ]; then
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' "$dir"/res/values/*.xml
  fi
  touch "$dir/.done"; echo "$dir"
}

LIBS=()
for aar in $T/aars/main/*.aar; do LIBS+=("$(unpack "$aar" $T/classes)"); done
for aar in $T/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes > /dev/null
done

# every id the libraries declare, so that their layouts may name an id before it is declared
{ echo '<resources>'
  cat "${LIBS[@]/%//R.txt}" 2>/dev/null | awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' | sort -u
  echo '</resources>'; } > $GEN/ids/values/ids.xml

RES=(-S src/main/res)
LAST=()
for dir in "${LIBS[@]}"; do
  [ -d "$dir/res" ] || continue
  if [[ $dir == *rangebar* ]]; then LAST=(-S "$dir/res"); else RES+=(-S "$dir/res"); fi
done
RES+=(-S $GEN/ids "${LAST[@]}")

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I $FRAMEWORK --extra-packages de.belrovel.messaginglib -J $GEN/r --output-text-symbols $GEN -F $GEN/resources.ap_

# one R class per library package, with the ids of the merged table
for dir in "${LIBS[@]}"; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  extra=()
  [ "$pkg" = androidx.preference ] && extra=($T/aar/androidx.appcompat.appcompat-*/R.txt)
  mkdir -p "$GEN/r/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { merged[$2 " " $3] = $0; next }
    ($2 " " $3) in merged && !seen[$2 " " $3]++ { split(merged[$2 " " $3], f, " "); lines[$2] = lines[$2] line(merged[$2 " " $3]) }
    function line(l,   f, v) { split(l, f, " "); v = l; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      return "    public static final " f[1] " " f[3] " = " v ";\n" }
    END { print "package " pkg ";\npublic final class R {"
      for (t in lines) print "  public static final class " t " {\n" lines[t] "  }"
      print "}" }' $GEN/R.txt "$dir/R.txt" "${extra[@]}" > "$GEN/r/${pkg//.//}/R.java"
done

mkdir -p $GEN/test-config/com/android/tools
cat > $GEN/test-config/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$GEN/assets
android_resource_apk=$PWD/$GEN/resources.ap_
android_custom_package=de.belrovel.bestbrokers
EOF
