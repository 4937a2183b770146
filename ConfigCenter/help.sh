#!/bin/sh
# Starts ConfigCenter from its program folder.
cd "$(dirname "$0")" && exec java -cp "lib/*" com.quadefen.configcenter.ConfigCenter "$@"
