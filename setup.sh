#!/usr/bin/env bash
# Fills libs/, the tool repository the builders run from (ntut.csie.jcis.LibPath), from Maven
# Central and Debian's packages. Run it from the project folder; running it again is harmless.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p libs

# copy GROUP:ARTIFACT:VERSION[:TYPE] FOLDER [NAME]: one artifact from Maven Central
copy() {
	mvn -B -q dependency:copy -Dartifact="$1" -DoutputDirectory="$2" -Dmdep.stripVersion=true -Dmdep.overWriteReleases=true
	if [ -n "${3:-}" ]; then
		local artifact=${1#*:}
		mv -f "$2/${artifact%%:*}.jar" "$2/$3"
	fi
}

copy junit:junit:4.13.2 libs
copy org.hamcrest:hamcrest-core:1.3 libs
