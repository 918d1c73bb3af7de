-- Схема базы модуля управления топливом (OilPriceChanger): таблицы и функции, к которым
-- обращаются окна программы. Загружается в пустую базу командой bash sql/load.sh.
-- Функции, отказывающие в действии, поднимают исключение с текстом для окна ошибки.
-- Последний аргумент '0' функций pf_do_* передается программой и не используется.

CREATE SCHEMA udict;

-------------------------------------------------------------------------------
-- Пользователи, права, настройки
-------------------------------------------------------------------------------
CREATE TABLE sd_users (
  id serial PRIMARY KEY,
  name text NOT NULL UNIQUE,
  pass text NOT NULL,                       -- md5 пароля
  active boolean NOT NULL DEFAULT true
);

-- права пользователя: 23 - вход в модуль, 53 - изменение справочников, 102 - лимиты
CREATE TABLE sd_user_rule (
  id_user integer NOT NULL REFERENCES sd_users,
  rule integer NOT NULL,
  value integer NOT NULL DEFAULT 1,
  PRIMARY KEY (id_user, rule)
);

-- настройки программы: 79 = '2' - выбор АЗС или групп АЗС, 165 = '1' - лимиты в сумме
CREATE TABLE sd_local_conf (
  id integer PRIMARY KEY,
  value text NOT NULL DEFAULT ''
);

-- активные пользователи с правом на модуль imodule
CREATE FUNCTION sf_get_active_user_list(imodule integer) RETURNS SETOF text
LANGUAGE sql STABLE AS $$
  SELECT u.name FROM sd_users u JOIN sd_user_rule r ON r.id_user = u.id
   WHERE u.active AND r.rule = imodule AND r.value <> 0
   ORDER BY u.name
$$;

-- номер пользователя, если имя и пароль верны; иначе ни одной строки
CREATE FUNCTION sf_do_login_check(imodule integer, iname text, ipass text) RETURNS SETOF integer
LANGUAGE sql STABLE AS $$
  SELECT u.id FROM sd_users u JOIN sd_user_rule r ON r.id_user = u.id
   WHERE u.active AND r.rule = imodule AND r.value <> 0 AND u.name = iname AND u.pass = md5(ipass)
$$;

CREATE FUNCTION sf_get_user_list_rule(iuser integer) RETURNS TABLE (rule_o integer, value_o integer)
LANGUAGE sql STABLE AS $$
  SELECT r.rule, r.value FROM sd_user_rule r WHERE r.id_user = iuser
$$;

CREATE FUNCTION sf_get_one_local_conf(iid integer) RETURNS text
LANGUAGE sql STABLE AS $$
  SELECT coalesce((SELECT c.value FROM sd_local_conf c WHERE c.id = iid), '')
$$;

-------------------------------------------------------------------------------
-- Иерархия и АЗС: компания (reserv 1) -> ЮЛ (2) -> оператор (3) -> собственник (4) -> АЗС (5)
-------------------------------------------------------------------------------
CREATE TABLE sd_ident (
  id serial PRIMARY KEY,
  title text NOT NULL,
  doc_num integer NOT NULL DEFAULT 0,       -- номер АЗС
  deleted boolean NOT NULL DEFAULT false,
  reserv integer NOT NULL,                  -- уровень
  num_company integer NOT NULL DEFAULT 0,   -- номера уровней, общие для всех потомков
  num_proprietor integer NOT NULL DEFAULT 0,
  num_exploit integer NOT NULL DEFAULT 0,
  num_owner integer NOT NULL DEFAULT 0
);

-- путь записи: номера уровней до ее собственного через '-', у АЗС в конце ее id,
-- так что путь АЗС начинается с пути каждого предка и '-'
CREATE FUNCTION sf_get_azsid(iid integer) RETURNS text
LANGUAGE sql STABLE AS $$
  SELECT array_to_string((ARRAY[s.num_company, s.num_proprietor, s.num_exploit, s.num_owner, s.id])[1:s.reserv], '-')
    FROM sd_ident s WHERE s.id = iid
