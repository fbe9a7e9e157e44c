#!/bin/sh
# Stand-in for the programs the platform classes start: logs "name [arg]..." to $STUBS_LOG and stdout.
line=$(basename "$0")
for arg; do line="$line [$arg]"; done
printf '%s\n' "$line" | tee -a "${STUBS_LOG:-/dev/null}"
