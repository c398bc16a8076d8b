CREATE TABLE tour (id INTEGER PRIMARY KEY, title_fr TEXT, title_en TEXT, indication_fr TEXT, indication_en TEXT);
CREATE TABLE poi (id INTEGER PRIMARY KEY, id_tour INTEGER, ord INTEGER, number INTEGER, name_fr TEXT, name_en TEXT, text_fr TEXT, text_en TEXT, latitude REAL, longitude REAL, portrait INTEGER);
CREATE TABLE photo (id INTEGER PRIMARY KEY, id_poi INTEGER, name TEXT);
INSERT INTO tour VALUES
 (1, 'Circuit A (exemple)', 'Tour A (sample)', 'Circuit A : la vallée', 'Tour A: the valley'),
 (2, 'Circuit B (exemple)', 'Tour B (sample)', 'Circuit B : le plateau', 'Tour B: the plateau');
INSERT INTO poi VALUES
 (1, 1, 0, 1, 'L''église (exemple)', 'The church (sample)', 'Texte d''exemple de l''église.', 'Sample text of the church.', 49.93, 2.30, 0),
 (2, 1, 1, 2, 'Le pont (exemple)', 'The bridge (sample)', '', '', 49.95, 2.36, 0),
 (3, 1, 2, 0, 'Portrait (exemple)', 'Portrait (sample)', '', '', 0, 0, 1),
 (4, 2, 0, 1, 'Le moulin (exemple)', 'The mill (sample)', 'Texte d''exemple du moulin.', 'Sample text of the mill.', 50.01, 2.65, 0),
 (5, 2, 1, 2, 'La ferme (exemple)', 'The farm (sample)', 'Texte d''exemple de la ferme.', 'Sample text of the farm.', 50.04, 2.71, 0);
INSERT INTO photo VALUES (1, 1, '01_02.jpg'), (2, 1, '01_03.jpg'), (3, 4, '04_02.jpg');
