-- The tables that the member export reads.
CREATE TABLE eb_model (id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR, modeltype VARCHAR);
CREATE TABLE eb_dimension (id BIGINT PRIMARY KEY, model BIGINT, number VARCHAR, name VARCHAR, dimnum INT DEFAULT 0,
    ispreset BOOLEAN DEFAULT FALSE);
CREATE TABLE bos_user (id BIGINT PRIMARY KEY, number VARCHAR, name VARCHAR);
CREATE TABLE eb_modeladmin (id BIGINT AUTO_INCREMENT PRIMARY KEY, model BIGINT, userid BIGINT);
CREATE TABLE eb_memberperm (id BIGINT AUTO_INCREMENT PRIMARY KEY, model BIGINT, dimension VARCHAR, view BIGINT DEFAULT 0,
    userid BIGINT, member BIGINT, permtype VARCHAR);
CREATE TABLE eb_memberfieldtext (field VARCHAR, code VARCHAR, text VARCHAR);
CREATE TABLE eb_versionmembertree (id BIGINT PRIMARY KEY, model BIGINT, dimension BIGINT, number VARCHAR, name VARCHAR,
    shownumber VARCHAR, simplename VARCHAR, parent BIGINT DEFAULT 0, dseq INT DEFAULT 0, aggoprt VARCHAR,
    disable VARCHAR DEFAULT '0', membersource VARCHAR);
CREATE TABLE eb_icmembertree (id BIGINT PRIMARY KEY, model BIGINT, dimension BIGINT, number VARCHAR, name VARCHAR,
    shownumber VARCHAR, parent BIGINT DEFAULT 0, dseq INT DEFAULT 0, aggoprt VARCHAR, disable VARCHAR DEFAULT '0',
    membersource VARCHAR);
CREATE TABLE eb_userdefinedmembertree (id BIGINT PRIMARY KEY, model BIGINT, dimension BIGINT, number VARCHAR,
    name VARCHAR, shownumber VARCHAR, simplename VARCHAR, parent BIGINT DEFAULT 0, dseq INT DEFAULT 0, aggoprt VARCHAR,
    disable VARCHAR DEFAULT '0', membersource VARCHAR);
CREATE TABLE eb_accountmembertree (id BIGINT PRIMARY KEY, model BIGINT, dimension BIGINT, dataset BIGINT DEFAULT 0,
    number VARCHAR, name VARCHAR, shownumber VARCHAR, simplename VARCHAR, parent BIGINT DEFAULT 0, dseq INT DEFAULT 0,
    aggoprt VARCHAR, disable VARCHAR DEFAULT '0', membersource VARCHAR, accounttype VARCHAR, drcrdirect VARCHAR);
CREATE TABLE eb_entitymembertree (id BIGINT PRIMARY KEY, model BIGINT, dimension BIGINT, number VARCHAR, name VARCHAR,
    shownumber VARCHAR, simplename VARCHAR, parent BIGINT DEFAULT 0, dseq INT DEFAULT 0, aggoprt VARCHAR,
    disable VARCHAR DEFAULT '0', membersource VARCHAR, isoffsetentry VARCHAR DEFAULT '0', owner BIGINT, executor BIGINT,
    creator BIGINT, createtime TIMESTAMP, modifier BIGINT, modifytime TIMESTAMP, description VARCHAR);
-- A member as it stands in a view; memberid is the member itself.
CREATE TABLE eb_viewmember (id BIGINT PRIMARY KEY, model BIGINT, dimension BIGINT, view BIGINT, memberid BIGINT,
    number VARCHAR, name VARCHAR, shownumber VARCHAR, simplename VARCHAR, parent BIGINT DEFAULT 0, dseq INT DEFAULT 0,
    aggoprt VARCHAR, disable VARCHAR DEFAULT '0', membersource VARCHAR, isoffsetentry VARCHAR DEFAULT '0',
    modifier BIGINT, modifydate TIMESTAMP);
CREATE TABLE eb_customproperty (id BIGINT PRIMARY KEY, model BIGINT, dimension BIGINT, number VARCHAR, name VARCHAR,
    dseq INT DEFAULT 0);
-- A member's value of a custom property.
CREATE TABLE eb_memberpropvalue (id BIGINT AUTO_INCREMENT PRIMARY KEY, model BIGINT, dimnumber VARCHAR,
    propnumber VARCHAR, membernumber VARCHAR, valuenumber VARCHAR);
CREATE TABLE eb_accountmetric (id BIGINT AUTO_INCREMENT PRIMARY KEY, model BIGINT, account BIGINT, metricnumber VARCHAR);
