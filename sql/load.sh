#!/bin/bash
# Создает роль и базу oilprice в запущенном PostgreSQL (заново, если база уже есть) и загружает
# в нее schema.sql и data.sql. Запуск от root: bash sql/load.sh
set -e
cd "$(dirname "$0")"
su postgres -c "psql -qtA -v ON_ERROR_STOP=1" <<'SQL'
SELECT 'CREATE ROLE oilprice LOGIN PASSWORD ''oilprice''' WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'oilprice')\gexec
SET client_min_messages = warning;
DROP DATABASE IF EXISTS oilprice WITH (FORCE);
CREATE DATABASE oilprice OWNER oilprice;
SQL
PGPASSWORD=oilprice psql -h localhost -U oilprice -d oilprice -q -v ON_ERROR_STOP=1 -o /dev/null -f schema.sql -f data.sql
