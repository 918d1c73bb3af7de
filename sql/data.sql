-- Начальные данные базы модуля управления топливом: пользователи, АЗС, цены, справочники.
-- Загружается после schema.sql командой bash sql/load.sh. Время цен и продаж отсчитывается от
-- дня загрузки.

-- пользователи: admin (пароль admin) со всеми правами, operator (пароль operator) только с входом
INSERT INTO sd_users (id, name, pass) VALUES
  (1, 'admin', md5('admin')),
  (2, 'operator', md5('operator'));
SELECT setval('sd_users_id_seq', 2);

INSERT INTO sd_user_rule (id_user, rule, value) VALUES
  (1, 23, 1), (1, 52, 1), (1, 53, 1), (1, 102, 1),
  (2, 23, 1);

INSERT INTO sd_local_conf (id, value) VALUES
  (45, ''), (46, ''), (47, ''), (79, '2'), (165, '1');

-- компания -> ЮЛ -> оператор -> собственник -> АЗС
INSERT INTO sd_ident (id, title, doc_num, reserv, num_company, num_proprietor, num_exploit, num_owner) VALUES
  (1, 'ООО Топливная компания', 0, 1, 1, 0, 0, 0),
  (2, 'ООО ТК Юг', 0, 2, 1, 1, 0, 0),
  (3, 'ООО ТК Север', 0, 2, 1, 2, 0, 0),
  (4, 'Оператор Юг', 0, 3, 1, 1, 1, 0),
  (5, 'Собственник Юг', 0, 4, 1, 1, 1, 1),
  (6, 'АЗС Центральная', 1, 5, 1, 1, 1, 1),
  (7, 'АЗС Южная', 2, 5, 1, 1, 1, 1),
  (8, 'АЗС Речная', 3, 5, 1, 1, 1, 1),
  (9, 'Оператор Север', 0, 3, 1, 2, 1, 0),
  (10, 'Собственник Север', 0, 4, 1, 2, 1, 1),
  (11, 'АЗС Северная', 4, 5, 1, 2, 1, 1);
SELECT setval('sd_ident_id_seq', 11);

INSERT INTO sd_user_shop (id_user, id_shop) VALUES
  (1, 6), (1, 7), (1, 8), (1, 11),
  (2, 6), (2, 7), (2, 8), (2, 11);

-- ценовые группы (4) и группы лимитов (9)
INSERT INTO sd_group_ident (id, title, dict) VALUES
  (1, 'Город', 4),
  (2, 'Трасса', 4),
  (3, 'Корпоративные клиенты', 9),
  (4, 'Северный куст', 9);
SELECT setval('sd_group_ident_id_seq', 4);

INSERT INTO sd_group_shop (id_group, id_shop) VALUES
  (1, 6), (1, 7),
  (2, 8), (2, 11),
  (3, 6), (3, 7), (3, 8),
  (4, 11);

INSERT INTO pd_products (prodcod, title) VALUES
  (92, 'АИ-92'), (95, 'АИ-95'), (98, 'АИ-98'), (50, 'ДТ');

-- две смены каждой АЗС; в последней смене - продукты резервуаров
INSERT INTO sj_shifts (id_shop, num)
SELECT s, n FROM unnest(ARRAY[6, 7, 8, 11]) s, generate_series(1, 2) n;

INSERT INTO pj_tanksbook (id_shop, shift, tank, prodcod) VALUES
  (6, 2, 1, 92), (6, 2, 2, 95), (6, 2, 3, 50),
  (7, 2, 1, 92), (7, 2, 2, 95), (7, 2, 3, 50),
  (8, 2, 1, 92), (8, 2, 2, 95), (8, 2, 3, 98), (8, 2, 4, 50),
  (11, 2, 1, 92), (11, 2, 2, 50);

INSERT INTO sj_tranz (id_shop, timebeg, prodcod, volume)
SELECT s, current_date - 1 + time '12:00', 92, 40 FROM unnest(ARRAY[6, 7, 8, 11]) s;

-- две цены каждого продукта каждой АЗС: месяц назад и сегодня в 00:00
INSERT INTO pd_prodprices (id_shop, prod, price, settime, username)
SELECT t.id_shop, t.prodcod, p.price - 1 + t.id_shop * 0.1, current_date - 30, 'admin'
  FROM pj_tanksbook t JOIN (VALUES (92, 48.50), (95, 52.90), (98, 61.20), (50, 58.40)) p (prodcod, price)
    ON p.prodcod = t.prodcod
UNION ALL
SELECT t.id_shop, t.prodcod, p.price + t.id_shop * 0.1, current_date, 'admin'
  FROM pj_tanksbook t JOIN (VALUES (92, 48.50), (95, 52.90), (98, 61.20), (50, 58.40)) p (prodcod, price)
    ON p.prodcod = t.prodcod;

INSERT INTO pd_supplier (id, title, tin, bank, address, real_address, phone, extra, contract, showing) VALUES
  (1, 'ООО НефтеОпт', '7701000001/770101001', 'р/с 40702810000000000001', 'г. Москва, ул. Заводская, 1',
   'г. Москва, ул. Заводская, 1', '+7 495 000-00-01', '', 'Д-12/2026', true),
  (2, 'АО Топливный терминал', '7702000002/770201001', 'р/с 40702810000000000002', 'г. Тверь, ул. Складская, 5',
   'г. Тверь, ул. Складская, 5', '+7 482 000-00-02', 'поставки ДТ', 'Д-15/2026', true),
  (3, 'ИП Ковалев', '770300000003', '', 'г. Клин, ул. Луговая, 3', '', '', '', 'Д-03/2025', false);

INSERT INTO udict.pd_carrier (id_carrier, title, tin, bank, address, real_address, phone, extra, contract, showing) VALUES
  (1, 'ООО АвтоТранс', '7704000004/770401001', 'р/с 40702810000000000004', 'г. Москва, ул. Гаражная, 7',
   'г. Москва, ул. Гаражная, 7', '+7 495 000-00-04', '', 'П-01/2026', true),
  (2, 'ИП Сорокин', '770500000005', '', 'г. Дмитров, ул. Полевая, 2', '', '', '', 'П-07/2025', false);

INSERT INTO udict.pd_carrier_auto (id_auto, id_carrier, id_proprietor, reg_num, model, reg_num_ext, next_cert,
                                   volume, type_id, avg_speed, autograph_id) VALUES
  (1, 1, 2, 'А123ВС', 'КамАЗ-65115', '77', current_date + 180, 20000, 0, 60, 'AG-1001'),
  (2, 1, 3, 'В456ОР', 'МАЗ-5440', '77', NULL, 0, 1, 70, '');
SELECT setval('udict.pd_carrier_auto_id_auto_seq', 2);

INSERT INTO udict.pd_carrier_auto_section (id_auto, order_id, volume, prodcod) VALUES
  (1, 1, 10000, 92), (1, 2, 10000, 95);

INSERT INTO pd_payments (id, title) VALUES
  (1, 'Наличные'), (2, 'Банковская карта'), (3, 'Топливная карта'), (4, 'Ведомость');

INSERT INTO pd_products_limits (id, title, typ, value, prodcod, id_payments) VALUES
  (1, 'Корпоративный лимит', 1, 500, ARRAY[92, 95], ARRAY[3]),
  (2, 'Постоплата ДТ', 0, 1000, ARRAY[50], NULL);
SELECT setval('pd_products_limits_id_seq', 2);

INSERT INTO pd_products_limits_access (id, id_shop, id_matrix) VALUES
  (1, -1, 3), (1, 6, -1);
