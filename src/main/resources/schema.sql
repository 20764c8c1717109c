create table t_ict_cf_cross_entry (fentryid bigint primary key, famt decimal(23,10), famtverify decimal(23,10),
    fconvertamt decimal(23,10), fconvertamtverify decimal(23,10), fconcurrencyid bigint);
create table bd_currency (id bigint primary key, amtprecision int);
create table t_ict_verifyscheme (fid bigint primary key, faccounttableid bigint);
create table t_ict_verifydimentry (fentryid bigint primary key, fid bigint, faccounttableid bigint);
create table t_bos_opbizruleset (fformid varchar(50), fnumber varchar(50));

create table ict_relacctrecord (id bigint primary key, voucherentry bigint, voucherid bigint, account bigint, assgrp bigint,
    amtbal decimal(23,10), amtballoc decimal(23,10), amt decimal(23,10), amtloc decimal(23,10), currency bigint,
    currencyloc bigint, period bigint, org bigint, booktype bigint, accounttable bigint, oporg bigint, status varchar(10),
    createtime timestamp, lastupdatetime timestamp, dc varchar(10), commonassgrp bigint, relevancetype varchar(10),
    baldc varchar(10), isnextperiod boolean, bookeddate date, isinitrecord boolean, ori_period bigint, bizdate date,
    edescription varchar(255), sourcetype varchar(10), sourcesys varchar(50), localrate decimal(23,10), vouchertype bigint,
    vchcreator bigint, billstatus varchar(10));
create table ict_relcfrecord (id bigint primary key, voucherentry bigint, voucherid bigint, cashflowitem bigint,
    assgrp bigint, amtbal decimal(23,10), amt decimal(23,10), currency bigint, period bigint, org bigint, booktype bigint,
    accounttable bigint, oporg bigint, status varchar(10), createtime timestamp, lastupdatetime timestamp, dc varchar(10),
    commonassgrp bigint, relevancetype varchar(10), baldc varchar(10), isnextperiod boolean, bookeddate date,
    isinitrecord boolean, ori_period bigint, bizdate date, edescription varchar(255), sourcesys varchar(50),
    sourcetype varchar(10), vouchertype bigint, vchcreator bigint, billstatus varchar(10));
-- A log holds its record's fields, under the record's columns but with an id of its own.
create table ict_acctpuchamt_log as select * from ict_relacctrecord with no data;
create table ict_cfpuchamt_log as select * from ict_relcfrecord with no data;
alter table ict_acctpuchamt_log alter column id bigint auto_increment;
alter table ict_cfpuchamt_log alter column id bigint auto_increment;
alter table ict_acctpuchamt_log add (record bigint, operation varchar(20));
alter table ict_cfpuchamt_log add (record bigint, operation varchar(20));

create table ict_check_record (id bigint primary key, period bigint);
create table ict_check_record_entryentity (id bigint, relrecordid bigint);
create table ict_check_cash_record (id bigint primary key, period bigint);
create table ict_check_cash_record_entryentity (id bigint, relrecordid bigint);
