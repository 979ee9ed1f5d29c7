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
# pmd-3.2.jar: a runnable jar (no classes of its own) whose Class-Path names PMD 3.9 and its
# dependencies, copied beside it
pmdpath=""
for a in pmd:pmd:3.9 jaxen:jaxen:1.1-beta-10 asm:asm:3.0 backport-util-concurrent:backport-util-concurrent:3.0; do
	name=$(echo "$a" | cut -d: -f2,3 | tr : -).jar
	copy "$a" libs "$name"
	pmdpath="$pmdpath $name"
done
printf 'Main-Class: net.sourceforge.pmd.PMD\nClass-Path:%s\n' "$pmdpath" > libs/pmd-3.2.mf
jar cfm libs/pmd-3.2.jar libs/pmd-3.2.mf && rm libs/pmd-3.2.mf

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
ln -sfn /usr/share/java/statsvn.jar libs/statsvn.jar
ln -sfn /usr/share/java/statcvs.jar libs/statcvs.jar
mkdir -p libs/astyle/bin
ln -sfn "$(command -v astyle)" libs/astyle/bin/AStyle
# FindBugs' successor SpotBugs (its distribution), started as libs/findbugs/bin/findbugs
if [ ! -f libs/findbugs/lib/spotbugs.jar ]; then
	copy com.github.spotbugs:spotbugs:4.9.8:tgz libs
	rm -rf libs/findbugs && mkdir -p libs/findbugs
	tar -xzf libs/spotbugs.tgz -C libs/findbugs --strip-components=1
	rm -f libs/spotbugs.tgz
fi
cat > libs/findbugs/bin/findbugs <<'EOF'
#!/bin/sh
exec java -cp "$(dirname "$0")/../lib/spotbugs.jar" edu.umd.cs.findbugs.LaunchAppropriateUI "$@"
EOF
chmod +x libs/findbugs/bin/findbugs
mkdir -p libs/findbugs/src/xsl
(cd libs/findbugs/src/xsl && jar xf ../../lib/spotbugs.jar $(jar tf ../../lib/spotbugs.jar | grep '^[^/]*\.xsl$'))

# C/C++ and host jobs
# stand-ins from stubs/ for what no registry serves: RATS, NAnt, the registry DLL, Eclipse's launcher
install -D -m 755 stubs/rats/rats libs/RATS/rats
install -D -m 755 stubs/nant/NAnt.exe libs/nant/bin/NAnt.exe
javac -d libs/nant/bin stubs/nant/NAnt.java
mkdir -p libs/RegDll libs/eclipse
gcc -shared -fPIC -o libs/RegDll/ICE_JNIRegistry.dll stubs/RegDll/ICE_JNIRegistry.c
launcher=$(mktemp -d)
javac -d "$launcher" stubs/eclipse/org/eclipse/core/launcher/Main.java
jar cf libs/eclipse/startup.jar -C "$launcher" .
rm -rf "$launcher"
