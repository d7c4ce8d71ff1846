#!/bin/bash
# Builds the stand-in native libraries: src/main/c/NAME.c -> target/native/libNAME.so
# ($1 = the JDK home, for the JNI headers). HardwareID is also left as HardwareID.dll,
# the name its caller loads.
set -e
cd "$(dirname "$0")"
jdk=${1:-$JAVA_HOME}
mkdir -p target/native
for src in src/main/c/*.c; do
  [ -e "$src" ] || continue
  name=$(basename "$src" .c)
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "target/native/lib$name.so" "$src"
done
if [ -e target/native/libHardwareID.so ]; then cp target/native/libHardwareID.so target/native/HardwareID.dll; fi
