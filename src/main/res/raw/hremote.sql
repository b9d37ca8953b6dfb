-- The app's database, run by SqlHelper when it creates it: statements end with a semicolon,
-- lines starting with two dashes are comments.
-- One table per model of com.sysatix.hremote.data.sql.model: the class name in lower case,
-- a column for each public field.

-- The user's remotes (empty at first): rid is a remoteinfo rid (rtype 0) or a group's cgid.
CREATE TABLE userremote (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, rtype INTEGER, sort INTEGER);
-- The last status of each user air conditioner remote (uid = userremote._id).
CREATE TABLE airstatus (uid INTEGER PRIMARY KEY, onoff TEXT, temperature TEXT, mode TEXT, swing TEXT, speed TEXT, direction TEXT);
-- Code sets and code counts from the code server, by brand and number.
CREATE TABLE aircodes (rid TEXT, jsonCode TEXT, brandName TEXT, orderId INTEGER, nextId INTEGER, PRIMARY KEY (brandName, orderId));
CREATE TABLE brandcodescount (brand TEXT PRIMARY KEY, count INTEGER);

-- The code database.
-- did is the device kind: 1 TV, 2 air conditioner, 3 box, 5 camera (DSLR).
-- cinterval is the gap after each frame; the loader keeps its own for boxes and cameras.
-- cgid and cposition put a remote in a group (0: none); bid and pid are not read by the app.
CREATE TABLE remoteinfo (rid INTEGER PRIMARY KEY, bid INTEGER, cid INTEGER, did INTEGER, pid INTEGER, protocol_id INTEGER, cinterval INTEGER, cgid INTEGER, cposition INTEGER);
-- A code library; the number at the end of the alias is the NEC custom code (0-255).
CREATE TABLE code (cid INTEGER PRIMARY KEY, alias TEXT);
CREATE TABLE protocol (pid INTEGER PRIMARY KEY, name TEXT);

INSERT INTO protocol (pid, name) VALUES (1, 'upd6121g');

INSERT INTO code (cid, alias) VALUES (1, 'remote_tv_17');
INSERT INTO code (cid, alias) VALUES (2, 'remote_box_134');
INSERT INTO code (cid, alias) VALUES (3, 'remote_ac_48');
INSERT INTO code (cid, alias) VALUES (4, 'remote_dslr_62');

-- A TV, a box, an air conditioner and a camera.
INSERT INTO remoteinfo (rid, bid, cid, did, pid, protocol_id, cinterval, cgid, cposition) VALUES (1, 1, 1, 1, 0, 1, 50000, 0, 0);
INSERT INTO remoteinfo (rid, bid, cid, did, pid, protocol_id, cinterval, cgid, cposition) VALUES (2, 2, 2, 3, 0, 1, 40000, 0, 0);
INSERT INTO remoteinfo (rid, bid, cid, did, pid, protocol_id, cinterval, cgid, cposition) VALUES (3, 3, 3, 2, 0, 1, 110000, 0, 0);
INSERT INTO remoteinfo (rid, bid, cid, did, pid, protocol_id, cinterval, cgid, cposition) VALUES (4, 4, 4, 5, 0, 1, 30000, 0, 0);

-- Group 10: the box (cposition 1), then the TV (cposition 2).
INSERT INTO remoteinfo (rid, bid, cid, did, pid, protocol_id, cinterval, cgid, cposition) VALUES (11, 1, 1, 1, 0, 1, 50000, 10, 2);
INSERT INTO remoteinfo (rid, bid, cid, did, pid, protocol_id, cinterval, cgid, cposition) VALUES (12, 2, 2, 3, 0, 1, 40000, 10, 1);
