#!/usr/bin/env bash
# Starts the loopback stand-in for the virtual infrastructure that VPXIServer drives by ssh and scp
# (the manager host infra-manager.example and the nodes listed in ./mynodes): an sshd of its own on
# 127.0.0.1:2222, the accounts (g5k on the nodes, vxuser on the manager) and the key
# /home/g5k/.ssh/id_dsa that the code names, the manager's "hm" command (stubs/vpxi/hm), and the
# machine's ssh client settings that send those host names to 127.0.0.1:2222.
set -euo pipefail
repo="$(cd "$(dirname "$0")/../.." && pwd)"
state=/var/lib/vpxi-standin
if [ ! -x /usr/sbin/sshd ] || [ ! -x /usr/bin/scp ] || [ ! -x /usr/bin/ps ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server openssh-client procps >/dev/null
fi
for user in g5k vxuser; do
    id "$user" >/dev/null 2>&1 || useradd -m -s /bin/sh -p '*' "$user"
done
mkdir -p "$state/bin" /home/g5k/.ssh /run/sshd
[ -f /home/g5k/.ssh/id_dsa ] || ssh-keygen -q -t ed25519 -N '' -C vpxi-standin -f /home/g5k/.ssh/id_dsa
chmod 600 /home/g5k/.ssh/id_dsa
[ -f "$state/host_key" ] || ssh-keygen -q -t ed25519 -N '' -f "$state/host_key"
cp /home/g5k/.ssh/id_dsa.pub "$state/authorized_keys"
install -m 755 "$repo/stubs/vpxi/hm" "$state/bin/hm"
cat > "$state/sshd_config" <<CONF
ListenAddress 127.0.0.1
Port 2222
HostKey $state/host_key
PidFile $state/sshd.pid
AuthorizedKeysFile $state/authorized_keys
StrictModes no
UsePAM no
PasswordAuthentication no
KbdInteractiveAuthentication no
AllowUsers g5k vxuser
Subsystem sftp internal-sftp
SetEnv PATH=$state/bin:/usr/local/bin:/usr/bin:/bin
CONF
cat > /etc/ssh/ssh_config.d/vpxi-standin.conf <<CONF
# Written by servers/vpxi/start.sh: the VPXI manager and node addresses go to the loopback stand-in.
Host infra-manager.example 10.131.* 10.142.* 10.166.*
    HostName 127.0.0.1
    Port 2222
    UserKnownHostsFile /dev/null
    LogLevel ERROR
CONF
if [ -f "$state/sshd.pid" ] && kill -0 "$(cat "$state/sshd.pid")" 2>/dev/null; then
    kill "$(cat "$state/sshd.pid")"
    sleep 1
fi
/usr/sbin/sshd -f "$state/sshd_config"
for _ in $(seq 1 20); do
    if ssh -q -o BatchMode=yes -o StrictHostKeyChecking=no -i /home/g5k/.ssh/id_dsa vxuser@infra-manager.example true; then
        echo "VPXI stand-in listening on 127.0.0.1:2222"
        exit 0
    fi
    sleep 0.5
done
echo "VPXI stand-in did not start" >&2
exit 1
