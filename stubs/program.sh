#!/bin/sh
# Stand-in for the outside programs that the platform classes start (cmd.exe, explorer.exe,
# the VLC player, the ImgBurn disc burner): appends its name and its arguments, each in [],
# as one line to $STUBS_LOG when that is set, prints that line, and exits 0.
line="$(basename "$0")"
for arg in "$@"; do line="$line [$arg]"; done
[ -n "$STUBS_LOG" ] && printf '%s\n' "$line" >> "$STUBS_LOG"
printf '%s\n' "$line"
exit 0
