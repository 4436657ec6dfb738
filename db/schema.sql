-- Schema of the ebillett database: every table and column the code reads or writes, in its plainest form.
-- Loaded by .ci/services; the column types follow the ResultSet getters and the names used in the code.

CREATE TABLE IF NOT EXISTS `akkreditering` (
  `ordre_id` BIGINT NULL,
  `person_id` BIGINT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `akkreditering_gruppe_id` BIGINT NULL,
  `gyldig_fra` DATETIME NULL,
  `gyldig_til` DATETIME NULL,
  `akkreditert_av` VARCHAR(255) NULL,
  `tidspunkt_akkreditert` DATETIME NULL,
  `antall` INT NULL DEFAULT 0,
  `sist_skrevet_ut` DATETIME NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `akkrediterings_gruppe` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `partner_id` INT NULL,
  `standard_kategori` INT NULL,
  `inaktiv` TINYINT(1) NULL,
  `fargekode` VARCHAR(255) NULL,
  `fargekode_forgrunn` VARCHAR(255) NULL,
  `navn` VARCHAR(255) NULL,
  `beskrivelse` VARCHAR(255) NULL,
  `akkrediterings_kort_id` BIGINT NULL,
  `motta_passord` TINYINT(1) NULL,
  `velkomst_melding` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `akkrediterings_kort` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `data` LONGBLOB NULL,
  `navn` VARCHAR(255) NULL,
  `type` VARCHAR(255) NULL,
  `partner_id` INT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `aktivitet` (
  `frs_id` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `navn` VARCHAR(255) NULL,
  `ordre_id` INT NULL,
  `tid_fra` DATETIME NULL,
  `artist_id` BIGINT NULL,
  `partner_id` INT NULL,
  `avhengig_aktivitet_id` BIGINT NULL,
  `tid_til` DATETIME NULL,
  `beskrivelse` VARCHAR(255) NULL,
  `lokasjon` VARCHAR(255) NULL,
  `beslaglegger_sal` VARCHAR(255) NULL,
  `sal_id` INT NULL,
  `pris` FLOAT NULL,
  `tilbakemelding` VARCHAR(255) NULL,
  `type` VARCHAR(255) NULL,
  `lokasjon_fra` VARCHAR(255) NULL,
  `lokasjon_til` VARCHAR(255) NULL,
  `oppfylt` VARCHAR(255) NULL,
  `kolli` VARCHAR(255) NULL,
  `passasjerer` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `aktivitet_funksjon` (
  `aktivitet_id` INT NULL,
  `funksjon_id` INT NULL,
  `tid_fra` DATETIME NULL,
  `pristype` VARCHAR(255) NULL,
  `priselement_id` INT NULL,
  `pris` DOUBLE NULL,
  `tid_til` DATETIME NULL,
  `antall` INT NULL,
  `leverandor_id` INT NULL
);
CREATE TABLE IF NOT EXISTS `aktivitet_person` (
  `aktivitet_id` BIGINT NULL,
  `person_id` INT NULL,
  `tid_til` DATETIME NULL,
  `funksjon_id` BIGINT NULL,
  `tid_fra` DATETIME NULL,
  `bekreftelse_status` VARCHAR(255) NULL,
  `honorar` BIGINT NULL,
  `tidsrom` VARCHAR(255) NULL,
  `begrunnelse` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `aktivitet_ressurs` (
  `ressurs_id` INT NULL,
  `aktivitet_id` INT NULL,
  `tid_fra` DATETIME NULL,
  `tid_til` DATETIME NULL,
  `antall` DOUBLE NULL,
  `merknad` VARCHAR(255) NULL,
  `beskrivelse` VARCHAR(255) NULL,
  UNIQUE KEY (`aktivitet_id`, `ressurs_id`)
);
CREATE TABLE IF NOT EXISTS `aktivitets_log` (
  `p_id` INT NULL,
  `tidspunkt` DATETIME NULL,
  `bruker` VARCHAR(255) NULL,
  `beskrivelse` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `artist` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `navn` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `management_id` BIGINT NULL,
  `byraa_id` BIGINT NULL,
  `partner_id` INT NULL,
  `adresse1` VARCHAR(255) NULL,
  `adresse2` VARCHAR(255) NULL,
  `postnr` VARCHAR(255) NULL,
  `poststed` VARCHAR(255) NULL,
  `epost` VARCHAR(255) NULL,
  `nasjonalitet` VARCHAR(255) NULL,
  `mat` VARCHAR(255) NULL,
  `notat` VARCHAR(255) NULL,
  `medlemmer` INT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `artist_person` (
  `artist_id` BIGINT NULL,
  `person_id` BIGINT NULL,
  `prosjekt_id` BIGINT NULL,
  `type` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `artist_prosjekt` (
  `artist_id` BIGINT NULL,
  `prosjekt_id` INT NULL,
  `honorar` DOUBLE NULL,
  `status` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `artist_show` (
  `artist_id` BIGINT NULL,
  `frs_id` BIGINT NULL,
  `onstage` TIME NULL,
  `offstage` TIME NULL
);
CREATE TABLE IF NOT EXISTS `artist_vedlegg` (
  `artist_id` BIGINT NULL,
  `vedlegg_id` INT NULL,
  `lagt_inn` DATETIME NULL,
  `navn` VARCHAR(255) NULL,
  `kommentar` VARCHAR(255) NULL,
  `security_settings` BIGINT NULL
);
CREATE TABLE IF NOT EXISTS `bbs_transaction` (
  `utref` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `request` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `exception` VARCHAR(255) NULL,
  `start` DATETIME NULL,
  `dato_tid` DATETIME NULL,
  `amount` DOUBLE NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `eb_arrangements_type` (
  `partner_id` INT NULL,
  `navn` VARCHAR(255) NULL,
  `kortnavn` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `billettsalg` INT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `eb_betaling` (
  `trans_id` BIGINT NULL,
  `card_no` VARCHAR(255) NULL,
  `issuer_id` INT NULL,
  `extra` VARCHAR(255) NULL,
  `belop` DOUBLE NULL,
  `betaling_type` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `eb_kasse` (
  `p_id` INT NULL,
  `navn` VARCHAR(255) NULL,
  `beskrivelse` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `eb_transaksjoner` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `ref_id` BIGINT NULL,
  `tidspunkt` DATETIME NULL,
  `totalt` DOUBLE NULL,
  `p_id` INT NULL,
  `user_id` INT NULL,
  `bruker` VARCHAR(255) NULL,
  `kasse_nr` INT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `ebreceipt` (
  `dato` DATE NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `partner_id` BIGINT NULL,
  `frs_id` BIGINT NULL,
  `t_status` BIGINT NULL,
  `c_no` VARCHAR(255) NULL,
  `ref_id` BIGINT NULL,
  `mailadr` VARCHAR(255) NULL,
  `antall` INT NULL,
  `rad` VARCHAR(255) NULL,
  `arr_nr` INT NULL,
  `ebillett_nr` VARCHAR(255) NULL,
  `tittel` VARCHAR(255) NULL,
  `receipt_wait_start_time` DATETIME NULL,
  `filmnummer` VARCHAR(255) NULL,
  `fdato` DATE NULL,
  `fkl` TIME NULL,
  `sal` VARCHAR(255) NULL,
  `totam` VARCHAR(255) NULL,
  `pris` DOUBLE NULL,
  `webavgift_pr_billett` INT NULL,
  `billettavgift_partners_andel` INT NULL,
  `webavgift_inkludert_i_pris` TINYINT(1) NULL,
  `grunnavgift_pr_billet` INT NULL,
  `user_id` BIGINT NULL,
  `prosent_transkostnad_totalt` DOUBLE NULL,
  `prosent_dx` DOUBLE NULL,
  `purchase_id` BIGINT NULL,
  `mail_send_status` VARCHAR(255) NULL,
  `sess_id` VARCHAR(255) NULL,
  `partner_test` VARCHAR(255) NULL,
  `mnummer` VARCHAR(255) NULL,
  `time` TIME NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `funksjon` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `partner_id` INT NULL,
  `standard_funksjon_id` INT NULL,
  `navn` VARCHAR(255) NULL,
  `beskrivelse` VARCHAR(255) NULL,
  `merknad` TEXT NULL,
  `ansvarlig` VARCHAR(255) NULL,
  `absolutt_krav` VARCHAR(255) NULL,
  `synlig` VARCHAR(255) NULL,
  `synlig_kategori` VARCHAR(255) NULL,
  `akkrediterings_gruppe_id` INT NULL,
  `inaktiv` INT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `iticket_dx_billettkategori` (
  `iticket_kat` VARCHAR(255) NULL,
  `dx_kat` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `ixfilmbyra` (
  `byra_id` INT NULL,
  `navn` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `ixgavekort` (
  `p_id` INT NULL,
  `kl_trans_end` VARCHAR(255) NULL,
  `gavekort_nr_dx` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `ixleietaker` (
  `p_id` INT NULL,
  `leietaker_nr_dx` BIGINT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `navn` VARCHAR(255) NULL,
  `addr1` VARCHAR(255) NULL,
  `addr2` VARCHAR(255) NULL,
  `postnr` VARCHAR(255) NULL,
  `poststed` VARCHAR(255) NULL,
  `telefon` VARCHAR(255) NULL,
  `epost` VARCHAR(255) NULL,
  `kontaktperson` VARCHAR(255) NULL,
  `vis_i_program` TINYINT(1) NULL,
  `bruker` VARCHAR(255) NULL,
  `passord` VARCHAR(255) NULL,
  `info_epost` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `ixpartner` (
  `navn` VARCHAR(255) NULL,
  `billettreklame` VARCHAR(255) NULL,
  `partner_id` INT NOT NULL AUTO_INCREMENT,
  `ip_adresse` VARCHAR(255) NULL,
  `port` INT NULL,
  `ikke_aktiv` VARCHAR(255) NULL,
  `ebillett` VARCHAR(255) NULL,
  `user_profile` TEXT NULL,
  `reservasjonsfrist` INT NULL,
  `bruk_tlf_res` TINYINT(1) NULL,
  `web_avgift_pr_billett` INT NULL,
  `partners_andel_av_web_avgift_pr_billett` INT NULL,
  `webavgift_inkludert_i_pris` TINYINT(1) NULL,
  `passord` VARCHAR(255) NULL,
  `tillatt_bankkort_uten_terminal` TINYINT(1) NULL,
  `efestival` TINYINT(1) NULL,
  `belast_kred_k_avg` INT NULL,
  `belast_kred_k_avg_kultur` INT NULL,
  `bank_kto` VARCHAR(255) NULL,
  `email` VARCHAR(255) NULL,
  `host_id` VARCHAR(255) NULL,
  `ikke_forskudd` TINYINT(1) NULL,
  PRIMARY KEY (`partner_id`)
);
CREATE TABLE IF NOT EXISTS `ixsete` (
  `partner_id` INT NULL,
  `sal_nr` INT NULL,
  `rad` VARCHAR(255) NULL,
  `sete` VARCHAR(255) NULL,
  `x` INT NULL,
  `y` INT NULL,
  `rotasjon` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `ixshow` (
  `sal` VARCHAR(255) NULL,
  `tittel` VARCHAR(255) NULL,
  `kl` TIME NULL,
  `ferdig_kl` TIME NULL,
  `dato` DATE NULL,
  `heading` VARCHAR(255) NULL,
  `ferdig_dato` DATE NULL,
  `frs_id` INT NOT NULL AUTO_INCREMENT,
  `ordre_id` BIGINT NULL,
  `registrering` TINYINT(1) NULL,
  `p_id` BIGINT NULL,
  `salversjon_id` BIGINT NULL,
  `arr_nr` INT NULL,
  `ant_solgt` INT NULL DEFAULT 0,
  `ant_reservert` INT NULL DEFAULT 0,
  `leietaker_nr` BIGINT NULL,
  `arr_type_id` BIGINT NULL,
  `kl_inn` DATETIME NULL,
  `kl_ut` DATETIME NULL,
  `dato_start_bsalg` DATE NULL,
  `kladd` TINYINT(1) NULL,
  `last_update_stamp` DATETIME NULL,
  `ordre_nr` INT NULL,
  `kl_start_bsalg` TIME NULL,
  `seats` INT NULL,
  `mail_required` TINYINT(1) NULL,
  `fritt_setevalg` TINYINT(1) NULL,
  `omtale` VARCHAR(255) NULL,
  `ekstern_partner` BIGINT NULL,
  `type_forest` VARCHAR(255) NULL,
  `sal_nr` INT NULL,
  `arrangements_ansvarlig_id` BIGINT NULL,
  `kategori_id` BIGINT NULL,
  `std_filmnr` VARCHAR(255) NULL,
  `ledig` INT NULL,
  PRIMARY KEY (`frs_id`)
);
CREATE TABLE IF NOT EXISTS `ixshow_konfigurasjon` (
  `id` VARCHAR(255) NOT NULL,
  `type` VARCHAR(255) NULL,
  `default_value` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `ixshow_konfigurasjon_verdier` (
  `ixshow_konfigurasjon_id` VARCHAR(255) NULL,
  `verdi` VARCHAR(255) NULL,
  `partner_id` INT NULL,
  `arr_nr` INT NULL,
  PRIMARY KEY (`partner_id`, `arr_nr`, `ixshow_konfigurasjon_id`)
);
CREATE TABLE IF NOT EXISTS `ixshow_prices` (
  `show_id` BIGINT NULL,
  `auth_level` INT NULL,
  `deleted` TINYINT(1) NULL,
  `rank` INT NULL,
  `text` VARCHAR(255) NULL,
  `price` VARCHAR(255) NULL,
  `mva_tekst` VARCHAR(255) NULL,
  `mva_belop` INT NULL,
  `mva_sats` INT NULL,
  `price_id` INT NOT NULL AUTO_INCREMENT,
  `partner_id` INT NULL,
  `arr_nr_dx` VARCHAR(255) NULL,
  `stdprice_id` BIGINT NULL,
  `kode_kjop_web` VARCHAR(255) NULL,
  `category_id` INT NULL,
  `not_on_web` TINYINT(1) NULL,
  `minimum` INT NULL,
  `mnemonic` VARCHAR(255) NULL,
  `warning` VARCHAR(255) NULL,
  `confirmation` VARCHAR(255) NULL,
  PRIMARY KEY (`price_id`)
);
CREATE TABLE IF NOT EXISTS `ixshow_sale` (
  `info_bsalg` VARCHAR(255) NULL,
  `ixshow_id` INT NULL,
  `solgt_antall` INT NULL DEFAULT 0,
  `fsa_id` INT NOT NULL AUTO_INCREMENT,
  `reservert_antall` INT NULL DEFAULT 0,
  `totalt_antall_for_salg` INT NULL,
  `res_hentefrist` INT NULL,
  `reservasjoner` TINYINT(1) NULL,
  `res_siste_dag` DATE NULL,
  `start_bsalg_i_innslipp` DATETIME NULL,
  `stopp_salg_date_time` DATETIME NULL,
  `aldersgrense` VARCHAR(255) NULL,
  `max_reservasjoner` INT NULL,
  PRIMARY KEY (`fsa_id`)
);
CREATE TABLE IF NOT EXISTS `ixshow_tickets` (
  `person_id` BIGINT NULL,
  `deltaker_navn` VARCHAR(255) NULL,
  `deltaker_telefon` VARCHAR(255) NULL,
  `deltaker_epost` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `ticket_id` BIGINT NULL,
  `used` TINYINT(1) NULL,
  `show_id` BIGINT NULL,
  `used_date_time` DATETIME NULL,
  `used_by` BIGINT NULL,
  `status` VARCHAR(255) NULL,
  `antall` INT NULL,
  `leverandor_id` INT NULL,
  `alias_id` INT NULL,
  `p_id` BIGINT NULL,
  `purchase_item_id` BIGINT NULL,
  `kunde_id` VARCHAR(255) NULL,
  `date_time_sold` DATETIME NULL,
  `user_id` BIGINT NULL,
  `ebreceipt_id` BIGINT NULL,
  `sete_id` BIGINT NULL,
  `seat` VARCHAR(255) NULL,
  `row` VARCHAR(255) NULL,
  `times_printed` INT NULL,
  `price` VARCHAR(255) NULL,
  `c_no` VARCHAR(255) NULL,
  `stdprice_id` INT NULL,
  `pay_way` VARCHAR(255) NULL,
  `price_id` BIGINT NULL,
  `location_pos` VARCHAR(255) NULL,
  `transaksjons_id` BIGINT NULL,
  `ref_id` BIGINT NULL,
  `kasse_nr` INT NULL,
  `dato_kl_solgt` DATE NULL,
  `reservasjon_detail_id` BIGINT NULL,
  `dato_utgaar` DATE NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `ixstd_prices` (
  `p_id` BIGINT NULL,
  `rank` INT NULL,
  `text` VARCHAR(255) NULL,
  `not_on_web` TINYINT(1) NULL,
  `minimum` INT NULL,
  `mnemonic` VARCHAR(255) NULL,
  `auth_level` INT NULL,
  `warning` VARCHAR(255) NULL,
  `confirmation` VARCHAR(255) NULL,
  `stdprice_id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`stdprice_id`)
);
CREATE TABLE IF NOT EXISTS `ixtitles` (
  `id_byraa` VARCHAR(255) NULL,
  `row_id` INT NOT NULL AUTO_INCREMENT,
  `tittel` VARCHAR(255) NULL,
  `filmnummer` VARCHAR(255) NULL,
  `sensur` VARCHAR(255) NULL,
  PRIMARY KEY (`row_id`)
);
CREATE TABLE IF NOT EXISTS `ixusers` (
  `p_id` BIGINT NULL,
  `username` VARCHAR(255) NULL,
  `user_id` INT NOT NULL AUTO_INCREMENT,
  `password` VARCHAR(255) NULL,
  `inaktiv` TINYINT(1) NULL,
  `auth_level` INT NULL,
  `fornavn` VARCHAR(255) NULL,
  `etternavn` VARCHAR(255) NULL,
  `security_settings` BIGINT NULL,
  `ebillett` TINYINT(1) NULL,
  `epost` VARCHAR(255) NULL,
  `mobil` VARCHAR(255) NULL,
  `location_pos` BIGINT NULL,
  PRIMARY KEY (`user_id`)
);
CREATE TABLE IF NOT EXISTS `konfigurasjon` (
  `parameter_id` VARCHAR(255) NULL,
  `verdi` VARCHAR(255) NULL,
  `partner_id` INT NULL,
  PRIMARY KEY (`partner_id`, `parameter_id`)
);
CREATE TABLE IF NOT EXISTS `kunde` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `p_id` INT NULL,
  `navn` VARCHAR(255) NULL,
  `epost` VARCHAR(255) NULL,
  `telefon` VARCHAR(255) NULL,
  `info_epost` VARCHAR(255) NULL,
  `addresse` VARCHAR(255) NULL,
  `kontaktperson` VARCHAR(255) NULL,
  `postnummer` VARCHAR(255) NULL,
  `sted` VARCHAR(255) NULL,
  `reskontonummer` VARCHAR(255) NULL,
  `kreditt` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `leietaker` (
  `p_id` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `navn` VARCHAR(255) NULL,
  `bruker` VARCHAR(255) NULL,
  `passord` VARCHAR(255) NULL,
  `vis_i_program` TINYINT(1) NULL,
  `info_epost` VARCHAR(255) NULL,
  `addr1` VARCHAR(255) NULL,
  `addr2` VARCHAR(255) NULL,
  `postnr` VARCHAR(255) NULL,
  `poststed` VARCHAR(255) NULL,
  `kontaktperson` VARCHAR(255) NULL,
  `epost` VARCHAR(255) NULL,
  `telefon` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `leverandor` (
  `partner_id` INT NULL,
  `kategori_id` BIGINT NULL,
  `navn` VARCHAR(255) NULL,
  `ikke_leverandor` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `addresse1` VARCHAR(255) NULL,
  `addresse2` VARCHAR(255) NULL,
  `postnr` VARCHAR(255) NULL,
  `poststed` VARCHAR(255) NULL,
  `telefon` VARCHAR(255) NULL,
  `epost` VARCHAR(255) NULL,
  `notat` TEXT NULL,
  `kontaktperson` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `leverandor_alias` (
  `partner_id` INT NULL,
  `alias` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `leverandor_id` BIGINT NULL,
  `kontaktperson` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `melding` (
  `melding_beskrivelse_id` INT NULL,
  `person_id` BIGINT NULL,
  `ref_id` BIGINT NULL,
  `mobil` VARCHAR(255) NULL,
  `melding` VARCHAR(255) NULL,
  `sendt` DATETIME NULL,
  `mid` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `melding_beskrivelse` (
  `partner_id` INT NULL,
  `type` VARCHAR(255) NULL,
  `tittel` VARCHAR(255) NULL,
  `melding` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `ordre` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `status` VARCHAR(255) NULL,
  `p_id` BIGINT NULL,
  `fra` DATE NULL,
  `leietaker_id` BIGINT NULL,
  `navn` VARCHAR(255) NULL,
  `til` DATE NULL,
  `notat` TEXT NULL,
  `default_minutes_show` INT NULL,
  `ordrenummer` BIGINT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `overnattingssted` (
  `navn` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `partner_id` INT NULL,
  `adresse1` VARCHAR(255) NULL,
  `adresse2` VARCHAR(255) NULL,
  `postnr` VARCHAR(255) NULL,
  `poststed` VARCHAR(255) NULL,
  `telefon` VARCHAR(255) NULL,
  `faks` VARCHAR(255) NULL,
  `epost` VARCHAR(255) NULL,
  `kontaktperson` VARCHAR(255) NULL,
  `notat` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `paamelding` (
  `referanse_nr` BIGINT NULL,
  `frs_id` BIGINT NULL,
  `dato` DATE NULL,
  `tid` DATETIME NULL,
  `antall` INT NULL,
  `amount` DOUBLE NULL,
  `partner_id` BIGINT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `paamelding_detaljer` (
  `paamelding_id` BIGINT NULL,
  `person_id` BIGINT NULL,
  `price_id` BIGINT NULL,
  `leverandor_id` BIGINT NULL,
  `alias_id` BIGINT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `payment_transaction` (
  `purchase_id` INT NULL,
  `amount_int` INT NULL,
  `payment_type` VARCHAR(255) NULL,
  `status` VARCHAR(255) NULL,
  `transaction_cost_int` INT NULL,
  `test_transaction` VARCHAR(255) NULL,
  `date_time` DATETIME NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `paynet_log` (
  `utref` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `type` VARCHAR(255) NULL,
  `type_r` VARCHAR(255) NULL,
  `start` DATETIME NULL,
  `slutt` DATETIME NULL,
  `kode` INT NULL,
  `melding` VARCHAR(255) NULL,
  `ccvn` VARCHAR(255) NULL,
  `amount` DOUBLE NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `person` (
  `partner_id` INT NULL,
  `fornavn` VARCHAR(255) NULL,
  `etternavn` VARCHAR(255) NULL,
  `postnr` VARCHAR(255) NULL,
  `fodselsdato` DATE NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `adresse1` VARCHAR(255) NULL,
  `adresse2` VARCHAR(255) NULL,
  `kategori_id` BIGINT NULL,
  `epost` VARCHAR(255) NULL,
  `poststed` VARCHAR(255) NULL,
  `mobil` VARCHAR(255) NULL,
  `note` VARCHAR(255) NULL,
  `tittel` VARCHAR(255) NULL,
  `organisasjon_id` INT NULL,
  `telefon` VARCHAR(255) NULL,
  `password` VARCHAR(255) NULL,
  `bilde_id` INT NULL,
  `status` VARCHAR(255) NULL,
  `tilgangsniva` VARCHAR(255) NULL,
  `organisasjon_alias_id` INT NULL,
  `tilgang_akkreditering_id` INT NULL,
  `bruker_note` VARCHAR(255) NULL,
  `created` VARCHAR(255) NULL,
  `importert` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `person_funksjon` (
  `person_id` BIGINT NULL,
  `ordre_id` INT NULL,
  `funksjon_id` INT NULL
);
CREATE TABLE IF NOT EXISTS `person_prosjekt` (
  `person_id` BIGINT NULL,
  `prosjekt_id` BIGINT NULL,
  `status` VARCHAR(255) NULL DEFAULT 'godkjent',
  `lagt_til` DATETIME NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS `person_tilgjengelig` (
  `person_id` BIGINT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `fra` DATETIME NULL,
  `til` DATETIME NULL,
  `status` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `postnummer` (
  `postnr` INT NULL,
  `poststed` VARCHAR(255) NULL,
  PRIMARY KEY (`postnr`)
);
CREATE TABLE IF NOT EXISTS `priselement` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `navn` VARCHAR(255) NULL,
  `timepris` FLOAT NULL,
  `dagpris` FLOAT NULL,
  `fastpris` FLOAT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `priselement_funksjon` (
  `funksjon_id` BIGINT NULL,
  `priselement_id` INT NULL
);
CREATE TABLE IF NOT EXISTS `priselement_ressurs` (
  `ressurs_id` BIGINT NULL,
  `priselement_id` INT NULL
);
CREATE TABLE IF NOT EXISTS `purchase` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `partner_id` BIGINT NULL,
  `amount_int` INT NULL,
  `date_time` DATETIME NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `purchase_item` (
  `purchase_id` BIGINT NULL,
  `date_time` DATETIME NULL,
  `mva_int` INT NULL,
  `partner_id` BIGINT NULL,
  `credit_purchase_item_id` BIGINT NULL,
  `mva_id` BIGINT NULL,
  `item_price_int` INT NULL,
  `text` VARCHAR(255) NULL,
  `price_category_id` BIGINT NULL,
  `show_id` BIGINT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `unit` ENUM('g','pcs') NOT NULL DEFAULT 'pcs',
  `count` INT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `reiserute` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `prosjekt_id` BIGINT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `reiserute_artist` (
  `artist_id` BIGINT NULL,
  `reiserute_id` INT NULL
);
CREATE TABLE IF NOT EXISTS `reiserute_detalj` (
  `reiserute_id` BIGINT NULL,
  `type` VARCHAR(255) NULL,
  `tidspunkt_fra` DATETIME NULL,
  `tidspunkt_til` DATETIME NULL,
  `fra` VARCHAR(255) NULL,
  `til` VARCHAR(255) NULL,
  `rutenummer` VARCHAR(255) NULL,
  `notat` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `reiserute_person` (
  `person_id` BIGINT NULL,
  `reiserute_id` INT NULL
);
CREATE TABLE IF NOT EXISTS `reservasjon` (
  `res_nr` INT NULL,
  `p_id` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `hentefrist` DATETIME NULL,
  `kunde_id` BIGINT NULL,
  `res_nr_release` VARCHAR(255) NULL,
  `dato_tid` DATETIME NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `reservasjon_detaljer` (
  `show_id` BIGINT NULL,
  `seat_id` BIGINT NULL,
  `ebreceipt_reservation_id` INT NULL,
  `brukt` DATETIME NULL,
  `deleted` DATETIME NULL,
  `dropped` TINYINT(1) NULL,
  `cleared` TINYINT(1) NULL,
  `reservasjon_id` BIGINT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `price_id` BIGINT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `ressurs` (
  `partner_id` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `navn` VARCHAR(255) NULL,
  `ressurs_gruppe_id` INT NULL,
  `leverandor_id` INT NULL,
  `tilgjengelig_fra` VARCHAR(255) NULL,
  `tilgjengelig_til` VARCHAR(255) NULL,
  `enhet` ENUM('stk') NULL,
  `antall` INT NULL,
  `beskrivelse` VARCHAR(255) NULL,
  `merknad` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `ressurs_booking` (
  `antall` INT NULL,
  `ressurs_id` BIGINT NULL,
  `fra` DATETIME NULL,
  `til` DATETIME NULL,
  `ordre_id` BIGINT NULL,
  `frs_id` BIGINT NULL,
  `priselement_id` BIGINT NULL,
  `pristype` VARCHAR(255) NULL,
  `pris` DOUBLE NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `ressurs_gruppe` (
  `partner_id` INT NULL,
  `navn` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `beskrivelse` VARCHAR(255) NULL,
  `merknad` VARCHAR(255) NULL,
  `standard_enhet` ENUM('stk') NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `rom` (
  `romtildeling_id` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `rombooking_id` BIGINT NULL,
  `type` VARCHAR(255) NULL,
  `plasser` INT NULL,
  `booked` TINYINT(1) NULL,
  `dato` DATE NULL,
  `sekvens` INT NULL,
  `fullt` TINYINT(1) NULL,
  `faktureres` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `rombooking` (
  `royk` TINYINT(1) NULL,
  `faktureres` TINYINT(1) NULL,
  `kommentar` VARCHAR(255) NULL,
  `pris` DOUBLE NULL,
  `antall` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `fra` DATE NULL,
  `til` DATE NULL,
  `ordre_id` BIGINT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `rombooking_artist` (
  `rombooking_id` INT NULL,
  `artist_id` BIGINT NULL,
  `pris` DOUBLE NULL,
  `faktureres` TINYINT(1) NULL
);
CREATE TABLE IF NOT EXISTS `rombooking_person` (
  `person_id` BIGINT NULL,
  `rombooking_id` BIGINT NULL,
  `pris` DOUBLE NULL,
  `faktureres` TINYINT(1) NULL
);
CREATE TABLE IF NOT EXISTS `romtildeling` (
  `ordre_id` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `overnattingssted_id` INT NULL,
  `antall` INT NULL,
  `fra` DATE NULL,
  `til` DATE NULL,
  `type` VARCHAR(255) NULL,
  `plasser` INT NULL,
  `avtalt_pris` DOUBLE NULL,
  `standard_str` VARCHAR(255) NULL,
  `notat` VARCHAR(255) NULL,
  `kansellerings_dato` DATE NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `sal` (
  `navn` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `p_id` INT NULL,
  `antall` INT NULL,
  `kalender_visning` TINYINT(1) NULL,
  `sal_nummer` INT NULL,
  `fritt_setevalg` TINYINT(1) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `salversjon` (
  `sal_id` BIGINT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `description` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `seatgroup` (
  `name` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `priority` INT NULL,
  `move_priority` INT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `seksjon` (
  `description` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `sal_versjon_id` BIGINT NULL,
  `selection_policy` VARCHAR(255) NULL,
  `x` INT NULL,
  `y` INT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `sete` (
  `description` VARCHAR(255) NULL,
  `number` BIGINT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `group_id` BIGINT NULL,
  `seksjon_id` BIGINT NULL,
  `x` INT NULL,
  `y` INT NULL,
  `rotation` INT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `sete_grafikk` (
  `section_id` BIGINT NULL,
  `x` INT NULL,
  `y` INT NULL,
  `width` INT NULL,
  `height` INT NULL,
  `handler` LONGBLOB NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `sete_log` (
  `show_id` BIGINT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `sete_id` BIGINT NULL,
  `status` INT NULL,
  `username` VARCHAR(255) NULL,
  `tidspunkt` DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `sete_salg` (
  `show_id` BIGINT NULL,
  `sete_id` BIGINT NULL,
  `status` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `flag` INT NULL,
  `time` DATETIME NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `settlement` (
  `settlement_condition_id` INT NULL,
  `vat_id` INT NULL,
  `price_int` INT NULL,
  `handling_fee_customer_int` INT NULL,
  `transaction_fee_customer_int` INT NULL,
  `handling_fee_partner_int` INT NULL,
  `transaction_fee_partner_int` INT NULL,
  `base_fee_int` INT NULL,
  `vat_int` INT NULL,
  `payment_transaction_id` INT NULL,
  `count` INT NULL
);
CREATE TABLE IF NOT EXISTS `settlement_condition` (
  `partner_id` INT NULL,
  `type` VARCHAR(255) NULL,
  `valid_from` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `base_fee` INT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `smslog` (
  `delivery_status` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `send_error` VARCHAR(255) NULL,
  `delivery_message` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `soknad` (
  `frs_id` BIGINT NULL,
  `person_id` BIGINT NULL,
  `vedlegg_id` INT NULL,
  `status` VARCHAR(255) NULL,
  `motatt` DATE NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `standard_funksjon` (
  `id` INT NOT NULL,
  `navn` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `team` (
  `navn` VARCHAR(255) NULL,
  `beskrivelse` VARCHAR(255) NULL,
  `teamleder_id` BIGINT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `partner_id` INT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `team_funksjon` (
  `team_id` INT NOT NULL,
  `funksjon_id` INT NOT NULL,
  PRIMARY KEY (`team_id`, `funksjon_id`)
);
CREATE TABLE IF NOT EXISTS `tekst` (
  `tekst_id` VARCHAR(255) NULL,
  `sprak` VARCHAR(255) NULL,
  `partner_id` BIGINT NULL,
  `tekst` VARCHAR(255) NULL,
  PRIMARY KEY (`tekst_id`, `sprak`, `partner_id`)
);
CREATE TABLE IF NOT EXISTS `tilgang` (
  `partner_id` INT NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `navn` VARCHAR(255) NULL,
  `beskrivelse` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `transport_transportmiddel_sjafor` (
  `person_id` BIGINT NULL,
  `aktivitet_id` BIGINT NULL,
  `transportmiddel_id` BIGINT NULL,
  `funksjon_id` BIGINT NULL
);
CREATE TABLE IF NOT EXISTS `transportmiddel` (
  `navn` VARCHAR(255) NULL,
  `typegodkjenning` VARCHAR(255) NULL,
  `id` INT NOT NULL AUTO_INCREMENT,
  `partner_id` INT NULL,
  `sertifikat_krav` VARCHAR(255) NULL,
  `storleik` VARCHAR(255) NULL,
  `type` VARCHAR(255) NULL,
  `beskrivelse` VARCHAR(255) NULL,
  `kapasitet_personell` INT NULL,
  `kapasitet_varer` DOUBLE NULL,
  `person_id` BIGINT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `user_login_log` (
  `p_id` INT NULL,
  `user_id` INT NULL,
  `username` VARCHAR(255) NULL,
  `ip_adress` VARCHAR(255) NULL,
  `dato` DATE NULL,
  `tid` INT NULL,
  `status` VARCHAR(255) NULL,
  `applikasjon_beskrivelse` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `vedlegg` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `partner_id` INT NULL,
  `filnavn` VARCHAR(255) NULL,
  `data` LONGBLOB NULL,
  `mime` VARCHAR(255) NULL,
  `lengde` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `xblogg` (
  `teller` VARCHAR(255) NULL,
  `sete` VARCHAR(255) NULL,
  `betalmed` VARCHAR(255) NULL,
  `annul_av` VARCHAR(255) NULL,
  `billkat` VARCHAR(255) NULL,
  `arr_nr` INT NULL,
  `pris` DOUBLE NULL,
  `dato` DATE NULL,
  `sal` INT NULL,
  `rad` VARCHAR(255) NULL,
  `kl` VARCHAR(255) NULL,
  `kino` VARCHAR(255) NULL,
  `aksjon` VARCHAR(255) NULL,
  `kinok_nr` INT NULL,
  `kundenr` VARCHAR(255) NULL,
  `solgt_av` VARCHAR(255) NULL,
  `antall` INT NULL,
  `solgt_dato` VARCHAR(255) NULL,
  `solgt_kl` VARCHAR(255) NULL,
  `bid` INT NULL,
  `bid_hele` VARCHAR(255) NULL,
  `refnr` VARCHAR(255) NULL,
  `ebill_nr` INT NULL,
  `utref` VARCHAR(255) NULL,
  `ekstraprint_antall` VARCHAR(255) NULL,
  `ledig` INT NULL,
  `annul_dato` VARCHAR(255) NULL,
  `reservasjon_nr` INT NULL,
  `frd_sysid` VARCHAR(255) NULL,
  `ekstraprint_operator` VARCHAR(255) NULL,
  `ekstraprint_dato` VARCHAR(255) NULL,
  `ekstraprint_kl` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `xexprk` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `tekst` TEXT NULL,
  PRIMARY KEY (`id`)
);
CREATE TABLE IF NOT EXISTS `xfilm` (
  `FILMNR` VARCHAR(255) NULL,
  `std_filmnr` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `xfordet` (
  `antall` INT NULL,
  `BELOP_BRUTTO` VARCHAR(255) NULL,
  `sal` INT NULL,
  `dato` DATE NULL,
  `kl` VARCHAR(255) NULL,
  `salgsdato` VARCHAR(255) NULL,
  `billett_nr` INT NULL,
  `arr_nr` INT NULL,
  `billett_pris` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `xforest` (
  `FILMNR` VARCHAR(255) NULL,
  `arr_nr` INT NULL,
  `dato` DATE NULL,
  `sal` INT NULL,
  `kl` VARCHAR(255) NULL,
  `tittel` VARCHAR(255) NULL,
  `ordre_nr` INT NULL,
  `leietakernr` VARCHAR(255) NULL,
  `billettsalg` VARCHAR(255) NULL,
  `nummerert` VARCHAR(255) NULL,
  `kl_inn` TIME NULL,
  `kl_ut` TIME NULL,
  `ledig` INT NULL,
  `ant_plasser` INT NULL,
  `ba1` VARCHAR(255) NULL,
  `ba2` VARCHAR(255) NULL,
  `ba3` VARCHAR(255) NULL,
  `ba4` VARCHAR(255) NULL,
  `ba9` VARCHAR(255) NULL,
  `bp1` VARCHAR(255) NULL,
  `bp2` VARCHAR(255) NULL,
  `bp3` VARCHAR(255) NULL,
  `bp4` VARCHAR(255) NULL,
  `bp9` VARCHAR(255) NULL,
  `til_kl` TIME NULL,
  `vask_etter` VARCHAR(255) NULL,
  `RESERVERT` VARCHAR(255) NULL,
  `BESOK` VARCHAR(255) NULL,
  `KINO` VARCHAR(255) NULL,
  `OPPGJ_STATUS` VARCHAR(255) NULL,
  `ARR_TYPE` VARCHAR(255) NULL,
  `START_BILLETTSALG` VARCHAR(255) NULL,
  `mva_pros` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `xforest2` (
  `arr_nr` INT NULL
);
CREATE TABLE IF NOT EXISTS `xforexp` (
  `id_forest` VARCHAR(255) NULL,
  `id_expris` VARCHAR(255) NULL,
  `pris` DOUBLE NULL
);
CREATE TABLE IF NOT EXISTS `xforpl` (
  `sal` INT NULL,
  `dato` DATE NULL,
  `kl` VARCHAR(255) NULL,
  `raden` VARCHAR(255) NULL,
  `p_id` INT NULL,
  `arr_nr` INT NULL
);
CREATE TABLE IF NOT EXISTS `xkkort` (
  `KORTNUMMER` VARCHAR(255) NULL,
  `BELOP` DOUBLE NULL,
  `BRUKT_BELOP` VARCHAR(255) NULL,
  `D_SOLGT` VARCHAR(255) NULL,
  `D_UTLOEPER` VARCHAR(255) NULL,
  `kundenr` VARCHAR(255) NULL,
  `fodselsdato` DATE NULL
);
CREATE TABLE IF NOT EXISTS `xprodgr` (
  `produktgr` VARCHAR(255) NULL,
  `navn` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `xprodukt` (
  `produktnr` VARCHAR(255) NULL,
  `produktgr` VARCHAR(255) NULL,
  `navn` VARCHAR(255) NULL,
  `strekkode` VARCHAR(255) NULL,
  `pris` DOUBLE NULL
);
CREATE TABLE IF NOT EXISTS `xresdet` (
  `sal` INT NULL,
  `dato` DATE NULL,
  `ANT_RES` INT NULL,
  `ANT_PL` INT NULL,
  `nr` VARCHAR(255) NULL,
  `kunde_id` VARCHAR(255) NULL,
  `kl` VARCHAR(255) NULL,
  `rad` VARCHAR(255) NULL,
  `sete` VARCHAR(255) NULL,
  `ant_hent` INT NULL,
  `dato_res` DATE NULL,
  `kl_res` VARCHAR(255) NULL,
  `hentefrist` DATETIME NULL,
  `p_id` INT NULL,
  `ledig` INT NULL,
  `resnr` VARCHAR(255) NULL,
  `historikk_nr` INT NULL,
  `arr_nr` INT NULL,
  `dato_hent` DATE NULL,
  `kl_hent` VARCHAR(255) NULL,
  `dato_slett` DATE NULL,
  `kl_slettet` VARCHAR(255) NULL,
  `operator` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `xresdet_tps` (
  `dato` DATE NULL,
  `hentefrist` DATETIME NULL
);
CREATE TABLE IF NOT EXISTS `xsaler` (
  `navn` VARCHAR(255) NULL,
  `nr` VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS `xsalpl` (
  `saldata` LONGBLOB NULL,
  `salnr` VARCHAR(255) NULL
);
CREATE DATABASE IF NOT EXISTS `dxweb`;
CREATE TABLE IF NOT EXISTS `dxweb`.`user` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `firstname` VARCHAR(255) NULL,
  `lastname` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
);
