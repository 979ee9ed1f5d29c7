#!/usr/bin/env bash
# Fills libs/, the tool repository the builders run from (ntut.csie.jcis.LibPath), from Maven
# Central and Debian's packages, and installs the Debian tools the jobs run (as root). Run it from
# the project folder; running it again is harmless.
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

# Debian packages: history and metrics tools, C/C++ toolchain
packages="subversion cvs statsvn statcvs astyle cobertura make gcc g++ libcppunit-dev"
missing=""
for p in $packages; do
	dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"
done
if [ -n "$missing" ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi

# Java jobs
copy junit:junit:4.13.2 libs
copy org.hamcrest:hamcrest-core:1.3 libs

# Ant jobs
# Ant 1.10 (ant-junit4 runs JUnit 4 tests) beside junit.jar and hamcrest-core.jar: the launcher
# loads the jars of its own folder
copy org.apache.ant:ant:1.10.15 libs
copy org.apache.ant:ant-launcher:1.10.15 libs
copy org.apache.ant:ant-junit:1.10.15 libs
copy org.apache.ant:ant-junit4:1.10.15 libs
# servlet API jars that AntWarBuilder compiles against
copy javax.servlet:servlet-api:2.4 "libs/tomcat server/tomcat 5.5"
copy javax.servlet.jsp:jsp-api:2.0 "libs/tomcat server/tomcat 5.5"
# Debian's cobertura with the jars its manifest names under lib/
mkdir -p libs/cobertura/lib
cp -L /usr/share/java/cobertura.jar libs/cobertura/
for j in asm-all oro slf4j-api logback-core logback-classic commons-lang3; do
	cp -L "/usr/share/java/$j.jar" libs/cobertura/lib/
done
# the tests' forked JVM gets Ant's junit.jar but not hamcrest, which JUnit 4 needs
cp libs/hamcrest-core.jar libs/cobertura/lib/

# History and metrics jobs

# C/C++ and host jobs
