#!/bin/bash
# Generates R.java (app + every library package that has resources) and a compiled
# resources APK with Debian's aapt (v1), against Debian's framework-res.apk (API 29).
# Usage: aapt-gen.sh <unpacked-aars-dir> <app-res-dir> <manifest> <target-dir> [assets-dir]
set -euo pipefail
AARS=$1; APP_RES=$2; MANIFEST=$3; OUT=$4; ASSETS=${5:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MAX_API=${AAPT_MAX_API:-29}   # highest -vNN qualifier that framework-res.apk knows

RES_COPY=$OUT/aapt/res
GEN=$OUT/generated-sources/r
rm -rf "$OUT/aapt" "$GEN"; mkdir -p "$RES_COPY" "$GEN"

S_ARGS=(-S "$APP_RES")
PKGS=()
# library order: higher-level libraries first, so they win over the libraries they build on
ORDER="material preference navigation-ui navigation-fragment navigation-runtime navigation-common appcompat appcompat-resources fragment activity constraintlayout recyclerview viewpager2 coordinatorlayout drawerlayout cardview transition core"
dirs=()
for n in $ORDER; do [ -d "$AARS/$n-aar" ] && dirs+=("$AARS/$n-aar"); done
for d in "$AARS"/*-aar; do case " ${dirs[*]} " in *" $d "*) ;; *) dirs+=("$d");; esac; done

for d in "${dirs[@]}"; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  cp -r "$d/res" "$RES_COPY/$name"
  # drop resource folders for API levels that framework-res.apk (API 29) does not know (e.g. values-v31)
  for rd in "$RES_COPY/$name"/*-v[0-9]*; do
    if [[ $rd =~ -v([0-9]+)$ ]] && (( BASH_REMATCH[1] > MAX_API )); then rm -rf "$rd"; fi
  done
  S_ARGS+=(-S "$RES_COPY/$name")
  PKGS+=("$pkg")
done
# --- rewrite aapt2-only syntax that aapt v1 rejects (in the copies, never in the AARs) ---
XMLS=$(find "$RES_COPY" -name '*.xml')
# 1) <id name="x"/>  ->  <item type="id" name="x"/>      ("Found tag id where item is expected")
# 2) format= on a redeclared android: attr is dropped      ('Attribute "android:translationX" has already been defined')
#    <dimen>30%</dimen> -> <item type="dimen">30%</item>     ("Fraction types not allowed")
sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
          -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
          -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' $XMLS
# 3) android:lStar (API 31) is unknown to framework-res.apk (API 29): "unable to find attribute android:lStar".
#    androidx.core declares it in <declare-styleable ColorStateListItem>; replace it by a local attr named
#    android_lStar so R.styleable.ColorStateListItem_android_lStar still exists (core reads that field).
sed -i -E 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' $XMLS
# 4) forward references to ids in layouts/xml ("No resource found ... '@id/x'"): declare them with @+id
sed -i -E 's#="@id/#="@+id/#g' $(find "$RES_COPY" -name '*.xml' -not -path '*/values*')
# 5) <macro name="m">value</macro> (Material >= 1.6): inline every @macro/m reference, then drop the macros
MACROS=$OUT/aapt/macros.sed
{ echo '/@macro\//{'
  grep -ho '<macro name="[^"]*">[^<]*</macro>' $XMLS \
    | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1([<"])|\2\\1|g#'
  echo '}'; } > "$MACROS"
if grep -q "^s|" "$MACROS"; then
  sed -i -E -f "$MACROS" $(grep -l '@macro/' $XMLS)
  sed -i -E '/<macro name=/d' $(grep -l '<macro name=' $XMLS)
fi

EXTRA=$(IFS=:; echo "${PKGS[*]}")
A_ARGS=(); [ -n "$ASSETS" ] && [ -d "$ASSETS" ] && A_ARGS=(-A "$ASSETS")
set -x
aapt package -f -m --auto-add-overlay --non-constant-id --no-crunch \
  --extra-packages "$EXTRA" \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -J "$GEN" -F "$OUT/resources.ap_"
