#!/usr/bin/env bash
# Android resource step for a Maven build without the Android SDK or Gradle.
#   main: unpack the AARs listed in target/aar/main.txt, put their classes into target/classes,
#         run aapt (v1) over src/main/res + every AAR's res -> R.java files + target/resources.ap_,
#         write Robolectric's com/android/tools/test_config.properties
#   test: unpack the test-only AARs (target/aar/test.txt minus main.txt) into target/test-classes
# Usage: android-res.sh main|test <project basedir>
set -euo pipefail
MODE=$1
BASE=$(cd "$2" && pwd)
T=$BASE/target
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# packages whose R.java is checked in under src/main/java: never generated, their ids are pinned
SKIP_R_PACKAGES=${SKIP_R_PACKAGES:-androidx.cardview}

# Rewrites aapt2-only syntax in an unpacked AAR's res/ into what aapt v1 accepts.
patch_res() { # $1 = unpack dir
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
    -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g'
  # aapt v1 resolves @id/x only if x is already defined: forward references need @+id
  find "$1/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
}

unpack() { # $1 = aar file -> prints unpack dir
  local aar=$1 dir
  dir=$T/aar/$(basename "$aar" .aar)
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    patch_res "$dir"
    touch "$dir/.stamp"
  fi
  echo "$dir"
}

extract_classes() { # $1 = unpack dir, $2 = destination class dir
  local d=$1 dest=$2 j
  mkdir -p "$dest"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # exit code 11 = "excluded filename not matched" (jar without META-INF)
    unzip -q -o "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
}

read_list() { # file written by dependency:build-classpath (one line, ':' separated)
  [ -s "$1" ] || return 0
  tr ':' '\n' < "$1" | grep -v '^$' || true
}

manifest_package() { grep -oE '[[:space:]]package="[^"]*"' "$1" | head -1 | sed 's/.*="\(.*\)"/\1/'; }

# public.xml that keeps the ids of the checked-in R classes. aapt v1 aborts with
# "First type is not attr!" unless type 0x01 is attr or empty, so every type gets a fixed id
# (anchored on one of its entries taken from a first, unpinned aapt run).
gen_pins() { # $1 = R.java of the unpinned run, $2 = output public.xml
  local probe=$1 out=$2 p f
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    for p in $SKIP_R_PACKAGES; do
      f=$BASE/src/main/java/${p//.//}/R.java
      [ -f "$f" ] || continue
      awk '/static final class [a-z]+ *\{/ { for (i=1;i<=NF;i++) if ($i=="class") t=$(i+1); next }
           t!="" && t!="styleable" && /static final int [A-Za-z0-9_]+ *= *[0-9]+;/ {
             line=$0; sub(/.*static final int /,"",line); split(line,a,/ *= */); n=a[1]; v=a[2]; sub(/;.*/,"",v)
             if (t=="style") gsub(/_/,".",n)
             printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n", t, n, v }' "$f"
    done
  } > "$out.tmp"
  # type ids already taken by the pins above
  local used; used=$( (grep -o 'id="0x7f[0-9a-f][0-9a-f]' "$out.tmp" || true) | cut -c9-10 | sort -u | tr '\n' ' ')
  local next=2 t anchor hex
  for t in $(grep -oE 'public static final class [a-z]+ ' "$probe" | awk '{print $5}'); do
    [ "$t" = styleable ] && continue
    grep -q "<public type=\"$t\"" "$out.tmp" && continue
    anchor=$(awk -v t="$t" '$0 ~ "static final class "t" \\{" {f=1; next} f && /static final int/ { l=$0; sub(/.*static final int /,"",l); sub(/=.*/,"",l); if (t=="style") gsub(/_/,".",l); print l; exit }' "$probe")
    while :; do hex=$(printf '%02x' $next); case " $used " in *" $hex "*) next=$((next+1));; *) break;; esac; done
    echo "    <public type=\"$t\" name=\"$anchor\" id=\"0x7f${hex}0000\" />" >> "$out.tmp"
    next=$((next+1))
  done
  echo '</resources>' >> "$out.tmp"
  mv "$out.tmp" "$out"
}

if [ "$MODE" = main ]; then
  mapfile -t AARS < <(read_list "$T/aar/main.txt")
  RES_ARGS=(-S "$BASE/src/main/res")
  PKGS=()
  for aar in "${AARS[@]}"; do
    d=$(unpack "$aar")
    extract_classes "$d" "$T/classes"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
    pkg=$(manifest_package "$d/AndroidManifest.xml")
    skip=0; for s in $SKIP_R_PACKAGES; do [ "$pkg" = "$s" ] && skip=1; done
    [ $skip = 1 ] || PKGS+=("$pkg")
  done
  EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
  ASSET_ARGS=()
  [ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")
  APP_PKG=$(manifest_package "$BASE/src/main/AndroidManifest.xml")
  AAPT=(aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES")

  # pass 1: learn the resource types (R.java only)
  rm -rf "$T/aapt-probe" "$T/res-pins"; mkdir -p "$T/aapt-probe" "$T/res-pins/values"
  "${AAPT[@]}" "${RES_ARGS[@]}" -J "$T/aapt-probe"
  gen_pins "$T/aapt-probe/${APP_PKG//.//}/R.java" "$T/res-pins/values/public.xml"

  # pass 2: pinned ids -> R.java for the app and every library package, plus the resource apk
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  "${AAPT[@]}" -S "$T/res-pins" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
    --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_"

  CFG=$T/generated-test-resources/robolectric/com/android/tools
  mkdir -p "$CFG"
  {
    echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
    echo "android_resource_apk=$T/resources.ap_"
    echo "android_custom_package=$APP_PKG"
  } > "$CFG/test_config.properties"
else
  mapfile -t ALL < <(read_list "$T/aar/test.txt")
  mapfile -t MAIN < <(read_list "$T/aar/main.txt")
  for aar in "${ALL[@]}"; do
    case " ${MAIN[*]} " in *" $aar "*) continue;; esac
    d=$(unpack "$aar")
    extract_classes "$d" "$T/test-classes"
  done
fi