$$;

-- АЗС, с которыми работает пользователь
CREATE TABLE sd_user_shop (
  id_user integer NOT NULL REFERENCES sd_users,
  id_shop integer NOT NULL REFERENCES sd_ident,
  PRIMARY KEY (id_user, id_shop)
);

-- группы АЗС справочника dict: 4 - ценовые группы, 9 - группы лимитов
CREATE TABLE sd_group_ident (
  id serial PRIMARY KEY,
  title text NOT NULL,
  dict integer NOT NULL
);

CREATE TABLE sd_group_shop (
  id_group integer NOT NULL REFERENCES sd_group_ident,
  id_shop integer NOT NULL REFERENCES sd_ident,
  PRIMARY KEY (id_group, id_shop)
);

-- itype 1: АЗС пользователя
CREATE FUNCTION sf_get_shop_list(iuser integer, itype integer)
  RETURNS TABLE (id_o text, type_o integer, title_o text, id_num_o integer, reserv_o integer)
LANGUAGE sql STABLE AS $$
  SELECT s.id::text, 0, s.title, s.doc_num, s.reserv
    FROM sd_ident s JOIN sd_user_shop u ON u.id_shop = s.id
   WHERE itype = 1 AND u.id_user = iuser AND s.reserv = 5 AND NOT s.deleted
$$;

-- itype 1: АЗС пользователя; itype 2: группы справочника idict, в которых есть его АЗС.
-- У ценовой группы (4) id_o - id ее АЗС пользователя через ',', у других - id группы.
CREATE FUNCTION sf_get_shop_list_dict(iuser integer, itype integer, idict integer)
  RETURNS TABLE (id_o text, type_o integer, title_o text, id_num_o integer)
LANGUAGE sql STABLE AS $$
  SELECT s.id_o, s.type_o, s.title_o, s.id_num_o FROM sf_get_shop_list(iuser, itype) s
  UNION ALL
  SELECT CASE WHEN idict = 4 THEN string_agg(s.id_o, ',' ORDER BY s.id_o::integer) ELSE g.id::text END,
         0, g.title, g.id
    FROM sd_group_ident g
    JOIN sd_group_shop gs ON gs.id_group = g.id
    JOIN sf_get_shop_list(iuser, 1) s ON s.id_o = gs.id_shop::text
   WHERE itype = 2 AND g.dict = idict
   GROUP BY g.id, g.title
$$;

-------------------------------------------------------------------------------
-- Топливо и цены
-------------------------------------------------------------------------------
CREATE TABLE pd_products (
  prodcod integer PRIMARY KEY,
  title text NOT NULL,
  full_del boolean NOT NULL DEFAULT false
);

-- цены АЗС; действует цена с последним settime
CREATE TABLE pd_prodprices (
  id_shop integer NOT NULL REFERENCES sd_ident,
  prod integer NOT NULL REFERENCES pd_products,
  price numeric(12,2) NOT NULL,
  settime timestamp NOT NULL,
  username text NOT NULL DEFAULT ''
);

-- смены АЗС и продукты в ее резервуарах по сменам
CREATE TABLE sj_shifts (
  id_shop integer NOT NULL REFERENCES sd_ident,
  num integer NOT NULL,
  PRIMARY KEY (id_shop, num)
);

CREATE TABLE pj_tanksbook (
  id_shop integer NOT NULL REFERENCES sd_ident,
  shift integer NOT NULL,
  tank integer NOT NULL,
  prodcod integer NOT NULL REFERENCES pd_products,
  PRIMARY KEY (id_shop, shift, tank)
);

-- продажи
CREATE TABLE sj_tranz (
  id_shop integer NOT NULL REFERENCES sd_ident,
  timebeg timestamp NOT NULL,
  prodcod integer NOT NULL REFERENCES pd_products,
  volume numeric(12,2) NOT NULL
);

