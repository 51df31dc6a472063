#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts each unpacked AAR's classes on the class
# path, links the app's and the AARs' resources with aapt into R and the resource package, and
# writes the config by which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/res-aar

# Framework attributes that the linked framework (API 29) knows.
aapt dump resources $FRAMEWORK | grep -oE 'android:attr/\w+' | sort -u | cut -d/ -f2 > $T/framework-attrs.txt
res_args=() packages=()
for file in $T/aar/*.aar; do
  aar=${file%.aar}/
  [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] || continue
  # Qualifiers newer than the framework aapt links against (API 29) stay out of the link.
  name=$(basename "$aar"); out=$T/res-aar/$name
  rm -rf "$out"; mkdir -p "$out"
  for d in "$aar"res/*/; do
    q=$(basename "$d")
    [[ $q =~ -v(3[0-9]|[4-9][0-9]) ]] && continue
    cp -r "$d" "$out/"
  done
  # aapt reads neither <id>/<macro> tags nor an attribute named twice in one styleable.
  python3 - "$out" $T/framework-attrs.txt <<'PY'
import pathlib, re, sys
files = list(pathlib.Path(sys.argv[1]).rglob("*.xml"))
known = set(pathlib.Path(sys.argv[2]).read_text().split())
def framework(m): return m.group(0) if m.group(1) in known else ""
macros = {}
for f in files:
    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read_text()))
def styleable(m):
    seen = set()
    def attr(a):
        if a.group(1) in seen: return ""
        seen.add(a.group(1)); return a.group(0)
    return re.sub(r'<attr name="([^"]+)"(?:/>|[^/]*?/>|.*?</attr>)', attr, m.group(0), flags=re.S)
for f in files:
    t = f.read_text()
    u = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", t)
    u = re.sub(r'<id name=', '<item type="id" name=', u)
    u = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', u)
    u = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', u)
    if f.parent.name.startswith("layout"): u = u.replace('"@id/', '"@+id/')
    u = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], u)
    u = re.sub(r'<attr name="android:(\w+)"\s*/>', framework, u)
    u = re.sub(r'<item name="android:(\w+)">[^<]*</item>', framework, u)
    u = re.sub(r' android:(\w+)="[^"]*"', framework, u)
    u = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, u, flags=re.S)
    if u != t: f.write_text(u)
PY
  res_args+=(-S "$out")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/moji.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# android:lStar (API 31) is not in the linked framework, yet androidx reads its styleable index
# when it inflates a colour list: it gets the index of the app's own lStar.
sed -i 's/^\( *public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/' \
  $(grep -rl 'int ColorStateListItem_lStar' $T/generated-sources/r)

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/moji.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.drasatro.moji
PROPS
