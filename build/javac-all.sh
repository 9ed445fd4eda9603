#!/usr/bin/env bash
# Developer check (not part of the Maven build): compiles the whole tree, the compile set or not,
# into a scratch folder and writes javac's errors to $1 (default /tmp/javac-all.txt), so that a part
# can see which of its files still fail. Run `mvn -o compile` once first (R, protobuf, AAR classes).
set -u
base="$(cd "$(dirname "$0")/.." && pwd)"
out="${1:-/tmp/javac-all.txt}"
target="${2:-$base/target}"
cp="$target/classes:$(cat "$target/cp.txt")"
tmp="$(mktemp -d)"
find "$base/src/main/java" "$base/stubs/java" "$target/generated-sources" -name '*.java' > "$tmp/files"
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 200000 -J-Xmx6g -d "$tmp/classes" -cp "$cp" @"$tmp/files" > "$out" 2>&1
echo "$(grep -c ': error:' "$out") errors in $(grep ': error:' "$out" | cut -d: -f1 | sort -u | wc -l) files -> $out"
rm -rf "$tmp"