-- новая цена АЗС; isettime '' - срочное изменение, цена ставится на время inow
CREATE FUNCTION pf_do_price_change(ishop integer, iprod integer, iprice numeric, isettime text, inow text, iuser text)
  RETURNS void
LANGUAGE sql AS $$
  INSERT INTO pd_prodprices (id_shop, prod, price, settime, username)
  VALUES (ishop, iprod, iprice, (CASE WHEN isettime = '' THEN inow ELSE isettime END)::timestamp, iuser)
$$;

-------------------------------------------------------------------------------
-- Поставщики
-------------------------------------------------------------------------------
CREATE TABLE pd_supplier (
  id bigint PRIMARY KEY,
  title text NOT NULL,
  tin text NOT NULL DEFAULT '',
  bank text NOT NULL DEFAULT '',
  address text NOT NULL DEFAULT '',
  real_address text NOT NULL DEFAULT '',
  phone text NOT NULL DEFAULT '',
  extra text NOT NULL DEFAULT '',
  contract text NOT NULL DEFAULT '',
  showing boolean NOT NULL DEFAULT true,
  full_del boolean NOT NULL DEFAULT false
);

CREATE FUNCTION pf_get_sup_list()
  RETURNS TABLE (id_o bigint, title_o text, contract_o text, showing_o boolean)
LANGUAGE sql STABLE AS $$
  SELECT s.id, s.title, s.contract, s.showing FROM pd_supplier s WHERE NOT s.full_del
$$;

CREATE FUNCTION pf_get_sup_info(iid bigint)
  RETURNS TABLE (num_o bigint, title_o text, tin_o text, bank_o text, address_o text, real_address_o text,
                 phone_o text, extra_o text, contract_o text, showing_o boolean)
LANGUAGE sql STABLE AS $$
  SELECT s.id, s.title, s.tin, s.bank, s.address, s.real_address, s.phone, s.extra, s.contract, s.showing
    FROM pd_supplier s WHERE s.id = iid AND NOT s.full_del
$$;

-- номер удаленной карточки можно занять заново: она удаляется окончательно
CREATE FUNCTION pf_do_sup_add(inum bigint, ititle text, itin text, ibank text, iaddress text, ireal text,
                              iphone text, iextra text, icontract text, istatus integer, iuser text)
  RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  IF EXISTS (SELECT 1 FROM pd_supplier WHERE id = inum AND NOT full_del) THEN
    RAISE EXCEPTION 'Номер % уже занят другим поставщиком.', inum;
  END IF;
  DELETE FROM pd_supplier WHERE id = inum;
  INSERT INTO pd_supplier VALUES (inum, ititle, itin, ibank, iaddress, ireal, iphone, iextra, icontract, istatus <> 0, false);
END $$;

CREATE FUNCTION pf_do_sup_change(iold bigint, inum bigint, ititle text, itin text, ibank text, iaddress text,
                                 ireal text, iphone text, iextra text, icontract text, istatus integer, iuser text)
  RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  IF NOT EXISTS (SELECT 1 FROM pd_supplier WHERE id = iold AND NOT full_del) THEN
    RAISE EXCEPTION 'Поставщик с номером % не найден.', iold;
  END IF;
  IF inum <> iold THEN
    IF EXISTS (SELECT 1 FROM pd_supplier WHERE id = inum AND NOT full_del) THEN
      RAISE EXCEPTION 'Номер % уже занят другим поставщиком.', inum;
    END IF;
    DELETE FROM pd_supplier WHERE id = inum;
  END IF;
  UPDATE pd_supplier SET id = inum, title = ititle, tin = itin, bank = ibank, address = iaddress,
         real_address = ireal, phone = iphone, extra = iextra, contract = icontract, showing = istatus <> 0
   WHERE id = iold;
END $$;

