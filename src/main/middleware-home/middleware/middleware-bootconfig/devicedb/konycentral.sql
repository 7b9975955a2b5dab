-- Device central: the devices the middleware tells apart and their capabilities. WEB-INF/jetty-env.xml
-- runs this script (Derby's ij) on the DataSource named by konycentral.datasource.
-- Device 1 is the default rich client (identifier konyrc), device 2 the default browser (user
-- agent konyua); the startup check expects both.
CREATE TABLE devicemaster (deviceid INT NOT NULL PRIMARY KEY, useragent VARCHAR(512), rcidentifier VARCHAR(128));
-- The user agents loaded into the cache before the first request (DeviceDBClientManager.loadInitalSetIntoCache).
CREATE TABLE populardevices (useragent VARCHAR(512) NOT NULL);
-- One capability table per name in konycentral.capabilitylist.
CREATE TABLE info (deviceid INT NOT NULL, capabilityname VARCHAR(128) NOT NULL, capabilityvalue VARCHAR(512), version INT, src INT);

INSERT INTO devicemaster VALUES
  (1, 'konyrc', 'konyrc'),
  (2, 'konyua', NULL),
  (3, 'Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.0 Mobile/15E148 Safari/604.1', 'iphone'),
  (7, 'Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Mobile Safari/537.36', 'android'),
  (12, 'BlackBerry9700/5.0.0.351 Profile/MIDP-2.1 Configuration/CLDC-1.1 VendorID/123', 'blackberry');
INSERT INTO populardevices VALUES
  ('Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.0 Mobile/15E148 Safari/604.1'),
  ('Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Mobile Safari/537.36');
INSERT INTO info VALUES
  (1, 'os', 'richclient', 1, 1),
  (2, 'os', 'unknown', 1, 1),
  (2, 'screenwidth', '240', 1, 1),
  (3, 'os', 'iphone', 1, 1),
  (3, 'screenwidth', '390', 1, 1),
  (7, 'os', 'android', 1, 1),
  (7, 'screenwidth', '412', 1, 1),
  (12, 'os', 'blackberry', 1, 1),
  (12, 'screenwidth', '480', 1, 1);
