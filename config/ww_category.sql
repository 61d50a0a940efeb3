CREATE TABLE ww_category (
  id        INT           NOT NULL PRIMARY KEY,
  name      NVARCHAR(100) NOT NULL,
  sequence  INT           NOT NULL
);
INSERT INTO ww_category (id, name, sequence) VALUES (1, 'Reports', 2);
INSERT INTO ww_category (id, name, sequence) VALUES (2, 'Contracts', 1);
INSERT INTO ww_category (id, name, sequence) VALUES (3, 'Drawings', 3);
