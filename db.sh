#!/usr/bin/env bash
# Installs and starts MariaDB on localhost:3306, with the database, user and table of config.yml's defaults.
set -e
cd "$(dirname "$0")"
if ! dpkg -s mariadb-server >/dev/null 2>&1; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -yq mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS warppro;
	CREATE USER IF NOT EXISTS 'username'@'localhost' IDENTIFIED BY 'password';
	GRANT ALL ON warppro.* TO 'username'@'localhost';"
mariadb warppro < src/main/resources/schema.sql
