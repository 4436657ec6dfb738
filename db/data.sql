-- A first partner and user, so that a program can log in (admin / admin) on a new installation,
-- and the show settings the programs offer (ixshow_konfigurasjon).
INSERT IGNORE INTO ixpartner (partner_id, navn, ebillett, efestival) VALUES (1, 'Demo', 1, 1);
INSERT IGNORE INTO ixusers (user_id, p_id, username, password, auth_level, fornavn, etternavn, ebillett) VALUES (1, 1, 'admin', 'admin', 1, 'Admin', 'Demo', 1);
INSERT IGNORE INTO ixshow_konfigurasjon (id, type, default_value) VALUES ('paamelding', 'bool', '0');
