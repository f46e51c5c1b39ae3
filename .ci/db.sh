#!/usr/bin/env bash
# 安装(缺则)并启动 MariaDB, 建五个库 (dfsic, ccrm, ccrmlis, dataexp, his) 与用户 dfsic, 加载 src/main/resources/db/*.sql 及 stubs/db/*.sql
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
  (mariadbd-safe --user=mysql >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi

for db in dfsic ccrm ccrmlis dataexp his; do
  mariadb -e "CREATE DATABASE IF NOT EXISTS \`$db\` DEFAULT CHARACTER SET utf8mb4;"
done
mariadb -e "CREATE USER IF NOT EXISTS 'dfsic'@'127.0.0.1' IDENTIFIED BY 'dfsic';
            CREATE USER IF NOT EXISTS 'dfsic'@'localhost' IDENTIFIED BY 'dfsic';
            GRANT ALL ON *.* TO 'dfsic'@'127.0.0.1'; GRANT ALL ON *.* TO 'dfsic'@'localhost'; FLUSH PRIVILEGES;"

for f in src/main/resources/db/*.sql stubs/db/*.sql; do
  [ -f "$f" ] || continue
  db=$(basename "$f" .sql)
  mariadb "$db" < "$f"
done
