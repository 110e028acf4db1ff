#!/usr/bin/env bash
# The project's two commands on a clean clone (see README.md):
#   bash run.sh test    installs what the machine lacks, builds the app and runs all the tests;
#   bash run.sh start   starts the app in its host, Robolectric, and shows its home screen.
# Both start the stand-in AWS services (stubs/server.js) first and end them afterwards.
set -euo pipefail
cd "$(dirname "$0")"

need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v node >/dev/null || need+=(nodejs npm)
command -v mvn >/dev/null || need+=(maven)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update && apt-get install -y "${need[@]}"
fi
(cd stubs && npm ci --no-audit --no-fund --loglevel=error)

mkdir -p target
node stubs/server.js > target/stand-in.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null || true' EXIT
for _ in $(seq 1 150); do
  grep -q '^ready' target/stand-in.log && break
  kill -0 $pid 2>/dev/null || { cat target/stand-in.log; exit 1; }
  sleep 0.2
done
grep -q '^ready' target/stand-in.log || { echo "the stand-in did not start"; exit 1; }

case ${1:-test} in
  test) mvn -B test ;;
  start) mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: bash run.sh [test|start]"; exit 2 ;;
esac
