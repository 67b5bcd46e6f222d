/*
 * Personal data of a customer, immutable: every field is final, set once by the constructor and
 * read back through getters. Birth date, address and bank account stay as text, while bsNumber is
 * an int.
 */
package solrerix.model.classes;

public class Person {
    private final String firstname;
    /**
     * May be empty; a test registration passes "".
     */
    private final String prefix;
    private final String lastname;
    /**
     * Text in yyyy-mm-dd form; registration refuses other layouts.
     */
    private final String dateOfBirth;
    /**
     * One string; the test data packs its parts with | between them.
     */
    private final String address;
    private final int bsNumber;
    private final String bankAccount;

    public Person(String firstname, String prefix, String lastname, String dateOfBirth, String address, int bsNumber,
            String bankAccount) {
        this.firstname = firstname;
        this.prefix = prefix;
        this.lastname = lastname;
        this.dateOfBirth = dateOfBirth;
        this.address = address;
        this.bsNumber = bsNumber;
        this.bankAccount = bankAccount;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getLastname() {
        return lastname;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getAddress() {
        return address;
    }

    public int getBsNumber() {
        return bsNumber;
    }

    public String getBankAccount() {
        return bankAccount;
    }
}
