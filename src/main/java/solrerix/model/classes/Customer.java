/*
 * Pairs a User's login data with a Person's personal data. Both references are fixed at
 * construction and returned as given.
 */
package solrerix.model.classes;

public class Customer {
    private final User user;
    private final Person person;

    public Customer(User user, Person person) {
        this.user = user;
        this.person = person;
    }

    public User getUser() {
        return user;
    }

    public Person getPerson() {
        return person;
    }
}