CREATE FUNCTION pf_do_sup_del(iid bigint, iuser text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  UPDATE pd_supplier SET full_del = true WHERE id = iid AND NOT full_del;
  IF NOT FOUND THEN
    RAISE EXCEPTION 'Поставщик с номером % не найден.', iid;
  END IF;
END $$;

-------------------------------------------------------------------------------
-- Грузоперевозчики, их авто и секции авто
-------------------------------------------------------------------------------
CREATE TABLE udict.pd_carrier (
  id_carrier bigint PRIMARY KEY,
  title text NOT NULL,
  tin text NOT NULL DEFAULT '',
  bank text NOT NULL DEFAULT '',
  address text NOT NULL DEFAULT '',
  real_address text NOT NULL DEFAULT '',
  phone text NOT NULL DEFAULT '',
  extra text NOT NULL DEFAULT '',
  contract text NOT NULL DEFAULT '',
  showing boolean NOT NULL DEFAULT true,
  full_del boolean NOT NULL DEFAULT false
);

-- type_id: 0 АЦ, 1 тягач, 2 прицеп; id_proprietor - ЮЛ из sd_ident
CREATE TABLE udict.pd_carrier_auto (
  id_auto serial PRIMARY KEY,
  id_carrier bigint NOT NULL REFERENCES udict.pd_carrier ON UPDATE CASCADE ON DELETE CASCADE,
  id_proprietor integer REFERENCES sd_ident,
  reg_num text NOT NULL,
  model text NOT NULL DEFAULT '',
  reg_num_ext text NOT NULL DEFAULT '',
  next_cert date,
  volume numeric(12,2) NOT NULL DEFAULT 0,
  type_id integer NOT NULL DEFAULT 0,
  avg_speed integer NOT NULL DEFAULT 0,
  autograph_id text NOT NULL DEFAULT '',
  showing boolean NOT NULL DEFAULT true
);

CREATE TABLE udict.pd_carrier_auto_section (
  id_auto integer NOT NULL REFERENCES udict.pd_carrier_auto ON DELETE CASCADE,
  order_id integer NOT NULL,
  volume numeric(12,2) NOT NULL DEFAULT 0,
  prodcod integer NOT NULL REFERENCES pd_products,
  PRIMARY KEY (id_auto, order_id)
);

CREATE FUNCTION udict.pf_do_carrier_add(inum bigint, ititle text, itin text, ibank text, iaddress text, ireal text,
                                        iphone text, iextra text, icontract text, istatus integer, iuser text)
  RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  IF EXISTS (SELECT 1 FROM udict.pd_carrier WHERE id_carrier = inum AND NOT full_del) THEN
    RAISE EXCEPTION 'Номер % уже занят другим грузоперевозчиком.', inum;
  END IF;
  DELETE FROM udict.pd_carrier WHERE id_carrier = inum;
  INSERT INTO udict.pd_carrier VALUES (inum, ititle, itin, ibank, iaddress, ireal, iphone, iextra, icontract, istatus <> 0, false);
END $$;

CREATE FUNCTION udict.pf_do_carrier_change(iold bigint, inum bigint, ititle text, itin text, ibank text, iaddress text,
                                           ireal text, iphone text, iextra text, icontract text, istatus integer, iuser text)
  RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  IF NOT EXISTS (SELECT 1 FROM udict.pd_carrier WHERE id_carrier = iold AND NOT full_del) THEN
    RAISE EXCEPTION 'Грузоперевозчик с номером % не найден.', iold;
  END IF;
  IF inum <> iold THEN
    IF EXISTS (SELECT 1 FROM udict.pd_carrier WHERE id_carrier = inum AND NOT full_del) THEN
      RAISE EXCEPTION 'Номер % уже занят другим грузоперевозчиком.', inum;
    END IF;
    DELETE FROM udict.pd_carrier WHERE id_carrier = inum;
  END IF;
  UPDATE udict.pd_carrier SET id_carrier = inum, title = ititle, tin = itin, bank = ibank, address = iaddress,
         real_address = ireal, phone = iphone, extra = iextra, contract = icontract, showing = istatus <> 0
   WHERE id_carrier = iold;
END $$;

CREATE FUNCTION udict.pf_do_carrier_del(iid bigint, iuser text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  UPDATE udict.pd_carrier SET full_del = true WHERE id_carrier = iid AND NOT full_del;
  IF NOT FOUND THEN
    RAISE EXCEPTION 'Грузоперевозчик с номером % не найден.', iid;
  END IF;
END $$;

-- iprop 0 и меньше - ЮЛ не выбрано; icert 'DD/MM/YYYY' или ''; ivolume и ispeed могут быть ''
CREATE FUNCTION udict.pf_do_carrier_auto_add(icarrier bigint, iauto text, iprop integer, ireg text, imodel text,
                                             iregext text, icert text, ivolume text, itype integer, ispeed text,
                                             iautograph text, istatus integer, iuser text)
  RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  INSERT INTO udict.pd_carrier_auto (id_carrier, id_proprietor, reg_num, model, reg_num_ext, next_cert, volume,
                                     type_id, avg_speed, autograph_id, showing)
  VALUES (icarrier, CASE WHEN iprop > 0 THEN iprop END, ireg, imodel, iregext, to_date(NULLIF(icert, ''), 'DD/MM/YYYY'),
          coalesce(NULLIF(ivolume, '')::numeric, 0), itype, coalesce(NULLIF(ispeed, '')::integer, 0), iautograph, istatus <> 0);
END $$;

CREATE FUNCTION udict.pf_do_carrier_auto_change(icarrier bigint, iauto integer, iprop integer, ireg text, imodel text,
                                                iregext text, icert text, ivolume text, itype integer, ispeed text,
                                                iautograph text, istatus integer, iuser text)
  RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  UPDATE udict.pd_carrier_auto
     SET id_proprietor = CASE WHEN iprop > 0 THEN iprop END, reg_num = ireg, model = imodel, reg_num_ext = iregext,
         next_cert = to_date(NULLIF(icert, ''), 'DD/MM/YYYY'), volume = coalesce(NULLIF(ivolume, '')::numeric, 0),
         type_id = itype, avg_speed = coalesce(NULLIF(ispeed, '')::integer, 0), autograph_id = iautograph,
         showing = istatus <> 0
   WHERE id_carrier = icarrier AND id_auto = iauto;
  IF NOT FOUND THEN
    RAISE EXCEPTION 'Авто % грузоперевозчика % не найдено.', iauto, icarrier;
  END IF;
END $$;

CREATE FUNCTION udict.pf_do_carrier_auto_del(icarrier bigint, iauto integer, iuser text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  DELETE FROM udict.pd_carrier_auto WHERE id_carrier = icarrier AND id_auto = iauto;
  IF NOT FOUND THEN
    RAISE EXCEPTION 'Авто % грузоперевозчика % не найдено.', iauto, icarrier;
  END IF;
END $$;

CREATE FUNCTION udict.pf_do_carrier_auto_section_add(iauto integer, iorder integer, ivolume text, iprod integer, iuser text)
  RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  IF EXISTS (SELECT 1 FROM udict.pd_carrier_auto_section WHERE id_auto = iauto AND order_id = iorder) THEN
    RAISE EXCEPTION 'Секция % у этого авто уже есть.', iorder;
  END IF;
  INSERT INTO udict.pd_carrier_auto_section VALUES (iauto, iorder, coalesce(NULLIF(ivolume, '')::numeric, 0), iprod);
END $$;

CREATE FUNCTION udict.pf_do_carrier_auto_section_change(iauto integer, iorder integer, ivolume text, iprod integer, iuser text)
  RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  UPDATE udict.pd_carrier_auto_section SET volume = coalesce(NULLIF(ivolume, '')::numeric, 0), prodcod = iprod
   WHERE id_auto = iauto AND order_id = iorder;
  IF NOT FOUND THEN
    RAISE EXCEPTION 'Секция % не найдена.', iorder;
  END IF;
END $$;

CREATE FUNCTION udict.pf_do_carrier_auto_section_del(iauto integer, iorder integer, iuser text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  DELETE FROM udict.pd_carrier_auto_section WHERE id_auto = iauto AND order_id = iorder;
  IF NOT FOUND THEN
    RAISE EXCEPTION 'Секция % не найдена.', iorder;
  END IF;
END $$;

-------------------------------------------------------------------------------
-- Лимиты топлива
-------------------------------------------------------------------------------
CREATE TABLE pd_payments (
  id integer PRIMARY KEY,
  title text NOT NULL
);

-- typ: 0 постоплата, л; 1 лимит в литрах; 2 лимит в сумме. NULL в массиве - все продукты / все виды оплаты
CREATE TABLE pd_products_limits (
  id serial PRIMARY KEY,
  title text NOT NULL,
  typ integer NOT NULL DEFAULT 0,
  value numeric NOT NULL DEFAULT 0,
  prodcod integer[],
  id_payments integer[],
  showing boolean NOT NULL DEFAULT true,
  full_del boolean NOT NULL DEFAULT false
);

-- АЗС лимита (id_matrix -1) и группы АЗС лимита (id_shop -1)
CREATE TABLE pd_products_limits_access (
  id integer NOT NULL REFERENCES pd_products_limits,
  id_shop integer NOT NULL DEFAULT -1,
  id_matrix integer NOT NULL DEFAULT -1,
  PRIMARY KEY (id, id_shop, id_matrix)
);

CREATE FUNCTION pf_do_products_limits_add(iid integer, ititle text, ityp integer, iprod integer[], ipay integer[],
                                          ivalue text, istatus integer, iuser text)
  RETURNS void
LANGUAGE sql AS $$
  INSERT INTO pd_products_limits (title, typ, value, prodcod, id_payments, showing)
  VALUES (ititle, ityp, replace(ivalue, ',', '.')::numeric, iprod, ipay, istatus <> 0)
$$;

CREATE FUNCTION pf_do_products_limits_change(iid integer, ititle text, ityp integer, iprod integer[], ipay integer[],
                                             ivalue text, istatus integer, iuser text)
  RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  UPDATE pd_products_limits SET title = ititle, typ = ityp, value = replace(ivalue, ',', '.')::numeric,
         prodcod = iprod, id_payments = ipay, showing = istatus <> 0
   WHERE id = iid AND NOT full_del;
  IF NOT FOUND THEN
    RAISE EXCEPTION 'Лимит % не найден.', iid;
  END IF;
END $$;

CREATE FUNCTION pf_do_products_limits_del(iid integer, iuser text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  UPDATE pd_products_limits SET full_del = true WHERE id = iid AND NOT full_del;
  IF NOT FOUND THEN
    RAISE EXCEPTION 'Лимит % не найден.', iid;
  END IF;
  DELETE FROM pd_products_limits_access WHERE id = iid;
END $$;

-- igrant 1 - дать доступ, 0 - отменить; ishops - АЗС, igroups - группы лимитов (NULL - нет)
CREATE FUNCTION pf_do_products_limits_access_change(iid integer, igrant integer, ishops integer[], igroups integer[],
                                                    iuser text)
  RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
  IF igrant <> 0 THEN
    INSERT INTO pd_products_limits_access (id, id_shop, id_matrix)
    SELECT iid, s, -1 FROM unnest(ishops) s
    UNION SELECT iid, -1, g FROM unnest(igroups) g
    ON CONFLICT DO NOTHING;
  ELSE
    DELETE FROM pd_products_limits_access
     WHERE id = iid AND ((id_matrix = -1 AND id_shop = ANY (ishops)) OR (id_shop = -1 AND id_matrix = ANY (igroups)));
  END IF;
END $$;
