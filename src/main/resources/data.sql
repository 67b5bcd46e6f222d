-- seed rows with fixed ids: INSERT IGNORE keeps them from being added twice
INSERT IGNORE INTO BankPolicy(id, commission, startCapital, dateBP) VALUES (1, 0.01, 10000, 20454);

INSERT IGNORE INTO Coin(id, cryptoIdCoin, symbolCoin, nameCoin, currentPrice) VALUES
    (0, 'euro', 'EUR', 'Euro', 1),
    (1, 'bitcoin', 'BTC', 'Bitcoin', 80000),
    (2, 'ethereum', 'ETH', 'Ethereum', 3000),
    (3, 'cardano', 'ADA', 'Cardano', 0.4),
    (4, 'binancecoin', 'BNB', 'BNB', 800);

-- the bank is customer 1 (TransactionService.BANK)
INSERT IGNORE INTO Customer(id, username, dateOfBirth, address, bsNumber, bankAccount, passwordC, salt, mobile, email, firstname, prefix, lastname) VALUES
    (1, 'bank', '2000-01-01', 'Damrak|1|1012LG|Amsterdam', 0, 'NL91ABNA0417164300', '', '', '0600000000', 'bank@solrerix.nl', 'Solrerix', '', 'Bank');

INSERT IGNORE INTO Asset(id, idCustomer, idCoin, dateW, numberOfCoins) VALUES
    (1, 1, 0, 20454, 100000000),
    (2, 1, 1, 20454, 1000),
    (3, 1, 2, 20454, 10000),
    (4, 1, 3, 20454, 10000000),
    (5, 1, 4, 20454, 10000);
