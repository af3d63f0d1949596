#!/bin/bash
# Run by Maven before compiling: unpacks the AARs that Maven copied to target/aars (their classes into
# target/classes, the test-only androidx ones into target/test-classes), links the app's resources
# with theirs through Debian's aapt into target/resources.ap_, writes R for the app and for every
# library package into target/gen, and tells Robolectric where the linked resources and the manifest
# (whose receivers it registers) are.
set -e
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/gen
RES="-S src/main/res"
PKGS=""
for aar in $T/aars/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir"
	unzip -qo "$aar" -d "$dir"
	case $(basename "$aar") in
		androidx.*) out=$T/test-classes ;;
		*) out=$T/classes ;;
	esac
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d $out
	done
	[ $out = $T/classes ] || continue
	[ -d "$dir/res" ] && RES="$RES -S $dir/res"
	PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk $RES \
	--extra-packages "${PKGS#:}" -J $T/gen -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.xc.pic.international\n' \
	"$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
