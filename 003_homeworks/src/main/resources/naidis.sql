-- The sample homework: the database of a student who did it all right.
CREATE TABLE Riigid (
    riik_id INTEGER PRIMARY KEY,
    nimi VARCHAR(50) NOT NULL,
    lyhend CHAR(2)
);
CREATE TABLE Lauljad (
    laulja_id INTEGER PRIMARY KEY,
    nimi VARCHAR(50) NOT NULL,
    synniaeg DATE,
    riik_id INTEGER NOT NULL,
    CONSTRAINT fk_lauljad_riigid FOREIGN KEY (riik_id) REFERENCES Riigid (riik_id) ON DELETE RESTRICT ON UPDATE CASCADE
);
CREATE TABLE Voistlused (
    voistlus_id INTEGER PRIMARY KEY,
    nimi VARCHAR(50) NOT NULL,
    aasta INTEGER NOT NULL,
    riik_id INTEGER,
    CONSTRAINT fk_voistlused_riigid FOREIGN KEY (riik_id) REFERENCES Riigid (riik_id) ON DELETE SET NULL ON UPDATE CASCADE
);
CREATE TABLE Laulud (
    laul_id INTEGER PRIMARY KEY,
    pealkiri VARCHAR(50) NOT NULL,
    laulja_id INTEGER NOT NULL,
    voistlus_id INTEGER,
    punktid NUMERIC(5,1),
    CONSTRAINT fk_laulud_lauljad FOREIGN KEY (laulja_id) REFERENCES Lauljad (laulja_id) ON DELETE CASCADE ON UPDATE CASCADE,
    CONSTRAINT fk_laulud_voistlused FOREIGN KEY (voistlus_id) REFERENCES Voistlused (voistlus_id) ON DELETE RESTRICT ON UPDATE RESTRICT
);
INSERT INTO Riigid VALUES (1, 'Eesti', 'EE'), (2, 'Rootsi', 'SE'), (3, 'Norra', 'NO');
INSERT INTO Lauljad VALUES
    (1, 'Kerli', DATE '1987-02-07', 1),
    (2, 'Ott', DATE '1988-08-23', 1),
    (3, 'Loreen', DATE '1983-10-16', 2),
    (4, 'Alexander', DATE '1986-05-22', 3);
INSERT INTO Voistlused VALUES (1, 'Eesti Laul', 2023, 1), (2, 'Melodifestivalen', 2023, 2);
INSERT INTO Laulud VALUES
    (1, 'Lapsed', 1, 1, 8.5),
    (2, 'Laku', 2, 1, 7.0),
    (3, 'Tattoo', 3, 2, 9.5),
    (4, 'Fairytale', 4, NULL, NULL),
    (5, 'Euphoria', 3, 2, 9.0);
CREATE VIEW LauljadRiikidega AS SELECT l.nimi, r.nimi AS riik FROM Lauljad l JOIN Riigid r ON r.riik_id = l.riik_id;
CREATE VIEW PunktidegaLaulud AS SELECT pealkiri, punktid FROM Laulud WHERE punktid IS NOT NULL ORDER BY punktid DESC;
CREATE VIEW VoistlusteLaulud AS SELECT v.nimi, COUNT(*) AS laule FROM Voistlused v JOIN Laulud s ON s.voistlus_id = v.voistlus_id GROUP BY v.nimi;
