#!/usr/bin/env bash
# Start: runs the app under Robolectric as a phone (start/phone/PhoneStart.kt) and prints its screens.
# usage: build/start.sh [FILES_DIR] [FILE_TO_OPEN] [SERVER_DIR]
set -euo pipefail
cd "$(dirname "$0")/.."
abs() { [ -n "${1:-}" ] && readlink -f "$1" || true; }
exec bash build/ci.sh -q -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dphone.files="$(abs "${1:-}")" -Dphone.open="$(abs "${2:-}")" -Dphone.server="$(abs "${3:-}")"
