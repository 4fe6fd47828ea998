#!/bin/sh
# Installs Debian's rabbitmq-server where it is missing, starts it, and sets up Graylog's virtual host and user.
# It can run again.
set -e
command -v rabbitmq-server >/dev/null || { apt-get update; DEBIAN_FRONTEND=noninteractive apt-get install -y rabbitmq-server; }
rabbitmqctl -q ping >/dev/null 2>&1 || service rabbitmq-server start
rabbitmqctl -q await_startup
rabbitmqctl -q add_vhost graylog 2>/dev/null || true
rabbitmqctl -q add_user graylog_user '<PASSWORD>' 2>/dev/null || true
rabbitmqctl -q set_permissions -p graylog graylog_user '.*' '.*' '.*'
