#!/usr/bin/env bash
# Starts the Eclipse 3.2.1 IDE that the build assembles in target/eclipse, with this plug-in and
# the example library plug-in installed. Takes the usual Eclipse arguments (-data DIR,
# -application ID, -consoleLog, ... and -vmargs followed by JVM arguments).
cd "$(dirname "$0")" || exit 1
[ -d target/eclipse/plugins ] || mvn -q -B -DskipTests process-test-classes || exit 1
args=() vmargs=()
while [ $# -gt 0 ]; do
  if [ "$1" = -vmargs ]; then shift; vmargs=("$@"); break; fi
  args+=("$1"); shift
done
exec java -Dosgi.install.area="$PWD/target/eclipse" "${vmargs[@]}" \
  -cp target/eclipse/plugins/org.eclipse.osgi_3.2.1.R32x_v20060919.jar host/Launcher.java -configuration "$PWD/target/eclipse/configuration" "${args[@]}"
