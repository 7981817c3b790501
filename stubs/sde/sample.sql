-- Sample data for the ArcSDE client stand-in (stubs/, com.esri.sde.sdk.client): the layers catalog and
-- one layer table. Shapes are WKT text. Loaded as user sde into database sde; safe to load again.
DROP TABLE IF EXISTS layers;
DROP TABLE IF EXISTS city_sites;

CREATE TABLE layers (
	layer_name varchar(64) PRIMARY KEY,  -- upper case, as SdeHelper.getLayerByName looks it up
	table_name varchar(64) NOT NULL,
	spatial_column varchar(64) NOT NULL
);

CREATE TABLE city_sites (
	objectid integer PRIMARY KEY,
	floors smallint,
	visitors bigint,
	rating real,
	area double precision,
	name varchar(64),
	opened date,
	shape text
);

INSERT INTO layers VALUES ('CITY_SITES', 'city_sites', 'shape');

INSERT INTO city_sites VALUES
	(1, 3, 120000, 4.5, 0, 'Library', '1998-05-20', 'POINT (120.5 30.25)'),
	(2, 1, 5000, 3.5, 0, 'Kiosk', '2010-01-02', 'POINT (121.123456 31.654321)'),
	(3, 5, 900000, 4, 4000, 'Museum', '1985-10-01', 'POLYGON ((100 40, 300 40, 300 60, 100 60, 100 40))'),
	(4, NULL, NULL, NULL, 146, 'Park', NULL,
		'MULTIPOLYGON (((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2)), ((20 0, 30 0, 30 10, 20 0)))');
