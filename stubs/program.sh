#!/bin/sh
# Stand-in for the programs that the platform classes start (cmd.exe, explorer.exe, VLC, ImgBurn):
# writes "name [arg]..." to $STUBS_LOG when set and to stdout, then exits 0.
line=$(basename "$0")
for arg in "$@"; do line="$line [$arg]"; done
[ -n "$STUBS_LOG" ] && printf '%s\n' "$line" >> "$STUBS_LOG"
printf '%s\n' "$line"
