#!/usr/bin/env bash
# Starts a game in MicroEmulator, or the stand-in game server.
#   ./run.sh landlord|dig|chess|gobang|mahjong|upgrade [--headless]
#   ./run.sh server [bindAddress] [port]
# The client reaches socket://game1.example:20000 through stubs/hosts (HOSTS= overrides it).
set -e
cd "$(dirname "$0")"
mvn -q -Dmaven.repo.local="$HOME/.m2/repository" test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
CP="target/classes:target/test-classes:$(cat target/cp.txt)"
case "$1" in
  landlord) MIDLET=com.valsaren.j2me.landlord.MIDletLandlord ;;
  dig)      MIDLET=com.valsaren.j2me.dig.MIDletDig ;;
  chess)    MIDLET=com.valsaren.j2me.chinachess.MIDletChess ;;
  gobang)   MIDLET=com.valsaren.j2me.gobang.MIDletGobang ;;
  mahjong)  MIDLET=com.valsaren.j2me.mahjong.MIDletTdh ;;
  upgrade)  MIDLET=com.valsaren.j2me.upgrade.MIDletUpgrade ;;
  server)   shift; exec java -cp "$CP" stub.GameServer "$@" ;;
  *) echo "usage: $0 landlord|dig|chess|gobang|mahjong|upgrade [--headless] | server [bindAddress] [port]"; exit 2 ;;
esac
MAIN=org.microemu.app.Main
[ "$2" = "--headless" ] && MAIN="org.microemu.app.Headless --rms memory"
exec java -Djdk.net.hosts.file="${HOSTS:-stubs/hosts}" -cp "$CP" $MAIN --appclassloader system $MIDLET
