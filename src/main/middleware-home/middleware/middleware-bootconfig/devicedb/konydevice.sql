-- Device DB read by KonyDeviceDB: each user agent's OS and its attributes (one row per attribute).
-- WEB-INF/jetty-env.xml runs this script (Derby's ij) on the DataSource bound as konydeviceDS.
CREATE SCHEMA DBCLIENT;
CREATE TABLE DBCLIENT.USERAGENTS (UAGENTID INT NOT NULL PRIMARY KEY, OS VARCHAR(32), USES_STYLUS VARCHAR(5), USERAGENT VARCHAR(512) NOT NULL);
CREATE TABLE DBCLIENT.ATTRIBUTES (UAGENTID INT NOT NULL, NAME VARCHAR(64) NOT NULL, VALUE VARCHAR(512));

INSERT INTO DBCLIENT.USERAGENTS VALUES
  (1, 'android', 'false', 'Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Mobile Safari/537.36'),
  (2, 'blackberry', 'false', 'BlackBerry9700/5.0.0.351 Profile/MIDP-2.1 Configuration/CLDC-1.1 VendorID/123'),
  (3, 'j2me', 'false', 'Nokia6300/2.0 (05.00) Profile/MIDP-2.0 Configuration/CLDC-1.1');
INSERT INTO DBCLIENT.ATTRIBUTES VALUES
  (1, 'mem', '8192'),
  (1, 'img', 'png,jpg,gif,webp'),
  (1, 'osd', 'Android 13'),
  (2, 'mem', '256'),
  (2, 'img', 'png,jpg,gif'),
  (2, 'blackberry_istrackwheel', 'false'),
  (3, 'mem', '6'),
  (3, 'img', 'png,jpg'),
  (3, 'supports_nokia_ui', 'true'),
  (3, 'jar_archive_format', 'zip');
