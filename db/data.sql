-- A first partner and user, so that a program can log in (admin / admin) on a new installation,
-- and the show settings the programs offer (ixshow_konfigurasjon).
INSERT IGNORE INTO ixpartner (partner_id, navn, ebillett, efestival) VALUES (1, 'Demo', 1, 1);
INSERT IGNORE INTO ixusers (user_id, p_id, username, password, auth_level, fornavn, etternavn, ebillett) VALUES (1, 1, 'admin', 'admin', 1, 'Admin', 'Demo', 1);
INSERT IGNORE INTO ixshow_konfigurasjon (id, type, default_value) VALUES ('paamelding', 'bool', '0');
-- efestival/topptur
-- The standard function kinds a function maps to (Grunndata > Funksjoner, "Standard funksjon"); the code picks people by
-- these ids: 1 drivers (transport), 2 participants (tour desk), 3 the show's responsible person, 4 team leaders.
INSERT IGNORE INTO standard_funksjon (id, navn) VALUES (1, 'Sjåfør'), (2, 'Deltaker'), (3, 'Ansvarlig'), (4, 'Teamleder');
-- The tour desk (TopTourClient, TopTourSelfRegister) files participants under the partner's function with standard
-- function 2 and category with standard category 2 (TopTourConstants); it has no window to create them itself.
INSERT IGNORE INTO funksjon (id, partner_id, standard_funksjon_id, navn) VALUES (1, 1, 2, 'Deltaker');
INSERT IGNORE INTO akkrediterings_gruppe (id, partner_id, standard_kategori, navn) VALUES (1, 1, 2, 'Deltaker');
