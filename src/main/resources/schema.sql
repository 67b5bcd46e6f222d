CREATE TABLE IF NOT EXISTS BankPolicy (
    id INT PRIMARY KEY,
    commission DOUBLE NOT NULL,
    startCapital DOUBLE NOT NULL,
    dateBP INT NOT NULL
);

-- ids are given, not generated: 0 is the euro and the code indexes the coin list by id
CREATE TABLE IF NOT EXISTS Coin (
    id INT PRIMARY KEY,
    cryptoIdCoin VARCHAR(64) NOT NULL,
    symbolCoin VARCHAR(16) NOT NULL,
    nameCoin VARCHAR(64) NOT NULL,
    currentPrice DOUBLE NOT NULL
);

CREATE TABLE IF NOT EXISTS Customer (
    id INT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(64) NOT NULL,
    dateOfBirth VARCHAR(10),
    address VARCHAR(255),
    bsNumber INT,
    bankAccount VARCHAR(34),
    passwordC VARCHAR(64),
    salt VARCHAR(32),
    mobile VARCHAR(16),
    email VARCHAR(255),
    firstname VARCHAR(64),
    prefix VARCHAR(16),
    lastname VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS Asset (
    id INT AUTO_INCREMENT PRIMARY KEY,
    idCustomer INT NOT NULL,
    idCoin INT NOT NULL,
    dateW INT NOT NULL,
    numberOfCoins DOUBLE NOT NULL
);

CREATE TABLE IF NOT EXISTS History (
    id INT AUTO_INCREMENT PRIMARY KEY,
    idCoin INT NOT NULL,
    dateH INT NOT NULL,
    dailyAveragePrice DOUBLE NOT NULL
);

CREATE TABLE IF NOT EXISTS Proposal (
    id INT AUTO_INCREMENT PRIMARY KEY,
    idCustomer INT NOT NULL,
    idCoin INT NOT NULL,
    offer DOUBLE NOT NULL,
    numberOfCoins DOUBLE NOT NULL,
    buysell VARCHAR(4) NOT NULL
);

CREATE TABLE IF NOT EXISTS `Trigger` (
    id INT AUTO_INCREMENT PRIMARY KEY,
    idCustomer INT NOT NULL,
    idCoin INT NOT NULL,
    offer DOUBLE NOT NULL,
    numberOfCoins DOUBLE NOT NULL,
    buysell VARCHAR(4) NOT NULL
);

CREATE TABLE IF NOT EXISTS Transaction (
    id INT AUTO_INCREMENT PRIMARY KEY,
    idBuyer INT NOT NULL,
    idSeller INT NOT NULL,
    idCoin INT NOT NULL,
    dateT INT NOT NULL,
    numberOfCoins DOUBLE NOT NULL,
    stockPrice DOUBLE NOT NULL,
    percentage DOUBLE NOT NULL,
    kind VARCHAR(16) NOT NULL
);
