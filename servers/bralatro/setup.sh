#!/usr/bin/env bash
# bralatro's grid servers on loopback: a test CA with host and user certificates, Debian's
# myproxy-server (port 7512) and globus-gridftp-server (port 2811), the VOMS stand-in (port 15000)
# and the lcg/lfc stand-in scripts on PATH. Run as root from the repository root, after the
# Debian packages are installed and `mvn -q compile` has built the VOMS stand-in.
#   servers/bralatro/setup.sh          make what is missing and start what is not running
#   servers/bralatro/setup.sh stop     stop the servers started here
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
repo=$(cd "$here/../.." && pwd)
grid=/etc/grid-security
certs=$grid/certificates
user=$grid/bralatro          # the test user's usercert.pem and userkey.pem
state=/tmp/bralatro-servers  # logs, pids, MyProxy storage
mkdir -p "$state"

if [ "${1:-}" = stop ]; then
  for pid in "$state"/*.pid; do [ -f "$pid" ] && kill "$(cat "$pid")" 2>/dev/null || true; rm -f "$pid"; done
  exit 0
fi

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# Test CA, host certificate (CN=host/localhost) and user certificate, made once
if [ ! -f "$user/usercert.pem" ]; then
  mkdir -p "$certs" "$user" "$grid/vomsdir/testvo"
  ca=$state/ca; mkdir -p "$ca"
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -subj "/O=Bralatro Test/CN=Bralatro Test CA" \
    -addext "basicConstraints=critical,CA:true" -addext "keyUsage=critical,keyCertSign,cRLSign" \
    -keyout "$ca/ca.key" -out "$ca/ca.pem" 2>/dev/null
  sign() { # subject, key file, cert file, extensions
    openssl req -new -key "$2" -subj "$1" -out "$ca/req.csr"
    printf '%s\n' "$4" > "$ca/ext.cnf"
    openssl x509 -req -in "$ca/req.csr" -CA "$ca/ca.pem" -CAkey "$ca/ca.key" -CAcreateserial -sha256 -days 3650 \
      -extfile "$ca/ext.cnf" -out "$3" 2>/dev/null
  }
  openssl genrsa -traditional -out "$grid/hostkey.pem" 2048 2>/dev/null
  sign "/O=Bralatro Test/CN=host\/localhost" "$grid/hostkey.pem" "$grid/hostcert.pem" \
    "$(printf 'subjectAltName=DNS:localhost,IP:127.0.0.1\nkeyUsage=critical,digitalSignature,keyEncipherment\nextendedKeyUsage=serverAuth,clientAuth')"
  openssl genrsa -traditional -out "$user/userkey.pem" 2048 2>/dev/null
  sign "/O=Bralatro Test/CN=Bralatro User" "$user/userkey.pem" "$user/usercert.pem" \
    "extendedKeyUsage=clientAuth"
  chmod 600 "$grid/hostkey.pem" "$user/userkey.pem"
  for hash in $(openssl x509 -in "$ca/ca.pem" -noout -subject_hash) $(openssl x509 -in "$ca/ca.pem" -noout -subject_hash_old); do
    cp "$ca/ca.pem" "$certs/$hash.0"
    printf '%s\n' "access_id_CA X509 '/O=Bralatro Test/CN=Bralatro Test CA'" "pos_rights globus CA:sign" \
      "cond_subjects globus '\"/O=Bralatro Test/*\"'" > "$certs/$hash.signing_policy"
    printf '%s\n' 'TO Issuer "/O=Bralatro Test/CN=Bralatro Test CA" PERMIT Subject "/O=Bralatro Test/.*"' > "$certs/$hash.namespaces"
  done
  printf '%s\n' "/O=Bralatro Test/CN=host/localhost" "/O=Bralatro Test/CN=Bralatro Test CA" > "$grid/vomsdir/testvo/localhost.lsc"
  grep -qs "Bralatro User" "$grid/grid-mapfile" || printf '"%s" root\n' "/O=Bralatro Test/CN=Bralatro User" >> "$grid/grid-mapfile"
fi

# The lcg/lfc stand-in tools on PATH
for tool in lcg-cp lcg-cr lcg-rep lcg-del lcg-lg lcg-lr lcg-uf lfc-ls lfc-mkdir; do
  ln -sf "$repo/stubs/lcg/lcg-tools" "/usr/local/bin/$tool"
done

# jglobus clients make 512-bit proxy keys, which OpenSSL accepts at security level 0 only
servers_env=(env OPENSSL_CONF="$here/openssl.cnf" GLOBUS_GSSAPI_CIPHERS='HIGH:@SECLEVEL=0')
if ! listening 7512; then
  mkdir -p -m 700 "$state/myproxy"
  "${servers_env[@]}" myproxy-server -c "$here/myproxy-server.config" -s "$state/myproxy" -p 7512 -l 127.0.0.1 \
    -P "$state/myproxy.pid"
fi
if ! listening 2811; then
  "${servers_env[@]}" globus-gridftp-server -S -allow-root -p 2811 -control-interface 127.0.0.1 \
    -data-interface 127.0.0.1 -l "$state/gridftp.log" -d error,warn,info -pidfile "$state/gridftp.pid"
fi
if ! listening 15000; then
  # the VOMS stand-in runs from its own copy of its classes, so later builds don't disturb it
  (cd "$repo" && mvn -B -q compile dependency:build-classpath -Dmdep.outputFile="$state/classpath.txt" > "$state/build.log")
  rm -rf "$state/classes" && mkdir -p "$state/classes" && cp -r "$repo/target/classes/vomsd" "$state/classes/"
  nohup java -cp "$state/classes:$(cat "$state/classpath.txt")" vomsd.VOMSStandIn 15000 testvo > "$state/voms.log" 2>&1 &
  echo $! > "$state/voms.pid"
fi
for port in 7512 2811 15000; do
  for _ in $(seq 60); do listening $port && break; sleep 0.5; done
  listening $port || { echo "bralatro: nothing listens on port $port (see $state)" >&2; exit 1; }
done
echo "bralatro servers: myproxy-server 127.0.0.1:7512, globus-gridftp-server 127.0.0.1:2811, VOMS stand-in 127.0.0.1:15000"
